package com.evririo.lockscreen.viewbinding;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evririo.lockscreen.highscore.HighScoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A dynamic theme's view is built on the lock screen's delegate, which tells it the framework
 * version, and reads the theme's resources through its resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseViewWrapTest {

    /** What a theme package ships: a view that needs framework version 1 or later. */
    static class ThemeView extends BaseViewWrap {
        ThemeView(Context context, LockScreenDelegate delegate) throws InstantiationException {
            super(context, delegate, new ResourceResolver(context, context.getPackageName()));
        }

        @Override
        public View getView() {
            final TextView title = new TextView(mContext);
            title.setText(mResourceResolver.resolveString("app_name"));
            return title;
        }

        @Override
        public boolean isFrameworkVersionSupported(int frameworkVersion) {
            return frameworkVersion >= 1;
        }
    }

    @Test
    public void themeViewReadsItsResourcesOnASupportedFramework() throws Exception {
        // themes are built on the lock screen's activity
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final HighScoreClient delegate = new HighScoreClient(screen);
        final View view = new ThemeView(screen, delegate).getView();
        assertEquals("Start", ((TextView) view).getText().toString());

        final LockScreenDelegate older = new LockScreenDelegate() {
            @Override
            public int getFrameworkVersion() {
                return 0;
            }
        };
        try {
            new ThemeView(screen, older);
            fail("a theme needing a newer framework is refused");
        } catch (InstantiationException expected) {
        }
    }
}
