package com.evririo.lockscreen.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's settings: a group read under the name its callers use starts at the resource default, and what is set
 * through one name is what the other names and a newly built provider read.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsProviderTest {

    @Test
    public void settingsReadUnderEveryNameAndPersist() {
        final Context context = RuntimeEnvironment.getApplication();
        final ComponentsProvider settings = Application.getInstance().getComponentProvider();

        assertEquals(context.getResources().getBoolean(R.bool.must_accept_terms),
                settings.featureFlags.termsAndConditionsEnabled.get());
        assertEquals(context.getString(R.string.setting_support_mail), settings.stringPreferences.supportMail.get());

        settings.tutorialConfig.showTermsAndConditions.set(true);
        settings.conditionalPreferences.minutesTillFirstActivation.set(17);

        final ComponentsProvider rebuilt = new ComponentsProvider(context);
        assertTrue(rebuilt.appPreferences.mustAcceptTerms.get());
        assertEquals(17, rebuilt.urlRevertSettings.delayActivationMinutesTillFirstActivation.get().intValue());
    }
}
