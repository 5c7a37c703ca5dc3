package com.evririo.lockscreen.activities;

import android.webkit.WebView;

import com.evririo.lockscreen.Application;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks what shows web views (activities, readers, banners). The web views' timers run while one of
 * them is registered and pause, app-wide, once the last one has unregistered.
 */
public class WebViewController {

    private static WebViewController instance;

    private final Set<Object> consumers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private WebView timerHolder;

    public static synchronized WebViewController getInstance() {
        if (instance == null) {
            instance = new WebViewController();
        }
        return instance;
    }

    public synchronized void register(Object consumer) {
        if (consumers.add(consumer) && consumers.size() == 1) {
            getTimerHolder().resumeTimers();
        }
    }

    public synchronized void unregister(Object consumer) {
        if (consumers.remove(consumer) && consumers.isEmpty()) {
            getTimerHolder().pauseTimers();
        }
    }

    private WebView getTimerHolder() {
        if (timerHolder == null) {
            timerHolder = new WebView(Application.getInstance());
        }
        return timerHolder;
    }
}
