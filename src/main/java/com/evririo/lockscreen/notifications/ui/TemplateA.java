/*
 * Builds the compact notification layout, where the main container and the circular image are both
 * sized to the shared block height. The title shows the texts stored by bindTexts, which is why
 * both buildView overloads call bindTexts before createView. The Outbrain variant also fills the
 * attribution block. handleSwipe repositions the view on the panel instead of leaving the swipe to
 * the default.
 */
package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification.NotificationDetails;
import com.evririo.lockscreen.notifications.CircleImageDrawable;
import com.evririo.lockscreen.notifications.OutbrainNotification.OutbrainTemplateData;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;

public class TemplateA extends TemplateBuilder {

    private float closeBtnMarginTop;

    TemplateA(Context context) {
        super(context);
        // Math.abs keeps the margin positive even if the dimension is declared negative.
        closeBtnMarginTop = Math.abs(context.getResources().getDimension(R.dimen.layout_a_close_btn_margin_top));
    }

    @Override
    public View buildView(NotificationDetails details) {
        bindTexts(details);
        return createView();
    }

    @Override
    public View buildView(OutbrainTemplateData details) {
        bindTexts(details);
        View rootView = createView();
        View container = rootView.findViewById(R.id.attribution_container);
        bindAttribution(container, details);
        return rootView;
    }

    private View createView() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the width from the dimension and the wrap-content height
        // are set by hand below.
        View rootView = inflater.inflate(R.layout.notification_layout_a, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) mContext.getResources().getDimension(R.dimen.layout_a_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);

        float height = getBlockHeight();
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.main_notification_container);
        ViewGroup.LayoutParams rootParams = root.getLayoutParams();
        rootParams.height = (int) height;
        root.setLayoutParams(rootParams);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.notification_image);
        CircleImageDrawable drawable = new CircleImageDrawable(mContext);
        // The circle diameter matches the container height set above.
        drawable.setCircleImage(bitmap, (int) getBlockHeight());
        imageView.setImageDrawable(drawable);

        TextView title = (TextView) rootView.findViewById(R.id.notification_title);
        title.setTypeface(mMediumTypeface.getInstance(mContext));
        float authorFontSizePx = mContext.getResources().getDimension(R.dimen.layout_a_text_size_author);
        // The author dimension sizes the description part that applyTitle appends after the title.
        applyTitle(title, authorFontSizePx);

        // The open area and the close button both receive touchListener, so it must be set before
        // the view is built.
        findOpenContainer(rootView);
        findCloseButton(rootView);
        return rootView;
    }

    @Override
    public boolean handleSwipe(View root, int[] panel, SliderChild clickedChild, SliderPanel slider) {
        int closeBtnHeight = (int) (root.getHeight() - closeBtnMarginTop);
        // Offsets Y from panel[3] by half the height left after the close button's top margin;
        // e.g. height 120 and margin 20 give 100, and panel[3] of 500 puts Y at 450.
        root.setY(panel[3] - closeBtnHeight / 2);
        return true; // Swipe processed
    }
}
