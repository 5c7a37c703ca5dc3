// Stand-in for the Yahoo Search SDK (not served): its image gallery. The stand-in has no image search,
// so the gallery shows nothing and closes.
package com.yahoo.mobile.client.share.search.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yahoo.mobile.client.share.search.data.PhotoData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;

import java.util.ArrayList;

public class ImageGalleryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class IntentBuilder {
        private final ArrayList<PhotoData> images;
        private final Bundle extras = new Bundle();

        public IntentBuilder(ArrayList<PhotoData> images) {
            this.images = images;
        }

        public void setPosition(int position) {
            extras.putInt("position", position);
        }

        public void setQuery(SearchQuery query) {
            extras.putSerializable("query", query);
        }

        public void setDataOffset(int offset) {
            extras.putInt("data_offset", offset);
        }

        public void setMode(int mode) {
            extras.putInt("mode", mode);
        }

        public void enablePreview(boolean enable) {
            extras.putBoolean("preview", enable);
        }

        public void enableCopyright(boolean enable) {
            extras.putBoolean("copyright", enable);
        }

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, ImageGalleryActivity.class);
            intent.putExtras(extras);
            intent.putExtra("images", images);
            return intent;
        }
    }
}
