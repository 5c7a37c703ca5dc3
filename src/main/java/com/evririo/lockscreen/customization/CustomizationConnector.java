package com.evririo.lockscreen.customization;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.AppRightManager;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ads.AdConfigurationStore;
import com.evririo.lockscreen.agent.UpgradeRecommendationConsumer;
import com.evririo.lockscreen.customization.handling.ParsingException;
import com.evririo.lockscreen.customization.handling.SetterHandler;
import com.evririo.lockscreen.customization.handling.SetterHandlerRegistry;
import com.evririo.lockscreen.customization.handling.VerificationException;
import com.evririo.lockscreen.dataaccess.ChangeTracker;
import com.evririo.lockscreen.delayedActivation.DelayedActivationSetter;
import com.evririo.lockscreen.pluginstate.PluginStateManager;
import com.evririo.lockscreen.devoptions.LocationProvider;
import com.evririo.lockscreen.modules.ModuleManager;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.notifications.NotificationRepository;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.SliderIcons;
import com.evririo.lockscreen.plugins.controller.LivescreenIntentService;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.dynamic.DynamicCouponPlugin;
import com.evririo.lockscreen.plugins.dynamic.DynamicPluginAttributes;
import com.evririo.lockscreen.plugins.dynamic.DynamicRSSPlugin;
import com.evririo.lockscreen.plugins.external.ExternalPluginManager;
import com.evririo.lockscreen.plugins.rss.SettingsActivity;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssProviderIntentService;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssServerData;
import com.evririo.lockscreen.plugins.rss.serverRSS.ServerRssCache;
import com.evririo.lockscreen.plugins.search.SearchProviders;
import com.evririo.lockscreen.plugins.search.persistent.SearchHistoryStore;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.plugins.webview.WebViewPlugin;
import com.evririo.lockscreen.plugins.webview.db.UrlEntry;
import com.evririo.lockscreen.plugins.webview.db.UrlHolder;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.settings.ExternalSitesItem;
import com.evririo.lockscreen.settings.PluginInterface;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.settings.SmartRateUsSettings;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.statistics.UserActionsReporter;
import com.evririo.lockscreen.theme.DrawableTheme;
import com.evririo.lockscreen.theme.PromotionResponseProcessor;
import com.evririo.lockscreen.theme.PromotionStore;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.theme.ThemeInfo;
import com.evririo.lockscreen.theme.ThemePromotion;
import com.evririo.lockscreen.theme.server.RecommendationConsumer;
import com.evririo.lockscreen.theme.server.ThemeSetterWithTime;
import com.evririo.lockscreen.treasurebox.Gift;
import com.evririo.lockscreen.treasurebox.GiftStore;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.IconLoadWaiter;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.NotificationDismissedReceiver;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.evririo.lockscreen.utils.Performance.TraceProvider;
import com.evririo.lockscreen.utils.ResponseProcessor;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.suspendMonetization.SuspendMonetizationSetter;
import com.evririo.lockscreen.widgets.WidgetManager;
import com.evririo.magazinesdk.Magazine;
import com.evririo.start.server.recommender.api.RecommenderResponse;
import com.evririo.start.server.recommender.model.ABTestingData;
import com.evririo.start.server.recommender.model.AbstractSetter;
import com.evririo.start.server.recommender.model.AbstractSetterDeserializer;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.evririo.start.server.recommender.model.AmazonData;
import com.evririo.start.server.recommender.model.BannerSetter;
import com.evririo.start.server.recommender.model.CollectMailPopUpData;
import com.evririo.start.server.recommender.model.ConfigurationOption;
import com.evririo.start.server.recommender.model.DrawerData;
import com.evririo.start.server.recommender.model.DrawerSetter;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;
import com.evririo.start.server.recommender.model.ExternalPluginSetter;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.GlowingData;
import com.evririo.start.server.recommender.model.IconData;
import com.evririo.start.server.recommender.model.NextArticleData;
import com.evririo.start.server.recommender.model.OnOffApp;
import com.evririo.start.server.recommender.model.PersistentConfigurationSetter;
import com.evririo.start.server.recommender.model.RedDotData;
import com.evririo.start.server.recommender.model.RssSetter;
import com.evririo.start.server.recommender.model.ServerNotificationData;
import com.evririo.start.server.recommender.model.SetterType;
import com.evririo.start.server.recommender.model.SlidingMenuDynamicOption;
import com.evririo.start.server.recommender.model.StarterUIConfiguration;
import com.evririo.start.server.recommender.model.ThemeSetter;
import com.evririo.start.server.recommender.model.UnknownSetter;
import com.evririo.start.server.recommender.model.WebUrlData;
import com.evririo.start.server.recommender.model.YouTubeSetter;
import com.google.android.gcm.GCMRegistrar;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.brilerex.plugin.utils.DisplayUtils;
import com.brilerex.plugin.util.NetworkInfoUtils;
import com.brilerex.plugin.util.PluginKeys;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Connector to Customization Server
 */
public class CustomizationConnector {

    /**
     * Used as the log tag and as the section name of every perfTracker trace started in this
     * class.
     */
    private static final String TAG = CustomizationConnector.class.getSimpleName();

    /**
     * Static, so it is shared by every instance in the process. Only fetchCustomization sets and
     * clears it; startSync only reads it.
     */
    private static boolean isRunning = false;

    /**
     * Static default of 3000 ms. loadIconWithRetry declares its own retryDelayMs parameter, which
     * hides this field inside that method.
     */
    private static int retryDelayMs = 3000;

    /**
     * A trigger reason for the current customization server request
     */
    private static String requestTrigger;


    /**
     * Used for resources, system services, preferences and starting services. The constructor
     * assigns it once.
     */
    private Context context = null;

    /**
     * Written each time addOperatorParams runs and read through getHomeMcc. It stays null until
     * the first call in this process.
     */
    private static String homeMcc;

    /**
     * A collection where current WebView urls are stored
     */
    private Map<String, UrlHolder> webViewUrls = Collections.synchronizedMap(new HashMap<String, UrlHolder>());
    /**
     * Map of "to-be-displayed" next article setters
     */
    private Map<String, List<NextArticleData>> nextArticlesByStarter = new HashMap<>();

    /**
     * Set by handleGiftSetter when the GiftStore reports a change. processSetters reads it after a
     * batch, resets it and notifies the store once, however many gifts changed.
     */
    private boolean giftsChanged = false;

    // Tracks the notification changes made by the current batch of setters
    private ChangeTracker pendingNotifications = new ChangeTracker();

    /**
     * saveEnvironment casts this to CustomizationManager, so only that implementation works for the
     * environment update.
     */
    private final com.evririo.lockscreen.plugins.PluginPreferences  configStore;
    /**
     * create() fills this with the default shared preferences. It holds the recommendation flag,
     * the last connection time and the data written by the legacy general-setter handling.
     */
    private final SharedPreferences appPrefs;
    /**
     * Receives connection, parsing and response errors, plus the notification-count callback from
     * processSetters.
     */
    private final GA analytics;
    /**
     * processRecommendations asks this registry first for each GENERAL setter. Only setters it has
     * no handler for fall through to handleGeneralSetter.
     */
    private final SetterHandlerRegistry setterHandlers;
    /**
     * Decides whether the network may be used. fetchCustomization checks it before the loop and
     * again on every retry pass.
     */
    private final ConnectionStateListener connectionListener;

    /**
     * Computed once, when the instance is created, by checkAndMarkFirstRun. It is the default for
     * is_recommendation_needed, and it allows the fallback to the bundled response in startSync
     * and processResponse.
     */
    public final boolean firstRun;

    /**
     * Only stores its collaborators and does no I/O. Package-visible so that tests can pass in
     * fakes.
     */
    @VisibleForTesting
    CustomizationConnector(Context context,
                           com.evririo.lockscreen.plugins.PluginPreferences configStore,
                           SharedPreferences appPrefs,
                           GA analytics,
                           SetterHandlerRegistry setterHandlers,
                           boolean firstRun,
                           ConnectionStateListener connectionListener) {
        this.context = context;
        this.configStore = configStore;
        this.appPrefs = appPrefs;
        this.analytics = analytics;
        this.setterHandlers = setterHandlers;
        this.firstRun = firstRun;
        this.connectionListener = connectionListener;
    }

    @NonNull
    public static CustomizationConnector create(@NonNull Application application) {
        // Wires the production collaborators. checkAndMarkFirstRun writes its flag as a side
        // effect, so a second create() in the same install gets firstRun false.
        return new CustomizationConnector(
                application,
                CustomizationManager.getInstance(application),
                PreferenceManager.getDefaultSharedPreferences(application),
                GA.getInstance(application),
                SetterHandlerRegistry.createDefault(application),
                checkAndMarkFirstRun(application),
                application.getComponent(ConnectionStateListener.class));
    }

    /**
     * Applies the bundled offline customization on first run when the network may not be used.
     */
    public void startSync() {
        // Only warns when a network fetch is running; this method never sets isRunning itself.
        // When the network is allowed, or it is not a first run, nothing happens at all.
        if ( isRunning ) {
            Logger.w(TAG, "Already running.  No need to  again.");
        }
        else if (connectionListener.isNetworkAllowed() == false && firstRun) {
            // With useDefaultResponse true, handleResponse reads the bundled assets and never
            // touches the response, so null is passed on purpose.
            final Response DISPOSE_RESPONSE = null;
            final boolean USE_EXTERNAL_ASSETS = true;
            handleResponse(DISPOSE_RESPONSE, USE_EXTERNAL_ASSETS);
        }
    }

    /**
     * Sends request to Customization Server and applies any retrieved setters
     * @param triggerForRequest
     * @return true if communication with server finished successfully.
     */
    public boolean fetchCustomization(String triggerForRequest) {
        // Stays false on both early branches, when a run is already active and when the network is
        // not allowed, so the caller cannot tell the two apart from the return value.
        boolean isConnectionSuccessful = false;

        if (isRunning) {
            Logger.w(TAG, "Already running connection to config server. No need to connect again.");
        } else if (connectionListener.isNetworkAllowed() == false) {
            Logger.w(TAG, "Customization not allowed in roaming without user agree. ");

            analytics.reportConnectionError("Connection Failed - no wifi or no data or roaming.");
        } else {
            // Set before any work and cleared when this branch ends, also by an exception. A second
            // call made in between returns false without contacting the server.
            isRunning = true;
            try {

            // Stored in a static field so that the static addRequestParams can send it as
            // request_trigger. It must be set before buildRequestParams runs.
            requestTrigger = triggerForRequest;

            // Prepare request paramaters
            List<NameValuePair> paramList = buildRequestParams();

            // OkHttp's FormBody.Builder.add needs non-null values, so null values are sent as
            // empty strings. For example, an email that was never collected goes out as "email=".
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (final NameValuePair param : paramList) {
                formBuilder.add(param.getName(), (param.getValue() == null) ? "" : param.getValue());
            }
            // Built once and reused on every retry pass, so a retry sends exactly the same
            // parameters, including the same user_actions.
            final FormBody formBody =  formBuilder.build();

            boolean isResponseProcessable = true;
            boolean isRequestServedSuccessfully = false;
            Response httpResponse = null;
            // Each pass reads server_url from configStore again, so a stored url changed by the
            // previous pass's failure handler is used on the next attempt.
            do {
                String origServerUrl = configStore.getString("server_url", context.getString(R.string.config_customization_server_url_default_value));
                // The boolean is concatenated as its text, so the posted url is the stored url
                // followed by "true" or "false".
                String serverURL = origServerUrl + isRecommendationNeeded();
                // The network may have become unavailable during a failed attempt. In that case
                // the loop ends and the run counts as failed, without asking a failure handler.
                if (!connectionListener.isNetworkAllowed()) {
                    Logger.w(TAG, "getCustomizationFromServer() - Customization not allowed. " );
                    isRequestServedSuccessfully = false;
                    break;
                }
                httpResponse  = postToServer(formBody, serverURL);

                // Only HTTP 200 counts as served. A null response, from a bad url or an exception
                // inside postToServer, counts as a failure and goes to handleFailedConnection.
                isRequestServedSuccessfully = ( (httpResponse != null) && (httpResponse.code() == 200) );

                // Retry only while the request failed and the failure handler asks to resend it
                isResponseProcessable = isRequestServedSuccessfully || !handleFailedConnection(serverURL, httpResponse);

            } while (!isResponseProcessable);

            if  ( isRequestServedSuccessfully ) {
                Logger.debug(TAG, "getCustomizationFromServer() - connection successful!");

                // The flag and the connection time are saved only when processResponse returns
                // true. Otherwise the next request still sends is_recommendation_needed with its
                // old value, and the older last_request_timestamp.
                if (processResponse(httpResponse) ) {
                    Logger.debug(TAG, "getCustomizationFromServer() - response processed successfully!");

                    final SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putBoolean("is_recommendation_needed", false);
                    // addRequestParams reads this back later as last_request_timestamp.
                    final long connectionTime = System.currentTimeMillis();
                    editor.putLong(context.getString(R.string.last_customizaiton_connection_time), connectionTime);
                    editor.apply();
                }
                // Must be closed
                httpResponse.body().close();
                // Runs only after a 200 response, whether or not processing succeeded.
                new UrlRevertHandler(context).reset();
            }

            // Reached by every run that passed the network check, so failed attempts are recorded
            // too.
            UserActionsReporter.getInstance().setLastSyncResult(isRequestServedSuccessfully);

            isConnectionSuccessful = isRequestServedSuccessfully;
            } finally {
                // In finally, so an exception from building the parameters or processing the
                // response cannot leave later calls locked out.
                isRunning = false;
            }
        }

        return isConnectionSuccessful;
    }

    private boolean handleFailedConnection(String serverURL, Response httpResponse){
        boolean shouldRetry;
        // The zip handler is chosen when its shouldHandle accepts the response; otherwise the
        // url-revert handler takes over. The response passed in may be null.
        FailureHandler handler = new ZipFailureHandler(GA.getInstance(context));
        if (!handler.shouldHandle(httpResponse)) {
            handler = new UrlRevertHandler(context);
        }
        // The chosen handler's answer is what decides whether fetchCustomization sends the request
        // again.
        shouldRetry = handler.handleFailure(serverURL, httpResponse);
        Logger.debug(TAG, "handleFailedConnection() - error handling finished. Resending the request: " + shouldRetry);
        return shouldRetry;
    }

    /**
     * Process the server response (if it exists):
     * handle it and, on first run, load the default set if we have a problem handling it
     * @param httpResponse
     * @return
     */
    private boolean processResponse(Response httpResponse) {
        final boolean USE_DEFAULT_RESPONSE = true;
        try {
            // On a first run, a server response that handleResponse rejects is replaced by the
            // bundled default. On later runs a false result does not stop this method: it goes on
            // to the promotion sync and returns true.
            if ((!handleResponse(httpResponse, !USE_DEFAULT_RESPONSE))  && (firstRun)) {
                // Any exception thrown by this fallback is handled by the same catch blocks as the
                // server response.
                handleResponse(null, USE_DEFAULT_RESPONSE);
            }
        } catch (JsonSyntaxException e) {
            // gson.fromJson in handleResponse throws JsonSyntaxException for malformed JSON; it is
            // reported as a parsing error. The other exceptions are reported as connection errors.
            // All three cases return false, so the success bookkeeping in fetchCustomization is
            // skipped.
            final String msg = String.format("Error parsing config response. Error: %s",  e.getClass().toString());
            Logger.i(TAG, msg, e);
            analytics.reportParsingError(msg);
            return false;
        } catch (IllegalStateException e) {
            final String msg = String.format("Error state while connecting to config server. Error: %s", e.getClass().toString());
            Logger.i(TAG, msg, e);;
            analytics.reportConnectionError(msg);
            return false;
        } catch (Exception e) {
            final String msg = String.format("General Error. Error: %s", e.getClass().toString());
            Logger.i(TAG, msg, e);
            analytics.reportConnectionError(msg);
            return false;
        }

        // The response is already applied, so a failing promotion sync still counts as success
        try {
            // Customization has been applied by this point. From here on, every failure is logged
            // and still returns true.
            AppRightManager.addMarker("Got customization from server");
            syncThemePromotions();
        } catch (JsonSyntaxException e) {
            final String msg = String.format("Error parsing config response. Error: %s",  e.getClass().toString());
            Logger.i(TAG, msg, e);
            analytics.reportParsingError(msg);
            return true;
        } catch (IllegalStateException e) {
            final String msg = String.format("Error state while connecting to config server. Error: %s", e.getClass().toString());
            Logger.i(TAG, msg, e);
            analytics.reportConnectionError(msg);
            return true;
        } catch (Exception e) {
            final String msg = String.format("General Error. Error: %s", e.getClass().toString());
            Logger.i(TAG, msg, e);
            analytics.reportConnectionError(msg);
            return true;
        }

        return true;
    }

