/*
 * Supplies the active gallery tab as two separate list views over the same repository: a main list
 * built in onShow and a search-result list built lazily by getResultView. Each list gets its own
 * adapter from createAdapter and registers it with the repository as a refreshable. onHide
 * unregisters both adapters and drops the views, so the next onShow or getResultView builds them
 * again.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;

class ActiveTabPage extends GalleryBase implements GallerySource {

    protected Context mContext;
    protected View mView;
    /**
     * Adapter of the main list, kept so onHide can unregister it.
     */
    private StarterGalleryAdapter adapter;
    /**
     * Search-result list, created on the first getResultView call and cleared by onHide.
     */
    private ListView activeListView;

    public ActiveTabPage(Context context, PluginRepository repository, StarterGalleryAdapter.GalleryListener listener,
            StarterGalleryAdapter.MenuView popupMenuView) {
        super(repository, listener, popupMenuView);
        this.mContext = context;
    }

    @Override
    public void onShow() {
        final ListView listView = new ListView(mContext);
        listView.setDivider(null);
        // 8dp converted to pixels and truncated: density 1.5 gives 12, density 2 gives 16.
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        listView.setPadding(0, padding, 0, padding);
        listView.setClipToPadding(false);
        adapter = createAdapter();
        // Registered so repository refreshes reach this adapter; onHide undoes this.
        getSource().registerRefreshable(adapter);
        listView.setAdapter(adapter);
        mView = listView;
    }

    protected StarterGalleryAdapter createAdapter() {
        return new ActiveTabAdapter(mContext, getListener(), getSource(), getPopupMenuView());
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.starter_gallery_tab_title_active);
    }

    @Override
    public void onHide() {
        getSource().unregisterRefreshable(adapter);
        mView = null;
        adapter = null;
        if (activeListView != null) {
            // No field holds the result list's adapter, so it is read back from the view to be
            // unregistered.
            getSource().unregisterRefreshable((Refreshable)activeListView.getAdapter());
            activeListView = null;
        }
    }

    @Override
    public View getResultView() {
        if (activeListView == null) {
            final ListView listView = new ListView(mContext);
            listView.setDivider(null);
            int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            listView.setPadding(0, padding, 0, padding);
            listView.setClipToPadding(false);
            listView.setBackgroundResource(R.color.starter_gallery_content_background);
            final StarterGalleryAdapter listAdapter = createAdapter();
            getSource().registerRefreshable(listAdapter);
            listView.setAdapter(listAdapter);
            activeListView = listView;
        }
        return activeListView;
    }

    @Override
    public Filter getFilter() {
        // Reads the result list, so getResultView must have run first.
        return ((StarterGalleryAdapter)activeListView.getAdapter()).getFilter();
    }

    @Override
    public String getName() {
        return "Active";
    }
}
