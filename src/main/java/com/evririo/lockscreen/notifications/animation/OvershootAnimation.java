/*
 * Grows the notification view into place by scaling the canvas with an overshooting interpolator,
 * so the scale briefly passes full size before settling. Drawer-anchored notifications stretch
 * horizontally from their left edge, next to the matching slider child. All other notifications
 * scale uniformly about the view's centre.
 */
package com.evririo.lockscreen.notifications.animation;

import android.graphics.Canvas;
import android.view.animation.OvershootInterpolator;

import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;

public class OvershootAnimation extends NotificationAnimation {

    public OvershootAnimation() {
        setInterpolator(new OvershootInterpolator());
    }

    @Override
    protected void draw(Canvas canvas) {
        float x = notification.getView().getX();
        float y = getAdjustedY();
        int count = canvas.save();

        applyTransform(canvas, x, y);

        notification.getView().draw(canvas);

        // Restores the save count taken above, so the transforms do not leak into later drawing on
        // the shared canvas.
        canvas.restoreToCount(count);
    }

    public void applyTransform(Canvas canvas, float x, float y) {
        float progress = getProgress();

        if (notification.getImagePosition() == OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER && notification
                .getTargetStarter() != null) {
            if (sliderChildRef != null && sliderChildRef.get() != null) {
                final SliderChild sliderChild = sliderChildRef.get();

                // Shift horizontally by the difference between the slider child's two widths
                x += sliderChild.getChildWidth() - sliderChild.getVisibleWidth();
            }

            canvas.translate(x, y);

            // Only the X axis is scaled, so the view widens out from the translated left edge.
            canvas.scale(progress, 1);
        } else {
            int startWidth = notification.getView().getMeasuredWidth() / 2;
            int startHeight = notification.getView().getMeasuredHeight() / 2;

            // Keeps the scaled view centred on the view's centre. Example: with a width of 200,
            // startWidth is 100; at progress 0.5 the canvas moves to x+50 and scales by 0.5, so
            // the view is drawn 100 px wide and still centred at x+100.
            canvas.translate(startWidth + x - startWidth * progress, startHeight + y - startHeight * progress);

            canvas.scale(progress, progress);
        }
    }

}
