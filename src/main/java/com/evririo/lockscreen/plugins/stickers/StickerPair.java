package com.evririo.lockscreen.plugins.stickers;

/**
 * Pair of stickers, left and right.
 *
 */
public class StickerPair {

    private final StickerResource leftSticker;
    private final StickerResource rightSticker;

    /**
     * Create new StickerPair.
     *
     * @param leftSticker - left sticker resource
     * @param rightSticker - right sticker resource
     */
    public StickerPair(StickerResource leftSticker, StickerResource rightSticker) {
        this.leftSticker = leftSticker;
        this.rightSticker = rightSticker;
    }

    public StickerResource getLeftSticker() {
        return leftSticker;
    }

    public StickerResource getRightSticker() {
        return rightSticker;
    }

    /**
     * Return left or right sticker
     *
     * @param x - parameter for decision left or right we will get (0 - getWidth() / 2 -> left)
     * @return sticker resource
     */
    public StickerResource pickSticker(float x, StickersListChild sticketList) {
        float middle = (float) (sticketList.getWidth() / 2.0);

        // A touch exactly on the middle picks the left sticker. A 720 px list splits at 360, so x
        // = 360 gives left and x = 361 gives right.
        if (x <= middle) {
            return getLeftSticker();
        }
        else {
            return getRightSticker();
        }
    }
}
