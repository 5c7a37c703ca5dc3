/*
 * A RecyclerView that configures itself from every constructor with a vertical linear layout
 * manager and a 2-pixel horizontal divider whose colour comes from a resource. On each layout pass
 * it applies one side-margin dimension to all four edges of its own layout params.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Holds the list of tracks in a {@link android.support.v7.widget.RecyclerView} with a vertical layout manager and a divider.
 */
public class MusicPlayerListView extends RecyclerView {

    public MusicPlayerListView(Context context) {
        super(context);
        initialize();
    }

    public MusicPlayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MusicPlayerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // The false argument means items are not reversed, so the list runs top to bottom.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .colorResId(R.color.music_player_divider)
                        .size(2)
                        .build());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int margin = (int) getContext().getResources().getDimension(R.dimen.music_player_margin_sides);
        // The cast throws ClassCastException unless the parent supplies MarginLayoutParams, so
        // this view must sit in a parent whose layout params support margins.
        final ViewGroup.MarginLayoutParams layoutParams = ViewGroup.MarginLayoutParams.class.cast(getLayoutParams());
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;

        // Reassigning the params makes the parent apply the updated margins.
        setLayoutParams(layoutParams);
    }
}
