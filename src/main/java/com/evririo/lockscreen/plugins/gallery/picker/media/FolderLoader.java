/*
 * Groups the images in the external MediaStore by parent directory, counting images and previously
 * selected images per directory and choosing a cover image for each. load() first reads the
 * selected paths, then queries the store (which also records the column indices), then passes each
 * row to addImage, which updates the shared folders map. When at least one selected image is
 * found, an extra entry keyed by allFolderName summarizes the selection. getFolders hands out a
 * sorted copy of the map once load has run.
 */
package com.evririo.lockscreen.plugins.gallery.picker.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter;
import com.evririo.lockscreen.plugins.gallery.picker.media.ImageQuery.ImageItem;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FolderLoader {

    /**
     * Static, so it holds the localized name set by the most recently constructed loader, and
     * other code can read it without an instance.
     */
    public static String allFolderName;
    public static class FolderInfo {

        public ImageItem cover;
        public int fileCount;
        public int selectedCount;

        @Override
        public String toString() {

            return new StringBuilder()
                    .append("FS{ mFileCount = ")
                    .append(fileCount)
                    .append("; mSelectedFileCount = ")
                    .append(selectedCount)
                    .append(" }").toString();
        }
    }

    /**
     * TreeMap keeps directory keys in natural string order, so callers get folders sorted by path.
     */
    private Map<String, FolderInfo> folders;
    private Context mContext;

    private int dataColumn;
    private int idColumn;
    private int orientationColumn;

    private ArrayList<String> selectedPaths;

    public FolderLoader(Context context) {
        mContext = context;
        folders = new TreeMap<String, FolderInfo>();
        allFolderName = mContext.getString(R.string.pg_folder_name);
    }

    /**
     * Only the map is copied; the FolderInfo objects inside are the same ones load() fills in.
     */
    public Map<String, FolderInfo> getFolders() {
        return new TreeMap<String, FolderInfo>(folders);
    }

    public void load() {

        // Must be read before rows are processed, because addImage compares every path against
        // this list.
        selectedPaths = ImageAdapter.loadSelectedPaths(mContext);

        Cursor cursor = null;

        try {

            cursor = queryCursor();
            if (cursor == null)
                return;


            // Clearing only after a non-null cursor keeps the previous results when the query
            // fails.
            folders.clear();

            boolean b = cursor.moveToFirst();
            while (b) {

                addImage(cursor.getString(dataColumn),
                                cursor.getInt(idColumn),
                                cursor.getInt(orientationColumn));

                b = cursor.moveToNext();
            }

            if (selectedPaths.size() == 0)
                if(folders.containsKey(allFolderName))
                    folders.remove(allFolderName);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor queryCursor() {

        Cursor cursor = null;

        Uri uri = Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] {
            Media.DATA,
            Media.TITLE,
            Media._ID,
            Media.ORIENTATION
        };

        String sortOrder = Media._ID + " DESC";

        cursor = mContext.getContentResolver().query(uri,
                projection,
                null,
                null,
                sortOrder);

        if (cursor == null)
            return null;

        dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
        idColumn = cursor.getColumnIndexOrThrow(Media._ID);
        orientationColumn = cursor.getColumnIndexOrThrow(Media.ORIENTATION);

        return cursor;
    }

    /**
     * The first row seen for a directory becomes its cover, and each selected image then replaces
     * it. Rows arrive in descending _ID order, so for a folder with ids 9, 7 and 5 where 7 and 5
     * are selected, the cover goes 9, 7, 5 and selectedCount ends at 2.
     */
    private void addImage(String path, int id, int orientation) {

        if (path == null)
            return;

        String sf = getFolderPath(path);
        if (sf == null)
            return;

        ImageItem item = new ImageItem(path, id, orientation);
        FolderInfo folderInfo;
        if (folders.containsKey(sf)) {
            folderInfo = folders.get(sf);
        }
        else {
            folderInfo = new FolderInfo();
            folderInfo.cover = item;
        }

        folderInfo.fileCount++;

        for (String s : selectedPaths) {
            if (s.equals(path)) {
                folderInfo.selectedCount++;
                folderInfo.cover = item;
                if (!folders.containsKey(allFolderName)) {
                    FolderInfo allInfo = new FolderInfo();
                    // The summary entry takes the whole selection size up front, so it is created
                    // once, on the first matching row, and never incremented afterwards.
                    allInfo.fileCount = selectedPaths.size();
                    allInfo.selectedCount = selectedPaths.size();
                    allInfo.cover = item;
                    folders.put(allFolderName, allInfo);
                }
                break;
            }
        }

        // Needed for new directories; for existing ones it re-stores the same object.
        folders.put(sf, folderInfo);
    }

    /**
     * Strips the last segment: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", "/a.jpg" gives an empty
     * string, and a path with no slash gives null, which addImage skips.
     */
    public static String getFolderPath(String path) {

        if (path == null)
            return null;

        int i = path.lastIndexOf('/');
        if (i >= 0) {
            return path.substring(0, i);
        }

        return null;
    }

}
