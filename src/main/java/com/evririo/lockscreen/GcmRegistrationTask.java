package com.evririo.lockscreen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.google.android.gcm.GCMRegistrar;

import java.util.Set;

/**
 * Registers the device to GCM with the configured sender ids and registers again
 * whenever the sender ids change.
 */
class GcmRegistrationTask implements Runnable {

    private static final String TAG = GcmRegistrationTask.class.getSimpleName();
    private final Context context;
    private final Preference2<Set<String>> senderIdsProvider;

    /**
     * @param context application context
     */
    public GcmRegistrationTask(@NonNull Context context) {
        this(context, Application.getInstance().getComponentProvider().gcmSettings.senderIds);
    }

    /**
     * @param context          application context
     * @param senderIdsProvider sender ids provider
     */
    GcmRegistrationTask(@NonNull Context context,
                        Preference2<Set<String>> senderIdsProvider) {
        this.context = context;
        this.senderIdsProvider = senderIdsProvider;
    }

    @Override
    public void run() {
        // If the device check throws, the task ends before any registration and no change listener
        // is set.
        try {
            checkGcmDevice();
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
            return;
        }
        // Registers now if no id is stored, then again each time the sender ids change.
        checkRegistration();
        registerWhenReady();
    }

    /**
     * @see #register()
     * @see #checkRegistration()
     */
    private void registerWhenReady() {
        senderIdsProvider.setChangeListener(new Preference2.ChangeListener<Set<String>>() {
            @Override
            public void onChanged(@NonNull Preference2<Set<String>> preference) {
                // Each change registers with the full current set, not just the added ids.
                register();
            }
        });
    }

    private void checkGcmDevice() {
        GCMRegistrar.checkDevice(context);
    }

    /**
     * Checks current registration id.
     */
    private void checkRegistration() {
        final String registrationIdCurr = GCMRegistrar.getRegistrationId(context);
        if (TextUtils.isEmpty(registrationIdCurr)) {
            register();
        } else {
            Logger.debugFormat(TAG, "getIdOrRegister - already registered: registrationId=%s",
                    registrationIdCurr);
            // An existing id is not requested again. Only the server flag is set, and only when it
            // is not set yet.
            if (!GCMRegistrar.isRegisteredOnServer(context)) {
                GCMRegistrar.setRegisteredOnServer(context, true);
            }
        }
    }

    private void register() {
        final Set<String> senderIds = senderIdsProvider.get();
        Logger.debugFormat(TAG, "register: senderIds=%s", senderIds);
        // An empty sender set is passed as an empty array.
        GCMRegistrar.register(context, senderIds.toArray(new String[0]));
    }

}
