package com.evririo.lockscreen.plugins.musicplayer.model;

import android.database.Cursor;

/**
 * A track as it stands in a user playlist: when it was added and its place (-1 while unplaced).
 */
public class PlaylistEntry extends Track {

    private long date;
    private int position = -1;

    public PlaylistEntry(Cursor data) {
        super(data);
    }

    public void setDate(int date) {
        this.date = date;
    }

    public Long getDate() {
        return date;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
