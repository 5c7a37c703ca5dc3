package com.evririo.lockscreen.plugins.rss.engine.yahoo.model;

import com.evririo.lockscreen.utils.KeepClass;

import java.io.Serializable;
import java.util.List;

/**
 * An article's image in the sizes the server offers.
 */
public class Image implements KeepClass, Serializable {
    public List<ImageResolution> resolutions;
}
