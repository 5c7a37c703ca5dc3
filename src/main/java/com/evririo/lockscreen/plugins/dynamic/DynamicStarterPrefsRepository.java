/*
 * A deprecated store that keeps dynamic starter data in the default SharedPreferences. It holds a
 * comma-joined list of known keys, a counter of ids handed out, one int id per starter name, and
 * each originator setter as JSON under "dynamicPluginJason_" plus the name. New ids are the
 * counter plus 1001, while RssPluginId keys keep their enum ids. getSetter and isDynamicStarter
 * work on the prefixed JSON keys that getPluginKeys lists. Icons are PNG files in the app's
 * private "dynamicIcons" directory, under the same names the database repository uses. Several
 * writes go through separate editors, each applied on its own.
 */
package com.evririo.lockscreen.plugins.dynamic;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.AppRightManager;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.customization.CustomizationConnector;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
class DynamicStarterPrefsRepository implements DynamicStarterRepository {
    private static final String TAG = "DynamicStarterManager";
    /**
     * Counts the ids created by putId; only clear lowers it, resetting it to 0.
     */
    private static final String PREF_DYNAMIC_STARTER_SIZE = "idListSizeDynamicStarter";
    /**
     * Holds both bare starter names that have ids and prefixed JSON keys, joined by commas.
     */
    private static final String PREF_DYNAMIC_STARTER_KEYS_LIST = "listOfKeysDynamicStarter";
    private static final String PREF_DYNAMIC_STARTER_JSON_STORE = "dynamicPluginJason_";
    /**
     * Offset for created ids: with the counter at 0, the first id is 1001.
     */
    private static final int FIRST_DYNAMIC_PLUGIN_ID = 1000;

    private SharedPreferences mConfig;
    private Context mContext;

    public DynamicStarterPrefsRepository(final Context context) {
        mConfig = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
    }

    /**
     * Removes every listed key from the preferences, saves an empty key list and resets the
     * counter, so the next created id is 1001 again. The empty key list is applied through its own
     * editor before the removals are applied.
     */
    public void clear() {
        List<String> existingKeys = getKeys();
        SharedPreferences.Editor editor = getEditor();
        for(String key : existingKeys){
            editor.remove(key);
        }
        existingKeys.clear();
        saveKeys(existingKeys);
        editor.putInt(PREF_DYNAMIC_STARTER_SIZE, 0);
        editor.apply();
    }

    /**
     * Returns the id stored for the key, creating and storing a new one if it doesn't exist yet.
     */
    @Override
    public synchronized int getOrCreateId(final @NonNull String key) {
        // RssPluginId keys come first, then an id already stored for a listed name; only a new
        // name uses up a counter value.
        int id = findRssPluginId(key);
        if(id ==  -1) {
            if (contains(key)) {
                id = getStoredId(key);
            } else {
                // With the counter at 2, a new name gets 1003, and putId raises the counter to 3.
                id = getSize() + FIRST_DYNAMIC_PLUGIN_ID + 1;
                putId(key, id);
            }
        }
        Logger.debugFormat(TAG, "getOrCreateId: name=%s id=%s", key, id);
        return id;
    }

    /**
     * Finds a suitable RssPluginId by key and returns its id
     */
    private int findRssPluginId(String key) {
        // The loop has no break, so if several entries share the key, the last one's id is used.
        int id = -1;
        for(final RssPluginId pluginId : RssPluginId.values()){
            if(pluginId.getKey().equals(key)){
                id = pluginId.getId();
            }
        }

        // A matching RSS name also has its prefixed JSON key listed, so getPluginKeys and
        // isDynamicStarter see it even before any JSON is stored.
        if(id != -1) {
            addKey(PREF_DYNAMIC_STARTER_JSON_STORE + key);
        }
        return id;
    }

    /**
     * Writes the id, raises the counter by one and lists the name. The counter rises even when the
     * name was already listed, so calling this twice for one name uses up two counter values.
     */
    public synchronized void putId(@NonNull String key, int id) {
        Logger.debugFormat(TAG, "putId: key=%s id=%d keysList=%s", key, id, getKeys());
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(key, id);
        edit.putInt(PREF_DYNAMIC_STARTER_SIZE, getSize() + 1);
        addKey(key);
        edit.apply();
    }


