/*
 * Draws a fading hint bubble, an optional icon beside a line of text, from an inflated layout.
 * setInfo fills and styles the content; showFor, show and hide start fades by setting timestamps
 * and flags; each onDraw advances the fade through updateAlpha, fires any due hide, applies alpha
 * and draws the layout.
 */
package com.evririo.lockscreen.ui.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class HintPopup extends BaseChild {
    private static final String TAG = HintPopup.class.getSimpleName();
    /**
     * Length of each fade in ms; alpha runs between 0 and 255 over this time.
     */
    private final long fadeDuration = 250;
    // for animate in/out pupup text box and image
    private boolean animating = false;
    private boolean fadingOut = false;
    private long animationStartTime = 0;
    private int alpha = 0;
    // Time for hide popup
    private long hideAtTime = 0;
    private Drawable icon;
    private CharSequence text;
    private int mMaxWidth = 100;
    /**
     * Starts false on each reset and turns true once setInfo shows a message.
     */
    private AtomicBoolean messageShown;
    private boolean hintEnabled = true;
    private Typeface typeface;
    private LinearLayout popupLayout;
    Display display;
    private int popupHeight;

    public HintPopup(final Context context, final int layer) {
        super(context, layer);
        popupLayout = (LinearLayout) View.inflate(context, R.layout.popup_layout, null);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        mMaxWidth = display.getWidth();
        // 52 dp in pixels; at density 2 this is 104.
        popupHeight = (int) (52f * context.getResources().getDisplayMetrics().density);
        // The typeface must be loaded before setInfo applies it to the text.
        loadTypeface();
        loadSettings();
    }
    public void loadSettings() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        hintEnabled =
                sharedPreferences.getBoolean(getContext().getString(R.string.setting_advanced_hint_enabled_key), true);
        resetMessageState();
    }
    public void resetMessageState() {
        Logger.debug(TAG, "clearLastMessage() - starts..");
        // A new instance is created rather than set(false); setInfo flips it back to true.
        messageShown = new AtomicBoolean(false);
    }
    public void loadTypeface() {
        typeface = Application.getInstance().getThemeManager().getFont();
        // Falls back to the current theme's typeface when the theme manager has no font.
        if (typeface == null) {
            typeface = Application.getInstance().getThemeManager().getCurrentTheme().getTypeface();
        }
    }
    @Override
    public void onDraw(final Canvas canvas) {
        // With hints disabled, nothing is drawn and neither the fade nor a scheduled hide
        // advances.
        if (hintEnabled) {
            canvas.save();
            // Runs before the alpha test so a due hide or fade step affects this frame.
            updateAlpha();
            if (alpha != 0) {
                applyAlpha();
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Halving the measured size centers the bubble on the child's position.
                    canvas.translate(-popupLayout.getMeasuredWidth() / 2, -popupLayout.getMeasuredHeight() / 2);
                } else {
                    // In landscape only big screens shift the bubble, right by a twentieth of its
                    // width and up by half its height; other landscape screens draw from the
                    // origin.
                    if (mContext.getResources().getBoolean(R.bool.is_big_screen)) {
                        canvas.translate(popupLayout.getMeasuredWidth() / 20, -popupLayout.getMeasuredHeight() / 2);
                    }
                }
                popupLayout.draw(canvas);
            }
            canvas.restore();
        }
    }

    public void setHintTextColor(final int hintColor) {
        // A color of 0 leaves the text color unchanged.
        if (hintColor != 0) {
            ((TextView) popupLayout.findViewById(R.id.pl_text)).setTextColor(hintColor);
        }
    }

    private void updateAlpha() {
        long currentTime = SystemClock.uptimeMillis();
        // Cleared first so the hide fires only once.
        if (hideAtTime != 0 && currentTime > hideAtTime) {
            hideAtTime = 0;
            hide();
        }
        if (animating) {
            if (animationStartTime > currentTime) {
                animationStartTime = 0;
            }
            // Example: 125 ms into a fade gives 0.5, alpha 127 whether fading in or out.
            float normalized = (currentTime - animationStartTime) / (float) fadeDuration;
            if (normalized > 1f) {
                if (hideAtTime == 0) {
                    // While a hide is pending, animating stays true, so isAnimated keeps reporting
                    // it until the scheduled hide.
                    animating = false;
                }
                normalized = 1f;
            }
            if (fadingOut) {
                alpha = (int) (255f - normalized * 255f);
            } else {
                alpha = (int) (normalized * 255);
            }
        }

    }

    /**
     * Shows the popup and schedules it to hide after the time specified by the <code>timeout</code> argument.
     *
     * @param timeout time in milliseconds the popup should be shown
     */
    public void showFor(long timeout) {
        startFade(timeout, true);
    }

    /**
     * Shows the popup without scheduling a hide; a hide that is already scheduled is postponed
     * using the preset time of 4000 milliseconds.
     */
    public void show() {
        startFade(4000, false);
    }

    /**
     * @param fadeOutTimeout time in milliseconds to stay visible before fading out
     * @param applyToNewPopup whether to schedule a hide when the popup starts fading in
     */
    private void startFade(long fadeOutTimeout, boolean applyToNewPopup) {
        long currentTime = SystemClock.uptimeMillis();
        if (alpha <= 0 || fadingOut) {
            if (applyToNewPopup) {
                // Covers the fade-in, the timeout and one more fade length: a 2000 ms timeout
                // hides 2500 ms from now, and the fade-out then takes another 250 ms.
                hideAtTime = currentTime + fadeDuration * 2 + fadeOutTimeout;
            }
            animationStartTime = currentTime;
            animating = true;
            fadingOut = false;
        } else {
            // popup already under fadeIn/fadeOut however is visible
            if (hideAtTime != 0) {
                // Only an existing schedule is extended, by one fade length plus the timeout.
                hideAtTime = currentTime + fadeDuration + fadeOutTimeout;
            }
            // Backdating by one fade length makes the next updateAlpha compute full alpha at once.
            animationStartTime = currentTime - fadeDuration;
        }
    }

    public void hide() {
        // Returns early while a fade-out runs with alpha below 250, so a repeated hide does not
        // restart it.
        if (alpha < fadeDuration && fadingOut) {
            // already under fadeOut
            return;
        }
        animationStartTime = SystemClock.uptimeMillis();
        animating = true;
        fadingOut = true;
        text = null;
    }

    private void applyAlpha() {
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        final TextView hintTextView = (TextView) popupLayout.findViewById(R.id.pl_text);
        // Keeps the text's color states but swaps in the current alpha.
        hintTextView.setTextColor(hintTextView.getTextColors().withAlpha(alpha));
    }

    public synchronized void setInfo(Drawable icon, CharSequence text) {
        final TextView hintText = (TextView) popupLayout.findViewById(R.id.pl_text);
        final ImageView imageView = (ImageView) popupLayout.findViewById(R.id.pl_image);
        // Text customization can be done right away
        float scale = mContext.getResources().getDisplayMetrics().density;
        hintText.setTypeface(typeface);
        // Shadow radius is 3 dp, 6 px at density 2, offset slightly up and left.
        hintText.setShadowLayer(3 * scale, -1f, -0.8f, Color.argb(255, 0, 0, 0));
        if (mContext.getResources().getBoolean(R.bool.is_big_screen)) {
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
        } else {
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        this.icon = icon;
        this.text = text;
        imageView.setImageDrawable(this.icon);
        if (this.icon == null) {
            // GONE rather than INVISIBLE, so a missing icon takes no width in the layout.
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        hintText.setText(text);
        Logger.debug(TAG, "setInfo() - set last message shown to: " + text);
        messageShown.set(true);
        int textLen = hintText.getMeasuredWidth() + imageView.getMeasuredWidth();
        if (textLen > mMaxWidth) {
            textLen = mMaxWidth;
        }
        // Passes the full display width and the fixed popup height to BaseChild's layout.
        layout(mMaxWidth, popupHeight);
    }

    @Override
    public boolean isAnimated() {
        // Reports no animation while hints are disabled, even mid-fade.
        return animating && hintEnabled;
    }
    /** Measures the popup layout and lays it out. */
    @Override
    public synchronized void onMeasure(final int width, final int height) {
        // AT_MOST lets the width shrink to the content up to the given width; EXACTLY pins the
        // height to popupHeight.
        popupLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.EXACTLY));
        // Laid out at 0,0, so only onDraw's canvas translations decide where it appears.
        popupLayout.layout(0, 0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
    }
}
