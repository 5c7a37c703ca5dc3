/*
 * Reads numbered extras from each intent that describe shortcuts to remove and shortcuts to add,
 * and applies them to LeafShortcutDatabase, to the icon cache and to a "Virtual_Shortcuts"
 * preferences set that maps package names to true. onHandleIntent runs removal, then addition,
 * then a duplicate sweep on the IntentService worker thread. A new shortcut needs a free slot and
 * an icon (downloaded, or else the app's launcher icon) and is saved in one batch with the others.
 * Changes to shortcuts already stored go through a task on a shared executor that updates the
 * cache, the row and the preference. Batch adds and removals are skipped while
 * ShortcutSettingsActivity is visible.
 */
package com.evririo.lockscreen.customization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.background.BitmapUtils;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.settings.LeafShortcut.Category;
import com.evririo.lockscreen.settings.LeafShortcut.ShortcutStatus;
import com.evririo.lockscreen.settings.ShortcutIconCache;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Background service that adds, updates and removes LeafShortcut's (category - apps / camera / text)
 * described by the extras of the received intent, keeping the shortcut database and icon cache in sync.
 */
public class ShortcutFetcherIntentService extends IntentService {

    private static final String LOG_TAG = "ShortcutFetcher";

    /**
     * These are the results of handleLeafShortcutCache. Only STATUS_OK lets an update reach the
     * DB and the preferences.
     */
    private static final int STATUS_FAIL = 1;
    private static final int STATUS_OK = 2;

    /**
     * The removal step reads at most this many numbered pairs, indices 1 to 18. Extras beyond 18
     * are ignored.
     */
    private int maxRemoveShortcuts = 18;

    public ShortcutFetcherIntentService() {
        super("ShortcutFetcher");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
    	// This preferences set records which packages this service has written, and
    	// removeShortcuts only removes packages listed in it.
    	SharedPreferences sp = getSharedPreferences("Virtual_Shortcuts", Context.MODE_PRIVATE);

		// The three steps run in this fixed order. The duplicate sweep sees the rows written by
		// the batch steps, but updates queued on the executor may still be pending when it runs.
		removeShortcuts(sp, intent);
		addShortcuts(sp, intent);
		deleteDuplicateShortcuts(sp, intent);
    }



