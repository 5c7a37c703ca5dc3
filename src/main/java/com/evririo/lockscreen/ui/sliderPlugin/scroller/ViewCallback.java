/*
 * Callback that receives one View per call.
 */
package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.view.View;

public interface ViewCallback {
	void onView(View v);
}
