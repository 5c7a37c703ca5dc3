package com.evririo.lockscreen.tutorial;

import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The e-mail screen keeps a well-formed address and refuses a malformed one. */
@RunWith(RobolectricTestRunner.class)
public class GetUserMailActivityTest {

    @Test
    public void wellFormedAddressIsKeptAndAMalformedOneRefused() {
        final GetUserMailActivity activity = Robolectric.buildActivity(GetUserMailActivity.class).setup().get();
        final TextView field = activity.findViewById(R.id.user_mail);

        field.setText("not an address");
        activity.findViewById(R.id.ok_button).performClick();
        assertFalse(activity.isFinishing());
        assertNotEquals("not an address", UserMailCollector.getSavedUserMail(activity));

        field.setText("reader@example.org");
        activity.findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("reader@example.org", UserMailCollector.getSavedUserMail(activity));
    }
}
