/*
 * Carries a starter name and an interval string. SerializedName ties the m-prefixed fields to the
 * JSON keys starterName and interval, so Gson reads and writes them under those names.
 */
package com.evririo.start.server.recommender.model;

import com.evririo.lockscreen.utils.KeepClass;
import com.google.gson.annotations.SerializedName;

public class GlowingData implements KeepClass {

    private static final String TAG = GlowingData.class.getSimpleName();

    @SerializedName("starterName")
    private String mStarterName;
    @SerializedName("interval")
    private String mInterval;

    public GlowingData(String starterName, String interval) {
        mStarterName = starterName;
        mInterval = interval;
    }

    public String getinterval() {
        return mInterval;
    }

    public void setinterval(String interval) {
        this.mInterval = interval;
    }

    public String getstarterName() {
        return mStarterName;
    }

    public void setstarterName(String starterName) {
        this.mStarterName = starterName;
    }


}
