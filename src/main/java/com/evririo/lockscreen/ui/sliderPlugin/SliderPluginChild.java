/*
 * Wraps an Android view as a child of the lock screen slider, sizing it to the child's bounds,
 * drawing it shifted sideways by animation progress, and passing touches to it. Touches go to the
 * content itself when it implements TouchListener; otherwise a gesture detector turns taps into
 * clicks on the content or on a listener set later. The second constructor builds an image view
 * instead, with an optional status text that reflects network state. After each draw, the attached
 * slider plugin listener is told to show.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.PluginViews;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.child.BaseAnimatedChild;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.child.OffsetAnimator;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.SliderPluginAware;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.touchHandling.TouchGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

public class SliderPluginChild extends BaseAnimatedChild implements SliderPluginAware {
    /**
     * A single static instance is shared by every child and applied to each content view in
     * onMeasure.
     */
    protected static final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    protected TouchListener touchHandler;
    protected TouchGestureDetector<BaseChild> defaultTouchHandler;
    protected ClickListener<BaseChild> clickListener;
    private TextView defaultScreenText;

    protected View contentView;
    protected int translationX = 0;
    protected boolean translateEnabled = true;
    protected OffsetAnimator progressCurve = new OffsetAnimator();
    protected BannerVisibilityListener showable;

    public SliderPluginChild(final Context context, View content) {
        super(context, 0);
        initContentView(content);
    }

    public SliderPluginChild(final Context context, boolean showConnectionStatus) {
        super(context, 0);
        initContentView(PluginViews.createImageView(context, mHeight));
        // Must follow initContentView, because the lookup searches contentView.
        bindDefaultScreenText(R.id.default_screen_text);
        if (showConnectionStatus) {
            showConnectionStatus(ConnectionStateListener.getInstance().isNetworkAllowed());
        }
    }

    /**
     * If disabled, the view won't be translated while animating.
     */
    public void setTranslateEnabled(boolean isEnabled) {
        translateEnabled = isEnabled;
    }

    private void initContentView(View view) {
        contentView = view;
        // Content that handles its own touches gets no gesture detector, so defaultTouchHandler
        // stays null in that branch.
        if (contentView instanceof TouchListener)
            touchHandler = (TouchListener) contentView;
        else {
            defaultTouchHandler = new TouchGestureDetector<BaseChild>(mContext, this);
            defaultTouchHandler.setClickListener(new ClickListener<BaseChild>() {
                @Override
                public void onClick(BaseChild child) {
                    onContentClick(child);
                }

                // Until setClickListener replaces it, a detected tap becomes a normal click on the
                // content view.
                public void onContentClick(BaseChild child) {
                    contentView.performClick();
                }
            });
            touchHandler = defaultTouchHandler;
        }
    }

    @Override
    public synchronized void setProgressDirection(AbstractAnimatedChild.ProgressDirection direction) {
        super.setProgressDirection(direction);
        progressCurve.setDirection(direction);
    }

    public void setClickListener(ClickListener<BaseChild> listener) {
        clickListener = listener;
        // defaultTouchHandler is null when the content is a TouchListener, so it is skipped in
        // that case.
        if (defaultTouchHandler != null)
            defaultTouchHandler.setClickListener(listener);
        // The content's own click handler also forwards to clickListener, which it calls without a
        // null check, so the listener passed in should be non-null.
        this.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onClick(SliderPluginChild.this);
            }
        });
    }

    /**
     * Shows connection status
     */
    public void showConnectionStatus(boolean connected) {
        if (connected)
            setStatusText(getContext().getString(R.string.plugin_loading));
        else
            setStatusText(getContext().getString(R.string.plugin_no_connection));
    }

    protected void bindDefaultScreenText(int id) {
        View view = contentView.findViewById(id);
        if (view != null)
            defaultScreenText = (TextView) view;

    }

    public void setStatusText(String text) {
        if (defaultScreenText != null)
            defaultScreenText.setText(text);
    }

    public String getStatusText() {
        // Returns an empty string when no status view was found in the content.
        return defaultScreenText != null ? (String) defaultScreenText.getText() : "";
    }

    @Override
    public synchronized void onMeasure(int width, int height) {
        mWidth = width;
        mHeight = height;
        contentView.setLayoutParams(matchParentParams);

        // EXACTLY specs force the content to the child's full size; layout sits at the origin
        // because any shift is applied to the canvas in onDraw.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        contentView.layout(0, 0, width, height);
    }

    /**
     * Prepares the canvas translation offset from the animation progress.
     */
    @Override
    protected void onProgress() {
        // A non-zero delay replaces the width as the travel distance; for example, delay 0, width
        // 400 and a curve offset of 0.25 give translationX 100.
        translationX = (int) ((delay != 0 ? delay : mWidth) * progressCurve.computeOffset(getProgress()));
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Save and restore keep this child's translation and clip from affecting later drawing on
        // the same canvas.
        canvas.save();

        if (translateEnabled) {
            onProgress();
            canvas.translate(translationX, 0);
        }
        // The clip is set after the translate, so the clip rectangle moves together with the
        // content.
        canvas.clipRect(0, 0, mWidth, mHeight);
        contentView.draw(canvas);
        // Once a listener is attached, it is called on every frame drawn.
        if (showable != null)
            showable.show();
        canvas.restore();
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (touchHandler == null)
            return false;

        // Shifts the caller's event in place into this child's own coordinates before delegating.
        event.offsetLocation(-getX(), -getY());
        return touchHandler.onTouch(event);
    }

    public final boolean performClick() {
        if (clickListener != null)
            clickListener.onClick(this);
        else
            contentView.performClick();

        // Returns false whether the click went to the listener or to the content.
        return false;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Also cancels any gesture the touch handler is tracking.
        if (touchHandler != null)
            touchHandler.cancel();
    }

    @Override
    public void setSliderPlugin(BannerVisibilityListener sliderPlugin) {
        // The listener is notified from onDraw.
        showable = sliderPlugin;

    }
}