    /**
     * A duplicate key leaves the list unchanged, but the list is saved anyway.
     */
    private synchronized void addKey(String key) {
        List<String> keysAsList = getKeys();
        if(!keysAsList.contains(key)) {
            keysAsList.add(key);
        }
        saveKeys(keysAsList);
    }

    /**
     * Returns 1000 when a listed key has no value in the preferences. If a non-int value is stored
     * under the name, the bug is reported and a fresh id is computed from the counter, without
     * storing it or raising the counter.
     */
    private synchronized int getStoredId(@NonNull String key){
        int id;
        try {
            id = mConfig.getInt(key, FIRST_DYNAMIC_PLUGIN_ID);
        } catch (ClassCastException e) {
            AppRightManager.reportBug("ClassCastException from getId()! starterName = " + key + "preloadPartner = " + Application.getInstance().getSettingsComponent().getPreloadPartner());
            id = getSize() + FIRST_DYNAMIC_PLUGIN_ID + 1;
        }
        return id;
    }

    /**
     * Checks the key list, not the preferences themselves, so a name that exists only as a
     * preference is treated as new.
     */
    private synchronized boolean contains(@NonNull String key) {
        List<String> keysAsList = getKeys();
        return keysAsList.contains(key);
    }

    @SuppressWarnings("WeakerAccess")
    private int getSize() {
        return mConfig.getInt(PREF_DYNAMIC_STARTER_SIZE, 0);
    }

    /**
     * Parses the stored comma string afresh on every call; changes to the returned list persist
     * only through saveKeys.
     */
    private synchronized List<String> getKeys(){
        String keysAsString = mConfig.getString(PREF_DYNAMIC_STARTER_KEYS_LIST, "");
        Logger.debugFormat(TAG, "getKeysAsList: " + PREF_DYNAMIC_STARTER_KEYS_LIST +
                "=[%s]", keysAsString);
        return CustomizationConnector.parseCommaList(keysAsString);
    }

    private synchronized void saveKeys(List<String> keysToSave){
        getEditor()
                .putString(PREF_DYNAMIC_STARTER_KEYS_LIST, CustomizationConnector.joinCommaList(keysToSave))
                .apply();
    }

    /**
     * Only the originator setter is saved, as JSON under the prefixed key, and that key is listed;
     * the drawer's other fields are not written. A null originator is logged and still serialized.
     */
    @Override
    public void storeData(@NonNull String key, @NonNull EnrichedDrawerData drawerData) {
        addKey(PREF_DYNAMIC_STARTER_JSON_STORE + key);
        GeneralSetter setter = drawerData.getOriginator();
        if(setter == null){
            Logger.wtf(TAG, "");
        }
        getEditor()
                .putString(PREF_DYNAMIC_STARTER_JSON_STORE+key, new Gson().toJson(setter))
                .apply();
    }

    /**
     * Takes the full prefixed preference key. It parses the JSON into a GeneralSetter, converts
     * that to drawer data and gives it an id through getOrCreateId on its starter name, which may
     * create and store a new id. Returns null when the JSON fails to parse.
     */
    @Override
    public EnrichedDrawerData getSetter(@NonNull String key) {
        String jsonString = mConfig.getString(key, "");
        Gson gson = new Gson();
        EnrichedDrawerData parsedDrawerData = null;
        try {
            GeneralSetter setter = gson.fromJson(jsonString, GeneralSetter.class);
            parsedDrawerData = CustomizationConnector.parseEnrichedDrawerData(setter);
            setIdFromRssPlugin(parsedDrawerData);
        } catch (JsonSyntaxException ex) {
            Logger.logException(TAG, ex);
        }
        return parsedDrawerData;
    }

    private void setIdFromRssPlugin(EnrichedDrawerData parsedDrawerData){
        if(parsedDrawerData != null) {
            parsedDrawerData.setDrawerId(getOrCreateId(parsedDrawerData.getStarterName()));
        }
    }

    private SharedPreferences.Editor getEditor() {
        return mConfig.edit();
    }



