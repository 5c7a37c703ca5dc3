/*
 * Runs one recommendations fetch in doInBackground and reports the outcome to the listener through
 * the main looper. The request goes through RecommendationsHttpCall using the inherited
 * httpClient. A non-success status is parsed as an error body. A success body is parsed, then its
 * token, viewability data, analytics settings and the stored response are updated before the
 * success callback is posted. Any exception becomes a failure callback.
 */
package com.fentario.OBSDK.FetchRecommendations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentario.OBSDK.BaseTask;
import com.fentario.OBSDK.ResponseStore;
import com.fentario.OBSDK.Entities.AppConfig;
import com.fentario.OBSDK.Entities.OBError;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.Entities.RecommendationsPayload;
import com.fentario.OBSDK.OutbrainException;
import com.fentario.OBSDK.analytics.Analytics;
import com.fentario.OBSDK.tracking.RecommendationsTokenCache;
import com.fentario.OBSDK.viewability.ViewabilityService;
import com.squareup.okhttp.Response;

public class RecommendationsTask extends BaseTask {

    /**
     * Static, so shared by every task and read by RecommendationUrlBuilder while building the
     * address.
     */
    public static boolean apvEnabled = false;
    private final RecommendationRequest request;
    private final AppConfig appConfig;
    private final RecommendationsListener listener;
    /**
     * Stores the constructor's context exactly as given and uses it for building the address and
     * for the services called on success.
     */
    private final Context applicationContext;

    private final RecommendationsTokenCache dataBus;

    public RecommendationsTask(Context context, RecommendationRequest request, AppConfig appConfig, RecommendationsListener listener, RecommendationsTokenCache dataBus)
    {
        super(context);
        this.request = request;
        this.appConfig = appConfig;
        this.listener = listener;
        this.applicationContext = context;
        this.dataBus = dataBus;
    }

    @Override
    protected void doInBackground() {

        // Taken before the network call and passed to the viewability service with the response.
        long beforeTime = System.currentTimeMillis();

        RecommendationUrlBuilder urlBuilder = new RecommendationUrlBuilder(appConfig, dataBus);
        RecommendationsHttpCall httpCall = new RecommendationsHttpCall(httpClient, urlBuilder);

        try {

            // A request with widget index 0 clears the flag before the address is built, so it
            // never sends apv=true carried over from an earlier response.
            if (this.request.getWidgetIndex() == 0) {
                apvEnabled = false;
            }
            Response response = httpCall.execute(applicationContext, request);
            // The body is read before the status check because both branches parse it.
            String responseContent = response.body().string();
            if (!response.isSuccessful()) {

                // A failure while parsing the error body goes to the catch block and ends up in
                // postFailure.
                postError(RecommendationsParser.parseError(responseContent));
            }
            else {

                OBRecommendationsResponse recResponse = RecommendationsParser.parseResponse(responseContent, request);

                if (recResponse != null) {
                    // The next request's address will carry apv=true when this response's settings
                    // enable it.
                    apvEnabled = recResponse.getSettings().getApv();
                }

                // The token is stored before the listener is told, so later calls to getToken can
                // already return it.
                dataBus.storeToken(new RecommendationsPayload(this.request, recResponse));
                ViewabilityService.getInstance().handleRecommendations(recResponse, beforeTime, this.applicationContext);

                Analytics.applySettings(this.applicationContext, recResponse.getSettings());
                ResponseStore.getInstance().storeResponse(recResponse);
                postSuccess(recResponse);
            }

        } catch (Exception e) {

            // Catches IO, JSON and every other exception from this block in one place.
            postFailure(new OutbrainException(e));
        }
    }

    /**
     * Wraps the received exception in a new OutbrainException and calls the listener on the main
     * thread.
     */
    private void postFailure(final Exception exception) {

        (new Handler(Looper.getMainLooper())).post(
                new Runnable() {
                    @Override
                    public void run() {

                        listener.onOutbrainRecommendationsFailure(new OutbrainException(exception));
                    }
                }
        );
    }

    private void postError(final OBError obError) {

        (new Handler(Looper.getMainLooper())).post(
                new Runnable() {
                    @Override
                    public void run() {

                        // The failure message is taken from the parsed error's status content.
                        listener.onOutbrainRecommendationsFailure(new OutbrainException(obError.status.getContent()));
                    }
                }
        );
    }

    private void postSuccess(final OBRecommendationsResponse response) {

        (new Handler(Looper.getMainLooper())).post(
                new Runnable() {
                    @Override
                    public void run() {

                        listener.onOutbrainRecommendationsSuccess(response);
                    }
                }
        );
    }
}
