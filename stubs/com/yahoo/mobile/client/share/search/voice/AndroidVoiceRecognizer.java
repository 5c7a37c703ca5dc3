// Stand-in for the Yahoo Search SDK (not served): its voice search. The stand-in has none, so making
// one fails, as it does on a device without speech recognition.
package com.yahoo.mobile.client.share.search.voice;

import android.content.Context;

import com.yahoo.mobile.client.share.search.interfaces.IVoiceRecognizer;
import com.yahoo.mobile.client.share.search.interfaces.IVoiceRecognizerListener;

public class AndroidVoiceRecognizer implements IVoiceRecognizer {
    public AndroidVoiceRecognizer(Context context, String searchMode, IVoiceRecognizerListener listener) {
        throw new UnsupportedOperationException("no voice recognition in the search stand-in");
    }
}
