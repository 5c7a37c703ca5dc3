/*
 * Keeps a local SQLite cache of RSS feed definitions, one row per feed keyed by name, in table
 * cached_rss_feeds. Rows come from two sources. Server rows are written by saveServerFeeds with
 * is_feed_external 0, and rows for feeds that come from packages are written by saveApkFeeds with
 * is_feed_external 1. Both inserts use replace, so saving a name that already exists overwrites
 * that whole row. loadFeeds reads every row back into RssFeed objects. Each public method opens a
 * database, does its work inside a transaction where it writes, and closes the database before
 * returning.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssContract.Tables.RssTable.Columns;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.TrackedCursor;
import com.evririo.lockscreen.utils.Logger;
import com.brilerex.plugin.util.PluginKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ServerRssCache extends SQLiteOpenHelper
{
	private static final String TAG = ServerRssCache.class.getSimpleName();
	private Context mContext;

	public ServerRssCache(Context context)
	{
		// Schema version 10. Raising it triggers onUpgrade, whose switch must then gain a case for
		// the previous version.
		super(context, "cached_rss_feeds.db", TrackedCursor.getCursorFactory(), 10);
		mContext = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		// Creates the current full schema. Any column added here also needs an ALTER in onUpgrade,
		// or upgraded installs will lack it.
		db.execSQL("CREATE TABLE IF NOT EXISTS cached_rss_feeds (" +
				"name TEXT PRIMARY KEY," +
				"desc TEXT," +
				"url TEXT," +
				"icon_url TEXT," +
				"title TEXT," +
				"created_date INTEGER," +
				"plugin_id INTEGER DEFAULT 0," +
				"is_feed_enabled INTEGER," +
				"is_feed_enabled_in_settings INTEGER," +
				"is_feed_visible_in_settings INTEGER," +
				"additional_url_params TEXT," +
				"is_feed_external INTEGER," +
				"is_display_date INTEGER DEFAULT 1," + 
				"is_report_impressions INTEGER DEFAULT 0," +
				"promotionUrl TEXT," +
				"promotionPackage TEXT," +
				// NOTE: newly added columns must be added to all upgrades!
				"more_info_url TEXT)");
	}

	/**
	 * Cases deliberately fall through, so an old version runs every later step in order. For
	 * example, oldVersion 5 adds additional_url_params, then is_feed_external, the display and
	 * impression flags, more_info_url, and finally the promotion columns, ending at the version 10
	 * schema.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// NB: fall-through - cascade upgrades missed versions
		switch (oldVersion) {
		// Version 1 rows are discarded: the table is dropped and rebuilt from onCreate instead of
		// being migrated.
		case 1:
			db.execSQL("DROP TABLE IF EXISTS cached_rss_feeds");
			onCreate(db);
			break;

		case 2:
		case 3:
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN plugin_id INTEGER DEFAULT 0");

		case 4:
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN is_feed_enabled INTEGER");
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN is_feed_enabled_in_settings INTEGER");
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN is_feed_visible_in_settings INTEGER");

			// Runs right after the three flag columns exist, filling them from shared preferences
			// for the rows already present.
			migratePluginSettings(db);

		case 5:
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN additional_url_params TEXT");

		case 6:
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN is_feed_external INTEGER");

		case 7:
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN is_display_date INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN is_report_impressions INTEGER DEFAULT 0");

		case 8:
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN more_info_url TEXT");

		case 9:
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN promotionUrl TEXT");
			db.execSQL("ALTER TABLE cached_rss_feeds ADD COLUMN promotionPackage TEXT");

			break;

		// Any version not listed, such as 0 or a number above 9, loses its cached rows and gets a
		// fresh table.
		default:
			assert false : "unexpected db version";
			db.execSQL("DROP TABLE IF EXISTS cached_rss_feeds");
			onCreate(db);
		}

		Logger.d(TAG, String.format("onUpgrade: oldVersion=%d newVersion=%d", oldVersion, newVersion));
	}

	/**
	 * Loads all cached RSS feeds
	 */
	public List<RssFeed> loadFeeds()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Rows come back ordered by name descending, and the cursor and database are both
			// closed even if conversion throws.
			cursor = TrackedCursor.wrap(queryAllFeeds(db));
			return cursorToFeeds(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns false if the name matched no row, because deleteFeedRow throws in that case and the
	 * transaction is then rolled back.
	 */
	public boolean deleteFeed(String pkgName)
	{
		boolean res = false;

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// Because setTransactionSuccessful is skipped when the delete throws, endTransaction
			// in the finally block rolls the change back.
			db.beginTransaction();
			deleteFeedRow(pkgName, db);
			db.setTransactionSuccessful();
			res = true;
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return res;
	}

	/**
	 * Persists feeds data to the database
	 * @return false if failed to save
	 */
	public boolean saveServerFeeds(List<RssServerData> data)
	{
		// Stays false unless every row is inserted; one failed insert rolls back the whole batch.
		boolean res = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			for (RssServerData rssdata : data) {
				insertServerFeed(rssdata, db);
				
				// A feed-state event is reported for each row inside the loop, so rows that were
				// reported can still be rolled back if a later insert fails.
				GA.getInstance(Application.getInstance()).reportRssFeedState(rssdata.mIsEnabled, rssdata.mName);
			}
			db.setTransactionSuccessful();
			res = true;
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return res;
	}

	private Cursor queryAllFeeds(SQLiteDatabase db)
	{
		String[] projection = Columns.projection;
		String table = "cached_rss_feeds";
		// Projection comes from Columns.projection, so cursorToFeeds can read only the columns
		// listed there.
		String order = "name DESC";

		return db.query(table, projection, null, null,  null, null, order);
	}

	private static void deleteFeedRow(String name, SQLiteDatabase db)
	{
		String table = "cached_rss_feeds";
		String whereClause = "name = ?";
		String[] whereArgs = { name };
		// Zero rows affected counts as an error, so deleting an unknown name fails rather than
		// passing silently.
		if (db.delete(table, whereClause, whereArgs) <= 0) {
			throw new RuntimeException("Cannot delete RSS from DB!");
		}
	}

	private static void insertServerFeed(RssServerData data, SQLiteDatabase db)
	{
		DatabaseUtils.InsertHelper helper = null;
		try {
			helper = new DatabaseUtils.InsertHelper(db, "cached_rss_feeds");
			ContentValues values = new ContentValues();
			values.put("name", data.mName);
			values.put("desc", data.mDescription);
			values.put("url", data.mUrl);
			values.put("icon_url", data.mIconUrl);
			// Creation time is stored in seconds since the epoch, not milliseconds.
			values.put("created_date", System.currentTimeMillis() / 1000);
			values.put("title", data.mTitle);
			values.put("plugin_id", data.mPluginId);
			values.put("is_feed_enabled", data.mIsEnabled);
			values.put("is_feed_enabled_in_settings", data.mIsToggle);
			values.put("is_feed_visible_in_settings", data.mIsVisible);
			values.put("additional_url_params", data.mUrlParams);
			values.put("is_feed_external", 0);
			// When the server gives no value, the key is left out and the column default applies:
			// 1 for is_display_date and 0 for is_report_impressions.
			if (data.mIsDisplayDate != null) {
				values.put("is_display_date", data.mIsDisplayDate);
			}
			if (data.mIsReportImpressions != null) {
				values.put("is_report_impressions", data.mIsReportImpressions);
			}
			values.put("more_info_url", data.mMoreInfoUrl);
			values.put("promotionPackage", data.mPromotionPackage);
			values.put("promotionUrl", data.mPromotionUrl);
			// replace performs an insert-or-replace on the name primary key. A row id of 0 or
			// below, which includes the -1 returned on failure, aborts the caller's transaction.
			long rowId = helper.replace(values);
			if (rowId <= 0) {
				throw new RuntimeException("Cannot insert RSS into DB!");
			}
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * Builds one RssFeed per row, always passing null as the fourth constructor argument, and
	 * keeps only feeds whose isLoaded() returns true.
	 */
	private List<RssFeed> cursorToFeeds(Cursor cursor)
	{
		List<RssFeed> feeds = new ArrayList<RssFeed>();

		int nameIndex = cursor.getColumnIndexOrThrow("name");
		int descIndex = cursor.getColumnIndexOrThrow("desc");
		int urlIndex = cursor.getColumnIndexOrThrow("url");
		int iconIndex = cursor.getColumnIndexOrThrow("icon_url");
		int titleIndex = cursor.getColumnIndexOrThrow("title");
		int pluginIdIndex = cursor.getColumnIndexOrThrow("plugin_id");
		int createIndex = cursor.getColumnIndexOrThrow("created_date");
		int enabledIndex = cursor.getColumnIndexOrThrow("is_feed_enabled");
		int enabledInSettingsIndex= cursor.getColumnIndexOrThrow("is_feed_enabled_in_settings");
		int visibleInSettingsIndex = cursor.getColumnIndexOrThrow("is_feed_visible_in_settings");
		int additionalUrlParamsIndex = cursor.getColumnIndexOrThrow("additional_url_params");
		int isExternalIndex = cursor.getColumnIndexOrThrow("is_feed_external");

		// The loop begins with moveToFirst, so an empty table yields an empty list.
		for (boolean valid = cursor.moveToFirst(); valid; valid = cursor.moveToNext()) {
			String name = cursor.getString(nameIndex);
			String desc = cursor.getString(descIndex);
			String url = cursor.getString(urlIndex);
			String iconUrl = cursor.getString(iconIndex);
			String title = cursor.getString(titleIndex);
			int pluginId = cursor.getInt(pluginIdIndex);
			boolean enabled = cursor.getInt(enabledIndex) == 1;
			boolean enabledInSettings = cursor.getInt(enabledInSettingsIndex) == 1;
			boolean visibleInSettings = cursor.getInt(visibleInSettingsIndex) == 1;
			long createdDate = cursor.getInt(createIndex);
			String additionalUrlParams = cursor.getString(additionalUrlParamsIndex);
			boolean external = cursor.getInt(isExternalIndex) == 1;
			// These columns are looked up by name on each row, and getColumnIndexOrThrow throws
			// IllegalArgumentException if the projection lacks them.
			boolean isDisplayDate = getBooleanColumn(cursor, "is_display_date");
			boolean isReportImpressions = getBooleanColumn(cursor, "is_report_impressions");
			String moreInfoUrl = getStringColumn(cursor, "more_info_url");
			String promotionUrl = getStringColumn(cursor, "promotionUrl");
			String promotionPackage = getStringColumn(cursor, "promotionPackage");

			RssFeed.FeedDisplayOptions options = new RssFeed.FeedDisplayOptions(isDisplayDate, isReportImpressions, promotionUrl, promotionPackage);
			RssFeed feed = new RssFeed(mContext, desc, url, null, iconUrl, title,
					name, pluginId, enabled, enabledInSettings, visibleInSettings, createdDate,
					additionalUrlParams, external, options, moreInfoUrl);
			
			// Rows that build a feed which is not loaded stay in the database but are left out of
			// the returned list.
			if (feed.isLoaded()) {
				feeds.add(feed);
			}
		}
		return feeds;
	}

	/**
	 * A column counts as true only when it holds exactly 1. Any other integer is false, and so is
	 * NULL, because getInt reads it as 0.
	 */
	private static boolean getBooleanColumn(Cursor cursor, String columnName) throws IllegalArgumentException
	{
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) == 1;
	}
	
	private static String getStringColumn(Cursor cursor, String columnName) throws IllegalArgumentException
	{
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * Updates only the enabled flag of the row matching the feed's package name. Errors are
	 * logged, not thrown, and a name with no row changes nothing.
	 */
	public void setFeedEnabled(RssFeed feed)
	{
		ContentValues cv = new ContentValues();
		cv.put("is_feed_enabled", feed.isEnabled() ? 1 : 0);

		String table = "cached_rss_feeds";
		String whereClause = "name = ?";
		String[] whereArgs = { feed.getPackageName() };

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.update(table, cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "Problem updating feed: " + feed, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Persists feeds data to the database
	 * @return false if failed to save
	 */
	public boolean saveApkFeeds(List<RssFeed> data)
	{
		// Starts as true and is set false only if an insert throws; an empty list still opens and
		// commits a transaction.
		boolean res = true;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			for (RssFeed rssdata : data) {
				insertApkFeed(rssdata, db);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			res = false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return res;
	}

	/**
	 * Writes a row flagged external (1) and stores the feed's source tag in additional_url_params.
	 * It sets neither the display nor the promotion columns, so a replace leaves those at their
	 * defaults or NULL.
	 */
	private void insertApkFeed(RssFeed data, SQLiteDatabase db)
	{
		DatabaseUtils.InsertHelper helper = null;
		try {
			helper = new DatabaseUtils.InsertHelper(db, "cached_rss_feeds");
			ContentValues values = new ContentValues();
			values.put("name", data.getPackageName());
			values.put("desc", data.getDescription());
			values.put("url", data.getURL());
			values.put("icon_url", data.getIconUrl());
			values.put("created_date", System.currentTimeMillis() / 1000);
			values.put("title", data.getTitle());
			values.put("plugin_id", data.getPluginId());
			values.put("is_feed_enabled", data.isEnabled() ? 1 : 0);
			values.put("is_feed_enabled_in_settings", data.isEnabledInSettings() ? 1 : 0);
			values.put("is_feed_visible_in_settings", data.isVisibleInSettings() ? 1 : 0);
			values.put("additional_url_params", data.getSourceTag());
			values.put("is_feed_external", 1);
			long rowId = helper.replace(values);
			if (rowId <= 0) {
				throw new RuntimeException("Cannot insert RSS from APK into DB!");
			}
		} finally {
			helper.close();
		}
	}

	/**
	 * Each name is deleted in its own transaction. The per-feed results are not checked, so this
	 * always returns true.
	 */
	public boolean deleteFeeds(Collection<RssFeed> feeds)
	{
		for (RssFeed feed : feeds) {
			deleteFeed(feed.getPackageName());
		}
		return true;
	}

	/**
	 * Looks up the combined key first, then the package-only key, and defaults to false when
	 * neither exists. For example, package "p" with plugin 3 checks toPreferenceKey("p_3") before
	 * toPreferenceKey("p").
	 */
	private boolean isEnabledInSettings(String packageName, int pluginId, SharedPreferences prefs)
	{
		String key = packageName + "_" + pluginId;
		return prefs.contains(PluginKeys.toPreferenceKey(key)) ? prefs.getBoolean(PluginKeys.toPreferenceKey(key), true) :
			prefs.contains(PluginKeys.toPreferenceKey(packageName)) ?
					prefs.getBoolean(PluginKeys.toPreferenceKey(packageName), true) : false;
	}

	/**
	 * Copies the old preference-based settings into the new flag columns for each existing row.
	 * This method is called only from onUpgrade, right after those columns are added.
	 */
	private void migratePluginSettings(SQLiteDatabase db)
	{
		Cursor cursor = null;

		try {
			String table = "cached_rss_feeds";
			cursor = TrackedCursor.wrap(db.query(table, null, null, null, null, null, null));
			int nameIdx = cursor.getColumnIndexOrThrow("name");
			int pluginIdIdx = cursor.getColumnIndexOrThrow("plugin_id");

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

			// The transaction opens only after the query and column lookups. The finally block
			// still calls endTransaction, so those earlier steps must not throw.
			db.beginTransaction();

			for (boolean valid = cursor.moveToFirst(); valid; valid = cursor.moveToNext()) {
				String packageName = cursor.getString(nameIdx);
				int pluginId = cursor.getInt(pluginIdIdx);

				// The enabled flag comes from a preferences file named after the package, read
				// under the package name as key; a missing value means enabled.
				SharedPreferences pkgPrefs = mContext.getSharedPreferences(packageName, 0);
				boolean pkgEnabled = pkgPrefs.getBoolean(packageName, true);
				boolean visible = PluginPreferences.isVisibleByKey(mContext, packageName + "_" + pluginId, true);
				boolean enabledInSettings = isEnabledInSettings(packageName, pluginId, prefs);

				ContentValues values = new ContentValues();
				values.put("is_feed_enabled", pkgEnabled ? 1 : 0);
				values.put("is_feed_enabled_in_settings", enabledInSettings ? 1 : 0);
				values.put("is_feed_visible_in_settings", visible ? 1 : 0);

				// Matching on both name and plugin_id updates exactly the row that was read, since
				// name is the primary key.
				String whereClause = "name = ? AND plugin_id = ?";
				String[] whereArgs = { packageName, String.valueOf(pluginId) };

				db.update(table, values, whereClause, whereArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
