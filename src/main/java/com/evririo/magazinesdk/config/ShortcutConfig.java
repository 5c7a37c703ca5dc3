package com.evririo.magazinesdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

public class ShortcutConfig {
    @SerializedName("animation_hint_interval")
    public int animationHintInterval;
    public boolean shortcutAvailable;

    /**
     * Defaults are "unavailable" and a hint interval of 200. Gson uses this no-arg constructor, so
     * any field missing from the JSON keeps its default.
     */
    private ShortcutConfig() {
        this.shortcutAvailable = false;
        this.animationHintInterval = 200;
    }

    public static ShortcutConfig parse(Gson gson, Recommendation recommendation) throws JsonParseException {
        // Throws JsonParseException on malformed data. Availability always comes from the
        // recommendation's enable flag, never from the JSON itself.
        ShortcutConfig shortcutConfig = gson.fromJson(recommendation.data, ShortcutConfig.class);
        shortcutConfig.shortcutAvailable = recommendation.enabled;
        return shortcutConfig;
    }

    public static ShortcutConfig load(Context context) {
        ShortcutConfig shortcutConfig = new ShortcutConfig();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_SHORTCUT", 0);
        shortcutConfig.shortcutAvailable = sharedPreferences.getBoolean("shortcut_available_key", false);
        shortcutConfig.animationHintInterval = sharedPreferences.getInt("animation_hint_interval_key", 200);
        return shortcutConfig;
    }
}
