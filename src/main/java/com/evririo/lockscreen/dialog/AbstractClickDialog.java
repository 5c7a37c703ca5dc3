/*
 * Base alert dialog for click-driven dialogs: it keeps the listener that subclasses attach to
 * their buttons, has subclasses add their UI just before the dialog is created, and offers a
 * shortcut to this app's market page.
 */
package com.evririo.lockscreen.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evririo.lockscreen.utils.AppUtils;

public abstract class AbstractClickDialog extends AlertDialog {
    protected DialogInterface.OnClickListener clickListener;

    protected AbstractClickDialog(Context context, DialogInterface.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    abstract protected void addUiElements();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the title, message and buttons are already set when
        // AlertDialog lays itself out from them.
        addUiElements();
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the market listing for this app's own package.
     */
    protected void rateApp() {
        String appPackageName = getContext().getPackageName();
        AppUtils.openMarket(getContext(), appPackageName);
    }
}
