package com.evririo.lockscreen.plugins.startergallery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter of the gallery pages. A page builds its view when shown and drops it when hidden;
 * the page the pager settles on is the active one, reported to the callback.
 */
public class StarterGalleryHost extends PagerAdapter {

    public interface Callback {
        void onActivePageChanged(GallerySource activePage);
    }

    private final Callback callback;
    private final GallerySource[] pages;
    @Nullable
    private GallerySource activePage;

    public StarterGalleryHost(Callback callback, GallerySource[] pages) {
        this.callback = callback;
        this.pages = pages;
    }

    /**
     * The popular page first, then the active one.
     */
    public static StarterGalleryHost create(Context context, StarterGalleryAdapter.GalleryListener listener,
            Callback callback, PluginRepository repository, StarterGalleryAdapter.MenuView menuView) {
        return new StarterGalleryHost(callback, new GallerySource[] {
                new PopularTabPage(context, repository, listener, menuView),
                new ActiveTabPage(context, repository, listener, menuView) });
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GallerySource page = pages[position];
        page.onShow();
        container.addView(page.getView());
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final GallerySource page = (GallerySource) object;
        container.removeView(page.getView());
        page.onHide();
        if (page == activePage) {
            activePage = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((GallerySource) object).getView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages[position].getTitle();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != activePage) {
            activePage = (GallerySource) object;
            callback.onActivePageChanged(activePage);
        }
    }

    @Nullable
    public GallerySource getCurrentGallery() {
        return activePage;
    }
}
