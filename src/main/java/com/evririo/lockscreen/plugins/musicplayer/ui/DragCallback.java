package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evririo.lockscreen.plugins.musicplayer.adapter.PlaylistAdapter;

/**
 * Lets the rows of a playlist be dragged up and down; each move is handed to the adapter.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final PlaylistAdapter adapter;

    public DragCallback(PlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onTabScrolled(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // rows are not swiped away
    }
}
