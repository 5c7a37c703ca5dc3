package com.evririo.lockscreen.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.ui.SwipeableIcon;
import com.evririo.lockscreen.ui.utils.ViewUtils;

/**
 * Icon whose distance checks are clamped depending on the screen orientation.
 */
class OrientationClampedButton extends SwipeableIcon {

	private boolean isPortrait;
	private final int thresholdX;
	private final int thresholdY;

	OrientationClampedButton(Context context, Drawable drawable, boolean deleteButton, int id, int thresholdX, int thresholdY) {
		super(context, drawable, deleteButton, id);
		this.thresholdX = thresholdX;
		this.thresholdY = thresholdY;
		// Orientation is read only once here; a later rotation does not change which clamping
		// applies.
		isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	protected int computeDistance(int source_x, int source_y, int target_x, int target_y) {
		// Override to fix orientation issues - clamp values when checking distance
		if (isPortrait) {
			// The threshold is the midpoint between the icon's x and thresholdX; touches left of
			// it ignore horizontal movement.
			if (source_x < (getX() + thresholdX) / 2) {
				// Limit horizontal diff
				target_x = source_x;
			}
			// In portrait only downward movement counts toward the distance.
			if (target_y <= source_y)
				// Limit upwards diff
				target_y = source_y;
		} else {
			// In landscape only rightward movement counts toward the distance.
			if (target_x <= source_x)
				// Limit leftwards diff
				target_x = source_x;
			if (source_y < (getY() + thresholdY) / 2)
				// Limit upwards diff
				target_y = source_y;
		}
		return ViewUtils.distance(source_x, source_y, target_x, target_y);
	}
}
