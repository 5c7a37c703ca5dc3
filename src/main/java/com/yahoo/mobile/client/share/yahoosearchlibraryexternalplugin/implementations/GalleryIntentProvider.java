package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.search.data.PhotoData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.interfaces.IImageViewer;
import com.yahoo.mobile.client.share.search.ui.activity.ImageGalleryActivity;

import java.util.ArrayList;

public class GalleryIntentProvider implements IImageViewer {
@Override
    public Intent getIntent(Context context, String query, ArrayList<PhotoData> images, int position, boolean showcopyright)
    {
        // The SearchQuery carries only the query string; no other builder field is set.
        SearchQuery searchQuery = new SearchQuery(
                new SearchQuery.Builder()
                        .setQueryString(query));

        ImageGalleryActivity.IntentBuilder igaBuilder =
                new ImageGalleryActivity.IntentBuilder(images);
        igaBuilder.setPosition(position);
        igaBuilder.setQuery(searchQuery);
        // With an offset of 0, position indexes the images list directly.
        igaBuilder.setDataOffset(0);
        igaBuilder.setMode(5);
        igaBuilder.enablePreview(true);
        igaBuilder.enableCopyright(showcopyright);

        Intent intent = igaBuilder.buildIntent(context);
        return intent;
    }
}
