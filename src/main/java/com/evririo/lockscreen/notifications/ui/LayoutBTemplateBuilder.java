/*
 * Builds the layout B notification view: text content is bound first, then the layout is inflated,
 * made to wrap its content, and its main container gets a CircleCutoutDrawable background whose
 * cleared circle is placed from four dimension resources. The starter icon, title, image, open
 * container and close button are then looked up through the base-class helpers, and the
 * attribution overload also fills the attribution container of the new view. CircleCutoutDrawable
 * holds a mask bitmap that it rebuilds on every bounds change, so its radius and offset must be
 * set before the drawable receives its bounds.
 */
package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.OutbrainNotification;

/**
 * Builder of the notification view for layout B
 */
public class LayoutBTemplateBuilder extends TemplateBuilder {
    /**
     * Constructor to create a new TemplateBuilder with a specific context
     *
     * @param context current context
     */
    LayoutBTemplateBuilder(final Context context) {
        super(context);
    }


    @Override
    public View buildView(AbstractNotification.NotificationDetails content) {
        // Texts are bound before createView inflates the view, the same order both overloads use.
        bindTexts(content);
        return createView();
    }

    @Override
    public View buildView(OutbrainNotification.OutbrainTemplateData content) {
        bindTexts(content);
        final View view = createView();
        // Attribution is filled only after createView, because the container exists only in the
        // freshly inflated view.
        bindAttribution(view.findViewById(R.id.attribution_container), content);
        return view;
    }

    private View createView() {
        // Inflating with a null root drops the root's XML layout params, which is why WRAP_CONTENT
        // params are set explicitly just below.
        final View v = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_b, null, false);
        // Container
        ViewGroup.LayoutParams lpCont = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        v.setLayoutParams(lpCont);
        // The cast requires main_notification_container to be a RelativeLayout in the layout XML,
        // otherwise a ClassCastException is thrown.
        RelativeLayout mainContainer = (RelativeLayout) v.findViewById(R.id.main_notification_container);

        //get params for castomized background of container
        float top = mContext.getResources().getDimension(R.dimen.layout_b_margin_top);
        float right = mContext.getResources().getDimension(R.dimen.layout_b_margin_right);
        float diam = mContext.getResources().getDimension(R.dimen.layout_b_circle_diametr);
        float circleMargin = mContext.getResources().getDimension(R.dimen.layout_b_circle_margin);

        //Settings for background
        float[] offset = new float[] { right - diam / 2, diam / 2 - top };
        // Radius and offset are set before the drawable is attached because the mask bitmap is
        // built from them only when the bounds change; the setters alone never rebuild it.
        CircleCutoutDrawable background = new CircleCutoutDrawable(mContext);
        // Example: a diameter of 40 px and a circleMargin of 4 px give a radius of 24 px, so the
        // cleared area reaches 4 px beyond the circle's diameter.
        background.setRadius(diam / 2 + circleMargin);
        background.setCutoutOffset(offset);
        com.handmark.pulltorefresh.library.internal.ViewCompat.setBackground(mainContainer, background);

        // Starter icon
        findStarterIcon(v);

        // Title
        final TextView titleView = (TextView) v.findViewById(R.id.notification_title);
        titleView.setTypeface(mMediumTypeface.getInstance(mContext));
        // The title size passed on is in pixels, as getDimension returns for
        // layout_b_text_size_author.
        applyTitle(titleView, mContext.getResources().getDimension(R.dimen.layout_b_text_size_author));

        // Picture
        findImageView(v);

        // Parent container
        findOpenContainer(v);

        // Close button
        findCloseButton(v);

        return v;
    }

    /**
     * Special {@link android.graphics.drawable.Drawable}
     * <p>
     * draw rect with circle cutting part of it
     */
    public static class CircleCutoutDrawable extends Drawable {


        /**
         * Paint used only to draw the mask bitmap; setAlpha changes this paint, so alpha applies
         * to the whole bitmap at draw time.
         */
        private Paint paint = new Paint();
        /**
         * Two-element {x, y} shift of the circle centre from the top-right corner of the bounds;
         * null or any other length is ignored.
         */
        private float[] cutoutOffset;
        private float mRadius;
        private int mColor;
        /**
         * Cached mask of the fill colour with a transparent circle; null until the first bounds
         * change.
         */
        private Bitmap mBitmap;

        public CircleCutoutDrawable(Context context) {
            super();
            paint.setAntiAlias(true);
            // Fill colour is resolved once, at construction, from notification_main_color.
            mColor = ContextCompat.getColor(context, R.color.notification_main_color);
        }

        @Override
        public void draw(Canvas canvas) {
            // Before the first bounds change there is no bitmap and nothing is drawn.
            if (mBitmap != null) {
                // A null source rect draws the whole bitmap into the current bounds, which it was
                // built to match.
                canvas.drawBitmap(mBitmap, null, getBounds(), paint);
            }

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Each bounds change allocates a new ARGB_8888 bitmap at the new size.
            createMaskBitmap();
        }

        /**
         * Fills a bitmap with mColor and clears a circle of mRadius centred at (width + offset[0],
         * offset[1]). Bounds need a non-zero width and height, since createBitmap rejects zero
         * sizes.
         */
        private void createMaskBitmap() {
            //calculate offset for mask
            float x = getBounds().width();
            float y = 0;
            // Example: bounds 300 px wide with offset {10, 10} centre the circle at (310, 10);
            // with radius 24 it clears the top-right corner from x 286 and down to y 34.
            if (cutoutOffset != null && cutoutOffset.length == 2) {
                x += cutoutOffset[0];
                y += cutoutOffset[1];
            }

            //make paint
            Paint maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(Color.TRANSPARENT);
            maskPaint.setStyle(Paint.Style.FILL);
            // SRC_OUT keeps the source only where the destination is empty; with a fully
            // transparent source this clears every pixel the circle covers.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            //create bitmap
            mBitmap = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mBitmap);

            //draw rect and circle mask
            c.drawColor(mColor);
            // The colour fill must come first, because SRC_OUT clears against what is already
            // drawn.
            c.drawCircle(x, y, mRadius, maskPaint);
        }

        public void setRadius(float radius) {
            mRadius = radius;
        }

        public void setCutoutOffset(float[] cutoutOffset) {
            this.cutoutOffset = cutoutOffset;
        }
    }


}
