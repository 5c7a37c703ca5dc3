package com.evririo.magazinesdk.notifications.source;

import android.content.Context;
import android.net.Uri;

import com.evririo.magazinesdk.synchronization.NetworkChecker;
import com.evririo.magazinesdk.synchronization.NoInternetException;
import com.evririo.magazinesdk.utils.HttpClient2;
import com.evririo.magazinesdk.utils.KeepClass;
import com.evririo.magazinesdk.utils.MacroReplacer;
import com.evririo.magazinesdk.utils.NotificationImageLoader;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Where a notification's content comes from. The source type and its parameters (the
 * notification's extras) come from the sync; load() fetches the content and hands it to the
 * listener.
 */
public abstract class NotificationSource {

    public interface LoadListener {
        void onContentLoaded(Content content);

        void onLoadFailed(Exception ex);
    }

    /**
     * One piece of content shown by a notification.
     */
    public static final class Content {
        @SerializedName("id")
        public String id;
        @SerializedName("icon")
        public String icon;
        @SerializedName("description")
        public String description;
        @SerializedName("category")
        public String category;
        @SerializedName("urls")
        public Urls urls;
        /** The cached icon, served by the notification image provider. */
        public transient Uri iconUri;
    }

    /**
     * The page the notification opens and the one it shares.
     */
    public static final class Urls {
        @SerializedName("content")
        public String content;
        @SerializedName("share")
        public String share;
    }

    public enum SourceType implements KeepClass {
        /**
         * A JSON document at the URL of the "url" parameter (macros filled) describes the content.
         */
        FEED {
            @Override
            public NotificationSource getInstance(Context context, LoadListener listener, Map<String, String> extras) {
                return new FeedSource(context, listener, extras);
            }
        };

        public abstract NotificationSource getInstance(Context context, LoadListener listener, Map<String, String> extras);
    }

    protected final Context context;
    protected final LoadListener listener;
    protected final Map<String, String> extras;
    private volatile boolean released;

    protected NotificationSource(Context context, LoadListener listener, Map<String, String> extras) {
        this.context = context;
        this.listener = listener;
        this.extras = extras;
    }

    /**
     * Loads the content on the calling (background) thread and reports it to the listener, unless
     * the source was released meanwhile.
     */
    public final void load() {
        released = false;
        Content content = null;
        Exception failure = null;
        try {
            if (!NetworkChecker.forContext(context).isConnected()) {
                throw new NoInternetException("No internet connection.");
            }
            content = loadContent();
        } catch (Exception e) {
            failure = e;
        }
        if (released) {
            return;
        }
        if (failure != null) {
            listener.onLoadFailed(failure);
        } else {
            listener.onContentLoaded(content);
        }
    }

    /**
     * Drops a load in progress: its result is not reported.
     */
    public void release() {
        released = true;
    }

    protected abstract Content loadContent() throws Exception;

    private static final class FeedSource extends NotificationSource {
        FeedSource(Context context, LoadListener listener, Map<String, String> extras) {
            super(context, listener, extras);
        }

        @Override
        protected Content loadContent() throws Exception {
            final String url = new MacroReplacer(context).replaceMacros(extras.get("url"));
            if (url == null) {
                throw new IOException("No content url");
            }
            final Request request = new Request.Builder().url(url).build();
            final Response response = HttpClient2.getInstance(context).newCall(request).execute();
            final String json;
            try {
                if (response.code() != 200) {
                    throw new IOException("Content request failed: " + response.code());
                }
                json = response.body().string();
            } finally {
                response.body().close();
            }
            final Content content = new Gson().fromJson(json, Content.class);
            if (content == null || content.urls == null || content.urls.content == null) {
                throw new IOException("No content in " + url);
            }
            if (content.icon != null) {
                content.iconUri = NotificationImageLoader.loadNotificationImage(context, content.icon).uri;
            }
            return content;
        }
    }
}
