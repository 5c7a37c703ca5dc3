package com.evririo.lockscreen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.stickers.StickerInfo;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.LockerRing.LockerState;
import com.evririo.lockscreen.ui.OverlayImage.State;
import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * A draggable sticker on the lock screen. Dropping it on the trash can shown over the ring fades
 * it out and marks it deleted.
 */
public class StickerOverlay extends BaseChild implements PressListener {
    private Drawable drawable;
    private Bitmap bitmap;
    private Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
    private Point touchPoint = new Point(-1, -1);  //Touch point coordinates
    private OverlayImage.State state = OverlayImage.State.INERT;
    private int originX, originY;  //This is the sprite's origin
    private Drawable trashIcon;
    private Drawable trashNormal;  //shade icon
    private Drawable trashHover;   //solid icon
    private int trashX = -1, trashY = -1;  //position
    private Drawable touchOverlay;  //semi-transparent copy of the sticker shown on touch
    private boolean animating = false;  // Fade in/out animation
    private boolean deleted = false;   // Has the sticker been deleted?
    private CountDownTimer animTimer;
    private long vibrateMs = 30; // Vibration feedback length
    private boolean trashActive = false;  // True if the trash can is currently shown
    private int counter = 0;
    private boolean firstMove = true;
    private boolean moveSnap = false;
    private StickerInfo sticker;
    private LockerState ringState;
    private LockerRing ring;
    private int ringWidth, ringHeight, mWidth, mHeight, mScreenWidth, mScreenHeight;
    private float mTouchX;  //Last touch position
    private float mTouchY;  //Last touch position
    private int pointerId = -1;
    private float deltaX, deltaY;
    private SimpleOnGestureListener gestureListener;
    private GestureDetector gestureDetector;



    /**
     * Overlay for stickers
     *
     * @param ctx
     * @param initialOpacity
     * @param sprite
     * @param x
     * @param y
     * @param ring
     */
    @SuppressLint("WrongCall")
    public
    StickerOverlay(Context ctx, int initialOpacity, Bitmap sprite, float x, float y, final LockerRing ring, AnimatedIcon animatedIcon, StickerInfo sticker) {
        super(ctx, 0);
        // ring and sprite must both be non-null. Otherwise drawable, ring and the gesture detector
        // stay unset.
        if (ring == null || sprite == null) return;

        bitmap = sprite;
        this.sticker = sticker;
        drawable = new BitmapDrawable(ctx.getResources(), sprite);
        if (drawable == null) return;
        setOpacity(initialOpacity);

        trashIcon = transparentDrawable;
        trashNormal = mContext.getResources().getDrawable(R.drawable.icon_trashcan_normal);
        trashHover = mContext.getResources().getDrawable(R.drawable.icon_trashcan_hover);
        ringState = LockerState.DEFAULT;

        // Until the first draw, originX/originY hold the passed centre point. drawSticker later
        // overwrites them with the top-left corner.
        originX = (int) x;
        originY = (int) y;

        onMeasure(sprite.getWidth(),sprite.getHeight());
        // Sizes come from the drawable rather than the raw bitmap, so they follow the drawable's
        // density scaling.
        mWidth = drawable.getIntrinsicWidth();
        mHeight = drawable.getIntrinsicHeight();
        setPosition(originX, originY);

        this.ring = ring;
        this.ringWidth = ring.getWidth();
        this.ringHeight = ring.getHeight();

        gestureListener = new SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float x,y;

                // GestureDetector can deliver a scroll without its start event. The current origin
                // is used as the start point instead.
                if (e1 == null) {
                    x = originX;
                    y = originY;
                }
                else {
                    x = e1.getX();
                    y = e1.getY();
                }

                return onRingScroll(x, y, e2.getX(), e2.getY());
            }

