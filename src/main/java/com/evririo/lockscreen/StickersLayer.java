package com.evririo.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.plugins.stickers.StickerInfo;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.StickerOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's layer of stickers over the drawn surface. A touch that hits no sticker falls
 * through to the surface below.
 */
public class StickersLayer extends View {

    private final DrawController drawController;
    private final List<StickerOverlay> stickers = new ArrayList<StickerOverlay>();
    private StickerOverlay touched;

    public StickersLayer(Context context, DrawController drawController) {
        super(context);
        this.drawController = drawController;
    }

    /** Places the sticker with its centre at (x, y). */
    public void addSticker(Bitmap bitmap, float x, float y, StickerInfo stickerInfo) {
        stickers.add(new StickerOverlay(getContext(), 255, bitmap, x, y, drawController.getLockerRing(),
                drawController.getAnimatedIcon(), stickerInfo));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean animating = false;
        for (StickerOverlay sticker : new ArrayList<StickerOverlay>(stickers)) {
            if (sticker.isRemoved()) {
                stickers.remove(sticker);
            } else {
                animating |= sticker.draw(canvas);
            }
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = null;
            for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
                final StickerOverlay sticker = stickers.get(i);
                if (Math.abs(event.getX() - sticker.getX()) <= sticker.getStickerWidth() / 2
                        && Math.abs(event.getY() - sticker.getY()) <= sticker.getStickerHeight() / 2
                        && sticker.onTouch(event)) {
                    touched = sticker;
                }
            }
        } else if (touched != null) {
            touched.onTouch(event);
        }
        invalidate();
        return touched != null;
    }
}
