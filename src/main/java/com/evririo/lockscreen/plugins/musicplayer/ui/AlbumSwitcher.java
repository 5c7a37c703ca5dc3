/*
 * Switches between an album list (child 0) and one album's details (child 1) inside a
 * ViewSwitcher. Selecting an album fills the detail view and animates to it with showNext, while
 * the header click and the back button animate back with showPrevious; resetToList jumps back with
 * no animation.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.widget.ViewSwitcher;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;

public class AlbumSwitcher extends ViewSwitcher implements PlayerCallback {

    private AlbumView albumDetailView;
    private AlbumsView albumsView;

    @Override
    public void onItemSelected(Object item) {
        // Items from the list are cast to Album, so any other type throws ClassCastException.
        showAlbum((Album) item);
    }

    public AlbumSwitcher(Context context) {
        super(context);

        albumsView = new AlbumsView(getContext(), this);
        albumDetailView = new AlbumView(getContext(), this);

        addView(albumsView);
        addView(albumDetailView);

        setAnimateFirstView(true);
    }

    @Override
    public void onHeaderClick() {
        setInAnimation(getContext(), R.anim.slide_to_right);
        setOutAnimation(getContext(), R.anim.slide_out_to_right);
        showPrevious();
    }

    public void showAlbum(Album album) {
        albumDetailView.setAlbumData(album);
        setInAnimation(getContext(), R.anim.slide_to_left);
        setOutAnimation(getContext(), R.anim.slide_out_to_left);
        showNext();
    }

    // Returns to the album list without animation
    public void resetToList() {
        if (albumDetailView.isShown()) {
            setInAnimation(null);
            setOutAnimation(null);
            showPrevious();
        }
    }

    public boolean handleBackButton() {
        if (albumDetailView.isShown()) {
            onHeaderClick();
            return true;
        }
        return false;
    }
}
