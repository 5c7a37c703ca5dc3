/*
 * Shows a prompt offering an app upgrade. The title, message and the upgrade and decline buttons
 * come from string resources, and both buttons are wired to the single click listener handed to
 * the superclass.
 */
package com.evririo.lockscreen.upgrade;

import android.content.Context;
import android.content.DialogInterface;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.dialog.AbstractClickDialog;
import com.evririo.lockscreen.utils.Logger;

public class UpgradeSuggestionDialog extends AbstractClickDialog {

	/**
	 * Kept so addUiElements can resolve string resources.
	 */
	private Context mContext;
	
	public UpgradeSuggestionDialog(Context context, DialogInterface.OnClickListener onClickListener) {
		super(context, onClickListener);
		Logger.debug("UpgradeSuggestionDialog", "UpgradeSuggestionDialog created.");
		mContext = context;
	}

	@Override
	protected void addUiElements() {
		Logger.debug("UpgradeSuggestionDialog", "addUiElements called.");
		
		setTitle(mContext.getString(R.string.upgrade_suggestion_title));
		setMessage(mContext.getString(R.string.upgrade_suggestion_text));
		// Both buttons share one listener, so it must distinguish them by the which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.upgrade_suggestion_upgrade_button), clickListener);
		setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.upgrade_suggestion_no_button), clickListener);
		
		Logger.debug("UpgradeSuggestionDialog", "addUiElements done.");
	}

}
