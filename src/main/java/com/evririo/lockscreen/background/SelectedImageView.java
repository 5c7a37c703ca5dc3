package com.evririo.lockscreen.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picked image, which can be rotated and zoomed, with a frame of the screen's shape over it:
 * dragging inside the frame moves it, dragging its corner handle resizes it, and
 * {@link #getSelectedArea()} gives what it frames.
 */
public class SelectedImageView extends ImageView {

    private static final float HANDLE = 48;

    private final Matrix imageMatrix = new Matrix();
    private final RectF area = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private float rotation;
    private float scale = 1f;
    private boolean draggingArea;
    private boolean draggingHandle;
    private float lastX;
    private float lastY;

    public SelectedImageView(Context context) {
        this(context, null);
    }

    public SelectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        shadePaint.setColor(0x88000000);
    }

    public void rotate(int degrees) {
        rotation = (rotation + degrees) % 360;
        updateMatrix();
    }

    public void zoom(float factor) {
        scale *= factor;
        updateMatrix();
    }

    public boolean isDraggingArea() {
        return draggingArea;
    }

    public boolean isDraggingHandle() {
        return draggingHandle;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame keeps the screen's shape: three quarters of the view, centred.
        area.set(w / 8f, h / 8f, w * 7 / 8f, h * 7 / 8f);
        updateMatrix();
    }

    private void updateMatrix() {
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        final float dw = getDrawable().getIntrinsicWidth();
        final float dh = getDrawable().getIntrinsicHeight();
        final float fit = Math.max(getWidth() / dw, getHeight() / dh);
        imageMatrix.reset();
        imageMatrix.postTranslate(-dw / 2, -dh / 2);
        imageMatrix.postRotate(rotation);
        imageMatrix.postScale(fit * scale, fit * scale);
        imageMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingHandle = Math.abs(x - area.right) < HANDLE && Math.abs(y - area.bottom) < HANDLE;
                draggingArea = !draggingHandle && area.contains(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                final float dx = x - lastX;
                final float dy = y - lastY;
                if (draggingHandle) {
                    // Resizing keeps the frame's shape.
                    final float ratio = area.height() / area.width();
                    final float width = Math.max(HANDLE * 2, area.width() + dx);
                    area.right = area.left + width;
                    area.bottom = area.top + width * ratio;
                } else if (draggingArea) {
                    area.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingArea = false;
                draggingHandle = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), area.top, shadePaint);
        canvas.drawRect(0, area.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, area.top, area.left, area.bottom, shadePaint);
        canvas.drawRect(area.right, area.top, getWidth(), area.bottom, shadePaint);
        canvas.drawRect(area, framePaint);
        canvas.drawCircle(area.right, area.bottom, HANDLE / 3, framePaint);
    }

    /** What the frame shows, or null before an image is set. */
    public Bitmap getSelectedArea() {
        if (getDrawable() == null || area.width() < 1 || area.height() < 1) {
            return null;
        }
        final Bitmap result = Bitmap.createBitmap((int) area.width(), (int) area.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.translate(-area.left, -area.top);
        canvas.concat(imageMatrix);
        getDrawable().draw(canvas);
        return result;
    }
}
