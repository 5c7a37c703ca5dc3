/*
 * Service that applies configuration delivered in an intent's data URI. Each start command queues
 * its intent in a static queue and takes one intent off it. The data string is URL-decoded and
 * parsed as JSON into setters on the calling thread. Applying the setters runs on the shared queue
 * executor, and the service stops itself once the queue is empty.
 */
package com.evririo.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.customization.CustomizationConnector;
import com.evririo.lockscreen.persistency.DatabaseHelper;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.api.RecommenderResponse;
import com.evririo.start.server.recommender.model.AbstractSetter;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WebBasedConfigurationHandler extends Service {

    /**
     * Static, so queued intents are shared by all instances of the service for the life of the
     * process.
     */
    private static ConcurrentLinkedQueue<Intent> pendingIntents = new ConcurrentLinkedQueue<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which can arrive when the system restarts the service, is not queued, but
        // one queued intent is still processed.
        if (null != intent) {
            pendingIntents.add(intent);
        }
        processNextIntent();
        return super.onStartCommand(intent, flags, startId);
    }

    private void processNextIntent() {
        if (null != pendingIntents) {
            // Only one intent is taken per start command, so each queued intent is handled by the
            // start command that follows it.
            Intent intent = pendingIntents.poll();
            if (null != intent && null != intent.getData()) {
                // Intents without data are dropped after polling and start no executor task.
                final Set<AbstractSetter> recommendations = parseRecommendations(intent.getData().toString());

                ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        CustomizationConnector.create(Application.getInstance()).processRecommendations(recommendations, false);
                        // The size is checked after processing, so intents queued meanwhile keep
                        // the service alive.
                        if (pendingIntents.size() == 0) {
                            stopSelf();
                        }
                    }
                });
            }
        }
    }

    /**
     * Decodes the string as UTF-8 URL encoding, for example "%7B%7D" becomes "{}", then reads it
     * as a recommender response. Any failure logs, shows an error toast and yields an empty set,
     * which is still passed on for processing. stopSelf in the finally block runs after every
     * parse, whether or not it succeeded.
     */
    private Set<AbstractSetter> parseRecommendations(String response) {
        try {
            return DatabaseHelper.getHelper().fromJson(
                    URLDecoder.decode(response, "UTF-8"), RecommenderResponse.class)
                    .getRecommendations();
        } catch (UnsupportedEncodingException e) {
            Logger.e(WebBasedConfigurationHandler.class.getSimpleName(), "stringToSetters", e);
            Toast.makeText(getApplication(), getResources().getString(R.string.web_based_configuration_error),
                    Toast.LENGTH_SHORT).show();
        } catch (JsonSyntaxException e) {
            Logger.e(WebBasedConfigurationHandler.class.getSimpleName(), "stringToSetters", e);
            Toast.makeText(getApplication(), getResources().getString(R.string.web_based_configuration_error),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(WebBasedConfigurationHandler.class.getSimpleName(), "stringToSetters", e);
            Toast.makeText(getApplication(), getResources().getString(R.string.web_based_configuration_error),
                    Toast.LENGTH_SHORT).show();
        } finally {
            stopSelf();
        }
        return new HashSet<>();
    }
}
