/*
 * Converts stickers saved under older preference keys into the StickerInfo format and removes the
 * older keys. migrate first checks that index 0 still has an old resource id and no new-format
 * entry. It then walks every stored index, looks up the old numeric drawable id in a fixed table
 * of resource names, and rebuilds a StickerResource from that name. From that it saves a
 * StickerInfo, with the old plugin and package names, at the same index. All writes and removals
 * go through one editor that is applied at the end.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Performance;

public class StickersMigrator {
    private static final String TAG = StickersMigrator.class.getSimpleName();

    private final SharedPreferences preferences;
    private final Context context;

    public StickersMigrator(final Context context) {
        this.context = context;

        // Old and new keys live in this one preferences file, so a single editor can write the new
        // entries and remove the old ones together.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void migrate() {
        final Performance.Trace tracer = Performance.Trace.getNull();
        // Number of stored stickers; with none stored, the branch is skipped and nothing changes.
        final int stickerCount = preferences.getInt("STICKER_LIST_SIZE", 0);
        // Both conditions must hold. The check looks only at index 0, so a list whose first slot
        // is already in the new format is treated as migrated.
        if (needsMigration() && stickerCount > 0) {
            // Built only inside this branch, so runs with nothing to migrate skip the table.
            final SparseArray<String> resNames = buildResourceNames();
            SharedPreferences.Editor editor = preferences.edit();
            SurfaceView.getInstance().invalidateView();
            for (int index = 0; index < stickerCount; index++) {
                // Old keys append the index with no separator, e.g. "STICKER_RES_ID3" for index 3,
                // while StickerInfo writes "stkr_STICKER_PLUGIN_NAME_3". Because the names differ,
                // old and new entries coexist until the removals below.
                final int old_resId = preferences.getInt("STICKER_RES_ID" + Integer.toString(index), 0);
                // Zero is the default for a missing key; such slots are not converted, but their
                // old keys are still removed below.
                if(old_resId != 0) {
                    String resName = resNames.get(old_resId);
                    // An id absent from the table, or a name StickerResource cannot resolve, means
                    // nothing is written for that sticker, yet its old keys are still removed.
                    if (resName != null) {
                        final StickerResource imageData = StickerResource.fromResourceName(resName, context);
                        if (imageData != null) {
                            // The empty-string defaults keep the new StickerInfo free of null
                            // names.
                            final String pluginName = preferences.getString("STICKER_PLUGIN_NAME" + Integer.toString(index), "");
                            final String packageName = preferences.getString("STICKER_PACKAGE_NAME" + Integer.toString(index), "");
                            final StickerInfo stickerInfo = new StickerInfo(packageName, imageData, pluginName);
                            // Writes the new keys at the same index into the shared editor;
                            // nothing is stored until apply runs.
                            stickerInfo.save(editor, index);
                            Logger.debugFormat(TAG, "convertOldPersistencyModel: old_resId=%s stickerInfo=%s", old_resId, stickerInfo);
                        }
                    }
                }

                // Removing deprecated keys
                editor.remove("STICKER_RES_ID" + Integer.toString(index));
                editor.remove("STICKER_PLUGIN_NAME" + Integer.toString(index));
                editor.remove("STICKER_URL" + Integer.toString(index));
                editor.remove("STICKER_PACKAGE_NAME" + Integer.toString(index));
                // This key has no index suffix, so the same single key is removed on every pass.
                editor.remove("STICKER_RES_NAME");
            }

            // apply writes to disk asynchronously, but reads through this preferences object see
            // the converted entries as soon as it returns.
            editor.apply();
        }
        // Runs whether or not any migration took place.
        tracer.done();
    }
    /**
     * True when index 0 still has an old resource id and StickerInfo.load finds no new-format
     * entry there. After a successful run the old key is gone, so a second run does nothing.
     */
    private boolean needsMigration() {
        return preferences.contains("STICKER_RES_ID" + Integer.toString(0)) &&
            StickerInfo.load(preferences, 0, context) == null;
    }

    /**
     * Maps drawable ids, as stored by older entries, to the resource names that
     * StickerResource.fromResourceName resolves. Lookup is by id, and an id not listed here yields
     * null.
     */
    private static SparseArray<String> buildResourceNames() {
        // The capacity of 128 only pre-sizes the array; more entries still fit.
        final SparseArray<String> result = new SparseArray<String>(128);

        // SparseArray.append is cheapest when keys arrive in increasing order but accepts any
        // order; if an id repeats, only its last name is kept.
        result.append(R.drawable.icon_search_in_ring, "stickers_cats_01");
        result.append(R.drawable.icon_selfy_camera_btn, "stickers_cats_02");
        result.append(R.drawable.icon_set_app_notifications, "stickers_cats_03");
        result.append(R.drawable.icon_should_upgrade_dialog, "stickers_cats_04");
        result.append(R.drawable.icon_sport, "stickers_cats_05");
        result.append(R.drawable.icon_sport_color, "stickers_cats_07");
        result.append(R.drawable.icon_stickers, "stickers_cats_08");
        result.append(R.drawable.icon_stickers_color, "stickers_cats_09");
        result.append(R.drawable.icon_tmobile, "stickers_cats_10");
        result.append(R.drawable.icon_tmobile_color, "stickers_cats_11");
        result.append(R.drawable.icon_trashcan, "stickers_cats_12");
        result.append(R.drawable.icon_trashcan_hover, "stickers_cats_13");
        result.append(R.drawable.icon_trashcan_normal, "stickers_cats_14");
        result.append(R.drawable.icon_unlock, "stickers_cats_15");
        result.append(R.drawable.icon_video, "stickers_cats_16");
        result.append(R.drawable.icon_video_color, "stickers_cats_17");
        result.append(R.drawable.icon_vodafone, "stickers_cats_18");
        result.append(R.drawable.icon_vodafone_color, "stickers_cats_19");
        result.append(R.drawable.icon_weather, "stickers_cats_20");
        result.append(R.drawable.icon_weather_color, "stickers_faceparts_01");
        result.append(R.drawable.icon_wibbitz_rss, "stickers_faceparts_02");
        result.append(R.drawable.icon_wibbitz_rss_color, "stickers_faceparts_03");
        result.append(R.drawable.icon_yahoo_rss, "stickers_faceparts_04");
        result.append(R.drawable.icon_yahoo_rss_color, "stickers_faceparts_05");
        result.append(R.drawable.icon_yahoonews, "stickers_faceparts_06");
        result.append(R.drawable.icon_yahoonews_color, "stickers_faceparts_07");
        result.append(R.drawable.icon_yahooomg, "stickers_faceparts_08");
        result.append(R.drawable.icon_yahooomg_color, "stickers_faceparts_09");
        result.append(R.drawable.icon_youtube, "stickers_faceparts_10");
        result.append(R.drawable.icon_youtube_color, "stickers_faceparts_11");
        result.append(R.drawable.image_nocover, "stickers_faceparts_12");
        result.append(R.drawable.indicator_arrow, "stickers_faceparts_13");
        result.append(R.drawable.indicator_bg_bottom, "stickers_faceparts_14");
        result.append(R.drawable.indicator_bg_top, "stickers_faceparts_15");
        result.append(pl.melnolia.saggitarius.R.drawable.info_active, "stickers_faceparts_16");
        result.append(pl.melnolia.saggitarius.R.drawable.info_not_active, "stickers_faceparts_17");
        result.append(R.drawable.lamp_green, "stickers_faceparts_18");
        result.append(R.drawable.lamp_white, "stickers_faceparts_19");
        result.append(R.drawable.light_ball, "stickers_faceparts_20");
        result.append(R.drawable.list_focused_holo, "stickers_faceparts_21");
        result.append(R.drawable.list_item, "stickers_faceparts_22");
        result.append(R.drawable.list_item_normal, "stickers_faceparts_23");
        result.append(R.drawable.list_item_selected, "stickers_faceparts_25");
        result.append(R.drawable.list_item_selected_white, "stickers_faceparts_26");
        result.append(R.drawable.list_selector_disabled_holo_dark, "stickers_faceparts_27");
        result.append(R.drawable.list_selector_white, "stickers_faceparts_28");
        result.append(R.drawable.loading, "stickers_faceparts_29");
        result.append(R.drawable.loading_padded, "stickers_faceparts_30");
        result.append(R.drawable.lock, "stickers_faceparts_31");
        result.append(R.drawable.lock_proportional, "stickers_puzzle1_1");
        result.append(R.drawable.logo_outbrain, "stickers_puzzle1_2");
        result.append(R.drawable.logo_outbrain_small, "stickers_puzzle1_3");
        result.append(pl.melnolia.saggitarius.R.drawable.max_new, "stickers_puzzle1_4");
        result.append(R.drawable.mc_toolbar_icon, "stickers_puzzle1_5");
        result.append(R.drawable.menu_btn_check, "stickers_puzzle1_6");
        result.append(R.drawable.menu_checkbox_empty, "stickers_xmas_01");
        result.append(R.drawable.menu_checkbox_full, "stickers_xmas_02");
        result.append(R.drawable.menu_icon, "stickers_xmas_03");
        result.append(R.drawable.menu_open_icon, "stickers_xmas_04");
        result.append(com.facebook.R.drawable.messenger_bubble_large_blue, "stickers_xmas_05");
        result.append(com.facebook.R.drawable.messenger_bubble_large_white, "stickers_xmas_06");
        result.append(com.facebook.R.drawable.messenger_bubble_small_blue, "stickers_xmas_07");
        result.append(com.facebook.R.drawable.messenger_bubble_small_white, "stickers_xmas_08");
        result.append(com.facebook.R.drawable.messenger_button_blue_bg_round, "stickers_xmas_09");
        result.append(com.facebook.R.drawable.messenger_button_blue_bg_selector, "stickers_xmas_10");
        result.append(com.facebook.R.drawable.messenger_button_send_round_shadow, "stickers_xmas_11");
        result.append(com.facebook.R.drawable.messenger_button_white_bg_round, "stickers_xmas_12");
        result.append(com.facebook.R.drawable.messenger_button_white_bg_selector, "stickers_xmas_13");
        result.append(pl.melnolia.saggitarius.R.drawable.min_new, "stickers_xmas_14");
        result.append(R.drawable.missed_event_template_background, "stickers_xmas_15");
        result.append(R.drawable.mobitech_search_icon, "stickers_xmas_16");
        return result;
    }

}
