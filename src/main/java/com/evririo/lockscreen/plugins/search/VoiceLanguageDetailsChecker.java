/*
 * Receives the speech recognizer's answer to the language details broadcast and passes the
 * language codes and names to a listener. Each list stays null when its key is missing from the
 * result extras. The listener is held through a WeakReference, so if it has been collected the
 * result is dropped.
 */
package com.evririo.lockscreen.plugins.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This receiver used for loading Speech recognition package supported languages.
 */
public class VoiceLanguageDetailsChecker extends BroadcastReceiver {

    public interface LanguageDetailsListener {
        void onLanguagesLoaded(List<String> supportedLanguages, List<String> prefLanguages);
    }

    private List<String> supportedLanguages;
    private List<String> supportedLanguageNames;
    private WeakReference<LanguageDetailsListener> listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing true creates an empty bundle when the ordered broadcast carries no result
        // extras, so the lookups below never see null.
        Bundle results = getResultExtras(true);
        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
            supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
        }
        if (results.containsKey("android.speech.extra.SUPPORTED_LANGUAGE_NAMES")) {
            supportedLanguageNames = results.getStringArrayList("android.speech.extra.SUPPORTED_LANGUAGE_NAMES");
        }
        if (listener != null) {
            LanguageDetailsListener details = listener.get();
            if (details != null) {
                // The names list is passed as the second argument, the one the interface calls
                // prefLanguages.
                details.onLanguagesLoaded(supportedLanguages, supportedLanguageNames);
            }
        }
    }

    public void setListener(LanguageDetailsListener aListener) {
        listener = new WeakReference<LanguageDetailsListener>(aListener);
    }
}
