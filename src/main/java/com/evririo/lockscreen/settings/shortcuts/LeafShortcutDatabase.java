/*
 * Stores lock-screen shortcuts in one SQLite table, leaf_shortcut, located by category and
 * position, and turns rows back into LeafShortcut objects through LeafShortcutFactory. Every
 * public read and write goes through one static writable connection shared by all instances of
 * this helper. Writes run inside a transaction begun on that connection and commit only once
 * setTransactionSuccessful is reached. saveShortcut and addShortcuts also notify observers of a
 * content URI. Schema version 7 creates the table with two default rows, and older versions are
 * either migrated step by step or rebuilt.
 */
package com.evririo.lockscreen.settings.shortcuts;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.settings.LeafShortcut.Category;
import com.evririo.lockscreen.settings.LeafShortcut.ShortcutStatus;
import com.evririo.lockscreen.settings.LeafShortcutFactory;
import com.evririo.lockscreen.settings.ShortcutIconCache;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LeafShortcutDatabase extends SQLiteOpenHelper {

	private static final String TAG = LeafShortcutDatabase.class.getSimpleName();
	private Context mContext;

	/**
	 * Static, so every instance of this helper reuses the connection opened by the first
	 * openDatabase call.
	 */
	private static SQLiteDatabase writableDb;
	

	/**
	 * getWritableDatabase may create or upgrade the file on this first call, running onCreate or
	 * onUpgrade.
	 */
	private SQLiteDatabase openDatabase() {
		if (writableDb == null) {
			writableDb = this.getWritableDatabase();
		}
		return writableDb;
	}

	public LeafShortcutDatabase(Context context) {
		// Database file evririo_db at schema version 7, with cursors from the TrackedCursor
		// factory. Changing the version number makes onUpgrade run with the stored version.
		super(context, "evririo_db", TrackedCursor.getCursorFactory(), 7);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// status holds the ShortcutStatus int value, while server_icon and is_permanent store
		// booleans as 1 or 0.
		db.execSQL("CREATE TABLE " +
				"leaf_shortcut (" +
				"id\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
				"name\t\t\tSTRING," +
				"app_name\t\t\tSTRING," +
				"category\t\tSTRING," +
				"position\t\tINTEGER," +
				"status\t\tINTEGER," +
				"image_url STRING," +
				"server_icon INTEGER," +
				"is_permanent INTEGER" +
				");");
		
		//this method should be at the end of onCreate method 
		insertDefaultShortcuts(db);
		
	}

	private void insertDefaultShortcuts(SQLiteDatabase database) {
		// The same ContentValues is reused for both rows; every key is set again, so no value from
		// the first row carries into the second.
		ContentValues contentValues = new ContentValues();
		
		// Messaging app in the Text category, checked.
		contentValues.put("name", "com.android.mms");
		contentValues.put("app_name", "");
		contentValues.put("category", Category.Text.toString());
		contentValues.put("position", 0);
		contentValues.put("status", ShortcutStatus.Checked.getVal());
		contentValues.put("image_url", "");
		contentValues.put("server_icon", 0);
		contentValues.put("is_permanent", 0);
		database.insert("leaf_shortcut", null, contentValues);

		// The camera package comes from AppListHelper and starts disabled; both defaults sit at
		// position 0 of their own category.
		contentValues.put("name",AppListHelper.getCameraPackage(mContext));
		contentValues.put("app_name","");
		contentValues.put("category",Category.Camera.toString());
		contentValues.put("position",0);
		contentValues.put("status", ShortcutStatus.Disabled.getVal());
		contentValues.put("image_url", "");
		contentValues.put("server_icon", 0);
		contentValues.put("is_permanent", 0);
		database.insert("leaf_shortcut", null, contentValues);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(TAG, "onUpgrade() - oldVersion = " + oldVersion + " newVersion = "
				+ newVersion);

		// Cases fall through with no break until case 6. An old version of 3 runs every step from
		// 3 to 6, while 5 runs only the status pass and the three new columns. Any other old
		// version, such as 1 or 2, drops the table and recreates it with the defaults, losing
		// saved shortcuts.
		switch (oldVersion) {
			case 3:
				Logger.debug(TAG, "onUpgrade() - case 3");
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN status INTEGER");
			case 4:
				Logger.debug(TAG, "onUpgrade() - case 4");
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN app_name INTEGER");
			case 5:
				Logger.debug(TAG, "onUpgrade() - case 5");
				updateStatusesFromInstalled(db);
			case 6:
				Logger.debug(TAG, "onUpgrade() - case 6");
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN image_url STRING");
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN server_icon INTEGER");
				db.execSQL("ALTER TABLE leaf_shortcut ADD COLUMN is_permanent INTEGER");
				break;
			default:
				Logger.debug(TAG, "onUpgrade() - Default case.");
				db.execSQL("DROP TABLE leaf_shortcut");
				onCreate(db);
				break;
		}
	}

	private void updateStatusesFromInstalled(SQLiteDatabase database) {
		// Statuses are gathered first and written after the cursor is closed, so no row is updated
		// while the query is still being read.
		Map<Long, Integer> map = new TreeMap<Long, Integer>();
		Cursor cursor = null;
		try {
			cursor =
					TrackedCursor.wrap(database.query("leaf_shortcut", new String[] { "id", "name" }, null, null,
							null, null, null));
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String packageName = cursor.getString(1);
				// Packages passing AppUtils.isWhiteApp become Unchecked; all others become
				// Disabled.
				boolean isWhiteApp = AppUtils.isWhiteApp(mContext, packageName);
				if (isWhiteApp) {
					map.put(id, ShortcutStatus.Unchecked.getVal());
				} else {
					map.put(id, ShortcutStatus.Disabled.getVal());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		for (Long id : map.keySet()) {
			ContentValues values = new ContentValues();
			values.put("status", map.get(id));
			database.update("leaf_shortcut", values, "id=?", new String[] { id.toString() });
		}
	}

	/**
	 * Always begins on the shared connection and returns it, so callers and endTransaction act on
	 * the same database.
	 */
	private SQLiteDatabase beginTransaction() {
		openDatabase().beginTransaction();
		return openDatabase();
	}

	private void endTransaction(SQLiteDatabase s) {
		openDatabase().endTransaction();
	}
	
	/**
	 * Saves a shortcut to DB, replacing the shortcut at the same position in its category
	 * @param shortcut the shortcut to save
	 */
	public void saveShortcut(LeafShortcut shortcut) {
		// Delete-then-insert keeps one row per category and position. Both steps share the
		// transaction, so an exception rolls back the delete too; it is logged, not thrown.
		SQLiteDatabase database = beginTransaction();
		try {
			LeafShortcut oldShortcut = findShortcut(database, shortcut.getCategory(), shortcut.getOrder());
			if ((oldShortcut != null)) {
				deleteShortcutByPosition(database, oldShortcut);
			}
			insertShortcut(shortcut, database);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.w(TAG, e);
		} finally {
			endTransaction(database);
		}
	}

	/**
	 * Saves shortcuts to DB
	 * @param shortcuts a collection of shortcuts
	 */
	public void addShortcuts(Collection<LeafShortcut> shortcuts) {
		// InsertHelper reuses one compiled statement for every row, and replace issues INSERT OR
		// REPLACE. With no catch here, an exception ends the transaction uncommitted and reaches
		// the caller.
		SQLiteDatabase database = beginTransaction();
		DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(database, "leaf_shortcut");
		try {
			for (LeafShortcut shortcut : shortcuts) {
				inserter.replace(toContentValues(shortcut));
			}
			database.setTransactionSuccessful();

			Logger.debug(TAG, "Database.addShortcuts() - calling notifyChange()");
			Uri uri = Uri.parse("content://com.evririo.lockscreen/databases/evririo_db");
			mContext.getContentResolver().notifyChange(uri, null);

		} finally {
			endTransaction(database);
		}
	}

	/**
	 * Removes shortcuts from DB.
	 * @param removedShortcuts the shortcuts to remove
	 */
	public void removeShortcuts(List<LeafShortcut> removedShortcuts) {
		SQLiteDatabase database = beginTransaction();
		try {
			for (LeafShortcut shortcut : removedShortcuts) {
				// Deletes every row whose package and category both match, so duplicate rows go
				// together.
				deleteShortcutByName(database, shortcut);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.w(TAG, e);
		} finally {
			endTransaction(database);
		}
	}

	public void removeShortcut(LeafShortcut shortcutToRemove) {
		SQLiteDatabase database = beginTransaction();
		try {
			deleteShortcutByPosition(database, shortcutToRemove);
			database.setTransactionSuccessful();
			// The icon cache is cleared after setTransactionSuccessful, so if this throws, the
			// delete is still committed when the transaction ends.
			forgetPackage(shortcutToRemove.getPackageName());
		} catch (Exception e) {
			Logger.w(TAG, e);
		} finally {
			endTransaction(database);
		}
	}
	
	private void forgetPackage(String packageName){
		ShortcutIconCache shortcutIconCache = ShortcutIconCache.getInstance(mContext);
		if (shortcutIconCache.contains(packageName)) {
			shortcutIconCache.remove(packageName);
		}
	}

	/**
	 * gets the shortcuts of a given category
	 * @param shortcutCategory the shortcut category to look up
	 * @return the shortcuts of the given category
	 */
	public List<LeafShortcut> getShortcutsByCategory(Category shortcutCategory) {
		// If the query or any row fails, the error is logged and the shortcuts read so far are
		// returned; the list is never null.
		List<LeafShortcut> ret = new ArrayList<LeafShortcut>();
		Cursor cur = null;
		try {
			// Matches against the enum name(), the form toContentValues writes.
			String[] selectionArgs = new String[] { shortcutCategory.name() };
			cur =
					TrackedCursor
					.wrap(openDatabase().query("leaf_shortcut", null, "category = ?", selectionArgs, null,
							null, null));

			for (boolean hasMore = cur.moveToFirst(); hasMore; hasMore = cur.moveToNext()) {
				ret.add(readShortcut(cur));
			}

		} catch (Exception e) {
			Logger.e(TAG, "getLeafShortcuts() failed", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}

	/**
	 * gets the shortcuts with a given package name
	 * @param packageName the shortcut packageName to look up
	 * @return the shortcuts with the given package name
	 */
	public List<LeafShortcut> getShortcutsByName(String packageName) {
		List<LeafShortcut> ret = new ArrayList<LeafShortcut>();
		Cursor cur = null;
		try {
			String[] selectionArgs = new String[] { packageName };
			cur =
					TrackedCursor.wrap(openDatabase().query("leaf_shortcut", null, "name = ?", selectionArgs, null,
							null, null));

			for (boolean hasMore = cur.moveToFirst(); hasMore; hasMore = cur.moveToNext()) {
				ret.add(readShortcut(cur));
			}

		} catch (Exception e) {
			Logger.e(TAG, "getLeafShortcuts() failed", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}

	/**
	 * Loads full shortcuts just to test for at least one row with this package name, in any
	 * category.
	 */
	public boolean hasShortcut(String packageName) {
		return !getShortcutsByName(packageName).isEmpty();
	}
	
	/**
	 * insert a shortcut to the DB
	 * 
	 * @param shortcut the shortcut to insert
	 * @param db the database instance to insert the shortcut into
	 */
	private void insertShortcut(LeafShortcut shortcut, SQLiteDatabase db) {
		db.insert("leaf_shortcut", null, toContentValues(shortcut));

		Logger.debug(TAG, "Database.insertLeafShortcut() - calling notifyChange()");
		Uri uri = Uri.parse("content://com.evririo.lockscreen/databases/evririo_db");
		mContext.getContentResolver().notifyChange(uri, null);
	}

	/**
	 * app_name comes from getName cast to String, and booleans become 1 or 0, the form
	 * readShortcut checks with == 1. No id is set, so SQLite assigns one.
	 */
	private ContentValues toContentValues(LeafShortcut shortcut) {
		ContentValues cv = new ContentValues();
		
		cv.put("name", shortcut.getPackageName());
		cv.put("app_name", (String)shortcut.getName());
		cv.put("category", shortcut.getCategory().name());
		cv.put("position", shortcut.getOrder());
		cv.put("status", shortcut.getStatus().getVal());
		cv.put("image_url", shortcut.getImageUrl());
		cv.put("server_icon", shortcut.isFromServer() ? 1 : 0);
		cv.put("is_permanent", shortcut.isPermanentIcon() ? 1 : 0);
		
		return cv;
	}
	
	/**
	 * Finds a {@link LeafShortcut} instance by its order property
	 * @param db the open instance of the database
	 * @param category the category to look in
	 * @param index to look for
	 * @return a {@link LeafShortcut} if in the database, null otherwise
	 */
	private LeafShortcut findShortcut(SQLiteDatabase db, Category category, int index) {
		LeafShortcut ret = null;
		// The position is bound as text (2 becomes "2"), and only the first matching row is read.
		String[] args = new String[] { index + "", category.name() };
		Cursor c = null;
		try {
			c =
					TrackedCursor.wrap(db.query("leaf_shortcut", null, "position = ? AND category = ?", args,
							null, null, null));
			if (c.moveToFirst()) {
				ret = readShortcut(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * Same lookup as findShortcut, but inside its own transaction on the shared connection, with
	 * exceptions logged and null returned.
	 */
	public LeafShortcut getShortcut(Category category, int index) {
		LeafShortcut ret = null;
		Cursor c = null;
		SQLiteDatabase db = beginTransaction();
		try {
			String[] args = new String[] { index + "", category.name() };
			c =
					TrackedCursor.wrap(db.query("leaf_shortcut", null, "position = ? AND category = ?", args,
							null, null, null));
			if (c.moveToFirst()) {
				ret = readShortcut(c);
			}
		} catch (Exception e) {
			Logger.w(TAG, e);
		} finally {
			if (c != null) {
				c.close();
			}
			endTransaction(db);
		}
		return ret;
	}

	private LeafShortcut readShortcut(Cursor c) {
		ShortcutStatus status = ShortcutStatus.None;

		String name = c.getString(c.getColumnIndex("name"));
		String appName = c.getString(c.getColumnIndex("app_name"));
		// Category.valueOf throws IllegalArgumentException for text that is not a Category
		// constant name.
		Category category = Category.valueOf(c.getString(c.getColumnIndex("category")));
		int position = c.getInt(c.getColumnIndex("position"));
		// The column count decides which fields are read. Fewer than five columns means no status,
		// so Unchecked is used; fewer than seven leaves the image URL empty and both flags false.
		// A full-row query on the current schema has ten.
		if (c.getColumnCount() >= 5) {
			status = ShortcutStatus.valueOf(c.getInt(c.getColumnIndex("status")));
		} else {
			status = ShortcutStatus.Unchecked;
		}

		String imageUrl = "";
		boolean isPermanent = false;
		boolean isServerIcon = false;
		if(c.getColumnCount() >= 7){
			isPermanent = c.getInt(c.getColumnIndex("is_permanent"))==1;
			isServerIcon = c.getInt(c.getColumnIndex("server_icon"))==1;
			imageUrl = c.getString(c.getColumnIndex("image_url"));
		}
		LeafShortcut shortcut;
		try{
			shortcut = LeafShortcutFactory.getInstance().createShortcut(
					mContext, name, appName, category, position, status, imageUrl, isPermanent, isServerIcon);
		}catch (PackageManager.NameNotFoundException ex1){
			Logger.w(TAG, "Problem finding package: " + name );
			shortcut = new LeafShortcut(mContext, position, category);
			Logger.w(TAG, "Setting package name, application name and Image URL to output LeafShortcut"); 
			shortcut.setPackageName(name);
			shortcut.setName(appName);
			if(!TextUtils.isEmpty(imageUrl)){
				shortcut.setImageUrl(imageUrl);
			}
		}
		return shortcut;
	}

	/**
	 * deletes a shortcut from the DB by package name and category
	 * 
	 * @param shortcutToRemove the shortcut to remove
	 */
	private void deleteShortcutByName(SQLiteDatabase db, LeafShortcut shortcutToRemove) {
		// Concatenating "" turns a null package name into the text "null", so null is never bound
		// as an argument.
		db.delete("leaf_shortcut", "name = ? AND category = ?", new String[] {
				shortcutToRemove.getPackageName() + "", shortcutToRemove.getCategory().name() });
	}
	
	/**
	 * deletes a shortcut from the DB based on position in the category
	 * according to the order property
	 * @param db the open database to delete from
	 * @param shortcutToDelete the shortcut you want to delete
	 */
	private void deleteShortcutByPosition(SQLiteDatabase db, LeafShortcut shortcutToDelete) {
		// Removes whatever row holds this shortcut's position in its category, whatever its
		// package.
		db.delete("leaf_shortcut", "position = ? AND category = ?", new String[] {
				shortcutToDelete.getOrder() + "", shortcutToDelete.getCategory().name() });
	}

	/**
	 * Gets the occupied positions in all categories
	 * @return the occupied positions in all categories
	 */
	public HashMap<Category, boolean[]> getOccupiedPositions() {
		// Builds one boolean array per category found in the table, sized by getMaxItems, with
		// true at each used position. For example, a category with four slots and rows at 0 and 2
		// gives [true, false, true, false]. A position of 4 or more is ignored, and categories
		// without rows are absent from the map.
		SQLiteDatabase db = beginTransaction();
		HashMap<Category, boolean[]> ret = new HashMap<Category, boolean[]>();
		Cursor c = null;

		String[] columns = new String[] { "category", "position" };
		// Rows whose name equals the shortcut_free_position resource string are left out, so they
		// don't count as occupied.
		String[] selectionArgs = new String[] { mContext.getString(R.string.shortcut_free_position) };
		try {
			c =
					TrackedCursor.wrap(db.query("leaf_shortcut", columns, "name <> ?", selectionArgs,
							null, null, null));

			while ((c != null) && (c.moveToNext())) {
				Category category =
						Category.valueOf(c.getString(c.getColumnIndex("category")));
				int maxItems = category.getMaxItems();
				int position = c.getInt(c.getColumnIndex("position"));

				if (!ret.containsKey(category)) {
					ret.put(category, new boolean[maxItems]);
				}
				if (position < maxItems) {
					boolean[] positions = ret.get(category);
					positions[position] = true;
					ret.put(category, positions);
				}
			}

		} catch (Exception e) {
			Logger.e(TAG,
					"Problem querying shortcut positions. Error: " + e.getMessage(),
					e);
		} finally {
			if (c != null) {
				c.close();
			}
			endTransaction(db);
		}

		return ret;
	}
}
