/*
 * Lock-screen widget that draws the battery percentage as text with a battery picture to its
 * right. updateFromIntent reads the battery broadcast extras, turns them into a percentage and a
 * 0–8 step, and calls updateData only when something shown has changed; updateData asks the icon
 * helper for the matching SVG picture and requests a relayout. setSize scales the text by the
 * stored size preference and then measureView places the picture beside the text. Color and
 * opacity changes are applied to both the text paint and the picture.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.support.v4.content.ContextCompat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

/**
 * Battery widget - UI representation of phone battery and its state.
 */
public class BatteryWidget extends AbstractWidget {

    public static final int POWER_BATTER_CHANGED = -1;
    public static final int POWER_CONNECTED = 1;
    public static final int POWER_DISCONNECTED = 0;
    /** 100% / 8 */
    public final static double BATTERY_INTERVAL = 100 / 8.0;

    /**
     * Parses the SVG raw resource for a battery step and charge flag, tinted with the color last
     * given to setColor.
     */
    private static class BatteryWidgetIconHelper {

        Picture currentBatteryImage = null;
        Resources res = null;

        int currentState = -1;
        boolean mIsCharged = false;
        private int _color;

        public BatteryWidgetIconHelper(Context context) {

            res = context.getResources();
        }

        /**
         * Changes the image acording to the given battery level and battery
         * state
         * 
         * @return picture for the given state
         */
        public Picture getImageByState(int batteryLevel, boolean isCharged) {

            // A new picture is parsed when batteryLevel differs from currentState or the charge
            // flag differs from mIsCharged; otherwise the last picture is returned unchanged.
            if ((currentState != batteryLevel) || (mIsCharged != isCharged)) {

                BatteryStateToDrawableEnum bstdenum = BatteryStateToDrawableEnum
                        .getInstance(batteryLevel);
                // Enum constants are shared singletons, so this sets state on the constant itself;
                // getDrawableId must be read right after, before anything else changes the flag.
                bstdenum.setChargestate(isCharged);
                currentBatteryImage = initImage(bstdenum.getDrawableId());
                mIsCharged = isCharged;
            }

            return currentBatteryImage;
        }

        private Picture initImage(int res_id) {

            SVG svg = null;
            Picture pic = null;
            // The color passed here is _color, so setColor has to be called before this runs for a
            // new tint to take effect.
            svg = SVGParser.getSVGFromResource(res, res_id, -1, _color);

            // On a parse failure null is returned; callers then keep the picture they already had.
            if (svg == null) {
                return null;
            } else {
                pic = svg.getPicture();
            }

            return pic;
        }

        public void setColor(int color) {
            _color = color;
        }
    }

    /**
     * A single representation of the battery charge.
     */
    private enum BatteryStateToDrawableEnum {
        /**
         * Step 0 to 8, each covering one eighth of the charge; every step has a regular picture
         * and a charging picture.
         */
        BATTERY_EMPTY(0, R.raw.stat_battery_empty, R.raw.stat_battery_empty_charge),
        BATTERY_12_5(1, R.raw.stat_battery_12_5, R.raw.stat_battery_12_5_charge),
        BATTERY_25(2, R.raw.stat_battery_25, R.raw.stat_battery_25_charge),
        BATTERY_37_5(3, R.raw.stat_battery_37_5, R.raw.stat_battery_37_5_charge),
        BATTERY_50(4, R.raw.stat_battery_50, R.raw.stat_battery_50_charge),
        BATTERY_62_5(5, R.raw.stat_battery_62_5, R.raw.stat_battery_62_5_charge),
        BATTERY_75(6, R.raw.stat_battery_75, R.raw.stat_battery_75_charge),
        BATTERY_87_5(7, R.raw.stat_battery_87_5, R.raw.stat_battery_87_5_charge),
        BATTERY_FULL(8, R.raw.stat_battery_100, R.raw.stat_battery_100_charge);
        private int mChargeLevel;
        private boolean mIsCharge;
        private int mRegularImage;
        private int mChargeImage;


