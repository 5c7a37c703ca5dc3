/*
 * Applies the SwipeableIcon rule only: an icon stops animating and its scale is reset while
 * another child is selected, and otherwise it animates on both axes.
 */
package com.evririo.lockscreen.ui.child;

import com.evririo.lockscreen.ui.SwipeableIcon;

public class ChildSelectionObserver extends UniqueSelectorObserver {

    public ChildSelectionObserver() {
    }

    @Override
    protected void onChildChanged(BaseChild child) {
        if (child instanceof SwipeableIcon) {
            if (!hasSelected()) {
                ((SwipeableIcon) child).setAnimateAxes(true, true);
            } else if (!isSelected(child)) {
                ((SwipeableIcon) child).setAnimateAxes(false, false);
                ((SwipeableIcon) child).resetScale();
            } else {
                ((SwipeableIcon) child).setAnimateAxes(true, true);
            }
        }
    }
}
