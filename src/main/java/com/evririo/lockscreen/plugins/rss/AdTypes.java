/*
 * Lists the ad networks and formats a configuration can name. Each constant holds the same string
 * as its Gson serialized name, and getValue returns it.
 */
package com.evririo.lockscreen.plugins.rss;

import com.evririo.lockscreen.utils.KeepClass;
import com.google.gson.annotations.SerializedName;

/**
 * Supported ad types; the serialized names are the values used in the ad configuration.
 */
public enum AdTypes implements KeepClass {
    @SerializedName("Yahoo")
    YAHOO("Yahoo"),
    @SerializedName("Facebook")
    FACEBOOK("Facebook"),
    @SerializedName("AdMob")
    ADMOB("AdMob"),
    @Deprecated
    @SerializedName("Yume_preroll")
    YUME_PREROLL("Yume_preroll"),                               // option deprecated
    @Deprecated
    @SerializedName("Yume_midroll")
    YUME_MIDROLL("Yume_midroll"),                               // option deprecated
    @SerializedName("Mobitech_banner")
    MOBITECH_BANNER("Mobitech_banner"),
    @SerializedName("Mobitech_next_article")
    MOBITECH_NEXT_ARTICLE("Mobitech_next_article");


    private String mValue;


    private AdTypes(String value) {
        mValue = value;
    }


    public String getValue() {
        return mValue;
    }
}
