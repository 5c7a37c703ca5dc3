/*
 * Lists the lock types the device can offer and keeps the stored type and the device's own lock in
 * step, even over the lock screen. Swipe is always listed, PIN and pattern only when layout is not
 * suppressed, and fingerprint only from API 23 with fingerprint available; SecurityTypeAdapter
 * renders the items. Each resume may switch to fingerprint automatically, refreshes the list and
 * runs a pending device-lock check. Results for request codes 3, 4 and 5 activate PIN, pattern and
 * fingerprint once overlay permission is granted.
 */
package com.evririo.lockscreen.security;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.preload.StartService;
import com.evririo.lockscreen.security.auth.FingerprintAuthenticator;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.ui.utils.FinishActivityOnBroadcastReceiver;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SecuritySelectActivity extends DimmableActivity {
    private BroadcastReceiver finishReceiver;
    private boolean wasShown = false;
    private SecurityTypeAdapter adapter;
    private ListView listView;

    private void showDeviceSecurityDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.SecurityDialog));
        dialog.setTitle(getResources().getString(R.string.security_dialog_title));
        dialog.setMessage(getResources().getString(R.string.security_device_security_message));
        dialog.setPositiveButton(getResources().getString(R.string.security_close_device_security),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        startActivityForResult(intent, 2);
                        dialog.dismiss();
                    }
                });
        AppUtils.showDialogSafely(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_activity_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        listView = (ListView) findViewById(R.id.security_types_list);
        listView.setItemsCanFocus(false);
        // Items are added in display order; the type codes 0 to 3 are the ones
        // SecurityService.getSecurityType returns.
        final List<SecurityTypeItem> items = new ArrayList<SecuritySelectActivity.SecurityTypeItem>();

        items.add(new SecurityTypeItem(R.string.security_type_swipe, R.string.security_type_swipe_description,
                0));
        // With layout suppressed only swipe, and fingerprint where available, are offered.
        if(!ViewUtils.isLayoutSuppressed()) {
            items.add(new SecurityTypeItem(R.string.security_type_pin, R.string.security_type_pin_description,
                    1));
            items.add(new SecurityTypeItem(R.string.security_type_pattern, R.string.security_type_pattern_description,
                    2));
        }
        // The SDK check comes first so the fingerprint check runs only on API 23 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintAuthenticator.isFingerprintAvailable(getApplicationContext())) {
            items.add(new SecurityTypeItem(R.string.security_type_fingerprint, R.string.security_type_finger_description,
                    3));
        }
        adapter = new SecurityTypeAdapter(this, items);
        listView.setAdapter(adapter);
        finishReceiver = new FinishActivityOnBroadcastReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        /* MarshMellow solution */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs on every resume while the type is not fingerprint; the switch is reported with
            // new type 3 and the old type before the service is told.
            if(SecurityService.getSecurityType() != 3) {
                    /* found fingerprint while the security type is not fingerprint | activate fingerprint automatically */
                if( FingerprintAuthenticator.hasEnrolledFingerprints(getApplicationContext()) && SecurityService.fingerprintAutoSelectAllowed){
                    GA.getInstance(SecuritySelectActivity.this).securitySettingsReporter.reportSecurityTypeChanged(
                            SecurityService.getReportSource(SecuritySelectActivity.this),
                            3, SecurityService.getSecurityType());

                        /* Notify the service */
                    SecurityService.changeSecurityType(this, null, null, 3, null);
                }
            }
        }

        // Refreshed on every resume, after any automatic switch above.
        adapter.notifyDataSetChanged();
        if (SecurityService.isDeviceSecurityCheckPending()) {
            // Example: device lock set, service not bound and secure, SecurityService.isSecure()
            // true: the dialog offers to change the device lock.
            final boolean isSecure = SecurityUtils.isDeviceSecure(getApplicationContext())
                    && !StartService.isBoundAndSecure();
            if (isSecure && SecurityService.isSecure()) {
                showDeviceSecurityDialog();
            }
            // Cleared whether or not the dialog appeared, so each pending check runs once.
            SecurityService.setDeviceSecurityCheckPending(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 3:
            // Activation happens only when overlay permission was granted; otherwise the stored
            // type stays as it was.
            if (Settings.canDrawOverlays(this)) {
                SecurityService.activateSecurityType("SecuritySelectAdapter", this, 1);
            }
            break;
        case 4:
            if (Settings.canDrawOverlays(this)) {
                SecurityService.activateSecurityType("SecuritySelectAdapter", this, 2);
            }
            break;
        case 5:
            if (Settings.canDrawOverlays(this)) {
                SecurityService.activateSecurityType("SecuritySelectAdapter", this, 3);
            }
            break;
        default:
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        // Same once-only return to LockerActivity as the preferences screen: the action is cleared
        // after starting it.
        if ("back_to_start".equals(getIntent().getAction())) {
            final Intent intent = new Intent(this, LockerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getIntent().setAction(null);
        }
        super.finish();
    }

    /**
     * String resource ids for title and description, plus the security type code.
     */
    static class SecurityTypeItem {
        public final int title;
        public final int description;
        public final int type;

        public SecurityTypeItem(int title, int description, int type) {
            this.title = title;
            this.description = description;
            this.type = type;
        }
    }
}
