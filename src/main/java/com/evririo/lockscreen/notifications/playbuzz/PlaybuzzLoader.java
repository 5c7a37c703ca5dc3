package com.evririo.lockscreen.notifications.playbuzz;

import android.net.Uri;

import com.evririo.lockscreen.ExecutorsController;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlaybuzzLoader {

    private PlaybuzzTask.Listener listener;

    public PlaybuzzLoader(PlaybuzzTask.Listener listener) {
        this.listener = listener;
    }

    /**
     * Accepts either a plain URL or a "evririo:" URI carrying "url" and "extraParams" query
     * parameters. For example, extraParams "a=1;b;c=x=y" gives a→"1", b→"", c→"x=y". A repeated
     * key keeps its last value.
     */
    public void load(String templateUrl) {
        if (templateUrl != null) {
            Map<String, String> extraParams = null;
            String url = null;
            Uri templateUri = Uri.parse(templateUrl);
            // If a evririo URI has no "url" parameter, the task gets a null URL, which fails in
            // run() and reaches listener.error.
            if ("evririo".equals(templateUri.getScheme())) {
                url = templateUri.getQueryParameter("url");
                String paramsStr = templateUri.getQueryParameter("extraParams");
                if (paramsStr != null && !paramsStr.isEmpty()) {
                    extraParams = new LinkedHashMap<String, String>();
                    String[] pairs = paramsStr.split(";");
                    for (String pair : pairs) {
                        // The limit of 2 keeps any further '=' inside the value.
                        String[] parts = pair.split("=", 2);
                        extraParams.put(parts[0], parts.length == 1 ? "" : parts[1]);
                    }
                }
            } else {
                url = templateUrl;
            }
            PlaybuzzTask task = new PlaybuzzTask(url, listener, extraParams);
            ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(task);
        }
    }

}
