/*
 * Builds layout D notification views, in which a neck view is sized to the block height and the
 * starter icon is removed, and repositions a built view while it is swiped. The attribution
 * overload reuses the plain overload, then sizes and fills the attribution texts. handleSwipe
 * aligns the neck to the top, bottom or vertical centre depending on where the swiped slider child
 * sits in the slider, moves the notification relative to rawX[3], and reports whether the neck
 * alignment changed. createView is protected so LayoutDExtendedTemplateBuilder can add its play
 * icon.
 */
package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.OutbrainNotification;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;

import java.util.Arrays;

/**
 * Builder of the notification view for layout D
 */
public class LayoutDTemplateBuilder extends TemplateBuilder {
    /**
     * Constructor to create a new LayoutDTemplateBuilder with a specific context
     *
     * @param context current context
     */
    LayoutDTemplateBuilder(final Context context) {
        super(context);
    }

    @Override
    public View buildView(AbstractNotification.NotificationDetails content) {
        bindTexts(content);
        return createView();
    }

    @Override
    public View buildView(OutbrainNotification.OutbrainTemplateData content) {
        // The cast succeeds at runtime only if content is a NotificationDetails; texts are bound
        // and the view built through the plain overload.
        View view = buildView((AbstractNotification.NotificationDetails) content);

        // Parse outbrain attributes
        View attributionViewGroup = view.findViewById(R.id.attribution_container);
        for (int id : new int[] { R.id.attribution_author, R.id.attribution_promoted }) {
            final TextView textViewAttr = (TextView) attributionViewGroup.findViewById(id);
            // Attribution author and promoted texts get the same pixel size as the title.
            textViewAttr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.layout_d_title_text_size));
        }
        bindAttribution(attributionViewGroup, content);

        return view;
    }

    protected View createView() {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_d, null, false);
        ViewGroup.LayoutParams lpCont = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lpCont);

        // neckview
        View neckView = v.findViewById(R.id.notification_neck_view);
        ViewGroup.LayoutParams neckViewLp = neckView.getLayoutParams();
        // The params object is changed in place and takes effect at the first layout of the not
        // yet attached view.
        neckViewLp.height = (int) getBlockHeight();

        ImageView imageView = (ImageView) v.findViewById(R.id.starter_icon);
        // The null check allows a layout without a starter icon; GONE also frees the icon's space.
        if(imageView != null){
            imageView.setVisibility(View.GONE);
        }

        // Message -> Title
        final TextView textViewTime = findTitleView(v);
        textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.layout_d_title_text_size));

        fitImage(findImageView(v), mContext.getResources().getDimension(R.dimen.layout_d_main_container_width),
                mContext.getResources().getDimension(R.dimen.layout_d_main_container_height));

        // parent container
        findOpenContainer(v).setBackgroundResource(R.drawable.notification_layout_c_bg_drawable);

        // Close button
        findCloseButton(v);

        return v;
    }

    @Override
    public boolean handleSwipe(View notification, int[] rawX, SliderChild swipedNotification, SliderPanel slider) {
        // Views from other layouts have no neck view, so false is returned and nothing is moved.
        View neckView = notification.findViewById(R.id.notification_neck_view);
        if (neckView == null) {
            return false;
        }
        RelativeLayout.LayoutParams notificationLayoutParams = (RelativeLayout.LayoutParams) neckView.getLayoutParams();
        // Recreate params
        RelativeLayout.LayoutParams newNotificationLayoutParams = new RelativeLayout.LayoutParams(notificationLayoutParams.width,
                notificationLayoutParams.height);
        newNotificationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Example: a child at y 0 counts as first; a child at y 200 with height 100 in a slider of
        // content size 300 counts as last; any other position is treated as middle.
        if (swipedNotification.getY() == 0) {
            // This is the first view
            newNotificationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            notification.setY(rawX[3] - (swipedNotification.getHeight()) / 2);
        } else if (swipedNotification.getY() + swipedNotification.getHeight() == slider.getContentSize()) {
            // This is the last view
            newNotificationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Example: rawX[3] of 250, child height 100 and notification height 120 put the
            // notification at 250 + 50 - 120 = 180.
            notification.setY(rawX[3] + (swipedNotification.getHeight()) / 2 - notification.getHeight());
        } else {
            newNotificationLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            notification.setY(rawX[3] - notification.getHeight() / 2);
        }

        neckView.setLayoutParams(newNotificationLayoutParams);

        // True only when the new rule set differs from the old one, meaning the neck changed
        // alignment.
        return !Arrays.equals(notificationLayoutParams.getRules(), newNotificationLayoutParams.getRules());
    }
}
