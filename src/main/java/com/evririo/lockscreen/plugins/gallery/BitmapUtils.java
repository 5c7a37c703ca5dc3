/*
 * Decodes an image file at reduced resolution and redraws it into a bitmap of an exact requested
 * size, rotated and center-cropped, then logs the outcome. loadBitmap reads the file's bounds and
 * picks a sample size from them. It decodes the file again with that size and passes the result to
 * transformBitmap, which does all the canvas work. It then recycles the intermediate bitmap, and
 * describeBitmap formats results for the log. The class keeps no state, so its methods can be
 * called in any order.
 */
package com.evririo.lockscreen.plugins.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evririo.lockscreen.ui.utils.BitmapDecoder;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.utils.Logger;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for bitmap operations.
 */
public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Just prevent instantiation of utility class
     */
    private BitmapUtils() {
        assert false : "this is uninstantiatable utility class";
    }

    /**
     * Transforms bitmap for required size.
     */
    public static Bitmap transformBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight, int angle) {
        if (srcBitmap == null) {
            return null;
        }
        final int origWidth = srcBitmap.getWidth();
        final int origHeight = srcBitmap.getHeight();
        // The output is always exactly reqWidth by reqHeight, and any area the drawn source does
        // not cover stays fully transparent because of the clear below.
        final Bitmap transformedBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(transformedBitmap);
        canvas.drawARGB(0, 0, 0, 0);

        // Rotation is set first, about the output's center, so the later scale and translate work
        // in the rotated frame.
        if (angle > 0) {
            canvas.rotate(angle, reqWidth / 2, reqHeight / 2);
        }

        // The larger ratio makes the source cover both output sides and crops the overflow. For
        // example, a 400x200 source drawn into 100x100 gives scale max(0.25, 0.5) = 0.5.
        final float scale = Math.max((float)reqWidth / srcBitmap.getWidth(),
                                     (float)reqHeight / srcBitmap.getHeight());
        canvas.scale(scale, scale);

        // Shifts by half the excess, in source pixels, to center the crop. For the example above,
        // dx = -((400 - 100 / 0.5) / 2) = -100 and dy = 0, so the middle 200x200 of the source is
        // drawn.
        final float dx = -((origWidth - (reqWidth / scale)) / 2f);
        final float dy = -((origHeight - (reqHeight / scale)) / 2f);
        canvas.translate(dx, dy);
        canvas.setDensity(srcBitmap.getDensity());

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        return transformedBitmap;
    }

    /**
     * Load bitmap:
     * 1. Decode the file bounds only.
     * 2. Estimate the sample size from the ratio of the source size to the requested size.
     * 3. Decode again with the estimated sample size.
     * 4. Transform the decoded bitmap:
     * rotate, scale and center crop the image to the desired size.
     *
     * @return The loaded bitmap or <code>null</code> in case of error.
     */
    public static Bitmap loadBitmap(ImageData imageData, ImageSize imageSize) {

        final long startNanos = System.nanoTime();
        Bitmap resultBitmap = null;
        try {
            final BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass is used only for the o.outWidth and o.outHeight values read next,
            // and its returned bitmap is replaced by the second decode.
            o.inJustDecodeBounds = true;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap blackTransparent = BitmapDecoder.decodeFile(imageData.getPath(), o);
            double sc = 1;
            final int width = o.outWidth;
            final int height = o.outHeight;
            // The sample size is the smaller of the two ratios, so neither decoded side falls
            // below the requested one. For example, 4000x3000 requested at 1000x1000 gives min(4,
            // 3) = 3, truncated to int at the cast. Images no larger than the request keep 1,
            // which is a full decode, and a ratio below 1 casts to 0, which BitmapFactory treats
            // like 1.
            if (width > imageSize.width || height > imageSize.height) {
                final float widthRatio = width / ((float) imageSize.width);
                final float heightRatio = height / ((float) imageSize.height);
                sc = Math.min(heightRatio, widthRatio);
                Logger.d(TAG, "sampleSize: " + sc);
            }
            o.inJustDecodeBounds = false;
            o.inSampleSize = (int) sc;
            blackTransparent = BitmapDecoder.decodeFile(imageData.getPath(), o);

            // For a quarter turn the requested sides are passed swapped, so the result is
            // imageSize.height wide and imageSize.width tall before the rotation about its center.
            if (imageData.getAngle() == 90 || imageData.getAngle() == 270) {
                resultBitmap = BitmapUtils.transformBitmap(blackTransparent, imageSize.height, imageSize.width, imageData.getAngle());
            } else {
                resultBitmap = BitmapUtils.transformBitmap(blackTransparent, imageSize.width, imageSize.height, imageData.getAngle());
            }
            // The sampled decode is only an intermediate, and transformBitmap has already drawn it
            // into a new bitmap, so it is recycled here.
            if (blackTransparent != null) {
                blackTransparent.recycle();
            }
            // If decoding produced null, transformBitmap returned null and this line throws. The
            // generic catch then logs the error and the method falls through to return null.
            Logger.v(TAG, "getBitmap: " + resultBitmap.toString() + " loaded");
            return resultBitmap;
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "getBitmap: OutOfMemoryError", e);
        } catch (Exception e) {
            Logger.e(TAG, "getBitmap: ", e);
        } finally {
            // This runs on every path, including after the return above, so each call logs
            // success, the result's size and the elapsed milliseconds.
            Logger.d(TAG, String.format(Locale.US, "loadBitmapCroped success=%b imageData=%s result=[%s] execTime=%d millis",
                    resultBitmap != null, imageData,
                    describeBitmap(resultBitmap),
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)
            ));
        }

        return null;
    }

    /**
     * Provides human-readable description of bitmap for logging.
     *
     * @param bitmap bitmap to describe
     * @return description of bitmap
     */
    public static String describeBitmap(final Bitmap bitmap) {
        // size is the pixel buffer in bytes, row stride times height; for example, 100 rows of 400
        // bytes give 40000.
        return bitmap == null
                ? "null"
                : String.format(Locale.US, "height=%d width=%d size=%d",
                        bitmap.getHeight(),
                        bitmap.getWidth(),
                        bitmap.getRowBytes() * bitmap.getHeight()
                );
    }

}
