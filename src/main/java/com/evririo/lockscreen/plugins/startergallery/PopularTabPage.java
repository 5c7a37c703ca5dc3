package com.evririo.lockscreen.plugins.startergallery;

import android.content.Context;

import com.evririo.angrybirdsstart.R;

/**
 * The "Popular" tab: every starter, installed or offered by the gallery server.
 */
class PopularTabPage extends ActiveTabPage {

    public PopularTabPage(Context context, PluginRepository repository, StarterGalleryAdapter.GalleryListener listener,
            StarterGalleryAdapter.MenuView popupMenuView) {
        super(context, repository, listener, popupMenuView);
    }

    @Override
    protected StarterGalleryAdapter createAdapter() {
        return new StarterGalleryAdapter(mContext, getListener(), getSource(), getPopupMenuView());
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.starter_gallery_tab_title_popular);
    }

    @Override
    public String getName() {
        return "Popular";
    }
}