    /**
     * Main handling of shortcuts' addition which is called by <code>onHandleIntent</code>
     *
     * @param intent
     */
    private void addShortcuts(SharedPreferences sharedPreferences, final Intent intent) {
        Logger.d(LOG_TAG, "handleAddShortcuts() - Start..");

    	boolean isAddedOrUpdate;
        Resources res = getResources();
        final ShortcutIconCache shortcutIconCacheInstance = ShortcutIconCache.getInstance(getApplicationContext());
        Map<String, LeafShortcut> mShortcutsByPackage = new HashMap<String, LeafShortcut>(); //init
        List<LeafShortcut> mShortcuts = new ArrayList<LeafShortcut>(); //init

		// Holds a per-category array of occupied-slot flags. allocateSlot changes these arrays in
		// place, so each new shortcut in this call gets a different slot.
		Map<Category, boolean[]> mShortcutsSetByCategory = AppListHelper.getCategoryVisibility(getApplicationContext());
        LeafShortcutDatabase shortcutDb = new LeafShortcutDatabase(getApplicationContext());


        // Extras are numbered from 1. Reading stops at the first index with no package extra, so
        // for extras 1, 2 and 4 only 1 and 2 are read.
        for (int i = 1;; i++) {
            String shortcutPackageName = intent.getStringExtra("shortcut_package_" + i);

            if (shortcutPackageName == null) { // Reached the end since after the iteration number n, the count wasn't put into the intent (n+1)
                break;
            }
            String shortcutIconUrl = intent.getStringExtra("shortcut_icon_url_" + i);
            String shortcutCategory = intent.getStringExtra("shortcut_category_" + i);
			
            String shortcutLabel = intent.getStringExtra("shortcut_label_" + i);
            boolean shortcutIsPermanent = false;
            // The shortcut is permanent only if the extra equals "true", ignoring case. A missing
            // extra or any other value gives false.
            if (Boolean.TRUE.toString().equalsIgnoreCase(intent.getStringExtra("shortcut_is_Permanent_" + i))) {
            	shortcutIsPermanent = true;
            }

            // Validate fields.
            if (TextUtils.isEmpty(shortcutIconUrl) || TextUtils.isEmpty(shortcutPackageName)
            		|| TextUtils.isEmpty(shortcutCategory) || TextUtils.isEmpty(shortcutLabel)) {
            	continue;
            }

            // valueOf needs the exact name of a Category constant. Any other string throws
            // IllegalArgumentException, which nothing in this method catches.
            Category category = Category.valueOf(shortcutCategory);

            // Check if in DB
            LeafShortcut shortcutTempToCheck = new LeafShortcut(getApplicationContext(),
            		null /*no bitmap*/, shortcutLabel,
            		shortcutPackageName, category,
					-1 /*slot not initialized*/,
					null /*no status*/);
            shortcutTempToCheck.setImageUrl(shortcutIconUrl);

            // check if shortcut exists in db under the given category (category+packagename=unique)
            LeafShortcut shortcutExistsInDb = findExistingShortcut(shortcutDb, shortcutTempToCheck); // no cache needed yet
            // The result is false when nothing was found, so an update happens only for a stored
            // shortcut whose fields changed.
            isAddedOrUpdate = needToUpdateLeafShortcut(shortcutExistsInDb, shortcutLabel, shortcutIconUrl, shortcutIsPermanent);
            
            if (null != shortcutExistsInDb) {
            	if (isAddedOrUpdate) {
                	Logger.d(LOG_TAG, "handleAddShortcuts() - shortcut was found(package is " +  shortcutExistsInDb.getPackageName() + "). Calling update in DB..");
            		// The update runs later on the executor. The loop continues at once either
            		// way, so an existing shortcut is never added a second time.
            		updateLeafShortcutInDb(res, shortcutIconCacheInstance,
					        shortcutIsPermanent /*useNativeImage*/,
					        true /*fromServer*/, shortcutDb,
					        shortcutExistsInDb, /*existing db leafshortcut to be modified*/
					        shortcutPackageName, shortcutIconUrl,
					        shortcutLabel, sharedPreferences);
            	}
            	continue; /*Do not add the same shortcut again.*/
            }

            else {
                // A slot is claimed in the local flag map before the icon is fetched. If the icon
                // step fails, that slot stays marked, and later shortcuts in this call skip it.
                int slot = allocateSlot(mShortcutsSetByCategory, category);
                if (slot == -1) {
                    continue; // Continue to the next shortcut without adding this one.
                }
                // allocateSlot only searches the flag array, whose length may differ from
                // getMaxItems, so the range is checked here.
                if (slot >= category.getMaxItems()) { /* after getting the next available slot check if within range*/
                    continue;
                }
                boolean isDrawableFetched = false;

				// Try download image.
                if (null != shortcutIconCacheInstance.downloadAndCache(shortcutIconUrl, shortcutPackageName)) {
                    isDrawableFetched = true; // no need to download or get native icon.
                }
                else {
            		//Get a native icon
                    Intent intentMain = new Intent(Intent.ACTION_MAIN, null );
                    intentMain.addCategory( Intent.CATEGORY_LAUNCHER );
                    final List rinfos = getPackageManager().queryIntentActivities(intentMain, 0);
                    for (Iterator iteratorPackage = rinfos.iterator(); iteratorPackage.hasNext();) {
                        ResolveInfo ri = (ResolveInfo) iteratorPackage.next();
                        
                        if (shortcutPackageName.equals( ri.activityInfo.packageName )) {
                            Bitmap nativeBitmap = BitmapUtils.drawableToBitmap(ri.loadIcon(getPackageManager())); // native icon
                            if (null != nativeBitmap && null != shortcutIconCacheInstance.put(shortcutPackageName, nativeBitmap)) {
                            	isDrawableFetched = true;
                            }
                            
                            //if the attempt to save the image failed here then don't try on the others icon
                            break;
                        }
                    }
				}
				// A shortcut without a cached icon is not added.
				if (!isDrawableFetched) {
					continue; // something failed. Don't add shortcut
				}
                


                // A new shortcut starts Disabled, takes its drawable from the bitmap just cached,
                // and is marked as downloaded.
                LeafShortcut shortcut = new LeafShortcut(getApplicationContext(),
						new BitmapDrawable(res, shortcutIconCacheInstance.getBitmap(shortcutPackageName)), shortcutLabel,
						shortcutPackageName, Category.valueOf(shortcutCategory), slot, ShortcutStatus.Disabled,
                        shortcutIsPermanent, true /* from downloaded shortcut*/);
                shortcut.setImageUrl(shortcutIconUrl);
                mShortcuts.add(shortcut);
                mShortcutsByPackage.put(shortcutPackageName, shortcut);
            }
        }
        mShortcutsByPackage.clear();

        // While the settings screen is visible, the whole batch is dropped and neither the
        // database nor the preferences are written. Icons cached above stay in the cache.
        if (!ShortcutSettingsActivity.isVisible()) {
        	shortcutDb.addShortcuts(mShortcuts);
			Editor editor = sharedPreferences.edit();
            for (LeafShortcut shortcut : mShortcuts) {
            	// Marking the package lets a later removal request for it pass the contains check
            	// in removeShortcuts.
            	editor.putBoolean(shortcut.getPackageName(), true);
            }
            editor.apply();
        }

        Logger.d(LOG_TAG, "handleAddShortcuts() - Ends..");
    }

