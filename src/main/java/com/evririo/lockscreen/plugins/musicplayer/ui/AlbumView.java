/*
 * Shows one album as a header (name, artist, icon, then a downloaded image) above a vertical track
 * list with play-all and shuffle buttons. The constructor inflates the layout and wires the clicks
 * once. setAlbumData must then be called to fill the header and build an adapter. The list gets
 * that adapter only after a PopulateTask has filled it, and both buttons hand the adapter's tracks
 * to the shared MusicPlayer. Header clicks go to the PlayerCallback given at construction.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.adapter.AlbumTrackAdapter;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager.BitmapCallback;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;

public class AlbumView
        extends LinearLayout {

    private MusicPlayerListView trackList;
    private AlbumTrackAdapter adapter;
    private Context context;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private Button playAllButton;
    private Button shuffleButton;
    private View headerContainer;
    private final PlayerCallback listener;
    /**
     * Holds the callback of the latest image request; older callbacks compare themselves to it and
     * drop their result.
     */
    private BitmapCallback pendingImageCallback;

    public AlbumView(Context context, PlayerCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initialize();
    }

    private void initialize() {
        // Inflates into this view itself, so root and this reach the same child views.
        android.view.View root = inflate(context, R.layout.music_player_specific_view, this);

        LinearLayoutManager mgr = new LinearLayoutManager(context);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);

        trackList = (MusicPlayerListView) root.findViewById(R.id.music_player_track_list);
        trackList.setLayoutManager(mgr);
        headerContainer = root.findViewById(R.id.music_player_header_container);
        titleView = (TextView) root.findViewById(R.id.music_player_header_title);
        descriptionView = (TextView) root.findViewById(R.id.music_player_header_description);
        imageView = (ImageView) root.findViewById(R.id.music_player_header_image);

        headerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Header clicks are passed straight to the owner rather than handled here.
                listener.onHeaderClick();
            }
        });

        playAllButton = (Button) root.findViewById(R.id.music_player_play_all_button);
        shuffleButton = (Button) root.findViewById(R.id.music_player_play_shuffle_button);
        playAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playTracks(false);
            }
        });

        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                playTracks(true);
            }
        });
    }

    /**
     * Always starts from the first track (index 0), and shuffle decides the play order. It uses
     * the adapter built by setAlbumData.
     */
    private void playTracks(boolean shuffle) {
        MusicPlayer.getInstance().playTracksWithShuffle(adapter.getTracks(), 0, shuffle);
    }

    public void setAlbumData(Album album) {
        titleView.setText(album.getName());
        descriptionView.setText(album.getArtistName());
        // Shows the album's bundled icon at once as a placeholder until loadImage delivers a
        // bitmap.
        imageView.setImageResource(album.getIconRes());
        pendingImageCallback = new BitmapCallback() {
            @Override
            public void onComplete(Bitmap bmp) {
                // If setAlbumData ran again before this image arrived, pendingImageCallback now
                // points to a newer callback. A late bitmap for the previous album is then ignored
                // instead of overwriting the current one.
                if (pendingImageCallback != this) {
                    return;
                }
                imageView.setImageBitmap(bmp);
            }
        };
        album.loadImage(pendingImageCallback);

        // A fresh adapter is built for each album; whatever adapter the list already holds stays
        // attached until onAction below replaces it.
        adapter = new AlbumTrackAdapter(getContext(), album);

        new PopulateTask(adapter, new PlayerActionListener() {
            @Override
            public void onAction() {
                // Runs when the PopulateTask reports back, so the list receives the adapter only
                // then, not while it is still being filled.
                trackList.setAdapter(adapter);
            }
        }).execute();

    }

}
