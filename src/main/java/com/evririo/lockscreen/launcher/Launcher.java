package com.evririo.lockscreen.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ScreenBroadCastReciever;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.utils.Logger;

import java.net.URISyntaxException;

/**
 * An empty activity which is a place-holder that routes user to the right location
 * Depending on the case:
 *  * If the locker is showing - goes to the locker
 *  * If the locker is not showing and user selected "launcher after unlock" - goes to that launcher
 *  * Otherwise picks a home activity to go to
 */
public class Launcher extends BaseActivity {

    /**
     * This intent is used to start the selected launcher.
     */
    static Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    /**
     * Assigned in onCreate before routeAfterUnlock runs, so the routing code can read it without a
     * null check.
     */
    private SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Logger.debug("CT_LAUNCHER", "sp.contains(LAUNCHER_AFTER_UNLOCK_KEY): " + prefs.contains("launcher_after_unlock"));
        // If the stored URI fails to parse, the static launcherIntent keeps its earlier value: the
        // plain home intent, or whatever saveLauncher last set in this process.
        if (prefs.contains("launcher_after_unlock")) {
            try {
                launcherIntent = parseLaunchIntent();
            } catch (URISyntaxException e) {
                Logger.warn("CT_LAUNCHER", "Problem parsing Intent Uri: " + prefs.getString("launcher_after_unlock", null), e);
            }
        }
        routeAfterUnlock();
        finish();
    }

    /**
     * Parses URI into intent
     *
     * @return - Intent launcherIntent
     *
     * @throws URISyntaxException - exception will be thrown if problem occurs
     */
    private Intent parseLaunchIntent() throws URISyntaxException {
         // Only called after prefs.contains(...) is true. NEW_TASK puts the target in its own
         // task, and NO_ANIMATION skips the transition.
         return Intent.parseUri(prefs.getString("launcher_after_unlock", null), 0)
                 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                         | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    private void routeAfterUnlock() {
        ResolveInfo resolveInfo = null;

        // Parsing is retried only when the static intent is null. A non-null intent from onCreate
        // or saveLauncher is reused.
        if (prefs.contains("launcher_after_unlock") && launcherIntent == null) {
            try {
                launcherIntent = parseLaunchIntent();
            } catch (URISyntaxException e) {
                Logger.warn("CT_LAUNCHER", "Problem parsing Intent Uri: " + prefs.getString("launcher_after_unlock", null), e);
            }
        }
        if (null != launcherIntent) {
            resolveInfo = getPackageManager().resolveActivity(launcherIntent, 0);
        }
        // Case 1 needs a target that resolves to another package. A target inside this app would
        // route straight back here.
        if (!LockerActivity.isShowing() && !isFromSettings()
                && (resolveInfo != null
                        && resolveInfo.activityInfo.packageName.compareTo(getPackageName()) != 0)
                && prefs.contains("launcher_after_unlock")) {

            //Running case 1
            Logger.debug("CT_LAUNCHER", "case 1");
            // On the first route after the flag is set, the launch waits 1000 ms. The target is
            // resolved again at that point, because it may no longer be installed.
            if (ScreenBroadCastReciever.consumeInitialFlag()) {
                ExecutorsController.INSTANCE.UI_THREAD.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getPackageManager().resolveActivity(launcherIntent, 0) != null) {
                            // A negative request code means no result is delivered back.
                            startActivityForResult(launcherIntent, -1);
                            overridePendingTransition(0, 0);
                        }
                    }

                }, 1000);
            } else {
                startActivityForResult(launcherIntent, -1);
                overridePendingTransition(0, 0);
            }
        } else if (isFromSettings()) {
            // Launches carrying the settings extra are closed without routing, so the home intent
            // from the wizard does not bounce elsewhere.
            finish();
        } else {
            //Running case 3
            if(LockerActivity.isShowing()) {
                Logger.debug("CT_LAUNCHER", "case 3");
                startActivity(new Intent(this, LockerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
            } else {
                // No other launcher to go to: let the helper pick a home activity
                Logger.debug("CT_LAUNCHER", "case 4");
                LauncherHelper.openLauncherChooser(this);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keeps getIntent() current, so isFromSettings in the following onResume sees the newest
        // extras.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        routeAfterUnlock();
    }

    /**
     * Check to see if it is called from settings menu
     *
     * @return true if it is come from settings else false
     */
    private boolean isFromSettings() {
        Intent intent = getIntent();
        // The key must match the extra that HomeButtonWizardManager puts on homeIntent, including
        // its spelling.
        return intent != null && intent.getBooleanExtra("is_from_setings", false);
    }

}
