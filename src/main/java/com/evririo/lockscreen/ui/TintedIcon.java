/*
 * Provides a swipeable icon tinted with the current theme's icon color, whose drag distance counts
 * only movement in one direction. The constructor applies a MULTIPLY color filter and records the
 * orientation once. computeDistance then moves the touch coordinates onto the center before
 * measuring, and performSelect fires both listener callbacks only when the selector observer
 * allows it.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.utils.ViewUtils;

public class TintedIcon extends SwipeableIcon {
	private boolean portrait = true;
	private float edgeThreshold;
	private float centerOffset;

    //TODO java doc: what are edgeTheshold and centerOffset for?
	public TintedIcon(Context context, Drawable drawable, boolean applyAnimation, int id, float edgeTheshold, float centerOffset) {
		super(context, drawable, applyAnimation, id);
	
		this.edgeThreshold = edgeTheshold;
		this.centerOffset = centerOffset;
		
		// TODO: Maybe multiply, accumulate, etc. modes are better for themes having clear master drawable.
		drawable.setColorFilter(new PorterDuffColorFilter(Application.getInstance().getThemeManager().getCurrentTheme().getIconsColor(), PorterDuff.Mode.MULTIPLY));
		// Read only here, so a rotation after construction keeps the old axis rules.
		portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	@Override
	protected int computeDistance(int centerX, int centerY, int x, int y) {
        // Collapsing a coordinate to the center removes that axis from the distance. For example,
        // in portrait with center (100,200), getX() 50, edgeThreshold 100 and touch (130,150): 100
        // > 75 sets x to 100, and 150 <= 200 sets y to 200, so both axes are dropped.
        if (portrait) {
            if (centerX > (getX() + edgeThreshold) / 2.0f) {
                x = centerX;
            }
            if (y <= centerY) {
                y = centerY;
            }
        } else {
            if (x <= centerX) {
                x = centerX;
            }
            if (centerY > (getY() + edgeThreshold) / 2.0f) {
                y = centerY;
            }
        }

        return ViewUtils.distance(centerX, centerY, x, y);
	}

	@Override
	protected boolean performSelect() {
		boolean selectionSucceeded = true;
		// A null observer means no uniqueness check. Otherwise both callbacks run only if the
		// observer reports this icon as selected.
		if ((mUniqueSelectorObserver == null) || mUniqueSelectorObserver.isSelected(this)) {
			mActionListener.onChildSelected(this);
			mActionListener.onChildActivated(this);
		}
		else
			selectionSucceeded = false;
		return selectionSucceeded;
	}

	@Override
	public int getX() {
		return offset.x;
	}

	@Override
	public int getY() {
		return offset.y;
	}
}
