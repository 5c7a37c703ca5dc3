package com.evririo.silentupgrade.agent;

/**
 * Watches the silent upgrades that {@link UpgradeHelper} starts.
 */
public interface IUpgradeWatcher {
}
