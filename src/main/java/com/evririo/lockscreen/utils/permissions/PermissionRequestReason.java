/*
 * Reasons for a permission request, each turned into a platform request code and a reason label.
 */
package com.evririo.lockscreen.utils.permissions;

import com.evririo.lockscreen.LockerActivity;

public enum PermissionRequestReason {
    /**
     * Permissions requested on first installation.
     */
    FIRST_INSTALL {
        @Override
        public String getRequestReasonString(PermissionsGroup permissionsGroup) {
            return LockerActivity.class.getSimpleName();
        }
    },

    /**
     * Permissions requested when the user wants to use a feature.
     */
    USE_FEATURE {
        @Override
        public String getRequestReasonString(PermissionsGroup permissionsGroup) {
            return permissionsGroup.getFeatureId();
        }
    };

    /**
     * The code equals the ordinal: FIRST_INSTALL is 0 and USE_FEATURE is 1, so reordering the
     * constants changes the codes.
     */
    public int getRequestCode() {
        return this.ordinal();
    }

    /**
     * Inverse of getRequestCode; a code outside 0..1, such as -1, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PermissionRequestReason fromRequestCode(int reqCode) {
        return PermissionRequestReason.values()[reqCode];
    }

    public abstract String getRequestReasonString(PermissionsGroup permissionsGroup);
}
