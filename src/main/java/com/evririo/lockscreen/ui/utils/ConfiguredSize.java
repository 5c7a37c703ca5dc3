/*
 * ImageSize that also carries a Bitmap.Config, which BitmapDecoder.decodeViaCacheFile uses as the
 * preferred decode config instead of RGB_565.
 */
package com.evririo.lockscreen.ui.utils;

import android.graphics.Bitmap;

public class ConfiguredSize extends ImageSize {
    private Bitmap.Config              config;

    public ConfiguredSize(int width, int height, Bitmap.Config config) {
        super(width, height);
        this.config = config;
    }

    public Bitmap.Config getConfig() {
        return config;
    }
}
