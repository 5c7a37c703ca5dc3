package com.evririo.lockscreen.plugins;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests: audio and images in an in-memory database, queried with
 * the selections and orders the app gives.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER,"
                + " album TEXT, album_id INTEGER, duration INTEGER, track TEXT, _data TEXT, is_music INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art FROM audio"
                + " GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist FROM audio GROUP BY artist_id");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, orientation INTEGER)");
        return true;
    }

    public long addTrack(String title, String artist, int artistId, String album, int albumId, String path) {
        final ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("duration", 180000);
        values.put("_data", path);
        values.put("is_music", 1);
        return db.insert("audio", null, values);
    }

    public long addImage(String path) {
        final ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", path);
        values.put("orientation", 0);
        return db.insert("images", null, values);
    }

    private static String table(Uri uri) {
        final String path = uri.getPath();
        if (path.contains("/images/")) {
            return "images";
        } else if (path.contains("/albums")) {
            return "albums";
        } else if (path.contains("/artists")) {
            return "artists";
        }
        return "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
