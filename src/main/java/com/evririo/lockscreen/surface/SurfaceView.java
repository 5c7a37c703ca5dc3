/*
 * Custom view that hands touch, layout and drawing to a DrawController and keeps posting redraws
 * while the controller reports more to draw. The last constructed instance is kept in a static
 * field for global access, and the frame-gap timestamp is static and shared by all instances. When
 * performance stats are enabled, it overlays a smoothed draw time and the used heap size.
 */
package com.evririo.lockscreen.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.devoptions.PerformanceStatsSettings;
import com.evririo.lockscreen.ui.DrawController;
import com.brilerex.plugin.utils.DisplayUtils;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;

public class SurfaceView extends View {
    private static final String TAG = SurfaceView.class.getSimpleName();
    /**
     * Overwritten by each constructor call, so it refers to the newest view, not necessarily an
     * attached one.
     */
    private static SurfaceView currentInstance = null;
    private static long lastTime = System.nanoTime();

    private DrawController mDrawController;
    private Context mContext;
    private boolean touchActive;
    private final PerformanceStatsSettings settings;
    /**
     * Smoothed draw duration in nanoseconds, updated only while the stats overlay is on.
     */
    long time = 0L;
    private Paint debugPaint;

    private static final Random random = new Random();

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentInstance = this;
        debugPaint = new Paint();

        mContext = context;

        collapseStatusBar(mContext);
        settings = Application.getInstance().getComponent(PerformanceStatsSettings.class);
        // In the layout editor no controller is created, so the touch, layout and draw paths are
        // only usable at runtime.
        if (!isInEditMode()) { // will not draw in designer
            mDrawController = new DrawController(context, this);
            if (DisplayUtils.getDisplayMetrics(context).widthPixels == 240
                    && DisplayUtils.getDisplayMetrics(context).heightPixels == 320) {
                setPadding(0, 0, 0, 0);
            }

            debugPaint.setTextSize(60);
        }
    }

    private void randomizeDebugColor() {
        // Opaque colour with no red, green fixed at 0x88 and a random blue from 0 to 255, picked
        // again on every overlay frame.
        debugPaint.setARGB(
                0xff,
                0x00,
                0x88,
                random.nextInt(0x100)
        );
    }

    // Collapses the status bar through the hidden StatusBarManager API
    public static void collapseStatusBar(Context context) {
        // Works through reflection on the hidden StatusBarManager; any failure, such as the method
        // being absent, is silently ignored.
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = statusbarManager.getMethod("collapse");
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
        }
    }

    public DrawController getDrawController() {
        return mDrawController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mDrawController.onTouch(event);
        // touchActive records whether the previous event was handled, so exactly one redraw
        // follows the end of a handled gesture.
        if (!result && touchActive) {
            // Touch is no longer handled: redraw the scene once
            invalidateView();
            touchActive = false;
        }
        if (result) {
            invalidateView();
            touchActive = true;
        }
        return result;
    }
    public void invalidateView() {
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;

        // Zero-sized layouts are not forwarded to the controller.
        if (width == 0 || height == 0) {
            return;
        }

        mDrawController.layout(width, height);
    }

    public static SurfaceView getInstance() {
        return currentInstance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long newTime = System.nanoTime();
        // Times are in nanoseconds, so this skips frames that start within 16000 ns (16
        // microseconds) of the previous one. The early return also skips the re-post and the
        // timestamp update below.
        if (newTime - lastTime < 16000) {
            return;
        }

        boolean canDrawMore = mDrawController.draw(canvas);

        if (settings.isOsdStatsEnabled()) {
            // Show some performance information
            randomizeDebugColor();
            if (time != 0) {
                final long memoryInByte = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                // Drawn at x equal to the text size and 2*size+30 pixels above the view bottom,
                // which is 150 px for the size of 60.
                canvas.drawText(
                                String.format(Locale.US, "%d ms; %d MB",
                                        time / 1000 / 1000,
                                        memoryInByte / 1024 / 1024
                                        ),
                                debugPaint.getTextSize(),
                                this.getBottom() - (2 * debugPaint.getTextSize() + 30),
                                debugPaint);
            }
          // Exponential moving average with weight 0.1 for the new sample, measured from just
          // before the controller's draw. Starting from 0, a 20,000,000 ns frame gives 2,000,000
          // ns, shown as 2 ms.
          time = (long) (time * (1.0f - 0.1f) + (System.nanoTime() - newTime) * 0.1f);
        }

        if (canDrawMore) {
            invalidateView();
        }
        // Taken after drawing, so the 16000 ns gap is measured from the end of this frame.
        lastTime = System.nanoTime();
    }

}
