package com.evririo.lockscreen.viewbinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * <code>ShareActivity</code> is abstract, used in themes.
 * <p> Used to implement similar functionality in share view component for every theme.
 * <p> Implements basic functionality, which should be customized by every custom theme.
 */
public abstract class ShareActivity extends Activity {

    /**
     * Shared-preference file and key that goToGooglePlay reads a stored referrer from.
     */
    protected static final String REFERRER = "ReferrerIM";
    protected static final String REFERRER_DATA = "referrer_data";
    protected static final String UTM_PREFS = "utm_prefs_theme";
    protected static final String LOCKSCREEN_PACKAGE_NAME = "com.evririo.lockscreen";
    private static final String TAG = "VIEW_BINDING";

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the lockscreen app is present, control passes to it and this activity closes; the
        // dialog appears only when it is missing.
        if (isInstalledLockScreen()){
            openActiveLockscreen();
            finish();
            return;
        }
        showDialog(this);
    }

    /**
     * Used to show dialog.
     * <p> Need to be implemented.
     *
     * @param context current context
     */
    public abstract void showDialog(Activity context);

    /**
     * Used to check if Lockscreen application is installed.
     *
     * @return true if Lockscreen application is installed, and false in other case
     */
    public boolean isInstalledLockScreen() {
        PackageManager pm = getPackageManager();
        boolean isInstalledLockscinerrn = false;
        try {
            // Only existence matters; NameNotFoundException means not installed.
            pm.getApplicationInfo(LOCKSCREEN_PACKAGE_NAME, 0);
            isInstalledLockscinerrn = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalledLockscinerrn = false;
        }
        return isInstalledLockscinerrn;
    }

    /**
     * Used to disable the component of this activity, hiding the theme icon.
     *
     * @return always true
     */
    public boolean removeThemeIconIfNeeded() {
        PackageManager pm = getPackageManager();
        // Disabling this activity's component removes its launcher icon; flag 0 lets the system
        // kill the app to apply the change.
        pm.setComponentEnabledSetting(getComponentName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        return true;
    }

    /** Used to start Lockscreen application if installed. */
    public void openActiveLockscreen() {
        try {
            // The STARTLOCKER action is tried first; the package's launch intent is the fallback,
            // with the same origin and apk_type extras.
            Intent startIntent = new Intent("com.evririo.lockscreen.STARTLOCKER");
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("origin", getPackageName());
            startIntent.putExtra("apk_type", "DYNAMIC_THEME");
            startActivity(startIntent);
        } catch (Exception e) {
            Intent startIntent = getPackageManager().getLaunchIntentForPackage("com.evririo.lockscreen");
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("origin", getPackageName());
            startIntent.putExtra("apk_type", "DYNAMIC_THEME");
            startActivity(startIntent);
        }
    }

    /**
     * This method opens the Lockscreen application page in Google Play.
     *
     * @param context current activity
     */
    public static void goToGooglePlay(Activity context) {
        SharedPreferences prefs = context.getSharedPreferences(UTM_PREFS, Context.MODE_PRIVATE);
        String referrer = prefs.getString(REFERRER_DATA, "");
        // No stored referrer: a generated one is URL-encoded because it becomes a query value; a
        // stored one is used as is.
        if(referrer.length() == 0) {
            referrer = Uri.encode(makeNAReferrers());
        }
        final String referrerParams = "&referrer=" + referrer;
        final String appId = "com.evririo.lockscreen";
        try {
            //start Google Play application
            Uri uri = Uri.parse("market://details?id=" + appId + referrerParams);
            Intent gotoPlay = new Intent(Intent.ACTION_VIEW, uri);
            gotoPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gotoPlay);
        } catch (Exception e) {
            //start mobile browser if there is no Google Play application
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appId + referrerParams);
            Intent gotoPlay = new Intent(Intent.ACTION_VIEW, uri);
            gotoPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gotoPlay);
        }
    }

    /**
     * This method builds the referrer params with 'NA' values.
     * @return referrer params
     */
    private static String makeNAReferrers(){
        // Uses this base class's package, since the method is static:
        // "utm_source=Theme&utm_medium=NA&utm_campaign=com.evririo.lockscreen.viewbinding&...".
        String pakageName = ShareActivity.class.getPackage().getName();
        return "utm_source=Theme&utm_medium=NA&utm_campaign=" + pakageName
                + "&utm_term=NA&utm_content=" + pakageName;
    }
}