    private void deleteDuplicateShortcuts(SharedPreferences sp, Intent intent) {
        LeafShortcutDatabase shortcutDb = new LeafShortcutDatabase(getApplicationContext());
        deleteDuplicates(shortcutDb, Category.Apps);
        deleteDuplicates(shortcutDb, Category.Camera);
        deleteDuplicates(shortcutDb, Category.Text);
    }

    /**
     * HashSet.add returns false for an entry equal, under LeafShortcut's equals and hashCode, to
     * one already seen. The first occurrence in the list is kept and each later one is removed.
     */
    private void deleteDuplicates(LeafShortcutDatabase shortcutDb, Category category) {
        List<LeafShortcut> list = shortcutDb.getShortcutsByCategory(category);
        Set<LeafShortcut> set = new HashSet<LeafShortcut>();
        for (LeafShortcut leafShortcut : list) {
            boolean isAdded = set.add(leafShortcut);
            if (!isAdded) {
                Logger.d(LOG_TAG, "deleteDuplicates() - Duplicate leaf is found: " + leafShortcut.getPackageName());
                String packageName = leafShortcut.getPackageName();
                // The bitmap is read before the row is removed and put back afterwards, so the
                // kept entry for the same package still has its icon cached after removeShortcut
                // runs.
                Bitmap bitmap = ShortcutIconCache.getInstance(this).getBitmap(packageName);
                shortcutDb.removeShortcut(leafShortcut);
                
                ShortcutIconCache.getInstance(this).put(packageName, bitmap);
            }
        }
    }
    
    /**
     * Returns true only for a stored shortcut whose label differs (case-sensitive), whose icon URL
     * differs (ignoring case), or whose permanent flag differs. Example: the same label, a URL
     * differing only in letter case and the same flag gives false.
     */
    private boolean needToUpdateLeafShortcut(LeafShortcut shortcutInDb, String shortcutName, String shortcutIconUrl, boolean useNativeImage) {
    	
    	boolean returnValue = true;
    	
    	if (null == shortcutInDb) {
    		Logger.d(LOG_TAG, "needToUpdateLeafShortcut() - retrun False! Shortcut from DB is null!");
    		returnValue = false;
    	}
    	
    	else if (shortcutName.equals(shortcutInDb.getName())
        		&& shortcutIconUrl.equalsIgnoreCase(shortcutInDb.getImageUrl())
        		&& useNativeImage == shortcutInDb.isPermanentIcon()) {
        	Logger.d(LOG_TAG, "needToUpdateLeafShortcut() - shortcut from server equal to DB!");
        	returnValue = false;
        }
    	else {
    		Logger.d(LOG_TAG, "needToUpdateLeafShortcut() - shortcut from server NOT equal to DB. Need to update!");
    	}
    	
    	return returnValue;
    }


