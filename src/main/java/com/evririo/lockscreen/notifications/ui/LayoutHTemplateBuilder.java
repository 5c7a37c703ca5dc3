/*
 * Builds layout H notification views whose sizes all derive from the default display width in
 * pixels rather than from dimension resources, and replaces the base primary handler list with a
 * single SpriteTrailAnimation. The attribution overload binds attribution and then hides the
 * starter icon. Close clicks go to a separate extended-area view rather than to the visible close
 * icon sized in createView.
 */
package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.OutbrainNotification;
import com.evririo.lockscreen.notifications.animation.SpriteTrailAnimation;
import com.evririo.lockscreen.ui.ImageQuad;
import com.evririo.lockscreen.ui.viewWithTouch.ChildImageView;

/**
 * Builder of the notification view for layout H
 */
public class LayoutHTemplateBuilder extends TemplateBuilder {

    /**
     * Constructor to create a new TemplateBuilder with a specific context
     *
     * @param context current context
     */
    LayoutHTemplateBuilder(Context context) {
        super(context);
        // Clearing first leaves SpriteTrailAnimation as the only primary handler.
        primaryHandlers.clear();
        primaryHandlers.add(new SpriteTrailAnimation(context));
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
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Every size below scales with this width; on a 1080 px display the container is 518 x 486
        // px.
        int width = size.x;

        final View v = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_h, null, false);

        // Container
        ViewGroup.LayoutParams lpCont = new ViewGroup.LayoutParams((int) (0.48 * width), (int) (0.45 * width));
        v.setLayoutParams(lpCont);

        View attributionContainer = v.findViewById(R.id.attribution_container);
        // These params are edited in place before the view is attached, so they apply at its first
        // layout; the cast needs the container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) attributionContainer.getLayoutParams();
        // At width 1080 this gives height 320, width 408, left margin 40 and top margin 16.
        lp.height = (int) (0.2962963f * width);
        lp.width = (int) (0.378 * width);
        lp.leftMargin = (int) (0.037037037f * width);
        lp.topMargin = (int) (0.014814815f * width);

        TextView promotedTextView = (TextView) v.findViewById(R.id.attribution_promoted);
        promotedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.02037037f * width);

        RelativeLayout.LayoutParams lpAuthor = (RelativeLayout.LayoutParams) ((TextView) v.findViewById(R.id.attribution_author)).getLayoutParams();
        lpAuthor.leftMargin = (int) (0.018518519f * width);

        TextView textView = (TextView) v.findViewById(R.id.notification_title);
        // Title text size is in pixels, 39.96 px at width 1080.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.037 * width));
        RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layParam.width = (int) (0.378 * width);
        layParam.height = (int) (0.135 * width);
        layParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams lpClose = (RelativeLayout.LayoutParams) v.findViewById(R.id.close_notification_id).getLayoutParams();
        // At width 1080 the close icon is 38 px, and the starter icon below is 1.75 times that, 66
        // px.
        int closeSize = (int) (0.0354 * width);
        lpClose.height = closeSize;
        lpClose.width = closeSize;

        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // At width 1080 the margins are 31 px from the top and 10 px from the right.
        lpClose.setMargins(0, (int) (0.0288 * width), (int) (0.01 * width), 0);

        RelativeLayout.LayoutParams lpIcon = (RelativeLayout.LayoutParams) v.findViewById(R.id.starter_icon).getLayoutParams();
        lpIcon.leftMargin = (int) (0.037037037f * width);
        lpIcon.topMargin = (int) (0.0074074073f * width);
        lpIcon.height = lpIcon.width = (int) (closeSize * 1.75);

        // Starter icon
        findStarterIcon(v);

        // Title
        findTitleView(v);

        ImageQuad imageQuad = (ImageQuad) v.findViewById(R.id.notification_image);
        // The ImageQuad receives the base bitmap directly, without fitImage.
        imageQuad.setBitmap(bitmap);

        // Parent container
        findOpenContainer(v);

        // Close button
        findCloseButton(v);

        return v;
    }

    @Override
    protected ChildImageView findCloseButton(View view) {
        // The touch listener goes to the extended-area view, which must be a ChildImageView, not
        // to close_notification_id whose size was set in createView.
        ChildImageView button = (ChildImageView) view.findViewById(R.id.close_notification_extended_area_id);
        button.getGestureController().setClickListener(touchListener);
        return button;
    }


}
