/*
 * Builds the fingerprint security screen and handles its buttons. createView inflates the layout,
 * records whether any fingerprint is enrolled and sets up one of two states. With none enrolled
 * the screen offers to create one; otherwise it asks to confirm and may show an emergency-call
 * link. Confirm stores type 3, marks security confirmed and applies it, then opens system Settings
 * to enrol or returns to the security selection screen. Cancel and back clear a pending lock
 * request and close the screen through SecurityService.
 */
package com.evririo.lockscreen.security.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.security.PinViewCallback;
import com.evririo.lockscreen.security.SecurityTypeStore;
import com.evririo.lockscreen.security.SecuritySelectActivity;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Typefaces;

public class FingerprintViewHelper implements PinViewCallback {
    private Context context;
    private ViewGroup rootView;
    /**
     * Set on each createView; it chooses the button labels, the info text and the confirm branch.
     */
    private boolean noFingerprintEnrolled;
    /**
     * Only changes the emergency-call text colour in setupViews.
     */
    private boolean fromLockScreen;
    private TextView infoText;
    /**
     * Stays 0 with the no-argument constructor; 1 makes createView close the screen at once.
     */
    private int mode;

    public FingerprintViewHelper(){}

    public FingerprintViewHelper(int mode){
        this.mode = mode;
    }

    @Override
    public ViewGroup createView(Context context, boolean fromBackgroundManager, boolean showTour) {
        this.context = context;
        rootView = (ViewGroup) ViewGroup.inflate(context, R.layout.security_lock_fingerprint_activity, null);
        fromLockScreen = fromBackgroundManager;

        noFingerprintEnrolled = !FingerprintAuthenticator.hasEnrolledFingerprints(context);
        setupViews();

        // In mode 1 the views are still built, but the security screen is finished and null is
        // returned, so callers must handle a null view.
        if (1 == mode) {
            SecurityService.finishSecurityScreen(context);
            recordSecurityEvent("SecurityPatternViewHelper is open by Hubs");
            return null;
        }

        return rootView;
    }

    private void recordSecurityEvent(String event) {
        SecurityService.reportEvent(context, event, false);
    }

    /**
     * Clears the confirmed flag and then takes the same path as the back key.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SecurityService.setSecurityConfirmed(false);
            onBackPressed();
        }
    };

    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 3 is written both to SecurityTypeStore and through SecurityService.setSecurity;
            // LockController starts fingerprint listening only when SecurityService reports this
            // type.
            SecurityTypeStore.getInstance(context).setSecurityType(3);
            SecurityService.setSecurity(context, "SecurityFingerprintActivity", null, 3, null);
            SecurityService.setSecurityConfirmed(true);

            // With no fingerprint enrolled, any pending lock request is dropped and the change is
            // reported before Settings opens so the user can enrol.
            if (noFingerprintEnrolled) {
                if (SecurityService.isLockRequested()) {
                    SecurityService.setLockRequested(false);
                }
                recordSecurityEvent("SecurityPatternViewHelper new fingerprint set");
                SecurityService.applySecurity();
                GA.getInstance(context).securitySettingsReporter.reportSecurityChange(
                        SecurityService.getReportSource(context), 3, 3
                );
                openSystemSettings();
            } else {
                // Here the lock-request flag keeps whatever value it already had.
                if (SecurityService.isLockRequested()) {
                    SecurityService.setLockRequested(true);
                }
                recordSecurityEvent("SecurityFingerprintViewHelper new pin");
                SecurityService.applySecurity();
                openSecuritySelect();
            }
        }
    };

    /**
     * Sets up the texts, typefaces, colors and listeners of the views
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setupViews() {
        // Keeps the info text from an earlier setup, so a rebuilt screen shows the same message;
        // on the first call infoText is null and the defaults are used.
        CharSequence info = null;
        if (infoText != null) {
            info = infoText.getText();
        }
        ((TextView) rootView.findViewById(R.id.security_fingerprint_header_text)).setText(context.getResources().getString(R.string.security_type_fingerprint));
        infoText = (TextView) rootView.findViewById(R.id.textview_info);
        View footer = rootView.findViewById(R.id.security_fingerprint_footer);
        Button cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        Button confirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        TextView emergencyCallView = (TextView) rootView.findViewById(R.id.security_fingerprint_emergency_call);
        confirmButton.setEnabled(true);

        Typeface typeface = Typefaces.WhitneyLight.getInstance(context);
        infoText.setTypeface(typeface);
        confirmButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        emergencyCallView.setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.security_fingerprint_header_text)).setTypeface(typeface);

        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton.setOnClickListener(confirmClickListener);

        try {
            Settings.System.getInt(context.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        } catch (Throwable ex) {
        }
        int color = ContextCompat.getColor(context, R.color.foreground);
        rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
        // With a fingerprint enrolled and the emergency-call resource flag true, the header and
        // footer are hidden and the emergency-call text is shown in the foreground colour with no
        // shadow.
        if (!noFingerprintEnrolled && context.getResources().getBoolean(R.bool.security_show_emergency_call)) {
            // hide footer and header, show emergency call
            rootView.findViewById(R.id.security_fingerprint_footer).setVisibility(View.GONE);
            rootView.findViewById(R.id.security_fingerprint_header).setVisibility(View.GONE);
            emergencyCallView = (TextView) rootView.findViewById(R.id.security_fingerprint_emergency_call);
            emergencyCallView.setTypeface(typeface);
            emergencyCallView.setTextColor(color);
            emergencyCallView.setShadowLayer(0, 0, 0, ContextCompat.getColor(context, android.R.color.transparent));
            emergencyCallView.setVisibility(View.VISIBLE);
        }

        if (noFingerprintEnrolled) {                            // show create finger print button
            cancelButton.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
            // Here any earlier text, even an empty one, wins over the default prompt; in the
            // confirm branch below an empty text falls back to the default.
            if (info != null) {
                infoText.setText(info);
            } else {
                infoText.setText(R.string.create_finger_unlock);
            }
            confirmButton.setText(R.string.create_fingerprint_btn);
        } else if (!noFingerprintEnrolled) {  // show confirm buttton
            confirmButton.setText(R.string.confirm_btn);
            if (TextUtils.isEmpty(info)) {
                infoText.setText(R.string.confirm_finger_unlcok);
            } else {
                infoText.setText(info);
            }

            // show emergency call
            if (!noFingerprintEnrolled && context.getResources().getBoolean(R.bool.security_show_emergency_call)) {
                if (!fromLockScreen) {
                    emergencyCallView.setTextColor(ContextCompat.getColor(context, R.color.foreground));
                }
                emergencyCallView.setVisibility(View.VISIBLE);
                emergencyCallView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecurityService.startEmergencyCall(context);
                    }
                });
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, and
     * CLEAR_TOP reuses an existing selection screen in the task.
     */
    private void openSecuritySelect() {
        Intent intent = new Intent(context, SecuritySelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Before Android M nothing opens, so the create path stays on this screen after applying
     * security.
     */
    private void openSystemSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Also the PinViewCallback hook that BackKeyDialog calls when the back key is released.
     */
    @Override
    public void onBackPressed() {
        if (SecurityService.isLockRequested()) {
            SecurityService.setLockRequested(false);
        }
        SecurityService.finishSecurityScreen(context);
        recordSecurityEvent("SecurityPatternViewHelper is cancelled with back press");
    }

}
