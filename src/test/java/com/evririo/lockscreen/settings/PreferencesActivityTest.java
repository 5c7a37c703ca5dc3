package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void disablingTheLockerFromSettingsTurnsItOff() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        Preference enable = settings.findPreference(settings.getString(R.string.setting_enable_lockscreen_pref_key));
        enable.getOnPreferenceClickListener().onPreferenceClick(enable);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DisableStartDialog);
        confirm.findViewById(R.id.disable_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the feedback asked for after disabling is skipped
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog2);
        feedback.findViewById(R.id.skip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(app.isLockerEnabled());
        assertTrue(settings.isFinishing());
    }
}
