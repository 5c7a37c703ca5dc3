package com.evririo.lockscreen.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A feature's permission request opens PermissionsActivity on the permissions not yet granted; a denial is told to
 * the user and closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    @Test
    public void deniedFeaturePermissionIsToldToTheUser() {
        final Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionRequester.getInstance().requestPermissions(PermissionRequestReason.USE_FEATURE,
                PermissionsGroup.READ_EXTERNAL_STORAGE);

        final Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<PermissionsActivity> controller =
                Robolectric.buildActivity(PermissionsActivity.class, intent).setup();
        final PermissionsActivity activity = controller.get();
        final String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requested);

        activity.onRequestPermissionsResult(PermissionRequestReason.USE_FEATURE.getRequestCode(), requested,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
