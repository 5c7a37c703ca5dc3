package com.evririo.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;
import java.util.Locale;

/**
 * A call-hub phone button shows the caller's name (else the number), the call-state icon, the day
 * (Today, Yesterday or the date) and the time of the call.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneButtonTest {

    private static String text(PhoneButton button, int id) {
        return ((TextView) button.infoLayout.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCallerDayTimeAndState() {
        final PhoneButton button = new PhoneButton(RuntimeEnvironment.getApplication(), 0);
        // The day follows the clock that the app sees.
        final Calendar call = Calendar.getInstance();
        call.setTimeInMillis(ShadowSystem.currentTimeMillis());
        call.set(Calendar.HOUR_OF_DAY, 0);
        call.set(Calendar.MINUTE, 5);

        button.setCallInfo(PhoneButton.CallState.Missed, "", "555-0100", call.getTimeInMillis(), null);
        assertEquals("555-0100", text(button, R.id.user_number));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_log_today), text(button, R.id.call_date));
        assertEquals("00:05", text(button, R.id.call_time));
        assertNotNull(((ImageView) button.infoLayout.findViewById(R.id.call_status_position_2)).getDrawable());

        button.setCallInfo(PhoneButton.CallState.Incoming, "Ann", "555-0100",
                call.getTimeInMillis() - DateUtils.DAY_IN_MILLIS, null);
        assertEquals("Ann", text(button, R.id.user_number));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_log_yesterday), text(button, R.id.call_date));

        call.add(Calendar.DAY_OF_YEAR, -3);
        button.setCallInfo(PhoneButton.CallState.None, "Ann", "555-0100", call.getTimeInMillis(), null);
        assertEquals(String.format(Locale.getDefault(), "%ta, %<td %<tb", call), text(button, R.id.call_date));
        assertNull(((ImageView) button.infoLayout.findViewById(R.id.call_status_position_2)).getDrawable());
    }

    @Test
    public void aResetButtonIsHidden() {
        final PhoneButton button = PhoneButtonPool.getInstance(RuntimeEnvironment.getApplication())
                .getButton(RuntimeEnvironment.getApplication(), 0);
        assertFalse(button.isVisible());
        button.setCallInfo(PhoneButton.CallState.Missed, "", "555-0100", 0L, null);
        assertTrue(button.isVisible());
        assertFalse(button.reset().isVisible());
    }
}
