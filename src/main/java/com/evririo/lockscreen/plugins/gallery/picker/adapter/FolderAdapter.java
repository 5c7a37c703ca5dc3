/*
 * Backs the folder grid with one entry per folder from the loader's map. Each entry is labelled
 * with its last path segment and selection counts and shown with a cover thumbnail. The covers are
 * loaded by a ThumbnailLoader built over the folders' cover items in the same order as the adapter
 * entries, so an adapter position and a loader position refer to the same folder. When a cover
 * finishes loading, the callback is posted to the UI_THREAD handler, which updates each image view
 * currently bound to that item id.
 */
package com.evririo.lockscreen.plugins.gallery.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.gallery.picker.media.FolderLoader;
import com.evririo.lockscreen.plugins.gallery.picker.media.ImageQuery;
import com.evririo.lockscreen.plugins.gallery.picker.media.ThumbnailLoader;
import com.evririo.lockscreen.utils.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FolderAdapter extends ArrayAdapter<Pair<String,FolderLoader.FolderInfo>> {
    /**
     * Maps each cover view to the loader id of the folder it was last bound to; rebinding a
     * recycled view overwrites its entry.
     */
    private Map<ImageView, Integer> viewIds = new HashMap<ImageView, Integer>();

    private Handler mHandler = ExecutorsController.INSTANCE.UI_THREAD;
    private ThumbnailLoader thumbnailLoader;
    private Typefaces typefaces = Typefaces.WhitneyLight;

    public FolderAdapter(Context context,
            Map<String, FolderLoader.FolderInfo> folders,  ThumbnailLoader.BitmapLruCache cache) {
        super(context, 0);

        ArrayList<ImageQuery.ImageItem> samples = new ArrayList<ImageQuery.ImageItem>();
        // Entries and samples are appended in the same keySet order. getThumbnailAt(position)
        // depends on this pairing.
        for(String key:folders.keySet()) {
            add(new Pair<String, FolderLoader.FolderInfo>(key, folders.get(key)));
            samples.add(folders.get(key).cover);
        }
        thumbnailLoader = new ThumbnailLoader(getContext(), samples, cache);

        thumbnailLoader.setListener(new ThumbnailLoader.ThumbnailListener() {
            @Override
            public void onThumbnailLoaded(final int id) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateThumbnail(id);
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = FrameLayout.inflate(getContext(), R.layout.pg_folder_item, null);
        }
        Pair<String,FolderLoader.FolderInfo> folder = getItem(position);
        TextView folderNameText = (TextView) convertView.findViewById(R.id.folder_name);
        folderNameText.setTypeface(typefaces.getInstance(getContext()));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.folder_image);
        String folderNameTxt = folderName(folder.first);
        // For example, a folder "Camera" with selectedCount 2 and fileCount 40 reads
        // "Camera\t(2/40)", while the aggregate entry shows only its selected count.
        if(!folderNameTxt.equals(FolderLoader.allFolderName)) {
        	folderNameText.setText(folderNameTxt + "\t(" + folder.second.selectedCount + "/" + folder.second.fileCount + ")");
        } else {
        	folderNameText.setText(folderNameTxt + "\t(" + folder.second.selectedCount + ")");
        }
        // A cover that is not loaded yet hides the image; updateThumbnail makes it visible once
        // the loader reports it.
        Bitmap firstImage = thumbnailLoader.getThumbnailAt(position);
        if (firstImage != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(firstImage);
        }  else {
            imageView.setVisibility(View.GONE);
        }
        viewIds.put(imageView, thumbnailLoader.getItemId(position));
        return convertView;
    }

    /**
     * Every view still bound to the id receives the bitmap and is made visible, undoing the GONE
     * set in getView.
     */
    private synchronized void updateThumbnail(int itemId) {
        if (!viewIds.containsValue(itemId)) {
            return;
        }
        for (ImageView imageView:viewIds.keySet()) {
            if(viewIds.get(imageView) == itemId) {
                imageView.setImageBitmap(thumbnailLoader.getThumbnailById(itemId));
                imageView.setVisibility(View.VISIBLE);
            }            
        }
    }

    /**
     * "/x/DCIM/Camera" gives "Camera". A path without '/' gives lastIndexOf -1, so the whole
     * string is returned.
     */
    public String folderName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
