/*
 * Playlist handle that holds only an id and a name. Reading, appending and inserting tracks each
 * delegate straight to the DAO singleton, so nothing is cached here.
 */
package com.evririo.lockscreen.plugins.musicplayer.model;

import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;

import java.util.List;

public class Playlist {
    private final Long playlistId;
    private final String name;

    /**
     * playlistId is a boxed Long that nothing here checks for null, and the virtual subclasses
     * pass 0.
     */
    public Playlist(Long playlistId, String name) {
        this.playlistId = playlistId;
        this.name = name;
    }

    public List<Track> getTracks() {
        return MusicPlayerDao.getInstance().getPlaylistSongs(this);
    }

    public String getName() {
        return name;
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public void addTrack(Track track) {
        MusicPlayerDao.getInstance().addSongToPlaylist(track, this);
    }

    /**
     * The index is passed to the DAO unchanged.
     */
    public void insertTrack(Track track, int index) {
        MusicPlayerDao.getInstance().insertSongAtPosition(this, track, index);
    }
}
