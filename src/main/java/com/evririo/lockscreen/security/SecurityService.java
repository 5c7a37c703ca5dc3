package com.evririo.lockscreen.security;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.security.auth.FingerprintViewHelper;
import com.evririo.lockscreen.security.customercare.ResetPasswordDialog;
import com.evririo.lockscreen.security.pin.PinViewHelper;
import com.evririo.lockscreen.security.widget.PatternViewHelper;
import com.evririo.lockscreen.tutorial.UserMailCollector;
import com.evririo.lockscreen.utils.Logger;

import java.util.UUID;

/**
 * The app's own security: the chosen unlock type (0 swipe, 1 PIN, 2 pattern, 3 fingerprint), the
 * stored PIN or pattern hash, and the security screen that asks for it over the lock screen or sets
 * it up from settings. The screen is a window of its own, guarded by a {@link BackKeyDialog}.
 */
public class SecurityService extends Service {

    public static final String TAG = "morgan.security";

    private static final String KEY_ENABLED = "security_enabled";
    private static final String KEY_PASSWORD = "security_password";
    private static final String KEY_PASSWORD_TYPE = "security_password_type";
    private static final String KEY_SCREENLOCK_ID = "security_screenlock_id";

    /** SecuritySelectActivity switches to fingerprint by itself while this is true. */
    public static boolean fingerprintAutoSelectAllowed = true;

    private static SecurityService instance;
    private static boolean active = true;
    private static boolean locked;
    private static boolean lockRequested;
    private static boolean setupInProgress;
    private static boolean securityConfirmed;
    private static boolean securitySelected;
    private static boolean deviceSecurityCheckPending;
    private static boolean lockScreenStyle;
    private static Intent pendingIntent;
    private static Uri patternImageUri;

