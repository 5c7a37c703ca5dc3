/*
 * Persists bitmaps as JPEG files in the app's private MusicPlayer directory and reads them back.
 * Both paths derive the file name from the id in the same way, so a saved image is found again
 * under its key.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileStore {
    public static synchronized void saveBitmap(String id, Bitmap bmp, Context context) {
        FileOutputStream out = null;
        try {
            String fileName = sanitizeFileName(id);
            File imageFile = new File(getStorageDir(context), fileName);
            // Any failure, such as an unwritable file, is printed and swallowed, and the stream is
            // still closed in finally.
            out = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized Bitmap loadBitmap(Context context, String id) {
        String fileName = sanitizeFileName(id);
        // Returns null when no file exists for the id or when the file cannot be decoded.
        return BitmapFactory.decodeFile(getStorageDir(context).getAbsolutePath() + "/"+fileName);
    }

    private static File getStorageDir(Context context) {
        return context.getDir("MusicPlayer", Context.MODE_PRIVATE);
    }

    /**
     * Every character other than an ASCII letter, digit or space becomes a space, e.g.
     * "AlbumAC/DC" gives "AlbumAC DC".
     */
    private static String sanitizeFileName(String id) {
        return id.replaceAll("[^A-Za-z0-9 ]", " ");
    }
}
