/*
 * Holds the fixed id, title, description and security flag that a dynamic plugin reports in place
 * of its built-in resources; only the id is checked for null when read.
 */
package com.evririo.lockscreen.plugins.dynamic;

import static com.google.common.base.Preconditions.checkNotNull;

public class DynamicPluginAttributes {

    private final String pluginId;
    private final String title;
    private final String description;
    private boolean shouldShowSecurity = false;

    public DynamicPluginAttributes(String pluginId, String title, String description, boolean shouldShowSecurity){
        this.pluginId = pluginId;
        this.title = title;
        this.description = description;
        this.shouldShowSecurity = shouldShowSecurity;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSecurityRequired() {
        return shouldShowSecurity;
    }

    public String getPluginId() {
        // checkNotNull throws a NullPointerException with this message when the attributes were
        // built with a null id.
        return checkNotNull(pluginId, "must be properly set before usage");
    }

    public String getTitle() {
        return title;
    }
}
