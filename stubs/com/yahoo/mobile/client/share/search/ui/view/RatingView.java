// Stand-in for the Yahoo Search SDK (not served): a row of five stars filled to a rating.
package com.yahoo.mobile.client.share.search.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RatingView extends View {
    private static final int STARS = 5;
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        empty.setColor(Color.LTGRAY);
    }

    /** The rating, 0 to 5, in the given colour. */
    public void setRating(float rating, int color) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        filled.setColor(color);
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            float fill = Math.max(0, Math.min(1, rating - i));
            float left = i * size;
            canvas.drawRect(left + 1, 1, left + size - 1, size - 1, empty);
            canvas.drawRect(left + 1, 1, left + 1 + (size - 2) * fill, size - 1, filled);
        }
    }
}
