/*
 * Singleton data access layer that joins two sources: the system media store, read through a
 * ContentResolver with queries built from MediaQuery subclasses (mostly TrackQuery with selection
 * overrides), and a PlaylistDatabase that holds playlists, play counts and history. init must run
 * before any media-store query, and initDatabase must run before any playlist method, because both
 * paths dereference fields those calls set. Each list method walks a cursor, builds one model
 * object per row and closes the cursor. Media-store changes reach weakly held ChangeListeners
 * through MediaObserver. Playlist database changes arrive in onDataChanged and are forwarded to
 * strongly held DataChangeListeners.
 */
package com.evririo.lockscreen.plugins.musicplayer.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.model.MostPlayedPlaylist;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.model.PlaylistEntry;
import com.evririo.lockscreen.plugins.musicplayer.model.RecentlyPlayedPlaylist;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;
import com.google.common.base.Strings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicPlayerDao implements PlaylistDatabase.DataChangeListener {

	// database
	private PlaylistDatabase playlistDatabase;

	// media store queries
	private ContentResolver resolver;

	/**
	 * Created lazily by getInstance. The private constructor keeps this the only instance.
	 */
	private static MusicPlayerDao instance;

	/**
	 * This class is responsible for loading and persisting media info to and
	 * from the DB
	 */
	private MusicPlayerDao() {
	}

	/**
	 * Synchronized on the class, so two threads making the first call cannot each create an
	 * instance.
	 */
	public synchronized static MusicPlayerDao getInstance() {
		if (instance == null) {
			instance = new MusicPlayerDao();
		}
		return instance;
	}

	/**
	 * Only the first call takes effect: once resolver is set, later calls skip this block, so the
	 * observer is registered a single time. Until this runs, resolver is null and every media
	 * query would throw NullPointerException.
	 */
	public synchronized void init(Context context) {
		if (resolver == null) {
			resolver = context.getContentResolver();

			// register ContentObserver to listen for media changes
			final ContentObserver mediaObserver = new MediaObserver();
			// With notifyForDescendants true, notifications sent for the collection URI and for
			// a single item URI both reach the observer.
			resolver.registerContentObserver(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
					mediaObserver);
		}
	}

	/**
	 * Returns every row the base TrackQuery matches, in title order, or an empty list when
	 * runQuery yields no cursor.
	 */
	public List<Track> getAllSongs() {
		List<Track> songList = new ArrayList<Track>();
		Cursor cursor = runQuery(new TrackQuery());

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Track track = new Track(cursor);
				songList.add(track);
			}

			cursor.close();
		}
		return songList;
	}

	/**
	 * A null or empty selection falls back to getAllSongs. Otherwise the clause is wrapped in
	 * parentheses and ANDed onto TrackQuery's base selection, so an OR inside it cannot escape the
	 * music and FLAC filters.
	 */
	private List<Track> querySongs(final String selection,
			final String[] selectionArgs) {
		List<Track> songList;
		if (TextUtils.isEmpty(selection)) {
			songList = getAllSongs();
		} else {
			songList = new ArrayList<Track>();
			Cursor cursor = runQuery(new TrackQuery() {
				@Override
				String getSelection() {
					// Example: the selection "artist_id==?" becomes "<base> AND (artist_id==?)".
					return super.getSelection() + " AND (" + selection + ")";
				}

				@Override
				String[] getSelectionArgs() {
					if (super.getSelectionArgs() == null) {
					}
					// The caller's arguments replace the base's empty array. The base selection
					// has no placeholders, so the count of "?" marks matches the caller's
					// arguments.
					return selectionArgs;
				}
			});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Track track = new Track(cursor);
					songList.add(track);
				}
				cursor.close();
			}
		}
		return songList;
	}

	public List<Artist> getAllArtists() {
		return queryArtists(new ArtistQuery());
	}

	/**
	 * For each row, reads the name and id. A null or empty name becomes "<unknown>", and a row
	 * with a null id is logged and skipped. The finally block closes the cursor even if reading a
	 * row throws, and the collected list then goes through filterArtists.
	 */
	@NonNull
	private List<Artist> queryArtists(ArtistQuery artistQuery) {
		List<Artist> artists = new ArrayList<Artist>();
		Cursor cursor = runQuery(artistQuery);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String artistName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
					if(Strings.isNullOrEmpty(artistName)){
						artistName = "<unknown>";
					}
					String artistId = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Artists._ID));

					if (artistId != null) {

						Artist artist = new Artist(artistName, artistId);
						artists.add(artist);
					} else {
						Logger.i("MusicPlayerDao","runQueryOrm - skipping (no id)");
					}
				}
			} finally {
				cursor.close();
			}
		}
		return filterArtists(artists);
	}

	/**
	 * Matches on artist id rather than name, with the id bound as a selection argument.
	 */
	public List<Track> getSongsByArtist(Artist artist) {
		return querySongs(MediaStore.Audio.Media.ARTIST_ID + "==?",
				new String[] { artist.getId() });
	}

	/**
	 * Loads the album's tracks through querySongs, then sorts them in place by track number,
	 * replacing TrackQuery's title order.
	 */
	public List<Track> getSongsByAlbum(Album album) {
		List<Track> songs = querySongs(MediaStore.Audio.Media.ALBUM_ID
				+ " == ? ", new String[] { album.getId() });
		Collections.sort(songs, new Comparator<Track>() {

			@Override
			public int compare(Track trackA, Track trackB) {
				return compareTracks(trackA, trackB);
			}

			public int compareTracks(Track trackA, Track trackB) {
				// Taking the number modulo 100 turns disc-encoded values like 1003 into 3, so
				// multi-disc albums interleave by track. A track without a number sorts as 0.
				int a = (Strings.isNullOrEmpty(trackA.getTrackNumber()) ? 0 : Integer.parseInt(trackA.getTrackNumber())) % 100;
				int b = (Strings.isNullOrEmpty(trackB.getTrackNumber()) ? 0 : Integer.parseInt(trackB.getTrackNumber())) % 100;
				// Both values lie in -99..99, so the subtraction cannot overflow. Example: "2003"
				// gives 3 and "1001" gives 1, so the result is 2 and 1001 sorts first.
				return a - b;

			}
		});
		return songs;
	}

	/**
	 * Builds one Album per row. The duration comes from a separate SUM query per album and is
	 * turned from milliseconds into whole seconds. Example: 185500 ms becomes 185. The list then
	 * goes through filterAlbums.
	 */
	public List<Album> getAllAlbums() {
		List<Album> albums = new ArrayList<Album>();
		Cursor cursor = runQuery(new AlbumQuery());

		if (cursor != null) {
			while (cursor.moveToNext()) {

				String title = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
				String artist = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
				String album_art = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
				String id = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums._ID));

				Uri albumArt = null;
				// A null art path makes Uri.parse throw NullPointerException. Catching it leaves
				// albumArt null for albums without art.
				try {
					albumArt = Uri.parse(album_art);
				} catch (NullPointerException e) {
					// ignore
				}

				// getAlbumDuration reads the album id from the cursor's current row, so it must be
				// called before moveToNext.
				long duration = getAlbumDuration(cursor);

				Album album = new Album(id, title, artist, albumArt,
						duration / 1000L);
				albums.add(album);
			}

			cursor.close();
		}
		return filterAlbums(albums);
	}
	/**
	 * Acts only while FLAC is unsupported, and then drops every album whose getTracks list is
	 * empty. Matches are collected first and removed after the loop, because removing inside a
	 * for-each would throw ConcurrentModificationException. The given list is changed in place and
	 * returned.
	 */
	private List<Album> filterAlbums(List<Album> allAlbums){
		if(!Application.getInstance().getComponentProvider().musicPlayer.flacSupported.get()) {
			ArrayList<Album> filteredItems = new ArrayList<>();
			for (Album album : allAlbums) {
				if (album.getTracks().size() == 0) {
					filteredItems.add(album);
				}
			}
			allAlbums.removeAll(filteredItems);
		}
		return allAlbums;
	}
	/**
	 * Uses the same collect-then-remove rule as filterAlbums, applied to artists whose getTracks
	 * list is empty while FLAC is unsupported.
	 */
	private List<Artist> filterArtists(List<Artist> allArtists){
		if(!Application.getInstance().getComponentProvider().musicPlayer.flacSupported.get()) {
			ArrayList<Artist> filteredItems = new ArrayList<>();
			for (Artist artist : allArtists) {
				if (artist.getTracks().size() == 0) {
					filteredItems.add(artist);
				}
			}
			allArtists.removeAll(filteredItems);
		}
		return allArtists;
	}


	/**
	 * Replaces AlbumQuery's selection with a match on artist name, bound as an argument. An album
	 * is kept only when countAlbumSongs reports more than one track. Its duration is fixed at 0
	 * instead of being summed, and unlike getAllAlbums the result skips filterAlbums.
	 */
	public List<Album> getAlbumsByArtist(final Artist artist) {
		List<Album> albums = new ArrayList<Album>();

		Cursor cursor = runQuery(new AlbumQuery() {
			@Override
			String getSelection() {
				return MediaStore.Audio.Media.ARTIST + " == ?";
			}

			@Override
			String[] getSelectionArgs() {
				return new String[] { artist.getName() };
			}
		});

		if (cursor != null) {
			while (cursor.moveToNext()) {

				String title = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
				String artistName = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
				String album_art = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
				String id = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums._ID));

				Uri albumArt = null;
				try {
					albumArt = Uri.parse(album_art);
				} catch (NullPointerException e) {
					// ignore
				}

				int numberOfSongs = countAlbumSongs(id);
				// Example: an album with a single matching track gives a count of 1 and is left
				// out.
				if (numberOfSongs > 1) {
					Album album = new Album(id, title, artistName, albumArt, 0L);
					albums.add(album);
				}
			}

			cursor.close();
		}
		return albums;
	}

	/**
	 * Swaps the projection for COUNT(*), so the cursor has one row whose first column is the
	 * number of matching tracks. The selection extends TrackQuery's, so non-music rows are not
	 * counted, and neither are .flac files while FLAC is off. The method returns 0 when no cursor
	 * comes back.
	 */
	private int countAlbumSongs(final String albumId) {
		int count = 0;
		Cursor cursor = runQuery(new TrackQuery() {
			@Override
			String[] getProjection() {
				return new String[] { "COUNT(*)" };
			}

			@Override
			String getSelection() {
				return super.getSelection() + " AND "+MediaStore.Audio.Media.ALBUM_ID+"=?";
			}

			@Override
			String[] getSelectionArgs() {
				// Only the album id is bound, since the base selection contributes no
				// placeholders.
				return new String[] { albumId };
			}
		});

		if (cursor != null) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	/**
	 * Sums DURATION, in milliseconds, over media rows whose album id equals the id in the albums
	 * cursor's current row. It calls the resolver directly rather than going through runQuery, so
	 * no music or FLAC filter applies to this sum.
	 */
	private int getAlbumDuration(Cursor cursor) {
		final String[] projection = { "SUM(" + MediaStore.Audio.Media.DURATION
				+ ")" };

		String id = cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Albums._ID));

		// The id is written into the selection text rather than bound. Example: id "42" gives "42
		// == album_id".
		final String selection = id + " == " + MediaStore.Audio.Media.ALBUM_ID;

		// query for album duration
		Cursor duration = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				selection, null, null);

		duration.moveToFirst();
		final int result = duration.getInt(0);
		duration.close();

		return result;
	}

	/**
	 * Every MediaQuery passes through here, and the cursor from the resolver is returned wrapped
	 * by TrackedCursor.wrap. Each caller in this class checks the result for null before reading
	 * it.
	 */
	@Nullable
	private Cursor runQuery(MediaQuery query) {
		Uri uri = query.getUri();
		// The arguments go to ContentResolver.query in its own order: uri, projection, selection,
		// args, sort.
		String[] projection = query.getProjection();
		String selection = query.getSelection();
		String[] selectionArgs = query.getSelectionArgs();
		String sortOrder = query.getSortOrder();
		final Cursor cursor = resolver.query(uri, projection, selection,
				selectionArgs, sortOrder);
		return TrackedCursor.wrap(cursor);
	}

	/**
	 * Creates the playlist database once and registers this object as its listener, so database
	 * changes arrive in onDataChanged. Each playlist method below dereferences playlistDatabase
	 * and needs this call first.
	 */
	public synchronized void initDatabase(Context context) {
		// init playlist db
		if (playlistDatabase == null) {
			playlistDatabase = new PlaylistDatabase(context);
			playlistDatabase.setListener(this);
		}
	}

	public int getPlaylistCount() {
		return playlistDatabase.getLastDefaultPlaylistNumber();
	}

	public long getPlaylistIdByName(String name) {
		return playlistDatabase.createPlaylist(name);
	}

	public List getPlaylistSongIds(Playlist playlist) {
		return playlistDatabase.getPlaylistTrackIds(playlist.getPlaylistId());
	}

	/**
	 * For each row of the playlist database cursor, reads track_id, added_date and track_order,
	 * then runs one media-store query to load that track. A track that has left the media store,
	 * or that the music or FLAC filters exclude, is skipped, so the result can be shorter than the
	 * playlist. Order follows the database cursor.
	 */
	public List<Track> getPlaylistSongs(Playlist playlist) {
		List<Track> tracks = new ArrayList<Track>();

		Cursor cursor = playlistDatabase.getPlaylistTracksCursor(playlist
				.getPlaylistId());
		while (cursor.moveToNext()) {
			final int trackId = cursor.getInt(cursor
					.getColumnIndex("track_id"));
			int date = cursor.getInt(cursor
					.getColumnIndex("added_date"));

			int position = cursor
					.getInt(cursor
							.getColumnIndex("track_order"));

			Cursor songs = runQuery(new TrackQuery() {
				@Override
				String getSelection() {
					return super.getSelection() + " AND "
							+ MediaStore.Audio.Media._ID + "=?";
				}

				@Override
				String[] getSelectionArgs() {
					return new String[] { String.valueOf(trackId) };
				}
			});

			if (songs != null) {
				if (songs.moveToFirst()) {
					// The entry is built from the media row, then takes its date and position from
					// the playlist row.
					PlaylistEntry track = new PlaylistEntry(songs);
					track.setDate(date);
					track.setPosition(position);
					tracks.add(track);
				}

				songs.close();
			}
		}
		cursor.close();
		return tracks;
	}

	public void setPlaylistSongs(List list, Playlist playlist) {
		playlistDatabase.updatePlaylistTracks(list, playlist);
	}

	public void renamePlaylist(Playlist playlist, String newName) {
		playlistDatabase.renamePlaylist(playlist, newName);
	}

	public void deletePlaylist(Playlist playlist) {
		playlistDatabase.deletePlaylist(playlist);
	}

	/**
	 * Clears only the two derived playlist types, by resetting last-played data or play counts in
	 * the database. Any other playlist is left untouched.
	 */
	public void clearPlaylist(Playlist playlist) {
		if (playlist instanceof RecentlyPlayedPlaylist) {
			playlistDatabase.resetLastPlayed();
		} else if (playlist instanceof MostPlayedPlaylist) {
			playlistDatabase.resetPlayCount();
		}
	}

	/**
	 * Matches titles that start with the query, or that contain a word starting with it after a
	 * space. Example: "lo" gives "lo%" and "% lo%", which match "Lonely" and "Feel Love" but not
	 * "Hello". SQLite's LIKE ignores ASCII case.
	 */
	public List<Track> searchSongs(final String query) {
		List<Track> songs = new ArrayList<Track>();

		Cursor cursor = runQuery(new TrackQuery() {
			String arg1 = query + '%';
			String arg2 = "% " + arg1;
			String selection = "(" + MediaStore.Audio.Media.TITLE
					+ " LIKE ? OR " + MediaStore.Audio.Media.TITLE + " LIKE ?)";

			@Override
			String getSelection() {
				// The parentheses around the OR keep it from loosening the base music and FLAC
				// filter.
				return super.getSelection() + " AND " + selection;
			}

			@Override
			String[] getSelectionArgs() {
				return new String[] { arg1, arg2 };
			}
		});

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Track track = new Track(cursor);
				songs.add(track);
			}

			cursor.close();
		}
		return songs;
	}

	/**
	 * Uses the same prefix and word-prefix match on album names. The selection replaces
	 * AlbumQuery's instead of extending it, the result skips filterAlbums, and each album costs an
	 * extra SUM query for its duration.
	 */
	public List<Album> searchAlbums(final String query) {
		List<Album> albums = new ArrayList<Album>();

		Cursor cursor = runQuery(new AlbumQuery() {
			String arg1 = query + '%';
			String arg2 = "% " + arg1;
			String selection = "("
					+ MediaStore.Audio.Albums.ALBUM
					+ " LIKE ? OR "
					+ MediaStore.Audio.Albums.ALBUM
					+ " LIKE ?)";

			@Override
			String getSelection() {
				return selection;
			}

			@Override
			String[] getSelectionArgs() {
				return new String[] { arg1, arg2 };
			}
		});

		if (cursor != null) {
			while (cursor.moveToNext()) {

				String title = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
				String artist = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
				String album_art = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
				String id = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums._ID));

				Uri albumArt = null;
				try {
					albumArt = Uri.parse(album_art);
				} catch (NullPointerException e) {
					// ignore
				}

				long duration = getAlbumDuration(cursor);

				Album album = new Album(id, title, artist, albumArt,
						duration / 1000L);
				albums.add(album);
			}

			cursor.close();
		}
		return albums;
	}

	/**
	 * Uses the same matching on artist names. Because it goes through queryArtists, the
	 * unknown-name substitution, the id check and filterArtists all apply.
	 */
	public List<Artist> searchArtists(final String query) {
		return queryArtists(new ArtistQuery() {
			String arg1 = query + '%';
			String arg2 = "% " + arg1;
			String selection = "("
					+ MediaStore.Audio.Artists.ARTIST
					+ " LIKE ? OR "
					+ MediaStore.Audio.Artists.ARTIST
					+ " LIKE ?)";

			@Override
			public String getSelection() {
				return selection;
			}

			@Override
			public String[] getSelectionArgs() {
				return new String[] { arg1, arg2 };
			}
		});
	}

	/**
	 * Builds one Playlist per row of the database cursor, from its id and name columns, in cursor
	 * order.
	 */
	public List<Playlist> getAllPlaylists() {
		List<Playlist> result = new ArrayList<Playlist>();
		Cursor cursor = playlistDatabase.getAllPlaylists();
		while (cursor.moveToNext()) {
			Long id = cursor.getLong(cursor
					.getColumnIndex("id"));
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			Playlist playlist = new Playlist(id, name);
			result.add(playlist);
		}
		cursor.close();
		return result;
	}

	/**
	 * Looks up the album row whose _id equals the track's album id; Media._ID and Albums._ID name
	 * the same _id column. Returns null when there is no cursor or no matching row.
	 */
	public String getAlbumNameOfSong(Track track) {
		final Track t = track;
		Cursor cursor = runQuery(new AlbumQuery() {
			@Override
			String getSelection() {
				return MediaStore.Audio.Media._ID + "=?";
			}

			@Override
			String[] getSelectionArgs() {
				return new String[] { String.valueOf(t.getAlbumId()) };
			}
		});
		if (cursor != null) {
			String name = null;
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
			}
			cursor.close();
			return name;
		}
		return null;
	}

	/**
	 * Returns null when no row has this id, which includes a .flac track while FLAC support is
	 * off.
	 */
	public Track getSongById(int id) {
		final int track_id = id;
		Cursor cursor = runQuery(new TrackQuery() {
			@Override
			String getSelection() {
				return super.getSelection() + " AND "
						+ MediaStore.Audio.Media._ID + " =? ";
			}

			@Override
			String[] getSelectionArgs() {
				return new String[] { String.valueOf(track_id) };
			}
		});
		if (cursor != null) {
			if(cursor.moveToFirst()){
				Track result = new Track(cursor);
				cursor.close();
				return result;
			}
			cursor.close();
		}
		return null;
	}

	public void markTrackPlayed(Track track) {
		playlistDatabase.recordTrackPlayed(track.getId());
	}

	/**
	 * Held strongly, and no method removes entries, so each added listener stays referenced for
	 * the lifetime of the singleton.
	 */
	private List<PlaylistDatabase.DataChangeListener> listeners = new ArrayList<PlaylistDatabase.DataChangeListener>();

	public void addListener(PlaylistDatabase.DataChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stores only a WeakReference, so the caller must keep its own strong reference; otherwise the
	 * listener can be collected and stop receiving changes.
	 */
	public synchronized void addChangeListener(ChangeListener listener){
		changeListeners.add(new WeakReference<ChangeListener>(listener));
	}
	@Override
	public void onDataChanged() {
		for (PlaylistDatabase.DataChangeListener dataChangeListener : listeners) {
			if (dataChangeListener != null) {
				dataChangeListener.onDataChanged();
			}
		}
	}

	public boolean containsSong(Playlist playlist, Track track) {
		return playlistDatabase.isTrackInPlaylist(playlistDatabase.getReadableDatabase(),
				playlist.getPlaylistId().toString(), String.valueOf(track.getId()));
	}

	/**
	 * Loads tracks in the order of the most-played id list.
	 */
	public List<Track> getPlayQueueSongs() {
		return loadSongsByIds(playlistDatabase.getMostPlayedTrackIds());
	}

	public List<Track> getHistorySongs() {
		return loadSongsByIds(playlistDatabase.getRecentlyPlayedTrackIds());
	}

	/**
	 * Runs one query per id, so the result keeps the order of ids, and an id with no matching
	 * music row is dropped. The loop index is copied into a final local because the anonymous
	 * query can only capture effectively final variables.
	 */
	private List<Track> loadSongsByIds(final List ids) {
		List<Track> result = new ArrayList<Track>();

		for (int i = 0; i < ids.size(); i++) {
			final int index = i;
			Cursor cursor = runQuery(new TrackQuery() {
				@Override
				String getSelection() {
					return super.getSelection()+" AND "+MediaStore.Audio.Media._ID+"=?";
				}
				
				@Override
				String[] getSelectionArgs() {
					// Uses toString on each element, so the raw list may hold numbers or strings.
					return new String[] { ids.get(index).toString() };
				}
			});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result.add(new Track(cursor));
				}
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Removes play stats and playlist membership first, then looks up the file path. The file and
	 * its media-store row are deleted only when the lookup finds the track. The lookup replaces
	 * TrackQuery's selection, so it finds the row even when the music or FLAC filter would hide
	 * it.
	 */
	public void deleteSong(final Track track) {
		playlistDatabase.deleteTrackStats(track.getId());
		playlistDatabase.removeTrackFromAllPlaylists(track.getId());
		Cursor cursor = runQuery(new TrackQuery() {
			@Override
			String getSelection() {
				return MediaStore.Audio.Media._ID + "=?";
			}

			@Override
			String[] getSelectionArgs() {
				return new String[] { String.valueOf(track.getId()) };
			}
		});

		if (cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
					file.delete();
					resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[] { String.valueOf(track.getId()) });
				}
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
	}

	public void addSongToPlaylist(Track track, Playlist playlist) {
		playlistDatabase.addTrackToPlaylist(playlist, String.valueOf(track.getId()));
	}

	public void removeSongFromPlaylist(Track track, Playlist playlist) {
		playlistDatabase.removeTrackFromPlaylist(track.getId(),playlist.getPlaylistId().longValue());
	}

	public void insertSongAtPosition(Playlist playlist, Track track, int position) {
		playlistDatabase.updateTrackOrder(playlist.getPlaylistId(), track.getId(), position);
	}

	/**
	 * True only when the id matches a row that passes TrackQuery's filters, so a .flac track
	 * reports false while FLAC support is off.
	 */
	public boolean songExists(final Track track) {
		Cursor cursor = runQuery(new TrackQuery() {
			@Override
			String getSelection() {
				return super.getSelection()+" AND "+MediaStore.Audio.Media._ID+"=?";
			}

			@Override
			String[] getSelectionArgs() {
				return new String[] { String.valueOf(track.getId()) };
			}
		});
		if(cursor != null){
			if(cursor.moveToFirst()){
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	// Held weakly, so a discarded view that listens can be collected.
	private List<WeakReference<ChangeListener>> changeListeners = new ArrayList<WeakReference<ChangeListener>>();

	/**
	 * Receives media-store change notices from MediaObserver.
	 */
	public interface ChangeListener {
		void onMediaChanged();
	}

	class MediaObserver extends ContentObserver {
		public MediaObserver() {
			// With a null Handler, onChange is not posted to a looper thread; it runs on the
			// thread that delivers the notification, and so do the listener callbacks.
			super(null);
		}

		@Override
		public void onChange(final boolean selfChange) {
			super.onChange(selfChange);
			Logger.d("MusicPlayerDao", String.format(
					"ContentObserver onChange(%s) called", selfChange));
			// References cleared by garbage collection are skipped here but stay in the list.
			for (WeakReference<ChangeListener> listenerRef : changeListeners) {
				ChangeListener listener = listenerRef.get();
				if (listener != null) {
					listener.onMediaChanged();
				}
			}
		}
	}
}
