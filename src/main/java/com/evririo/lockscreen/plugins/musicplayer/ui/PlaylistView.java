/*
 * Shows one playlist's tracks in a reorderable list with play, shuffle and an options menu. It
 * builds its views only when LockerActivity has a current activity; otherwise adapter stays null
 * and setData and onDataChanged do nothing. setData binds a Playlist. The view also registers with
 * MusicPlayerDao, so each data change reruns a PopulateTask and refreshes the list. A playlist
 * with id 0 gets only a clear option, while others get edit, rename and delete and take part in
 * drag reordering, which is written back to the Playlist when the finger lifts.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlayerActionListener;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PlaylistAdapter;
import com.evririo.lockscreen.plugins.musicplayer.adapter.PopulateTask;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.dao.PlaylistDatabase.DataChangeListener;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.model.PlaylistEntry;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.playlist.PlaylistAlertDialogBuilder;
import com.evririo.lockscreen.plugins.musicplayer.ui.playlist.TopGravityDialogBuilder;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.List;

public class PlaylistView extends LinearLayout implements View.OnTouchListener, DataChangeListener {

    private Context context;
    private MusicPlayerListView trackList;

    private Playlist playlist;
    private PlaylistAdapter adapter;

    private TextView titleView;
    private ImageButton optionsButton;

    private View headerContainer;

    /**
     * Each menu action reports here: clear, rename and delete end with onBack, and edit calls
     * onEditPlaylist.
     */
    private final MenuListener listener;

    /**
     * The index of the only item in the clear menu.
     */
    private static final int CLEAR = 0;

    /**
     * These are indexes into the three-item menu of showPlaylistMenu. EDIT sharing 0 with CLEAR is
     * harmless because the two menus are separate item lists.
     */
    private static final int EDIT = 0;
    private static final int RENAME = 1;
    private static final int DELETE = 2;
        
    /**
     * Instantiates a new playlist view.
     *
     * @param context
     *     the context to use
     * @param listener
     *     the menu listener to use
     */
    public PlaylistView(Context context, MenuListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        initialize();
    }

    private void initialize() {
        // Dialogs need an activity, so it is captured here for the click handlers below to build
        // them later.
        final Activity activity = LockerActivity.getCurrentActivity();

        // Without an activity nothing is inflated or registered, leaving the views and adapter
        // null; setData and onDataChanged check adapter for this.
        if (activity == null) {
            return;
        }

        android.view.View root = inflate(context, R.layout.music_player_playlist_view, this);

        LinearLayoutManager mgr = new LinearLayoutManager(context);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);

        trackList = (MusicPlayerListView) root.findViewById(R.id.music_player_track_list);
        trackList.setLayoutManager(mgr);
        adapter = new PlaylistAdapter(context);
        trackList.setAdapter(adapter);

        // ItemTouchHelper routes touch gestures on list rows to a DragCallback wrapping the
        // adapter. onTouch later reads adapter.isModified to learn that the order changed.
        DragCallback dragHandler = new DragCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(dragHandler);
        helper.attachToRecyclerView(trackList);

        headerContainer = root.findViewById(R.id.music_player_header_container);
        titleView = (TextView) root.findViewById(R.id.music_player_header_title);
        optionsButton = (ImageButton) root.findViewById(R.id.music_player_now_playing_options);

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // playlist is read at click time, so setData must have run first; id 0 selects the
                // clear-only menu.
                if (playlist.getPlaylistId() == 0) {
                    showClearMenu(activity);
                } else {
                    showPlaylistMenu(activity);
                }
            }
        });

        headerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                listener.onBack();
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

        // Registered last, so onDataChanged can only fire once the adapter exists.
        MusicPlayerDao.getInstance().addListener(this);
    }

    private void showClearMenu(Activity activity) {
        final PlaylistAlertDialogBuilder dialogBuilder = new PlaylistAlertDialogBuilder(activity);

        String[] options = new String[] { getContext().getString(R.string.music_player_playlist_clear) };
        dialogBuilder.setTitle(R.string.music_player_playlist_menu);
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                case CLEAR:
                    // Clears directly inside the dialog click handler, unlike deletePlaylist,
                    // which uses a background task.
                    MusicPlayerDao.getInstance().clearPlaylist(playlist);

                    listener.onBack();
                    ToastHelper.showToast(PlaylistView.this.getContext().getString(R.string.music_player_toast_playlist_cleared));
                    break;
                default:
                    break;
                }
            }
        });
        AppUtils.showDialogSafely(dialogBuilder);
    }

    /**
     * Guarded like the artist view: a null or empty track list plays nothing; otherwise playback
     * starts at index 0.
     */
    private void playTracks(boolean shuffle) {
        List<Track> tracks = adapter.getTracks();
        if (tracks != null && !tracks.isEmpty()) {
            MusicPlayer.getInstance().playTracksWithShuffle(tracks, 0, shuffle);
        }
    }

    private void showPlaylistMenu(final Activity activity) {
        final PlaylistAlertDialogBuilder dialogBuilder = new PlaylistAlertDialogBuilder(activity);

        String[] options = new String[] { getContext().getString(R.string.music_player_playlist_edit), getContext()
            .getString(R.string.music_player_playlist_rename), getContext().getString(R.string.music_player_playlist_delete), };
        dialogBuilder.setTitle(R.string.music_player_playlist_menu);
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                case EDIT:
                    listener.onEditPlaylist(playlist);
                    break;
                case RENAME:
                    // show dialog with an edit text field
                    showRenameDialog(activity);
                    break;
                case DELETE:
                    showDeleteDialog(activity);
                    break;
                default:
                    break;
                }
            }
        });
        AppUtils.showDialogSafely(dialogBuilder);

    }

    private void showDeleteDialog(Activity activity) {
        PlaylistAlertDialogBuilder dialogBuilder = new PlaylistAlertDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.music_player_delete_playlist_dialog_title);
        dialogBuilder.setMessage(R.string.music_player_delete_playlist_prompt);
        dialogBuilder.setPositiveButton(R.string.music_player_playlist_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePlaylist();
            }
        });
        dialogBuilder.setNegativeButton(R.string.music_player_cancel, null);
        AppUtils.showDialogSafely(dialogBuilder);
    }

    private void deletePlaylist() {
        // The DAO delete runs in doInBackground. onPostExecute then calls onBack on the UI thread,
        // so navigation happens only after the delete has returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MusicPlayerDao.getInstance().deletePlaylist(playlist);

                return null;
            }

            protected void onPostExecute(Void result) {
                listener.onBack();
            }
        }.execute();
    }

    /**
     * The parameter named context is the activity for the dialog; the inflate call uses
     * this.context, the view's own field.
     */
    private void showRenameDialog(Activity context) {
        android.view.View root = inflate(this.context, R.layout.music_player_create_dialog, null);
        final EditText nameEdit = (EditText) root.findViewById(R.id.music_player_playlist_name_edit_text);
        root.findViewById(R.id.music_player_playlist_dialog_text_view).setVisibility(GONE);
        // The current name becomes the hint, with a background span from 0 to its length, covering
        // all of it (for example 0 to 7 for a 7-character name).
        Spannable newSpannable = Spannable.Factory.getInstance().newSpannable(playlist.getName());
        int color = ContextCompat.getColor(this.context, R.color.music_player_cell_list_selected);
        newSpannable.setSpan(new BackgroundColorSpan(color), 0, playlist.getName().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameEdit.setHint(newSpannable);

        PlaylistAlertDialogBuilder dialogBuilder = new TopGravityDialogBuilder(context);
        dialogBuilder.setTitle(R.string.music_player_rename_playlist_dialog_title);
        dialogBuilder.setView(root);
        dialogBuilder.setPositiveButton(R.string.music_player_rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the typed text, not the hint, so an untouched field passes an empty string
                // to renamePlaylist.
                renamePlaylist(nameEdit.getText().toString());
                ToastHelper.showToast(PlaylistView.this.getContext().getString(R.string.music_player_toast_playlist_renamed));
                listener.onBack();
            }
        });
        dialogBuilder.setNegativeButton(R.string.music_player_cancel, null);
        AppUtils.showDialogSafely(dialogBuilder);
    }

    private void renamePlaylist(String newName) {
        MusicPlayerDao.getInstance().renamePlaylist(playlist, newName);
    }

    public void setData(Playlist playlist) {
        // The playlist is always stored, but the method returns before touching any views if
        // initialize stopped without an activity.
        this.playlist = playlist;
        if (adapter == null) {
            return;
        }
        titleView.setText(playlist.getName());
        // Only playlists with a non-zero id get the touch listener that writes drag reorders back,
        // matching the menu split in the options button.
        if (this.playlist.getPlaylistId() != 0) {
            trackList.setOnTouchListener(this);
        }
        adapter.setPlaylist(playlist);
    }

    @Override
    public void onDataChanged() {
        // adapter is null when no activity was available at construction.
        if (adapter != null) {
            new PopulateTask(adapter, new PlayerActionListener() {
                @Override
                public void onAction() {
                    adapter.notifyDataSetChanged();
                }
            }).execute();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts once per gesture, on ACTION_UP, and only if the adapter flagged a change. The flag
        // is reset afterwards so the next lift does not sync again.
        if (adapter.isModified() && event.getAction() == MotionEvent.ACTION_UP) {
            List<Track> tracks = playlist.getTracks();
            List<Track> adapterTracks = adapter.getTracks();

            // List.equals compares element by element, so an unchanged order means there is
            // nothing to write back.
            if (!tracks.equals(adapterTracks)) {
                syncTrackOrder(tracks, adapterTracks);
            }

            adapter.setModified(false);
        }
        // Returning false leaves the event to the list, so scrolling and dragging still work.
        return false;
    }

    /**
     * Walks the playlist's positions and, wherever the track id differs from the adapter's entry
     * at the same index, inserts that entry there. For example, playlist [A,B] against adapter
     * [B,A] finds differing ids at 0 and calls insertTrack(B, 0). The adapter list must be at
     * least as long and must hold PlaylistEntry objects.
     */
    private void syncTrackOrder(List<Track> tracks, List<Track> adapterTracks) {
        for (int i = 0; i < tracks.size(); i++) {
            Track t = tracks.get(i);
            PlaylistEntry e = (PlaylistEntry) adapterTracks.get(i);

            if (t.getId() != e.getId()) {
                playlist.insertTrack(e, i);
            }
        }
    }
}