    /**
     * Queries getShortcutsByName with the package name and returns the first result that matches
     * both category and package. Returns null if any input field is null or nothing matches.
     */
    private LeafShortcut findExistingShortcut(LeafShortcutDatabase shortcutDb, LeafShortcut shortcutFromServer) {

        LeafShortcut returnValue = null;
        Category category = shortcutFromServer.getCategory();
        String packageNameLeaf = shortcutFromServer.getPackageName();
        String label = (String) shortcutFromServer.getName();
        if (category == null || packageNameLeaf == null || label == null)
        {
        	Logger.d(LOG_TAG, "checkIfShortcutExistsInDb() - category or packageName are Null! Return Null!");
        }
        else {
            List<LeafShortcut> shortcutsTemp = shortcutDb.getShortcutsByName(packageNameLeaf);
            if (null != shortcutsTemp && shortcutsTemp.size() > 0) {
            	for (LeafShortcut leafShortcut : shortcutsTemp) {
                	if (category.equals(leafShortcut.getCategory()) &&
                		packageNameLeaf.equals(leafShortcut.getPackageName())) {
                		returnValue = leafShortcut;
                    	Logger.d(LOG_TAG, "checkIfShortcutExistsInDb() - found leaf shortcut by packagename = " + packageNameLeaf);
                		break;
                	}
            	}

            }
            
            if (returnValue == null) {
            	Logger.d(LOG_TAG, "checkIfShortcutExistsInDb() - did NOT find " + packageNameLeaf + " shortcut!");
            }
		}

        return returnValue;

    }
    