        /**
         * Creates object with level and correspond id resources
         * 
         * @param chargeLevel
         * @param regularImage is id of image for regular battery state
         * @param chargeImage is id of image for charge battery state
         */
        private BatteryStateToDrawableEnum(int chargeLevel, int regularImage, int chargeImage) {
            mChargeLevel = chargeLevel;
            mRegularImage = regularImage;
            mChargeImage = chargeImage;
        }


        /**
         * Update charge state of enum object.
         * 
         * @param chargeState - if enum object is in charge state <br />
         *            true - Charging <br />
         *            false - doesn't charge
         */
        public void setChargestate(boolean chargeState) {
            mIsCharge = chargeState;
        }


        /**
         * Returns a drawable id resource
         * 
         * @return id
         */
        public int getDrawableId() {
            // Chooses the charging picture while the flag set by setChargestate is true.
            return mIsCharge ? mChargeImage : mRegularImage;
        }


        /**
         * Return enum value. Value tells if this object is charging or not and
         * battery level.
         * 
         * @return battery level
         */
        public int getValue() {
            return mChargeLevel;
        }


        /**
         * Finds BatteryStateToDrawableEnum object with given level
         * 
         * @param value - level
         * @return BatteryStateToDrawableEnum object
         */
        public static BatteryStateToDrawableEnum getInstance(int value) {
            // Linear search over the nine constants; any value outside 0–8 yields null.
            for (final BatteryStateToDrawableEnum element : BatteryStateToDrawableEnum.values()) {

                if (element.getValue() == value) {
                    return element;
                }

            }

            return null;
        }
    }

    /**
     * Battery step 0–8 computed by getBatteryLevel.
     */
    private int mCurrentBatteryLevelState;
    /**
     * Holds the raw status extra from the last battery intent, compared on the next one to spot
     * changes.
     */
    private int mBatteryChargingState;
    private TranslucentPictureDrawable mBatteryImage;
    private BatteryWidgetIconHelper iconHelper = null;
    /**
     * Charge percentage shown in the text.
     */
    private int mChargeLevel;

    private String mBatteryText;

    /**
     * Y of the text baseline that puts the top of the glyphs at y 0, set by measureView.
     */
    private int mTextBaseline;

    /** Temporary obj is used for measure character positions */
    private Rect mTmpBounds;

    private float mTextSize;

    // state = connected /disconnected
    private int mState;

    private boolean mIsBatteryFull;
    private Typeface mTypeface;

    /**
     * BatteryWidget constructor.
     *
     * @param context Context
     */
    public BatteryWidget(Context context, int id, WidgetManager wm) {
        super(context, id, wm, context.getString(R.string.screen_widget_battery_name), makeWidgetPersistenceData());
        // Checks that the hard-coded persistence key matches the string resource used by the
        // settings screen.
        assert makeWidgetPersistenceData().
                getEnabledPersistanceKey().equals(context.getString(R.string.setting_screen_widgets_battery_meter_enabled_key));
        iconHelper = new BatteryWidgetIconHelper(mContext);
        // Starts at 100% and plugged in until the first battery intent arrives; the picture stays
        // empty until updateData or a color change sets one.
        mChargeLevel = 100;
        mState = POWER_CONNECTED;
        mBatteryChargingState = POWER_CONNECTED;
        mTmpBounds = new Rect();
        mBatteryText = mChargeLevel + "%";
        mBatteryImage = new TranslucentPictureDrawable(context.getResources(), null);
    }

    static WidgetPersistenceData makeWidgetPersistenceData() {
        return new RegularPersistenceData(
                    WidgetManager.getUniqueWidgetId("BatteryWidget"),
                    "setting_screen_widgets_battery_meter_enabled_key",
                    Application.getInstance().getResources().getBoolean(R.bool.is_battery_widget_enabled),
                    true,//default_is_enabled
                    true);//default_is_on_top
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    }

