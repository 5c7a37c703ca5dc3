/*
 * Backs the image grid with items from an ImageQuery built from either a folder path or an
 * explicit list of paths, and keeps the working selection as a list of file paths. The selection
 * starts from what the personal_images preferences hold, is edited by toggleSelection, is compared
 * with storage by isChanged, and is written back by saveSelection. Storage holds indexed
 * filename_, id_ and angle_ entries bounded by image_count, plus a changed flag that saveSelection
 * and pruneMissingImages set and that hasGalleryChanged or clearGalleryChanged reset. Thumbnails
 * come from a ThumbnailLoader whose completion callbacks are posted, after a delay, to the
 * UI_THREAD handler.
 */
package com.evririo.lockscreen.plugins.gallery.picker.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.gallery.picker.media.ImageQuery;
import com.evririo.lockscreen.plugins.gallery.picker.media.ThumbnailLoader;
import com.evririo.lockscreen.plugins.gallery.picker.uri.FileUriBuilder;
import com.evririo.lockscreen.plugins.gallery.picker.uri.ProviderUriProvider;
import com.evririo.lockscreen.plugins.gallery.picker.uri.UriProvider;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

    private static final String TAG = ImageAdapter.class.getSimpleName();
    
    private ThumbnailLoader thumbnailLoader;
    private Context mContext;

    private Handler mHandler = ExecutorsController.INSTANCE.UI_THREAD;
    /**
     * Maps each cell's image view to the loader id of the item it last showed; recycling a view
     * overwrites its entry.
     */
    private Map<ImageView, Integer> viewIds = new HashMap<ImageView, Integer>();

    private ImageQuery imageQuery;
    /**
     * Working selection. It starts as a copy loaded from preferences and is written back only by
     * saveSelection.
     */
    private ArrayList<String> selectedPaths;


    public ImageAdapter(final Context context, String folderPath, ThumbnailLoader.BitmapLruCache cache) {
        imageQuery = new ImageQuery(context, folderPath);
        setupLoader(context, cache);
    }
    
    public ImageAdapter(final Context context, List<String> paths, ThumbnailLoader.BitmapLruCache cache) {
        imageQuery = new ImageQuery(context, paths);
        setupLoader(context, cache);
    }
    
    /**
     * Both constructors end here, once imageQuery is set, because the loader is built over
     * imageQuery's items.
     */
    private void setupLoader(final Context context, ThumbnailLoader.BitmapLruCache cache) {
        thumbnailLoader = new ThumbnailLoader(context, imageQuery.getItems(), cache);
        mContext = context;
        selectedPaths = loadSelectedPaths(mContext);
        thumbnailLoader.setListener(new ThumbnailLoader.ThumbnailListener() {
            @Override
            public void onThumbnailLoaded(final int id) {
                // Each loaded thumbnail is applied 150 ms later on the handler's thread rather
                // than on the loader's callback thread.
                mHandler.postDelayed(new Runnable() {                                 
                    @Override
                    public void run() {
                        updateThumbnail(id);
                    }
                }, 150);
            }
        });
    }

    /**
     * Only the first view found bound to the id is updated, after which the method returns.
     */
    private synchronized void updateThumbnail(int itemId) {
        if (!viewIds.containsValue(itemId)) {
            return;
        }
        for (ImageView imageView:viewIds.keySet()) {
            if(viewIds.get(imageView) == itemId) {
                imageView.setImageBitmap(thumbnailLoader.getThumbnailById(itemId));
                return;
            }            
        }
    }

    @Override
    public int getCount() {
        return imageQuery.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the thumbnail bitmap, not the path.
        return thumbnailLoader.getThumbnailAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }


    /**
     * Open image in given position in gallery
     * @param position Position of image in grid
     */
    public void openImage(int position) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets mContext start the viewer even when it is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From level 24 on, a provider URI is used; earlier levels get a URI built from the file
        // path.
        final boolean isAndroidN = Build.VERSION.SDK_INT >= 24;
        final UriProvider uriProvider = isAndroidN ? new ProviderUriProvider(mContext) : new FileUriBuilder();
        Uri data = uriProvider.toUri(imageQuery.getPath(position));

        i.setDataAndType(data, "image/*");

       	List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(i, 0);
   		// With no handler, the tap only logs. With several handlers a chooser is shown, and with
   		// exactly one the intent goes straight to it.
   		if (activities.size() == 0) {
   			Logger.i(TAG,"openGalleryArPosition() - No Activity to handle intent! "+ i);
   		} else {
   			if (activities.size() != 1) {
   				i = Intent.createChooser(i, null);
   			}
   			// Access to the URI is granted to every resolved handler before the start.
   			uriProvider.grantPermissions(data, activities);
   			mContext.startActivity(i);
   		}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ImageView.inflate(mContext, R.layout.pg_image_item, null);
        }
        // The grid draws whatever the loader holds at this position; late loads arrive through
        // updateThumbnail.
        ImageView imageView = ((ImageView) convertView.findViewById(R.id.image_conteiner));
        imageView.setImageBitmap(thumbnailLoader.getThumbnailAt(position));
        boolean found = false;
        // A path is shown as checked if it matches any selected path, ignoring case.
        for (String path: selectedPaths) {
            if (imageQuery.getPath(position).equalsIgnoreCase(path)) {
                found = true;
                break;
            }
        }
        // A recycled cell's old check state is always overwritten here.
        updateCheckBox(convertView, found);

        viewIds.put(imageView, thumbnailLoader.getItemId(position));
        return convertView;
    }

    /**
     * The check-mark view is looked up on the given cell, and a cell without one is left alone.
     */
    public void updateCheckBox(View parentView, boolean isSelected) {

        ImageView checkBoxView =
                (ImageView) parentView.findViewById(R.id.image_selected_CheckBox);
        if (checkBoxView != null) {
            if (isSelected) {
                checkBoxView.setBackgroundResource(R.drawable.box_checked);
            } else {
                checkBoxView.setBackgroundResource(R.drawable.box_empty);
            }
        }
    }

    /**
     * Flips the position's path in or out of the selection with an exact, case-sensitive match,
     * reports the change to GA and returns the new state (true means selected now).
     */
    public synchronized boolean toggleSelection(int position) {
        boolean result = false;
        if (!selectedPaths.contains(imageQuery.getPath(position))) {
            selectedPaths.add(imageQuery.getPath(position));
            GA.getInstance(mContext).reportPersonalImageSelected();
            result = true;
        } else {
            selectedPaths.remove(imageQuery.getPath(position));
            GA.getInstance(mContext).reportPersonalImageRemoved();

            result = false;
        }
        return result;
    }

    public synchronized void saveSelection() {
        ArrayList<String> selectedFiles = new ArrayList<String>();
        // Paths whose files no longer exist are dropped before anything is written.
        for(String path:selectedPaths) {
            File f = new File(path);
            if(f.exists()) {
                selectedFiles.add(path);
            }
        }
        selectedPaths = selectedFiles;
        // This must run before the editor writes, because isChanged compares against the stored
        // paths.
        boolean galeryChanged = isChanged();
        Logger.d(TAG, "isChanged - " + galeryChanged);
        // A new query over the kept paths supplies each file's id and orientation for storage.
        ImageQuery query = new ImageQuery(mContext, selectedPaths);
        SharedPreferences prefs = mContext.getSharedPreferences("personal_images", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        // Old entries beyond the new count are not removed, but readers stop at image_count, so
        // they are never read.
        for (int i=0; i < query.getCount(); i++) {
            editor.putString("filename_"+i, query.getPath(i));
            editor.putInt("id_" + i, query.getId(i));
            editor.putInt("angle_" + i, query.getOrientation(i));
        }
        editor.putInt("image_count", query.getCount());
        // A save only ever sets the flag, so a pending true survives a save with no change.
        if (galeryChanged) {
            editor.putBoolean("m_gallery_cahnged_key", true);
        }
        editor.apply();
    }

    /**
     * Rebuilds the stored path list in index order; a missing filename entry comes back as "".
     */
    public static synchronized ArrayList<String> loadSelectedPaths(Context context) {
        ArrayList<String> pathList = new ArrayList<String>();
        SharedPreferences prefs =
                context.getSharedPreferences("personal_images", Context.MODE_MULTI_PROCESS);
        int count = prefs.getInt("image_count", 0);
        for(int i=0;i<count;i++) {
            pathList.add(prefs.getString("filename_"+i,""));
        }
        return pathList;
    }

    public static synchronized ArrayList<ImageQuery.ImageItem> loadSavedImages(Context context) {
        ArrayList<ImageQuery.ImageItem> pathList = new ArrayList<ImageQuery.ImageItem>();
        SharedPreferences prefs =
                context.getSharedPreferences("personal_images", Context.MODE_MULTI_PROCESS);
        int count = prefs.getInt("image_count", 0);
        for (int i=0; i<count; i++) {
            String name = prefs.getString("filename_" + i, "");
            // Missing id entries read as -1 and missing angle entries read as 0.
            int id = prefs.getInt("id_" + i, -1);
            int angle = prefs.getInt("angle_" + i, 0);
            pathList.add(new ImageQuery.ImageItem(name, id, angle));
        }
        return pathList;
    }

    /**
     * Rewrites storage with only the items whose files still exist, compacting their indexes from
     * 0.
     */
    public static void pruneMissingImages(Context context) {
        ArrayList<ImageQuery.ImageItem> allImages = loadSavedImages(context);
        ArrayList<ImageQuery.ImageItem> existentImages = new ArrayList<ImageQuery.ImageItem>();
        
        boolean removed = false;
        try {
            // When external storage is not mounted the method returns before anything is written,
            // so files that merely look absent are not dropped. If the state check throws, pruning
            // goes ahead.
            if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                return;
            }        
        } catch (Exception e) {
            
        }
        
        for (ImageQuery.ImageItem item: allImages) {
              if (new File(item.path).exists()) {
                  existentImages.add(item);
              } else {
                  removed = true;
              }
        }

        SharedPreferences prefs = context.getSharedPreferences("personal_images", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i=0; i < existentImages.size(); i++) {
            ImageQuery.ImageItem item = existentImages.get(i);
            editor.putString("filename_" + i, item.path);
            editor.putInt("id_" + i, item.mId);
            editor.putInt("angle_" + i, item.orientation);
        }
        editor.putInt("image_count", existentImages.size());
        // The flag is overwritten with whether anything was dropped, so a run that drops nothing
        // clears an earlier pending true.
        editor.putBoolean("m_gallery_cahnged_key", removed);
        editor.apply();
    }

    /** Returns the stored "changed" flag and resets it. */
    public static synchronized boolean hasGalleryChanged(Context context) {
    	SharedPreferences prefs =
                context.getSharedPreferences("personal_images", Context.MODE_MULTI_PROCESS);
        boolean changed = prefs.getBoolean("m_gallery_cahnged_key", false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("m_gallery_cahnged_key", false);
        editor.apply();
        
        return changed;
    }

    /**
     * Resets the changed flag without reading it.
     */
    public static synchronized void clearGalleryChanged(Context context) {
    	SharedPreferences prefs =
                context.getSharedPreferences("personal_images", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("m_gallery_cahnged_key", false);
        editor.apply();
    }
    
    public synchronized boolean isChanged() {
        // true unless every selected path is already among the saved ones (an empty selection counts as changed)
        boolean result = true;
        List<String> oldPaths = loadSelectedPaths(mContext);
        // For example, stored [A.jpg] and selected [a.jpg] have equal sizes and match ignoring
        // case, so the result is false. Stored [A.jpg] and selected [B.jpg] give true.
        if (selectedPaths.size() != oldPaths.size()) {
            return true;
        }
        for (String selected:selectedPaths) {
            result = true;
            for (String old:oldPaths) {
                if (selected.equalsIgnoreCase(old)) {
                    result = false;
                    break;
                }
            }
            if (result) {
                return true;
            }
        }
        return result;
    }
}
