package com.evririo.lockscreen.launcher;

/**
 * Notify about result of launcher choice dialog
 */
public abstract class LauncherResultCallback {
    /**
     * @param isResultOkay
     *          false if the user cancelled the launcher wizard.
     */
    public abstract void onResult(boolean isResultOkay);
}
