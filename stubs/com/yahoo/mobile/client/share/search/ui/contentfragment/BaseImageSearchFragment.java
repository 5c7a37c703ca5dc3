// Stand-in for the Yahoo Search SDK (not served): a tab of image results. The stand-in has no image
// search, so the tab stays empty.
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.yahoo.mobile.client.share.search.data.filters.ImageFilter;

public abstract class BaseImageSearchFragment extends Fragment {
    protected abstract ImageFilter getImageFilter();

    public abstract String getLabel(Context context);

    public abstract String getVerticalId();
}
