package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.OutbrainNotification;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;
import com.evririo.lockscreen.ui.viewWithTouch.ChildRelativeLayout;

/**
 * Builder of the notification view for layout I
 */
public class LayoutITemplateBuilder extends TemplateBuilder {
    /**
     * Constructor to create a new LayoutITemplateBuilder with a specific context
     *
     * @param context current context
     */
    LayoutITemplateBuilder(final Context context) {
        super(context);
    }



    @Override
    public View buildView(AbstractNotification.NotificationDetails content) {
        bindTexts(content);
        // false makes buildLayout hide the attribution logo, author and promoted views.
        return buildLayout(false);
    }

    @Override
    public View buildView(OutbrainNotification.OutbrainTemplateData content) {
        bindTexts(content);
        final View view = buildLayout(true);
        // OutBrain specific bindings
        ChildRelativeLayout crl = (ChildRelativeLayout) view.findViewById(R.id.attribution_container);

        // Attribution is bound before the click listener is attached to the views inside the
        // container.
        bindAttribution(crl, content);

        // One listener is shared by all four attribution views. Each must implement
        // GestureHost or the cast fails.
        ClickListener<View> clickListener = createAttributionClickListener();

        for (int id : new int[] { R.id.attribution_author, R.id.attribution_logo, R.id.attribution_promoted, R.id.attribution_merchant_logo }) {
            GestureHost attributionView = (GestureHost) crl.findViewById(id);
            attributionView.getGestureController().setClickListener(clickListener);
        }


        return view;
    }

    private View buildLayout(boolean isOutbrain) {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_i, null, false);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // getFraction with base and pbase of 1 returns the resource's fraction as is; a ratio of
        // 0.9 on a 1080 px screen would give 972 px.
        int width = (int) (metrics.widthPixels * mContext.getResources().getFraction(R.fraction.layout_i_width_ratio, 1, 1));

        // Container
        ViewGroup.LayoutParams lpCont = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lpCont);

        float height = getBlockHeight();
        RelativeLayout relativeParentContainer = (RelativeLayout) v.findViewById(R.id.main_notification_container);
        ViewGroup.LayoutParams parentContainerParam = relativeParentContainer.getLayoutParams();
        // Block height is truncated to whole pixels.
        parentContainerParam.height = (int) height;
        relativeParentContainer.setLayoutParams(parentContainerParam);

        ImageView imageHolder = (ImageView) v.findViewById(R.id.notification_image);
        // New params replace any rules the image had in XML; the width given here is overwritten
        // just below.
        RelativeLayout.LayoutParams parama = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image is square and sized from the full screen width, not the scaled container
        // width: 1080 px gives 275 px.
        int size = (int)(metrics.widthPixels * 0.255);
        parama.height = size;
        parama.width = size;

        imageHolder.setLayoutParams(parama);
        imageHolder.setImageBitmap(bitmap);

        // Message -> Title
        findTitleView(v);

        // Parent container
        findOpenContainer(v);

        // Close button
        findCloseButton(v);

        // Hidden only for plain content, so attribution content keeps these views.
        if(!isOutbrain){
            hideLogo(v);
            hideAuthor(v);
            hidePromoted(v);
        }
        return v;
    }

}
