package com.evririo.lockscreen;

import android.app.Activity;
import android.content.Intent;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the app opens a chooser with its store link, built off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void sharingTheAppOpensAChooserWithItsStoreLink() throws Exception {
        final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final Activity activity = controller.get();

        ShareHelper.share(activity, "Start", activity.getPackageName(), "ActiveLockScreen", "NA");
        PluginsTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Try Start: https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        controller.pause().stop().destroy();
    }
}