    private static View screen;
    private static BackKeyDialog backKeyDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            if (action.equals(getString(R.string.security_event_report_action))) {
                // 1 boot, 2 screen on, 3 screen off, 4 user present: see SecurityBroadcastReceiver.
                final int event = intent.getIntExtra(getString(R.string.security_message_to_service), 0);
                if (event == 1 || event == 3) {
                    notifyScreenOff(this, "security event " + event);
                }
            } else if ("start_on_pause".equals(action)) {
                lock(this, "start on pause", false, false, true);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static Context app() {
        return Application.getInstance();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences((context != null ? context : app()).getApplicationContext());
    }

    // ---- state ----

    public static int getSecurityType() {
        return prefs(null).getInt("security_type", 0);
    }

    /** The type in force: the chosen type while security is on, else swipe. */
    public static int getSecurityMode() {
        return isSecure() ? getSecurityType() : 0;
    }

    public static int getPasswordType() {
        return prefs(null).getInt(KEY_PASSWORD_TYPE, getSecurityType());
    }

    public static boolean isSecure() {
        final int type = getSecurityType();
        if (type == 0 || !prefs(null).getBoolean(KEY_ENABLED, false)) {
            return false;
        }
        return type == 3 || !TextUtils.isEmpty(prefs(null).getString(KEY_PASSWORD, null));
    }

    public static boolean isSecurityEnabled(Context context) {
        return isSecure();
    }

    public static boolean isSecurityLocked(Context context) {
        return isSecure() && locked;
    }

    public static boolean isDeviceSecure(Context context) {
        return SecurityUtils.isDeviceSecure(context);
    }

    public static boolean isActive(Context context) {
        return active && isSecure();
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static boolean isRunning(Context context) {
        return instance != null;
    }

    public static boolean isInCall() {
        final TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isLockShowing() {
        return screen != null && lockScreenStyle;
    }

    public static boolean isLockBypassed() {
        return !locked;
    }

    public static boolean isLockScreenStyle() {
        return lockScreenStyle;
    }

    public static boolean isSetupInProgress() {
        return setupInProgress;
    }

    public static void setSetupInProgress(boolean inProgress) {
        setupInProgress = inProgress;
    }

    public static boolean isLockRequested() {
        return lockRequested;
    }

    public static void setLockRequested(boolean requested) {
        lockRequested = requested;
    }

    public static void setSecurityConfirmed(boolean confirmed) {
        securityConfirmed = confirmed;
    }

    public static void setSecuritySelected(boolean selected) {
        securitySelected = selected;
    }

    public static boolean isDeviceSecurityCheckPending() {
        return deviceSecurityCheckPending;
    }

    public static void setDeviceSecurityCheckPending(boolean pending) {
        deviceSecurityCheckPending = pending;
    }

    public static void setSecurityEnabled(boolean enabled) {
        prefs(null).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static void setSecurityEnabled(Context context, String reason, boolean enabled) {
        reportEvent(context, reason + ": security enabled " + enabled, false);
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static void resetState() {
        setupInProgress = false;
        securityConfirmed = false;
        pendingIntent = null;
    }

    // ---- type and password ----

    /** A type picked in the list: swipe is set at once, the others open their set-up screen. */
    public static void selectSecurityType(String reason, Context context, int type) {
        reportEvent(context, reason + ": select type " + type, false);
        securitySelected = true;
        if (type == 0) {
            changeSecurityType(context, null, null, 0, null);
            setSecurityEnabled(context, reason, false);
            return;
        }
        setupInProgress = true;
        deviceSecurityCheckPending = true;
        showScreen(context, type, true);
    }

    public static void activateSecurityType(String reason, Context context, int type) {
        selectSecurityType(reason, context, type);
    }

    public static void changeSecurityType(Context context, String reason, Object unused, int type, Object unused2) {
        // The key SecurityTypeStore writes, in this application's preferences.
        prefs(context).edit().putInt("security_type", type).apply();
    }

    public static void setSecurity(Context context, String reason, Object unused, int type, Object unused2) {
        changeSecurityType(context, reason, unused, type, unused2);
    }

    /** Turns on the type that was set, once its set-up is confirmed. */
    public static void applySecurity() {
        if (securityConfirmed) {
            setSecurityEnabled(true);
        }
    }

    public static void savePin(Context context, String reason, char[] hash, int type, String pin) {
        reportEvent(context, reason + ": password saved", false);
        prefs(context).edit().putString(KEY_PASSWORD, String.valueOf(hash)).putInt(KEY_PASSWORD_TYPE, type).apply();
        changeSecurityType(context, reason, null, type, null);
        securityConfirmed = true;
        // Offers to mail the new PIN or pattern to the user's own address.
        final Intent mail = new Intent(context, SecurityCollectMailActivity.class);
        mail.putExtra("pattern_for_mail", pin);
        mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mail);
    }

    public static char[] getStoredPin(Context context) {
        final String stored = prefs(context).getString(KEY_PASSWORD, "");
        return stored.toCharArray();
    }

    public static void setPassword(String password, Context context) {
        prefs(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    public static void clearPassword(String reason, Context context) {
        reportEvent(context, reason + ": password cleared", false);
        prefs(context).edit().remove(KEY_PASSWORD).apply();
    }

    /** Back to swipe, as after a password reset. */
    public static void resetSecurity(Context context) {
        changeSecurityType(context, "reset", null, 0, null);
        locked = false;
    }

    public static void onPinSet() {
        setupInProgress = false;
        applySecurity();
    }

    public static void onFingerprintEnrolled(Context context) {
        if (getSecurityType() == 3) {
            securityConfirmed = true;
            applySecurity();
        }
    }

    public static void onLockerDisabled(Context context) {
        finishSecurity(context, "locker disabled", false);
        locked = false;
        resetState();
        context.stopService(new Intent(context, SecurityService.class));
    }

    public static void onTalkBackEnabled(Context context) {
        // The security screens are not readable with TalkBack: the lock screen is shown instead.
        closeSecurity(context, "talkback enabled", false);
        launch(context);
    }

    // ---- locking ----

    public static void launch(Context context) {
        context.startService(new Intent(context, SecurityService.class));
    }

    public static void notifyScreenOff(Context context, String reason) {
        lock(context, reason, false, false, true);
    }

    /**
     * Marks the device locked while security is on. {@code force} shows the security screen at
     * once, {@code silent} only marks it.
     */
    public static void lock(Context context, String reason, boolean standalone, boolean force, boolean silent) {
        if (!isSecure()) {
            return;
        }
        reportEvent(context, reason + ": lock", false);
        locked = true;
        if (force && !silent) {
            showScreen(context, getSecurityType(), standalone);
        }
    }

    /** Asks for the PIN, pattern or fingerprint when the device is locked and security is on. */
    public static void start(Context context, String reason, boolean standalone, boolean force, boolean silent) {
        reportEvent(context, reason + ": start", false);
        launch(context);
        if (!isSecure()) {
            startPendingIntent(context);
            return;
        }
        if (lockRequested || force) {
            locked = true;
        }
        if (locked && !silent) {
            showScreen(context, getSecurityType(), standalone);
        } else {
            startPendingIntent(context);
        }
    }

    public static void intentToSecurity(Context context, String reason, boolean standalone, boolean force, boolean silent) {
        start(context, reason, standalone, force, silent);
    }

    public static void requestUnlock(Context context, String reason, boolean standalone, boolean force, boolean silent) {
        if (isSecurityLocked(context)) {
            start(context, reason, standalone, force, silent);
        }
    }

    public static void restart(Context context, String reason, boolean standalone) {
        closeSecurity(context, reason, false);
        start(context, reason, standalone, false, false);
    }

    public static void handleOccluded(Context context, String reason, boolean occluded) {
        if (occluded && isSecurityLocked(context) && screen == null) {
            start(context, reason, false, false, false);
        }
    }

    public static void setPendingIntent(Intent intent, String reason) {
        pendingIntent = intent;
    }

    public static void startActivityAfterUnlock(Intent intent, String reason) {
        setPendingIntent(intent, reason);
        start(app(), reason, false, false, false);
    }

    private static void startPendingIntent(Context context) {
        final Intent intent = pendingIntent;
        pendingIntent = null;
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.warn(TAG, "no activity for " + intent);
            }
        }
    }

    // ---- the security screen ----

    private static void showScreen(Context context, int type, boolean standalone) {
        if (screen != null || type == 0) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final PinViewCallback helper = type == 1 ? new PinViewHelper()
                : type == 2 ? new PatternViewHelper() : new FingerprintViewHelper();
        lockScreenStyle = !standalone;
        addScreen(appContext, helper.createView(appContext, !standalone, standalone), helper);
    }

    private static void addScreen(Context context, View view, PinViewCallback backListener) {
        if (view == null) {
            return;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(view, params);
            screen = view;
            if (backListener != null) {
                backKeyDialog = new BackKeyDialog(context, backListener);
                backKeyDialog.show();
            }
        } catch (RuntimeException e) {
            // No overlay permission: the window cannot be shown.
            Logger.warn(TAG, "security screen not shown: " + e);
        }
    }

    private static void removeScreen(Context context) {
        if (backKeyDialog != null) {
            backKeyDialog.dismiss();
            backKeyDialog = null;
        }
        if (screen != null) {
            final WindowManager wm = (WindowManager) screen.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeViewImmediate(screen);
            screen = null;
        }
    }

    /** The right PIN or pattern on the lock screen unlocks; in settings this only closes. */
    public static void dismissSecurityScreen(Context context) {
        if (lockScreenStyle && screen != null && !setupInProgress) {
            locked = false;
            lockRequested = false;
            SecurityUtils.sendUnlockBroadcast(context, "dismissSecurityScreen");
        }
        removeScreen(context);
        startPendingIntent(context);
    }

    public static void finishSecurityScreen(Context context) {
        removeScreen(context);
    }

    public static void finishSecurity(Context context, String reason, boolean unused) {
        reportEvent(context, reason + ": finish", false);
        setupInProgress = false;
        removeScreen(context);
    }

    public static void closeSecurity(Context context, String reason, boolean unused) {
        reportEvent(context, reason + ": close", false);
        removeScreen(context);
    }

    public static void closeDialog(Context context) {
        removeScreen(context);
    }

    public static void showForgotPin(Context context) {
        removeScreen(context);
        lockScreenStyle = true;
        addScreen(context.getApplicationContext(), new ResetPasswordDialog().createView(context.getApplicationContext()), null);
    }

    public static void startEmergencyCall(Context context) {
        final Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            removeScreen(context);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no emergency dialer");
        }
    }

    // ---- accounts and reports ----

    public static String getRecoveryAccount(Context context) {
        return UserMailCollector.getSavedUserMail(context);
    }

    public static void saveUserMail(Context context, String mail) {
        UserMailCollector.saveUserMail(context, mail);
    }

    public static Uri getPatternImageUri() {
        return patternImageUri;
    }

    public static void setPatternImageUri(Uri uri) {
        patternImageUri = uri;
    }

    /** A lasting id of this install, sent with reset requests. */
    public static String getScreenlockId(Context context) {
        final SharedPreferences preferences = prefs(context);
        String id = preferences.getString(KEY_SCREENLOCK_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_SCREENLOCK_ID, id).apply();
        }
        return id;
    }

    /** Where a security report comes from: the lock screen or the settings. */
    public static String getReportSource(Context context) {
        return lockScreenStyle ? "lockscreen" : "settings";
    }

    public static void reportEvent(Context context, String event, boolean unused) {
        Logger.debug(TAG, event);
    }
}
