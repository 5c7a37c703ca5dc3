package com.evririo.lockscreen.utils.suspendMonetization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evririo.lockscreen.Application;
import com.evririo.start.server.recommender.model.GeneralSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's suspend-monetization setter turns an asset's ads off until it expires, and its disabled form turns
 * them on again; other assets stay on.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspendMonetizationHandlerTest {

    @Test
    public void setterSuspendsAnAssetUntilWithdrawn() {
        final SuspendMonetizationHandler monetization = Application.getInstance().getSuspendMonetization();
        final GeneralSetter setter = new GeneralSetter();
        setter.setDataType("SUSPEND_MONETIZATION_ASSETS");
        setter.setData("{\"interval\":3600,\"assetType\":[\"BANNER\"]}");

        monetization.handleSetter(setter);
        assertFalse(monetization.isMonetizationEnabled(MonetizationAsset.BANNER));
        assertTrue(monetization.isMonetizationEnabled(MonetizationAsset.INTERSTITIAL));

        setter.setEnable(false);
        monetization.handleSetter(setter);
        assertTrue(monetization.isMonetizationEnabled(MonetizationAsset.BANNER));
    }
}
