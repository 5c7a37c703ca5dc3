package com.evririo.lockscreen.utils.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionsManager {

    private static final String TAG = PermissionsManager.class.getSimpleName();

    private static HashMap<String, String> permissionLabels = new HashMap<String, String>();

    private void initPermissionLabels(final Context context) {
        String storagePermission = context.getString(R.string.android_m_permission_STORAGE);
        String smsPermission = context.getString(R.string.android_m_permission_SMS);
        String phonePermission = context.getString(R.string.android_m_permission_PHONE);
        String cameraPermission = context.getString(R.string.android_m_permission_CAMERA);
        String contactsPermission = context.getString(R.string.android_m_permission_CONTACTS);
        String locationPermission = context.getString(R.string.android_m_permission_LOCATION);


        if(permissionLabels == null || permissionLabels.size() < 1) {
            permissionLabels.put(Manifest.permission.READ_EXTERNAL_STORAGE, storagePermission);
            permissionLabels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermission);
            permissionLabels.put(Manifest.permission.READ_SMS, smsPermission);
            permissionLabels.put(Manifest.permission.SEND_SMS, smsPermission);
            permissionLabels.put(Manifest.permission.CALL_PHONE, phonePermission);
            permissionLabels.put(Manifest.permission.READ_CALL_LOG, phonePermission);
            permissionLabels.put(Manifest.permission.READ_PHONE_STATE, phonePermission);
            permissionLabels.put(Manifest.permission.WRITE_CALL_LOG, phonePermission);
            permissionLabels.put(Manifest.permission.CAMERA, cameraPermission);
            permissionLabels.put(Manifest.permission.READ_CONTACTS, contactsPermission);
            permissionLabels.put(Manifest.permission.WRITE_CONTACTS, contactsPermission);
            permissionLabels.put(Manifest.permission.GET_ACCOUNTS, contactsPermission);
            permissionLabels.put(Manifest.permission.ACCESS_COARSE_LOCATION, locationPermission);
            permissionLabels.put(Manifest.permission.ACCESS_FINE_LOCATION, locationPermission);
        }
    }

    /**
     * this method returns the labels of the permissions of the given group that are not granted
     * and for which no rationale should be shown
     * @param permissionGroup
     * @param activity
     * @return a comma separated string with the labels of those permissions
     */
    public String getRationalePermissionNames(final PermissionsGroup permissionGroup,
            final Activity activity) {
        boolean atLeastOne = false;
        final Set<String> rationalePerms = new HashSet<>();

        List<String> perm = permissionGroup.getPermissions();
        PermissionRequester permissionRequester = PermissionRequester.getInstance();

        for(String p : perm) {
            boolean neverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, p);

            boolean isPermissionGranted = permissionRequester.isPermissionGranted(p);
            if(!isPermissionGranted && neverAskAgain) {
                rationalePerms.add(getPermissionLabel(p, activity));
            }

        }

        final StringBuffer ret = new StringBuffer();

        for (String name : rationalePerms) {
            ret.append(name);
            ret.append(",");
            atLeastOne = true;
        }

        if (!TextUtils.isEmpty(ret) && atLeastOne) {
            ret.deleteCharAt(ret.length() - 1);
        }

        return ret.toString();
    }

    /**
     * given a permission this methos return its label (e.g. for android.permission.CAMERA the returned value will be the camera label)
     * @param permission
     * @param context
     * @return
     */
    public String getPermissionLabel(final String permission, final Context context) {
        initPermissionLabels(context);
        return permissionLabels.get(permission);
    }


    /**
     * saving a flag that tells that the user selected the option "never ask me again" this is use to set the next behavior properly
     * @param permission
     * @param context
     */
    public void saveNeverAskAgainResponse(final String permission, final Context context, boolean value) {
        final String permName = getPermissionLabel(permission, context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = prefs.edit();
        Logger.debugFormat(TAG, "saveNeverAskAgainResponse() - %s = %s", "IS_NEVER_ASK_AGAIN_" + permName,
                prefs.getBoolean("IS_NEVER_ASK_AGAIN_" + permName, value));
        editor.putBoolean("IS_NEVER_ASK_AGAIN_" + permName, value);
        editor.apply();
    }

    public void saveNeverAskAgain(final PermissionsGroup group, final Context context, boolean value) {

        String permissionToUse = group.getPermissions().get(0);

        saveNeverAskAgainResponse(permissionToUse, context, value);
    }

    public boolean isNeverAskAgain(final PermissionsGroup group, final Context context) {
        boolean neverAskAgain = false;
        PermissionsManager manager = new PermissionsManager();

        List<String> perm = group.getPermissions();

        for(String p : perm) {
            neverAskAgain = manager.loadNeverAskAgainResponse(p, context);
            if(neverAskAgain) {
                Logger.debugFormat(TAG, "isNeverAskAgain() - for permission = %s the value is=%s", p, neverAskAgain);
                break;
            }
        }

        return neverAskAgain;
    }

    /**
     * this method retuns the "never ask again" value as previously saved by the user
     * @param permission
     * @param context
     * @return
     */
    public boolean loadNeverAskAgainResponse(final String permission, final Context context) {
        final String permName = getPermissionLabel(permission, context);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Logger.debugFormat(TAG, "loadNeverAskAgianResponse() - %s = %s", "IS_NEVER_ASK_AGAIN_" + permName,
                prefs.getBoolean("IS_NEVER_ASK_AGAIN_" + permName, false));
        return prefs.getBoolean("IS_NEVER_ASK_AGAIN_" + permName, false);
    }

}