    private  List<NameValuePair> buildRequestParams() {
        // Times the whole parameter build. If a helper throws, the exception reaches
        // fetchCustomization before done() is called.
        final Trace paramBuildingPerfTracker  = perfTracker.start(TAG, "requestPrepare");
        // Starts from the default identifier parameters. Everything else is appended to this same
        // list.
        List<NameValuePair> paramList = AdIdentifierProvider.getInstance().getDefaultParams();
        addRequestParams(paramList, context);

        final String packList = AppListHelper.getRecentPackagesString(context);
        if (packList.length() != 0) {
            packList.substring( 0, packList.length() - 1 );
        }

        final String appUsage = AppUtils.getAppUsage(context);
        if (( isRecommendationNeeded() ) && (appUsage.length() != 0)) {
        }

        // The actions are read once per fetch. Because the form body is reused on retries, each
        // retry sends the same user_actions value.
        final UserActionsReporter userActionStatistics = UserActionsReporter.getInstance();
        userActionStatistics.setFlushing(true);
        paramList.add(new BasicNameValuePair("user_actions", userActionStatistics.getActions()));

        paramBuildingPerfTracker.done();
        return paramList;

    }

    private Response postToServer(RequestBody formBody, String serverURL) {
        // Returns the raw response or null. Null means the url could not be parsed or the call
        // threw. Responses with a status other than 200 are returned as well, after they are
        // reported, so the caller makes the retry decision.
        final Trace reqeustPerfTracker = perfTracker.start(TAG, "requestExec");
        Response response = null;

        // HttpUrl.parse returns null for text that is not an http or https URL, such as a url with
        // no scheme. That case goes to the bad-url branch.
        HttpUrl serverHttpURL = HttpUrl.parse(serverURL);
        if (serverHttpURL != null) {

            // Both timeouts come from resources and are in milliseconds. SOCKET_TIMEOUT is passed
            // to both the read and write timeouts.
            final int CONNECTION_TIMEOUT = context.getResources().getInteger(
                    R.integer.customization_connection_timeout);
            // These resource values are read for every request, so changing the resources changes
            // the next attempt.
            final int SOCKET_TIMEOUT = context.getResources().getInteger(R.integer.customization_so_timeout);
            // newBuilder creates a client with these timeouts and leaves the shared factory client
            // unchanged.
            final OkHttpClient client = HttpClientFactory.getHttpClient().newBuilder()
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();

            final Request.Builder builder = new Request.Builder();

            // The flag is read for every request. The gzipped body and the Content-Encoding header
            // must change together, or the server receives compressed bytes it does not expect.
            final boolean isZippingData = Application.getInstance().getComponentProvider().flags.gzipRequests.get();
            if (isZippingData) {
                Logger.debug(TAG, "connectToServer() - zipping the request");

                formBody = HttpClientFactory.gzipRequestBody( formBody );
                builder.header("Content-Encoding", "gzip");
            }

            final Request request = builder.url(serverHttpURL).post(formBody).build();
            try {
                Logger.debug(TAG, "connectToServer() - Connecting to: " + serverURL);
                // execute() blocks the calling thread until the response headers arrive. This
                // method and fetchCustomization therefore have to run off the main thread.
                response = client.newCall(request).execute();
                final int responseCode = response.code();
                // The response is still returned, so handleFailedConnection can inspect it.
                if (responseCode != 200) {
                    final String msg = String.format("Response error code = %s", responseCode);
                    Logger.i(TAG, msg);
                    analytics.reportResponseError(msg, serverURL);
                }
            } catch (ClientProtocolException e) {
                final String msg =  String.format("Error in connection protocol to config server. Error: %s", e.getClass().toString());
                Logger.i(TAG, msg, e);;
                analytics.reportConnectionError(msg);
            } catch (IllegalStateException e) {
                final String msg =  String.format("Error state while connecting to config server. Error: %s", e.getClass().toString());
                Logger.i(TAG, msg, e);
                analytics.reportConnectionError(msg);
            } catch (IOException e) {
                final String msg =  String.format("Error in IO operation while connecting to config server. Error: %s", e.getClass().toString());
                Logger.i(TAG, msg, e);;
                analytics.reportConnectionError(msg);
            } catch (Exception e) {
                final String msg = String.format("General Error. Error: %s", e.getClass().toString());
                Logger.i(TAG, msg, e);;
                analytics.reportConnectionError(msg);
            } finally {
                // Runs in every outcome of the call, including exceptions.
                reqeustPerfTracker.done();
            }
        } else {
            // An unparseable url is reported, and the method returns null without making a call.
            Logger.i(TAG, "connectToServer() - can't connect, bad url: " + serverURL);
            analytics.reportConnectionError("can't connect, bad url: " + serverURL);
        }
        return response;
    }

    private void syncThemePromotions() {
        final PromotionResponseProcessor promotionProcessor = new PromotionResponseProcessor();

        final SharedPreferences defSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read from the default preferences, with a resource value as the fallback. An empty value
        // ends the sync, so the stored promotions stay as they are.
        final String serverUrl = defSharedPrefs.getString("theme_promotion_url", context.getString(R.string.theme_promotion_server_url));
        if (TextUtils.isEmpty(serverUrl)) {
            Logger.w(TAG, "The server url for the theme promotion is empty or null. Aborting this sync.");
            return;
        }

        // A second, smaller parameter set: cell, operator, location, install initiator, active
        // theme, installed themes and plugin state. It has no user actions and no request trigger.
        final List<NameValuePair> nvps = AdIdentifierProvider.getInstance().getDefaultParams();

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // These helpers also update the static homeMcc as a side effect.
        addCellParams(nvps, context, telephonyManager);
        addOperatorParams(telephonyManager, nvps, context);
        addLocationParams(nvps, context);
        addInstallInitiatorParam(nvps, context, defSharedPrefs);
        addThemeParams(nvps);
        addThemeInstalledParams(nvps, Application.getInstance());
        addPluginInstalledParams(nvps, context);
        List<ThemePromotion> results;
        try {
            // A malformed url from the URL constructor, or any failure in the request, ends in the
            // catch block and leaves results null.
            promotionProcessor.makeRequest(new URL(serverUrl), nvps, ResponseProcessor.HttpMethod.POST);
            results = promotionProcessor.getPromotions();
        } catch (Exception e) {
            Logger.w(TAG, "Problem getting promotions from server.", e);
            results = null;
        }
        // Promotions are replaced only when a list came back. A failed sync keeps the previously
        // stored ones.
        if (null != results) {
            PromotionStore.getInstance(context).replacePromotions(results);
        }
    }

    /**
     * Until a successful processing writes false, this defaults to firstRun, so a fresh install
     * asks with "true" appended to the url.
     */
    private boolean isRecommendationNeeded() {
        return appPrefs.getBoolean("is_recommendation_needed", firstRun);
    }

    protected boolean handleResponse(Response httpResponse, boolean useDefaultResponse) {
        // Returns false when the body cannot be read or when processSetters rejects the setters. A
        // JsonSyntaxException from parsing is not caught here; processResponse receives it.
        final boolean PROCESSING_FAILED = false;
        String responseString;
        if (useDefaultResponse) {
            // The bundled offlineCustomization assets are copied into the private
            // offline_customization_assets directory each time the default is used. The offline
            // JSON is read after that.
            File dir = context.getDir("offline_customization_assets", Context.MODE_PRIVATE);
            AppUtils.copyAssets(context.getAssets(), "offlineCustomization", dir.getPath());
            responseString = AppUtils.readOfflineCustomization(context);
            Logger.debug(TAG, "Got response from default json: " + responseString);
        } else {
            try {
                // string() reads the whole body, and the body can be read only once.
                // fetchCustomization closes it later.
                responseString = httpResponse.body().string();
            } catch (IllegalStateException e) {
                final String msg  = "Error state while parsing response.\nError: " + e.getMessage();
                Logger.i(TAG, msg, e);
                analytics.reportParsingError("Error state while parsing response.");
                return PROCESSING_FAILED;
            } catch (IOException e) {
                final String msg  = "Error in IO operation while parsing response.\nError: " + e.getMessage();
                Logger.i(TAG, msg, e);
                analytics.reportParsingError("Error in IO operation while parsing response.");
                return PROCESSING_FAILED;
            }
            Logger.debug(TAG, "Got response from server: " + responseString);
        }

        // The registered deserializer picks the concrete AbstractSetter subclass for each entry.
        // Gson cannot create the abstract class by itself.
        final Gson gson = new GsonBuilder()
                            .registerTypeAdapter(AbstractSetter.class,
                               new AbstractSetterDeserializer())
                            .create();
        final String DEFAULT_EMPTY_RESPONSE = "{}";
        // Gson returns null for empty input. Replacing it with "{}" guarantees an object, so
        // getRecommendations can be called.
        if (TextUtils.isEmpty(responseString)) {
            responseString = DEFAULT_EMPTY_RESPONSE;
        }
        RecommenderResponse recommenderResponse = gson.fromJson(responseString, RecommenderResponse.class);
        boolean handlingResult = true;
        // Passing true lets processSetters schedule a lock-screen refresh whenever at least one
        // setter arrived.
        if ( !processSetters(recommenderResponse.getRecommendations(), true) ) {
            handlingResult = PROCESSING_FAILED;
        } else {
            // The environment is used only when the setters were applied. A rejected batch leaves
            // the stored environment untouched.
            Map<String, String> environment = recommenderResponse.getEnvironment();
            Logger.debug(TAG, "Got this Map from response: " + environment);
            // Verification comes before saving, so an unverified url has already been replaced in
            // the map when saveEnvironment stores it.
            verifyServerUrl(environment);
            saveEnvironment(environment);
            Logger.debug(TAG, "Configuration update is done.");
        }

        return handlingResult;
    }

    /**
     * Verifies a changed server url.<br>
     * If the new url can't be verified, the current one is kept and a debug message is printed.
     * @param environment
     */
    private void verifyServerUrl(@Nullable Map<String, String> environment) {
        // A null map means there is nothing to check. saveEnvironment still receives the null.
        if (environment == null) {
            Logger.i(TAG, "verifyNewServerUrl - skipping");
            return;
        }

        // Reads the stored url from a CustomizationManager fetched here, not from the configStore
        // field.
        final com.evririo.lockscreen.plugins.PluginPreferences configStore = CustomizationManager.getInstance(context);
        String defaultConfigServerUrl = context.getString(R.string.config_customization_server_url_default_value);
        String currentUrl = configStore.getString("server_url", null);
        String newUrl = environment.get("server_url");

        // A missing key is treated as a request to go back to the default server url, and that url
        // is then verified like any other.
        if ( newUrl == null ) {
            Logger.debug(TAG, "new env map doesn't contain a server url, meaning server wants to revert to default.");
            newUrl = defaultConfigServerUrl;
        }

        // Compared with the stored url, or with the default when none is stored. For example,
        // nothing stored plus the default url in the reply means no verification request is made.
        if ( newUrl.equals(currentUrl !=  null ? currentUrl : defaultConfigServerUrl)) {
            Logger.debug(TAG, "verifyNewServerUrl() - server url wasn't changed. skipping verification");
            return;
        }

        // Verification makes a network call through the shared client, so this method blocks as
        // well.
        RecommenderUrlValidator urlValidator = new RecommenderUrlValidator();
        UrlVerifier.VerificationResult result = new UrlVerifier(urlValidator, HttpClientFactory.getHttpClient()).checkUrl(newUrl);

        if (!result.isVerified() ) {
            boolean isDefaultUrl = newUrl.equals(defaultConfigServerUrl);
            String errorMsg = GA.getTrimmedExceptionMessage(result.getError());

            // The report includes whether the rejected url was the default one.
            GA.getInstance(context).reportUrlVerifyFailed(errorMsg, isDefaultUrl, newUrl);

            Logger.debugFormat(TAG, "verifyNewServerUrl() - url %s wasn't verified, remaining with the current one", newUrl);

            // Writes the current url back into the map. The map must therefore be mutable, and the
            // value is null when no url was stored before.
            environment.put("server_url", currentUrl);
        }
    }

    /**
     * Applies the given setters: strictly ordered setters first, then the deferred general setters.
     * @param setters setters to apply
     * @param remindJobScheduler whether to ask the lock screen to refresh when any setter was received
     * @return true if the setters were applied
     */
    public boolean processSetters(final Set<AbstractSetter> setters, boolean remindJobScheduler) {
        // Three buckets are filled in one pass. RSS and BANNER setters, and GENERAL setters whose
        // data type is in specialGeneralDataTypes, go to earlyRunGeneralSetters. Other GENERAL
        // setters go to generalSetters, and every other type goes to strictOrderingSetters.
        // Because these are HashSets, the order inside a bucket is not the order the setters
        // arrived in.
        final Set<AbstractSetter> strictOrderingSetters = new HashSet<>();
        final Set<AbstractSetter> generalSetters = new HashSet<>();
        final Set<AbstractSetter> earlyRunGeneralSetters = new HashSet<>();

        // Split setters into categories
        for( final AbstractSetter setter : setters ) {
            final SetterType setterType = setter.getType();
            if ( immediateSetterTypes.contains(setterType) ) {
                earlyRunGeneralSetters.add(setter);
            } else if ( (setterType == SetterType.GENERAL) ) {
                // Casts to GeneralSetter to read the data type. For example, a WEBURL setter lands
                // in earlyRunGeneralSetters and a GIFT setter in generalSetters.
                final String dataType = ((GeneralSetter) setter).getDataType();
                if (specialGeneralDataTypes.contains(dataType)) {
                    earlyRunGeneralSetters.add(setter);
                } else {
                    generalSetters.add(setter);
                }
            } else {
                strictOrderingSetters.add(setter);
            }
        }

        // Run setters in the strict order
        if (processRecommendations(strictOrderingSetters, false) == false) {
            return false;
        }

        // Runs generalSetters first and earlyRunGeneralSetters second. Both phases ignore the
        // result of processRecommendations.
        processDeferredSetters(generalSetters);
        processDeferredSetters(earlyRunGeneralSetters);

        // WEBURL setters only collect urls in the map. The whole batch is handed to WebViewPlugin
        // here in one call, and the map is then cleared for the next batch.
        if (webViewUrls.size() > 0 ) {
            WebViewPlugin.setUrls(context, webViewUrls);
            webViewUrls.clear();
        }

        // Next-article data is collected by target starter in handleGeneralSetter and passed on
        // here in the same way.
        if (nextArticlesByStarter.size() > 0) {
            WebViewPlugin.setNextArticleUrls(nextArticlesByStarter);
            nextArticlesByStarter.clear();
        }

        // Counts setters of every bucket, including ones that were skipped as unknown or had no
        // matching branch.
        if (remindJobScheduler && (!strictOrderingSetters.isEmpty() || !earlyRunGeneralSetters.isEmpty() || !generalSetters.isEmpty() )) {

            LockerActivity.scheduleRefresh();


        }

        // Expired gifts are deleted after every batch, even when the batch held no gift setters.
        int deleted = GiftStore.getInstance(context).deleteExpired();
        Logger.w(TAG, deleted + " gifts deleted.");
        // The flag is reset before notifying, so the next batch starts clean.
        if (giftsChanged) {
            giftsChanged = false;
            GiftStore.getInstance(context).notifyChanged();
        }

        final NotificationRepository notificationRepository = NotificationRepository.getInstance(context);

        // Obsolete notifications are deleted after every batch.
        int deletedCount = notificationRepository.deleteObsoleteNotifications();
        Logger.w(TAG, deletedCount + " notifications deleted.");
        // The repository is notified and analytics gets the enabled, added and removed counts. The
        // tracker is then replaced, so the next batch counts from zero.
        if (pendingNotifications.hasPendingChanges() ) {
            notificationRepository.notifyChanged();
            int count = notificationRepository.getEnabledCount();
            analytics.getSdkListener().onNotificationsUpdated(count, pendingNotifications.getAddedCount(), pendingNotifications.getRemovedCount());
            pendingNotifications = new ChangeTracker();
        }
        return true;
    }

