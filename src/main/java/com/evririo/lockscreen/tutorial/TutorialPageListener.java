package com.evririo.lockscreen.tutorial;

import android.support.v4.view.ViewPager;

/**
 * Used by tutorial viewPager to handle page changes
 *
 */
public interface TutorialPageListener extends ViewPager.OnPageChangeListener {
}
