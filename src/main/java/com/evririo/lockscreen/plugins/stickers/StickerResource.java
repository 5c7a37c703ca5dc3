/*
 * Holds a drawable's resource id together with its name, and stores only the name in
 * SharedPreferences under a key built from an integer slot id. Loading resolves the name back to
 * an id through Resources.getIdentifier, so the id is looked up fresh on each load.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The class responsible for keeping and serializing the Stickers.
 */
public class StickerResource {

  /**
   * NONE uses id -1 and an empty name; it equals only itself or null and always hashes to 0.
   */
  public static final StickerResource NONE = new StickerResource(-1, "") {
    @Override
    public boolean equals(Object obj) {
      return obj == this || obj == null;
    }

    @Override
    public int hashCode() {
      return 0;
    }
  };

  public static StickerResource load(SharedPreferences prefs, Context context, int id) {
    String prefName = buildPrefKey("STICKER_RES_NAME", id);
    // Returns null, not NONE, when nothing was saved for this id.
    if (!prefs.contains(prefName)) {
      return null;
    }

    return fromResourceName(prefs.getString(prefName, ""), context);
  }

  public static StickerResource fromResourceName(String resName, Context context) {
    int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

    // getIdentifier returns 0 when no drawable with that name exists in the app's package, so an
    // unknown or empty name gives null.
    if (0 == resId) {
      return null;
    }

    return new StickerResource(resId, resName);
  }

  private static String buildPrefKey(String what, int id) {
    // Locale.US keeps the digits ASCII; for example, id 3 gives "stkr_STICKER_RES_NAME_3".
    return String.format(Locale.US, "stkr_%s_%d", what, id);
  }

  private final int resId;
  private final String resName;

  private StickerResource(int resId, String resName) {
    this.resId = resId;
    this.resName = resName;
  }

  public int getResId() {
    return resId;
  }

  public String getResName() {
    return resName;
  }

  public SharedPreferences.Editor save(SharedPreferences.Editor editor, int id) {
    editor.putString(buildPrefKey("STICKER_RES_NAME", id), getResName());
    return editor;
  }

  @Override
  public String toString() {
    return "[resId=" + resId + ", resName=" + resName + "]";
  }
}
