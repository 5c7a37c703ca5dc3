package com.evririo.lockscreen.devoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evririo.lockscreen.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The application's service locator hands out one PartnerIdStore; a partner id set there is kept in data2.xml in the
 * app's files directory, which a later store reads before the preference.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @Test
    public void partnerIdIsKeptInTheFilesDirectory() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Application application = Application.getInstance();
        final PartnerIdStore store = application.getSettingsComponent();
        assertSame(store, application.getComponent(PartnerIdStore.class));

        store.setPartnerId("acme");
        final File file = context.getFileStreamPath("data2.xml");
        final long end = System.currentTimeMillis() + 10000;
        while (!(file.exists() && new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("acme"))) {
            assertTrue("data2.xml not written", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        application.getComponentProvider().stringPreferences.partnerId.set("other");
        assertEquals("acme", new PartnerIdStore(application).getPartnerId());
    }
}
