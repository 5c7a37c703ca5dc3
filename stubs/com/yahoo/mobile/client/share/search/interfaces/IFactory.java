// Stand-in for the Yahoo Search SDK (not served): the services an app's external plugin supplies.
package com.yahoo.mobile.client.share.search.interfaces;

import android.content.Context;

public interface IFactory {
    IBrowser getBrowser();

    IBrowser getWebPreviewer();

    IImageViewer getImagePreviewer();

    ILocalPreviewer getLocalPreviewer();

    IImageLoader getImageLoader(Context appContext);

    IShare getShare();

    IInstrument getInstrument();

    INetworkAsync getNetwork(Context appContext);

    ILogger getLogger();

    IImageProcessor getImageProcessor();

    IPartnerManager getPartnerManager();

    IVoiceRecognizer createVoiceRecognizer(Context context, String searchMode, IVoiceRecognizerListener listener);
}
