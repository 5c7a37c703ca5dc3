package com.evririo.lockscreen.tutorial;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evririo.angrybirdsstart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial's pages lead one to the next; the fifth leads to the sixth. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void nextOnEachPageOpensTheFollowingOne() {
        final TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class,
                TutorialActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        final ViewPager pager = activity.findViewById(R.id.page_content);
        final int[] next = {R.id.tutorial_1_btn_ok, R.id.tutorial_2_next_label, R.id.tutorial_3_next_label,
                R.id.tutorial_4_next_label, R.id.tutorial_5_next_label};
        for (int page = 0; page < next.length; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(next[page]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page + 1, pager.getCurrentItem());
        }
    }
}
