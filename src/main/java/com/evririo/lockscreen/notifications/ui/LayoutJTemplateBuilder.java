/*
 * Builds layout J notification views sized from the display width and the block height, and
 * replaces the base primary handler list with a single PageCurlAnimation. Width-based values set
 * the container width, title width and the attribution container and starter icon positions, while
 * height-based values set the container height and the close and title margins. The attribution
 * overload binds attribution and then hides the starter icon. Close clicks go to an extended-area
 * view instead of the visible close icon.
 */
package com.evririo.lockscreen.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.OutbrainNotification;
import com.evririo.lockscreen.notifications.animation.PageCurlAnimation;
import com.evririo.lockscreen.ui.ImageQuad;
import com.evririo.lockscreen.ui.viewWithTouch.ChildImageView;

/**
 * Builder of the notification view for layout J
 */
public class LayoutJTemplateBuilder extends TemplateBuilder {

    /**
     * Constructor to create a new TemplateBuilder with a specific context
     *
     * @param context current context
     */
    LayoutJTemplateBuilder(Context context) {
        super(context);
        // Clearing first leaves PageCurlAnimation as the only primary handler.
        primaryHandlers.clear();
        primaryHandlers.add(new PageCurlAnimation());
    }

    @Override
    public View buildView(AbstractNotification.NotificationDetails content) {
        bindTexts(content);
        return createView();
    }

    @Override
    public View buildView(OutbrainNotification.OutbrainTemplateData content) {
        bindTexts(content);
        final View view = createView();
        bindAttribution(view.findViewById(R.id.attribution_container), content);
        ImageView imageView = (ImageView) view.findViewById(R.id.starter_icon);
        imageView.setVisibility(View.INVISIBLE);

        return view;
    }

    protected View createView() {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_j, null, false);

        // mContext must be an Activity here, otherwise the cast throws ClassCastException.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;

        // With width 1080 and block height 200 the container is 885 x 260 px.
        float height = getBlockHeight();
        // Container
        v.setLayoutParams(new ViewGroup.LayoutParams((int) (0.82f * width), (int) (1.3f * height)));

        RelativeLayout.LayoutParams lpClose = (RelativeLayout.LayoutParams) v.findViewById(R.id.close_notification_id).getLayoutParams();
        // Close margins follow the block height: 33 px top and 13 px right at height 200.
        lpClose.topMargin = (int) (0.167f * height);
        lpClose.rightMargin = (int) (0.067f * height);

        RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) v.findViewById(R.id.notification_title).getLayoutParams();
        // Title width follows the screen width, 507 px at 1080, while its margins follow the
        // height, 20 px left and 30 px top and bottom at 200.
        titleParam.width = (int) (0.47f * width);
        titleParam.leftMargin = (int) (0.1f * height);
        titleParam.topMargin = (int) (0.15f * height);
        titleParam.bottomMargin = (int) (0.15f * height);


        RelativeLayout.LayoutParams lpAtrContainer = (RelativeLayout.LayoutParams) v.findViewById(R.id.attribution_container).getLayoutParams();
        // At width 1080 the attribution container is 320 px high and 247 px wide.
        lpAtrContainer.height = (int) (0.2962963f * width);
        lpAtrContainer.width = (int) (0.2296f * width);
        lpAtrContainer.leftMargin = (int) (0.5324074f * width);
        lpAtrContainer.topMargin = (int) (0.009259259f * width);

        TextView promotedText = (TextView) v.findViewById(R.id.attribution_promoted);
        promotedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.018518519f * width);

        RelativeLayout.LayoutParams lplogo = (RelativeLayout.LayoutParams) ((ImageView)v.findViewById(R.id.starter_icon)).getLayoutParams();
        // The cast requires the starter icon to be an ImageView; only its left margin changes.
        lplogo.leftMargin = (int) (0.5046296f * width);


        // Message -> Title
        findTitleView(v);

        // Starter icon
        findStarterIcon(v);

        ImageQuad imageHolder = (ImageQuad) v.findViewById(R.id.notification_image);
        // As in layout H, the ImageQuad receives the base bitmap directly, without fitImage.
        imageHolder.setBitmap(bitmap);

        // Parent container
        findOpenContainer(v);

        // Close button
        findCloseButton(v);

        return v;
    }

    @Override
    protected ChildImageView findCloseButton(View view) {
        // The touch listener goes to the extended-area view, which must be a ChildImageView, not
        // to close_notification_id whose margins were set in createView.
        ChildImageView button = (ChildImageView) view.findViewById(R.id.close_notification_extended_area_id);
        button.getGestureController().setClickListener(touchListener);

        return button;
    }


}
