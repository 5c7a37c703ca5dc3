/*
 * Remembers the most recent popup menu it shows so dismissMenu can close it, and forgets it once
 * that menu reports dismissal.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.widget.PopupMenu;

class PopupMenuController implements PopupMenu.OnDismissListener, StarterGalleryAdapter.MenuView {
    private PopupMenu currentMenu;

    @Override
    public void showMenu(PopupMenu menu) {
        currentMenu = menu;
        if (currentMenu != null) {
            currentMenu.setOnDismissListener(this);
            currentMenu.show();
        }
    }

    @Override
    public void dismissMenu() {
        if (currentMenu != null) {
            currentMenu.dismiss();
        }
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        // The identity check stops a late dismissal of an older menu from clearing the newer one.
        if (currentMenu == menu) {
            currentMenu = null;
        }
    }
}
