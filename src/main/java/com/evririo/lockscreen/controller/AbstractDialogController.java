/*
 * Lets subclasses show at most one dialog at a time through the DrawController, which reports
 * dismissals back here; after showDialog, further dialogs are refused until onDismiss sees that
 * same dialog.
 */
package com.evririo.lockscreen.controller;

import android.app.Dialog;
import android.content.DialogInterface;

import com.evririo.lockscreen.settings.SettingsDismissListener;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * The purpose of class to work with dialogs
 *
 */
public abstract class AbstractDialogController implements SettingsDismissListener {
																					
	private Dialog activeDialog;
	private boolean canShowDialog = true;
	protected DrawController drawController;

	public AbstractDialogController(DrawController drawController) {
		this.drawController = drawController;
		// Registering here is what makes onDismiss fire; without it canShowDialog would stay false
		// after the first dialog.
		this.drawController.registerDismissListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Allow a new dialog only once the active one was dismissed
		if (activeDialog == null) {
			canShowDialog = true;
			return;
		}
		// A dismissal of any other dialog is ignored, so it cannot unlock showing while the active
		// one is still up.
		if (activeDialog.equals(dialog)) {
			activeDialog = null;
			canShowDialog = true;
		}
	}

	protected void showDialog(Dialog dialog) {
		if (canShowDialog) {
			activeDialog = dialog;
			drawController.showDialog(activeDialog);
			canShowDialog = false;
		}
	}
	
	public abstract void onChildSelected(BaseChild selectedChild);
}
