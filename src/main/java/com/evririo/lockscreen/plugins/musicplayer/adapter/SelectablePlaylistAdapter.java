/*
 * Lists tracks through TrackListAdapter and highlights those whose ids are selected, starting from
 * a playlist's song ids and toggled by taps. setData clears the selection, loads the playlist's
 * ids in a background task and merges them in on completion, dropping any load that a later
 * setData call has superseded. Every change assigns a new list to selectedIds instead of editing
 * the old one.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The adapter shows a list of all media and allows to select items
 * which belong to a playlist.
 */
public class SelectablePlaylistAdapter extends TrackListAdapter {

    /** List of items which assigned to a playlist */
    private List<Long> selectedIds = new ArrayList<>();

    /** Counts setData calls so that only the latest load is applied */
    private int loadCount;

    @Override
    public TrackListViewHolder createTrackViewHolder(ViewGroup parent, int viewType) {
        // Both holder-creation paths return a SelectableViewHolder, so every row gets the toggle
        // click and the cellView that onBindViewHolder colours.
        return inflateHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public SelectablePlaylistAdapter(Context context) {
        super(context);
    }

    public SelectableViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.music_player_list_cell, parent, false);
        return new SelectableViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SelectableViewHolder vh = (SelectableViewHolder) holder;
        // getItemId returns a long, boxed here to a Long so it can match the stored ids.
        if (!selectedIds.contains(getItemId(position))) {
            vh.cellView.setBackgroundResource(R.color.music_player_background);
        } else {
            vh.cellView.setBackgroundResource(R.color.music_player_cell_list_selected);
        }
    }

    @Override
    public void populate() {
        super.populate();
    }

    public void setData(Playlist playlist) {
        reset();
        // Each call takes a new token; only the load whose token still equals loadCount is
        // applied.
        final int load = ++loadCount;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // A null playlist yields null, which onPostExecute ignores, so the selection stays
                // empty after reset.
                if(playlist != null) {
                    return MusicPlayerDao.getInstance().getPlaylistSongIds(playlist);
                }
                return null;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object o) {
                // Example: two quick calls take tokens 1 and 2; if load 1 finishes last, 1 != 2
                // and its ids are dropped.
                if (o == null || load != loadCount) {
                    return;
                }
                // Starts from the current selection, so rows tapped while the load ran stay
                // selected, and adds each playlist id once.
                ArrayList<Long> newData = new ArrayList<Long>(selectedIds);
                for (Long id : (List<Long>) o) {
                    if (!newData.contains(id)) {
                        newData.add(id);
                    }
                }
                selectedIds = newData;
                // Only rows whose ids are now selected are refreshed; reset already refreshed all
                // rows as unselected.
                for(int i =0; i < getItemCount(); i++) {
                    if(selectedIds.contains(getItemId(i))) {
                        notifyItemChanged(i);
                    }
                }
            }
        }.execute();
    }

    /**
     * Later changes assign a new list, so a list returned earlier keeps the contents it had at the
     * call.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    private void reset() {
        selectedIds = new ArrayList<>();
        notifyDataSetChanged();
    }

    class SelectableViewHolder extends TrackListViewHolder {
        View cellView;

        public SelectableViewHolder(View v) {
            super(v);
            cellView = v;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Long> newData = new ArrayList<Long>(selectedIds);
                    if (newData.contains(getItemId())) {
                        // getItemId() is a long, which cannot narrow to the int index overload, so
                        // this calls remove(Object) with a boxed Long and removes by value.
                        newData.remove(getItemId());
                    } else {
                        newData.add(getItemId());
                    }
                    selectedIds = newData;
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
