package com.evririo.lockscreen.plugins.stickers;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StickersPluginTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void eachPackIsAScreenOfItsStickersInPairs() throws Exception {
        final StickersPlugin plugin = (StickersPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.stickers");

        // Cats, FaceParts, Frogs and Sheeps: 20, 31, 8 and 11 stickers, two a row
        assertEquals(4, plugin.getScreenCount(LockerActivity.PluginViewType.Slider));
        final int[] rows = {10, 16, 4, 6};
        for (int screen = 0; screen < rows.length; screen++) {
            final StickersListChild child =
                    (StickersListChild) plugin.getChild(screen, LockerActivity.PluginViewType.Slider);
            assertEquals(rows[screen], child.getAdapter().getCount());
        }
    }
}
