package com.evririo.lockscreen.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.widget.RadioButton;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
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
        assertTrue(feedback instanceof DisableStartFeedbackDialog);
        feedback.findViewById(R.id.skip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(app.isLockerEnabled());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void postponingTheLockerSchedulesItsReturn() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the server may ask for the postpone dialog instead of the feedback one
        app.getComponentProvider().stringPreferences.disableFeedbackType.set("postpone");
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        Preference enable = settings.findPreference(settings.getString(R.string.setting_enable_lockscreen_pref_key));
        enable.getOnPreferenceClickListener().onPreferenceClick(enable);
        ShadowDialog.getLatestDialog().findViewById(R.id.disable_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog postpone = ShadowDialog.getLatestDialog();
        // the settings outlive the test's application
        app.getComponentProvider().stringPreferences.disableFeedbackType.set(
                settings.getString(R.string.disable_second_screen_settings_default_value));
        assertTrue(postpone instanceof PostponeStartDialog);
        assertEquals("5 hours", ((RadioButton) postpone.findViewById(R.id.disable_start_for_5_hours_id)).getText().toString());
        assertEquals("1 day", ((RadioButton) postpone.findViewById(R.id.disable_start_for_1_day_id)).getText().toString());
        assertEquals("1 week", ((RadioButton) postpone.findViewById(R.id.disable_start_for_1_week_id)).getText().toString());
        postpone.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(app.isLockerEnabled());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(StartPostponeAlarm.getTriggerTime(app), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
