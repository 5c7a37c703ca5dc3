package com.evririo.lockscreen.plugins.rss.engine.yahoo.model;

import com.evririo.lockscreen.utils.KeepClass;

import java.io.Serializable;

/**
 * One size of an article's image.
 */
public class ImageResolution implements KeepClass, Serializable {
    public String tag;
    public String url;
    public int width;
    public int height;
}
