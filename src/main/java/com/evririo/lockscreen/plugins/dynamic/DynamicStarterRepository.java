package com.evririo.lockscreen.plugins.dynamic;

import android.graphics.Bitmap;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;

import java.util.List;

/**
 * Stores and loads dynamic starter data and icons.
 */
public interface DynamicStarterRepository {

    /**
     * Returns the id associated with the starterName, creating one if it doesn't exist yet.
     *
     * @param starterName is a backend specific name of the structure
     * @return the {@code int} id of the starter
     */
    int getOrCreateId(final String starterName);

    /**
     * Updates {@link EnrichedDrawerData} in the repository
     *
     * @param starterName is a key to  update the coresponding {@link EnrichedDrawerData}
     * @param drawerData is a structure that contains all the required data needed to show a packs plugin
     */
    void storeData(final String starterName, final EnrichedDrawerData drawerData);

    /**
     * Returns the stored object associated with the starterName
     *
     * @param starterName is a key to fetch the corresponding {@link EnrichedDrawerData}
     * @return an object, associated with the starterName
     */
    EnrichedDrawerData getSetter(final String starterName);


    /**
     * @return all the stored items.
     * Returns an empty list if nothing was saved
     */
    List<EnrichedDrawerData> getAllSetters();


    /**
     * Returns the saved {@link Bitmap} of the expanded pack icon, ot returns null if it wasn't saved.
     *
     * @param starterName - unique starterName to save and retrieve the DynamicStarter icons
     * @return the saved expanded {@link Bitmap} icon, or null if wasn't saved
     */
    Bitmap getExpandedIcon(final String starterName);


    /**
     * Returns the saved {@link Bitmap} of the collapsed pack icon, ot returns null if it wasn't saved.
     *
     * @param starterName - unique starterName to save and retrieve the DynamicStarter icons
     * @return - the saved collapsed {@link Bitmap} icon, or null if wasn't saved
     */
    Bitmap getCollapsedIcon(final String starterName);

    /**
     * Returns true if the {@code plugin} is a dynamic starter
     *
     * @param plugin - an object to check
     * @return true if the {@code plugin} is a dynamic starter
     */
    boolean isDynamicStarter(final ILockScreenPlugin plugin);

    /**
     * Saves {@link Bitmap} icon with its starterName
     *
     * @param starterName - unique pack name to associate the icon
     * @param settingsIcon - a {@link Bitmap} with settings icon
     * @param expandedIcon - a {@link Bitmap}  for an expanded pack
     * @param collapsedIcon - a {@link Bitmap}  for a collapsed pack
     * @return true if every given icon was saved
     */
    boolean storeIcons(String starterName,
                       Bitmap settingsIcon,
                       Bitmap expandedIcon,
                       Bitmap collapsedIcon);


}
