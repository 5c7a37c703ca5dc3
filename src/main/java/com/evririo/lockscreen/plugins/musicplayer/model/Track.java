/*
 * Song entry built from one MediaStore audio cursor row. It parses the track id, album id and
 * duration, and keeps the file path as a Uri. Images are searched as the album type, using the
 * album's numeric id and the album name, which is fetched from the DAO on first use. Tracks are
 * equal when their ids match.
 */
package com.evririo.lockscreen.plugins.musicplayer.model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearcher;
import com.evririo.lockscreen.utils.Logger;

public class Track extends MediaItem {
    private String name;
    private String artistName;
    private long duration;
    private String trackNumber;
    private int trackId;
    private int albumId;
    private Uri dataUri;
    private String label;

    /**
     * Leaves every field at its default, so the ids are 0 and the strings are null.
     */
    Track() { }

    public Track(Cursor data) {
        // The cursor must project all of these columns, since getColumnIndex returns -1 for a
        // missing one.
        String _id = data.getString(data.getColumnIndex(MediaStore.Audio.Media._ID));
        String album_id = data.getString(data.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String artist = data.getString(data.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String duration = data.getString(
                data.getColumnIndex(MediaStore.Audio.Media.DURATION));
        String dataUri = data.getString(
                data.getColumnIndex(MediaStore.Audio.Media.DATA));
        String trackNumber = data.getString(
                data.getColumnIndex(MediaStore.Audio.Media.TRACK));
        String title = data.getString(
                data.getColumnIndex(MediaStore.Audio.Media.TITLE));

        // A non-numeric _ID is not caught and aborts construction with NumberFormatException.
        this.trackId = Integer.parseInt(_id);
        try {
            // An unparseable or null album id falls back to 0.
            this.albumId = Integer.parseInt(album_id);
        } catch(NumberFormatException nfe) {
            Logger.info("Track", "duration " + duration + " can not be parsed to int", nfe);
            this.albumId = 0;
        }

        this.artistName = artist;
        // Integer division drops the remainder, e.g. 215999 gives 215, and a null or non-numeric
        // value gives 0.
        try {
            // stored in milliseconds, kept in seconds
            this.duration = Long.parseLong(duration) / 1000;
        } catch (NumberFormatException nfe) {
            Logger.info("Track", "duration " + duration + " can not be parsed to long", nfe);
            this.duration = 0;
        }
        this.dataUri = Uri.parse(dataUri);
        this.trackNumber = trackNumber;
        this.name = title;
    }

    public String getName() {
        return name;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getDuration() {
        return duration;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public int getId() {
        return trackId;
    }

    public int getAlbumId() {
        return albumId;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    protected String getSearchText() {
        // Returns the album name, not the track title, so every track of one album shares the same
        // album image key.
        return getLabel();
    }

    @Override
    protected int getImageId() {
        // May be 0 when the album id could not be parsed.
        return albumId;
    }

    @Override
    protected ImageSearcher.Type getImageType() {
        return ImageSearcher.Type.Album;
    }

    @Override
    public int getIconRes() {
        return R.drawable.music_player_tracks_icon1;
    }

    @Override
    public String getDurationText() {
        return DateUtils.formatElapsedTime(getDuration());
    }

    public Uri getData() {
        return dataUri;
    }

    public String getLabel() {
        // The label is cached after the first non-empty lookup. An empty or null result is looked
        // up again on the next call.
        if(TextUtils.isEmpty(label)) {
            label = MusicPlayerDao.getInstance().getAlbumNameOfSong(this);
        }
        return label;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Track && ((Track)o).getId() == this.getId();
    }
}
