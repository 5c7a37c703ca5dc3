/*
 * Shows one artist as a header with a name and image above a vertical list driven by an
 * AlbumSectionAdapter, plus play-all and shuffle buttons. It reuses the album view's layout but
 * hides the description line and left-aligns the title. setArtistData builds the adapter and
 * attaches it to the list at once, then refreshes the list when a PopulateTask reports back. The
 * play buttons send the adapter's tracks to the shared MusicPlayer, and header clicks go to the
 * PlayerCallback.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.adapter.AlbumSectionAdapter;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager.BitmapCallback;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;

import java.util.List;

public class ArtistView extends LinearLayout {

    private final Context context;
    private MusicPlayerListView trackList;
    private AlbumSectionAdapter adapter;
    private TextView titleView;
    private ImageView imageView;

    private View headerContainer;

    private final PlayerCallback listener;
    /**
     * Holds the latest image request; callbacks from earlier setArtistData calls see a different
     * value here and do nothing.
     */
    private BitmapCallback pendingImageCallback;

    public ArtistView(Context context, PlayerCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initialize();
    }

    private void initialize() {
        android.view.View root = inflate(context, R.layout.music_player_specific_view, this);

        LinearLayoutManager mgr = new LinearLayoutManager(context);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);

        trackList = (MusicPlayerListView) root.findViewById(R.id.music_player_track_list);
        trackList.setLayoutManager(mgr);

        mgr = new LinearLayoutManager(context);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);

        headerContainer = root.findViewById(R.id.music_player_header_container);
        titleView = (TextView) root.findViewById(R.id.music_player_header_title);
        // The title gets the header row to itself, because the description below it is removed on
        // the next line.
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // GONE rather than INVISIBLE, so the hidden description takes no space in the header.
        root.findViewById(R.id.music_player_header_description).setVisibility(View.GONE);
        imageView = (ImageView) root.findViewById(R.id.music_player_header_image);
        headerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHeaderClick();
            }
        });

        Button playAllButton = (Button) root.findViewById(R.id.music_player_play_all_button);
        Button shuffleButton = (Button) root.findViewById(R.id.music_player_play_shuffle_button);
        playAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playTracks(false);
            }
        });
        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playTracks(true);
            }
        });
    }

    /**
     * Does nothing if the adapter yields null or an empty list; otherwise it plays from index 0,
     * shuffled when asked.
     */
    private void playTracks(boolean shuffle) {
        List<Track> tracks = adapter.getTracks();
        if (tracks != null && !tracks.isEmpty()) {
            MusicPlayer.getInstance().playTracksWithShuffle(tracks, 0, shuffle);
        }
    }

    public void setArtistData(Artist artist) {
        titleView.setText(artist.getName());
        // Shows a generic artist drawable until loadImage delivers a bitmap.
        imageView.setImageResource(R.drawable.music_player_artist);
        pendingImageCallback = new BitmapCallback() {
            @Override
            public void onComplete(Bitmap bmp) {
                // Guards against stale results: a bitmap for an artist that a later setArtistData
                // call replaced is dropped.
                if (pendingImageCallback != this) {
                    return;
                }
                imageView.setImageBitmap(bmp);
            }
        };
        artist.loadImage(pendingImageCallback);
        adapter = new AlbumSectionAdapter(context, artist);
        // Unlike the album view, the adapter is attached before it is filled. The list shows
        // whatever the adapter holds until onAction calls notifyDataSetChanged.
        trackList.setAdapter(adapter);

        new PopulateTask(adapter, new PlayerActionListener() {
            @Override
            public void onAction() {
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

}
