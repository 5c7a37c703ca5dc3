/*
 * Reacts to selection changes within a group. PhoneButtons get an alpha factor of 1 when nothing
 * is selected or when they are the selected one, and 0.25 when another child is selected.
 * SwipeableIcons animate on both axes unless another child is selected; in that case they stop
 * animating and their scale is reset. Other child types are ignored.
 */
package com.evririo.lockscreen.ui.child;

import com.evririo.lockscreen.ui.PhoneButton;
import com.evririo.lockscreen.ui.SwipeableIcon;
import com.evririo.lockscreen.utils.Logger;

public class ButtonSelectionObserver extends UniqueSelectorObserver {

    private static final String TAG = ButtonSelectionObserver.class.getSimpleName();

    private float normalScale = 1.0f;
    private float dimmedScale = 0.25f;

    @Override
    protected void onChildChanged(BaseChild child) {

        if (child instanceof PhoneButton) {
            Logger.debug(TAG, "notifySelectChange child: " + child);
            if (!hasSelected()) {
                ((PhoneButton) child).setAlphaFactor(normalScale);
            } else if (!isSelected(child)) {
                ((PhoneButton) child).setAlphaFactor(dimmedScale);
            } else {
                ((PhoneButton) child).setAlphaFactor(normalScale);
            }
        } else if (child instanceof SwipeableIcon) {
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
