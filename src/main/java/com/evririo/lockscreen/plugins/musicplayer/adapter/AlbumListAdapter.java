/*
 * Shows every album from the shared DAO as a list row with name, artist, duration and an image,
 * and reports a tapped album to the PlayerCallback. Until populate runs, getItemCount returns 0.
 * Binding runs the base class first, which stores the row's item from getItem and a fresh image
 * callback; this class then reads both, sets the icon as a placeholder and starts the image load
 * that may replace it.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.plugins.musicplayer.ui.PlayerCallback;

import java.util.List;

/**
 * <p>The adapter allows to show a list of albums. A list items related to a {@link Album}.</p>
 */
public class AlbumListAdapter extends CellAdapter {

    /** Listener on a click item. */
    private PlayerCallback listener;

    /** Size of an item icon (in {@code px}). */
    private float imageDiameter;

    /** List of albums to show. */
    private List<Album> albums;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to inflateHolder so every row gets the click handling of AlbumViewHolder.
        return inflateHolder(parent, viewType);
    }

    public AlbumListAdapter(Context context, PlayerCallback listener) {
        super(context);
        this.listener = listener;
        this.imageDiameter = context.getResources()
                                    .getDimension(R.dimen.music_player_cell_image_diameter);
    }

    public AlbumViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                               .inflate(R.layout.music_player_list_cell, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Must run first: it sets vh.item and the image callback that the lines below read and
        // pass to loadImage.
        super.onBindViewHolder(holder, position);
        CellViewHolder vh = (CellViewHolder) holder;
        Album album = (Album) vh.item;
        vh.title.setText(album.getName());
        vh.description.setText(album.getArtistName());
        // formatElapsedTime reads its argument as seconds, so getDuration is taken to be in
        // seconds here.
        vh.time.setText(DateUtils.formatElapsedTime(album.getDuration()));
        // The icon is shown right away and stays if the loaded bitmap is null, because the base
        // callback falls back to the same icon resource.
        vh.image.setImageResource(album.getIconRes());
        album.loadImage(vh.getImageCallback());
    }

    @Override
    public MediaItem getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public void populate() {
        // Replaces the list reference without calling any notify method.
        albums = MusicPlayerDao.getInstance().getAllAlbums();
    }

    /** ViewHolder to process a click on the album item. */
    public class AlbumViewHolder extends CellViewHolder {
        public AlbumViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the holder has no current
                    // position, so such clicks are ignored rather than indexing the list with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemSelected(albums.get(position));
                }
            });
        }
    }
}
