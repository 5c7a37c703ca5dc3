/*
 * Lists one artist's albums and tracks as two named sections of a sectioned list, each sorted by
 * name, and starts playback when a row is tapped. buildSections fills the albums and tracks fields
 * and registers them with the base adapter. The row holders read those same fields and the section
 * name strings to map a tapped position back to an item. Tapping a track plays the artist's sorted
 * track list from that track. Tapping an album plays every album's tracks back to back, starting
 * at the chosen album's first track.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumSectionAdapter extends SectionedAdapter {
    private final Context context;
    private final Artist artist;

    /**
     * Set by buildSections and null until it runs; the click handlers index into it in the same
     * sorted order the section was built from.
     */
    private List<Album> albums; // used for data binding
    private List<Track> tracks; // used for data binding
    /**
     * Both names are kept so the click handler can tell which section a tapped row belongs to by
     * comparing section names.
     */
    private String trackSectionName;
    private String albumSectionName;

    public AlbumSectionAdapter(final Context context, final Artist artist) {
        super(context);
        this.context = context;
        this.artist = artist;
    }

    @Override
    public void buildSections(final SparseArray sections) {

        //custom sections: sections are stored in fields already sorted
        tracks = artist.getTracks();
        // Collections.sort reorders the list the artist returns in place. String.compareTo is
        // case-sensitive, so "Zebra" sorts before "apple", and a null name throws
        // NullPointerException.
        Collections.sort(tracks, new Comparator() {
            @Override
            public int compare(final Object o1, final Object o2) {
                return compareByName((Track) o1, (Track) o2);
            }

            public int compareByName(final Track track1, final Track track2) {
                return track1.getName().compareTo(track2.getName());
            }
        });
        albums = artist.getAlbums();
        Collections.sort(albums, new Comparator() {
            @Override
            public int compare(final Object o1, final Object o2) {
                return compareByName((Album) o1, (Album) o2);
            }

            public int compareByName(final Album album1, final Album album2) {
                return album1.getName().compareTo(album2.getName());
            }
        });

        trackSectionName = context.getString(R.string.music_player_search_section_tracks);
        albumSectionName = context.getString(R.string.music_player_search_section_albums);
        // Names and lists are given in matching order, albums first.
        addSections(new String[]{albumSectionName, trackSectionName}, albums, tracks);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder rvHolder;
        View rowView;
        // View type 0 gets a clickable list cell; any other type is built by the base adapter.
        if (viewType == 0) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_player_list_cell, parent, false);
            rvHolder = new SectionCellViewHolder(rowView);
        } else {
            rvHolder = super.onCreateViewHolder(parent, viewType);
        }
        return rvHolder;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    protected class SectionCellViewHolder extends CellAdapter.CellViewHolder {

        public SectionCellViewHolder(final View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The index within the section is the adapter position minus the section's
                    // offset minus one, so position 7 in a section at offset 4 gives item 2.
                    Section section = sections.get(getSectionIndex(getAdapterPosition()));
                    String name = section.getName();
                    if (name.equals(trackSectionName)){
                        MusicPlayer.getInstance().playTracks(tracks, getAdapterPosition() - section.getOffset() - 1);
                    } else if (name.equals(albumSectionName)){
                        playAlbum(section);
                    }
                }

                private void playAlbum(final Section section) {

                    Album selectedAlbum = albums.get(getAdapterPosition() - section.getOffset() - 1);

                    List<Track> tracksToPlay = new ArrayList<>();
                    // position of the selected album's first track in the combined list of tracks
                    int selectedPos = 0;
                    int currPos = 0;
                    // Concatenates every album's tracks in sorted album order, recording the
                    // running count when the selected album is reached. With albums of 3, 2 and 4
                    // tracks and the second one chosen, 9 tracks are queued and playback starts at
                    // index 3.
                    for (Album album : albums) {
                        if (album.equals(selectedAlbum)) {
                            selectedPos = currPos;
                        }
                        // This local list shadows the tracks field; it is the album's own track
                        // list.
                        List<Track> tracks = album.getTracks();
                        currPos += tracks.size();
                        tracksToPlay.addAll(tracks);
                    }

                    MusicPlayer.getInstance().playTracks(tracksToPlay, selectedPos);
                }
            });
        }
    }
}
