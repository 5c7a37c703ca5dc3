package com.evririo.lockscreen.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A feature's permission request: PermissionsActivity asks for the permission, and a denial of the pending group is
 * told to the user and closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    @Test
    public void deniedFeaturePermissionIsToldToTheUser() {
        final Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionRequester.getInstance().requestPermissions(PermissionRequestReason.USE_FEATURE,
                PermissionsGroup.READ_EXTERNAL_STORAGE);

        // The requester keeps the process's first application, which in a test run may be another test's, so the
        // activity is started here with what it was asked to request.
        final Intent intent = new Intent(application, PermissionsActivity.class)
                .putExtra("extra_permissions", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("extra_reason", PermissionRequestReason.USE_FEATURE.getRequestCode());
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

    @Test
    public void missedMessagesAnswerWithoutALockScreenIsToldToTheUser() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.statusbarnotifications");
        shadowOf(application).denyPermissions(Manifest.permission.READ_SMS);
        PermissionRequester.getInstance().requestPermissions(PermissionRequestReason.USE_FEATURE,
                PermissionsGroup.MISSED_EVENTS_SMS);

        final Intent intent = new Intent(application, PermissionsActivity.class)
                .putExtra("extra_permissions", new String[]{Manifest.permission.READ_SMS})
                .putExtra("extra_reason", PermissionRequestReason.USE_FEATURE.getRequestCode());
        final ActivityController<PermissionsActivity> controller =
                Robolectric.buildActivity(PermissionsActivity.class, intent).setup();
        controller.get().onRequestPermissionsResult(PermissionRequestReason.USE_FEATURE.getRequestCode(),
                new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
