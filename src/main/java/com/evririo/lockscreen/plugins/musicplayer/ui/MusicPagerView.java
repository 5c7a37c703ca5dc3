/*
 * Hosts the music player's tabbed pager. It inflates its layout into itself, builds a
 * MusicPagerAdapter from the tab resource IDs and ties the ViewPager to a SlidingTabLayout. It
 * listens to MusicPlayer playback changes to refresh the first tab's playing indicator. It also
 * passes back presses to the adapter for the current page and calls the Refreshable when the
 * search icon is clicked.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.MusicPagerAdapter;
import com.evririo.lockscreen.utils.assertions.Assertions;

import java.util.ArrayList;
import java.util.List;

public class MusicPagerView extends LinearLayout implements MusicPlayer.PlaybackStateListener {

    private ViewPager mPager;
    private SlidingTabLayout tabs;
    private MusicPagerAdapter pagerAdapter;
    private final Refreshable navigationListener;

    public MusicPagerView(Context context, final Refreshable navigationListener) {
        super(context);
        this.navigationListener = navigationListener;
        initialize();
    }

    private void initialize() {
        final View root = inflate(getContext(), R.layout.music_player_pager_view, this);
        MusicPlayer.getInstance().addStateListener(this);
        mPager = (ViewPager) root.findViewById(R.id.pager);
        tabs = (SlidingTabLayout) root.findViewById(R.id.tabs);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.TRANSPARENT;
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(MusicPagerView.this.getContext(), R.color.music_player_tabs_secondary);
            }
        });
        // This must come before setViewPager, which reads these IDs while it builds the tab views.
        // The pager's adapter must likewise be set first, because the tab count and titles come
        // from it.
        tabs.setTabViewResources(R.layout.music_player_tab, R.id.tab_text_view);
        pagerAdapter = new MusicPagerAdapter(getContext(), getTabs());
        mPager.setAdapter(pagerAdapter);
        tabs.setViewPager(mPager);
        // setViewPager installs the tab layout's own listener through setOnPageChangeListener, so
        // adding the adapter here lets it receive page changes as well.
        mPager.addOnPageChangeListener(pagerAdapter);
        root.findViewById(R.id.music_player_search_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationListener.refresh();
            }
        });
    }

    @NonNull
    private List<Integer> getTabs() {
        TypedArray array = getContext().getResources().obtainTypedArray(R.array.music_player_tabs);
        List<Integer> tabs = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++) {
            // An entry that is not a resource reference yields the default 0, which the assertion
            // rejects. Three valid entries give a list of three IDs in array order.
            int id = array.getResourceId(i, 0);
            Assertions.assertCondition(id != 0, "resource ID must be valid");
            tabs.add(id);
        }
        array.recycle();
        return tabs;
    }

    public boolean handleBackButton() {
        return pagerAdapter.handleBackButton(mPager.getCurrentItem());
    }

    public void showFirstPage() {
        mPager.setCurrentItem(0);
    }

    @Override
    public void onPlaybackStateChanged() {
        tabs.updatePlayingIndicator();
    }
}
