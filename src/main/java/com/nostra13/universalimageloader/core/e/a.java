/*
 * Declares one method that takes a Bitmap and returns a Bitmap.
 */
package com.nostra13.universalimageloader.core.e;

import android.graphics.Bitmap;

public interface a {
    Bitmap o(Bitmap bitmap);
}
