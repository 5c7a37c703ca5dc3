/*
 * Static helpers for the lock screen. They send the unlock broadcast, draw a view into a bitmap
 * and save it as a 200x200 JPEG on external storage, and ask KeyguardManager and
 * DevicePolicyManager whether the device lock is secure, whether it is locked now, and whether
 * policy disables fingerprint. Methods without a Context parameter use Application.getInstance(),
 * so the application object must already exist. Build version checks choose the framework call
 * that each Android release offers.
 */
package com.evririo.lockscreen.security;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SecurityUtils {

    /**
     * Starts true and is not changed anywhere in this class.
     */
    private static boolean enabled = true;

    /**
     * The broadcast carries only its action; message appears only in the log line.
     */
    public static void sendUnlockBroadcast(Context context, String message) {
        Logger.d("morgan.security", message + " is ending an unlock broadcast");
        Intent intent = new Intent("com.evririo.lockscreen.security.unlock");
        context.sendBroadcast(intent);
    }

    public static boolean getEnabled() {
        return enabled;
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out; a zero width
     * or height makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    public static boolean isKeyguardRestricted() {
        boolean isRestricted = ((KeyguardManager)Application.getInstance().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        Logger.d("morgan.security", "native security is locked = " + isRestricted);
        return isRestricted;
    }

    /**
     * fname is appended to the external storage path with no separator, so it must start with one,
     * e.g. "/shot.jpg". Any existing file is deleted first. An exception while writing is
     * swallowed and the File is still returned, so callers can't tell from the result whether it
     * was written.
     */
    public static File saveScreenshot(String fname, View view) {
        File imagePath = new File(Environment.getExternalStorageDirectory() + fname);
        imagePath.delete();

        try {
            FileOutputStream out = new FileOutputStream(imagePath);
            Bitmap bitmap = captureView(view);
            int height = 200;
            int width = 200;
            // The bitmap is scaled to exactly 200x200, whatever the view's aspect ratio, and then
            // written as JPEG at quality 80.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
        }

        return imagePath;
    }

    /**
     * Checks to see if any lock is enabled
     * @param context the context of the activity
     * @return true if the keyguard is secured (before Jelly Bean: if at least a numeric password is set)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isDeviceSecure(Context context) {
        KeyguardManager keyGuard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Jelly Bean and later ask isKeyguardSecure; older releases fall back to the reflection
        // check below.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? keyGuard.isKeyguardSecure() : isLegacyPasswordSecure(context);
    }

    /**
     * Builds the hidden LockPatternUtils through reflection and compares its active password
     * quality with PASSWORD_QUALITY_NUMERIC, so a pattern lock, whose quality is lower, gives
     * false. Any reflection or invocation failure also gives false.
     */
    private static boolean isLegacyPasswordSecure(Context context) {
            try {
                Class lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");

                // Create a new instance of lockPatternUtils
                Constructor lpuConstructor = lockPatternUtilsClass.getConstructor(Context.class);
                Object lpuInstance = lpuConstructor.newInstance(context);

                Method getActivePasswordQuality = lockPatternUtilsClass.getMethod("getActivePasswordQuality");
                int currentQuality = (Integer) getActivePasswordQuality.invoke(lpuInstance);

                return currentQuality >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
            } catch (Exception e) {
                // ignore
            }
        return false;
    }

    public static boolean isKeyguardFeatureDisabled() {
        // With a null admin, getKeyguardDisabledFeatures combines the restrictions of all active
        // admins. Before Lollipop this always reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return (((DevicePolicyManager)Application.getInstance()
                    .getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .getKeyguardDisabledFeatures(null) & DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT) != 0;
        else
            return false;
    }

    public static boolean isDeviceLockedSecure() {
        KeyguardManager keyGuard = (KeyguardManager) Application.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // Marshmallow and later use isDeviceSecure and isDeviceLocked, and earlier releases use
        // the keyguard versions. Either way both secure and locked must hold.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ?
                keyGuard.isDeviceSecure() && keyGuard.isDeviceLocked() :
                keyGuard.isKeyguardSecure() && keyGuard.isKeyguardLocked();
    }

}
