/*
 * Shows the tracks of one playlist, lets rows be moved to new places and plays the list from a
 * tapped row. setPlaylist starts a PopulateTask whose background populate() builds sortedTracks.
 * The main-thread callback then publishes that list as tracks, which every binding, click and move
 * reads. For playlists with a non-zero id, entries with a stored position are placed there and the
 * rest are ordered by date. A playlist with id 0 keeps its given order and cannot be reordered,
 * and moves set a modified flag that callers read and reset.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.model.PlaylistEntry;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.ScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaylistAdapter extends CellAdapter implements ScrollListener {

    private Playlist playlist;
    /**
     * Replaced only in the setPlaylist callback on the main thread; it is null until the first
     * load finishes, which getItemCount reports as 0.
     */
    private List<Track> tracks; // used for data binding
    /**
     * Written by populate on the background thread and read only by the completion callback.
     */
    private List<Track> sortedTracks;
    private boolean modified = false;

    public PlaylistAdapter(final Context context) {
        super(context);
    }

    @Override
    public void populate() {
        // With no playlist, populate leaves sortedTracks unchanged.
        if (playlist != null) {
            List<Track> playlistTracks = playlist.getTracks();
            if (playlist.getPlaylistId() != 0) {
                sortedTracks = arrangeByPosition(playlistTracks);
            } else {
                sortedTracks = playlistTracks;
            }
        }
    }

    /**
     * Every track must be a PlaylistEntry, or the cast throws ClassCastException; a position of -1
     * means the entry has no fixed place.
     */
    private List<Track> arrangeByPosition(List<Track> playlistTracks) {
        List<PlaylistEntry> placed = new ArrayList<>(playlistTracks.size());
        List unplaced = new ArrayList<>(playlistTracks.size());

        // tracks with an explicit position are inserted at that position,
        // tracks without one are sorted by date
        for (Track track : playlistTracks) {
            PlaylistEntry entry = (PlaylistEntry) track;
            if (entry.getPosition() != -1) {
                placed.add(entry);
            } else {
                unplaced.add(entry);
            }
        }

        Collections.sort(placed, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByPosition((PlaylistEntry) o1, (PlaylistEntry) o2);
            }

            public int compareByPosition(PlaylistEntry entry1, PlaylistEntry entry2) {
                return entry1.getPosition() - entry2.getPosition();
            }
        });

        Collections.sort(unplaced, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByDate((Track) o1, (Track) o2);
            }

            public int compareByDate(Track track1, Track track2) {
                Long date1 = ((PlaylistEntry) track1).getDate();
                Long date2 = ((PlaylistEntry) track2).getDate();
                return date1.compareTo(date2);
            }
        });

        // Placed entries are inserted in ascending position order. With X and Y ordered by date
        // and P at 0, Q at 2, the list becomes P, X, Y and then P, X, Q, Y. A position larger than
        // the list built so far makes add throw IndexOutOfBoundsException.
        for (int i = 0; i < placed.size(); i++) {
            PlaylistEntry entry = placed.get(i);
            unplaced.add(entry.getPosition(), entry);
        }

        return unplaced;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.music_player_list_cell, parent, false);
        return new PlaylistViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final PlaylistViewHolder trackListViewHolder = (PlaylistViewHolder) holder;
        // Relies on the base binding above to have set the holder's item.
        final Track item = (Track) trackListViewHolder.item;
        trackListViewHolder.title.setText(item.getName());
        trackListViewHolder.description.setText(item.getArtistName());
        // formatElapsedTime treats the value as seconds, so 225 shows as 03:45.
        trackListViewHolder.time.setText(DateUtils.formatElapsedTime(item.getDuration()));
        // set default image for current track
        trackListViewHolder.image.setImageResource(R.drawable.music_player_tracks_icon1);
        // download bitmap
        item.loadImage(trackListViewHolder.getImageCallback());
    }

    @Override
    protected MediaItem getItem(final int position) {
        return tracks.get(position);
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    public List<Track> getTracks() {
        return tracks;
    }

    @Override
    public void onTabScrolled(final int from, final int to) {
        // only playlists with a non-zero id can be reordered
        if (!(playlist.getPlaylistId() != 0)) {
            return;
        }
        // Moves the item at from to to through adjacent swaps. From 1 to 4 swaps 1-2, 2-3 and 3-4,
        // so the item lands at 4 and the rows between shift up by one.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(tracks, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(tracks, i, i - 1);
            }
        }

        // Stays true until a caller calls setModified(false).
        modified = true;
        notifyItemMoved(from, to);
    }

    @Override
    public void onTabSelected(final int position) {
        //do nothing
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(final boolean modified) {
        this.modified = modified;
    }

    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;

        // populate runs off the main thread, while the callback runs on the main thread, where
        // swapping the list and notifying the view is allowed.
        new PopulateTask(this, new PlayerActionListener() {
            @Override
            public void onAction() {
                tracks = sortedTracks;
                notifyDataSetChanged();
            }
        }).execute();
    }

    private class PlaylistViewHolder extends CellAdapter.CellViewHolder {

        public PlaylistViewHolder(final View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Plays the whole displayed list without shuffle, starting at the tapped row.
                    MusicPlayer.getInstance().playTracksWithShuffle(tracks, getAdapterPosition(), false);
                }
            });
        }
    }
}
