/*
 * Artist entry of the music library, identified by a non-null name and id. Its albums and tracks
 * are queried from the DAO on every call, and its images are searched by name as the artist type.
 */
package com.evririo.lockscreen.plugins.musicplayer.model;

import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearcher;

import java.util.List;

public class Artist extends MediaItem {
    private final String name;
    private final String id;

    public Artist(@NonNull String name, @NonNull String id) {
        this.name = name;
        this.id = id;
    }

    public List<Album> getAlbums() {
        // Nothing is stored here, so each call queries the DAO afresh.
        return MusicPlayerDao.getInstance().getAlbumsByArtist(this);
    }

    public List<Track> getTracks() {
        return MusicPlayerDao.getInstance().getSongsByArtist(this);
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getId() {
        return id;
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
        // Throws NumberFormatException unless the id is a decimal integer string.
        return Integer.parseInt(getId());
    }

    @Override
    protected ImageSearcher.Type getImageType() {
        return ImageSearcher.Type.Artist;
    }

    @Override
    public int getIconRes() {
        return R.drawable.music_player_artist;
    }

    @Override
    public String getDurationText() {
        // Artists carry no duration, so there is no text to show.
        return null;
    }
}
