/*
 * Loads ImageItem lists (path, MediaStore id, orientation) from external images, either all images
 * whose parent directory equals a given folder or the images whose paths appear in a given list.
 * Both constructors go through queryImages, which clears items and records column indices before
 * the cursor rows are read. Results keep the descending _ID order of the query, and the accessors
 * index into items by position.
 */
package com.evririo.lockscreen.plugins.gallery.picker.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * This class loads a list of images from MediaStore, either by their folder or by their paths
 *
 */
public class ImageQuery {

    /**
     * Value holder shared with FolderLoader and ThumbnailLoader; mId is the MediaStore _ID used to
     * fetch thumbnails.
     */
    public static class ImageItem {

        public String path;
        public int mId;
        public int orientation;

        public ImageItem(String image_path, int image_id, int image_orientation) {
            this.path = image_path;
            this.mId = image_id;
            this.orientation = image_orientation;
        }

        @Override
        public String toString() {

            return new StringBuilder()
                    .append("ID{")
                    .append(path)
                    .append('@')
                    .append(mId)
                    .append('}')
                    .toString();
        }

    }

    private Context mContext;
    private ContentResolver resolver;
    /**
     * Rebuilt by each query; queryImages empties it once a cursor is obtained.
     */
    private List<ImageItem> items = new ArrayList<ImageQuery.ImageItem>();

    private int dataColumn;
    private int idColumn;
    private int orientationColumn;

    /**
     * Load all images which are located directly in folder {@code folder_path}
     */
    public ImageQuery(Context context, String folder_path) {
        mContext = context;
        resolver = mContext.getContentResolver();

        loadFolder(folder_path);
    }

    /**
     * Load all images which are mentioned in list {@code paths}
     */
    public ImageQuery(Context context, List<String> paths) {
        mContext = context;
        resolver = mContext.getContentResolver();

        String[] args = new String[paths.size()];

        if (!paths.isEmpty()) {

            // Builds one "=?" placeholder per path joined by OR, so paths travel as selection
            // arguments rather than inside the SQL text. For three paths the loop runs for i = 0
            // and 1, adding two "=? OR " terms, and the final term after the loop takes index 2.
            // An empty list skips the query entirely and leaves items empty.
            String query = "";
            int i;
            for (i = 0; i < paths.size()-1; i++) {
                query += Media.DATA + "=? OR ";
                args[i] = paths.get(i);
            }

            query += Media.DATA + "=?";
            args[i] = paths.get(i);

            Cursor cursor = queryImages(query, args);

            if (cursor != null) {
                try {

                    boolean b = cursor.moveToFirst();
                    while (b) {

                        items.add(new ImageItem(cursor.getString(dataColumn),
                                cursor.getInt(idColumn),
                                cursor.getInt(orientationColumn)));

                        b = cursor.moveToNext();
                    }

                } finally {
                    cursor.close();
                }
            }
        }
    }


    /**
     * No selection is passed: every image is fetched and filtered here by matchesFolder, so only
     * files directly in folderPath match, not those in subdirectories. Calling it again replaces
     * the current items instead of appending to them.
     */
    public void loadFolder(String folderPath) {

        Cursor cursor = queryImages(null, null);

        if (cursor == null) {
            return;
        }

        try {
            boolean b = cursor.moveToFirst();
            while (b) {

                String s = cursor.getString(dataColumn);
                if (matchesFolder(folderPath, s)) {
                    items.add(new ImageItem(s, cursor.getInt(idColumn), cursor.getInt(orientationColumn)));
                }

                b = cursor.moveToNext();
            }

        } finally {
            cursor.close();
        }
    }

    private Cursor queryImages(String selection, String[] args) {

        Uri uri = Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] {
                Media.DATA,
                Media._ID,
                Media.ORIENTATION
        };

        String sortOrder = Media._ID + " DESC";

        Cursor cursor = resolver.query(uri,
                projection,
                selection,
                args,
                sortOrder);

        if (cursor == null) {
            return null;
        }

        // Clearing here, after the cursor is known to be non-null, means a failed query leaves
        // earlier items in place.
        items.clear();
        dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
        idColumn = cursor.getColumnIndexOrThrow(Media._ID);
        orientationColumn = cursor.getColumnIndexOrThrow(Media.ORIENTATION);

        return cursor;
    }


    /**
     * A copy, so callers can't change the list that the position accessors read.
     */
    public List<ImageItem> getItems() {
        return new ArrayList<ImageQuery.ImageItem>(items);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The position accessors throw IndexOutOfBoundsException for positions outside 0 to getCount()
     * - 1.
     */
    public int getId(int position) {
        return items.get(position).mId;
    }

    public int getOrientation(int position) {
        return items.get(position).orientation;
    }

    public String getPath(int position) {
        return items.get(position).path;
    }

    /**
     * Case-insensitive, so "/sdcard/DCIM" matches the parent of "/SDCARD/dcim/a.jpg"; null on
     * either side never matches.
     */
    private boolean matchesFolder(String folderPath, String image_path) {

        String s = FolderLoader.getFolderPath(image_path);

        return s != null && folderPath != null && s.equalsIgnoreCase(folderPath);
    }

}
