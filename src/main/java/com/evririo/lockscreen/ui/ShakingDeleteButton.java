package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * An edit-mode phone button: it wobbles and carries a cross; a tap on it removes the contact
 * from its slot.
 */
public class ShakingDeleteButton extends PhoneButton {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShakingDeleteButton(Context context, int index) {
        super(context, index);
        badgePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.rotate(ShakingIcon.shakeAngle(), mWidth / 2f, mHeight / 2f);
        super.onDraw(canvas);
        final float radius = mWidth / 8f;
        badgePaint.setColor(Color.RED);
        canvas.drawCircle(radius, radius, radius, badgePaint);
        badgePaint.setColor(Color.WHITE);
        final float arm = radius / 2;
        canvas.drawLine(radius - arm, radius - arm, radius + arm, radius + arm, badgePaint);
        canvas.drawLine(radius - arm, radius + arm, radius + arm, radius - arm, badgePaint);
    }

    @Override
    public boolean isAnimated() {
        return isVisible();
    }
}
