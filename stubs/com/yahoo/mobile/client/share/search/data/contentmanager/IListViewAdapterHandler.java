// Stand-in for the Yahoo Search SDK (not served): told what a result list shows.
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.view.View;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.ui.contentfragment.LocalResultsAdapter;

public interface IListViewAdapterHandler {
    void onShowRowView(LocalResultsAdapter adapter, int position, View rowView, SearchQuery query);

    void onRefreshContentFinished(LocalResultsAdapter adapter, SearchQuery query);
}
