package com.evririo.lockscreen.settings;

import android.content.DialogInterface;

/**
 * Receives the dismiss event of a settings dialog.
 */
public interface SettingsDismissListener {
	/**
	 * Same signature as DialogInterface.OnDismissListener, so one implementer can serve both.
	 */
	void onDismiss(DialogInterface dialog);
}
