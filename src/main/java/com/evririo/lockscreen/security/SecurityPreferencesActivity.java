/*
 * Security settings screen whose entries depend on screen size, on the configured securityAllowed
 * flag and on the device's own lock. On normal screens one entry opens the system new-password
 * screen and another opens SecuritySelectActivity, while the native-security entry is removed. On
 * big screens those two entries are disabled and, when the start entry exists, removed in favour
 * of the native-security entry, and the activity closes on screen off. onResume hides the
 * disable-native entry when it is not needed and recreates the screen to bring it back when it is.
 */
package com.evririo.lockscreen.security;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.activities.BasePreferenceActivity;
import com.evririo.lockscreen.preload.StartService;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.FinishActivityOnBroadcastReceiver;
import com.evririo.lockscreen.ui.utils.ScreenDimmer;

public class SecurityPreferencesActivity extends BasePreferenceActivity {

    private BroadcastReceiver finishReceiver;
    private ScreenDimmer screenDimmer;

    private Preference disableNativeSecurityPref;
    private PreferenceScreen securityScreen;
    private Preference startSecurityPref;
    private boolean wasRemoved = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.security_preferences);

        screenDimmer = new ScreenDimmer(getWindow(), this);

        securityScreen = (PreferenceScreen) findPreference(getString(R.string.settings_security_category_key));
        disableNativeSecurityPref = findPreference(getString(R.string.setting_disable_native_security_key));

        // Read once at creation; when false the start entry is taken off the screen, but the field
        // still refers to the removed preference.
        boolean isSecurityAllowed = Application.getInstance().getComponentProvider().securityConfig.securityAllowed.get().booleanValue();

        startSecurityPref = findPreference(getString(R.string.setting_start_security_key));

        if (!isSecurityAllowed) {
            securityScreen.removePreference(startSecurityPref);
        }

        final Preference nativeSecurityPref = findPreference(getString(R.string.security_setting_native_security_key));

        if (!getResources().getBoolean(R.bool.is_big_screen)) {
            disableNativeSecurityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                    return true;
                }
            });

            // Null only when the XML has no such key; a preference removed above still passes this
            // check and gets a listener though it is not shown.
            if (startSecurityPref != null) {
                startSecurityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // The same current type is passed twice to the report.
                        final int securityType = SecurityService.getSecurityType();
                        GA.getInstance(SecurityPreferencesActivity.this).securitySettingsReporter
                                .reportSecuritySelectOpened(SecurityService.getReportSource(SecurityPreferencesActivity.this), securityType, securityType);
                        SecurityService.setSecuritySelected(false);
                        Intent intent = new Intent(SecurityPreferencesActivity.this, SecuritySelectActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }

                });
            }

            // On normal screens the native-security entry is always removed.
            securityScreen.removePreference(nativeSecurityPref);
        } else {
            disableNativeSecurityPref.setEnabled(false);

            if (startSecurityPref != null) {
                startSecurityPref.setEnabled(false);

                nativeSecurityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                        return true;
                    }
                });

                if (startSecurityPref != null) {
                    securityScreen.removePreference(startSecurityPref);
                }

                securityScreen.removePreference(disableNativeSecurityPref);
            }

            // Only big screens register this receiver, which is why onDestroy checks it for null.
            finishReceiver = new FinishActivityOnBroadcastReceiver(this);
            registerReceiver(finishReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    /**
     * Maps the stored type to its label: 0 swipe, 1 PIN, 2 pattern, 3 fingerprint, and any other
     * value falls back to swipe.
     */
    private CharSequence getSecurityTypeTitle() {
        CharSequence securityTypeStr;
        switch (SecurityService.getSecurityType()) {
        case 0:
            securityTypeStr = getString(R.string.security_type_swipe);
            break;
        case 1:
            securityTypeStr = getString(R.string.security_type_pin);
            break;
        case 2:
            securityTypeStr = getString(R.string.security_type_pattern);
            break;
        case 3:
            securityTypeStr = getString(R.string.security_type_fingerprint);
            break;
        default:
            securityTypeStr = getString(R.string.security_type_swipe);
            break;
        }
        return securityTypeStr;
    }

    @Override
    public void onResume() {
        super.onResume();

        final boolean isSecure = SecurityUtils.isDeviceSecure(getApplicationContext());

        final boolean securityActive = StartService.isBoundAndSecure();
        final boolean isSecurityAlreadySet = SecurityService.isSecure();
        // Example: device lock set, service bound and secure, SecurityService.isSecure() false
        // gives true; the same with isSecure() true gives false, as does any case without a device
        // lock.
        final boolean isSecurityBack = (isSecure && (!securityActive || (securityActive && !isSecurityAlreadySet)));

        // recreate rebuilds the screen from XML so the removed entry returns, and the new instance
        // starts with wasRemoved false; the removal branch runs at most once per instance.
        if (isSecurityBack && wasRemoved) {
            recreate();
        } else if (!isSecurityBack && !wasRemoved) {
            securityScreen.removePreference(disableNativeSecurityPref);
            wasRemoved = true;
        }

        if (!getResources().getBoolean(R.bool.is_big_screen)) {
            // Looked up again instead of using the field: once the entry is off the screen
            // findPreference returns null and no summary is set.
            final Preference startSecurityPref = findPreference(getString(R.string.setting_start_security_key));

            if (startSecurityPref != null) {
                startSecurityPref.setSummary(getSecurityTypeTitle());
            }
        }
        // Dimmer settings are reloaded and the activity timer restarted on every resume; dimming
        // stops in onPause.
        screenDimmer.updateSettings(this);
        screenDimmer.onUserActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        screenDimmer.stopDimming();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // With action "back_to_start", closing (back included) reopens LockerActivity in a new
        // task, once: the action is then cleared, so the second finish that Back brings starts
        // nothing.
        if ("back_to_start".equals(getIntent().getAction())) {
            final Intent intent = new Intent(this, LockerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getIntent().setAction(null);
        }
        super.finish();
    }

}
