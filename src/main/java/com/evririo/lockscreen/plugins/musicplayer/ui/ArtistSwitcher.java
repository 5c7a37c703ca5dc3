/*
 * Switches between an artist list (child 0) and one artist's details (child 1) inside a
 * ViewSwitcher, in the same way as the album switcher: selecting an artist fills the detail view
 * and animates to it, while the header click and the back button animate back. It also sets its
 * own layout params, so the switcher fills its parent less the side margins.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;

public class ArtistSwitcher extends ViewSwitcher implements PlayerCallback {

    private final ArtistView artistDetailView;

    private final ArtistsView artistsView;

    @Override
    public void onItemSelected(Object item) {
        showArtist((Artist) item);
    }

    public ArtistSwitcher(Context context) {
        super(context);

        // getDimension returns pixels as a float, and the cast truncates, so 12.75 becomes 12.
        int padding = (int) context.getResources().getDimension(R.dimen.music_player_margin_sides);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(padding, 0, padding, 0);
        setLayoutParams(params);

        artistsView = new ArtistsView(getContext(), this);
        artistDetailView = new ArtistView(getContext(), this);

        addView(artistsView);
        addView(artistDetailView);

        setAnimateFirstView(true);
    }

    @Override
    public void onHeaderClick() {
        setInAnimation(getContext(), R.anim.slide_to_right);
        setOutAnimation(getContext(), R.anim.slide_out_to_right);
        showPrevious();
    }

    public void showArtist(Artist artist) {
        artistDetailView.setArtistData(artist);
        setInAnimation(getContext(), R.anim.slide_to_left);
        setOutAnimation(getContext(), R.anim.slide_out_to_left);
        showNext();
    }

    // Returns to the artist list without animation
    public void resetToList() {
        // isShown also needs the switcher and all its ancestors to be visible, so nothing switches
        // while the switcher is hidden.
        if (artistDetailView.isShown()) {
            setInAnimation(null);
            setOutAnimation(null);
            showPrevious();
        }
    }

    public boolean handleBackButton() {
        if (artistDetailView.isShown()) {
            onHeaderClick();
            return true;
        }
        return false;
    }
}
