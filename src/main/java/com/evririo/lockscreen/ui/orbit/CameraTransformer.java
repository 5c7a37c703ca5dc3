/*
 * Lays children on a fixed-radius arc whose center comes from the display size, not from the
 * layout passed in. The constructor sets the context, then gives RadialTransformer a center at the
 * display's right edge, 64 dp above its bottom. prepareLayout lets the parent compute the angles,
 * then replaces its radius with 270 dp.
 */
package com.evririo.lockscreen.ui.orbit;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evririo.lockscreen.ui.ChildContainer;

public class CameraTransformer extends RadialTransformer {

    private WindowManager mWindowManager;

    public CameraTransformer(float startValue, float endValue, int count, Context context) {
        this.mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        super.initialize(getScreenWidth(), getScreenHeight(), startValue, endValue, count, context);
    }

    @Override
    public void prepareLayout(ChildContainer root, int width, int height) {
        super.prepareLayout(root, width, height);

        // Must follow super.prepareLayout, which would otherwise leave its own width-based radius
        // in place.
        setRadius(getDefaultRadius());
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Scales by horizontal physical dpi over 160; at an xdpi of 320, 270 dp gives 540 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    protected int getDefaultRadius(){
        return dpToPx(270);
    }

    private int getScreenWidth() {
        Display display = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    private int getScreenHeight() {
        Display display = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int hidableSpace = dpToPx(64);
        return point.y - hidableSpace;
    }
}
