/*
 * Shows every artist from the shared DAO as a one-line row with a placeholder image, sorted by
 * name with unknown artists last, and passes the tapped artist to the PlayerCallback. populate
 * sorts the list before storing it, so rows never see it unsorted. Binding relies on the base
 * class having set the row's item and image callback first.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.plugins.musicplayer.ui.PlayerCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>The adapter allows to show a list of artists. A list items related to a {@link Artist}.</p>
 */
public class ArtistListAdapter extends CellAdapter {

    /** listener on a click item. */
    private final PlayerCallback listener;

    /** Size of an icon item (in {@code px}). */
    private final float imageDiameter;

    /** List of artists to show. */
    private List<Artist> artists;

    public ArtistListAdapter(Context context, PlayerCallback listener) {
        super(context);
        this.listener = listener;
        this.imageDiameter = context.getResources()
                                    .getDimension(R.dimen.music_player_cell_image_diameter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that each row is an ArtistViewHolder, which onBindViewHolder casts to.
        return inflateHolder(parent, viewType);
    }

    public ArtistViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                               .inflate(R.layout.music_player_list_cell, parent, false);
        return new ArtistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ArtistViewHolder vh = (ArtistViewHolder) holder;
        // vh.item was set by the base call above from getItem(position).
        Artist artist = (Artist) vh.item;
        vh.title.setText(artist.getName());
        // Generic artist drawable shown until the load finishes; if the bitmap is null, the base
        // callback replaces it with the artist's own icon resource.
        vh.image.setImageResource(R.drawable.music_player_artist);

        artist.loadImage(vh.getImageCallback());
    }

    @Override
    protected MediaItem getItem(int position) {
        return artists != null ? artists.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return artists != null ? artists.size() : 0;
    }

    @Override
    public void populate() {
        // The DAO's list is sorted in place before being assigned to artists.
        List<Artist> artst = MusicPlayerDao.getInstance().getAllArtists();
        // Names are ordered by case-sensitive natural order. "<unknown>" (any case) is placed
        // after all other names.
        Collections.sort(artst, new Comparator() {
            @Override
            public int compare(final Object object1, final Object object2) {
                return compareArtists((Artist) object1, (Artist) object2);
            }

            public int compareArtists(final Artist artist, final Artist artist2) {
                String name1 = artist.getName();
                String name2 = artist2.getName();
                final int compare = name1.compareTo(name2);
                final boolean unknown1 = name1.equalsIgnoreCase("<unknown>");
                final boolean unknown2 = name2.equalsIgnoreCase("<unknown>");
                // Example: "<Unknown>" against "Abba" gives unknown1 true and unknown2 false, so 1
                // and the unknown name sorts after; two unknown or two known names fall back to
                // compareTo, where uppercase letters sort before lowercase.
                return unknown1 != unknown2 ? (unknown1 ? 1 : -1) : compare;
            }
        });
        artists = artst;
    }

    /** ViewHolder to process a click on the artist item. */
    public class ArtistViewHolder extends CellViewHolder {
        public ArtistViewHolder(View view) {
            super(view);
            // Artist rows show only a title, so the description area is hidden and the title
            // left-aligned and vertically centred.
            view.findViewById(R.id.music_player_cell_description_container).setVisibility(View.GONE);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // getItem reads the sorted list at click time, so the position maps to the
                    // artist shown in that row.
                    listener.onItemSelected(getItem(position));
                }
            });
        }
    }
}
