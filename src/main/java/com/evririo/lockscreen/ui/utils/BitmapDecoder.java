/*
 * Wraps BitmapFactory decoding and Bitmap creation so that an OutOfMemoryError is logged and not
 * thrown. After the error, the code requests a garbage collection and makes one more attempt,
 * giving up after two attempts. decodeViaCacheFile works differently: it copies the stream into a
 * timestamped file in the app cache directory and reads only the image dimensions from it to
 * choose a sample size against the requested ImageSize. It then decodes the pixels from that file
 * and deletes the file. The methods share no state apart from the log tag.
 */
package com.evririo.lockscreen.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.evririo.lockscreen.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class used to decode bitmap
 *
 */
public class BitmapDecoder
{
    private static final String TAG = BitmapDecoder.class.getSimpleName();

    /**
     * Decode bitmap from file
     *
     * @param pathName
     *            complete path name for the file to be decoded
     * @param bmpFactoryOptions
     *            the creation options
     * @return the decoded bitmap, or null if the image could not be decoded
     * @see android.graphics.BitmapFactory.Options
     */
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options bmpFactoryOptions) {
        // At most two attempts. A decode that finishes without an error is returned at once, even
        // when its result is null, so only an OutOfMemoryError leads to the second attempt.
        for (int i = 0; i < 2; i++) {
            try {
                return BitmapFactory.decodeFile(pathName, bmpFactoryOptions);
            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "decodeFile()", e);
                // Requesting a collection gives the retry a chance to find enough memory for the
                // bitmap.
                System.gc();
            }
        }
        return null;
    }


    public static Bitmap decodeStream(InputStream is) {
        Bitmap bitmap = null;
        // The loop ends as soon as a bitmap is obtained or after two attempts, whichever comes
        // first.
        for (int retriesRemain = 0; bitmap == null && retriesRemain < 2; ++retriesRemain) {
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "decodeStream()", e);
                System.gc();
            }
        }

        if (bitmap == null) {
            Logger.d(TAG, "did not succeed to decode stream");
        } else {
            Logger.d(TAG, "succeeded to decode stream");
        }

        return bitmap;
    }

    /**
     * The stream is read to its end on each attempt, and returns null when both attempts fail or
     * an IOException occurs.
     */
    public static Bitmap decodeViaCacheFile(Context context, InputStream is, ImageSize bound, String imageUrl) {
        Bitmap bitmap = null;
        String cachePath = context.getCacheDir().getPath();
        File tempFile = null;

        // Each attempt writes a new cache file, and the finally block deletes it at the end of
        // that same attempt, whether or not decoding succeeded.
        for (int retriesRemain = 0; bitmap == null && retriesRemain < 2; ++retriesRemain) {
            try {
                // The file name is the current millis, an underscore and the text after the last
                // slash, e.g. an imageUrl ending in "/img/pic.png" gives "<millis>_pic.png". With
                // no slash, lastIndexOf gives -1 and the whole imageUrl is used.
                final int urlLastSlash = imageUrl.lastIndexOf("/");
                tempFile = new File(cachePath, System.currentTimeMillis() + "_" + imageUrl.substring(urlLastSlash + 1));

                OutputStream fos = new FileOutputStream(tempFile);
                byte[] buf = new byte[1024];
                int readLen;
                while ((readLen = is.read(buf)) != -1) {
                    fos.write(buf, 0, readLen);
                }

                fos.flush();
                fos.close();
                Logger.d(TAG, "cache file " + tempFile + " created");

                final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // A ConfiguredSize supplies its own pixel config; any other ImageSize decodes as
                // RGB_565.
                if (bound instanceof ConfiguredSize) {
                    bmpFactoryOptions.inPreferredConfig = ((ConfiguredSize) bound).getConfig();
                } else {
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                }
                bmpFactoryOptions.inJustDecodeBounds = true; // only read the image size to calculate inSampleSize
                InputStream isToMeasure = new FileInputStream(tempFile);
                BitmapFactory.decodeStream(isToMeasure, null, bmpFactoryOptions);

                // The sample size is the smaller of the two floored ratios, never below 1.
                // Example: a 1000x800 image against a 300x300 bound gives width ratio 3.33 and
                // height ratio 2.67, floored to 3 and 2, so inSampleSize is 2. An image smaller
                // than the bound yields ratios below 1 and is clamped to 1.
                final double ratioHeight = bmpFactoryOptions.outHeight * 1.0 / bound.height;
                final double ratioWidth = bmpFactoryOptions.outWidth * 1.0 / bound.width;

                // Must be reset before the real decode, otherwise the second decode would again
                // return only dimensions and no pixels.
                bmpFactoryOptions.inJustDecodeBounds = false;
                bmpFactoryOptions.inSampleSize = Math.max(1, Math.min((int) (Math.floor(ratioHeight)), (int) (Math.floor(ratioWidth))));
                isToMeasure.close();

                InputStream isToRead = new FileInputStream(tempFile);
                bitmap = BitmapFactory.decodeStream(isToRead, null, bmpFactoryOptions);
                isToRead.close();

            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "decodeStream()", e);
                System.gc();
            } catch (FileNotFoundException e) {
                Logger.e(TAG, "Can not find cache file!", e);
            } catch (IOException ex) {
                Logger.e(TAG, "Error in saving file to disk from InputStream!", ex);
            } finally {
                // tempFile is null only if the failure came before the file name was built.
                if ( tempFile != null ) {
                    tempFile.delete();
                }
            }
        }

        return bitmap;
    }

    /**
     * Same retry rule as the single-argument decodeStream, passing padding and options through to
     * BitmapFactory.
     */
    public static Bitmap decodeStream(InputStream is, Rect outPadding,
            BitmapFactory.Options bmpFactoryOptions) {
        Bitmap bitmap = null;
        for (int i = 0; bitmap == null && i < 2; i++) {
            try {
                bitmap = BitmapFactory.decodeStream(is, outPadding, bmpFactoryOptions);
            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "decodeStream()", e);
                System.gc();
            }
        }
        return bitmap;
    }

    /**
     * Retries allocation once after an OutOfMemoryError and returns null if both attempts fail.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        for (int i = 0; bitmap == null && i < 2; i++) {
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "createBitmap()", e);
                System.gc();
            }
        }
        return bitmap;
    }

}
