/*
 * Describes the next-article web view behaviour for one target starter. Gson builds it from a
 * GeneralSetter's JSON data when that setter's data type is WEBURL_NEXT_ARTICLE, and the enabled
 * flag is taken from the setter rather than from the JSON.
 */
package com.evririo.start.server.recommender.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.utils.KeepClass;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Handles information about behaviour of the web view for the "next article"
 */
public class NextArticleData implements KeepClass {
    private static final String DATA_TYPE = "WEBURL_NEXT_ARTICLE";

    @SerializedName("targetStarter")
    private String mTargetStarter;

    @SerializedName("sourceParam")
    private String mSourceParam;

    @SerializedName("screen")
    private int mScreen;

    /**
     * Has no SerializedName; fromSetter overwrites any parsed value with the setter's enabled
     * flag.
     */
    private boolean mEnabled;


    public String getTargetStarter() {
        return mTargetStarter;
    }

    public void setTargetStarter(String targetStarter) {
        mTargetStarter = targetStarter;
    }

    public String getSourceParam() {
        return mSourceParam;
    }

    public void setSourceParam(String sourceParam) {
        mSourceParam = sourceParam;
    }

    public int getScreen() {
        return mScreen;
    }

    public void setScreen(int screen) {
        mScreen = screen;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public static NextArticleData fromSetter(@NonNull GeneralSetter generalSetter, @NonNull Gson gson) {
        // Gson returns null for null or empty data. In that case this method returns null, which
        // isValid treats as invalid.
        NextArticleData result = gson.fromJson(generalSetter.getData(), NextArticleData.class);
        if (result != null) {
            result.setEnabled(generalSetter.isEnable());
        }
        return result;
    }

    public static boolean isValid(NextArticleData nextArticleData) {
        // Requires a non-empty target starter and source param. mScreen is not checked, so a
        // missing screen parses as 0 and still passes.
        if (nextArticleData == null || TextUtils.isEmpty(nextArticleData.getTargetStarter()) ||
                TextUtils.isEmpty(nextArticleData.getSourceParam())) {
            return false;
        }

        return true;
    }

    public static boolean isNextArticleDataType(@NonNull GeneralSetter generalSetter) {
        // Calls equals on the setter's data type, so that type must be non-null here.
        return generalSetter.getDataType().equals(DATA_TYPE);
    }
}
