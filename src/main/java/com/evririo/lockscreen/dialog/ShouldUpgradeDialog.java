/*
 * Upgrade-required alert with a title, an icon, a message and a single positive button wired to
 * the listener given at construction, so that listener never receives a negative click from this
 * dialog.
 */
package com.evririo.lockscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

public class ShouldUpgradeDialog extends AbstractClickDialog {
    /**
     * Kept so addUiElements can load strings from the context passed to the constructor.
     */
    private Context mContext;

    public ShouldUpgradeDialog(Context context, DialogInterface.OnClickListener clickListener) {
        super(context, clickListener);
        mContext = context;

        Logger.debug("ShouldUpgradeDialog", "ShouldUpgradeDialog created.");
    }

    @Override
    protected void addUiElements() {
        Logger.debug("ShouldUpgradeDialog", "addUiElements called.");
        setTitle(mContext.getString(R.string.should_upgrade_dialog_title));
        setIcon(R.drawable.icon_should_upgrade_dialog);
        setMessage(mContext.getString(R.string.should_upgrade_dialog_text));
        setButton(DialogInterface.BUTTON_POSITIVE,
                mContext.getString(R.string.should_upgrade_dialog_upgrade_button), clickListener);
        Logger.debug("ShouldUpgradeDialog", "addUiElements done.");
    }
}
