package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The play queue: its tracks in play order (shuffled or not) and the current one. Before anything
 * is played it is loaded from the play statistics (most played first).
 */
public class Playlist {

    private final List<Track> tracks = new ArrayList<>();
    private final List<Track> order = new ArrayList<>();
    private int current;
    private volatile boolean loaded;

    public boolean isLoaded(Context context) {
        return loaded;
    }

    /**
     * Reads the queue off the UI thread.
     */
    public synchronized void load() {
        setTracks(MusicPlayerDao.getInstance().getPlayQueueSongs(), 0, false);
    }

    public synchronized int size() {
        return order.size();
    }

    @Nullable
    public synchronized Track getCurrent() {
        return order.isEmpty() ? null : order.get(current);
    }

    public synchronized boolean isLast() {
        return current >= order.size() - 1;
    }

    public synchronized boolean moveToNext() {
        if (isLast()) {
            return false;
        }
        current++;
        return true;
    }

    public synchronized boolean moveToPrevious() {
        if (current == 0) {
            return false;
        }
        current--;
        return true;
    }

    public synchronized void moveToFirst() {
        current = 0;
    }

    /**
     * Replaces the queue; the track at initialIndex becomes current (and first, when shuffled).
     */
    public synchronized void setTracks(List<Track> newTracks, int initialIndex, boolean shuffle) {
        tracks.clear();
        tracks.addAll(newTracks);
        order.clear();
        order.addAll(tracks);
        current = Math.max(0, Math.min(initialIndex, order.size() - 1));
        loaded = true;
        if (shuffle) {
            enableShuffle();
        }
    }

    /**
     * Shuffles the tracks after the current one is put first.
     */
    public synchronized void enableShuffle() {
        final Track currentTrack = getCurrent();
        order.clear();
        order.addAll(tracks);
        Collections.shuffle(order);
        if (currentTrack != null) {
            order.remove(currentTrack);
            order.add(0, currentTrack);
        }
        current = 0;
    }

    /**
     * Back to the given order, at the current track.
     */
    public synchronized void disableShuffle() {
        final Track currentTrack = getCurrent();
        order.clear();
        order.addAll(tracks);
        current = currentTrack != null ? Math.max(0, order.indexOf(currentTrack)) : 0;
    }

    /**
     * Drops the tracks that are no longer on the device.
     */
    public synchronized void refresh() {
        final Track currentTrack = getCurrent();
        final MusicPlayerDao dao = MusicPlayerDao.getInstance();
        for (Iterator<Track> it = tracks.iterator(); it.hasNext(); ) {
            if (!dao.songExists(it.next())) {
                it.remove();
            }
        }
        order.retainAll(tracks);
        final int index = currentTrack != null ? order.indexOf(currentTrack) : -1;
        current = index >= 0 ? index : Math.max(0, Math.min(current, order.size() - 1));
    }
}
