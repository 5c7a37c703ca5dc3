/*
 * Album entry of the music library, holding the fields it was built with. It fetches its tracks
 * from the DAO on each call. For the image search it supplies its name as the query and its
 * numeric id for MediaStore album art. Two albums are equal when their ids match.
 */
package com.evririo.lockscreen.plugins.musicplayer.model;

import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearcher;

import java.util.List;

public class Album extends MediaItem {
    private String name;
    private String artistName;
    private Uri imageUri;
    private long duration;
    private String id;

    public Album(String id, String name, String artistName, Uri imageUri, long duration) {
        this.name = name;
        this.artistName = artistName;
        this.imageUri = imageUri;
        this.duration = duration;
        this.id = id;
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

    public String getId() {
        return id;
    }

    public List<Track> getTracks() {
        return MusicPlayerDao.getInstance().getSongsByAlbum(this);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal.
        return o instanceof Album && TextUtils.equals(((Album)o).getId(), this.id);
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    protected String getSearchText() {
        return getName();
    }

    @Override
    protected int getImageId() {
        // The id must be a decimal integer string, or parseInt throws NumberFormatException.
        return Integer.parseInt(String.valueOf(getId()));
    }

    @Override
    protected ImageSearcher.Type getImageType() {
        return ImageSearcher.Type.Album;
    }

    @Override
    public int getIconRes() {
        return R.drawable.music_player_album;
    }

    @Override
    public String getDurationText() {
        // formatElapsedTime reads the value as seconds, e.g. 3725 gives "1:02:05".
        return DateUtils.formatElapsedTime(getDuration());
    }
}
