package com.evririo.lockscreen.plugins.startergallery;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades and slightly shrinks the gallery pages as they leave the centre.
 */
public class GalleryPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        final float distance = Math.min(Math.abs(position), 1f);
        page.setAlpha(1f - 0.5f * distance);
        final float scale = 1f - 0.1f * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
