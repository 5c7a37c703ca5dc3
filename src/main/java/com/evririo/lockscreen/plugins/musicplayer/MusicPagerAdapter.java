package com.evririo.lockscreen.plugins.musicplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.adapter.MenuAdapter;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.adapter.SelectablePlaylistAdapter;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.ui.AlbumSwitcher;
import com.evririo.lockscreen.plugins.musicplayer.ui.ArtistSwitcher;
import com.evririo.lockscreen.plugins.musicplayer.ui.MenuListener;
import com.evririo.lockscreen.plugins.musicplayer.ui.MusicPlayerListView;
import com.evririo.lockscreen.plugins.musicplayer.ui.NowPlayingView;
import com.evririo.lockscreen.plugins.musicplayer.ui.PlaylistView;
import com.evririo.lockscreen.plugins.musicplayer.ui.TracksView;

import java.util.List;

/**
 * The music player's pages: Now Playing first, then one page a tab (tracks, albums, artists,
 * playlists). The playlists page flips between the list of playlists, one playlist and the
 * playlist's editor.
 */
public class MusicPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, MenuListener {

    private static final int PLAYLIST_MENU = 0;
    private static final int PLAYLIST_TRACKS = 1;
    private static final int PLAYLIST_EDITOR = 2;

    private final Context context;
    private final List<Integer> tabs;
    private final SparseArray<View> pages = new SparseArray<>();

    private ViewFlipper playlistsPage;
    private MenuAdapter menuAdapter;
    private PlaylistView playlistView;
    private SelectablePlaylistAdapter editorAdapter;
    private Playlist editedPlaylist;

    public MusicPagerAdapter(Context context, List<Integer> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "" : context.getString(tabs.get(position - 1));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page == null) {
            page = createPage(position);
            pages.put(position, page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private View createPage(int position) {
        if (position == 0) {
            return new NowPlayingView(context);
        }
        final int tab = tabs.get(position - 1);
        if (tab == R.string.music_player_search_section_albums) {
            return new AlbumSwitcher(context);
        } else if (tab == R.string.music_player_search_section_artists) {
            return new ArtistSwitcher(context);
        } else if (tab == R.string.music_player_playlists) {
            return createPlaylistsPage();
        }
        // The track list takes its margins through its parent's layout params, which a pager does
        // not give, so it sits in a frame.
        final FrameLayout tracksPage = new FrameLayout(context);
        tracksPage.addView(new TracksView(context));
        return tracksPage;
    }

    private View createPlaylistsPage() {
        playlistsPage = new ViewFlipper(context);
        final MusicPlayerListView menuList = new MusicPlayerListView(context);
        menuAdapter = new MenuAdapter(context, this);
        menuList.setAdapter(menuAdapter);
        playlistView = new PlaylistView(context, this);
        final MusicPlayerListView editorList = new MusicPlayerListView(context);
        editorAdapter = new SelectablePlaylistAdapter(context);
        editorList.setAdapter(editorAdapter);
        playlistsPage.addView(menuList, PLAYLIST_MENU);
        playlistsPage.addView(playlistView, PLAYLIST_TRACKS);
        playlistsPage.addView(editorList, PLAYLIST_EDITOR);
        onBack();
        return playlistsPage;
    }

    /**
     * @return true when the page went one step back, false when it was at its start
     */
    public boolean handleBackButton(int position) {
        final View page = pages.get(position);
        if (page instanceof AlbumSwitcher) {
            return ((AlbumSwitcher) page).handleBackButton();
        } else if (page instanceof ArtistSwitcher) {
            return ((ArtistSwitcher) page).handleBackButton();
        } else if (page != null && page == playlistsPage) {
            switch (playlistsPage.getDisplayedChild()) {
                case PLAYLIST_EDITOR:
                    saveEditedPlaylist();
                    onPlaylistSelected(editedPlaylist);
                    return true;
                case PLAYLIST_TRACKS:
                    onBack();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private void saveEditedPlaylist() {
        MusicPlayerDao.getInstance().setPlaylistSongs(editorAdapter.getSelectedIds(), editedPlaylist);
    }

    @Override
    public void onBack() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                menuAdapter.populate();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                menuAdapter.notifyDataSetChanged();
            }
        }.execute();
        playlistsPage.setDisplayedChild(PLAYLIST_MENU);
    }

    @Override
    public void onEditPlaylist(Playlist playlist) {
        editedPlaylist = playlist;
        new PopulateTask(editorAdapter, new PlayerActionListener() {
            @Override
            public void onAction() {
                editorAdapter.setData(editedPlaylist);
            }
        }).execute();
        playlistsPage.setDisplayedChild(PLAYLIST_EDITOR);
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
        playlistView.setData(playlist);
        playlistsPage.setDisplayedChild(PLAYLIST_TRACKS);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Leaving the playlists page saves an open editor.
        if (playlistsPage != null && pages.get(position) != playlistsPage
                && playlistsPage.getDisplayedChild() == PLAYLIST_EDITOR) {
            saveEditedPlaylist();
            onPlaylistSelected(editedPlaylist);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
