/*
 * A "now playing" panel that inflates a layout of track labels, cover art, a seek bar and
 * transport controls, wires them to the MusicPlayer singleton, and mirrors the player's state back
 * into the views. At construction it registers itself for playback-state changes and progress
 * ticks. On attach and on every state change it asks the player for the current track and
 * refreshes the toggle buttons. onTrackReady then fills the labels, seek range and cover art, or
 * shows placeholders and disables controls when there is no track. An options view opens a
 * playlist menu that leads to add-to-playlist, remove-from-playlist or delete-track dialogs.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.playlist.CreatePlaylistDialog;
import com.evririo.lockscreen.plugins.musicplayer.ui.playlist.PlaylistAlertDialogBuilder;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingView
        extends LinearLayout
        implements
        MusicPlayer.ProgressListener,
        MusicPlayer.PlaybackStateListener,
        MusicPlayer.TrackCallback {

    /**
     * Image indices of the play/pause toggle button; playbackStateCode maps the player's states
     * onto these.
     */
    private final int PLAYING_STATE = 1;
    private final int IDLE_STATE = 0;

    private TextView trackView, artistView, albumView;
    private TextView totalTimeView, elapsedTimeView;
    private ImageView coverView;
    private MultiStateToggleButton playPauseButton, repeatButton, shuffleButton;
    private SeekBar progressBar;
    private ImageButton previousButton, nextButton;
    private View optionsView;

    /**
     * Callback for the cover art currently loading, kept so that the next track can cancel it
     * before starting its own load.
     */
    private ImageSearchManager.BitmapCallback artCallback;

    /**
     * The constructor's context, used for inflation and string lookups, including from background
     * callbacks.
     */
    private Context context;

    public NowPlayingView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public NowPlayingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls below find them.
        inflate(context, R.layout.music_player_now_playing, this);

        optionsView = findViewById(R.id.music_player_now_playing_options);
        optionsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistMenu();
            }
        });

        artistView = (TextView) findViewById(R.id.music_player_now_playing_artist_name);
        albumView = (TextView) findViewById(R.id.music_player_now_playing_album_name);
        trackView = (TextView) findViewById(R.id.music_player_now_playing_track_name);
        coverView = (ImageView) findViewById(R.id.music_player_now_playing_track_image);
        totalTimeView = (TextView) findViewById(R.id.music_player_total_time);
        elapsedTimeView = (TextView) findViewById(R.id.music_player_elapsed_time);

        playPauseButton = (MultiStateToggleButton) findViewById(R.id.music_player_play_pause);
        progressBar = (SeekBar) findViewById(R.id.music_player_seek_bar);
        nextButton = (ImageButton) findViewById(R.id.music_player_next);
        previousButton = (ImageButton) findViewById(R.id.music_player_previous);
        repeatButton = (MultiStateToggleButton) findViewById(R.id.music_player_repeat);
        shuffleButton = (MultiStateToggleButton) findViewById(R.id.music_player_shuffle);

        // On screens denser than mdpi, let the track name span two lines
        if (getResources().getDisplayMetrics().densityDpi > 160) {
            trackView.setLines(2);
        }

        setupControls();

        // These subscriptions are what drive onPlaybackStateChanged and onProgressTick.
        MusicPlayer.getInstance().addStateListener((MusicPlayer.PlaybackStateListener) this);
        MusicPlayer.getInstance().setProgressListener((MusicPlayer.ProgressListener) this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Brings the view in line with the player each time it is attached, fetching the current
        // track and the toggle states.
        registerTrackListener();
        refreshControls();
    }

    private void setupControls() {

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.getInstance().previous();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is advanced first and its new index is then used as the RepeatState
                // ordinal, so the button's images must follow the enum's declaration order;
                // advancing from 1 to 2 selects values()[2].
                repeatButton.advanceState();
                MusicPlayer.getInstance().setRepeatState(MusicPlayer.RepeatState
                        .values()[repeatButton.getState()]);
                // The toast reads the mode back from the player, and it also re-evaluates the next
                // button.
                showRepeatToast();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.getInstance().next();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from onProgressTick also land here with fromUser false and are
                // ignored, so only drags seek. The bar counts seconds while seekTo takes
                // milliseconds, so progress 75 seeks to 75000.
                if (fromUser) {
                    MusicPlayer.getInstance().seekTo(progress * 1000);
                }
            }
        });

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button image is not changed here; it updates when the player reports a state
                // change and refreshControls runs.
                MusicPlayer.getInstance().togglePlayPause();
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike repeat, the player flips its own shuffle state and the button just steps
                // forward; refreshControls later sets the button from the ShuffleState ordinal, so
                // the image order must match that enum.
                MusicPlayer.getInstance().toggleShuffle();

                shuffleButton.advanceState();
                showShuffleToast();
            }
        });
    }

    private void showPlaylistMenu() {

        // Playlists are read from the DAO on the queue executor, and only the dialog display is
        // sent back to the UI thread.
        Runnable menuTask = new Runnable() {

            @Override
            public void run() {

                // With no current activity there is nothing to host the dialog, so the menu is
                // silently skipped.
                final LockerActivity activity = LockerActivity.getCurrentActivity();
                if (activity != null) {
                    final ArrayList<Playlist> playlists = (ArrayList<Playlist>) MusicPlayerDao
                            .getInstance().getAllPlaylists();

                    final PlaylistAlertDialogBuilder dialog = new PlaylistAlertDialogBuilder(activity);

                    final String addLabel = context
                            .getString(R.string.music_player_add_to_playlist);

                    final String deleteLabel = context
                            .getString(R.string.music_player_playlist_delete);

                    final String removeLabel = context
                            .getString(R.string.music_player_remove_from_playlist);

                    // Menu layout: "add" first, then one formatted "remove from" label per
                    // playlist in DAO order, then "delete" last; with playlists A and B that gives
                    // add, remove A, remove B, delete.
                    final List<String> items = new ArrayList<String>();
                    items.add(addLabel);
                    for (final Playlist p : playlists) {
                        items.add(String.format(removeLabel, p.getName()));
                    }
                    items.add(deleteLabel);

                    dialog.setTitle(R.string.music_player_playlist_menu);
                    dialog.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fixed entries are found by label position. Remove entries are
                            // resolved by re-formatting each playlist's name and comparing text,
                            // so when two playlists share a name the first one in the list is the
                            // one used.
                            if (which == items.indexOf(deleteLabel)) {
                                confirmDeleteTrack();
                            } else if (which == items.indexOf(addLabel)) {
                                showPlaylistPicker();
                            } else {
                                final String label = items.get(which);
                                for (final Playlist p : playlists) {
                                    if (String.format(removeLabel, p.getName()).equals(label)) {
                                        // The toast is shown before the removal is requested, and
                                        // it does not wait for the track to arrive.
                                        ToastHelper.showToast(getContext().getString(R.string.music_player_track_has_been_removed));
                                        removeFromPlaylist(p);
                                        break;
                                    }
                                }
                            }
                        }
                    });

                    // The dialog was built on the executor thread, but it must be shown on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showDialogSafely(dialog);
                        }
                    });
                }
            }
        };

        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(menuTask);
    }

    private void removeFromPlaylist(final Playlist playlist) {
        // The removal happens only once the player hands over the current track.
        MusicPlayer.getInstance().withCurrentTrack(new MusicPlayer.TrackCallback() {
            @Override
            public void onTrackReady(Track track) {
                MusicPlayerDao.getInstance().removeSongFromPlaylist(track, playlist);
            }
        });
    }

    private void showPlaylistPicker() {

        // doInBackground loads the playlists off the UI thread, and onPostExecute shows the picker
        // back on the UI thread.
        new AsyncTask<Void, Void, ArrayList<Playlist>>() {

            @Override
            protected ArrayList<Playlist> doInBackground(Void... params) {
                return loadPlaylists(params);
            }

            @Override
            protected void onPostExecute(ArrayList<Playlist> result) {
                showPlaylistDialog(result);
            }

            protected ArrayList<Playlist> loadPlaylists(Void... params) {
                // The copy gives the dialog a list whose indices stay fixed while it is open.
                return new ArrayList<Playlist>(MusicPlayerDao.getInstance()
                        .getAllPlaylists());
            }

            protected void showPlaylistDialog(final ArrayList<Playlist> playlists) {

                final LockerActivity activity = LockerActivity.getCurrentActivity();
                if (activity != null) {
                    final PlaylistAlertDialogBuilder dialog = new PlaylistAlertDialogBuilder(activity);
                    dialog.setTitle(R.string.music_player_select_playlist);

                    // One slot per playlist plus a final "create new" entry; with 3 playlists,
                    // indices 0 to 2 are playlists and index 3 creates one.
                    final String[] names = new String[playlists.size() + 1];
                    int counter = 0;
                    for (Playlist p : playlists) {
                        names[counter] = p.getName();
                        counter++;
                    }
                    names[counter] = context.getString(R.string.music_player_create_new_playlist);

                    dialog.setItems(names, new DialogInterface.OnClickListener() {

                        // Holds the chosen or newly created playlist so the track callback can
                        // reach it after the dialog click returns.
                        Playlist selectedPlaylist;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The last entry opens the create dialog, and the current track is
                            // added to the new playlist once it exists.
                            if (which == names.length - 1) {
                                new CreatePlaylistDialog(context,
                                        new CreatePlaylistDialog.PlaylistCreatedListener() {
                                            @Override
                                            public void onPlaylistCreated(Playlist playlist) {
                                                selectedPlaylist = playlist;
                                                MusicPlayer
                                                        .getInstance()
                                                        .withCurrentTrack(
                                                                new MusicPlayer.TrackCallback() {
                                                                    @Override
                                                                    public void onTrackReady(
                                                                            Track track) {
                                                                        final int resId;
                                                                        // A track already in the playlist is not added
                                                                        // again; either way a toast names the playlist
                                                                        // through String.format.
                                                                        if (MusicPlayerDao
                                                                                .getInstance()
                                                                                .containsSong(
                                                                                        selectedPlaylist,
                                                                                        track)) {
                                                                            resId = R.string.music_player_toast_track_already_exist;
                                                                        } else {
                                                                            selectedPlaylist.addTrack(track);
                                                                            resId = R.string.music_player_toast_track_was_added;
                                                                        }

                                                                        ToastHelper.showToast(String
                                                                                .format(getContext()
                                                                                                .getString(resId),
                                                                                        selectedPlaylist
                                                                                                .getName()));
                                                                    }
                                                                });
                                            }
                                        });
                            } else {
                                // Every other index maps directly into playlists, because the
                                // names were filled in the same order.
                                selectedPlaylist = playlists.get(which);
                                MusicPlayer
                                        .getInstance()
                                        .withCurrentTrack(
                                                new MusicPlayer.TrackCallback() {
                                                    @Override
                                                    public void onTrackReady(
                                                            Track track) {
                                                        final int resId;
                                                        if (MusicPlayerDao
                                                                .getInstance()
                                                                .containsSong(
                                                                        selectedPlaylist,
                                                                        track)) {
                                                            resId = R.string.music_player_toast_track_already_exist;
                                                        } else {
                                                            selectedPlaylist.addTrack(track);
                                                            resId = R.string.music_player_toast_track_was_added;
                                                        }

                                                        ToastHelper.showToast(String
                                                                .format(getContext()
                                                                                .getString(resId),
                                                                        selectedPlaylist
                                                                                .getName()));
                                                    }
                                                });
                            }
                        }
                    });

                    AppUtils.showDialogSafely(dialog);
                }
            }

        }.execute();
    }

    private void confirmDeleteTrack() {
        // The dialog is built up front, and its message and buttons are filled in when the current
        // track arrives.
        final PlaylistAlertDialogBuilder dialog = new PlaylistAlertDialogBuilder(LockerActivity.getCurrentActivity());
        dialog.setTitle(R.string.music_player_delete_track);

        MusicPlayer.getInstance().withCurrentTrack(new MusicPlayer.TrackCallback() {
            @Override
            public void onTrackReady(Track track) {
                // The prompt template takes the track name, so the user sees which track will be
                // deleted.
                final String message = String.format(getResources().getString(R.string.music_player_permanently_delete_prompt), track.getName());
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.music_player_playlist_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentTrack();
                    }
                });
                // A null listener means Cancel only dismisses the dialog.
                dialog.setNegativeButton(R.string.music_player_cancel, null);

                AppUtils.showDialogSafely(dialog);
            }
        });
    }

    private void deleteCurrentTrack() {
        MusicPlayer.getInstance().deleteCurrentTrack();
    }

    private void registerTrackListener() {
        // Passing this view as the callback routes the current track into onTrackReady.
        MusicPlayer.getInstance().withCurrentTrack((MusicPlayer.TrackCallback) this);
    }

    private void refreshControls() {
        // Next is enabled only while the player reports a following track.
        nextButton.setEnabled(MusicPlayer.getInstance().hasNext());
        // Toggle indices are the enum ordinals, so each button's image order must follow its
        // enum's declaration order.
        repeatButton.setState(MusicPlayer.getInstance().getRepeatState()
                .ordinal());
        shuffleButton.setState(MusicPlayer.getInstance().getShuffleState()
                .ordinal());
        // Playing maps to 1, while Paused and Stopped both map to 0.
        playPauseButton.setState(playbackStateCode());
    }

    /**
     * Only these four controls depend on having a track; the transport buttons keep their own
     * state.
     */
    private void setControlsEnabled(boolean enabled) {
        progressBar.setEnabled(enabled);
        repeatButton.setEnabled(enabled);
        shuffleButton.setEnabled(enabled);
        optionsView.setEnabled(enabled);
    }

    private void showShuffleToast() {
        final MusicPlayer.ShuffleState shuffleState = MusicPlayer.getInstance().getShuffleState();
        switch (shuffleState) {
            case On:
                ToastHelper.showToast(getContext().getString(
                        R.string.music_player_toast_shuffle_is_on));
                break;
            case Off:
                ToastHelper.showToast(getContext().getString(
                        R.string.music_player_toast_shuffle_is_off));
                break;

            default:
                break;
        }
    }

    private void showRepeatToast() {
        final MusicPlayer.RepeatState repeatState = MusicPlayer.getInstance().getRepeatState();
        switch (repeatState) {
            case Off:
                ToastHelper.showToast(getContext().getString(
                        R.string.music_player_toast_repeat_is_off));
                break;
            case Once:
                ToastHelper.showToast(getContext().getString(
                        R.string.music_player_toast_repeat_this_track));
                break;
            case All:
                ToastHelper.showToast(getContext().getString(
                        R.string.music_player_toast_repeat_all_tracks));
                break;

            default:
                break;
        }

        // A change of repeat mode can change whether a next track exists, so the next button is
        // re-evaluated here.
        nextButton.setEnabled(MusicPlayer.getInstance().hasNext());
    }

    // ///////////////////////////////////////////////////////////
    // Progress Listener callback
    // ///////////////////////////////////////////////////////////
    @Override
    public void onProgressTick() {
        // post queues the update onto this view's UI thread, so the tick may be delivered from any
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Both the bar and the label come from getProgressSeconds; formatElapsedTime
                // renders 75 as 01:15.
                progressBar.setProgress(MusicPlayer.getInstance()
                        .getProgressSeconds());
                elapsedTimeView.setText(DateUtils.formatElapsedTime(MusicPlayer
                        .getInstance().getProgressSeconds()));
            }
        });
    }

    // ///////////////////////////////////////////////////////////
    // Playback State Listener callback
    // ///////////////////////////////////////////////////////////
    @Override
    public void onPlaybackStateChanged() {
        // A state change may mean a new track, so the track is re-fetched before the progress and
        // controls are refreshed.
        registerTrackListener();

        onProgressTick();
        refreshControls();
    }

    private int playbackStateCode() {
        switch (MusicPlayer.getInstance().getPlayingState()) {
            case Playing:
                return PLAYING_STATE;
            case Paused:
            case Stopped:
                return IDLE_STATE;
            default:
                return -1;
        }
    }

    // ///////////////////////////////////////////////////////////
    // Track Listener callback
    // ///////////////////////////////////////////////////////////
    @Override
    public void onTrackReady(final Track track) {
        // A null track means nothing is loaded, so the else branch shows placeholders and disables
        // the track-dependent controls.
        if (track != null) {
            setControlsEnabled(true);

            albumView.setText(track.getLabel());
            artistView.setText(track.getArtistName());
            trackView.setText(track.getName());
            totalTimeView.setText(track.getDurationText());

            // The track duration becomes the seek bar's range, so the progress set next lands
            // within it.
            progressBar.setMax((int) track.getDuration());
            progressBar.setProgress(MusicPlayer.getInstance().getProgressSeconds());

            // The track's icon resource stands in until the downloaded bitmap arrives.
            coverView.setImageResource(track.getIconRes());

            // Cancels the previous track's pending art load so that a late bitmap cannot overwrite
            // this track's cover.
            if (artCallback != null) {
                track.cancelImageLoad(artCallback);
            }

            artCallback = new ImageSearchManager.BitmapCallback() {
                @Override
                public void onComplete(Bitmap bmp) {
                    coverView.setImageBitmap(bmp);
                }
            };

            track.loadImage(artCallback);

        } else {
            albumView.setText("---");
            artistView.setText("---");
            trackView.setText("---");
            totalTimeView.setText("00:00");
            progressBar.setMax(0);
            progressBar.setProgress(0);
            // Falls back to the default tracks icon when there is no track.
            coverView.setImageResource(R.drawable.music_player_tracks_icon1);

            setControlsEnabled(false);
        }
    }
}
