package com.evririo.lockscreen.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads the app's background images and converts drawables to bitmaps.
 */
public final class BitmapUtils {

    private static final int BLUR_RADIUS = 8;

    private BitmapUtils() {
    }

    /** A plain name is a file in the app's files folder; a path starting with "/" is used as is. */
    private static File file(Context context, String name) {
        return name.startsWith("/") ? new File(name) : context.getFileStreamPath(name);
    }

    /** Saves the bitmap as a PNG under the given name. */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        FileOutputStream out = new FileOutputStream(file(context, name));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Null when there is no such image or it cannot be decoded. */
    public static BitmapDrawable loadBitmapDrawable(Context context, String name) {
        if (name == null) {
            return null;
        }
        final File f = file(context, name);
        final Bitmap bitmap = f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final int width = Math.max(1, drawable.getIntrinsicWidth());
        final int height = Math.max(1, drawable.getIntrinsicHeight());
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A box blur of the bitmap, on a copy scaled down by four. */
    public static Bitmap blurBitmap(Bitmap source) {
        final int width = Math.max(1, source.getWidth() / 4);
        final int height = Math.max(1, source.getHeight() / 4);
        final Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        final int[] in = new int[width * height];
        final int[] out = new int[width * height];
        small.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -BLUR_RADIUS; dy <= BLUR_RADIUS; dy++) {
                    final int yy = y + dy;
                    if (yy < 0 || yy >= height) {
                        continue;
                    }
                    for (int dx = -BLUR_RADIUS; dx <= BLUR_RADIUS; dx++) {
                        final int xx = x + dx;
                        if (xx < 0 || xx >= width) {
                            continue;
                        }
                        final int c = in[yy * width + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                out[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
