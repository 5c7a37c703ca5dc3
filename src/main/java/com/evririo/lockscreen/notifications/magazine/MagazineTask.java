/*
 * Downloads a JSON array of magazine entries and reports them through a Listener on the main
 * thread. run executes off the main thread on MagazineLoader's serial executor: it checks network
 * permission, fills URL placeholders and fetches. processStream then turns the body into entities.
 * Successes go to onLoaded, and exceptions caught in run go to error; both are posted via the
 * main-looper Handler and are dropped when the listener is null.
 */
package com.evririo.lockscreen.notifications.magazine;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.plugins.utils.ReplaceUrlHelper;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ResponseProcessor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MagazineTask extends ResponseProcessor implements Runnable {
    private static final String TAG = MagazineTask.class.getCanonicalName();

    public interface Listener {
        void onLoaded(@NonNull List<MagazineResponseEntity> entities);
        void error(@NonNull Exception exception);
    }

    private Listener listener;
    private String mUrl;
    private Handler mHandler;
    private ReplaceUrlHelper mReplaceUrlHelper;

    @Override
    public Object getResult() {
        return getEntities();
    }


    public MagazineTask(String url, Listener listener) {
        mUrl = url;
        this.listener = listener;
        // Bound to the main looper, so the task may be built on any thread and its callbacks still
        // run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mReplaceUrlHelper = ReplaceUrlHelper.getInstance();
    }

    @Override
    public void run() {
        try {
            // Throwing here sends the refusal down the same error path as network and parse
            // failures.
            if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                throw new Exception("Connection not available");
            }
            // Placeholders are substituted before parsing; if the result is not a valid URL, new
            // URL throws and the failure is reported through error.
            URL url = new URL(mReplaceUrlHelper.replacePlaceholders(mUrl));
            Logger.debug(TAG, "Magazine notification url = " + url);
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
        final List<MagazineResponseEntity> entities = new ArrayList<MagazineResponseEntity>();

        try {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));

            // Gson returns a null array for an empty body and may yield null elements; both are
            // tolerated, and only a result with no usable entities is rejected below.
            MagazineResponseEntity[] entitiesArray = new Gson().fromJson(bReader, MagazineResponseEntity[].class);
            if (entitiesArray != null) {
                for (MagazineResponseEntity entity : entitiesArray) {
                    if (entity != null) {
                        entities.add(entity);
                    }
                }
            }
            if (entities.isEmpty()) {
                throw new ProcessingResponseException("empty response");
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is rethrown as the checked processing exception, so callers see one
            // failure type.
            throw new ProcessingResponseException(e);
        }

        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(entities);
            }
        });
    }

    public List<MagazineResponseEntity> getEntities() {
        return null;
    }

    private void postToMainThread(Runnable runnable) {
        if (listener != null) {
            mHandler.post(runnable);
        }
    }

}
