/*
 * Immutable pair of an integer version code and its display name, both fixed at construction.
 */
package com.evririo.lockscreen;

public class AppVersion {
    public final int versionCode;
    public final String versionName;

    public AppVersion(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
