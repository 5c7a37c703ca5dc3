/*
 * Identifies a theme: non-null package name and description, plus a version that may be null.
 */
package com.evririo.lockscreen.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ThemeInfo {
	@NonNull
	String getPackageName();

	@Nullable
	String getVersion();

	/**
	 * @return non null theme description
	 */
	@NonNull
	String getDescription();

}
