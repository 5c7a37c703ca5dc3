/*
 * Lists the tracks of one album as numbered rows without an image, and starts playback from the
 * tapped track. populate takes the album's track list reference; until then getItemCount returns 0
 * and getItem returns null.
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
import com.evririo.lockscreen.plugins.musicplayer.model.Album;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;

import java.util.List;

/**
 * <p>The adapter allows to show a list of tracks on a single album. A list items related to a {@link Track}.</p>
 */
public class AlbumTrackAdapter extends CellAdapter {

    /** Album associated with the list of tracks. */
    private final Album album;

    /** List of tracks to show/play. */
    private List<Track> tracks;

    public AlbumTrackAdapter(Context context, Album album) {
        super(context);
        this.album = album;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.music_player_list_cell, parent, false);
        // Track rows hide the image view, and onBindViewHolder here never starts an image load.
        v.findViewById(R.id.music_player_cell_image).setVisibility(View.GONE);
        return new TrackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Sets vh.item through getItem before the row text is filled.
        super.onBindViewHolder(holder, position);
        TrackViewHolder vh = (TrackViewHolder) holder;
        Track track = tracks.get(position);
        // Numbering is 1-based: integer addition runs before string concatenation, so position 0
        // with name Intro gives "1. Intro".
        vh.title.setText(position + 1 + ". " + track.getName());
        vh.description.setText(track.getArtistName());
        vh.time.setText(DateUtils.formatElapsedTime(track.getDuration()));
    }

    @Override
    protected MediaItem getItem(int position) {
        return tracks != null ? tracks.get(position) : null;
    }

    @Override
    public void populate() {
        tracks = album.getTracks();
    }

    /**
     * Returns the same list object the rows are bound from, not a copy.
     */
    public List<Track> getTracks() {
        return tracks;
    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }

    /** ViewHolder to process a click on the track item. */
    class TrackViewHolder extends CellViewHolder {

        public TrackViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole album list and the tapped index so playback starts at that
                    // track, with shuffle off.
                    MusicPlayer.getInstance().playTracksWithShuffle(tracks, getAdapterPosition(), false);
                }
            });
        }
    }
}
