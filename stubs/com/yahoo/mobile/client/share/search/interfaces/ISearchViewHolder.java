// Stand-in for the Yahoo Search SDK (not served): a custom search box header.
package com.yahoo.mobile.client.share.search.interfaces;

import android.view.View;
import android.widget.EditText;

public interface ISearchViewHolder {
    void setSearchController(ISearchController searchController);

    EditText getSearchEditText();

    View getVoiceSearchButton();

    View getClearTextButton();

    void onVoiceSearchAvailabilityChanged(boolean isAvailable);

    void onFocusChanged(EditText editText, boolean hasFocus);

    int getSearchViewHeightOffset();

    void onTabChanged(int selectedTabPosition);
}
