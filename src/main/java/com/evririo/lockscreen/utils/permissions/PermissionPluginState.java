/*
 * Tracks a plugin's permission check as a three-step cycle: collapsing from
 * PERMISSION_NEVER_CHECKED moves to PERMISSION_CHECKED_BEFORE_USER_RESPONSE, an expand then moves
 * to PERMISSION_CHECKED_AFTER_USER_RESPONSE, and the next collapse returns to the start.
 */
package com.evririo.lockscreen.utils.permissions;

/**
 * Permission check state of a plugin, advanced when the plugin is collapsed or expanded.
 */
public enum PermissionPluginState {
    PERMISSION_NEVER_CHECKED {
        @Override
        public PermissionPluginState nextStateOnCollapse() {
            return PERMISSION_CHECKED_BEFORE_USER_RESPONSE;
        }
    },

    PERMISSION_CHECKED_BEFORE_USER_RESPONSE {
        @Override
        public PermissionPluginState nextStateOnExpand() {
            return PERMISSION_CHECKED_AFTER_USER_RESPONSE;
        }
    },

    PERMISSION_CHECKED_AFTER_USER_RESPONSE {
        @Override
        public PermissionPluginState nextStateOnCollapse() {
            return PERMISSION_NEVER_CHECKED;
        }
    };

    /**
     * Both defaults keep the current state; each constant overrides only the one event that
     * advances it.
     */
    public PermissionPluginState nextStateOnCollapse() {
        return this;
    }

    public PermissionPluginState nextStateOnExpand() {
        return this;
    }
}
