package com.evririo.lockscreen.plugins.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.musicplayer.adapter.SearchResultsAdapter;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.MusicPagerView;
import com.evririo.lockscreen.plugins.musicplayer.ui.MusicPlayerListView;
import com.evririo.lockscreen.plugins.musicplayer.ui.PlayerCallback;
import com.evririo.lockscreen.plugins.musicplayer.ui.Refreshable;

import java.util.List;

/**
 * The music player in the slider: Now Playing and the library's tabs, and a search over tracks,
 * albums and artists (the pager's search icon). Playback goes on in MusicPlayerService.
 */
public class MusicPlayerPlugin extends ReaderPlugin implements Refreshable, PlayerCallback<Object>,
        MusicPlayer.PlaylistListener {

    private MusicPagerView pagerView;
    private LinearLayout searchView;
    private SearchResultsAdapter searchAdapter;

    public MusicPlayerPlugin(Context context) {
        super(context);
        final Context appContext = context.getApplicationContext();
        MusicPlayerDao.getInstance().init(appContext);
        MusicPlayerDao.getInstance().initDatabase(appContext);
        final MusicPlayer player = MusicPlayer.getInstance();
        player.setPlaylistListener(this);
        player.init(appContext);
    }

    /**
     * The player leads the slider while it plays.
     */
    public boolean isStarterShownFirst() {
        return MusicPlayer.getInstance().getPlayingState() == MusicPlayer.PlayingState.Playing;
    }

    @Override
    protected void onAttachedToActivity(@NonNull final Activity activity) {
        super.onAttachedToActivity(activity);
        pagerView = new MusicPagerView(activity, this);
        mAnimatedChildWithView.setView(pagerView);
    }

    /**
     * The search icon: shows the search over the library.
     */
    @Override
    public void refresh() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (searchView == null) {
            searchView = new LinearLayout(activity);
            searchView.setOrientation(LinearLayout.VERTICAL);
            final EditText queryView = new EditText(activity);
            queryView.setSingleLine(true);
            final MusicPlayerListView resultsView = new MusicPlayerListView(activity);
            searchAdapter = new SearchResultsAdapter(activity, this);
            resultsView.setAdapter(searchAdapter);
            queryView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        searchAdapter.setData(s.toString());
                    } else {
                        searchAdapter.clear();
                    }
                }
            });
            searchView.addView(queryView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            searchView.addView(resultsView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        mAnimatedChildWithView.setView(searchView);
    }

    private void closeSearch() {
        if (pagerView != null) {
            mAnimatedChildWithView.setView(pagerView);
        }
    }

    private boolean isSearchOpen() {
        return searchView != null && searchView.getParent() != null;
    }

    /**
     * A search result (album or artist): its tracks are played.
     */
    @Override
    public void onItemSelected(final Object item) {
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<Track> tracks = item instanceof Album
                        ? MusicPlayerDao.getInstance().getSongsByAlbum((Album) item)
                        : MusicPlayerDao.getInstance().getSongsByArtist((Artist) item);
                ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.getInstance().playTracks(tracks, 0);
                    }
                });
            }
        });
    }

    @Override
    public void onHeaderClick() {
        closeSearch();
    }

    /**
     * A playlist has started: back to Now Playing.
     */
    @Override
    public void onPlaylistStarted() {
        closeSearch();
        if (pagerView != null) {
            pagerView.showFirstPage();
        }
    }

    @Override
    public boolean handleBackButton() {
        if (isSearchOpen()) {
            closeSearch();
            return true;
        }
        return (pagerView != null && pagerView.handleBackButton()) || super.handleBackButton();
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        return getContext().getResources().getDrawable(R.drawable.music_player_tracks_icon1);
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return getDefaultSettingsIcon();
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return getDefaultSettingsIcon();
    }

    @Override
    public void update(int screen, boolean isUserAction) {
    }

    @Override
    public INotification getNotification(int screen) {
        return null;
    }

    @Override
    public void unlock(int screen) {
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType viewType) {
        return 1;
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.music_player_plugin_name);
    }

    @Override
    public String getDescription() {
        return getContext().getString(R.string.music_player_plugin_desc);
    }

    @Override
    public String getScreenInfo(int screen) {
        return null;
    }

    @Override
    public String getScreenDescription(int screen) {
        return getDescription();
    }

    @Override
    public Intent getSettingsIntent() {
        return null;
    }

    @Override
    public String getPackageName() {
        return getPluginId();
    }

    @Override
    public boolean isAllowedByDefault() {
        return true;
    }
}
