/*
 * Builds layout C notification views at the fixed size given by layout_c_width and
 * layout_c_height, fitting the image to that same size. createView is protected so
 * LayoutCExtendedTemplateBuilder can call it and then show its play icon; both buildView overloads
 * bind texts before inflating.
 */
package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.OutbrainNotification;

/**
 * Builder of the notification view for layout C
 */
public class LayoutCTemplateBuilder extends TemplateBuilder {

    /**
     * Constructor to create a new LayoutCTemplateBuilder with a specific context
     *
     * @param context current context
     */
    LayoutCTemplateBuilder(final Context context) {
        super(context);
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
        // For attribution content the starter icon is set INVISIBLE, which keeps its space in the
        // layout; this comes after createView, so it is the visibility the returned view carries.
        ImageView imageView = (ImageView) view.findViewById(R.id.starter_icon);
        imageView.setVisibility(View.INVISIBLE);

        return view;
    }

    protected View createView() {

        final View v = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_c, null, false);

        // getDimension returns float pixels, and the int casts drop any fraction.
        ViewGroup.LayoutParams lpCont = new ViewGroup.LayoutParams(
                (int) mContext.getResources().getDimension(R.dimen.layout_c_width),
                (int) mContext.getResources().getDimension(R.dimen.layout_c_height));
        v.setLayoutParams(lpCont);

        findStarterIcon(v);

        findTitleView(v);

        fitImage(findImageView(v), mContext.getResources().getDimension(R.dimen.layout_c_width), mContext.getResources().getDimension(R.dimen.layout_c_height));

        findOpenContainer(v);

        findCloseButton(v);

        return v;
    }
}
