// Stand-in for the Yahoo Search SDK (not served): opens an image result.
package com.yahoo.mobile.client.share.search.interfaces;

import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.search.data.PhotoData;

import java.util.ArrayList;

public interface IImageViewer {
    Intent getIntent(Context context, String query, ArrayList<PhotoData> images, int position, boolean showCopyright);
}
