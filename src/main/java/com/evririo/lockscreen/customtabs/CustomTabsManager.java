package com.evririo.lockscreen.customtabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.util.Log;

import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.google.common.base.Supplier;

public class CustomTabsManager {
    private static final String TAG = CustomTabsManager.class.getSimpleName();

    private final Context context;

    /**
     * Set and cleared by the service connection callbacks. Null means no browser is connected.
     */
    private CustomTabsClient client;
    private CustomTabsServiceConnection serviceConnection;
    private final CustomTabsConnectionListener connectionListener = new CustomTabsConnectionListener() {
        @Override
        public void onClientConnected(CustomTabsClient client) {
            CustomTabsManager.this.client = client;
        }

        @Override
        public void onClientDisconnected() {
            client = null;
        }
    };

    public CustomTabsManager(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Connects to browser supporting custom tabs.
     *
     * @return {@code true} on successful binding to a custom tabs service
     */
    public boolean connect() {
        // Returns false when a client is already connected, so false does not always mean failure.
        // A call made while a bind is still pending binds again and replaces serviceConnection.
        if (client != null) return false;
        String packageName = CustomTabsClient.getPackageName(context, null, false);
        // Null means no installed browser offers a custom tabs service.
        if (packageName == null) return false;
        serviceConnection = new CustomTabsConnection(connectionListener);
        boolean connected = CustomTabsClient.bindCustomTabsService(context, packageName, serviceConnection);
        // On bind failure the connection object is dropped so no unbound connection is kept.
        if (!connected) {
            serviceConnection = null;
        }
        return connected;
    }

    /**
     * Pre-warm browser for providing better experience later.
     *
     * @return {@code true} on successful warmup initialization and only if called after successful {@link #connect()}
     */
    public boolean warmUp() {
        // Passes flags 0. Returns false without calling the browser when no client is connected.
        return client != null && client.warmup(0L);
    }

    /**
     * Creates new session for browsing with {@link CustomTabsIntent}.
     */
    @NonNull
    public TabSession newSession(@NonNull final Activity activity, @Nullable CustomTabsCallback callback) {
        // The field is read once so the null check and the newSession call see the same client.
        // With no client the session is null and the tab opens with default behaviour.
        CustomTabsClient client = this.client;
        return new TabSession(activity, client != null ? client.newSession(callback) : null);
    }

    public static class TabSession {
        private static final String TAG = TabSession.class.getSimpleName();
        private final Supplier<String> packageNameSupplier;

        /**
         * @param session session required for {@link CustomTabsIntent} preparing;
         *                if {@code null} launches browser in default behavior
         */
        private TabSession(@NonNull final Activity activity, @Nullable CustomTabsSession session) {
            this.session = session;
            this.activity = activity;
            // The package lookup is deferred to the first getPackageName call and memoized for
            // this session.
            this.packageNameSupplier = MemoizingSupplier.of(new Supplier<String>() {
                @Override
                public String get() {
                    return BrowserHelper.getCustomTabsPackageName(activity);
                }
            });
        }

        @Nullable
        private final CustomTabsSession session;
        @NonNull
        private final Activity activity;

        /**
         * Hints browser to prepare CustomTab
         *
         * @param uri page to be pre-fetched
         * @return {@code true} only if called after successful {@link #newSession(Activity, CustomTabsCallback)}
         */
        public boolean mayLaunchUrl(@NonNull Uri uri) {
            // Without a session the hint is skipped and false is returned. No extra URLs or bundle
            // are passed.
            return session != null && session.mayLaunchUrl(uri, null, null);
        }

        /**
         * Launches CustomTab session
         *
         * @param uri url for viewing
         * @param packageName package that should be used for viewing
         * @param startAnimation animation that should be used on open
         * @return {@code true} only if activity was successfully launched
         */
        public boolean launchUrl(@NonNull Uri uri, @Nullable String packageName,
                @NonNull AnimationPair startAnimation, @NonNull AnimationPair exitAnimation) {
            // Only the two launch exceptions below set this to false. Errors while building the
            // intent propagate.
            boolean customTabsOpened = true;
            // A null session is accepted and gives a tab not tied to any session.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
            builder.setShowTitle(true);
            builder.enableUrlBarHiding();
            builder.setToolbarColor(Color.WHITE);

            // AnimationPair does not override equals, so only the NO_ANIMATION instance itself
            // skips animations. A separately built (0, 0) pair is still applied.
            if (!startAnimation.equals(AnimationPair.NO_ANIMATION)) {
                builder.setStartAnimations(activity, startAnimation.enterAnim, startAnimation.exitAnim);
            }
            if (!exitAnimation.equals(AnimationPair.NO_ANIMATION)) {
                builder.setExitAnimations(activity, exitAnimation.enterAnim, exitAnimation.exitAnim);
            }

            CustomTabsIntent customTabsIntent = builder.build();
            // An explicit package wins. Otherwise the memoized custom tabs package is used, which
            // may also be null and then leaves the intent unrestricted.
            if (packageName == null) {
                packageName = getPackageName();
            }
            customTabsIntent.intent.setPackage(packageName);

            try {
                customTabsIntent.launchUrl(activity, uri);
            } catch (ActivityNotFoundException | IllegalArgumentException e) {
                Log.w(TAG, "launchUrl: ", e);
                customTabsOpened = false;
            }
            return customTabsOpened;
        }

        @Nullable
        protected String getPackageName() {
            return packageNameSupplier.get();
        }

        static class AnimationPair {
            /**
             * Shared constant that launchUrl compares by identity.
             */
            public static final AnimationPair NO_ANIMATION = new AnimationPair(0, 0);

            @AnimRes final int enterAnim;
            @AnimRes final int exitAnim;

            AnimationPair(@AnimRes int enterAnim, @AnimRes int exitAnim) {
                this.enterAnim = enterAnim;
                this.exitAnim = exitAnim;
            }
        }
    }
}
