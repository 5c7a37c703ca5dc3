/*
 * Supplies the image filter, label and vertical id for a variant of the image search fragment that
 * returns only GIF results.
 */
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.content.Context;

import com.yahoo.mobile.client.sdk.search.R;
import com.yahoo.mobile.client.share.search.data.filters.ImageFilter;

/**
 * Image search fragment restricted to GIF results.
 */
public class GifSearchFragment extends BaseImageSearchFragment {

    @Override
    protected final ImageFilter getImageFilter() {
        ImageFilter filter;
        // Reuses a filter passed in the arguments under "filter_key", or else builds a new one;
        // either way its type is set to "gif" before it is returned.
        if ((getArguments() != null) && (getArguments().containsKey("filter_key"))) {
            filter = (ImageFilter) getArguments().get("filter_key");
        } else {
            filter = new ImageFilter();
        }
        filter.type = "gif";
        return filter;
    }

    @Override
    public String getLabel(Context context) {
        // With no context there are no resources to read, so the label is null.
        if (context != null) {
	        return context.getResources().getString(R.string.yssdk_gif_search);
        } else {
    		return null;
        }
    }

	@Override
	public String getVerticalId() {
		return "sch_shr_gif_screen";
	}

}