    @Override
    public void onDraw(Canvas c) {
        // The picture uses the bounds from measureView; the text starts at x 0.
        mBatteryImage.draw(c);
        c.drawText(mBatteryText, 0f, mTextBaseline, mPaint.getPaint());
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void updateStyle() {
        if (isEnabled()) {

            setTextShadowColor(ContextCompat.getColor(mContext, R.color.slider_shadow));
            setColorFromPreference();

            Typeface typeface = getThemeManager().getFont();
            // Reference comparison; a new font changes the text bounds, so the layout is
            // recomputed.
            if (typeface != mTypeface) {
                mTypeface = typeface;
                setTypeface(mTypeface);
                mWidgetManager.requestRelayout();
            }
        }
    }

    private void measureView() {
    	if (isEnabled()) {
            // Text bounds are relative to the baseline, so top is negative; h equals bottom minus
            // top and h minus bottom equals minus top.
            mPaint.getPaint().getTextBounds(mBatteryText, 0, mBatteryText.length(), mTmpBounds);
            // TODO Maybe width should include text shadow too
            int w = mTmpBounds.width();
            int h = mTmpBounds.height();
            // Example: top -30, bottom 2 gives h 32 and baseline 30.
            mTextBaseline = h - mTmpBounds.bottom;
            float batteryImageHeightScale = 1.3f;
            // Continuing the example: picture height (int)(32 × 1.3) = 41, top (int)(-41 × 0.1) =
            // -4, so it sticks out a little above and below the text.
            int batteryImageHeight = (int) (h * batteryImageHeightScale);
            int batteryImageTopPosition = (int) (-batteryImageHeight * 0.1f);
            float batteryImagePropotionValue = (float) mBatteryImage.getIntrinsicWidth() / mBatteryImage.getIntrinsicHeight();
            // Width follows the picture's own aspect ratio; with ratio 0.5 it is 20.
            int batteryImageWidth = (int) (batteryImageHeight * batteryImagePropotionValue);
            float padding = mContext.getResources().getDisplayMetrics().density * 6; // 6dp

            // With text width w and 6dp padding (12px at density 2) the picture spans w+12 to
            // w+32, which is also the widget width; the height stays the text height.
            mBatteryImage.setBounds(w + (int) padding, batteryImageTopPosition, w + (int) padding + batteryImageWidth, batteryImageHeight + batteryImageTopPosition);
            mWidth = w + (int) padding + batteryImageWidth;
            mHeight = h;
        } else {
            mWidth = mHeight = 0;
        }
    }

    @Override
    public void updateData() {

        // Charging pictures are used only when mState is POWER_CONNECTED, which updateFromIntent
        // clears for a full battery.
        Picture p = iconHelper.getImageByState(mCurrentBatteryLevelState, mState == POWER_CONNECTED);

        if (p != null) {
            mBatteryImage.setPicture(p);
        }

        mBatteryText = mChargeLevel + "%";
        // The percentage text can change width, so the layout is requested again.
        mWidgetManager.requestRelayout();
    }

    @Override
    public void setSize(float width) {
        setTextSize(width);
    }

    @Override
    public float getSize() {
        return mTextSize;
    }

    private void setTextSize(float width) {
        mTextSize = width;
        // The size preference is a percentage: width 48 with preference 100 gives text size 48,
        // with 150 gives 72.
        float coef= getSizeFromPreference() / 100f;
        mPaint.setTextSize(width * coef);
        // Measuring must follow the new text size because the picture bounds are derived from the
        // text bounds.
        measureView();
    }

    @Override
    public void restoreDefaultSizes() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(mContext.getString(R.string.setting_screen_widget_battery_size_key), getDefaultSize(mContext));
        editor.apply();
    }

    @Override
    public void setColorFromPreference() {
        // The previous color is captured so the SVG is parsed again only when the preference
        // actually changed it.
        int previousColor = mPaint.getColor();

        super.setColorFromPreference();

        // If the color was changed - update widget
        if (previousColor != mPaint.getColor()) {
            // The helper gets the new color before the picture is requested so the new picture is
            // tinted with it.
            iconHelper.setColor(mPaint.getColor());
            Picture p = iconHelper.getImageByState(mCurrentBatteryLevelState, mState == POWER_CONNECTED);
            if (p != null) {
                mBatteryImage.setPicture(p);
            }
        }
    }

