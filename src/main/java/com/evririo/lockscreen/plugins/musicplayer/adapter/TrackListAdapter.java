/*
 * Shows every song from the DAO in one list sorted by name ignoring case, and plays the whole list
 * from a tapped row without shuffle. populate() loads and sorts the songs and only then stores
 * them in tracks. Counting, binding, ids and clicks all read that field. Stable ids come from each
 * track's own id.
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
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackListAdapter extends CellAdapter {

    /**
     * Null until populate runs, and getItemCount reports 0 until then.
     */
    private List<Track> tracks;

    @Override
    protected MediaItem getItem(final int position) {
        return getTrack(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createTrackViewHolder(parent, viewType);
    }

    public TrackListAdapter(final Context context) {
        super(context);
        // Stable ids let RecyclerView keep row identity across full refreshes. getItemId supplies
        // them, so track ids must be unique within the list.
        setHasStableIds(true);
    }

    public TrackListViewHolder createTrackViewHolder(final ViewGroup parent, final int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.music_player_list_cell, parent, false);
        return new TrackListViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Relies on the base binding above to have set the holder's item.
        super.onBindViewHolder(holder, position);
        final TrackListViewHolder trackListViewHolder = (TrackListViewHolder) holder;
        final Track track = (Track) trackListViewHolder.item;
        trackListViewHolder.title.setText(track.getName());
        trackListViewHolder.description.setText(track.getArtistName());
        trackListViewHolder.time.setText(DateUtils.formatElapsedTime(track.getDuration()));
        // set default image for current track
        trackListViewHolder.image.setImageResource(R.drawable.music_player_tracks_icon1);
        // download bitmap
        track.loadImage(trackListViewHolder.getImageCallback());
    }

    protected Track getTrack(final int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return getTrack(position).getId();
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public void populate() {
        List<Track> songs = MusicPlayerDao.getInstance().getAllSongs();
        // compareToIgnoreCase puts "apple" before "Banana", which a plain compareTo would not.
        Collections.sort(songs, new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return compareByName((Track) o1, (Track) o2);
            }

            public int compareByName(final Track t1, final Track t2) {
                return t1.getName().compareToIgnoreCase(t2.getName());
            }
        });
        // The field is set only after sorting, so the list is never reachable through it unsorted.
        this.tracks = songs;
    }

    class TrackListViewHolder extends CellViewHolder {
        public TrackListViewHolder(final View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MusicPlayer.getInstance().playTracksWithShuffle(tracks, getAdapterPosition(), false);
                }
            });
        }
    }

}
