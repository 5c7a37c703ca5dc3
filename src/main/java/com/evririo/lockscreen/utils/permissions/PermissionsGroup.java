/*
 * Named sets of Android runtime permissions, each constant paired with its own reaction to a
 * request result and a feature label. The constructor freezes each set into an unmodifiable list,
 * and getByPermission works the other way, from one permission to every group holding it. A
 * group's onRequestPermissionsResult receives whether the request was granted, the
 * PermissionRequestReason and an Activity; many handlers open a screen or plugin on success, and
 * on denial call notifyUserOnFailure, which shows a toast naming the permissions. The two
 * missed-events groups also store which permissions the user blocked with never ask again.
 */
package com.evririo.lockscreen.utils.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.CameraActivity;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.background.BackgroundPickerActivity;
import com.evririo.lockscreen.controller.MissedEventsController;
import com.evririo.lockscreen.controller.PanelManager;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.gallery.PersonalGalleryPlugin;
import com.evririo.lockscreen.plugins.quicksettings.QuickSettings;
import com.evririo.lockscreen.plugins.statusbarnotifications.StatusBarNotificationPlugin;
import com.evririo.lockscreen.plugins.webview.WebViewPlugin;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.tutorial.GetUserMailActivity;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public enum PermissionsGroup implements Serializable {
    /**
     * Widest set, spanning storage, SMS, calls, camera, contacts, accounts and location. Its
     * handler ignores isGranted and checks the grant state of other groups itself.
     */
    FIRST_INSTALL(

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            final PermissionRequester permissionRequester = PermissionRequester.getInstance();
            // Chains a second request for the accounts group when it is not held; that group's own
            // handler then launches the mail screen on grant. If it is already held, the screen is
            // launched right away.
            if (!permissionRequester.areGroupGranted(GET_USER_MAIL_ACTIVITY)) {
                permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, GET_USER_MAIL_ACTIVITY);
            } else {
                GetUserMailActivity.launchIfEnabled(activity);
            }
            // The flag is written false on every outcome, granted or denied.
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("collectmail_first_run", false);
            editor.apply();

            // USE_CALL_HUB's handler returns early for FIRST_INSTALL requests, so contact
            // shortcuts are refreshed here instead; getShortcutController can return null, which
            // skips the refresh.
            if (permissionRequester.areGroupGranted(PermissionsGroup.USE_CALL_HUB)) {
                PanelManager panelManager = LockerActivity.getShortcutController();
                if (panelManager != null) {
                    panelManager.invalidate(LeafShortcut.Category.Contact);
                }
            }
        }

        @Override
        protected String getFeatureId() {
            return LockerActivity.class.getSimpleName();
        }
    },

    /**
     * Storage and location subset of FIRST_INSTALL with an identical handler, so the mail-screen
     * and contacts follow-up still runs although none of these four permissions covers accounts or
     * contacts.
     */
    FIRST_INSTALL_PARTIAL(

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            final PermissionRequester permissionRequester = PermissionRequester.getInstance();
            if (!permissionRequester.areGroupGranted(GET_USER_MAIL_ACTIVITY)) {
                permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, GET_USER_MAIL_ACTIVITY);
            } else {
                GetUserMailActivity.launchIfEnabled(activity);
            }
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("collectmail_first_run", false);
            editor.apply();

            if (permissionRequester.areGroupGranted(PermissionsGroup.USE_CALL_HUB)) {
                PanelManager panelManager = LockerActivity.getShortcutController();
                if (panelManager != null) {
                    panelManager.invalidate(LeafShortcut.Category.Contact);
                }
            }
        }

        @Override
        protected String getFeatureId() {
            return LockerActivity.class.getSimpleName();
        }
    },
    /**
     * Launches the mail screen only on grant, but clears collectmail_first_run on both outcomes.
     */
    GET_USER_MAIL_ACTIVITY(
            Manifest.permission.GET_ACCOUNTS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if(isGranted) {
                GetUserMailActivity.launchIfEnabled(activity);
            }
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("collectmail_first_run", false);
            editor.apply();
        }

        @Override
        protected String getFeatureId() {
            return GetUserMailActivity.class.getSimpleName();
        }
    },

    /**
     * Results for FIRST_INSTALL requests are ignored. On grant, and only while a LockerActivity is
     * current, the camera screen starts in a new task and the quick settings plugin opens;
     * otherwise nothing starts. On denial a toast names the missing permissions.
     */
    SELFIE(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (requestReason != PermissionRequestReason.FIRST_INSTALL) {
                if (isGranted) {
                    final LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
                    if (lockerActivity != null) {
                        final ILockScreenPlugin quickSettingsPlugin = PluginsController.getDefaultInstance().getQuickSettingsPlugin();
                        if (isGranted) {
                            final Intent intent = new Intent(activity, CameraActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The camera starts from the activity passed in, not from
                            // lockerActivity, which is only checked for presence and used to open
                            // the plugin.
                            activity.startActivity(intent);
                        }
                        // quickSettingsPlugin is dereferenced here, so getQuickSettingsPlugin must
                        // return non-null whenever a LockerActivity is current.
                        lockerActivity.openPlugin(quickSettingsPlugin.getPluginId(), 0, false);
                    }
                } else {
                    notifyUserOnFailure(activity);
                }
            }
        }

        @Override
        protected String getFeatureId() {
            return CameraActivity.class.getSimpleName();
        }
    },

    /**
     * Same FIRST_INSTALL exclusion as SELFIE. On grant the quick settings plugin receives the
     * result through onActivityResult(1, 0, null); on denial plugins are disabled on the current
     * LockerActivity, if any, and a toast is shown.
     */
    FLASH(
            Manifest.permission.CAMERA
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (requestReason != PermissionRequestReason.FIRST_INSTALL) {
                if (isGranted) {
                    final ILockScreenPlugin quickSettingsPlugin = PluginsController.getDefaultInstance().getQuickSettingsPlugin();
                    quickSettingsPlugin.onActivityResult(1, 0, null);
                } else {
                    final LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
                    if (lockerActivity != null) {
                        lockerActivity.setPluginsEnabled(false);
                    }
                    notifyUserOnFailure(activity);
                }
            }
        }

        @Override
        protected String getFeatureId() {
            return QuickSettings.class.getSimpleName();
        }
    },

    /**
     * Toast on denial only; a grant needs no follow-up here.
     */
    GALLERY(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (!isGranted) {
                notifyUserOnFailure(activity);
            }
        }

        @Override
        protected String getFeatureId() {
            return PersonalGalleryPlugin.class.getSimpleName();
        }
    },
    /**
     * Same permissions, handler and feature id as GALLERY; only the constant, and so its name and
     * ordinal, differ.
     */
    GALLERY_FROM_STARTER_SETTINGS(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (!isGranted) {
                notifyUserOnFailure(activity);
            }
        }

        @Override
        protected String getFeatureId() {
            return PersonalGalleryPlugin.class.getSimpleName();
        }
    },
    /**
     * No reaction and a null feature id. A USE_FEATURE request for this group, or for
     * READ_EXTERNAL_STORAGE, READ_SMS, SEND_SMS, GET_ACCOUNTS or WRITE_CONTACTS, gets null as its
     * reason string from PermissionRequestReason.
     */
    ACCESS_COARSE_LOCATION(
            Manifest.permission.ACCESS_COARSE_LOCATION
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            // do nothing
        }

        @Override
        protected String getFeatureId() {
            return null;
        }
    },
    /**
     * Toasts on denial, then stamps the request time after every result, granted or not.
     */
    WEBVIEW_PLUGIN(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (!isGranted) {
                notifyUserOnFailure(activity);
            }

            WebViewPlugin.updateLastPermissionRequestTime();
        }

        @Override
        protected String getFeatureId() {
            return WebViewPlugin.class.getSimpleName();
        }
    },

    /**
     * Toast on denial; a grant needs nothing further.
     */
    READ_EXTERNAL_STORAGE(
            Manifest.permission.READ_EXTERNAL_STORAGE
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (!isGranted) {
                notifyUserOnFailure(activity);
            }
        }

        @Override
        protected String getFeatureId() {
            return null;
        }
    },

    /**
     * Covers READ_PHONE_STATE plus CALL_PHONE and both call-log permissions; the handler ignores
     * the result.
     */
    READ_PHONE_STATE(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
        }

        @Override
        protected String getFeatureId() {
            return PreferencesActivity.class.getSimpleName();
        }
    },

    /**
     * Skipped for FIRST_INSTALL requests, whose handlers refresh contacts themselves. Otherwise
     * contact shortcuts are rebuilt on both outcomes, so they follow the new grant state, and a
     * denial also toasts.
     */
    USE_CALL_HUB(
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (requestReason != PermissionRequestReason.FIRST_INSTALL) {
                PanelManager panelManager = LockerActivity.getShortcutController();
                if (panelManager != null) {
                    panelManager.invalidate(LeafShortcut.Category.Contact);
                }
                if (!isGranted) {
                    notifyUserOnFailure(activity);
                }
            }
        }

        @Override
        protected String getFeatureId() {
            // The enum name, USE_CALL_HUB, since toString is not overridden; most other groups use
            // a class's simple name.
            return this.toString();
        }
    },

    /**
     * Result ignored; only the permission set and feature id are used.
     */
    CALL_SMS_STATUSBAR(
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
        }

        @Override
        protected String getFeatureId() {
            return StatusBarNotificationPlugin.class.getSimpleName();
        }
    },

    /**
     * Toast on denial only.
     */
    CALL_SMS_NOTIF(
            Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (!isGranted) {
                notifyUserOnFailure(activity);
            }
        }

        @Override
        protected String getFeatureId() {
            return PreferencesActivity.class.getSimpleName();
        }
    },
    /**
     * Only logs the outcome.
     */
    CONTACTS_SHORTCUT_IN_SETTINGS_ACTIVITY(
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            Logger.debug(TAG, "CONTACTS_SHORTCUT_IN_SETTINGS_ACTIVITY group - isGranted = " + isGranted);
        }

        @Override
        protected String getFeatureId() {
            return ShortcutSettingsActivity.class.getSimpleName();
        }
    },

    /**
     * Opens the status bar notification plugin on both outcomes, when the plugin and a current
     * LockerActivity exist. On denial it also toasts and stores READ_SMS as never ask again if the
     * platform no longer offers a rationale.
     */
    MISSED_EVENTS_SMS(
            Manifest.permission.READ_SMS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            final ILockScreenPlugin statusBarNotificationPlugin = PluginsController.getDefaultInstance().getStatusBarNotificationPlugin();
            // getStatusBarNotificationPlugin may return null; then no plugin opens, but the denial
            // steps below still run.
            if (statusBarNotificationPlugin != null) {
                final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.openPluginById(statusBarNotificationPlugin.getPluginId());
                }
            }
            if (!isGranted) {
                notifyUserOnFailure(activity);
                // Runs after the toast, against the same activity that received the denial.
                checkAndUpdateNeverAskAgainDeny(MISSED_EVENTS_SMS, activity);
            }
        }

        @Override
        protected String getFeatureId() {
            return MissedEventsController.class.getSimpleName();
        }
    },

    /**
     * Same flow as MISSED_EVENTS_SMS, for READ_CALL_LOG.
     */
    MISSED_EVENTS_PHONE(
            Manifest.permission.READ_CALL_LOG
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activityon) {
            final ILockScreenPlugin statusBarNotificationPlugin = PluginsController.getDefaultInstance().getStatusBarNotificationPlugin();
            if (statusBarNotificationPlugin != null) {
                final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.openPluginById(statusBarNotificationPlugin.getPluginId());
                }
            }
            if (!isGranted) {
                notifyUserOnFailure(activityon);
                checkAndUpdateNeverAskAgainDeny(MISSED_EVENTS_PHONE, activityon);
            }
        }

        @Override
        protected String getFeatureId() {
            return MissedEventsController.class.getSimpleName();
        }
    },

    /**
     * This group and the next three single-permission groups ignore the result and have a null
     * feature id.
     */
    READ_SMS(
            Manifest.permission.READ_SMS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activityon) {
            // do nothing
        }

        @Override
        protected String getFeatureId() {
            return null;
        }
    },

    SEND_SMS(
            Manifest.permission.SEND_SMS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            // do nothing
        }

        @Override
        protected String getFeatureId() {
            return null;
        }
    },

    GET_ACCOUNTS(
            Manifest.permission.GET_ACCOUNTS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activityon) {
            // do nothing
        }

        @Override
        protected String getFeatureId() {
            return null;
        }
    },

    WRITE_CONTACTS(
            Manifest.permission.WRITE_CONTACTS
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activityon) {
            // do nothing
        }

        @Override
        protected String getFeatureId() {
            return null;
        }
    },

    /**
     * On grant, reports the background event to analytics and then starts the picker through
     * startActivityConsideringKeyguard; on denial, toasts.
     */
    BACKGROUND_PICKER_ACTIVITY(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            if (isGranted) {
                Logger.debug(TAG, "open background picker activity!");
                GA.getInstance(activity).reportSlideBackground();

                AppUtils.startActivityConsideringKeyguard(activity, new Intent(activity, BackgroundPickerActivity.class));
            } else {
                notifyUserOnFailure(activity);
            }
        }

        @Override
        protected String getFeatureId() {
            return BackgroundPickerActivity.class.getSimpleName();
        }
    },

    NOTIFICATION_SELECTION_SETTINGS(// used to dismiss the permissions popup in the settings
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS) {
        @Override
        void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity) {
            // Runs on every result, granted or denied: PreferencesActivity is started with this
            // action so it can react to the dialog closing.
            Intent intent = new Intent(activity, PreferencesActivity.class);
            intent.setAction("PERMISSIONS_DIALOG_DISMISSED_KEY");
            activity.startActivity(intent);
        }

        @Override
        protected String getFeatureId() {
            return PreferencesActivity.class.getSimpleName();
        }
    };


    private static final String TAG = PermissionsGroup.class.getSimpleName();
    /**
     * Order follows the constructor: e.g. SELFIE passes CAMERA first, then WRITE_EXTERNAL_STORAGE
     * and READ_EXTERNAL_STORAGE, giving a three-item list in that order.
     */
    private final List<String> permissions;

    /**
     * The separate first parameter makes an empty group impossible. A null varargs array is
     * tolerated and yields a one-item list.
     */
    PermissionsGroup(@NonNull String firstPerm, @Nullable String... restPerm) {
        List<String> permList = new ArrayList<>();
        permList.add(firstPerm);
        if (restPerm != null) {
            permList.addAll(Arrays.asList(restPerm));
        }
        // Unmodifiable, so getPermissions can hand out the list itself without callers changing
        // the group.
        this.permissions = Collections.unmodifiableList(permList);
    }

    /**
     * Gets all PermissionGroups that contain given permission
     */
    public static EnumSet<PermissionsGroup> getByPermission(String perm) {
        // EnumSet keeps declaration order. Example: CAMERA yields FIRST_INSTALL, SELFIE and FLASH;
        // a permission that no group lists gives an empty set.
        EnumSet<PermissionsGroup> groups = EnumSet.noneOf(PermissionsGroup.class);

        for (PermissionsGroup group : PermissionsGroup.values()) {
            // contains compares with equals, so the argument must match a Manifest.permission
            // string exactly.
            if (group.getPermissions().contains(perm)) {
                groups.add(group);
            }
        }

        return groups;
    }

    protected String getPermissionStringRepresentation(Activity activity) {
        // A new PermissionsManager per call supplies the display names; their text decides whether
        // a toast appears and which one.
        return new PermissionsManager().getRationalePermissionNames(this, activity);
    }

    /**
     * Gets all permissions that is contained in this PermissionGroup
     */
    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Notifies user on failure
     */
    protected void notifyUserOnFailure(Activity activity) {
        String permString = getPermissionStringRepresentation(activity);
        // Nothing to name means no toast.
        if (TextUtils.isEmpty(permString)) {
            Logger.debug(TAG, "notifyUserOnFailure() - permissions string is empty! No need to show user! Return!");
            return;
        }

        // A comma anywhere picks the plural message: "Camera, Storage" uses
        // android_m_permission_needed_plurals_toast_message, while "Camera" uses the singular one;
        // both take the string as their format argument.
        if (permString.contains(",")) {
            Toast.makeText(activity, activity.getString(R.string.android_m_permission_needed_plurals_toast_message, permString), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.android_m_permission_needed_toast_message, permString), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Check if declined permissions are marked as "never ask again" so we can store that, and later prevent asking again by ourselves
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void checkAndUpdateNeverAskAgainDeny(PermissionsGroup groupToGrant, Activity activity) {
        // Each permission in groupToGrant is checked separately, and only those for which the
        // platform no longer offers a rationale are saved as never ask again; the others keep
        // whatever was stored.
        boolean askAgainApproved = true;

        for (String perm : groupToGrant.getPermissions()) {
            // This Activity method exists from API 23, which matches the TargetApi annotation.
            askAgainApproved = activity.shouldShowRequestPermissionRationale(perm);

            if (!askAgainApproved) {
                new PermissionsManager().saveNeverAskAgainResponse(perm, activity, true);
            }
        }
    }

    /**
     * Invoked with the result of a permission request for this group
     */
    abstract void onRequestPermissionsResult(boolean isGranted, PermissionRequestReason requestReason, Activity activity);

    /**
     * Becomes the reason string of USE_FEATURE requests; several groups return null.
     */
    protected abstract String getFeatureId();
}
