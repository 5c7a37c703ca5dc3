package com.evririo.lockscreen.devoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.evririo.lockscreen.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The application's service locator hands out one PartnerIdStore, which takes the partner id from data2.xml in the
 * app's files directory before the preference.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @Test
    public void partnerIdComesFromTheFilesDirectory() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("data2.xml", Context.MODE_PRIVATE)) {
            out.write("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><partnerId>acme</partnerId>".getBytes());
        }

        final PartnerIdStore store = Application.getInstance().getSettingsComponent();
        assertSame(store, Application.getInstance().getComponent(PartnerIdStore.class));
        assertEquals("acme", store.getPartnerId());
    }
}
