/*
 * Shows a menu of playlists as title-only rows and reports the tapped playlist to a MenuListener.
 * After populate, the first two rows are always the most-played and recently-played playlists,
 * followed by every playlist from the shared DAO. Before populate the list is empty, so no rows
 * are shown. It extends RecyclerView.Adapter directly and loads no images.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.MostPlayedPlaylist;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.model.RecentlyPlayedPlaylist;
import com.evririo.lockscreen.plugins.musicplayer.ui.MenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The adapter allows to show a list of playlists.
 * A list items related to a {@link Playlist}.</p>
 */
public class MenuAdapter extends RecyclerView.Adapter {

    private final MenuListener menuListener;
    private List<Playlist> items;
    private final Context context;

    public MenuAdapter(Context context, MenuListener listener) {
        this.context = context;
        this.menuListener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context; the stored context is used to build the two built-in
        // playlists.
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.music_player_list_cell, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder vh = (MenuViewHolder) holder;
        Playlist item = items.get(position);
        // Only the title is bound; the image and description views are hidden by the holder.
        vh.title.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void populate() {
        // A new list is built and then swapped in, so the list held by items is never changed in
        // place.
        List<Playlist> newItems = new ArrayList<>();
        newItems.clear();
        // Fixed entries come first, so positions 0 and 1 always map to these two playlists.
        newItems.add(new MostPlayedPlaylist(context));
        newItems.add(new RecentlyPlayedPlaylist(context));
        newItems.addAll(MusicPlayerDao.getInstance().getAllPlaylists());
        items = newItems;
    }

    /** ViewHolder to process a click on the menu item.
     * {@link MenuListener#onPlaylistSelected(com.evririo.lockscreen.plugins.musicplayer.model.Playlist)}*/
    class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public MenuViewHolder(View view) {
            super(view);
            view.setClickable(true);
            view.setBackgroundResource(R.drawable.music_player_panel_selector);
            title = (TextView) view.findViewById(R.id.music_player_cell_title);
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The shared cell layout is reused with its description area and image hidden, leaving
            // a single line of text.
            view.findViewById(R.id.music_player_cell_description_container).setVisibility(View.GONE);
            view.findViewById(R.id.music_player_cell_image).setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads items at click time, so a tap after populate maps into the new list.
                    menuListener.onPlaylistSelected(items.get(getPosition()));
                }
            });
        }
    }
}
