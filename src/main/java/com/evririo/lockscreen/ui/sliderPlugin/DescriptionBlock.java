package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;

/**
 * The band beside an open slider icon: the title and description of the plugin's current screen,
 * with the enriched text and image that the server may add. It lies left of the icon, one block
 * width wide and one icon high, and follows the slide controller's pages.
 */
public class DescriptionBlock extends TouchSliderChild implements IDescriptionBlock, SlidingControler.ScrollListener {
    private static final String TAG = DescriptionBlock.class.getSimpleName();

    private final Context mContext;
    /** Carries the opacity that the slider child fades the band with. */
    private final Paint paint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint extraPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;

    private int currentScreen = 0;
    private float scrollOffset = 0;
    private String title;
    private String description;

    private Drawable extraImage;
    private String extraText;
    private String enrichedTextLink;

    private float downX, downY;

    public DescriptionBlock(Context context, int maxWidth, int iconWidth, Typeface titleTypeface,
            Typeface descriptionTypeface) {
        super(maxWidth);
        mContext = context;
        final float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (8 * density);
        titlePaint.setTypeface(titleTypeface);
        titlePaint.setTextSize(18 * density);
        descriptionPaint.setTypeface(descriptionTypeface);
        descriptionPaint.setTextSize(14 * density);
        extraPaint.setTypeface(descriptionTypeface);
        extraPaint.setTextSize(12 * density);
        extraPaint.setColor(Color.WHITE);
    }

    @Override
    public void setPlugin(ILockScreenPlugin plugin) {
        super.setPlugin(plugin);
        updateScreen(currentScreen);
    }

    @Override
    public void setTouchDelegate(TouchListener delegate) {
        setTouchListener(delegate);
    }

    @Override
    public void selectScreen(int screen) {
        updateScreen(screen);
    }

    @Override
    public void setCurrentScreen(int screenId) {
        updateScreen(screenId);
    }

    @Override
    public void setCurrentPage(int page) {
        updateScreen(page);
    }

    @Override
    public int getCurrentScreen() {
        return currentScreen;
    }

    @Override
    public void updateScreen(int screen) {
        currentScreen = screen < 0 ? 0 : screen;
        if (mPlugin != null) {
            title = mPlugin.getScreenInfo(currentScreen);
            description = mPlugin.getScreenDescription(currentScreen);
            titlePaint.setColor(mPlugin.getTitleFontColor());
            descriptionPaint.setColor(mPlugin.getDescriptionFontColor());
            backgroundPaint.setColor(mPlugin.getTitleBackColor());
        }
        invalidate();
    }

    @Override
    public void setScrollOffset(float offset) {
        scrollOffset = offset;
    }

    @Override
    public void onOffsetChanged(float offset) {
        scrollOffset = offset;
    }

    @Override
    public void onPageChanged(int offset, int index) {
        scrollOffset = 0;
        updateScreen(index);
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        final int alpha = paint.getAlpha();
        canvas.save();
        canvas.translate(offsetX, 0);
        canvas.clipRect(0, 0, width, mHeight);
        final int backgroundColor = backgroundPaint.getColor();
        backgroundPaint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
        canvas.drawRect(0, 0, width, mHeight, backgroundPaint);
        backgroundPaint.setColor(backgroundColor);
        // The texts move with the page being swiped: a whole page is the band's width.
        canvas.translate(-scrollOffset * width, 0);
        int left = padding;
        if (extraImage != null) {
            final int size = mHeight - 2 * padding;
            extraImage.setBounds(left, padding, left + size, padding + size);
            extraImage.setAlpha(alpha);
            extraImage.draw(canvas);
            left += size + padding;
        }
        final int textWidth = width - left - padding;
        float y = padding - titlePaint.ascent();
        drawLine(canvas, title, titlePaint, left, y, textWidth, alpha);
        y += titlePaint.descent() - descriptionPaint.ascent();
        drawLine(canvas, description, descriptionPaint, left, y, textWidth, alpha);
        if (extraText != null) {
            y += descriptionPaint.descent() - extraPaint.ascent();
            drawLine(canvas, extraText, extraPaint, left, y, textWidth, alpha);
        }
        canvas.restore();
    }

    private static void drawLine(Canvas canvas, String text, TextPaint textPaint, float x, float y, int maxWidth,
            int alpha) {
        if (TextUtils.isEmpty(text) || maxWidth <= 0) {
            return;
        }
        final int color = textPaint.getColor();
        textPaint.setAlpha(Color.alpha(color) * alpha / 255);
        final CharSequence line = TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END);
        canvas.drawText(line, 0, line.length(), x, y, textPaint);
        textPaint.setColor(color);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        final boolean inside = super.onTouch(event);
        if (inside && enrichedTextLink != null) {
            // A tap (no move past 10 px) on the band opens the enriched text's link.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                openUri(enrichedTextLink, mContext);
            }
        }
        return inside;
    }

    public void loadImageAsync(final ImageView imageView, BitmapResolver.BitmapCallback callback, int screen,
            String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        final Drawable loaded = BitmapResolver.getInstance().loadUrl(imageUrl).getDrawable(
                new BitmapResolver.BitmapCallback() {
                    @Override
                    public ImageView getImageView() {
                        return imageView;
                    }

                    @Override
                    public void onDrawableLoaded(@NonNull Drawable drawable) {
                        extraImage = drawable;
                        invalidate();
                    }
                });
        if (loaded != null) {
            extraImage = loaded;
        }
    }

    public void loadExtraImage(ImageView imageView, int imageResource) {
        if (imageResource > 0) {
            extraImage = mContext.getResources().getDrawable(imageResource);
        }
    }

    public void setExtraText(TextView textView, String text) {
        extraText = text;
    }

    public void setExtraTextStyled(TextView textView, String style) {
        if (style == null) {
            return;
        }
        final String lower = style.toLowerCase();
        int typefaceStyle = Typeface.NORMAL;
        if (lower.contains("bold")) {
            typefaceStyle |= Typeface.BOLD;
        }
        if (lower.contains("italic")) {
            typefaceStyle |= Typeface.ITALIC;
        }
        extraPaint.setTypeface(Typeface.create(extraPaint.getTypeface(), typefaceStyle));
        extraPaint.setUnderlineText(lower.contains("underline"));
    }

    /**
     * The band draws its extra text in one style, so only the text itself is kept.
     */
    public void setExtraTextStyledWordInText(TextView textView, String word, String style) {
        Logger.debug(TAG, "styled word " + word + ": " + style);
    }

    public void setExtraTextColor(TextView textView, String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            extraPaint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e);
        }
    }

    public void setExtraTextSize(TextView textView, float size) {
        if (size > 0) {
            extraPaint.setTextSize(size * mContext.getResources().getDisplayMetrics().scaledDensity);
        }
    }

    public void setEnrichedTextLink(String link) {
        enrichedTextLink = TextUtils.isEmpty(link) ? null : link;
    }

    /**
     * Opens the address in the browser, from the lock screen or any other context.
     */
    public static void openUri(String uri, Context context) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
    }

    private static void invalidate() {
        final SurfaceView view = SurfaceView.getInstance();
        if (view != null) {
            view.invalidateView();
        }
    }
}
