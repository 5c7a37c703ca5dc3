/*
 * Draws a fixed text label at the bottom center of the lock screen and opens the system emergency
 * dialer when the label is tapped. The constructor sets the label, font, size, white color and
 * shadow once. onMeasure takes the widget size from the text bounds, and layout places the widget
 * using that height. Touches go to a GestureDetector whose listener tests the point against the
 * widget box, including its translation, both on down and on the confirmed single tap. The size
 * and data methods do nothing or return 0, since the label is not user-scalable.
 */
package com.evririo.lockscreen.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Typefaces;

public class EmergencyDialerBtnWidget extends AbstractWidget {

    private String mText;
    private Rect mTextBounds;
    private int mShadowColor;

    private GestureDetector mDetector;

    /**
     * onDown's result becomes the return value of onTouch, so a touch that starts outside the
     * button is reported as not handled.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            return interseptTouch(event.getX(), event.getY());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Tests the hit again so a tap confirmed outside the button does nothing.
            boolean ret =  interseptTouch(event.getX(), event.getY());

            if (ret) {
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                // Targets the phone app's emergency dialer activity by component name.
                // FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context.
                intent.setComponent(ComponentName.unflattenFromString("com.android.phone/.EmergencyDialer"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }

            return ret;
        }

    };

    static WidgetPersistenceData makeWidgetPersistenceData(boolean defEnabled) {
        // Uses the same id as getWidgetId, so the two agree.
        return new RegularPersistenceData(WidgetManager.getUniqueWidgetId(EmergencyDialerBtnWidget.class.getSimpleName()),
               defEnabled, false, false);
    }

    public EmergencyDialerBtnWidget(Context context, int id, WidgetManager manager) {
        super(context, id, manager,
                "",
                makeWidgetPersistenceData(
                        context.getResources().getBoolean(R.bool.emergency_dailer_button_enabled_default_value)));

        mPaint.getPaint().setTextSize(context.getResources().getDimension(R.dimen.emergency_dialer_text_size));
        mPaint.getPaint().setTypeface(Typefaces.WhitneyMedium.getInstance(context));
        mPaint.getPaint().setColor(Color.WHITE);
        mShadowColor =  ContextCompat.getColor(context, R.color.slider_shadow);
        mPaint.getPaint().setShadowLayer(2.0f, 2.0f, 2.0f,mShadowColor);

        mText = context.getString(R.string.emergency_dialer_btn_text);
        mTextBounds = new Rect();

        mDetector = new GestureDetector(mContext, mGestureListener);
    }

    @Override
    public void onMeasure(int parentWidth, int parentHeight) {
        // The size follows the text bounds; the parent size is not used.
        mPaint.getPaint().getTextBounds(mText, 0, mText.length(), mTextBounds);
        mWidth = mTextBounds.width();
        mHeight = mTextBounds.height();
    }

    @Override
    public void layout(int parentWidth, int parentHeight) {
        super.layout(parentWidth, parentHeight);

        // The x is half the parent width and the y puts the widget's bottom at the parent's
        // bottom; for example, a 1920 px parent and a 40 px widget give y 1880.
        final int posX = (parentWidth / 2);
        final int posY =  parentHeight - getHeight();
        setPosition(posX, posY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Uses the bounds height as the baseline, so text with no descent fills the box from y 0.
        canvas.drawText(mText, 0, mTextBounds.height(), mPaint.getPaint());
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void setOpacity(int alpha) {
        super.setOpacity(alpha);

        mPaint.getPaint().setAlpha(mOpacity);
        // scale the shadow color's alpha (0xAARRGGBB) by the widget opacity
        int opacityAsHex = (int) ((mOpacity / 255f) * (mShadowColor >>> 24));
        // shift back into the alpha byte and keep the RGB part
        int colorWithPreservedOpacity = (opacityAsHex << 24) | (mShadowColor & 0xffffff);

        // Example: a shadow alpha of 128 at opacity 0 drops to 0, so the shadow fades together
        // with the text.
        mPaint.getPaint().setShadowLayer(2.0f, 2.0f, 2.0f, colorWithPreservedOpacity);
    }

    private boolean interseptTouch(float X, float Y) {
        // The edges are inclusive, and the box is offset by transX and transY.
        final boolean xResult = (getX() + transX) <= X && ((getX() + transX) + getWidth()) >= X;
        final boolean yResult = (getY() + transY)  <= Y && ((getY() + transY) + getHeight()) >= Y;
        return xResult && yResult;
    }

    @Override
    public int getDefaultSize(Context context) {
        return 0;
    }

    @Override
    public void saveSizeToPreference(int size) {
        // do nothing
    }

    @Override
    public boolean isScalableByUser() {
        return false;
    }

    @Override
    public void updateData() {

    }

    @Override
    public void setSize(float size) {

    }

    @Override
    public float getSize() {
        return 0;
    }

    /**
     * Lets callers get this widget's id without an instance.
     */
    public static String getWidgetId() {
        return WidgetManager.getUniqueWidgetId(EmergencyDialerBtnWidget.class.getSimpleName());
    }

    @Override
    public void updateStyle() {
        // Only the color from preferences is reapplied; the font and size stay as the constructor
        // set them.
        setColorFromPreference();
    }

}
