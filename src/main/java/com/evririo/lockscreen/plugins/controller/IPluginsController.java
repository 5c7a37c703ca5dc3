/*
 * Declares plugin lookup by id (null allowed, result may be null) and an asynchronous call that
 * produces the plugins' setting items.
 */
package com.evririo.lockscreen.plugins.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.dataaccess.calls.DataCall;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.settings.SettingItem;

import java.util.List;

public interface IPluginsController {

    /**
     * Find a plugin by the given id
     */
    @Nullable
    public ILockScreenPlugin getPluginById(@Nullable String key);

    @NonNull
    public DataCall<List<SettingItem>, RuntimeException> getPluginInterfacesAsync();
}
