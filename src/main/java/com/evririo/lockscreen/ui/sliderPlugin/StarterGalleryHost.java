package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.TouchGestureDetector;
import com.evririo.lockscreen.utils.Logger;

/**
 * Draws a plugin's icon in the slider and reads the touches on it: a tap opens or closes the
 * plugin, a horizontal drag or fling pulls its content out (the slider child scrolls). It also
 * shows the icon cues: the glow, the red dot and the server's changed icon.
 */
public class StarterGalleryHost {
    private static final String TAG = StarterGalleryHost.class.getSimpleName();
    private static final long GLOW_PERIOD = 1200;

    private final Context mContext;
    private final SliderChild sliderChild;
    private final Drawable collapsedIcon;
    private final Drawable expandedIcon;
    private final Drawable changeIcon;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TouchGestureDetector<SliderChild> touchHandler;
    private final RectF bounds = new RectF();

    protected int mWidth;
    protected int mHeight;
    private final int padding;

    private ILockScreenPlugin plugin;
    /** 0 shows the collapsed icon, 1 the expanded one; values between mix them. */
    private float offsetValue = 0;
    private boolean tracking = false;
    private boolean glowing = false;
    private long glowStart;
    private boolean redDot = false;
    private boolean showChangeIcon = false;
    private boolean dragging = false;
    private boolean hintVisible = true;
    private boolean labelVisible = false;

    public StarterGalleryHost(Context context, Drawable collapsedIcon, Drawable expandedIcon, Drawable changeIcon,
            int color, final SliderChild sliderChild) {
        mContext = context;
        this.sliderChild = sliderChild;
        this.collapsedIcon = collapsedIcon;
        this.expandedIcon = expandedIcon != null ? expandedIcon : collapsedIcon;
        this.changeIcon = changeIcon;
        final float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (6 * density);
        final int iconWidth = collapsedIcon != null ? collapsedIcon.getIntrinsicWidth() : 0;
        final int iconHeight = collapsedIcon != null ? collapsedIcon.getIntrinsicHeight() : 0;
        // Icons without a size (colours) get the 48dp of a launcher icon.
        mWidth = (iconWidth > 0 ? iconWidth : (int) (48 * density)) + 2 * padding;
        mHeight = (iconHeight > 0 ? iconHeight : (int) (48 * density)) + 2 * padding;
        backgroundPaint.setColor(color);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(10 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        touchHandler = new TouchGestureDetector<SliderChild>(context, sliderChild);
        touchHandler.setScrollType(IGestureDetector.ScrollType.HORIZONTAL);
        touchHandler.setScrollListener(sliderChild);
        touchHandler.setClickListener(new ClickListener<SliderChild>() {
            @Override
            public void onClick(SliderChild child) {
                if (child.isCollapsed()) {
                    child.expand();
                } else {
                    child.collapse(true);
                }
            }
        });
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The width of the icon itself, without its padding.
     */
    public int getInnerWidth() {
        return mWidth - 2 * padding;
    }

    public void setPlugin(ILockScreenPlugin plugin) {
        this.plugin = plugin;
    }

    public void draw(Canvas canvas) {
        bounds.set(0, 0, mWidth, mHeight);
        if (dragging) {
            // A dragged icon is drawn a little larger, lifted off the column.
            canvas.save();
            canvas.scale(1.15f, 1.15f, mWidth / 2f, mHeight / 2f);
        }
        if (glowing) {
            final float phase = ((SystemClock.uptimeMillis() - glowStart) % GLOW_PERIOD) / (float) GLOW_PERIOD;
            cuePaint.setColor(Color.WHITE);
            cuePaint.setAlpha((int) (160 * (1 - Math.abs(2 * phase - 1))));
            canvas.drawRoundRect(bounds, padding, padding, cuePaint);
        }
        backgroundPaint.setAlpha(255);
        canvas.drawRect(padding / 2f, padding / 2f, mWidth - padding / 2f, mHeight - padding / 2f, backgroundPaint);
        final Drawable collapsed = showChangeIcon && changeIcon != null ? changeIcon : collapsedIcon;
        drawIcon(canvas, collapsed, (int) (255 * (1 - offsetValue)));
        drawIcon(canvas, expandedIcon, (int) (255 * offsetValue));
        if (redDot) {
            cuePaint.setColor(Color.RED);
            canvas.drawCircle(mWidth - padding, padding, padding, cuePaint);
        }
        if (labelVisible && plugin != null && plugin.getName() != null) {
            canvas.drawText(plugin.getName(), mWidth / 2f, mHeight - labelPaint.descent(), labelPaint);
        }
        if (dragging) {
            canvas.restore();
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, int alpha) {
        if (icon != null && alpha > 0) {
            icon.setBounds(padding, padding, mWidth - padding, mHeight - padding);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        }
    }

    /**
     * Takes a gesture that starts on the icon, in the slider child's coordinates, and keeps it up
     * to its end.
     */
    public boolean onTouch(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = event.getX() >= 0 && event.getX() <= mWidth && event.getY() >= 0 && event.getY() <= mHeight;
        }
        if (!tracking) {
            return false;
        }
        touchHandler.onTouch(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return true;
    }

    public void cancel() {
        tracking = false;
        touchHandler.cancel();
    }

    public boolean isAnimated() {
        return glowing;
    }

    public void setOffsetValue(float value) {
        offsetValue = value < 0 ? 0 : value > 1 ? 1 : value;
    }

    public void refresh() {
        dragging = false;
    }

    public void reset() {
        offsetValue = 0;
        dragging = false;
        tracking = false;
    }

    /**
     * Opening the plugin uses up its cues: the glow's stored flag is cleared and the dot hidden.
     */
    public void onExpand() {
        offsetValue = 1;
        redDot = false;
        showChangeIcon = false;
        if (glowing && plugin != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            final String key = "GlowingData_" + plugin.getPluginId();
            final String[] parts = prefs.getString(key, "").split(";");
            if (parts.length == 3) {
                prefs.edit().putString(key, "0;" + parts[1] + ";" + parts[2]).apply();
            }
        }
        glowing = false;
    }

    public void setGlowing(boolean glowing) {
        if (glowing && !this.glowing) {
            glowStart = SystemClock.uptimeMillis();
        }
        this.glowing = glowing;
    }

    public void setRedDotVisible(boolean visible) {
        redDot = visible;
    }

    public void showChangeIcon() {
        showChangeIcon = changeIcon != null;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setHintVisible(boolean visible) {
        hintVisible = visible;
    }

    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
    }

    public void hideWithReason(String reason) {
        Logger.debug(TAG, "hide hint: " + reason);
        hintVisible = false;
    }
}
