/*
 * Pairs a StickerResource with the ids of the plugin and package it came from, and reads or writes
 * all three under per-index preference keys. load returns null when no resource is stored at that
 * index, so callers can use it to test whether a slot holds a new-format entry.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class StickerInfo {

    private final StickerResource imageData;
    private final String pluginId;
    private final String packageId;

    /**
     * Example: buildKey("STICKER_PLUGIN_NAME", 2) yields "stkr_STICKER_PLUGIN_NAME_2"; Locale.US
     * keeps the index in ASCII digits whatever the device locale.
     */
    private static String buildKey(String baseKey, int index){
            return String.format(Locale.US, "stkr_%s_%d", baseKey, index);
    }

    public static StickerInfo load(final SharedPreferences sharedPreferences, final int index, final Context context){
        StickerInfo result = null;
        final StickerResource imageData = StickerResource.load(sharedPreferences, context, index);
        if(imageData != null){
            // Missing names fall back to placeholder strings rather than null.
            final String sourceName = sharedPreferences.getString(buildKey("STICKER_PACKAGE_NAME", index), "unknown_package");
            final String pluginName = sharedPreferences.getString(buildKey("STICKER_PLUGIN_NAME", index), "unknown_plugin");
            result = new StickerInfo(sourceName, imageData, pluginName);
        }

        return result;
    }

    public StickerInfo(final String packageId, final StickerResource imageData, final String pluginId) {
        this.imageData = imageData;
        this.pluginId = pluginId;
        this.packageId = packageId;
    }

    public int getResId() {
        return imageData.getResId();
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getImageName(){
        return imageData.getResName();
    }

    /**
     * Writes into the editor without committing, so the caller decides when to apply; the image
     * data is written first, and its returned editor then receives both names.
     */
    public SharedPreferences.Editor save(SharedPreferences.Editor editor, final int index){
        editor = imageData.save(editor, index);
        editor.putString(buildKey("STICKER_PLUGIN_NAME", index), pluginId);
        editor.putString(buildKey("STICKER_PACKAGE_NAME", index), packageId);
        return editor;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("[imageData=").append(imageData)
            .append(", pluginId=").append(pluginId)
            .append(", stickersPackageId=").append(packageId)
            .append("]").toString();
    }
}