    private void processDeferredSetters(final Iterable<AbstractSetter> setters) {
        // Copies the setters into a list and runs processRecommendations on it. The result is
        // ignored and only the elapsed time is logged.
        final Stopwatch stopWatch = Stopwatch.createStarted();
        final List<AbstractSetter> recommendations = Lists.newArrayList(setters);
        processRecommendations(recommendations,false);

        Logger.debug(TAG, "runProcessRecommendationPhase: execTime[ms]=" + stopWatch.elapsed(TimeUnit.MILLISECONDS));
    }

    /**
     * Applies each setter of the collection according to its type.
     *
     * @param recommendations
     * @param remindJobScheduler
     * @return
     */
    public boolean processRecommendations(final Collection<AbstractSetter> recommendations, boolean remindJobScheduler) {
        // Returns true for a null or empty collection. In the code shown, every other path also
        // ends with true after each setter has been dispatched by type.
        if ((recommendations == null) || (recommendations.isEmpty())) {
            //  Nothing to update!
            return true;
        }

        // Start time for the duration logged at the end.
        final long presentTime = System.nanoTime();
        final ArrayList<RssServerData> rssSetters = new ArrayList<>();
        final ArrayList<YouTubeSetter> youtubeSetters = new ArrayList<>();
        // One service intent gathers the extras of all on/off setters that no module handled.
        // putExtras merges bundles, so if two bundles share a key, the later setter's value wins.
        final Intent ssServiceIntent = new Intent(context, LivescreenIntentService.class);
        final Intent rssServiceIntent = new Intent(context, RssProviderIntentService.class);
        final ModuleManager moduleManager = Application.getInstance().getModulesManager();

        boolean isSsServiceNeeded = false;
        boolean isRssServiceNeeded = false;
        // Type-specific work that is batched (RSS feeds, the service start) waits until after the
        // loop. Other types are applied immediately inside it.
        for (AbstractSetter setter : recommendations) {
            final String traceLabel = "processRecommendations-" + setter.getName();
            // Each setter gets its own trace, labelled with its name.
            final Trace setterPerfTracker = perfTracker.start(TAG, traceLabel);
            // Setters of type UnknownSetter are logged and skipped.
            if ( setter instanceof UnknownSetter) {
                Logger.w(TAG, "processRecommendations - unknown: setter=" + setter);
                continue;
            }
            final SetterType type = setter.getType();
            switch (type) {
                // DRAWER is first passed to the plugins controller and then falls through into the
                // on/off handling. A DrawerSetter must therefore also be an OnOffApp for the cast
                // below.
                case ON_OFF_APP: // intentionally no break
                case DRAWER:
                    if (type == SetterType.DRAWER) {
                        PluginsController.getDefaultInstance().processRecommendation((DrawerSetter) setter);
                    }
                    OnOffApp onOffApp = (OnOffApp) setter;
                    // Modules get the first chance at the setter. Only unhandled setters add their
                    // bundle to the service intent.
                    final boolean handled = moduleManager.handleCustomization( onOffApp );
                    if (!handled) {
                        ssServiceIntent.putExtras( com.evririo.lockscreen.plugins.controller.PluginStateManager.buildPluginBundle(onOffApp) );
                        isSsServiceNeeded = true;
                    }
                    break;
                case RSS:
                    // When a starter name is present, a plugin id is looked up or created and
                    // stored on the setter before conversion, so the RssServerData carries that
                    // id.
                    RssSetter rssSetter = (RssSetter) setter;
                    if ( !TextUtils.isEmpty(rssSetter.getStarterName()) ) {
                        int pluginID = PluginsController.getDefaultInstance().getDynamicDataManager().getOrCreateId(rssSetter.getStarterName());
                        rssSetter.setPluginID(pluginID);
                    }
                    // The feeds are saved together by addRssFeeds after the loop.
                    rssSetters.add(RssServerData.fromSetter((RssSetter) setter));
                    isRssServiceNeeded = true;
                    break;

                case THEME:
                    final ThemeSetter themeSetter = (ThemeSetter)setter;
                    // save the current system time when this setter is processed.
                    final ThemeSetterWithTime setterWithDate = new ThemeSetterWithTime();
                    setterWithDate.setter = themeSetter;
                    setterWithDate.installTime = System.currentTimeMillis();
                    // The install time is taken when the setter is processed, not from the setter
                    // data.
                    Application.getInstance().getThemeManager().addServerTheme(setterWithDate);
                    break;
                case EXTERNAL_PLUGIN:
                    // Handed to the external plugin manager as it arrives.
                    ExternalPluginManager manager = Application.getInstance().getComponent(ExternalPluginManager.class);
                    manager.addSetter((ExternalPluginSetter) setter);
                    break;
                case YOUTUBE:
                    // Collected into youtubeSetters.
                    youtubeSetters.add((YouTubeSetter) setter);
                    break;
                case BANNER:
                    PluginsController.getDefaultInstance().getBannerProvider().processRecommendation((BannerSetter) setter);
                    break;

                case GENERAL:
                    final GeneralSetter generalSetter =  (GeneralSetter) setter;
                    // The registry's handler wins over the legacy handling. Parsing, verification
                    // and execution errors are logged, and the loop continues with the next
                    // setter; any other exception ends the whole call.
                    final SetterHandler setterHandler =  setterHandlers.findHandler(generalSetter);
                    if (setterHandler != null) {
                        try {
                            setterHandler.handle(generalSetter);
                        } catch (ParsingException | VerificationException | ExecutionException e) {
                            Logger.w(TAG, "handleGeneralSetter - error", e);
                        }
                    } else {
                        handleGeneralSetter( generalSetter );
                    }
                    break;
                default:
                    Logger.i(TAG, "Unhandled setter: " + setter);
                    break;
            }

            setterPerfTracker.done();
        }

        final String footerTraceLabel = "processRecommendations-footer";
        final Trace footerTracker = perfTracker.start(TAG, footerTraceLabel);

        // Started at most once per call, however many setters added extras.
        if (isSsServiceNeeded) {
            context.startService(ssServiceIntent);
        }

        // Runs once for all RSS setters of this call.
        if (isRssServiceNeeded) {
            addRssFeeds(rssSetters);
        }

        if (youtubeSetters.size() > 0) {
        }

        // Nanoseconds converted to microseconds. For example, 2,500,000 ns is logged as 2500.
        Logger.debug(TAG, String.format(Locale.US, "processRecommendations execTime=%d microsec", TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - presentTime)));