    /**
     * A null shortcut does nothing. Otherwise the work runs on QUEUE_EXECUTOR and may finish after
     * onHandleIntent returns. The cache is handled first, and only STATUS_OK lets the fields, the
     * row and the preference change.
     */
    private void updateLeafShortcutInDb(final Resources res, final ShortcutIconCache cachedBytes, final boolean useNativeImage,
			final boolean fromServer, final LeafShortcutDatabase db,
			final LeafShortcut shortcut,
			final String shortcutPackageName, final String shortcutIconUrl,
			final String shortcutLabel, final SharedPreferences sharedPreferences) {
    	
        if (null != shortcut) {
        	ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {

				@Override
				public void run() {

					int statusForCache = handleLeafShortcutCache(cachedBytes, shortcut, shortcutPackageName, shortcutIconUrl);

					if (statusForCache != STATUS_OK) {
						// Problem with previous Image URL or it's Package name
						Logger.d(LOG_TAG,
								"updateLeafShortcutInDb() - Fail status code when handling cache. This means that package name or icon url is empty.");
					}

					else {
						applyShortcutFields(res, cachedBytes, useNativeImage, fromServer, shortcut, shortcutPackageName,
								shortcutIconUrl, shortcutLabel);

				    	Logger.d(LOG_TAG, "updateLeafShortcutInDb() - update in DB: " + shortcut.toString());
				    	
				    	db.saveShortcut(shortcut);
				        
						Logger.d(LOG_TAG, "updateLeafShortcutInDb() - update in SharedPreferences: " + shortcut.toString()
								+ " as true!");
						Editor editor = sharedPreferences.edit();
						editor.putBoolean(shortcut.getPackageName(), true);
						editor.apply();
					}    				
				}
        		
        	});

		}

    }

    /**
     * Compares the incoming package and URL with the stored ones, and returns STATUS_OK with no
     * cache change when both match. From addShortcuts the packages always match, because
     * findExistingShortcut matched on package, so only the URL branch runs on that path.
     */
    private int handleLeafShortcutCache(ShortcutIconCache cache,
            LeafShortcut shortcutDb, String shortcutPackageName, String shortcutIconUrl) {
    	int returnValue = STATUS_OK;
    	
        String shortcutDbPackageName = shortcutDb.getPackageName();
        String shortcutDbImageUrl = shortcutDb.getImageUrl();
        if (TextUtils.isEmpty(shortcutIconUrl) || TextUtils.isEmpty(shortcutPackageName)) {
        	Logger.d(LOG_TAG, "handleLeafShortcutCache() - Invalid arguments for previous package name or Image URL!");
        	returnValue = STATUS_FAIL;
        }
        else {
            boolean isPackageNameEqual = shortcutPackageName.equals(shortcutDbPackageName);
        	// URLs are compared ignoring case, so a URL that differs only in letter case causes no
        	// new download.
        	boolean isDbImageUrlEqual = shortcutIconUrl.equalsIgnoreCase(shortcutDbImageUrl);
            if (!isDbImageUrlEqual || !isPackageNameEqual) {
                // urls are different or package name is different!
                if (!isDbImageUrlEqual && !isPackageNameEqual ){
                	Logger.d(LOG_TAG, "handleLeafShortcutCache() - Different packages, Different URLs. Remove old bitmap and add new one.");
                	cache.remove(shortcutDbPackageName);
                	// This branch and the next return STATUS_OK whatever the cache calls produce.
                	cache.downloadAndCache(shortcutIconUrl, shortcutPackageName);
                }
                
                else if (!isPackageNameEqual) {
                	Logger.d(LOG_TAG, "handleLeafShortcutCache() - Different packages, SAME URLs. Save the image bitmap with new package name.");
                	Bitmap bitmap = cache.getBitmap(shortcutDbPackageName);
                	cache.remove(shortcutDbPackageName);
                	cache.putIfAbsent(shortcutPackageName, bitmap);
                }
                
                else if (!isDbImageUrlEqual){
                	Logger.d(LOG_TAG, "handleLeafShortcutCache() - SAME packages, Different URLs. Remove old bitmap and saving new one for the same package.");
                	
                	Bitmap downloadBitmap;
					try {
						Logger.d(LOG_TAG, "handleLeafShortcutCache() - Calling cache,loadUrlFromWeb()");
						// If fetchBitmap throws, the method returns STATUS_FAIL before anything is
						// removed, so the old icon stays cached.
						downloadBitmap = cache.fetchBitmap(shortcutIconUrl);
					} catch (Exception e) {
						Logger.d(LOG_TAG, "handleLeafShortcutCache() - will NOT change icons!!!!!");
						return STATUS_FAIL;
					}
					if (null != downloadBitmap) {
						replaceCachedBitmap(cache, shortcutPackageName, shortcutDbPackageName, downloadBitmap);				
					}
					else {
						returnValue = STATUS_FAIL;
						Logger.d(LOG_TAG, "loadLeafShortcutFromWeb() - retrun STATUS_FAIL!!!");
					} 	
                } 
            }
        }
        
        return returnValue;
    }
    
    /**
     * Removes the old key before putting the new one. When both names are the same package, this
     * replaces that package's bitmap.
     */
    private void replaceCachedBitmap(ShortcutIconCache cache, String targetPackageName, String sourceCachePackageName, Bitmap downloadBitmap) {

		Logger.d(LOG_TAG, "handleLeafShortcutCache() - (1) remove bitmap (2) add bitmap to cache");
		cache.remove(sourceCachePackageName);
		cache.put(targetPackageName, downloadBitmap);
		Logger.d(LOG_TAG, "loadLeafShortcutFromWeb() - retrun STATUS_OK!!!");
	}

	/**
	 * Reads removal pairs 1 to 18 and skips a pair with an empty field, a package not listed in
	 * the preferences, or a package already queued earlier in this request. The last rule is by
	 * package alone, so a second category for the same package is ignored.
	 */
	private void removeShortcuts(SharedPreferences sharedPreferences, Intent intent) {
        /*
         * Handle removal of shortcuts.
         */

        Map<String, LeafShortcut> mShortcutsByPackage = new HashMap<String, LeafShortcut>();
        List<LeafShortcut> mShortcutsToRemove = new ArrayList<LeafShortcut>();
        final ShortcutIconCache shortcutIconCache = ShortcutIconCache.getInstance(getApplicationContext());
        String packageName;
        for (int i = 0; i < maxRemoveShortcuts; ++i) {
            packageName = intent.getStringExtra("remove_shortcut_package_" + (i + 1));
            final String categoryString = intent.getStringExtra("remove_shortcut_category_" + (i + 1));
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(categoryString)) {
                continue;
            }
            // check if shortcut exists in sharedpreferences
            if (!(sharedPreferences.contains(packageName))) {
                continue;
            }

            if (mShortcutsByPackage.containsKey(packageName)) {
                continue;
            }
            
            // Same valueOf rule as in addShortcuts: a name that is not a Category constant throws
            // here.
            Category category = Category.valueOf(categoryString);
            // A placeholder carrying only package and category for the database removal. Its
            // label, icon, slot 0 and status None are not taken from the intent.
            LeafShortcut shortcut = new LeafShortcut(getApplicationContext(), 
					null /*no icon*/, null /*no label*/, packageName, 
					category, 0, LeafShortcut.ShortcutStatus.None);

            mShortcutsByPackage.put(packageName, shortcut);
            mShortcutsToRemove.add(shortcut);
        }
        mShortcutsByPackage.clear();
        
        LeafShortcutDatabase shortcutDb = new LeafShortcutDatabase(getApplicationContext());
        // While the settings screen is visible, nothing is removed and the preferences keep their
        // entries, so the same request could succeed later.
        if (!ShortcutSettingsActivity.isVisible()) {
        	List<String> packageNamesToCommit = new ArrayList<String>();
        	shortcutDb.removeShortcuts(mShortcutsToRemove);
        	Editor edit = sharedPreferences.edit();
    		for (LeafShortcut shortcutToRemove : mShortcutsToRemove) {
				edit.remove(shortcutToRemove.getPackageName());
				packageNamesToCommit.add(shortcutToRemove.getPackageName());
			}
    		edit.apply();
            // Icons are dropped after the database and preference changes, in one call for all
            // removed packages.
            shortcutIconCache.removeAll(packageNamesToCommit);
        }
    }

    /**
     * Assigns the slot to a category, and also returns the next available slot for that category.
     *
     * @param mShortcutsSetByCategory map of the shortcuts set by category.
     * @param category
     * @return THe next available slot for that category, or -1 if none is free. (this method don't check whether or not the max of items for that category reached.)
     */
    private int allocateSlot(Map<Category, boolean[]> mShortcutsSetByCategory, Category category) {
        int slot = 0;
        boolean slotFound = false;
        boolean[] booleans = mShortcutsSetByCategory.get(category);
        // With an existing array, the first false index is claimed in place. Example: [true,
        // false, true] returns 1 and becomes all true, so the next call returns -1.
        if (booleans != null) {
            for (; slot < booleans.length; ++slot) {
                if (!booleans[slot]) {
                    booleans[slot] = true;
                    slotFound = true;
                    break;
                }
            }
            if (!slotFound) {
                slot = -1;
            }
        }
        else {
            // A category with no array yet gets a new one sized by getMaxItems, with slot 0
            // claimed, and returns 0.
            int itemsCount = category.getMaxItems();
            booleans = new boolean[itemsCount];
            booleans[0] = true;
            slotFound = true;
        }

        // Storing the array lets later calls see the claims. For an existing array this stores the
        // same reference again.
        if (slotFound) {
            mShortcutsSetByCategory.put(category, booleans);
        }
       
        return slot;
    }
    
    /**
     * Overwrites the stored shortcut's fields with the server values and resets its status to
     * Disabled. The drawable is read from the cache under the new package name, which
     * handleLeafShortcutCache has already filled.
     */
    private void applyShortcutFields(Resources res, ShortcutIconCache cachedBytes, boolean useNativeImage,
			boolean fromServer, LeafShortcut shortcutDb, String shortcutPackageName,
			String shortcutIconUrl, String shortcutLabel) {

		shortcutDb.setName(shortcutLabel);
		shortcutDb.setPackageName(shortcutPackageName);
		shortcutDb.setFromServer(fromServer);
		shortcutDb.setPermanentIcon(useNativeImage);
		
		Bitmap bitmapToUpdate = cachedBytes.getBitmap(shortcutPackageName);
        shortcutDb.setDrawable(new BitmapDrawable(res, bitmapToUpdate));
        shortcutDb.setStatus(ShortcutStatus.Disabled);
		shortcutDb.setImageUrl(shortcutIconUrl);
	}

}