            public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null) {
                    // Flings are forwarded only while the sticker is being dragged.
                    return (ringState == LockerState.MOVED) ? onRingFling(e1.getX(), e1.getY(), velocityX, velocityY,pointerId) : false;
                }
                //e1 can be null
                else if (e2 != null) {
                    return (ringState == LockerState.MOVED) ? onRingFling(e2.getX(), e2.getY(), velocityX, velocityY,pointerId) : false;
                }

                //if both MotionEvents are null
                return false;
            }
        };
        gestureDetector = new GestureDetector(ctx,gestureListener);

        WindowManager wm  = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();

        // With the status bar visible, or with no current activity, 25 dp is reserved at the top.
        // At 320 dpi that is 50 px. The trash-can fit check uses this reduced height.
        LockerActivity activity = LockerActivity.getCurrentActivity();
        if (activity == null || ! activity.isStatusBarHidden())
            mScreenHeight -= dpToPx(25);

    }

    /**
     * Tells if the sticker has been deleted
     *
     * @return
     */
    public boolean isRemoved(){
        return deleted;
    }

    public int getStickerWidth() {
        return mWidth;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getHeight() {
        return super.getHeight();
    }

    public int getStickerHeight () {
        return mHeight;
    }

    @Override
    public void onMeasure(int width, int height) {
    }

    @Override
    public boolean draw(Canvas canvas) {
        // Only DEFAULT, TOUCHED and MOVED draw anything. Returning isAnimated() keeps the caller
        // redrawing while a fade runs.
        if (LockerState.DEFAULT == ringState || LockerState.TOUCHED == ringState) {
            drawIdle(canvas);
        } else if (LockerState.MOVED == ringState) {
            drawMoved(canvas);
        }

        return isAnimated();
    }

    private void drawMoved(Canvas canvas) {
        //Move the sticker with the finger
        if (moveSnap) {
            // Do not make the sticker disappear by reducing the x,y to 0
            if (deltaX == 0 && deltaY == 0) {
                // Before the first release, a move with zero delta snaps to the finger. After that
                // it holds the current position.
                if (firstMove) setPosition((int) mTouchX, (int) mTouchY);
                // Do not keep moving it, just set the one snapped before
                // (for things like finger slipping during the "fling")
                else setPosition(getX(), getY());
            } else {
                // The move event has already placed the sticker at the finger, so it stays
                // where it is.
                setPosition(getX(), getY());
            }
            moveSnap = false;
        }
        drawTrashIcon(canvas);
        drawSticker(canvas, getX(), getY());
    }

    //Draw idle before and after the sticker is touched, (DEFAULT and TOUCHED)
    private void drawIdle(Canvas canvas) {
        drawTrashIcon(canvas);
        drawSticker(canvas, getX(), getY());
    }

    private void drawSticker(Canvas canvas, int x, int y) {
        // We're taking x,y as center of the sprite (click position)
        int left = x - (mWidth / 2);
        int top = y - (mHeight / 2);
        int right = left + mWidth;
        int bottom = top + mHeight;

        // Remember the origin
        originX = left;
        originY = top;

        // Alpha is set on every draw because mOpacity changes during the fade timer.
        drawable.setAlpha(mOpacity);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);

        //Show the semi-transparent overlay on touch
         if (touchOverlay != null) touchOverlay.draw(canvas);
    }

    private void drawTrashIcon(Canvas canvas) {
        // transparentDrawable marks a hidden trash can, and -1 coordinates mean it has not been
        // positioned.
        if (trashIcon == null || trashIcon==transparentDrawable || trashX < 0 || trashY < 0) return;
        //Skip drawing when the trash can does not fit on the screen
        if (trashX + trashIcon.getIntrinsicWidth() > mScreenWidth ||
                trashY + trashIcon.getIntrinsicHeight() > mScreenHeight) return;
        trashIcon.setBounds(trashX, trashY,
                trashX + trashIcon.getIntrinsicWidth(),
                trashY + trashIcon.getIntrinsicHeight());
        trashIcon.draw(canvas);
    }

    @Override
    public boolean onTouch(MotionEvent event) {

        // Deltas must be taken before mTouchX/mTouchY are overwritten with this event.
        deltaX = mTouchX - event.getX();
        deltaY = mTouchY - event.getY();

        // remember the position to move the sticker smoothly
        mTouchX = event.getX();
        mTouchY = event.getY();

        // When the detector consumes the event as a scroll or fling, the state switch below is
        // skipped for it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            // deleteSticker must run before resetTrashIcon. It checks for the hover icon, which
            // the reset replaces.
            case MotionEvent.ACTION_UP:
                if (LockerState.MOVED == ringState || LockerState.TOUCHED == ringState) {
                    deleteSticker();
                }
                resetTrashIcon();
                clearTouchOverlay();
                ringState = LockerState.DEFAULT;
                SurfaceView.getInstance().getDrawController().onTouchReleased();
                // After the first release, zero-delta moves no longer snap to the finger.
                if (firstMove)
                    firstMove = false;
                break;
            // Same as ACTION_UP, except the draw controller is not told of a release.
            case MotionEvent.ACTION_CANCEL:
                if (LockerState.MOVED == ringState || LockerState.TOUCHED == ringState) {
                    deleteSticker();
                }
                resetTrashIcon();
                clearTouchOverlay();
                ringState = LockerState.DEFAULT;
                break;
            case MotionEvent.ACTION_DOWN:
                // The trash can is shown even for touches outside the sticker's centre zone.
                positionTrashIcon();
                //Only react to touches near the center of the sticker
                if (Math.abs(mTouchX - getX()) > mWidth/3 || Math.abs(mTouchY - getY()) > mHeight/3)
                    return true;
                ringState = LockerState.TOUCHED;
                touchPoint.set((int) mTouchX, (int) mTouchY);
                positionTrashIcon();
                showTouchOverlay();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (ringState == LockerState.DEFAULT)
                    return false;
                moveSnap = true; //The sticker follows the finger on the next draw
                touchPoint.set((int) mTouchX, (int) mTouchY);
                    setPosition((int) mTouchX, (int) mTouchY);
                    positionTrashIcon();
                ringState = LockerState.MOVED;
                updateTrashState();
                return ringState == LockerState.MOVED;
            default:
                return false;
        }
        return false;
    }

    private void clearTouchOverlay(){
        touchOverlay = transparentDrawable;
    }

    private void showTouchOverlay(){
        touchOverlay = new BitmapDrawable(mContext.getResources(), bitmap);
        // 40 of 255 is about 16% opacity.
        touchOverlay.setAlpha(40);
        touchOverlay.setBounds(originX, originY, originX+mWidth, originY+mHeight);
    }

    private void positionTrashIcon(){
        // After deletion, drawable is transparentDrawable, so no trash can appears.
        if (drawable == transparentDrawable)
            return;
        // The icon is chosen first so that the placement below uses the intrinsic size of the
        // normal or hover icon.
        trashActive = true;
        updateTrashState();

        //Position the trash can according to the ring
        int x = ring.getRingX() + ringWidth  / 2;
        int y = ring.getRingY() + ringHeight / 2;

        trashX = x-trashIcon.getIntrinsicWidth()/2;
        trashY = y-trashIcon.getIntrinsicHeight()/2;

        SurfaceView.getInstance().invalidateView();
    }

    private void resetTrashIcon(){
        trashIcon = transparentDrawable;
        trashX = -1;
        trashY = -1;
        trashActive = false;
        SurfaceView.getInstance().invalidateView();
    }

    public boolean isTrashActive(){
        return trashActive;
    }

    private void updateTrashState(){
        if (trashIcon == null) return;
        if (isOverTrash()) {
            // Vibrates only on entering the hover state, not on every move while over the trash.
            if (trashIcon != trashHover)
                vibrate();
            trashIcon = trashHover;
        } else
            trashIcon = trashNormal;
    }

    private void vibrate() {
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(vibrateMs);
    }

    private void deleteSticker() {
        // Deletes only while the hover icon is showing. The deleted flag is set when the 250 ms
        // fade finishes.
        if (trashIcon == trashHover) {
                GA.getInstance(mContext).reportPluginEvent(sticker.getPluginId(), "Delete Sticker", sticker.getImageName(), sticker.getPackageId());
            animateOpacity(false,true);
        }
    }

    /**
     * Tests the sticker against the ring's box shrunk by 20 px on each side. A ring at (100,100)
     * sized 200x200 gives 120..280 on both axes. Any matching test returns true.
     */
    public boolean isOverTrash() {

        if (trashIcon == null) {
            return false;
        }
        int right = originX + drawable.getIntrinsicWidth();
        int bottom = originY + drawable.getIntrinsicHeight();

        float bottomMiddleX = originX + (float) (drawable.getIntrinsicWidth() / 2.0);
        // Despite its name, bottomMiddleY is the vertical centre plus 10 px, not the bottom edge.
        float bottomMiddleY = (originY + (float) (drawable.getIntrinsicHeight() / 2.0)) + 10;

        int left = originX;
        int top = originY;

        int ringX1 = ring.getRingX() + 20;
        int ringY1 = ring.getRingY() + 20;
        int ringX2 = ring.getRingX() + ring.getWidth() - 20;
        int ringY2 = ring.getRingY() + ring.getHeight() - 20;

        // bottom edge over the ring
        if (bottom >= ringY1 && bottom <= ringY2 && bottomMiddleX >= ringX1 && bottomMiddleX <= ringX2) {
            return true;
        }

        // right edge over the ring
        if ((right >= ringX1) && (right <= ringX2)) {

            // vertical center within the ring
            if ((bottomMiddleY >= ringY1) && (bottomMiddleY <= ringY2)) {
                return true;
            }

            // close to top of the ring
            else if (Math.abs(bottomMiddleY - ringY1) < 40) {
                return true;
            }
            // close to the bottom of the ring
            else if ((Math.abs(bottomMiddleY - ringY2) < 40)) {
                return true;
            }
        }

        // left edge over the ring
        if ((left >= ringX1) && (left <= ringX2)) {
            // vertical center within the ring
            if ((bottomMiddleY >= ringY1) && (bottomMiddleY <= ringY2)) {
                return true;
            }
            // close to top of the ring
            else if (Math.abs(bottomMiddleY - ringY1) < 40) {
                return true;
            }
            // close to the bottom of the ring
            else if ((Math.abs(bottomMiddleY - ringY2) < 40)) {
                return true;
            }

        }

        // top edge over the ring
        if ((top <= ringY2) && (top >= ringY1)) {
            if ((bottomMiddleX >= ringX1) && (bottomMiddleX <= ringX2)) {
                return true;
            }
        }

        // middle
        if ((bottomMiddleX >= ringX1) && (bottomMiddleX <= ringX2)) {
            if ((bottomMiddleY >= ringY1) && (bottomMiddleY <= ringY2)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setOpacity(int opacity) {
        // Sprite, opacity range = 0 (invisible) - 255 (full / opaque)
        if (drawable == null || opacity < 0 || opacity > 255)
            return;

        mOpacity = opacity;
    }

    @Override
    public boolean isAnimated() {
        return state != State.GONE && animating;
    }

    @Override
    public boolean onRingDown(int x, int y) {
        //Hide the sticker when on the ring
        animateOpacity(false, false);
        return false;
    }

    @Override
    public boolean onRingUp(int x, int y) {
        //Show the sticker when off the ring
        animateOpacity(true, false);
        return false;
    }

    /**
     * Handles overlay opacity animation
     * @param show
     */
    @SuppressLint("WrongCall")
    public void animateOpacity(final boolean show, final boolean remove){
        // Cancelling the previous timer keeps two fades from writing opacity at once.
        if(animTimer != null){
            animTimer.cancel();
        }

        // Returns before any state change or timer. With remove set and opacity already 0, nothing
        // is marked deleted.
        if((show && mOpacity == 255) || (!show && mOpacity == 0)){
            return;
        }

        if(!show && (state != State.INVISIBLE && state != State.GONE)){
            setState(State.INVISIBLE);
        } else if(state != State.INERT){
            setState(State.INERT);
        }

        final double animStep;
        if(show){
            animStep = 0.004;
        }else{
            animStep = 1.02;
        }

        animTimer = new CountDownTimer(250,1) {
            public void onTick(long millisUntilFinished) {
                animating = true;
                // Shows with 100 ms left give (1 - 0.4) * 255 = 153. Hides with 100 ms left give
                // 100 * 1.02 = 102. Both stay within 0..255 over the 250 ms run.
                int counter = (int) (show ? (1.0 - (millisUntilFinished * animStep)) * 255.0 : (millisUntilFinished * animStep));
                setOpacity(counter);
                SurfaceView.getInstance().invalidateView();
            }

            public void onFinish() {

                // Removal takes effect only at the end of the fade. The transparent drawable then
                // draws nothing and blocks positionTrashIcon.
                if(remove){
                    drawable = transparentDrawable;
                    deleted = true;
                }
                state = show ? State.INERT:State.INVISIBLE;
                if(show){
                    setOpacity(255);
                }else{
                    setOpacity(0);
                }

                animating = false;
            }
        }.start();

    }

    /**
     * @param state the state to set
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * @return the state
     */
    public State getState() {
        return state;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (state != State.GONE && drawable != null) {
            // TODO: Either check for bounds or actually use the x and y properties to position the sprite.
            drawable.setAlpha(mOpacity);
            drawable.draw(canvas);
        }
    }

    /**
     * For example, 25 dp at 320 dpi gives 25 * 2 = 50 px, truncated to int.
     */
    private int dpToPx(float dp){
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;
        int px = (int)(dp * (dpi / 160f));
        return px;
    }

    /**
     * Check if the sticker is over the ring (similar to {@link #isOverTrash()})
     * @return
     */
    public boolean isOverRing(){
        int right = originX + drawable.getIntrinsicWidth();
        int bottom = originY + drawable.getIntrinsicHeight();

        float bottomMiddleX = originX + (float) (drawable.getIntrinsicWidth() / 2.0);
        float bottomMiddleY = (originY + (float) (drawable.getIntrinsicHeight() / 2.0)) + 10;

        int left = originX;
        int top = originY;

        int ringX1 = ring.getRingX();
        int ringY1 = ring.getRingY();
        int ringX2 = ring.getRingX() + ring.getWidth();
        int ringY2 = ring.getRingY() + ring.getHeight();

        // bottom edge over the ring
        if (bottom >= ringY1 && bottom <= ringY2 && bottomMiddleX >= ringX1 && bottomMiddleX <= ringX2) {
            return true;
        }

        // right edge over the ring
        if ((right >= ringX1) && (right <= ringX2)) {

            // vertical center within the ring
            if ((bottomMiddleY >= ringY1) && (bottomMiddleY <= ringY2)) {
                return true;
            }

            // close to top of the ring
            else if (Math.abs(bottomMiddleY - ringY1) < 40) {
                return true;
            }
            // close to the bottom of the ring
            else if ((Math.abs(bottomMiddleY - ringY2) < 40)) {
                return true;
            }
        }

        // left edge over the ring
        if ((left >= ringX1) && (left <= ringX2)) {
            // vertical center within the ring
            if ((bottomMiddleY >= ringY1) && (bottomMiddleY <= ringY2)) {
                return true;
            }
            // close to top of the ring
            else if (Math.abs(bottomMiddleY - ringY1) < 40) {
                return true;
            }
            // close to the bottom of the ring
            else if ((Math.abs(bottomMiddleY - ringY2) < 40)) {
                return true;
            }

        }

        // top edge over the ring
        if ((top <= ringY2) && (top >= ringY1)) {
            if ((bottomMiddleX >= ringX1) && (bottomMiddleX <= ringX2)) {
                return true;
            }
        }

        // middle
        if ((bottomMiddleX >= ringX1) && (bottomMiddleX <= ringX2)) {
            if ((bottomMiddleY >= ringY1) && (bottomMiddleY <= ringY2)) {
                return true;
            }
        }

        return false;
    }

    public StickerInfo getSticker(){
        return sticker;
    }

    /**
     * Clears the trash can and overlay like ACTION_CANCEL, but never deletes.
     */
    public void reset (){
        resetTrashIcon();
        clearTouchOverlay();
        ringState = LockerState.DEFAULT;
    }

    @Override
    public void onPressed() {
        animateOpacity(false, false);
    }

    @Override
    public void onReleased() {
        animateOpacity(true, false);
    }
}
