/*
 * A swipeable shortcut icon that measures drags differently in portrait and landscape, using two
 * thresholds fixed when it is built. The constructor reads the orientation once and tints the icon
 * with the theme's icon color by multiply. computeDistance chooses the end point of a drag for the
 * current orientation. performSelect fires selection and activation together when selection is
 * allowed.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.utils.ViewUtils;

/**
 * Shortcut button which change drag behavior according to the device orientation.
 *
 */

public class OrientedIconButton extends SwipeableIcon {

    private boolean isPortrait = true;

    private float landscapeThreshold;

    private float portraitThreshold;

    public OrientedIconButton(Context context, Drawable opening, boolean withGap, int index, float widtThreshold, float heightThreshold) {
        super(context, opening, withGap, index);
        landscapeThreshold = widtThreshold;
        portraitThreshold = heightThreshold;
        // isPortrait is written only here, so the drag mode stays fixed for the life of this
        // object.
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        opening.setColorFilter(new PorterDuffColorFilter(Application.getInstance().getThemeManager().getCurrentTheme().getIconsColor(), PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected int computeDistance(int x1, int y1, int x2, int y2) {

        int x, y;
        if (isPortrait) {
            x = x2;
            // In portrait the horizontal move always counts. With getY() 100 and threshold 300 the
            // cutoff is 200, so a drag starting at y1 250 uses y1 and only horizontal movement
            // counts.
            y = y1 > (getY() + portraitThreshold) / 2 ? y1 : y2;
        } else {
            // In landscape the larger of x1 and x2 is used, so a leftward drag adds no horizontal
            // distance.
            x = x2 > x1 ? x2 : x1;
            y = y1 > (getY() + landscapeThreshold) / 2 ? y1 : y2;
        }

        return ViewUtils.distance(x1, y1, x, y);
    }

    @Override
    protected boolean performSelect() {
        boolean retVal = false;
        // This proceeds when there is no unique selector, or this icon is the selected one;
        // selected is reported before activated.
        if (mUniqueSelectorObserver == null || mUniqueSelectorObserver.isSelected(this)) {
            mActionListener.onChildSelected(this);
            mActionListener.onChildActivated(this);
            retVal = true;
        }
        return retVal;
    }
}