        footerTracker.done();
        return true;
    }

    /**
     * Setter types whose handling is deferred until all the (strictly ordered) setters are applied
     */
    private static final Set<SetterType> immediateSetterTypes = EnumSet.of(SetterType.RSS, SetterType.BANNER);

    /**
     * List of data types for which handling is deferred until all the (strictly ordered) setters are applied
     */
    private static final List<String> specialGeneralDataTypes = Arrays.asList(
            "WEBURL",
            "changeIconNotification",
            "addOverlayImage",
            "addOverlayImage_2",
            "STARTER_POSITION"
    );

    /**
     * Legacy handling of general setters that have no handler in {@link SetterHandlerRegistry}.
     *
     * @param generalSetter
     */
    @Deprecated
    private void handleGeneralSetter(@NonNull GeneralSetter generalSetter) {
        // Legacy dispatch by data type through one if-else chain, where the first matching branch
        // wins. The module check comes before SMART_RATE_US and the delayed-activation check, so a
        // module that accepts such a setter takes it. All branches share one editor, which is
        // applied at the end. A branch that returns early skips that final apply, so anything it
        // staged is not written.
        final String dataType = generalSetter.getDataType();
        final SharedPreferences.Editor sharedPreferencesEditor = appPrefs.edit();
        Gson gson = new Gson();

        // AB_TESTING keeps a comma list of keys under keysPreference, and a comma list of values
        // under each key. Example: keysPreference "color," with color "red,blue,". Disabling blue
        // leaves "red,"; then disabling red removes color from keysPreference as well.
        if (AB_TESTING.equals(dataType) == true) {
            Logger.debug(TAG, "Received a general setter with " + AB_TESTING + " data type");
            final String keysPreferenceKey = "keysPreference";

            ABTestingData abTestingData;
            try {
                abTestingData = gson.fromJson(generalSetter.getData(), ABTestingData.class);
            } catch(JsonSyntaxException jse) {
                Logger.debug(TAG, "Invalid data received in " + AB_TESTING);
                return;
            }
            if ( !isDataValid(AB_TESTING, abTestingData) ) {
                Logger.debug(TAG, "Data is null when parsing general setter of type " + AB_TESTING);
                return;
            }
            // parseCommaList drops the trailing comma that joinCommaList writes, so the lists
            // contain no empty entries.
            ArrayList<String> mKeysPreference = parseCommaList(appPrefs.getString(keysPreferenceKey, ""));
            final String abTestingDataKey = abTestingData.getKey();
            // A key is added only by an enabled setter, and only once.
            if ((generalSetter.isEnable()) && (!mKeysPreference.contains(abTestingDataKey)))
                mKeysPreference.add(abTestingDataKey);

            final String abTestingDataValue = abTestingData.getValue();
            // The stored values use the key itself as the preference name.
            ArrayList<String> mValuesPreference = parseCommaList(appPrefs.getString(abTestingDataKey, ""));
            if (generalSetter.isEnable()) {
                if (!mValuesPreference.contains(abTestingDataValue)) {
                    mValuesPreference.add(abTestingDataValue);
                    Logger.debug(TAG, "Added Key: " + abTestingDataKey + ",Value: " + abTestingDataValue);

                }
            }
            else {
                // Disabling a value that is not stored changes nothing.
                if (mValuesPreference.contains(abTestingDataValue)) {
                    mValuesPreference.remove(abTestingDataValue);
                    if (mValuesPreference.isEmpty())
                        mKeysPreference.remove(abTestingDataKey);
                    Logger.debug(TAG, "Removed Key: " + abTestingDataKey + ",Value: " + abTestingDataValue);
                }
            }

            // Both lists are written back with a trailing comma. addCustomizationKeyParams strips
            // it when it sends each key.
            sharedPreferencesEditor.putString(keysPreferenceKey, joinCommaList(mKeysPreference));
            sharedPreferencesEditor.putString(abTestingDataKey, joinCommaList(mValuesPreference));

        } else if ("GlowingData".equals(dataType) == true) {
            // GlowingData is stored as "0;interval;0" under "GlowingData_" plus the starter name.
            // A disabled setter removes that key.
            GlowingData glowingData;
            try {
                glowingData = gson.fromJson(generalSetter.getData(), GlowingData.class);
            } catch (JsonSyntaxException jse) {
                Logger.debug(TAG, "Invalid data received in GlowingData");
                return;
            }
            if ( glowingData == null) {
                Logger.debug(TAG, "Data is null when parsing general setter of type GlowingData");
                return;
            }

            if (generalSetter.isEnable()) {
                String myString =glowingData.getstarterName() ;
                String valueString = appPrefs.getString("GlowingData_" + myString, "");
                String[] fields = valueString.split(";");
                // An existing three-field value whose middle field equals the new interval,
                // ignoring case, is kept. For example, a stored "3;daily;1" with the new interval
                // "DAILY" is left as it is.
                if ((fields.length == 3) && (glowingData.getinterval().compareToIgnoreCase(fields[1]) == 0)) {
                    Logger.debug(TAG, "Skip New Glow Rule (same interval already exist): "
                            + glowingData.getstarterName() + ", " + "interval: " + glowingData.getinterval());
                    return;
                }

                Logger.debug(TAG, "Add New Glow Rule: " + glowingData.getstarterName() + ", "
                        + "interval: " + glowingData.getinterval());
                // A new rule, or a changed interval, resets both outer fields to 0.
                sharedPreferencesEditor.putString("GlowingData_" + glowingData.getstarterName(), "" + "0;"
                        + glowingData.getinterval() + ";0");
            }
            else {
                Logger.debug(TAG, "Remove Glow Rule: " + glowingData.getstarterName());
                sharedPreferencesEditor.remove("GlowingData_" + glowingData.getstarterName());
                // Only removal sends the glow-stopped event.
                GA.getInstance(Application.getInstance()).sendGlowEvent(glowingData.getstarterName(), "Glow Stopped",
                        glowingData.getinterval());
            }

        } else if (RedDotData.isRedDotData(generalSetter)) {
            // Invalid red-dot data is logged and dropped before it is persisted.
            RedDotData redDotData = RedDotData.fromSetter(generalSetter, gson);
            if (!RedDotData.isValid(redDotData)) {
                Logger.e(TAG, "Red dot data UI configuration setter" + redDotData );
                return;
            }
            RedDotData.persist(redDotData);

        } else if ("SlidingMenuDynamicOption".equals(dataType) == true) {
            // A parse error ends the branch. A null or invalid option is rejected later, inside
            // saveSlidingMenuOption.
            Logger.debug(TAG, "DATA_TYPE_SLIDING_MENU is called!");
            SlidingMenuDynamicOption slidingMenuOption;
            try {
                slidingMenuOption = gson.fromJson(generalSetter.getData(), SlidingMenuDynamicOption.class);
                Logger.debug(TAG, "slidingMenuOption is " + slidingMenuOption);
            } catch (JsonSyntaxException jse) {
                Logger.debug(TAG, "Invalid data received in SlidingMenuDynamicOption");
                return;
            }

            saveSlidingMenuOption(sharedPreferencesEditor, slidingMenuOption, generalSetter.getName(),
                    generalSetter.isEnable());
        } else if (NextArticleData.isNextArticleDataType(generalSetter)) {
            // Valid entries are only collected per target starter here. processSetters passes them
            // to WebViewPlugin after the whole batch.
            final NextArticleData nextArticleData = NextArticleData.fromSetter(generalSetter, gson);
            if (!NextArticleData.isValid(nextArticleData)) {
                Logger.debug(TAG, "Invalid next article setter : " + generalSetter);
            } else {
                List<NextArticleData> nextArticleUrls = nextArticlesByStarter.get(nextArticleData.getTargetStarter());

                if (null == nextArticleUrls) {
                    nextArticleUrls = new ArrayList<>();
                    nextArticlesByStarter.put(nextArticleData.getTargetStarter(), nextArticleUrls);
                }

                nextArticleUrls.add(nextArticleData);
            }
        } else if ("ConfigurationOption".equals(dataType) == true) {
            // Parsed here. applyConfigurationOption decides whether the parameter is one it acts
            // on.
            Logger.debug(TAG, "DATA_TYPE_CONFIGURATION_OPTION is called!");
            ConfigurationOption configurationOption;
            try {
                configurationOption = gson.fromJson(generalSetter.getData(), ConfigurationOption.class);
                Logger.debug(TAG, "configurationOption is " + configurationOption);
            } catch(JsonSyntaxException jse) {
                Logger.debug(TAG, "Invalid data received in ConfigurationOption");
                return;
            }
            applyConfigurationOption(configurationOption, generalSetter.getName(), generalSetter.isEnable());
        } else if (AdConfiguration.isAdConfiguration(generalSetter)){
            // Gets its own Gson parse through AdConfiguration.fromSetter.
            handleAdConfiguration(gson, generalSetter);
        } else if (StarterUIConfiguration.isUIConfiguration(generalSetter)){
            // Rejected data is logged and not persisted.
            StarterUIConfiguration setterData = StarterUIConfiguration.fromSetter(generalSetter, gson);
            if (!StarterUIConfiguration.isValid(setterData)) {
                Logger.e(TAG, "Invalid UI configuration setter" + setterData );
                return;
            }
            StarterUIConfiguration.persist(setterData);
        } else if ("AmazonData".equals(dataType) == true) {
            // Null data passes through; saveAmazonData ignores it.
            Logger.debug(TAG, "DATA_TYPE_AMAZON is called!");
            AmazonData amazonData;
            try {
                amazonData = gson.fromJson(generalSetter.getData(), AmazonData.class);
                Logger.debug(TAG, "amazonData is " + amazonData);
            } catch (JsonSyntaxException jse) {
                Logger.debug(TAG, "Invalid data received in AmazonData");
                return;
            }
            saveAmazonData(sharedPreferencesEditor, amazonData, generalSetter.getName(), generalSetter.isEnable());
        } else if (DATA_TYPE_DRAWER.equals(dataType) || (DATA_TYPE_ENRICHED_DRAWER.equals(dataType) == true)) {

            // Both drawer types are read as EnrichedDrawerData, but validated with the rule for
            // the setter's own data type. A DRAWER setter is therefore checked by the DRAWER field
            // rule.
            final EnrichedDrawerData enrichedData =  EnrichedDrawerData.fromSetter(generalSetter);
            if (!isDataValid(dataType, enrichedData)) {
                Logger.debug(TAG, "Data is incorrect when parsing general setter "
                        + "of type " + dataType);
                return;
            }
            // The data is stored by starter name before the plugin is created or updated. restore
            // is false, so the setter's own flags are applied.
            PluginsController.getDefaultInstance().getDynamicDataManager().storeData(enrichedData.getStarterName(), enrichedData);
            handleDynamicSetter(context, enrichedData, generalSetter, false);
            final String starterName = enrichedData.getStarterName();
            // The analytics event covers both enabled and disabled setters.
            GA.getInstance(context).sendDynamicStarterEvent(starterName == null ? "Add new" : starterName, generalSetter.isEnable());

        } else if ("WEBURL".equals(dataType) == true) {
            // Valid data is only grouped by starter name here. processSetters hands the grouped
            // urls to WebViewPlugin at the end of the batch.
            WebUrlData webUrlData;
            try {
                webUrlData = gson.fromJson(generalSetter.getData(), WebUrlData.class);
            } catch (JsonSyntaxException e) {
                Logger.debug(TAG, "Invalid data received in setter: data=" + generalSetter.getData());
                return;
            }
            if ( isDataValid("WEBURL", webUrlData) == false ) {
                Logger.debug(TAG, "Data is incorrect when parsing general setter: data=" +
                        generalSetter.getData());
                return;
            }

            handleWebUrlSetter(generalSetter, webUrlData);
        } else if ("changeIconNotification".equals(dataType) == true) {
            // Acts only on enabled setters, and only when a plugin with the given starter name
            // exists. Disabled setters change nothing.
            Logger.i(TAG, "CustomizationConnector : handleGeneralSetter - DATA_TYPE_CHANGE_ICON");
            IconData iconData;
            try {
                iconData = gson.fromJson(generalSetter.getData(), IconData.class);
            } catch (JsonSyntaxException e) {
                Logger.debug(TAG, "Invalid data received in changeIconNotification", e);
                return;
            }
            if (iconData == null) {
                Logger.debug(TAG, "Data is null when parsing general setter of type changeIconNotification");
                return;
            }

            if (generalSetter.isEnable()) {
                // Picasso's get() is synchronous. On an IOException the bitmap stays null, and the
                // plugin is still given null together with the setter name.
                Bitmap bm = null;
                try {
                    bm = BitmapResolver.getInstance().getPicasso().load(iconData.getIconUrlPath()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(iconData.getStarterName());
                if (plugin != null) {
                    plugin.setCollapsedChangeIcon(bm, generalSetter.getName());
                    sharedPreferencesEditor.putString("changeIconNotification_" + iconData.getStarterName(),
                            iconData.getInterval());

                    // With starter "news", the keys are
                    // "changeIconNotification_CHANGE_ICON_URL_PATH_news" and
                    // "changeIconNotification_CHANGE_ICON_SETTER_NAME_news".
                    String changeIconUrlPathKey = "changeIconNotification_" + CHANGE_ICON_URL_PATH + "_" + iconData.getStarterName();

                    String changeIconSetterNameKey = "changeIconNotification_" + CHANGE_ICON_SETTER_NAME + "_" + iconData.getStarterName();


                    sharedPreferencesEditor.putString(changeIconUrlPathKey,
                            iconData.getIconUrlPath());
                    sharedPreferencesEditor.putString(changeIconSetterNameKey,
                            generalSetter.getName());

                    // Writes the interval, url and setter name right away instead of waiting for
                    // the final apply.
                    sharedPreferencesEditor.apply();

                    analytics.sendIconEvent(iconData.getStarterName(), "Receive icon", generalSetter.getName(), "");
                }
            }

        } else if (DATA_TYPE_NOTIFICATION.equals(dataType) == true) {
            // Parses, stores and possibly shows a system notification.
            showServerNotification(generalSetter);
        } else if ( DATA_TYPE_FORCE_IMEI.equals( dataType ) ) {
            // Only the enable flag is used; the setter data is not read.
            final AdIdentifierProvider adTrackerIdsProvider = AdIdentifierProvider.getInstance();
            if ( adTrackerIdsProvider != null ) {
                adTrackerIdsProvider.setForceImei(generalSetter.isEnable());
            }
        } else if ( DATA_TYPE_POP_UP_SHOW_PERIOD.equals(dataType) ) {
            try {
                CollectMailPopUpData mailPopUpData = gson.fromJson(generalSetter.getData(), CollectMailPopUpData.class);
                // Falls back to the resource default when no delay has been stored yet (-1).
                int currentDelay = appPrefs.getInt(DAYS_BEFORE_SHOWING_MAIL_POPUP_KEY, -1);
                if (currentDelay == -1 ) {
                    currentDelay = context.getResources().getInteger(R.integer.day_delay_to_show_mail_popup);
                }
                // The new period is applied immediately. The shifted timestamp below is staged and
                // written by the final apply.
                sharedPreferencesEditor.putInt(DAYS_BEFORE_SHOWING_MAIL_POPUP_KEY, mailPopUpData.getPeriod() );
                sharedPreferencesEditor.apply();
                long delayFromDate = appPrefs.getLong(POPUP_LAST_SHOWN_DATE_KEY, -1);

                if ( delayFromDate != -1) {
                    // The stored timestamp moves by the difference between the new and the old
                    // period in days. For example, going from 7 days to 3 days moves it 4 days
                    // earlier; if it was never stored (-1), it is left alone.
                    long shiftToCorrectTimePeriod = delayFromDate - TimeUnit.MILLISECONDS.convert(currentDelay, TimeUnit.DAYS);
                    long correctedTS = TimeUnit.MILLISECONDS.convert(mailPopUpData.getPeriod(), TimeUnit.DAYS) + shiftToCorrectTimePeriod;
                    sharedPreferencesEditor.putLong(POPUP_LAST_SHOWN_DATE_KEY, correctedTS);
                }
            } catch (JsonSyntaxException e) {
                Logger.debug(TAG, "Invalid data received in " + DATA_TYPE_POP_UP_SHOW_PERIOD, e);
                return;
            }
        } else if ("GIFT".equals(dataType) == true) {
            // Gift changes set giftsChanged. processSetters notifies the store after the batch.
            handleGiftSetter( generalSetter, gson );
        } else if ("SILENT_UPGRADE".equals(dataType) == true) {
            // A processing failure is logged and does not affect the other setters.
            try {
                new UpgradeRecommendationConsumer(context).processRecommendation(generalSetter);
            } catch (RecommendationConsumer.ProcessingException e) {
                Logger.w(TAG, "handleGeneralSetter: setter=" + generalSetter, e);
            }
        } else if ("NOTIFICATION".equals(dataType) == true) {
            // Not the same as the notificationFromServer type. This one goes through the
            // notification repository and the change tracker.
            handleNotificationSetter(generalSetter, gson);
        } else if ("SEARCH_PROVIDER".equals( dataType ) == true) {
            // The setter's visibility decides between saving and deleting the provider.
            handleSearchProviderSetter( generalSetter, gson );
        } else if (SuspendMonetizationSetter.isSuspendMonetizationSetter(generalSetter)) {
            // Handled by the application's suspend-monetization component.
            handleSuspendMonetizationSetter(generalSetter);
        } else if (PersistentConfigurationSetter.isConfigurationSetter(generalSetter)) {
         // A null from fromSetter is logged as success=true, because result keeps its initial
         // value.
         final PersistentConfigurationSetter configurationSetter = PersistentConfigurationSetter.fromSetter(generalSetter);
         boolean result = true;
         if (configurationSetter != null) {
             result = configurationSetter.apply(context);
         }
            Logger.debugFormat(TAG, "handling configuration setter: success=%b configurationSetter=%s setter=%s ", result, configurationSetter, generalSetter);
        } else if (Application.getInstance().getModulesManager().handleCustomization(generalSetter)) {
            // Reached only when none of the earlier branches matched.
            Logger.debug(TAG, "setter has been handled by module: setter=" + generalSetter);
        } else if ("SMART_RATE_US".equals( dataType ) == true) {
            handleSmartRateUsSetter( generalSetter, gson );
        } else if (DelayedActivationSetter.isDelayedActivationSetter(generalSetter)) {
            // A failed conversion is logged only.
            final DelayedActivationSetter delayedSetter = DelayedActivationSetter.fromSetter(generalSetter);
            if (delayedSetter != null) {
                delayedSetter.updatePersistentStorage(generalSetter.isEnable());
            } else {
                Logger.debug(TAG, "DelayedActivationSetter has failed! setter = " + generalSetter);
            }
        } else {
            // Unknown data types are logged at error level. The final apply below still runs.
            Logger.e(TAG, "Received a general setter with unknown data type dataType=" + dataType);
        }

        // Writes anything staged by branches that did not return early.
        sharedPreferencesEditor.apply();
    }

    private void handleSuspendMonetizationSetter(GeneralSetter generalSetter) {
        Application.getInstance().getSuspendMonetization().handleSetter(generalSetter);
    }

    private void handleAdConfiguration(Gson gson, GeneralSetter generalSetter) {
        // An invalid configuration is logged and not persisted.
        AdConfiguration adConfiguration = AdConfiguration.fromSetter(gson, generalSetter);
        if ( !AdConfiguration.isValid( adConfiguration ) ) {
            Logger.e(TAG, "handleAds - invalid: generalSetter=" + generalSetter);
        } else {
            AdConfigurationStore.getInstance().persistAdConfiguration(adConfiguration);
        }
    }

    private void applyConfigurationOption(ConfigurationOption configurationOption, String setterName,
                                          boolean enabled) {

        // Only the start-security parameter is acted on, compared ignoring case. Other parameters,
        // the setter name and the enabled flag are not read.
        if (configurationOption.getParameter().equalsIgnoreCase(
                Application.getInstance().getString(R.string.sliding_menu_start_security))) {
            // The value "true", ignoring case, enables the flag; any other value disables it.
            boolean isEnabled = configurationOption.getValue().equalsIgnoreCase("true");
            Application.getInstance().getComponentProvider().flags.startSecurity.set(isEnabled);
            // A visible LockerActivity refreshes its theme list so the change shows at once.
            LockerActivity activity = LockerActivity.getInstance();
            if (activity != null) {
                activity.updateThemeList();
            }
        }
    }

    private void handleGiftSetter(GeneralSetter generalSetter, Gson gson) {
        Gift gift;
        try {
            // Malformed JSON drops the gift. Other exceptions propagate to processRecommendations.
            gift = Gift.fromSetter(gson, generalSetter);
        } catch (JsonSyntaxException e) {
            Logger.w( TAG, "Invalid data received in GIFT", e);
            return;
        }
        final GiftStore giftStore = GiftStore.getInstance( context );
        Gift.State currentState = giftStore.getState( gift );
        // Disabling marks the gift DISABLED unless it already is. giftsChanged is set only when
        // the store reports an update.
        if (gift.getState() == Gift.State.DISABLED) {
            if (currentState != Gift.State.DISABLED) {
                if (giftStore.updateState(gift, Gift.State.DISABLED, false)) {
                    giftsChanged = true;
                }
            }
        } else {
            // A gift that was disabled goes back to PENDING before it is validated. This also
            // happens when the checks below then reject it.
            if (currentState == Gift.State.DISABLED) {
                giftStore.updateState(gift, Gift.State.PENDING, false);
            }

            // A gift whose click intent fails AppUtils.isIntentValid is dropped.
            if ( !AppUtils.isIntentValid(context, gift.getClickIntent()) ) {
                Logger.w(TAG, "Invalid clickUrl in gift. Gift ignored.");
                return;
            }

            // Ensure that all icons are locally available
            IconLoadWaiter loadWaiter = new IconLoadWaiter(0);
            // Fetches the inactive icon, the active icon and the promotion image into Picasso's
            // cache. Each fetch is reported to the waiter, which counts one expected load per url.
            for (final String iconUrl : new String[] { gift.getGiftIconInactive(), gift.getGiftIconActive(), gift.getPromotionImage() }) {
                BitmapResolver.getInstance().getPicasso().load(iconUrl).fetch(loadWaiter);
                loadWaiter.addExpected(1);
            }

            // The 15000 ms limit covers all three loads together, and the calling thread blocks
            // for that long.
            final long timeoutMs = 15000L;
            if ( !loadWaiter.awaitLoaded(timeoutMs) ) {
                Logger.w(TAG, "Failed to load icons for gift. Ignore this gift...");
            } else {

                // The gift is saved only when all images loaded in time. giftsChanged is set only
                // when the save reports a change.
                if (giftStore.save( gift, false) ) {
                    giftsChanged = true;
                }
            }
        }
    }

    private void handleNotificationSetter(GeneralSetter generalSetter, Gson gson) {
        try {
            final NotificationDAO notificationDAO = NotificationDAO.fromSetter(gson, generalSetter);
            // The repository returns the updated tracker, which replaces the field, so the counts
            // in processSetters cover every notification setter of the batch.
            pendingNotifications = NotificationRepository.getInstance(context).saveNotification(notificationDAO, pendingNotifications);
        } catch (VerificationException e) {
            Logger.w(TAG, "addNotification - Verification failed: setter=" + generalSetter, e);
            return;
        }
    }

    private void handleSearchProviderSetter( final GeneralSetter generalSetter, final Gson gson ) {
        SearchProviderEntity entity;
        try {
            // Malformed JSON drops the setter.
            entity = SearchProviderEntity.fromSetter(gson, generalSetter);
        } catch( JsonSyntaxException e ) {
            Logger.w( TAG, "Invalid data received in SEARCH_PROVIDER", e );
            return;
        }

        final SearchHistoryStore searchProviderStore = SearchHistoryStore.getInstance( context );
        // Visible means save or update the provider; not visible means delete it.
        if (generalSetter.isVisible()) {
            searchProviderStore.saveProvider( entity );
        } else {
            searchProviderStore.deleteProvider( entity );
        }
    }

    private void handleSmartRateUsSetter(final GeneralSetter generalSetter, final Gson gson) {
        final SmartRateUsSettings smartRateUsSettings;
        try {
            // Malformed JSON drops the setter. Valid settings are saved through
            // SmartRateUsSettings itself.
            smartRateUsSettings = SmartRateUsSettings.fromSetter(gson, generalSetter);
        } catch( JsonSyntaxException e ) {
            Logger.w( TAG, "Invalid data received in SMART_RATE_US", e );
            return;
        }
        smartRateUsSettings.saveSettingsToPersistent(context);
    }

    /**
     * Shows a notification received from the server.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    @SuppressWarnings("deprecation")
    private void showServerNotification(final GeneralSetter generalSetter) {
        // Parses its own copy of the data with a new Gson.
        final Gson gson = new Gson();
        ServerNotificationData serverNotificationData;
        try {
            serverNotificationData = gson.fromJson(generalSetter.getData(), ServerNotificationData.class);
        } catch (JsonSyntaxException e) {
            Logger.debug(TAG, "Invalid data received in notificationFromServer");
            return;
        }
        if (serverNotificationData == null) {
            Logger.debug(TAG, "Data is null when parsing general setter of type " + DATA_TYPE_NOTIFICATION);
            return;
        }

        final SharedPreferences.Editor editor = appPrefs.edit();
        // Each notification overwrites the same key, so only the latest text is kept. It is stored
        // even when the notification is not shown.
        editor.putString(DATA_TYPE_NOTIFICATION + "_" + SERVER_NOTIFICATION_TEXT,
                serverNotificationData.getNotificationText());
        editor.apply();

        // The notification opens the starter named in the data.
        final Intent intentToLaunch = PluginStateManager.createLaunchIntent(context, serverNotificationData.getStarterName(), true);

        // The current time in milliseconds, cast to int, keeps only the low 32 bits. It is used as
        // the notification id and as the request code of the delete intent, so each notification
        // gets its own delete PendingIntent.
        final int notificationId = (int)System.currentTimeMillis();
        // Request code 0 with FLAG_UPDATE_CURRENT means that launch intents which match by
        // Intent.filterEquals share one PendingIntent, and the newest extras replace the older
        // ones.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentToLaunch, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bm = null;
        Notification notification = null;
        // The large icon is downloaded only on API 11 and higher. A failed download leaves it
        // null, and the notification is built without it.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                bm = BitmapResolver.getInstance().getPicasso().load(serverNotificationData.getIconUrlPath()).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bm != null) {
            // API 16 and higher use build() and the white small icon. Older versions use
            // getNotification() and the regular app icon. The large icon is scaled to the
            // platform's notification large-icon size.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notification = new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(serverNotificationData.getNotificationText())
                        .setDeleteIntent(createNotificationDismissIntent(context, notificationId, serverNotificationData.getStarterName(), serverNotificationData.getNotificationText()))
                        .setSmallIcon(R.drawable.app_icon_white)
                        .setLargeIcon(Bitmap.createScaledBitmap(bm, context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                                context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), false))
                        .setContentIntent(contentIntent).build();
            } else {
                notification = new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(serverNotificationData.getNotificationText())
                        .setDeleteIntent(createNotificationDismissIntent(context, notificationId, serverNotificationData.getStarterName(), serverNotificationData.getNotificationText()))
                        .setSmallIcon(R.drawable.app_icon)
                        .setLargeIcon(Bitmap.createScaledBitmap(bm, context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                                context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), false))
                        .setContentIntent(contentIntent)
                        .getNotification();
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notification = new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(serverNotificationData.getNotificationText())
                        .setDeleteIntent(createNotificationDismissIntent(context, notificationId, serverNotificationData.getStarterName(), serverNotificationData.getNotificationText()))
                        .setSmallIcon(R.drawable.app_icon_white)
                        .setContentIntent(contentIntent)
                        .build();
            } else {
                notification = new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(serverNotificationData.getNotificationText())
                        .setDeleteIntent(createNotificationDismissIntent(context, notificationId, serverNotificationData.getStarterName(), serverNotificationData.getNotificationText()))
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentIntent(contentIntent)
                        .getNotification();
            }
        }

        final NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // When the starter's plugin exists and the user turned its notifications off, nothing is
        // posted. An unknown starter still gets the notification.
        ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(serverNotificationData.getStarterName());
        if ((plugin != null) && (!plugin.isNotificationEnabled())) {
            Logger.debug(TAG, "createNotification() - return! " +
                    "User disabled notification for plugin! No notification will be displayed!");
            return;
        }

        notificationManager.notify(notificationId, notification);

        // The event carries the plugin id, or an empty id when no plugin matched.
        if (plugin != null) {
            GA.getInstance(context).sendNotificationEvent(plugin.getPluginId(), "Receive bar", serverNotificationData.getNotificationText());
        } else {
            GA.getInstance(context).sendNotificationEvent("", "Receive bar", serverNotificationData.getNotificationText());
        }

    }

    private PendingIntent createNotificationDismissIntent(Context context, int notificationId, String setterName, String text) {
        // The dismiss broadcast carries the text, plus the starter name under the extra
        // "setterName", because that is what the caller passes. The notification id as request
        // code keeps each delete intent separate.
        final Intent intent = new Intent( context, NotificationDismissedReceiver.class );
        intent.putExtra( "notificationText", text );
        intent.putExtra( "setterName", setterName );
        return PendingIntent.getBroadcast( context.getApplicationContext(), notificationId, intent, 0 );
    }

    /**
     * Groups the urls received as URL setters from the server by starter name.<br>
     * They are passed to the WebView plugin once all the setters are processed.
     *
     * @param generalSetter - the custom url setter
     */
    private synchronized void handleWebUrlSetter(GeneralSetter generalSetter, final WebUrlData webUrlData) {

        // Synchronized on the instance, on top of the synchronized map, so that the get-then-put
        // for a new starter cannot run twice at once. Urls are grouped in a UrlHolder per starter
        // name.
        UrlHolder webViewUrlsList = webViewUrls.get(webUrlData.getStarterName());
        if(webViewUrlsList == null){
            webViewUrlsList = new UrlHolder();
            webViewUrls.put(webUrlData.getStarterName(), webViewUrlsList);
        }

        webViewUrlsList.add( toWebViewModel(webUrlData, generalSetter));
    }


    @NonNull
    @VisibleForTesting
    public static UrlEntry toWebViewModel(@NonNull final WebUrlData webUrlData, @NonNull  GeneralSetter generalSetter) {
        // Copies the url fields and the setter's title, description and flags into a new UrlEntry.
        // It is static and public so tests can check the mapping without an instance.
        UrlEntry webViewPlugin = new UrlEntry();
        final String fixedUrl = webUrlData.getUrl();

        webViewPlugin.setStarterName(webUrlData.getStarterName());
        webViewPlugin.setUrl(fixedUrl);
        webViewPlugin.setScreen(webUrlData.getScreen());
        webViewPlugin.setIcon(webUrlData.getIcon());
        webViewPlugin.setTitle(generalSetter.getTitle());
        webViewPlugin.setDescription(generalSetter.getDescription());
        webViewPlugin.setDisableClientReports(webUrlData.isDisableClientReports());
        webViewPlugin.setEnabled(generalSetter.isEnable());
        webViewPlugin.setToggle(generalSetter.isToggle());
        webViewPlugin.setVisible(generalSetter.isVisible());
        webViewPlugin.setSetterName(generalSetter.getName());
        webViewPlugin.setInterceptGestures(webUrlData.isInterceptGestures());
        webViewPlugin.setPreloadEnabled(webUrlData.isPreloadEnabled());
        webViewPlugin.setUseExternalBrowser(webUrlData.isUseExternalBrowser());
        return webViewPlugin;
    }

    /**
     * Add the iron-source dynamic menu data to the shared preferences file, for later use
     *
     * @param sharedPreferencesEditor the shared preference editor from the calling method
     * @param slidingMenuOption the setter received from server
     * @param setterName name
     * @param enabled
     */
    private void saveSlidingMenuOption(SharedPreferences.Editor sharedPreferencesEditor,
                                       SlidingMenuDynamicOption slidingMenuOption, String setterName, boolean enabled) {
        // Null or invalid options are ignored, and the stored menu entry stays as it is.
        if (slidingMenuOption == null || !slidingMenuOption.isValid()) {
            Logger.w(TAG, "saveSlidingMenuDynamicOptionToPreferences() - " +
                    "Wrong Data received from Dynamic menu setter from server. Ignore setter!");
            return;
        }

        // An option marked as today's app is skipped when AppUtils.isGooglePlayInstalled() returns
        // false.
        if (slidingMenuOption.isTodaysApp() && !AppUtils.isGooglePlayInstalled()) {
            Logger.i(TAG, "skipping iron source sliding menu - google play not installed");
            return;
        }

        String title = slidingMenuOption.getTitle();
        String uriString = slidingMenuOption.getUrlAction().toString();
        String iconUrlLocation = slidingMenuOption.getUrlIcon();

        // If setter is disabled - remove from cache
        if (!enabled) {
            Logger.debug(TAG, "saveSlidingMenuDynamicOptionToPreferences() -" +
                    " Setter is disabled! Must remove from cache!");
            // Disabling removes all four stored values and sets the enabled flag to false. The
            // broadcast built by SlidingMenuIconFetcherIntentService then lets listeners rebuild
            // the menu.
            sharedPreferencesEditor.remove("SlidingMenuDynamicOption_title_key");
            sharedPreferencesEditor.remove("SlidingMenuDynamicOption_icon_url_key");
            sharedPreferencesEditor.remove("SlidingMenuDynamicOption_action_url_key");
            sharedPreferencesEditor.remove("SlidingMenuDynamicOption_general_setter_name");
            sharedPreferencesEditor.putBoolean("SlidingMenuDynamicOption_is_enabled", false);
            sharedPreferencesEditor.apply();

            Intent slidingMenuIntent = SlidingMenuIconFetcherIntentService.createSlidingMenuRequestIntent();
            this.context.sendBroadcast(slidingMenuIntent);
        } else {

            // Enabling stores the title, the icon url, the action url and the setter name. An
            // enabled setter replaces the previously stored option.
            sharedPreferencesEditor.putString("SlidingMenuDynamicOption_title_key", title);
            sharedPreferencesEditor.putString("SlidingMenuDynamicOption_icon_url_key", iconUrlLocation);
            sharedPreferencesEditor.putString("SlidingMenuDynamicOption_action_url_key", uriString);
            sharedPreferencesEditor.putString("SlidingMenuDynamicOption_general_setter_name", setterName);
            sharedPreferencesEditor.putBoolean("SlidingMenuDynamicOption_is_enabled", true);
            sharedPreferencesEditor.apply();

            // The enabled path broadcasts the SLIDING_MENU_REQUEST action directly.
            final Intent intent = new Intent("com.evririo.lockscreen.SLIDING_MENU_REQUEST");
            this.context.sendBroadcast(intent);

            Logger.debug(TAG, "saveSlidingMenuDynamicOptionToPreferences - " +
                    "Saving the sliding menu data to Shared Preferences: tittle is " + title);
        }

    }

    /**
     * Add the amazon data to the shared preferences file, for later use
     *
     * @param sharedPreferencesEditor
     * @param amazonData
     * @param setterName
     * @param enabled
     */
    private void saveAmazonData(SharedPreferences.Editor sharedPreferencesEditor,
                                AmazonData amazonData, final String setterName, final boolean enabled) {
        // Null data is ignored. The setter name and the enabled flag are not used.
        if (amazonData == null)
            return;

        boolean isSuccess = false;
        String accessKey = amazonData.getAccessKey();
        String secretKey = amazonData.getSecretKey();
        String endpoint = amazonData.getEndpoint();
        String challengerId = amazonData.getAssociateTag();
        String challengerIndex = amazonData.getSearchIndex();
        String keyWord = amazonData.getSearchKeyWords();

        // Each field is written only when it is non-empty, so an empty field keeps its previously
        // stored value.
        if (!TextUtils.isEmpty(accessKey)) {
            sharedPreferencesEditor.putString(Application.getInstance().getString(R.string.amazon_access_key), accessKey);
            isSuccess = true;
        }
        if (!TextUtils.isEmpty(secretKey)) {
            sharedPreferencesEditor.putString(Application.getInstance().getString(R.string.amazon_secrete_key), secretKey);
            isSuccess = true;
        }
        if (!TextUtils.isEmpty(endpoint)) {
            sharedPreferencesEditor.putString(Application.getInstance().getString(R.string.amazon_endpoint_key), endpoint);
            isSuccess = true;
        }
        if (!TextUtils.isEmpty(challengerId)) {
            sharedPreferencesEditor.putString(Application.getInstance().getString(R.string.amazon_associate_tag_key), challengerId);
            isSuccess = true;
        }
        if (!TextUtils.isEmpty(challengerIndex)) {
            sharedPreferencesEditor.putString(Application.getInstance().getString(R.string.amazon_search_index_key), challengerIndex);
            isSuccess = true;
        }
        if (!TextUtils.isEmpty(keyWord)) {
            sharedPreferencesEditor.putString(Application.getInstance().getString(R.string.amazon_keywords_key), keyWord);
            isSuccess = true;
        }

        // Applied only when at least one field was written.
        if (isSuccess) {
            sharedPreferencesEditor.apply();
            Logger.debug(TAG, "saveAmazonDataToPreferences - " +
                    "Saving the amazon data to Shared Preferences");
        } else {
            Logger.debug(TAG, "saveAmazonDataToPreferences - " +
                    "Not Saving the amazon data to Shared Preferences");
        }
    }

    // NOTE: Used only in deprecated method
    @Deprecated
    static public boolean isDataValid(final String dataType, final Object data) {
        // Returns false for any data type not listed, and for null data. The data must be an
        // instance of the class that matches the type, or the cast throws ClassCastException.
        boolean isDataValid = false;

        // A pair needs both a non-empty key and a non-empty value.
        if (AB_TESTING.equals(dataType)) {
            final ABTestingData abTestingData =  (ABTestingData) data;
            if ((abTestingData != null) && !TextUtils.isEmpty(abTestingData.getKey())
                    && !TextUtils.isEmpty(abTestingData.getValue())) {
                isDataValid = true;
            }
        } else if (DATA_TYPE_DRAWER.equals(dataType)) {
            // Both drawer types need five non-empty fields: starter type, settings icon, both
            // slider icons and starter name.
            final DrawerData drawerData = (DrawerData) data;
            if ((drawerData != null) && !TextUtils.isEmpty(drawerData.getStarterType())
                    && !TextUtils.isEmpty(drawerData.getSettingsIcon())
                    && !TextUtils.isEmpty(drawerData.getSliderIconCollapsed())
                    && !TextUtils.isEmpty(drawerData.getSliderIconExpanded())
                    && !TextUtils.isEmpty(drawerData.getStarterName())) {
                isDataValid = true;
            }
        } else if (DATA_TYPE_ENRICHED_DRAWER.equals(dataType) == true) {
            final EnrichedDrawerData enrichedDrawerData = (EnrichedDrawerData) data;
            if ((enrichedDrawerData != null) && !TextUtils.isEmpty(enrichedDrawerData.getStarterType())
                    && !TextUtils.isEmpty(enrichedDrawerData.getSettingsIcon())
                    && !TextUtils.isEmpty(enrichedDrawerData.getSliderIconCollapsed())
                    && !TextUtils.isEmpty(enrichedDrawerData.getSliderIconExpanded())
                    && !TextUtils.isEmpty(enrichedDrawerData.getStarterName())) {
                isDataValid = true;
            }
        } else if ("WEBURL".equals(dataType)) {
            final WebUrlData webUrlData = (WebUrlData) data;
            // The screen number, turned into a string, is never empty, so only the icon, the url
            // and the starter name can fail this check.
            if ((webUrlData != null) && !TextUtils.isEmpty(webUrlData.getIcon()) && !TextUtils.isEmpty(webUrlData.getUrl())
                    && !TextUtils.isEmpty(Integer.toString(webUrlData.getScreen()))
                    && !TextUtils.isEmpty(webUrlData.getStarterName())) {
                isDataValid = true;
            }
        }


        return isDataValid;
    }

    /**
     * handle processing and refreshing of the plugin when using dynamic rss or coupon setter
     *
     * @param generalSetter the setter received from server
     * @param restore if this is synchronizing form server or first launch update
     */
    @WorkerThread
    public static void handleDynamicSetter(Context context, final DrawerData drawerData, final GeneralSetter generalSetter,
                                           boolean restore) {
        // Dynamic plugins keep the application context, not a shorter-lived one that may have been
        // passed in. Icon downloads in the branches block, which is why this runs on a worker
        // thread.
        context = context.getApplicationContext();

        PluginsController pluginsController = PluginsController.getDefaultInstance();
        // Built before the branch, but the RSS branch builds its own copy inside putDynamicRss.
        DynamicPluginAttributes dynamicData = buildDynamicPluginData(drawerData, generalSetter);
        final String dataType = drawerData.getStarterType();
        // Dispatch by starter type. RSS creates a new RSS plugin; COUPON always creates a new
        // plugin; WEBVIEW reuses a registered plugin when there is one. Unknown types are only
        // logged.
        if ("RSS".equals(dataType)) {
            putDynamicRss(context, drawerData, generalSetter, restore);
        } else if ("COUPON".equals(dataType)) {
            final ILockScreenPlugin plugin = new DynamicCouponPlugin(context, dynamicData).migrate();

            // On restore, the setter is first overwritten with the stored flags, so the call below
            // reapplies those values instead of the server's.
            if (restore) {
                syncSetterWithPluginSettings(context, generalSetter, plugin);
            }
            // For COUPON this runs in both modes; with restore true it only loads icons and sets
            // the in-memory state, without writing preferences.
            setDynamicPluginPrefs(context, plugin, drawerData, generalSetter.isEnable(), generalSetter.isVisible(),
                    generalSetter.isToggle(), restore);
            final String starterName = drawerData.getStarterName();
            PluginsController.getDefaultInstance().addPlugin(starterName, plugin);

        } else if ("WEBVIEW".equals(dataType)) {
            ILockScreenPlugin plugin = pluginsController.getPluginByKey(drawerData.getStarterName());
            // WEBVIEW creates and registers a plugin only when none exists under the starter name.
            // An existing plugin keeps its instance and only gets its flags updated.
            if (plugin == null) {
                plugin = new WebViewPlugin(context, dynamicData);

                if (restore) {
                    syncSetterWithPluginSettings(context, generalSetter, plugin);
                } else {
                    setDynamicPluginPrefs(context, plugin, drawerData, generalSetter.isEnable(), generalSetter.isVisible(),
                            generalSetter.isToggle(), restore);
                }
                pluginsController.addPlugin(drawerData.getStarterName(), plugin);
            } else {
                if (restore) {
                    syncSetterWithPluginSettings(context, generalSetter, plugin);
                } else {
                    setDynamicPluginPrefs(context, plugin, drawerData, generalSetter.isEnable(), generalSetter.isVisible(),
                            generalSetter.isToggle(), restore);
                }
            }
        } else {
            Logger.debug(TAG, "Unknown dynamic setter received");
        }
    }

    /**
     * Create a new DynamicPluginData instance based on the received drawer and generalsetter data from the server.
     *
     * @param drawerData the drawer data from server
     * @param generalSetter the general setter received from server
     * @return
     */
    @NonNull
    private static DynamicPluginAttributes buildDynamicPluginData(@NonNull final DrawerData drawerData,
                                                                @NonNull final GeneralSetter generalSetter) {

        // The starter name comes from the drawer data, and the title and description from the
        // setter. shouldShowSecurity decides the main-plugin flag.
        final String setterTitle = generalSetter.getTitle();
        final String setterDescription = generalSetter.getDescription();
        final String setterName = drawerData.getStarterName();
        final boolean isMainPlugin = drawerData.shouldShowSecurity();
        DynamicPluginAttributes dynamicData = new DynamicPluginAttributes(setterName, setterTitle, setterDescription,
                isMainPlugin);
        return dynamicData;
    }

    /**
     * Restore values from settings shared pref default setter values.
     *
     * @param context the application context
     * @param generalSetter the setter to be restored
     * @param plugin the plugin to set setter values into.
     */
    private static void syncSetterWithPluginSettings(Context context, final GeneralSetter generalSetter, final ILockScreenPlugin plugin) {
        // read the stored enabled, visible and toggle settings of the plugin into the setter
        generalSetter.setEnable(PluginPreferences.isPluginEnabledWithDefaults(context, plugin));

        // Visibility is read with a false default, under the key PluginKeys builds for a
        // PluginInterface wrapper. Because the setter is changed in place, the caller's later
        // reads see these stored values.
        boolean isVisible = PluginPreferences.getSharedPreferences(context).getBoolean(PluginKeys.getVisibilityKey(new PluginInterface(context, plugin)), false);
        generalSetter.setVisible(isVisible);
        generalSetter.setToggle(PluginPreferences.isToggled(context, plugin));
        final String dataType = generalSetter.getDataType();

        // An ENRICHED_DRAWER setter also has its enriched data re-parsed from the setter and given
        // to the plugin.
        if (dataType.equals(DATA_TYPE_ENRICHED_DRAWER)) {
            plugin.setEnrichedInformation(EnrichedDrawerData.fromSetter(generalSetter));
        }
    }

    /**
     * parse the enriched drawer setter data and set the parsed object as the generalSetter data
     * @param setter
     * @return
     */
    public static EnrichedDrawerData parseEnrichedDrawerData(GeneralSetter setter) {
        // Returns null for a null setter or malformed JSON. Otherwise the parsed data records the
        // setter as its originator.
        EnrichedDrawerData enDrawerSetter = null;

        if (setter != null) {
            final Gson gson = new Gson();
            try {
                enDrawerSetter = gson.fromJson(setter.getData(), EnrichedDrawerData.class);
                enDrawerSetter.setOriginator(setter);
            } catch (JsonSyntaxException jse) {
                Logger.debug(TAG, "Invalid data received in " + DATA_TYPE_DRAWER);
            }
        }
        return enDrawerSetter;
    }

    /**
     * create a new dynamic plugin with the supplied parameters
     *
     * @param context
     * @param receivedDrawerData
     * @param setter
     */
    public static void putDynamicRss(final Context context, final DrawerData receivedDrawerData,
                                     final GeneralSetter setter, final boolean restore) {
        // A null setter returns at once. Null drawer data is parsed from the setter instead.
        if ( setter == null) {
            return;
        }
        TraceProvider flowTimeProvider = TraceProvider.create();

        final DrawerData drawerData = (receivedDrawerData == null) ? parseEnrichedDrawerData(setter) : receivedDrawerData;

        final PluginsController pluginsController = PluginsController.getDefaultInstance();
        // The settings screen opens with the plugin id, and with a flag that decides whether it
        // shows a load button.
        final Intent launchIntent = new Intent(context, SettingsActivity.class);

        // getOrCreateId returns the same id for the same starter name, so the id survives repeated
        // setters.
        final int pluginID = PluginsController.getDefaultInstance().getDynamicDataManager().getOrCreateId(drawerData.getStarterName());
        launchIntent.putExtra("drawer_id", pluginID);
        launchIntent.putExtra("show_load_button", drawerData.isAddNewEnabled());
        final DynamicPluginAttributes dynamicData = buildDynamicPluginData(drawerData, setter);
        // Built as an RSS plugin with its settings launch intent. The add-new flag is passed in as
        // well.
        final ILockScreenPlugin plugin = new DynamicRSSPlugin(context, null, null, null, launchIntent
                , drawerData.isAddNewEnabled(), true, true, dynamicData);
        Bitmap icon = null;
        Bitmap expanded = null;
        Bitmap collapsed = null;
        Trace traceIcon;
        // The three icons are loaded one after another. An IOException on one of them leaves the
        // later ones null, and the catch block tries each missing icon once more.
        try {
            traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
            final Picasso picasso = BitmapResolver.getInstance().getPicasso();
            icon = picasso.load(drawerData.getSettingsIcon()).get();
            traceIcon.done();

            traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
            expanded = picasso.load(drawerData.getSliderIconExpanded()).get();
            traceIcon.done();

            traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
            collapsed = picasso.load(drawerData.getSliderIconCollapsed()).get();
            traceIcon.done();
        } catch (IOException e) {
            Logger.debug(TAG, "Error getting icons for drawer", e);
            if (icon == null) {
                traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
                icon = loadIconWithRetry(icon, drawerData.getSettingsIcon(), 1, 0, true);
                traceIcon.done();
                if (icon != null) {
                    new BitmapDrawable(context.getResources(), icon);
                }
            }
            traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
            if (expanded == null) {
                expanded = loadIconWithRetry(expanded, drawerData.getSliderIconExpanded(), 1, 0, true);
            }
            traceIcon.done();

            traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
            if (collapsed == null) {
                collapsed = loadIconWithRetry(collapsed, drawerData.getSliderIconCollapsed(), 1, 0, true);
            }
            traceIcon.done();
        }
        // These retries run whether or not the catch block ran. An icon can get at most three
        // attempts: the first load, the retry in the catch block and this one.
        if (icon == null) {
            traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
            icon = loadIconWithRetry(icon, drawerData.getSettingsIcon(), 1, 0, true);
            if (icon != null) {
                new BitmapDrawable(context.getResources(), icon);
            }
            traceIcon.done();
        }
        traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
        if (expanded == null) {
            expanded = loadIconWithRetry(expanded, drawerData.getSliderIconExpanded(), 1, 0, true);
        }
        traceIcon.done();

        traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
        if (collapsed == null) {
            collapsed = loadIconWithRetry(collapsed, drawerData.getSliderIconCollapsed(), 1, 0, true);
        }
        traceIcon.done();

        traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
        // Stored by starter name even when some icons are still null.
        PluginsController.getDefaultInstance().getDynamicDataManager().storeIcons(drawerData.getStarterName(), icon, expanded, collapsed);
        traceIcon.done();

        plugin.setSliderIcon(new SliderIcons(collapsed, expanded, context));
        // The settings icon goes through BitmapResolver.loadUrl, separately from the bitmap
        // downloaded above.
        plugin.setIcon(BitmapResolver.getInstance().loadUrl(drawerData.getSettingsIcon()));


        // On restore, the setter takes the stored flags. Otherwise each non-null flag of the
        // setter is applied to the plugin and to its preferences, and a null flag leaves the
        // current value alone.
        if (restore) {
            syncSetterWithPluginSettings(context, setter, plugin);
        } else {

            if (setter.isVisible() != null) {
                plugin.setVisible(setter.isVisible());
                PluginPreferences.setPluginVisible(context, plugin, setter.isVisible());
            }
            if (setter.isToggle() != null) {
                PluginPreferences.setToggle(context, plugin, setter.isToggle());
            }
            if (setter.isEnable() != null) {
                plugin.setEnabled(setter.isEnable());
                PluginPreferences.setPluginEnabledWithInteraction(context, plugin, setter.isEnable(), false);
            }
        }

        // Registered under the starter name, like the other dynamic plugins.
        pluginsController.addPlugin(drawerData.getStarterName(), plugin);
        // if this is an enriched drawer setter, save the enriched presentation data to preferences
        if (receivedDrawerData instanceof EnrichedDrawerData) {
            // The check is on the drawer data passed in, so data parsed here from the setter is
            // never saved to the enriched preferences.
            traceIcon = flowTimeProvider.start(TAG, "tmpSettingsIcon");
            saveEnrichedPrefs(context, ((EnrichedDrawerData) receivedDrawerData), receivedDrawerData.getStarterName());
            traceIcon.done();
        }

        // Logs the traces collected for the whole flow.
        Logger.debugFormat(TAG, "putDynamicRSS: flowTime=%s starterName=%s", flowTimeProvider, drawerData.getStarterName());
    }

    /**
     * Try to load an icon a certain number of times, each time with some delay
     *
     * @param bitmap to use, or null
     * @param iconUrl url to download bitmap from
     * @param retries count to retry
     * @param retryDelayMs time to wait in ms between retries
     * @param updateScreen if at least one download attempt succeeded, this boolean indicates whether we should ask for
     *            screen update or not
     * @return loaded to use, or null if we failed to load and failed all retries
     */
    private static Bitmap loadIconWithRetry(final Bitmap bitmap, final String iconUrl , int retries,
                                            int retryDelayMs, boolean updateScreen) {
        // Attempts a download only while the bitmap is null, so a non-null input is returned
        // untouched. With the callers' retries=1 and delay 0, this is exactly one immediate
        // attempt.
        Bitmap tmpBitmap = bitmap;
        boolean updateLockScreen = false;
        // Post-decrement: with retries=2 the loop runs twice, for 2>0 and then 1>0.
        while (retries-- > 0 ) {
            if (tmpBitmap == null) {
                try {
                    tmpBitmap = BitmapResolver.getInstance().getPicasso().load(iconUrl).get();
                    // A null result waits retryDelayMs before the next attempt. An exception moves
                    // on to the next attempt without waiting.
                    if (tmpBitmap == null) {
                        Thread.sleep(retryDelayMs);
                    } else {
                        updateLockScreen = true;
                    }
                } catch (IllegalStateException | IOException | InterruptedException e) {
                    continue;
                }
            }
        }
        // A refresh is scheduled only if a download here succeeded and the caller asked for it.
        if ((updateLockScreen) && (updateScreen)) {
            LockerActivity.scheduleRefresh();
        }
        return tmpBitmap;
    }

    /**
     * Save the enriched presentation to the cache, for later use
     *
     * @param context
     * @param setter
     * @param setterName
     */
    private static void saveEnrichedPrefs(Context context, EnrichedDrawerData setter, String setterName) {
        // A null setter writes nothing. Each key is the prefix, the plugin id, the setter name and
        // the field name joined by underscores. For id 7 and name "news":
        // "EnrichedRssPrefs_7_news_starterEnrichedText".
        if (setter != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

            // Save to cache the enriched information of the setter, per plugin id and setter name
            final int pluginID = PluginsController.getDefaultInstance().getDynamicDataManager().getOrCreateId(setter.getStarterName());
            // The plugin id comes from the same getOrCreateId used when the plugin was created, so
            // it matches the plugin's drawer id.
            prefsEditor.putString(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                    ENRICHED_STARTER_ENRICHED_URL_IMAGE, setter.getStarterEnrichedUrlImage());
            prefsEditor.putString(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                    ENRICHED_STARTER_ENRICHED_TEXT, setter.getStarterEnrichedText());
            prefsEditor.putString(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                    ENRICHED_STARTER_ENRICHED_TEXT_STYLED, setter.getStarterEnrichedTextStyle());
            String[] members = setter.getStarterEnrichedTextStyledWordInText();
            // The styled words are stored only when there are at least two, as suffixes _0 and _1.
            // Further entries are not stored.
            if (members != null && members.length >= 2) {
                prefsEditor.putString(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                        ENRICHED_STARTER_ENRICHED_TEXT_STYLED_WORD_IN_TEXT + "_0", members[0]);
                prefsEditor.putString(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                        ENRICHED_STARTER_ENRICHED_TEXT_STYLED_WORD_IN_TEXT + "_1", members[1]);
            }
            prefsEditor.putString(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                    ENRICHED_STARTER_ENRICHED_TEXT_COLOR, setter.getStarterEnrichedTextColor());
            // The text size is stored as a float; the other fields as strings.
            prefsEditor.putFloat(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                    ENRICHED_STARTER_ENRICHED_TEXT_SIZE, setter.getStarterEnrichedTextSize());
            prefsEditor.putString(ENRICHED_RSS_PREFS_PREFIX + pluginID + '_' + setterName + '_' +
                    ENRICHED_STARTER_ENRICHED_TEXT_LINK, setter.getStarterEnrichedTextLink());
            // All fields are written in one apply.
            prefsEditor.apply();
        }
    }

    /**
     * Set the data received in the setter to the created plugin.
     *  @param context the application context
     * @param plugin the executed dynamic plugin
     * @param dynamicDrawerData the drawer data received from the server
     * @param enabled is enabled received in setter
     * @param visible is visible received in setter
     * @param toggle is toggle received in setter
     * @param restore if this is restore process or first install process
     */
    public static void setDynamicPluginPrefs(final Context context, final ILockScreenPlugin plugin, final DrawerData dynamicDrawerData,
                                             final Boolean enabled, final Boolean visible, final Boolean toggle,
                                             final boolean restore) {
        // Icons are loaded only for non-RSS starters, using the same three-attempt pattern as
        // putDynamicRss. Preferences are written only when restore is false. The plugin's
        // in-memory visible and enabled state is always set from the values passed in.
        TraceProvider flowTimeProvider = TraceProvider.create();

        // Icons are loaded only for non-RSS dynamic plugins
        if (! "RSS".equals(dynamicDrawerData.getStarterType())) {

            // The Bitmap values are stored in the dynamic data manager. The BitmapDrawable
            // wrappers become the plugin's default slider icons.
            Bitmap expandedBitmap = null;
            Bitmap collapsedBitmap = null;
            BitmapDrawable sliderIconExpanded = null;
            BitmapDrawable sliderIconCollapsed = null;
            Bitmap icon = null;
            Bitmap expanded = null;
            Bitmap collapsed = null;
            Trace flowTime;
            // Loads run in order: settings icon, expanded and collapsed. A failure leaves the
            // later ones null for the catch block to retry.
            try {
                flowTime = flowTimeProvider.start(TAG, "tmpIconSettings");
                final Picasso picasso1 = BitmapResolver.getInstance().getPicasso();
                icon = picasso1.load(dynamicDrawerData.getSettingsIcon()).get();
                flowTime.done();
                flowTime = flowTimeProvider.start(TAG, "tmpIconExpanded");
                expanded = picasso1.load(dynamicDrawerData.getSliderIconExpanded()).get();
                flowTime.done();
                if (expanded != null) {
                    expandedBitmap = expanded;
                    sliderIconExpanded = new BitmapDrawable(context.getResources(), expanded);
                }
                flowTime = flowTimeProvider.start(TAG, "tmpIconCollapsed");
                collapsed = picasso1.load(dynamicDrawerData.getSliderIconCollapsed()).get();
                flowTime.done();
                if (collapsed != null) {
                    collapsedBitmap = collapsed;
                    sliderIconCollapsed = new BitmapDrawable(context.getResources(), collapsed);
                }


            } catch (IllegalStateException | IOException e) {
                // Also catches IllegalStateException, which Picasso's synchronous get() throws
                // when it is called on the main thread.
                Logger.w(TAG, "Error getting icons for drawer", e);
                if (icon == null) {
                    flowTime = flowTimeProvider.start(TAG, "tmpIconSettings2");
                    icon = loadIconWithRetry(icon, dynamicDrawerData.getSettingsIcon(), 1, 0, true);
                    flowTime.done();
                }
                if (expanded == null) {
                    flowTime = flowTimeProvider.start(TAG, "tmpIconExpanded2");
                    expanded = loadIconWithRetry(expanded, dynamicDrawerData.getSliderIconExpanded(), 1, 0, true);
                    flowTime.done();
                    if (expanded != null) {
                        expandedBitmap = expanded;
                        sliderIconExpanded = new BitmapDrawable(context.getResources(), expandedBitmap);
                    }
                }
                if (collapsed == null) {
                    flowTime = flowTimeProvider.start(TAG, "tmpIconCollapsed2");
                    collapsed = loadIconWithRetry(collapsed, dynamicDrawerData.getSliderIconCollapsed(), 1, 0, true);
                    flowTime.done();
                    if (collapsed != null) {
                        collapsedBitmap = collapsed;
                        sliderIconCollapsed = new BitmapDrawable(context.getResources(), collapsedBitmap);
                    }
                }
            }

            // Runs whether or not the catch block did, so a missing icon gets one more attempt
            // here.
            if (icon == null) {
                flowTime = flowTimeProvider.start(TAG, "tmpIconSettings3");
                icon = loadIconWithRetry(icon, dynamicDrawerData.getSettingsIcon(), 1, 0, true);
                flowTime.done();
                if (icon != null) {
                    new BitmapDrawable(context.getResources(), icon);
                }
            }
            if (expanded == null) {
                flowTime = flowTimeProvider.start(TAG, "tmpIconExpanded3");
                expanded = loadIconWithRetry(expanded, dynamicDrawerData.getSliderIconExpanded(), 1, 0, true);
                flowTime.done();
                if (expanded != null) {
                    expandedBitmap = expanded;
                    sliderIconExpanded = new BitmapDrawable(context.getResources(), expandedBitmap);
                }
            }

            if (collapsed == null) {
                flowTime = flowTimeProvider.start(TAG, "tmpIconCollapsed3");
                collapsed = loadIconWithRetry(collapsed, dynamicDrawerData.getSliderIconCollapsed(), 1, 0, true);
                flowTime.done();
                if (collapsed != null) {
                    collapsedBitmap = collapsed;
                    sliderIconCollapsed = new BitmapDrawable(context.getResources(), collapsedBitmap);
                }
            }

            // Stored even when some icons are null.
            PluginsController.getDefaultInstance().getDynamicDataManager().storeIcons(dynamicDrawerData.getStarterName(), icon, expanded, collapsed);

            // A missing icon is set as a null drawable.
            plugin.setDefaultSliderIconCollapsed(sliderIconCollapsed);
            plugin.setDefaultSliderIconExpanded(sliderIconExpanded);
            plugin.setIcon(BitmapResolver.getInstance().loadUrl(dynamicDrawerData.getSettingsIcon()));
        }

        // When restoring, the values are not written back to preferences. They are still used for
        // the in-memory state below.
        if (!restore) {

            if (visible != null) {
                PluginPreferences.setPluginVisible(context, plugin, visible);
            }
            if (toggle != null) {
                PluginPreferences.setToggle(context, plugin, toggle);
            }
            if (enabled != null) {
                PluginPreferences.setPluginEnabledWithInteraction(context, plugin, enabled, false);
            }
        }
        // These take the passed values as they are, including null.
        plugin.setVisible(visible);
        plugin.setEnabled(enabled);

        // Only enriched drawer data passes presentation data to the plugin.
        if (dynamicDrawerData instanceof EnrichedDrawerData) {
            plugin.setEnrichedInformation((EnrichedDrawerData) dynamicDrawerData);
        }

        Logger.debugFormat(TAG, "setDynamicPluginPrefs: flowTime=%s starterName=%s", flowTimeProvider , dynamicDrawerData.getStarterName());
    }

    /**
     * Add the given RSS feeds to the cache storage
     *
     * @param rssSetters list of feeds
     */
    private void addRssFeeds(final List<RssServerData> rssSetters) {
        // Feeds are reloaded into FeedManager only when saving succeeded. A failed save leaves the
        // current feeds in place.
        final ServerRssCache serverRssCache = new ServerRssCache(context);

        final boolean isRssProcessed = serverRssCache.saveServerFeeds(rssSetters);
        if (isRssProcessed == true) {
            FeedManager.setFeeds(serverRssCache.loadFeeds());
        }

        Logger.debug(TAG, String.format("addRssFeeds. success=%b feeds=%s", isRssProcessed, rssSetters));
    }





    /**
     * Splits a comma separated list.
     *
     * @param list
     * @return
     */
    public static ArrayList<String> parseCommaList( String list )
    {
        // StringTokenizer drops empty tokens, so "a,,b," gives [a, b]. A null or empty string
        // gives an empty list.
        ArrayList<String> results = new ArrayList<String>();

        if ( !TextUtils.isEmpty( list ) )
        {
            StringTokenizer st = new StringTokenizer( list, "," );
            while ( st.hasMoreElements() )
            {
                results.add( (String) st.nextElement() );
            }
        }

        return results;
    }

    /**
     * Joins the values into a list where every value is followed by a comma.
     *
     * @param list
     * @return
     */
    public static String joinCommaList( List<String> list )
    {
        // Every value is followed by a comma, and null is written as "null". [a, null] gives
        // "a,null,", and an empty list gives "".
        StringBuffer line = new StringBuffer();

        for ( String val : list )
        {
            if ( val != null )
            {
                line.append( val );
            }
            else
            {
                line.append( "null" );
            }

            line.append( "," );
        }

        return line.toString();
    }

    public static void addRequestParams(List<NameValuePair> paramList, Context context) {
        // Static and public, so it reads the default preferences itself instead of using the
        // instance fields. Everything is appended to the list the caller passes in.
        final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        addCellParams(paramList, context, telephonyManager);

        paramList.add(new BasicNameValuePair("manufact", DisplayUtils.getManufacturer()));
        paramList.add(new BasicNameValuePair("model", DisplayUtils.getDeviceModel()));
        paramList.add(new BasicNameValuePair("os", DisplayUtils.getOsVersion() ));
        paramList.add(new BasicNameValuePair("wifi_ssid", NetworkInfoUtils.getWifiSsid(context)));
        paramList.add(new BasicNameValuePair("active_wifi", NetworkInfoUtils.getActiveWifi(context)));
        paramList.add(new BasicNameValuePair("mobile_apn_name", NetworkInfoUtils.getApnName(context)));

        paramList.add(new BasicNameValuePair("device_ram", String.valueOf(DisplayUtils.getTotalRam())));
        paramList.add(new BasicNameValuePair("device_sdcard_size", String.valueOf(DisplayUtils.getStorageSize(Environment.getExternalStorageDirectory()))));
        paramList.add(new BasicNameValuePair("device_intstorage_size", String.valueOf(DisplayUtils.getStorageSize(Environment.getDataDirectory()))));

        // The registration id from GCMRegistrar; it is empty when the app is not registered.
        String gcmRegistrationId = GCMRegistrar.getRegistrationId(context.getApplicationContext());
        paramList.add(new BasicNameValuePair("gcm_reg_id", gcmRegistrationId));


        // The first open date is read with a default of 0 when it was never stored.
        final String installedTime = AppUtils.formatTimestamp(appPrefs.getLong(context.getString(R.string.first_application_open_date_key), 0));
        paramList.add(new BasicNameValuePair("installed_time", String.valueOf(installedTime)));

        Application appBase = Application.getInstance();
        paramList.add(new BasicNameValuePair("partner_id", appBase.getSettingsComponent().getPartnerId()));

        // Sends either the single install info value or every entry of the utm preferences file.
        addUtmParams(paramList, context);
        addOperatorParams(telephonyManager, paramList, context);
        addLocationParams(paramList, context);

        addPluginInstalledParams(paramList, context);
        addRssFeedParams(paramList, context);
        addWebViewUrlParams(paramList, context);
        addThemeInstalledParams(paramList, appBase);
        addThemeParams(paramList);

        paramList.add(new BasicNameValuePair("widgets_info", WidgetManager.getWidgetsInfo(context)));
        paramList.add(new BasicNameValuePair("external_install_names", new ExternalSitesItem(context).getStatisticsKey(context)));
        addInstallInitiatorParam(paramList, context, appPrefs);
        paramList.add(new BasicNameValuePair("type", context.getString(R.string.product_type)));

        paramList.add(new BasicNameValuePair("package_name", context.getPackageName()));
        // Static, so callers other than fetchCustomization send whatever trigger was set last, or
        // null.
        paramList.add(new BasicNameValuePair("request_trigger", requestTrigger));

        final long curTime = System.currentTimeMillis();
        // Defaults to the current time, so the very first request sends equal last and current
        // timestamps.
        final long lastConnectionTime = appPrefs.getLong(context.getString(R.string.last_customizaiton_connection_time), curTime);
        paramList.add(new BasicNameValuePair("last_request_timestamp", AppUtils.formatTimestamp(lastConnectionTime)));
        paramList.add(new BasicNameValuePair("current_request_timestamp", AppUtils.formatTimestamp(curTime)));

        addSignalParams(paramList, telephonyManager);
        addCustomizationKeyParams(paramList, context);

        addSearchProviderParams(paramList, context);

        paramList.add(new BasicNameValuePair("isStoreVersion", Application.getInstance().getComponentProvider().flags.storeVersion.get().toString()));
        // Null when no email has been collected. fetchCustomization sends it as an empty value.
        paramList.add(new BasicNameValuePair("email", appPrefs.getString("collected_user_mail_key", null)));
        // PackageManager returns null when no installer is recorded, for example for an app
        // installed by adb.
        paramList.add(new BasicNameValuePair("installer_app", context.getPackageManager().getInstallerPackageName(context.getPackageName())));
        paramList.add(new BasicNameValuePair("allow_silent_upgrade", appBase.getComponentProvider().flags.allowSilentUpgrade.get().toString()));
        paramList.add( new BasicNameValuePair("certificate", GA.encodeUrl(appBase.getCertificatesIssuers() )));
        // Used heap in whole megabytes with integer division. For example, 52,428,800 bytes gives
        // "50".
        paramList.add(new BasicNameValuePair("currentMemoryUsage",
                "" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L / 1024L));

        final String suspendMonetization = Application.getInstance().getSuspendMonetization().getSuspendedList();
        paramList.add(new BasicNameValuePair("suspend_monetization_list", suspendMonetization));

        String activationMode = Application.getInstance().getActivationMode().name();
        paramList.add( new BasicNameValuePair("activation_mode", activationMode) );

        paramList.add( new BasicNameValuePair("notificationPlan", String.valueOf(NotificationRepository.getInstance(context).getEnabledCount())));
        // Three flags concatenated as digits, in the order shortcut, full version, trial. For
        // example, shortcut on, full off and trial on give "101".
        String magazineShortcutStatus = Application.getInstance().getComponentProvider().flags.magazineShortcut.get() ? "1" : "0";
        String magazineFullVersionStatus = Magazine.isFullVersionActive(context) ? "1" : "0";
        String magazineTrialVersionStatus = Magazine.isTrialVersionActive(context) ? "1" : "0";
        paramList.add(new BasicNameValuePair("magazine_shortcut", magazineShortcutStatus + magazineFullVersionStatus + magazineTrialVersionStatus));

        // A failure here is reported, and only the isDeviceSecure parameter is left out. The rest
        // of the list is kept.
        try {
            KeyguardManager keyguardManager = (KeyguardManager) (context.getSystemService(Context.KEYGUARD_SERVICE));
            String deviceIsSecure = Boolean.toString(keyguardManager.isKeyguardSecure());
            paramList.add(new BasicNameValuePair("isDeviceSecure", deviceIsSecure));
            Logger.debug(TAG, "isDeviceSecure= " + deviceIsSecure);
        } catch (Exception e) {
            AppRightManager.reportBug("Exception caught in " + TAG + " isDeviceSecure");
        }

        // Added after the keyguard block, so it is sent even when that block fails.
        paramList.add(new BasicNameValuePair("device_year_class", String.valueOf(appBase.getDeviceYearClass())));
    }

    private static void addSearchProviderParams(List<NameValuePair> paramList, Context context) {
        //add data about the current search provider
        SearchProviderEntity currentSearchProvider = SearchProviders.getCurrentProvider(context);
        // The current provider's parameters are URL-encoded before they are sent.
        paramList.add(new BasicNameValuePair("search_provider_url", GA.encodeUrl(currentSearchProvider.getProviderParams())));
        paramList.add(new BasicNameValuePair("search_provider", currentSearchProvider.getName()));

        //add data about the list of search providers
        //format: searchProviderName_isEnabled,searchProviderName_isEnabled,etc..
        StringBuffer sb = new StringBuffer();
        // Each entry is the name, an underscore and 1 or 0 for enabled. For example, A enabled and
        // B disabled give "A_1,B_0" once the trailing comma is removed below.
        for (SearchProviderEntity s : SearchProviders.getAllProviders(context)) {
            sb.append(s.getName()).append("_").append(s.isEnabled() ? "1" : "0").append(",");
        }
        // Removes the last comma, and only when at least one provider was appended.
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        paramList.add(new BasicNameValuePair("search_provider_list", sb.toString()));
    }

    private static void addCustomizationKeyParams(List<NameValuePair> paramList, Context context) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Sends every AB_TESTING key written by handleGeneralSetter under its own name.
        ArrayList<String> keyList = parseCommaList(appPrefs.getString("keysPreference", ""));
        for (String key : keyList) {
            String value = appPrefs.getString(key, "");
            // Relies on the trailing comma that joinCommaList writes. "red,blue," is sent as
            // "red,blue".
            paramList.add(new BasicNameValuePair(key, value.substring(0, value.length() - 1)));

        }
    }

    private static void addSignalParams(List<NameValuePair> paramList, TelephonyManager telephonyManager) {
        // The network type is always added. The three signal values are added only when a signal
        // strength is available.
        paramList.add(new BasicNameValuePair("network_type", CustomizationConnector.getNetworkTypeName(telephonyManager)));
        final SignalStrength signalStrength = ConnectionStateListener.getInstance().getSignalStrength();
        if (signalStrength != null) {
            paramList.add(new BasicNameValuePair("cdma_ecio", String.valueOf(signalStrength.getCdmaEcio())));
            paramList.add(new BasicNameValuePair("evdo_ecio", String.valueOf(signalStrength.getEvdoEcio())));
            paramList.add(new BasicNameValuePair("signal_strength", String.valueOf(signalStrength.getGsmSignalStrength())));
        }
    }

    public static void addCellParams(List<NameValuePair> paramList, Context context, TelephonyManager telephonyManager) {
        // The cell id and area code stay -1 unless coarse location permission is granted and the
        // cell is a GSM cell.
        String cname = telephonyManager.getNetworkOperatorName();
        int servingCi = -1;
        int servingLac = -1;

        final String systemLocale = Resources.getSystem().getConfiguration().locale.toString();
        final String startLocale = Locale.getDefault().toString();

        if (PermissionRequester.getInstance().isGranted("android.permission.ACCESS_COARSE_LOCATION")) {
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                int cid = -1;
                // A known cell id keeps only its low 16 bits. For example, 74565 (0x12345) is sent
                // as 9029 (0x2345); -1 is kept as -1.
                if (gsmCellLocation.getCid() != -1) {
                    cid = (gsmCellLocation).getCid() & 0xffff;
                }
                servingCi = cid;
                servingLac = gsmCellLocation.getLac();
            }
        }
        // Screen height, width and density come from the display metrics.
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
        final String version = Application.getInstance().getPackageInfo().versionName;

        paramList.add(new BasicNameValuePair("cname", cname));
        paramList.add(new BasicNameValuePair("serving_ci", String.valueOf(servingCi)));
        paramList.add(new BasicNameValuePair("serving_lac", String.valueOf(servingLac)));
        paramList.add(new BasicNameValuePair("locale", systemLocale));
        paramList.add(new BasicNameValuePair("start_locale", startLocale));
        paramList.add(new BasicNameValuePair("version", version));
        paramList.add(new BasicNameValuePair("device_screen_height", String.valueOf(metrics.heightPixels)));
        paramList.add(new BasicNameValuePair("device_screen_width", String.valueOf(metrics.widthPixels)));
        paramList.add(new BasicNameValuePair("screen_density", String.valueOf(metrics.density)));

        // A missing preload partner is sent as an empty string.
        String pPartner = Application.getInstance().getSettingsComponent().getPreloadPartner();
        if (pPartner == null) {
            pPartner = "";
        }
        paramList.add(new BasicNameValuePair("preload_partner", pPartner));

        // The flag is turned into its parameter text by PluginKeys.toFlag.
        final String noMigaParam = PluginKeys.toFlag(Application.getInstance().getComponentProvider().flags.reducedNetworking.get());
        paramList.add(new BasicNameValuePair("reduced_networking_mode", noMigaParam));
    }

    /**
     * adding the information about the currently active theme
     * @param paramList  name-value list that needs to include the theme name information
     */
    private static void addThemeParams(List<NameValuePair> paramList) {
        // Sent as the theme name and version joined by an underscore.
        ThemeStyle theme = Application.getInstance().getThemeManager().getCurrentTheme();
        String activeTheme = theme.getName() + "_" + theme.getVersion();
        // A drawable theme with a background path set is reported as "personal_background" instead
        // of its name.
        if ((theme instanceof DrawableTheme) && (!TextUtils.isEmpty(((DrawableTheme) theme).getBackgroundPath()))) {
            activeTheme = "personal_background";
        }
        paramList.add(new BasicNameValuePair("active_theme", activeTheme));
    }

    /**
     * adding the information about all the installed themes.
     * @param paramList  name-value list that needs to include the theme installed information
     */
    private static void addThemeInstalledParams(@NonNull List<NameValuePair> paramList, @NonNull Application appBase) {
        // Each theme adds a leading comma, which substring(1) removes. Themes "dark" version "2"
        // and "light" with no version give "dark_2,light_".
        StringBuilder themeInfo = new StringBuilder();
        for (ThemeInfo theme : appBase.getThemeManager().getThemeSetters()) {
            String name = theme.getDescription();
            // A null version is sent as an empty suffix.
            String version = theme.getVersion() == null ? "" : theme.getVersion();
            themeInfo.append(",").append(name).append("_").append(version);
        }
        // Nothing is added when no theme is installed.
        if (themeInfo.length() > 0) {
            paramList.add(new BasicNameValuePair("theme_installed_names", themeInfo.substring(1)));
        }
    }

    private static void addPluginInstalledParams(List<NameValuePair> paramList, Context context) {
        // Get the current plugin status
        final StringBuilder listBuffer = PluginsController.getDefaultInstance().getPluginsState();
        // substring(1) drops the first character of the controller's state string, in the same way
        // as the other list builders drop their leading comma.
        Logger.debug(TAG, "******* list is: " + listBuffer.toString());

        if (listBuffer.length() > 0) {
            paramList.add(new BasicNameValuePair("plugin_installed_names", listBuffer.substring(1)));
        }
    }

    private static void addRssFeedParams(List<NameValuePair> paramList, Context context) {
        final StringBuilder listBuffer = new StringBuilder();
        // The feeds loaded here are the same list that addRssFeeds hands to FeedManager.setFeeds.
        FeedManager feedManager = new FeedManager(context, -1);
        List<RssFeed> feedsList = feedManager.getFeeds();
        if (feedsList != null && !feedsList.isEmpty() ) {
            for (RssFeed feed : feedsList) {
                boolean enabled = feed.isEnabled();
                boolean isVisibleInSettings = feed.isVisibleInSettings();
                boolean isEnabledInSettings = feed.isEnabledInSettings();
                // Each feed adds its package name, an underscore, four flags from
                // PluginKeys.toFlag (the second always built from false) and the digits "22".
                listBuffer.append(",").append(feed.getPackageName()).append("_").append(PluginKeys.toFlag(enabled))
                .append(PluginKeys.toFlag(false)).append(PluginKeys.toFlag(isVisibleInSettings))
                .append(PluginKeys.toFlag(isEnabledInSettings)).append(2)
                .append(2);
            }
        }

        // A feed list that is null or empty adds no parameter.
        if (listBuffer.length() > 0) {
            paramList.add(new BasicNameValuePair("rssfeeds_installed_names", listBuffer.substring(1)));
        }
    }

    public static void addWebViewUrlParams( List<NameValuePair> paramList, Context context) {

        final StringBuilder listBuffer = new StringBuilder();
        PluginsController controller = PluginsController.getDefaultInstance();

        for (UrlEntry webView : controller.getWebViewItems()) {
            boolean enabled = webView.isEnabled();
            boolean isVisibleInSettings = webView.isVisible();
            boolean isEnabledInSettings = webView.isToggle();
            // Uses the same layout as the RSS feeds, keyed by setter name. The visible and toggle
            // fields fill the two settings slots.
            listBuffer.append(",").append(webView.getSetterName()).append("_").append(PluginKeys.toFlag(enabled))
                    .append(PluginKeys.toFlag(false)).append(PluginKeys.toFlag(isVisibleInSettings))
                    .append(PluginKeys.toFlag(isEnabledInSettings)).append(2)
                    .append(2);
        }

        if (listBuffer.length() > 0) {
            paramList.add(new BasicNameValuePair("webviewurls_installed_names", listBuffer.substring(1)));
        }
    }

    public static void addLocationParams(List<NameValuePair> paramsList, Context context) {
        Location location = null;
        // A location is read only when the location flag is enabled.
        if (Application.getInstance().getComponentProvider().flags.locationEnabled.get()) {
            location = LocationProvider.getInstance().getLocation();
        }
        // -999 marks missing values. Without a location, all four coordinate parameters are sent
        // as empty strings.
        double longitude = -999;
        double latitude = -999;
        long time = -999;
        boolean isGPS = false;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            time = location.getTime();
            isGPS = "gps".equals(location.getProvider());
        }
        paramsList.add(new BasicNameValuePair("coordinates_longitude", longitude == -999 ? "" : String.valueOf(longitude)));
        paramsList.add(new BasicNameValuePair("coordinates_latitude", latitude == -999 ? "" : String.valueOf(latitude)));
        // Accuracy is true only when the provider is "gps". It is empty only when both coordinates
        // are missing.
        paramsList.add(new BasicNameValuePair("coordinates_accurate", (longitude == -999 && latitude == -999 ? "" : String.valueOf(isGPS))));
        final String appModifiedDate = AppUtils.formatTimestamp(time);
        // The timestamp is formatted in all cases, but it is sent only when a real time was set.
        paramsList.add(new BasicNameValuePair("coordinates_last_updated", time == -999 ? "" : appModifiedDate));
    }

    /**
     * adds network/sim operator information to the request parameters
     *  @param telephonyManager
     * @param paramsList token value list where the operator data will be stored
     * @param context
     */
    public static void addOperatorParams(TelephonyManager telephonyManager, List<NameValuePair> paramsList, Context context) {
        String servMcc = "";
        String servMnc = "";
        // An operator code is three MCC digits followed by two or three MNC digits. "310260" gives
        // 310 and 260; "23415" gives 234 and 15. Codes of four characters or fewer leave both
        // empty.
        String operator = telephonyManager.getNetworkOperator();
        // The operator code is the MCC followed by the MNC
        if (operator != null && operator.length() > 4) {
            // MCC is always 3 digits.
            servMcc = operator.substring(0, 3);
            // MNC is either 2 or 3 digits
            servMnc = operator.length() > 5 ? operator.substring(3, 6).replace(",", "") : operator.substring(3);
        }
        String homeMcc = "";
        String homeMnc = "";
        // The SIM operator is split the same way for the home values. For example, a length-6 code
        // "23415," gives MNC "15" once the comma is removed.
        operator = telephonyManager.getSimOperator();
        // The operator code is the MCC followed by the MNC
        if (operator != null && operator.length() > 4) {
            // MCC is always 3 digits.
            homeMcc = operator.substring(0, 3);
            // MNC is either 2 or 3 digits
            homeMnc = operator.length() > 5 ? operator.substring(3, 6).replace(",", "") : operator.substring(3);
        }

        // A non-empty resource value replaces the home MCC read from the SIM.
        String homeMccFake = context.getString(R.string.fake_home_mcc);
        if (!TextUtils.isEmpty(homeMccFake)) {
            homeMcc = homeMccFake;
        }
        // Also stored statically, so getHomeMcc returns the value sent in the most recent request.
        CustomizationConnector.homeMcc = homeMcc;
        paramsList.add(new BasicNameValuePair("home_mcc", homeMcc));
        paramsList.add(new BasicNameValuePair("home_mnc", homeMnc));
        paramsList.add(new BasicNameValuePair("serving_mcc", servMcc));
        paramsList.add(new BasicNameValuePair("serving_mnc", servMnc));
    }

    /**
     * Adds the stored install info as utm_content, or else all the values stored in the utm preferences file.
     * @param paramList  the param key-value list to add the data to
     * @param context
     */
    private static void addUtmParams(List<NameValuePair> paramList, Context context) {
        // When install info exists, only utm_content is sent. Otherwise every key of the utm
        // preferences file is sent under its own name, with "NA" as the default value.
        String installInfo = Application.getInstance().getComponentProvider().values.installInfo.get();
        if (!installInfo.isEmpty()) {
            paramList.add(new BasicNameValuePair("utm_content", installInfo));
        } else { // if no install info then product a list based on the sharedPrefs file which might contain all the
            // standard utm_ fields
            SharedPreferences prefs = context.getSharedPreferences("utm_prefs", Context.MODE_PRIVATE);
            Set<String> keys = prefs.getAll().keySet();
            for (String key : keys) {
                paramList.add(new BasicNameValuePair(key,
                        prefs.getString(key, "NA")));
            }
        }
    }

    /**
     * adding the information about the source that installed the device.
     * in case the value isn't set then the default value is set.
     * @param paramList  name-value list that needs to include the install initiator information
     * @param context
     */
    public static void addInstallInitiatorParam(List<NameValuePair> paramList, Context context, final SharedPreferences appPrefs) {
        // Sent as "no_initiator" when no initiator has been stored.
        String initiator = appPrefs.getString(context.getString(R.string.customization_install_initiator_key), "no_initiator");
        paramList.add(new BasicNameValuePair("install_initiator", initiator));
    }

    private void saveEnvironment(@Nullable Map<String, String> env) {
        // Requires configStore to be a CustomizationManager, as create() provides. A null map is
        // passed on unchanged.
        final Trace storeCustomLabeledTrace = perfTracker.start(TAG, "env");
        ((CustomizationManager) configStore).updateValues(env);
        storeCustomLabeledTrace.done();
    }

    private static boolean checkAndMarkFirstRun(Context context) {
        // Only the first call in an install returns true and writes the flag. apply() updates the
        // in-memory preferences at once, so any later call in the same process already sees true
        // and returns false.
        boolean isFirstRun = true;
        SharedPreferences switches = context.getSharedPreferences("is_run_before",
                0);
        if (switches.getBoolean("is_run_before", false) == false) {
            SharedPreferences.Editor editor = switches.edit();
            editor.putBoolean("is_run_before", true);
            editor.apply();
        } else {
            isFirstRun = false;
        }
        return isFirstRun;
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkTypeName(TelephonyManager telephonyManager) {
        // Any network type not listed below, including newer ones such as NETWORK_TYPE_NR, is
        // reported as "UNKNOWN".
        String result = "UNKNOWN";
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = "UMTS";
                break;
        }
        return result;
    }

    // Special getter methods
    public static String getHomeMcc() {
        // Null until addOperatorParams has run in this process.
        return homeMcc;
    }

    /**
     * Preference key holding the popup period in days, read and rewritten in the
     * POP_UP_SHOW_PERIOD branch.
     */
    private static final String DAYS_BEFORE_SHOWING_MAIL_POPUP_KEY = "collect_user_mail_pop_up_show_delay_key";
    /**
     * Preference key holding the timestamp that the POP_UP_SHOW_PERIOD branch shifts when the
     * period changes.
     */
    private static final String POPUP_LAST_SHOWN_DATE_KEY = "popup_last_shown_timestamp_key";
    /**
     * These data-type strings are compared with getDataType() in handleGeneralSetter and
     * isDataValid.
     */
    private static final String DATA_TYPE_NOTIFICATION = "notificationFromServer";
    private static final String DATA_TYPE_FORCE_IMEI = "FORCE_IMEI";
    private static final String DATA_TYPE_POP_UP_SHOW_PERIOD  = "POP_UP_SHOW_PERIOD";
    private static final String AB_TESTING = "AB_TESTING";
    private static final String DATA_TYPE_DRAWER = "DRAWER";
    private static final String DATA_TYPE_ENRICHED_DRAWER = "ENRICHED_DRAWER";
    /**
     * Combined with DATA_TYPE_NOTIFICATION to form the key under which the latest server
     * notification text is stored.
     */
    private static final String SERVER_NOTIFICATION_TEXT = "SERVER_NOTIFICATION_TEXT";
    private static final String CHANGE_ICON_URL_PATH = "CHANGE_ICON_URL_PATH";
    private static final String CHANGE_ICON_SETTER_NAME = "CHANGE_ICON_SETTER_NAME";
    /**
     * Prefix of every key written by saveEnrichedPrefs, followed by the plugin id and the setter
     * name.
     */
    private static final String ENRICHED_RSS_PREFS_PREFIX = "EnrichedRssPrefs_";
    private static final String ENRICHED_STARTER_ENRICHED_URL_IMAGE = "starterEnrichedUrlImage";
    private static final String ENRICHED_STARTER_ENRICHED_TEXT = "starterEnrichedText";
    private static final String ENRICHED_STARTER_ENRICHED_TEXT_STYLED = "starterEnrichedTextStyled";
    private static final String ENRICHED_STARTER_ENRICHED_TEXT_STYLED_WORD_IN_TEXT = "starterEnrichedTextStyledWordInText";
    private static final String ENRICHED_STARTER_ENRICHED_TEXT_COLOR = "starterEnrichedTextColor";
    private static final String ENRICHED_STARTER_ENRICHED_TEXT_SIZE = "starterEnrichedTextSize";
    private static final String ENRICHED_STARTER_ENRICHED_TEXT_LINK = "starterEnrichedTextLink";
    /**
     * Used by the instance methods for timing. The static methods create their own TraceProvider.
     */
    private final TraceProvider perfTracker  = TraceProvider.create();
}
