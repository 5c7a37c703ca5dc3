/*
 * Wraps an error-reporting SDK behind a static on/off switch that is decided from default shared
 * preferences. initialize reads or seeds the stored decision and starts the SDK when it is on. It
 * then queues a metadata upload that passes through the UI thread onto a background executor. The
 * shared AtomicBoolean enabled gates reportBug, reportException, addMarker and putUserMetadata, so
 * each of them does nothing until initialize has stored true. loggerCallback routes warning, error
 * and wtf log calls into those methods and drops verbose, debug and info.
 */
package com.evririo.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.LogCallback;
import com.evririo.lockscreen.utils.Logger;
import com.facebook.device.yearclass.YearClass;
import com.google.common.base.Stopwatch;
import com.syrotor.appright.LifeCyclePhase;
import com.syrotor.appright.AppRightApi;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class to support of AppRight SDK
 */
public final class AppRightManager {

    private static final String                TAG     = AppRightManager.class.getSimpleName();

    /**
     * False until initialize stores the decision; being private, it is written only there and read
     * by each reporting method from whatever thread logs.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(false);

    public static final LogCallback loggerCallback = new LogCallback() {

        @Override
        public void v(final String tag, final String msg) {
            // empty implementation
        }

        @Override
        public void w(final String tag, final String msg) {
            // empty implementation
        }

        @Override
        public void w(final String tag, final String msg, final Throwable tr) {
            // A warning with a throwable only adds its message as a marker; the throwable is not
            // forwarded.
            addMarker(msg);
        }

        @Override
        public void w(final String tag, final Throwable tr) {
            reportException(tr);
        }

        @Override
        public void d(final String tag, final String msg) {
            // empty implementation
        }

        @Override
        public void d(final String tag, final String msg, final Throwable tr) {
            // empty implementation
        }

        @Override
        public void e(final String tag, final String msg) {
            // An error without a throwable becomes a bug report, as a wtf message does below.
            reportBug(msg);
        }

        @Override
        public void e(final String tag, final String msg, final Throwable tr) {
            addMarker(msg);
            reportException(tr);
        }

        @Override
        public void i(final String tag, final String msg) {
            // empty implementation
        }

        @Override
        public void i(final String tag, final String msg, final Throwable tr) {
            // empty implementation
        }

        @Override
        public void wtf(final String tag, final String msg) {
            reportBug(msg);
        }

        @Override
        public void wtf(final String tag, final Throwable tr) {
            reportException(tr);
        }

        @Override
        public void wtf(final String tag, final String msg, Throwable throwable) {
            addMarker(msg);
            reportException(throwable);
        }
    };

    /**
     * Starts AppRight SDK.
     * @param context the application context.
     */
    public static void initialize(final Context context) {
        // measure start execution time
        final Stopwatch stopwatch = Stopwatch.createStarted();

        // check if enabled according to probability from preferences
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is absent until a probability has been stored. Seeding with 0 stores
        // use_appright=false, because nextInt(100) < 0 never holds.
        if (!sharedPreferences.contains("use_appright")) {
            // if this is the first launch, apply the default probability
            updateProbability(sharedPreferences, 0);
        }
        final boolean isEnabled = sharedPreferences.getBoolean("use_appright", false);

        // start AppRight SDK if enabled
        if (isEnabled) {
            AppRightApi.start(context, context.getString(R.string.appright_account_id), LifeCyclePhase.RELEASE, false);
            // The upload is only queued here; each putUserMetadata call it makes checks enabled at
            // the moment it runs.
            scheduleMetadataUpload(context);
        }

        // Written after start returns; until then the reporting methods see the previous value,
        // which is false on the first call.
        enabled.set(isEnabled);

        // print information
        Logger.debugFormat(TAG, "start: isEnabled=%b execTime[ms]=%d",
                enabled.get(),
                stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    /**
     * Posts to the UI thread first and only then hands the work to the queue executor, so
     * collection runs off the UI thread, after messages already queued there.
     */
    private static void scheduleMetadataUpload(final Context context) {
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {

            @Override
            public void run() {
                ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        collectUserMetadata();
                    }
                });
            }
        });
    }

    private static void collectUserMetadata() {
        // The partner value is both sent as metadata and used as the user class below.
        final Application application = Application.getInstance();
        final String preloadedPartner = application.getSettingsComponent().getPreloadPartner();

        putUserMetadata("preload_partner", preloadedPartner);
        putUserMetadata("os.arch", System.getProperty("os.arch"));
        putUserMetadata("current_process", application.getCurrentProcessName());
        // Metadata values are strings, so the numeric year class is converted.
        putUserMetadata("device.year_class", String.valueOf(YearClass.get(application)));

        if (enabled.get()) {
            AppRightApi.setUserClass(preloadedPartner);
        }
    }

    /**
     * Reports a bug to the AppRight SDK if it is enabled.
     */
    public static void reportBug(final String bugDescription) {
        if (enabled.get()) {
            AppRightApi.reportBug(bugDescription);
        }
    }

    /**
     * Reports an exception to the AppRight SDK if it is enabled.
     */
    public static void reportException(final Throwable throwable) {
        if (enabled.get()) {
            AppRightApi.reportException(throwable);
        }
    }

    /**
     * Adds a marker to the AppRight SDK if it is enabled.
     */
    public static void addMarker(final String message) {
        if (enabled.get()) {
            // Markers are also echoed to the debug log, but only while enabled.
            Logger.debug(TAG, message);
            AppRightApi.addMarker(message);
        }
    }

    /**
     * Puts user metadata to the AppRight SDK if it is enabled.
     */
    public static void putUserMetadata(final String key, final String value) {
        if (enabled.get()) {
            AppRightApi.putUserMetadata(key, value);
        }
    }

    /**
     * Re-rolls the enabled flag only when prob differs from the stored probability. Because the
     * missing-value default -101 differs from 0, the first call always writes. Example: prob 30
     * draws nextInt(100) in 0..99 and enables for draws 0..29, about 30% of installs.
     */
    private static void updateProbability(final SharedPreferences sharedPreferences, final int prob) {
        final boolean isEnabled;

        final int currProb = sharedPreferences.getInt("use_appright_prob", -101);
        if (currProb == prob) {
            // nothing changes
            return;
        }

        // evaluate isEnabled according to probability
        final Random random = new Random();
        isEnabled =  random.nextInt(100) < prob;

        // store probability and isEnabled in preferences
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("use_appright_prob", prob);
        editor.putBoolean("use_appright", isEnabled);
        // apply persists asynchronously, but the in-memory preferences already hold the new
        // values, so initialize can read use_appright right after.
        editor.apply();

        // print information about new probability
        Logger.debug(TAG,
                String.format("onNewProbability: prob=%d isEnabled=%b",
                prob,
                isEnabled));
    }

    private AppRightManager() {
        // prevents instantiation
    }

}
