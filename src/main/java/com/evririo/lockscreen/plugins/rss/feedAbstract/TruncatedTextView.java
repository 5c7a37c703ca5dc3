/*
 * Shortens its own text after each layout so that only the lines fitting above the bottom padding
 * remain, ending with a space and an ellipsis. When a space lies close to the cut, the text is cut
 * at that space so the last word is not split. All touch events go to a TouchDelegate, which also
 * supplies the gesture detector.
 */
package com.evririo.lockscreen.plugins.rss.feedAbstract;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evririo.lockscreen.ui.touchHandling.GestureHost;
import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.viewWithTouch.TouchDelegate;

/**
 * Formats text view to adjust lines to place in text view height.
 * Adds truncation (" \u2026") if needed.
 **/
public class TruncatedTextView extends TextView implements GestureHost<View> {
    private SpannableStringBuilder truncatedText;
    private TouchDelegate<TruncatedTextView> touchHelper;

    public TruncatedTextView(Context context) {
        super(context);
        init();
    }

    public TruncatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TruncatedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor. A subclass that overrides it must call super, or the fields
     * used by onLayout and touch handling stay null.
     */
    @CallSuper
    protected void init() {
        truncatedText = new SpannableStringBuilder();
        touchHelper = new TouchDelegate<>(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The builder is reused across layouts, so it is emptied first.
        truncatedText.clear();
        final Layout layout = getLayout();
        // The y coordinate of the content's bottom edge: the view height minus the bottom padding.
        final int paddingBottom = getHeight() - getPaddingBottom();
        int linesToTruncate = 0;
        // Counts lines from the end whose baseline plus descent falls below that edge, stopping at
        // the first line that fits.
        while (layout.getLineCount() - linesToTruncate > 0) {
            float curMaxScrollY = layout.getLineBaseline(layout.getLineCount() - 1 - linesToTruncate) + getPaint().getFontMetrics().descent;
            if (Math.floor(curMaxScrollY) > paddingBottom) {
                linesToTruncate++;
            } else {
                break;
            }
        }

        // lineEnd is the character offset just past the last fitting line.
        int lineEnd = layout.getLineEnd(layout.getLineCount() - linesToTruncate - 1);
        truncatedText.append(getText());
        if (lineEnd < truncatedText.length()) {
            // Leaves room for the two-character suffix. With lineEnd 40 the text is cut to 38
            // characters.
            int offset = lineEnd - " \u2026".length();
            // If the fitting text is shorter than the suffix, the text is left unchanged.
            if (offset < 0) {
                return;
            }
            int truncationPosition = offset;
            truncatedText.delete(truncationPosition, truncatedText.length());
            int lastSpace = findLastSpace(' ', truncatedText);
            // Cuts back to the last space only when that space is within 12 characters of the end.
            // With the text cut to 38 characters, a space at 30 is used, while a space at 20 is
            // too far and the word is split.
            if (lastSpace != -1 && lastSpace + 12 >= truncatedText.length()) {
                truncatedText.delete(lastSpace, truncatedText.length());
                truncatedText.append(" \u2026");
            } else {
                truncatedText.append(" \u2026");
            }
            setText(truncatedText);
        }
    }

    private int findLastSpace(final char c, final Spannable txt) {
        for (int i = txt.length() - 1; i >= 0; --i) {
            if (txt.charAt(i) == ' ') {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go through the delegate instead of TextView's own handling.
        return onTouch(event);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return touchHelper.onTouch(event);
    }

    @Override
    public void cancel() {
        touchHelper.cancel();
    }

    @Override
    public IGestureDetector<View> getGestureController() {
        return touchHelper.getGestureDetector();
    }
}