    @Override
    public int getSizeFromPreference() {
        return mPreference.getInt(mContext.getString(R.string.setting_screen_widget_battery_size_key),
                                                    getDefaultSize(mContext));
    }

    @Override
    public void saveSizeToPreference(int newSizeValue) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(mContext.getString(R.string.setting_screen_widget_battery_size_key),
                        newSizeValue);
        editor.apply();
    }

    @Override
    public float getMaxScaleValue() {
        return 2.0f;
    }

    @Override
    public boolean isScalableByUser() {
        return true;
    }


    @Override
    public int getDefaultSize(Context context) {
        return Application.getInstance().getComponentProvider().widgetSettings.batterySize.get();
    }


    /**
     * Updates battery widget with information provided in intent
     */
    public void updateFromIntent(Intent i) {
        // Retrieve battery state
        int level = i.getIntExtra("level", -1);
        int scale = i.getIntExtra("scale", -1);
        // Converts to a percentage only when both extras are present; level 37 with scale 50 gives
        // 74, which getBatteryLevel turns into step 6.
        if ((level >= 0) && (scale > 0)) {
            level = (level * 100) / scale;
        }
        int state = i.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean isPlugged = (i.getIntExtra("plugged", 0) != 0);
        boolean isBatteryFull = isBatteryCharged(i);

        int batteryState = getBatteryLevel(level);

        // A changed plugged flag is ignored while the battery is full, since a full battery is
        // always shown as not charging.
        if ((batteryState != mCurrentBatteryLevelState) ||
                (mBatteryChargingState != state) ||
                ((mState == POWER_CONNECTED) != isPlugged && !mIsBatteryFull) ||
                (mChargeLevel != level) || 
                (isBatteryFull != mIsBatteryFull)) {
            
            mIsBatteryFull = isBatteryFull;
            // a full battery is shown as not charging
            mState = !isBatteryFull && isPlugged ? POWER_CONNECTED : POWER_DISCONNECTED;
            mCurrentBatteryLevelState = batteryState;
            mChargeLevel = level;
            mBatteryChargingState = state;
            updateData();
        }
    }

    /**
     * Checks if battery is charged
     *
     * @return true if battery's level of charge is 100 percent
     */
    private boolean isBatteryCharged(Intent batteryStatusIntent) {
        // Decided only from the status extra equalling BATTERY_STATUS_FULL; the charge level is
        // not consulted.
        int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                -1);
        boolean isCharged = status == BatteryManager.BATTERY_STATUS_FULL;

        return isCharged;
    }

    /**
     * Return value for a certain battery level, the given battery level is
     * change to state number (level).
     * The state number is an int number from 0 to 8. the state number is bigger
     * as the battery is fuller.
     */
    private int getBatteryLevel(int chargeLevel) {
        // Percent divided by 12.5 and rounded up: 0 gives 0, 50 gives 4, 51 gives 5, 100 gives 8.
        return (int) Math.ceil(chargeLevel / BATTERY_INTERVAL);
    }

    @Override
    public void setOpacity(int newValue) {
        super.setOpacity(newValue);
        mPaint.setAlpha(newValue);
        // the transparency will be added to the value of the shader as well.
        float opacityNormalized = mOpacity / 255f;
        int mOpacityShadow = (int) (opacityNormalized * (mTextShadowColor >>> 24)) << 24;
        // Keeps the RGB bits of the shadow so only the alpha byte is replaced.
        int textShadowColor_without_alpha = mTextShadowColor & 0x00FFFFFF;
        // remove old transparency and apply new one.
        int newShadowColor = mOpacityShadow | textShadowColor_without_alpha;

        mPaint.setShadowLayer(2f, 2f, 2f, newShadowColor);
        mBatteryImage.setAlpha(mOpacity);
    }

}
