/*
 * Supplies the search library with its service objects through the IFactory getters. The browser,
 * share provider, logger and instrument live in static fields, so every Factory returns the same
 * objects, while the web, image and local previewers are made once per Factory. The network is
 * built on the first getNetwork call and then reused by that Factory. The image loader comes from
 * a process-wide singleton. The logger and instrument have empty method bodies, and the image
 * processor and partner manager are returned as null.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.app.Activity;
import android.content.Context;

import com.yahoo.mobile.client.share.search.interfaces.IBrowser;
import com.yahoo.mobile.client.share.search.interfaces.IFactory;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoader;
import com.yahoo.mobile.client.share.search.interfaces.IImageProcessor;
import com.yahoo.mobile.client.share.search.interfaces.IImageViewer;
import com.yahoo.mobile.client.share.search.interfaces.IInstrument;
import com.yahoo.mobile.client.share.search.interfaces.ILocalPreviewer;
import com.yahoo.mobile.client.share.search.interfaces.ILogger;
import com.yahoo.mobile.client.share.search.interfaces.INetworkAsync;
import com.yahoo.mobile.client.share.search.interfaces.IPartnerManager;
import com.yahoo.mobile.client.share.search.interfaces.IShare;
import com.yahoo.mobile.client.share.search.interfaces.IVoiceRecognizer;
import com.yahoo.mobile.client.share.search.interfaces.IVoiceRecognizerListener;

import java.util.Map;

public final class Factory implements IFactory {

    /**
     * Stays null until the first getNetwork call; because the field is per instance, two Factory
     * objects build two VolleyNetwork objects with separate queue maps.
     */
    private INetworkAsync network;
    private static IShare share = new ShareProvider();
    /**
     * Every overload has an empty body, so any message the library logs through getLogger is
     * dropped.
     */
    private static ILogger logger = new ILogger() {
        public final void w(String tag, String msg, Throwable tr) {
        }

        public final void w(String tag, String msg) {
        }

        public final void v(String tag, String msg, Throwable tr) {
        }

        public final void v(String tag, String msg) {
        }

        public final void i(String tag, String msg, Throwable tr) {
        }

        public final void i(String tag, String msg) {
        }

        public final void e(String tag, String msg, Throwable tr) {
        }

        public final void e(String tag, String msg) {
        }

        public final void d(String tag, String msg, Throwable tr) {
        }

        public final void d(String tag, String msg) {
        }
    };

    /**
     * Events, durations and lifecycle hooks are discarded, and getApplicationSpaceId returns null,
     * so callers must accept a null space id.
     */
    private static IInstrument instrument = new IInstrument() {
        public final void logEvent(String str, long spaceid, boolean isUserEvent, Map<String, Object> params) {
        }

        public final void logDurationEvent(String str, long duration, Map<String, String> str2) {
        }

        public final String getApplicationSpaceId() {
            return null;
        }

        public final void activityOnResume(Context context) {
        }

        public final void activityOnPause(Context context) {
        }

        public final void activityOnStart(Activity activity) {
        }

        public final void activityOnStop(Activity activity) {
        }
    };

    /**
     * Shared by all Factory objects; it opens URLs through ACTION_VIEW, while webPreviewer opens
     * them in an activity inside the app.
     */
    private static IBrowser browser = new UrlViewBrowser();
    private IBrowser webPreviewer = new SearchBrowser();
    private IImageViewer imagePreviewer = new GalleryIntentProvider();
    private ILocalPreviewer localPreviewer = new LocalPreviewer();

    public Factory() {
    }

@Override
    public IBrowser getBrowser() {
        return browser;
    }
    @Override
    public IBrowser getWebPreviewer() {
        return webPreviewer;
    }
    @Override
    public IImageViewer getImagePreviewer() {
        return imagePreviewer;
    }
    @Override
    public ILocalPreviewer getLocalPreviewer() {
        return localPreviewer;
    }
    @Override
    public IImageLoader getImageLoader(Context appContext) {
        return UniversalImageLoader.getInstance(appContext);
    }
    @Override
    public IShare getShare() {
        return share;
    }
    @Override
    public IInstrument getInstrument() {
        return instrument;
    }
    @Override
    public INetworkAsync getNetwork(Context appContext) {
        // Only the first call's context is used; it is reduced to the application context so the
        // cached network does not hold an activity.
        if(null == network) {
            network = new VolleyNetwork(appContext.getApplicationContext());
        }
        return network;
    }
    @Override
    public ILogger getLogger() {
        return logger;
    }
    @Override
    public IImageProcessor getImageProcessor() {
        return null;
    }

    @Override
    public IPartnerManager getPartnerManager() {
        return null;
    }

    @Override
    public IVoiceRecognizer createVoiceRecognizer(Context context, String searchMode, IVoiceRecognizerListener listener) {
        IVoiceRecognizer voiceRecognizer = null;
        // A RuntimeException from the recognizer's constructor is swallowed, so the method returns
        // null and callers must check for it.
        try {
            voiceRecognizer = new com.yahoo.mobile.client.share.search.voice.AndroidVoiceRecognizer(context, searchMode, listener);
        } catch (RuntimeException ex) {
        }
        	return voiceRecognizer;
    }

} // class Factory
