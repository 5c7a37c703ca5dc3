/*
 * Builds layout E notification views: a square container whose two sides both come from
 * layout_e_width, with the image fitted to that square and the open container and close button
 * looked up. The attribution overload delegates to the plain one, so attribution content is bound
 * only as texts and no attribution container is filled.
 */
package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.OutbrainNotification;

/**
 * Builder of the notification view for layout E
 */
public class LayoutETemplateBuilder extends TemplateBuilder {
    /**
     * Constructor to create a new LayoutETemplateBuilder with a specific context
     *
     * @param context current context
     */
    LayoutETemplateBuilder(final Context context) {
        super(context);
    }

    @Override
    public View buildView(AbstractNotification.NotificationDetails content) {
        bindTexts(content);
        return createView();
    }

    @Override
    public View buildView(OutbrainNotification.OutbrainTemplateData content) {
        return buildView((AbstractNotification.NotificationDetails)content);
    }

    private View createView() {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_e, null, false);

        // Container
        ViewGroup.LayoutParams lpCont = new ViewGroup.LayoutParams((int) mContext.getResources().getDimension(R.dimen.layout_e_width), (int) mContext
                .getResources().getDimension(R.dimen.layout_e_width));
        // Inflation used a null root, so these params replace the XML root's size.
        v.setLayoutParams(lpCont);

        fitImage(findImageView(v), mContext.getResources().getDimension(R.dimen.layout_e_width) , mContext.getResources().getDimension(R.dimen.layout_e_width));

        // Parent container
        findOpenContainer(v);

        // Close button
        findCloseButton(v);

        return v;
    }


}
