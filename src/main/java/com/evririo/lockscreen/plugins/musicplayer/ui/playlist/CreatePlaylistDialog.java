package com.evririo.lockscreen.plugins.musicplayer.ui.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.ui.ToastHelper;
import com.evririo.lockscreen.utils.AppUtils;

/**
 * Builds and shows the create-playlist dialog from the constructor itself; the instance is kept
 * only so getName() can read the field.
 */
public class CreatePlaylistDialog {
    private EditText playlistNameEdit;
    private PlaylistCreatedListener playlistListener;
    private Context context;

    public CreatePlaylistDialog(Context context, PlaylistCreatedListener playlistListener) {
        this.playlistListener = playlistListener;
        this.context = context;

        View root = View.inflate(context, R.layout.music_player_create_dialog, null);
        playlistNameEdit = (EditText) root.findViewById(R.id.music_player_playlist_name_edit_text);

        // The default name counts existing playlists, so with 3 playlists the hint is "my playlist
        // 4".
        final String hint = defaultPlaylistName();

        final Spannable hintSpannable = Spannable.Factory.getInstance().newSpannable(hint);
        int hintColor = ContextCompat.getColor(context, R.color.music_player_cell_list_selected);
        // The hint's whole text gets the background color so it reads as a ready-made name.
        hintSpannable.setSpan(new BackgroundColorSpan(hintColor), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        playlistNameEdit.setHint(hintSpannable);

        // The dialog is built on the current locker activity; the passed context is used only for
        // the layout, colors and strings.
        PlaylistAlertDialogBuilder builder = new TopGravityDialogBuilder(LockerActivity.getCurrentActivity());

        builder.setTitle(R.string.music_player_create_new_playlist_title);
        builder.setView(root);

        builder.setPositiveButton(R.string.music_player_create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createPlaylist(getName());
            }
        });

        builder.setNegativeButton(R.string.music_player_cancel, null);

        AppUtils.showDialogSafely(builder);
    }

    /**
     * An empty field falls back to the hint, so pressing create without typing uses the default
     * name.
     */
    public String getName() {
        String name = playlistNameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            name = playlistNameEdit.getHint().toString();
        }
        return name;
    }

    private String defaultPlaylistName() {
        return "my playlist " + (MusicPlayerDao.getInstance().getPlaylistCount() + 1);
    }

    public interface PlaylistCreatedListener {
        void onPlaylistCreated(Playlist playlist);
    }

    private void createPlaylist(String name) {
        // A result of -1 skips both the listener call and the toast.
        final Long playlistId = MusicPlayerDao.getInstance().getPlaylistIdByName(name);
        if (playlistId != -1) {
            final Playlist playlist;
            playlist = new Playlist(playlistId, name);

            playlistListener.onPlaylistCreated(playlist);
            ToastHelper.showToast(String.format(context.getString(R.string.music_player_toast_playlist_created), name));
        }
    }
}