    /**
     * Instances of the two dynamic plugin classes count at once. Otherwise a plugin counts when
     * its id equals a listed JSON key with the prefix removed, so "dynamicPluginJason_deals"
     * matches the id "deals".
     */
    @Override
    public boolean isDynamicStarter(ILockScreenPlugin plugin) {
        if (plugin instanceof DynamicRSSPlugin || plugin instanceof DynamicCouponPlugin) {
            return true;
        }
        List<String> allKeys = getPluginKeys();
        String pluginId = "";
        for (String key : allKeys) {
            if (key.startsWith(PREF_DYNAMIC_STARTER_JSON_STORE)) {
                pluginId = key.replace(PREF_DYNAMIC_STARTER_JSON_STORE, "");
            }
            if (pluginId.equals(plugin.getPluginId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only keys that carry the JSON prefix, in list order.
     */
    private List<String> getPluginKeys() {
        List<String> keysList = getKeys();
        List<String> filteredKeys = new ArrayList<>();
        for (String key : keysList) {
            if (key.startsWith(PREF_DYNAMIC_STARTER_JSON_STORE)) {
                filteredKeys.add(key);
            }
        }
        Logger.debugFormat(TAG, "getPluginsKeys: filteredKeys=%s", filteredKeys);
        return filteredKeys;
    }

    /**
     * Follows the same rules as the database version: false for an empty name or three null icons,
     * otherwise true only when the PNG of each given icon was written.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public boolean storeIcons(final String starterName,
                              final Bitmap settingsIcon,
                              final Bitmap expandedIcon,
                              final Bitmap collapsedIcon) {

        if (TextUtils.isEmpty(starterName) ||
                (settingsIcon == null && collapsedIcon == null && expandedIcon == null)) { return false; }

        int savedIcons = 0;
        int desiredIcons = 0;
        if (settingsIcon != null) {
            ++desiredIcons;
            boolean isSaved = saveBitmap("iconSettings_" + starterName, settingsIcon);
            if (isSaved) {
                ++savedIcons;
            }
        }

        if (collapsedIcon != null) {
            ++desiredIcons;
            boolean isSaved = saveBitmap("iconCollapsed_" + starterName, collapsedIcon);
            if (isSaved) {
                ++savedIcons;
            }
        }

        if (expandedIcon != null) {
            ++desiredIcons;
            boolean isSaved = saveBitmap("iconExpanded_" + starterName, expandedIcon);
            if (isSaved) {
                ++savedIcons;
            }
        }

        return (desiredIcons == savedIcons);
    }

    /**
     * Lists.transform returns a lazy view, so getSetter runs again on every element access, and
     * entries that fail to parse appear as null elements.
     */
    @Override
    public List<EnrichedDrawerData> getAllSetters() {
        return Lists.transform(getPluginKeys(), new Function<String, EnrichedDrawerData>() {
            @Override
            public EnrichedDrawerData apply(String input) {
                EnrichedDrawerData enrichedDrawerData = getSetter(input);
                if(enrichedDrawerData == null){
                    Logger.error(TAG, "getSetter - no data for stored setter: " + input);
                }
                return enrichedDrawerData;
            }
        });

    }

    /**
     * Decodes the PNG directly; returns null when the file is missing or cannot be decoded, and
     * the collapsed variant below does the same.
     */
    @Override
    public Bitmap getExpandedIcon(final String starterName) {
        ContextWrapper cw = new ContextWrapper(mContext);
        File directory = cw.getDir("dynamicIcons", Context.MODE_PRIVATE);
        File mypath = new File(directory, "iconExpanded_" + starterName + ".png");
        return mypath.exists() ? BitmapFactory.decodeFile(mypath.getAbsolutePath()) : null;
    }

    @Override
    public Bitmap getCollapsedIcon(final String starterName) {
        ContextWrapper cw = new ContextWrapper(mContext);
        File directory = cw.getDir("dynamicIcons", Context.MODE_PRIVATE);
        File mypath = new File(directory, "iconCollapsed_" + starterName + ".png");
        return mypath.exists() ? BitmapFactory.decodeFile(mypath.getAbsolutePath()) : null;
    }

    /**
     * Writes "<name>.png" into the private dynamicIcons directory, replacing any older file, and
     * reports success only when compress did not throw.
     */
    @SuppressWarnings("Duplicates")
    private synchronized boolean saveBitmap(final String settingsIconName,
                                            final Bitmap bitmap) {
        boolean result = false;
        ContextWrapper cw = new ContextWrapper(mContext);
        // eval original dir path
        File directory = cw.getDir("dynamicIcons", Context.MODE_PRIVATE);
        File mypath = new File(directory, settingsIconName + ".png");


        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            result = true;
        } catch (Exception e) {
            // a failed write leaves the result false
        } finally {
            if(fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException closeException) {
                    // a failed close reports the icon as not saved
                    return false;
                }
            }

        }

        return result;

    }
}
