/*
 * Runs fingerprint authentication through FingerprintManager and reacts to its callbacks. Errors
 * other than cancellation, and all help messages, are shown in one bottom toast and reported as
 * unlock failures. A success reports an unlock and finishes the current LockerActivity when it is
 * showing and its slider panel is inactive. startListening makes a fresh CancellationSignal for
 * each scan and stopListening cancels it and drops it, so the pair brackets one scan. Static
 * helpers check permission, hardware and enrolment, and after setup either apply fingerprint
 * security or set the password to an empty string.
 */
package com.evririo.lockscreen.security.auth;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.utils.Logger;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback implements Authenticator {
    private static final String TAG = FingerprintAuthenticator.class.getSimpleName();

    private final Context context;
    /**
     * Replaced on each startListening and set to null by stopListening.
     */
    private CancellationSignal cancellationSignal;
    /**
     * A single toast is reused, so a new message replaces the text shown; it is built on the
     * application context.
     */
    private Toast toast;

    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintAuthenticator(Context context){
        this.context = context;
        cancellationSignal = new CancellationSignal();
        toast = Toast.makeText(Application.getInstance(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private static FingerprintManager fingerprintManager;

    /**
     * Fetched from the application context on the first call and cached statically for all
     * instances.
     */
    public static FingerprintManager getFingerprintManager(){
        if (null == fingerprintManager){
            fingerprintManager = (FingerprintManager) Application.getInstance()
                    .getSystemService(Context.FINGERPRINT_SERVICE);
        }
        return fingerprintManager;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isFingerprintAvailable(Context context) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    result = getFingerprintManager().isHardwareDetected();
                }
            }
        } catch (Exception e){
            Logger.i(TAG, "Error: " + e);
        }
        return result;
    }

    /**
     * Start listening for fingerprint events
     */
    @Override
    public void startListening() {
        // Without the permission no scan starts, so no callback will arrive.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            try {
                // A cancelled CancellationSignal stays cancelled, so each scan needs a new one.
                cancellationSignal = new CancellationSignal();
                getFingerprintManager().authenticate(null, cancellationSignal, 0, this, null);
            } catch (Exception e) {
                Logger.i(TAG, "Error: " + e);
            }
        }
    }

    /**
     * Stop listening for fingerprint events
     */
    @Override
    public void stopListening() {
        // The field is set to null after cancelling, so a second call finds null and does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        cancellationSignal = null;
    }

    /**
     * Acts only when USE_FINGERPRINT is granted. Enrolled fingerprints are handed to
     * SecurityService.onFingerprintEnrolled, and with none enrolled the password is set to an
     * empty string.
     */
    public static void handleFingerprintSetup(Context activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            if (hasEnrolledFingerprints(activity)) {
                SecurityService.onFingerprintEnrolled(activity);
            } else {
                SecurityService.setPassword("", activity);
            }
        }
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                result = getFingerprintManager().hasEnrolledFingerprints();
            }
        } catch (Exception e){
            Logger.i(TAG, "Error: " + e);
        }
        return result;
    }

    /**
     *
     * @param errorCode An integer identifying the error message
     * @param errString A human-readable error string that can be shown in UI
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        Logger.d(TAG, "onAuthenticationError() - error code = " + errorCode + ", err: " + errString.toString());
        // Cancellation errors are only logged; every other error is shown and reported as an
        // unlock failure.
        if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            showToast(errString);
            GA.getInstance(context).securitySettingsReporter.reportUnlockFailure(
                    SecurityService.getReportSource(context),
                    3, 3
            );
        }
    }

    /**
     * Callback method invoked when authentication succeeds.
     *
     * @param result An object containing authentication-related data
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        Logger.d(TAG, "onAuthenticationSucceeded() - result = " + result + ", Finishing LockerActivity");
        GA.getInstance(context).reportUnlock();

        LockerActivity activity = LockerActivity.getCurrentActivity();
        // Finishes only when the locker is showing and its slider panel exists and is inactive;
        // otherwise the toast is hidden so an earlier message does not stay on screen.
        if(shouldFinishLocker() && activity != null) {
            Logger.d(TAG, "onAuthenticationSucceeded() - finish instance!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
            activity.finish();
        } else {
            hideToast();
        }
    }

    private boolean shouldFinishLocker(){
        SliderPanel panel = LockerActivity.getCurrentSliderPanel();
        return LockerActivity.isShowing() && (panel != null && !panel.isActive());
    }

    /**
     *
     * @param helpMsgId  An integer identifying the help message types
     * @param helpString A human-readable string that can be shown in UI
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Every help message is reported as an unlock failure with the same values as an error,
        // and is then shown.
        GA.getInstance(context).securitySettingsReporter.reportUnlockFailure(
                        SecurityService.getReportSource(context), 3, 3
        );
        Logger.i(TAG, "Help: " + helpString.toString());
        showToast(helpString);
    }

    private void showToast(CharSequence text){
        // Messages are held back while the application reports that its start screen should show.
        if(!Application.getInstance().shouldShowStartScreen()) {
            toast.setText(text);
            toast.show();
        }
    }

    public void hideToast(){
        toast.cancel();
    }

    @Override
    public void release() {
        hideToast();
    }
}
