/*
 * Fetches a Playbuzz feed and delivers its items through a Listener on the main thread. run checks
 * network permission and fetches the URL. processStream stream-parses the body and attaches the
 * task's extra parameters to every parsed entity. Results go to onLoaded and exceptions caught in
 * run go to error, both posted on the main looper and skipped when the listener is null.
 */
package com.evririo.lockscreen.notifications.playbuzz;

import android.os.Handler;
import android.os.Looper;

import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.ResponseProcessor;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaybuzzTask extends ResponseProcessor implements Runnable {

    public interface Listener {
        void onLoaded(List<PlaybuzzResponseEntity> entities);
        void error(Exception exception);
    }

    private Listener listener;
    private Map<String, String> extraParams;
    private String mUrl;
    private Handler mHandler;

    @Override
    public Object getResult() {
        return getEntities();
    }

    public PlaybuzzTask(String url, Listener listener, Map<String, String> extraParams) {
        mUrl = url;
        this.listener = listener;
        this.extraParams = extraParams;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        try {
            if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                throw new Exception("Connection not available");
            }
            // A malformed URL throws here and is reported through error like any other failure.
            URL url = new URL(mUrl);
            fetch(url);
        } catch (final Exception exception) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.error(exception);
                }
            });
        }

    }

    @Override
    public void processStream(InputStream is, String charset) throws ProcessingResponseException {
        InputStreamReader isReader = new InputStreamReader(is);
        final List<PlaybuzzResponseEntity> entities = new ArrayList<PlaybuzzResponseEntity>();

        try {
            JsonReader reader = new JsonReader(isReader);
            reader.beginObject();// Root of JSONObject

            // The body must open with an "items" key whose value is an object, and any other first
            // key is rejected; e.g. {"items":{"total":3,"data":[...]}} is accepted and "total" is
            // skipped.
            if (reader.nextName().equals("items")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    if (reader.nextName().equals("data")) {
                        reader.beginArray();
                        parseEntities(entities, reader);// parsing content
                        // Reading stops after the data array, so keys after it are never read; if
                        // no "data" key exists, the loop ends and onLoaded receives an empty list.
                        break;
                    }
                    reader.skipValue();
                }
                reader.close();
            } else {
                reader.close();
                throw new ProcessingResponseException("Bad server responce");
            }
        } catch (IOException e) {
            // I/O errors while reading the stream are rethrown as the checked processing
            // exception.
            throw new ProcessingResponseException("Bad server responce");
        }
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(entities);
            }
        });

    }

    private void parseEntities(List<PlaybuzzResponseEntity> entities, JsonReader reader) throws IOException {
        Gson gson = new Gson();
        while (reader.hasNext()) {
            // Each fromJson call consumes one array element from the shared reader, so hasNext
            // turns false at the array's end.
            PlaybuzzResponseEntity e = (PlaybuzzResponseEntity) gson.fromJson(reader, PlaybuzzResponseEntity.class);
            // Every entity gets the same map instance, possibly null, which getClickUrl reads
            // later.
            e.setExtraParams(extraParams);
            entities.add(e);
        }
    }

    public List<PlaybuzzResponseEntity> getEntities() {
        return null;
    }

    private void postToMainThread(Runnable runnable) {
        if (listener != null) {
            mHandler.post(runnable);
        }
    }

}
