/*
 * Keeps dynamic starter drawers and their originator setters in two ORMLite tables, and keeps
 * their icons as PNG files in the app's private "dynamicIcons" directory. Construction first
 * copies every entry from the deprecated preferences repository into the tables and then deletes
 * duplicate drawers by starter name. Plugin ids come from the RssPluginId enum when the starter
 * name matches one of its keys. Otherwise a plugin id is the drawer id of the starter's row plus
 * 1000, and storeData subtracts the 1000 again before writing, so the row keeps its drawer id.
 */
package com.evririo.lockscreen.plugins.dynamic;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Performance;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicStarterDbRepository implements DynamicStarterRepository {
    private static final String TAG = DynamicStarterDbRepository.class.getSimpleName();
    private final Context context;
    /**
     * Drawers and their originator setters live in separate tables, both with String ids; a drawer
     * reaches its setter through getOriginator().
     */
    final Dao<EnrichedDrawerData,String> drawerDao;
    final Dao<GeneralSetter, String> setterDao;

    public DynamicStarterDbRepository(Application context) {
        Performance.Trace trace = Performance.Trace.getNull();
        this.context = context;

        drawerDao = context.getPersistencyManager().getDao(EnrichedDrawerData.class);
        setterDao = context.getPersistencyManager().getDao(GeneralSetter.class);

        // Migration runs before deduplication, so rows created from old preference entries are
        // checked for duplicates too.
        migrateFromOldRepo();
        eliminateDuplicates();

        trace.done();
    }

    /**
     * Walks every drawer row in query order and keeps one per starter name in a map. A row whose
     * drawer id is higher than the kept one replaces it, and the kept row is deleted; a row with a
     * lower or equal id leaves the map unchanged. For rows named "a" with ids 2 then 5, row 2 is
     * deleted and row 5 stays.
     */
    @VisibleForTesting
    void eliminateDuplicates(){
        Performance.Trace trace = Performance.Trace.getNull();
        List<EnrichedDrawerData> all = getAllSetters();
        int size = all.size();
        Map<String, EnrichedDrawerData> starterIdMap = new HashMap<>(size);
        int totalDeleted = 0;
        for(EnrichedDrawerData drawerData : all){
            EnrichedDrawerData oldDrawer = starterIdMap.get(drawerData.getStarterName());
            if(oldDrawer == null || oldDrawer.getDrawerId() < drawerData.getDrawerId()){
                starterIdMap.put(drawerData.getStarterName(), drawerData);
                try {
                    int deleted = drawerDao.delete(oldDrawer);
                    totalDeleted += deleted;
                } catch (SQLException e) {
                    Logger.debug(TAG, "getOrCreateId", e);
                }
            }
        }

        trace.done();
        Logger.debugFormat(TAG, "eliminateDuplicates: " +
                "totalDeleted=%s execTime=%s", totalDeleted, trace.getDuration());

    }
    /**
     * Copies each stored setter from the deprecated preferences repository into the tables through
     * storeData, then clears those preferences so a later construction finds nothing left to copy.
     */
    private void migrateFromOldRepo() {
        Performance.Trace trace = Performance.Trace.getNull();
        DynamicStarterPrefsRepository prefsRepository = new DynamicStarterPrefsRepository(context);
        List<EnrichedDrawerData> allSetters = prefsRepository.getAllSetters();

        for(EnrichedDrawerData setter : allSetters){
            // The preferences repository yields null elements for entries whose JSON fails to
            // parse.
            if(setter == null) {
                Logger.warning(TAG, "migrateFromOldRepo: old setter is null - skipped");
                continue;
            }

            // New preference ids are at least 1001, so subtracting 1000 moves them into the drawer
            // id range; storeData then sets the drawer id again from this repository's
            // getOrCreateId.
            setter.setDrawerId(setter.getDrawerId() - 1000);
            Logger.debugFormat(TAG, "migrateFromOldRepo - store: setter=%s", setter);
            storeData(setter.getStarterName(), setter);
        }
        prefsRepository.clear();
        trace.done();
    }

    /**
     * Returns the RssPluginId id when the name is one of its keys. Otherwise it looks up the
     * drawer row for the name, and when there is none it creates a row holding only the name and
     * queries again. It returns that row's drawer id plus 1000, so a row with drawer id 3 gives
     * 1003. On an SQLException the result stays -1.
     */
    @Override
    public int getOrCreateId(String starterName) {
        Performance.Trace trace = Performance.Trace.getNull();

        int rssPluginId = findRssPluginId(starterName);
        int id = rssPluginId;
        if (id == -1) {
            try {
                EnrichedDrawerData setterDrawerData;
                do {
                    setterDrawerData = getSetter(starterName);
                    if(setterDrawerData != null){
                        break;
                    }
                    drawerDao.create(new EnrichedDrawerData(starterName));
                } while (true);
                id = setterDrawerData.getDrawerId() + 1000;
            } catch (SQLException e) {
                Logger.debug(TAG, "getOrCreateId", e);
            }
        }
        trace.done();
        Logger.debugFormat(TAG, "getOrCreateId: starterName=%s id=%s", starterName, id);
        return id;
    }


    /**
     * Returns the id of the first RssPluginId whose key equals the name, or -1 when none matches.
     */
    private int findRssPluginId(String starterName) {
        Performance.Trace trace = Performance.Trace.getNull();
        int id = -1;
        for (final RssPluginId rssPluginId : RssPluginId.values()) {
            if (rssPluginId.getKey().equals(starterName)) {
                id = rssPluginId.getId();
                break;
            }
        }
        trace.done();
        return id;
    }

    /**
     * For names that are not RssPluginId keys, the drawer id becomes getOrCreateId minus 1000, so
     * the update lands on the row already kept for this name, which is created if absent. The
     * originator setter is written before the drawer row that refers to it. An SQLException is
     * logged, and whatever was written before it stays.
     */
    @Override
    public void storeData(String starterName, EnrichedDrawerData drawerData) {
        Performance.Trace trace = Performance.Trace.getNull();
        try {
            drawerData.setDrawerId(getOrCreateId(starterName) - 1000);
            setterDao.createOrUpdate(drawerData.getOriginator());
            drawerDao.createOrUpdate(drawerData);
        } catch (SQLException e) {
            Logger.error(TAG, "storeData", e);
        }
        trace.done();
    }

    /**
     * Returns the first drawer row whose starterName column equals the name, or null when there is
     * none or the query throws.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    @Override
    public EnrichedDrawerData getSetter(String starterName) {
        Performance.Trace trace = Performance.Trace.getNull();
        try {
            EnrichedDrawerData first = drawerDao.queryBuilder().where().eq("starterName", starterName).queryForFirst();
            if(first != null) {
                // Reloads the originator from the setter table so the returned drawer carries the
                // setter's stored fields.
                setterDao.refresh(first.getOriginator());
            }
            Logger.debugFormat(TAG, "getSetter: starterName=%s drawerData=%s",
                    starterName, first);
            return first;
        } catch (SQLException e) {
            Logger.error(TAG, "getSetter", e);
            return null;
        } finally {
            trace.done();
        }
    }

    /**
     * Any plugin that implements DynamicStarter counts, whatever data is stored for it.
     */
    @Override
    public boolean isDynamicStarter(ILockScreenPlugin plugin) {
        return (plugin instanceof DynamicStarter);
    }

    /**
     * Writes each non-null icon as "<kind>_<starterName>.png" and returns true only when every
     * given icon was written. An empty name, or three null icons, returns false without writing
     * anything. With a settings icon and an expanded icon where the expanded write fails, 2 icons
     * are wanted and 1 is saved, so the result is false.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public boolean storeIcons(final String starterName,
                              final Bitmap settingsIcon,
                              final Bitmap expandedIcon,
                              final Bitmap collapsedIcon) {

        if (TextUtils.isEmpty(starterName) ||
                (settingsIcon == null && collapsedIcon == null && expandedIcon == null)){ return false; }

        int savedIcons = 0;
        int desiredIcons = 0;
        if (settingsIcon != null){
            ++desiredIcons;
            boolean isSaved = saveBitmap("iconSettings_" + starterName, settingsIcon);
            if (isSaved){ ++savedIcons; }
        }

        if (collapsedIcon != null){
            ++desiredIcons;
            boolean isSaved = saveBitmap("iconCollapsed_" + starterName, collapsedIcon);
            if (isSaved){ ++savedIcons; }
        }

        if (expandedIcon != null){
            ++desiredIcons;
            boolean isSaved = saveBitmap("iconExpanded_" + starterName, expandedIcon);
            if (isSaved){ ++savedIcons; }
        }

        return (desiredIcons == savedIcons);
    }

    /**
     * This method and the next read the files written by storeIcons under the same prefixes.
     */
    @Override
    public Bitmap getExpandedIcon(final String starterName) {
        return loadIcon("iconExpanded_" + starterName);
    }

    @Override
    public Bitmap getCollapsedIcon(final String starterName) {
        return loadIcon("iconCollapsed_" + starterName);
    }

    /**
     * Reads "<name>.png" from the private dynamicIcons directory through Picasso's blocking get();
     * returns null when the file is absent or loading throws an IOException.
     */
    @Nullable
    private Bitmap loadIcon(final String settingsName) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("dynamicIcons", Context.MODE_PRIVATE);

        File mypath = new File(directory, settingsName + ".png");
        if (mypath.exists()) {
            try {
                return BitmapResolver.getInstance()
                        .getPicasso()
                        .load(mypath)
                        .get();
            } catch (IOException e) {
                Logger.warning(TAG, "getSavedExpandedIcon: ", e);
            }
        }
        return null;

    }

    /**
     * Synchronized, so two saves through the same repository never write at once; an existing file
     * of that name is overwritten. PNG is lossless, so the quality of 100 has no effect.
     */
    @SuppressWarnings("Duplicates")
    private synchronized boolean saveBitmap(final String settingsIconName,
                                            final Bitmap bitmap) {
        boolean result = false;
        ContextWrapper cw = new ContextWrapper(context);
        // eval original dir path
        File directory = cw.getDir("dynamicIcons", Context.MODE_PRIVATE);
        File mypath = new File(directory, settingsIconName + ".png");


        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "saveBitmapToFile", e);
        } finally {
            // Flush and close run even after a failed compress; a close failure is logged but
            // leaves the result as it was set above.
            if(fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException closeException) {
                    Logger.error(TAG, "saveBitmapToFile", closeException);
                }
            }

        }

        return result;
    }

    /**
     * Returns every drawer row, or an empty list when the query throws an SQLException.
     */
    @Override
    public List<EnrichedDrawerData> getAllSetters() {
        Performance.Trace trace = Performance.Trace.getNull();
        try {
            return drawerDao.queryForAll();
        } catch (SQLException e) {
            Logger.logException(TAG, e);
        } finally {
            trace.done();
        }
        return Collections.emptyList();
    }
}
