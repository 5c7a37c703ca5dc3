package com.evririo.lockscreen.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Provides API to request permissions on Android API 23+ and predicate whether a
 * permission or a group of permissions is granted.
 */
public class PermissionRequester {
    private static final String TAG = PermissionRequester.class.getSimpleName();

    private final Context context;

    // groups whose permission request is awaiting a result
    private final EnumSet<PermissionsGroup> pendingGroups = EnumSet.noneOf(PermissionsGroup.class);

    private static class InstanceHolder {
        private static final PermissionRequester instance = new PermissionRequester();
    }

    /**
     * Returns the singleton instance.
     *
     * @return the instance
     */
    public static PermissionRequester getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Creates a callback that handles the permission request results for the given activity.
     *
     * @param activity the activity that permission request is being made
     */
    public PermissionResultCallback createResultCallback(final Activity activity) {
        return new PermissionResultCallback(activity);
    }

    /**
     * Returns whether all the permissions of a group are granted.
     *
     * @param group the permission group
     * @return {@code true} if all the permissions are granted
     */
    public boolean areGroupGranted(final PermissionsGroup group) {
        for (final String permission : group.getPermissions()) {
            if (!isPermissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether the given permission is granted.
     *
     * @param permission the permission name
     * @return {@code true} if the permission is granted
     */
    public boolean isGranted(String permission) {
        return isPermissionGranted(permission);
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getContext());
    }

    public void requestOverlayPermission(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), requestCode);
    }

    private PermissionRequester() {
        context = Preconditions.checkNotNull(Application.getInstance());
    }

    private Context getContext() {
        return context;
    }

    /**
     * Requests permissions for groups.
     * <p/>
     * The permissions of the groups that are not granted yet are passed to
     * {@link PermissionsActivity}, which is started to make the request.
     * <p/>
     * If previous request is still pending the pending list of groups is reset and
     * the new one created, replacing the old one.
     *
     * @param requestReason reason for requesting permissions
     * @param groups        permissions groups to request
     */
    public void requestPermissions(final PermissionRequestReason requestReason, final PermissionsGroup... groups) {
        Logger.debugFormat(TAG, "requestPermissions: reason=%s permissionsGroups=%s", requestReason, Arrays.toString(groups));

        if (!pendingGroups.isEmpty()) {
            Logger.i(TAG, "requestPermissions - previous request still pending: prev=" + pendingGroups);
        }

        final Context context = getContext();

        final Intent intent = new Intent(context, PermissionsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final List<String> permissions = new ArrayList<>();
        final EnumSet<PermissionsGroup> groupsToBeRequested = EnumSet.noneOf(PermissionsGroup.class);

        for (final PermissionsGroup group : groups) {
            boolean hasNeedingPermissions = false;
            for (final String permission : group.getPermissions()) {
                if (!isPermissionGranted(permission)) {
                    permissions.add(permission);
                    hasNeedingPermissions = true;
                }
            }
            if (hasNeedingPermissions) {
                groupsToBeRequested.add(group);
            }
        }

        intent.putExtra("extra_permissions", permissions.toArray(new String[permissions.size()]));
        intent.putExtra("extra_reason", requestReason.getRequestCode());
        context.startActivity(intent);

        synchronized (pendingGroups) {
            pendingGroups.clear();
            pendingGroups.addAll(groupsToBeRequested);
        }
    }

    public class PermissionResultCallback implements ActivityCompat.OnRequestPermissionsResultCallback {
        private final Activity activity;

        private PermissionResultCallback(@NonNull final Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                @NonNull String permissions[], @NonNull int[] grantResults) {
            final PermissionRequestReason reason = PermissionRequestReason.fromRequestCode(requestCode);

            final EnumSet<PermissionsGroup> allPendingGroups;
            synchronized (pendingGroups) {
                allPendingGroups = EnumSet.copyOf(pendingGroups);
            }
            final EnumSet<PermissionsGroup> affectedGroups = EnumSet.noneOf(PermissionsGroup.class);

            for (int i = 0, length = permissions.length; i < length; i++) {
                final String permission = permissions[i];

                boolean isPermissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                final EnumSet<PermissionsGroup> groups = PermissionsGroup.getByPermission(permission);
                assert !groups.isEmpty();

                //This is returning false when 'never ask again' selected
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

                Logger.debugFormat(TAG, "onRequestPermissionsResult - per permission: " +
                                "permission=%s isPermissionGranted=%b groups=%s shouldShowRationale=%b",
                        permission, isPermissionGranted, groups, shouldShowRationale);

                // 1. Seek for groups that relate to the permission, but not permission could have several groups
                // 2. select the subset of groups that are in pending requests
                // 3. issue group callbacks on the groups
                groups.removeAll(EnumSet.complementOf(allPendingGroups));

                Logger.debugFormat(TAG, "onRequestPermissionsResult - after filter: " +
                        "groups=%s allPending=%s", groups, allPendingGroups);

                affectedGroups.addAll(groups);
                Logger.debug(TAG, "iterator.hasNext == " + groups.iterator().hasNext());

                if (groups.iterator().hasNext())
                {
                    String requestReasonString = reason.getRequestReasonString(groups.iterator().next());

                    //at this point we got the answer from the user either he clicked 'allow' or 'deny' so we report
                    //the answer to the analytics server
                    GA.getInstance(getContext()).reportPermission(permission,
                            isPermissionGranted, !shouldShowRationale,
                            requestReasonString);
                }

            }

            synchronized (pendingGroups) {
                // These groups completed their permission requests, rid the pending requests
                pendingGroups.removeAll(affectedGroups);
                Logger.debugFormat(TAG, "onRequestPermissionsResult - overall groups: " +
                        "affectedGroups=%s pending=%s", affectedGroups, pendingGroups);
            }

            for (final PermissionsGroup group : affectedGroups) {
                final boolean isGroupGranted = areGroupGranted(group);

                ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debugFormat(TAG, "onRequestPermissionsResult - " +
                                "callback: group=%s isGroupGranted=%b", group, isGroupGranted);
                        group.onRequestPermissionsResult(isGroupGranted, reason, activity);
                    }
                });
            }
        }
    }
}
