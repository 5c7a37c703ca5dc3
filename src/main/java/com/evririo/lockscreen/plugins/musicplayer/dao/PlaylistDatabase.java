/*
 * Keeps playlists, which tracks belong to them, and per-track play statistics in a local SQLite
 * file, keyed by media-store track ids. The three tables are created on every open with IF NOT
 * EXISTS, and the same open seeds playlistCounter from the highest stored playlist id, which
 * insertPlaylist then advances to assign new ids. Every write method except updateTrackOrder calls
 * listener.onDataChanged, so setListener must run before any of them or the call throws a
 * NullPointerException. Read methods either copy ids into lists and close their cursors, or return
 * an open Cursor that the caller must close.
 */
package com.evririo.lockscreen.plugins.musicplayer.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.utils.TrackedCursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stores playlist information and track play statistics for the player.
 *
 * DB structure:
 * 1. playlists:
 * :id, name:
 * <p/>
 * 2. tracks_to_playlists:
 * :track_id, playlist_id, added_date, track_order:
 * <p/>
 * 3. tracks_stats:
 * :track_id, last_played, played_count:
 * <p/>
 * where track_id is the media database id, and playlist_id is the unique id of the playlist
 * which is managed by the player.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

    /**
     * Highest playlist id handed out so far; seeded in onOpen and pre-incremented per insert, so
     * with a stored maximum of 4 the next playlist gets id 5.
     */
    private int playlistCounter = 0;
    /**
     * Receives onDataChanged after writes; null until setListener is called.
     */
    private DataChangeListener listener;

    public PlaylistDatabase(Context context) {
        // Schema version 1; every cursor this helper opens comes from TrackedCursor's factory.
        super(context, "MusicPlayer.db", TrackedCursor.getCursorFactory(), 1);
    }

    /**
     * Selects the row whose id equals MAX(id); an empty table yields no row, so 0 is returned and
     * the first new playlist gets id 1.
     */
    private int getLastPlaylistId(SQLiteDatabase db) {
        int lastPlaylistId = 0;
        String ID_COLUMN = "id";
        String TABLE = "playlists";
        String sqSelect = "select " + ID_COLUMN + " from " + TABLE + " ";
        String sqWhere = String.format("where %s = (SELECT MAX(%s) FROM %s)", ID_COLUMN, ID_COLUMN, TABLE);
        Cursor cursor = db.rawQuery(sqSelect + sqWhere, null);
        if (cursor.moveToFirst()) {
            lastPlaylistId = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }
        cursor.close();
        return lastPlaylistId;
    }

    /**
     * Tables are created here rather than in onCreate, and IF NOT EXISTS makes repeated opens
     * harmless; the counter is seeded only after the playlists table is sure to exist.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        createPlaylistsTable(db);
        createTracksStatsTable(db);
        createTracksToPlaylistsTable(db);
        playlistCounter = getLastPlaylistId(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    private void createTracksToPlaylistsTable(SQLiteDatabase db) {
        // track_order falls back to -1 because addTrackToPlaylist never sets it; only
        // updateTrackOrder writes a real value.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER DEFAULT -1)",
                "tracks_to_playlists",
                "track_id",
                "playlist_id",
                "added_date",
                "track_order"));
    }

    private void createPlaylistsTable(SQLiteDatabase db) {
        // The id is supplied explicitly from playlistCounter rather than left to SQLite.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY,%s TEXT)",
                "playlists",
                "id",
                "name"));
    }

    private void createTracksStatsTable(SQLiteDatabase db) {
        // track_id is the primary key, so each track has at most one stats row; recordTrackPlayed
        // relies on this when it chooses between update and insert.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER)",
                "tracks_stats",
                "track_id",
                "last_played",
                "played_count"));
    }

    /**
     * onCreate is empty, so after the drops the tables only come back on the next onOpen, empty;
     * all playlists and statistics are lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int previousVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS playlists");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tracks_to_playlists");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tracks_stats");
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns an open cursor over all columns; the caller must close it.
     */
    public Cursor getAllPlaylists() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from playlists", null);
    }

    public long createPlaylist(String playlistName) {
        SQLiteDatabase db = getWritableDatabase();
        return insertPlaylist(db, playlistName);
    }

    /**
     * The counter advances before the insert; because id is an INTEGER PRIMARY KEY, the returned
     * row id equals that counter on success, or is -1 if the insert fails.
     */
    private long insertPlaylist(SQLiteDatabase db, String playlistName) {
        ContentValues cv = new ContentValues();
        cv.put("name", playlistName);
        playlistCounter++;
        cv.put("id", playlistCounter);
        long id = db.insert("playlists", null, cv);
        listener.onDataChanged();
        return id;
    }

    /**
     * Finds the highest-id playlist whose name matches 'my playlist %' and parses the text after
     * that prefix; SQLite LIKE ignores ASCII case, so "My Playlist 3" also matches.
     */
    public int getLastDefaultPlaylistNumber() {
        int lastDefaultPlaylistNumber = 0;
        String sqSelect = "select name from playlists ";
        String sqWhere = String.format("WHERE %s = (SELECT MAX(%s) FROM (SELECT %s FROM %s WHERE %s LIKE %s))",
                "id",
                "id",
                "id",
                "playlists",
                "name",
                "'my playlist %'");
        Cursor cursor = getReadableDatabase().rawQuery(sqSelect + sqWhere, null);
        if (cursor.moveToFirst()) {
            String lastName = cursor.getString(cursor.getColumnIndex("name"));
            try {
                // For "my playlist 7" this yields 7; a suffix such as "abc" yields 0, and with no
                // matching row the value stays 0.
                lastDefaultPlaylistNumber = Integer.parseInt(lastName.substring("my playlist ".length()));
            } catch (NumberFormatException e) {
                lastDefaultPlaylistNumber = 0;
            }
        }
        cursor.close();
        return lastDefaultPlaylistNumber;
    }

    /**
     * Returns list of track ids from the local device media db, which are stored for
     * the playlist by its generated playlist id.
     */
    public List<String> getPlaylistTrackIds(Long playlistId) {
        // The raw list receives Long values from getLong, so its elements are Longs at runtime
        // despite the declared String type.
        SQLiteDatabase db = getReadableDatabase();
        List tracksIds = new ArrayList<>();
        Cursor cursor = db.query("tracks_to_playlists",
                new String[]{"track_id"},
                "playlist_id =? ",
                new String[]{playlistId.toString()},
                null, null, "playlist_id ASC");
        while (cursor.moveToNext()) {
            tracksIds.add(cursor.getLong(cursor.getColumnIndex("track_id")));
        }
        cursor.close();
        return tracksIds;
    }

    /**
     * Returns an open cursor with each member's id, added date and order; the caller must close
     * it.
     */
    public Cursor getPlaylistTracksCursor(Long playlistId) {
        SQLiteDatabase db = getReadableDatabase();
        List<String> tracksIds = new ArrayList<>();
        return db.query("tracks_to_playlists",
                new String[]{"track_id",
                        "added_date",
                        "track_order"},
                "playlist_id =? ",
                new String[]{playlistId.toString()},
                null, null, "playlist_id ASC");
    }

    public void updatePlaylistTracks(List<String> tracksCheckedForAdd, Playlist playlist) {
        // getPlaylistTrackIds never returns null, so this guard always passes.
        List<String> saved = getPlaylistTrackIds(playlist.getPlaylistId());
        if (saved != null) {
            // Two set differences: with saved {1, 2} and checked {2, 3}, track 3 is added and
            // track 1 is deleted, while 2 is left alone.
            ArrayList tracksToAdd = new ArrayList<>(tracksCheckedForAdd);
            tracksToAdd.removeAll(saved);

            ArrayList tracksToDelete = new ArrayList<>(saved);
            tracksToDelete.removeAll(tracksCheckedForAdd);

            addTracks(tracksToAdd, playlist);
            deleteTracks(tracksToDelete, playlist);
        }
    }

    /**
     * One delete per id matching both playlist and track; the listener fires once after the loop,
     * even for an empty list.
     */
    private void deleteTracks(ArrayList<Long> tracksToDelete, Playlist playlist) {
        SQLiteDatabase db = getWritableDatabase();
        for (Long trackId : tracksToDelete) {
            db.delete("tracks_to_playlists",
                    String.format("%s =? AND %s =?",
                            "playlist_id",
                            "track_id"),
                    new String[]{playlist.getPlaylistId().toString(), trackId.toString()});
        }
        listener.onDataChanged();
    }

    /**
     * Each id goes through addTrackToPlaylist, so ids already present are skipped and the listener
     * fires once per inserted track.
     */
    private void addTracks(ArrayList<Long> tracksToAdd, Playlist playlist) {
        for (Long trackId : tracksToAdd) {
            addTrackToPlaylist(playlist, trackId.toString());
        }
    }

    /**
     * Returns false without writing when the pair already exists; otherwise inserts it with a
     * local-time added_date, notifies, and returns true.
     */
    public boolean addTrackToPlaylist(Playlist playlist, String trackId) {
        SQLiteDatabase db = getWritableDatabase();
        if (isTrackInPlaylist(db, playlist.getPlaylistId().toString(), trackId)) {
            return false;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("playlist_id", playlist.getPlaylistId());
            cv.put("track_id", trackId);
            cv.put("added_date", getCurrentDateString());
            db.insert("tracks_to_playlists", null, cv);
            listener.onDataChanged();
        }
        return true;
    }

    /**
     * True when at least one membership row matches both ids.
     */
    boolean isTrackInPlaylist(SQLiteDatabase db, String playlistId, String trackId) {
        Cursor cursor = db.query("tracks_to_playlists",
                new String[]{"track_id"},
                "playlist_id=? AND track_id=?",
                new String[]{playlistId, trackId}, null, null, null);
        boolean result = false;
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    public void renamePlaylist(Playlist playlistToRename, String newPlaylistName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", newPlaylistName);
        db.update("playlists", cv,
                String.format("%s =?", "id"),
                new String[]{playlistToRename.getPlaylistId().toString()});
        listener.onDataChanged();
    }

    /**
     * Removes the playlist row and then all of its membership rows. playlistCounter is not
     * lowered, but onOpen reseeds it from the current maximum, so a deleted highest id can be
     * handed out again after reopening.
     */
    public void deletePlaylist(Playlist playlist) {
        SQLiteDatabase db = getWritableDatabase();
        String where = String.format("%s =?", "id");
        String whereSaved = String.format("%s =?", "playlist_id");
        db.delete("playlists", where, new String[]{playlist.getPlaylistId().toString()});
        db.delete("tracks_to_playlists", whereSaved, new String[]{playlist.getPlaylistId().toString()});
        listener.onDataChanged();
    }

    /**
     * Zeroes last_played on every stats row; since getRecentlyPlayedTrackIds keeps only
     * last_played > 0, all tracks drop out of that list.
     */
    public void resetLastPlayed() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("last_played", 0);
        db.update("tracks_stats", cv, null, null);
        listener.onDataChanged();
    }

    /**
     * Zeroes every play count, which empties getMostPlayedTrackIds until tracks are played again.
     */
    public void resetPlayCount() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("played_count", 0);
        db.update("tracks_stats", cv, null, null);
        listener.onDataChanged();
    }

    /**
     * Updates the last played and track play count of a track.
     */
    public synchronized void recordTrackPlayed(int mediaId) {
        // The method is synchronized so two calls on this instance cannot both read the same
        // count; an existing count of 3 becomes 4, and a missing row is inserted with 1.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Stored as "yyyy-MM-dd HH:mm:ss" text, whose fixed width sorts chronologically as text;
        // in SQLite any text value compares greater than the integer 0, so played rows pass the
        // last_played > 0 filter while reset rows do not.
        cv.put("last_played", getCurrentDateString());
        Cursor cursor = db.query("tracks_stats",
                new String[]{"played_count"},
                "track_id =? ",
                new String[]{String.valueOf(mediaId)},
                null, null, null);
        if (cursor.moveToFirst()) {
            int currentCount = cursor.getInt(cursor.getColumnIndex("played_count"));
            cv.put("played_count", currentCount + 1);
            db.update("tracks_stats",
                    cv,
                    "track_id =? ",
                    new String[]{String.valueOf(mediaId)});
        } else {// create an entry
            cv.put("played_count", 1);
            cv.put("track_id", mediaId);
            db.insert("tracks_stats", null, cv);
        }
        cursor.close();
        listener.onDataChanged();
    }

    private String getCurrentDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date time = new Date();
        return dateFormat.format(time);
    }

    /**
     * Listener which alerts the player to internal data changes (play counts, recently played, etc)
     */
    public interface DataChangeListener {
        public void onDataChanged();
    }

    /**
     * Package-private, so only code in this package can attach the listener.
     */
    void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Ids of tracks with a positive play count, most played first, as Long values.
     */
    public List getMostPlayedTrackIds() {
        SQLiteDatabase db = getReadableDatabase();
        List<Long> tracksIds = new ArrayList<>();
        Cursor cursor = db.query("tracks_stats",
                new String[]{"track_id"},
                "played_count > 0",
                null, null, null, "played_count DESC");
        while (cursor.moveToNext()) {
            tracksIds.add(cursor.getLong(cursor.getColumnIndex("track_id")));
        }
        cursor.close();
        return tracksIds;
    }

    /**
     * Ids of tracks with a last_played timestamp, newest first, since the date text sorts
     * chronologically.
     */
    public List getRecentlyPlayedTrackIds() {
        SQLiteDatabase db = getReadableDatabase();
        List<Long> tracksIds = new ArrayList<>();
        Cursor cursor = db.query("tracks_stats",
                new String[]{"track_id"},
                "last_played > 0",
                null, null, null, "last_played DESC");
        while (cursor.moveToNext()) {
            tracksIds.add(cursor.getLong(cursor.getColumnIndex("track_id")));
        }
        cursor.close();
        return tracksIds;
    }

    /**
     * Deletes only the statistics row; the track stays in any playlists.
     */
    public void deleteTrackStats(int mediaId) {
        SQLiteDatabase db = getWritableDatabase();
        String where = String.format("%s =?", "track_id");
        db.delete("tracks_stats", where, new String[]{String.valueOf(mediaId)});
        listener.onDataChanged();
    }

    /**
     * Drops the track from every playlist, for example once it is gone from the media store.
     */
    public void removeTrackFromAllPlaylists(int mediaId) {
        String where = String.format("%s =?", "track_id");
        SQLiteDatabase db = getWritableDatabase();
        db.delete("tracks_to_playlists", where, new String[]{String.valueOf(mediaId)});
        listener.onDataChanged();
    }

    /**
     * The second argument is the playlist id; only that one membership row is removed.
     */
    public void removeTrackFromPlaylist(int mediaId, long id) {
        String where = String.format("%s =? AND %s=?", "track_id", "playlist_id");
        SQLiteDatabase db = getWritableDatabase();
        db.delete("tracks_to_playlists", where, new String[]{String.valueOf(mediaId), String.valueOf(id)});
        listener.onDataChanged();
    }

    /**
     * Sets the position of one membership row; unlike the other writes, it does not notify the
     * listener.
     */
    public void updateTrackOrder(Long playlistId, int mediaId, int order) {
        SQLiteDatabase db = getWritableDatabase();
        String where = String.format("%s =? AND %s=?", "track_id", "playlist_id");
        ContentValues cv = new ContentValues();
        cv.put("track_order", order);
        db.update("tracks_to_playlists", cv, where, new String[]{String.valueOf(mediaId), playlistId.toString()});
    }
}
