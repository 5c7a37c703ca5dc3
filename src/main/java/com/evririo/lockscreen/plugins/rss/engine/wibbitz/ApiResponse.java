package com.evririo.lockscreen.plugins.rss.engine.wibbitz;

import com.evririo.lockscreen.utils.KeepClass;

import java.io.Serializable;
import java.util.List;

/**
 * The Wibbitz feed URL's answer (read by Gson): its main play list.
 */
public class ApiResponse implements KeepClass, Serializable {
    private List<VideoArticle> wibbitzMainPlayList;

    public List<VideoArticle> getWibbitzMainPlayList() {
        return wibbitzMainPlayList;
    }
}
