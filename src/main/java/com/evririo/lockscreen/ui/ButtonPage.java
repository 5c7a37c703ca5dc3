/*
 * A page that, once idle, runs the base page's idle handling and then restores full opacity to its
 * phone buttons.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;

import com.evririo.lockscreen.ui.child.BaseChild;

public class ButtonPage extends BasePage {

    /**
     * Constructs the page and initializes the contents.
     */
    public ButtonPage(Context context, BaseChild parent, int borderWidth) {
        super(context, parent, borderWidth);
    }

    @Override
    protected void onIdle() {
        super.onIdle();
        for (BaseChild child : mChilds) {
            // Other child types are skipped; each phone button gets alpha factor 1f.
            if (child instanceof PhoneButton) {
                ((PhoneButton) child).setAlphaFactor(1f);
            }
        }

    }

}
