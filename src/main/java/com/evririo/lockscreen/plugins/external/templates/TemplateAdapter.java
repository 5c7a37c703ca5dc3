/*
 * Default template for plugin content and base of RecommendationAdapter. createItem maps one
 * Bundle's text, color, link and image keys onto a PluginContent, and getView binds an item to a
 * recycled row of the layout named by layoutResId. Each row gets text colors from the item or from
 * color resources, a background color or the list_item drawable, a click handler when the item has
 * a link, a main image, and a strip of images fetched through BitmapResolver. Subclasses change
 * the look through layoutResId, layoutItem and createItem.
 */
package com.evririo.lockscreen.plugins.external.templates;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.external.PluginContent;
import com.evririo.lockscreen.plugins.rss.FeedUtils;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.ImageViewTarget;
import com.evririo.lockscreen.utils.Logger;
import com.handmark.pulltorefresh.library.internal.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends BaseContentAdapter {

    protected static final String TAG = TemplateAdapter.class.getSimpleName();

    /**
     * Read only when a row is first inflated, so a subclass must assign it in its constructor, as
     * RecommendationAdapter does.
     */
    protected int layoutResId = R.layout.template_1;

    /**
     * Sent along with every link click to the coupon-click report.
     */
    private String trackingKey = "";

    public TemplateAdapter(final String trackingKey) {
        this.trackingKey = trackingKey;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The ViewHolder is filled once per inflated row and reused by recycled rows, so every
        // bind below sets or clears each view's state.
        if (convertView == null) {
            convertView = View.inflate(context, layoutResId, null);
            holder = new ViewHolder();
            holder.title1View = (TextView) convertView.findViewById(R.id.title1);
            holder.title2View = (TextView) convertView.findViewById(R.id.title2);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            holder.itemTextView = (TextView) convertView.findViewById(R.id.itemtext);
            // This id is looked up through com.facebook.R, so the layout's image view must carry
            // that id.
            holder.image = (ImageView) convertView.findViewById(com.facebook.R.id.image);
            holder.stripLayout = (LinearLayout) convertView.findViewById(R.id.xptemplate_1_strip);
            holder.dividerView = convertView.findViewById(R.id.divider);
            holder.clickableView= convertView.findViewById(R.id.ll0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PluginContent item = getContentItem(i);

        // Color pairing: title1 uses getTextColor, title2 getLinkColor, the subtitle
        // getBackgroundColor and the item text getBorderColor. These match the bundle keys
        // title1Color, title2Color, subtitleColor and itemTextColor read in createItem.
        FeedUtils.setTextOrHide(holder.title1View, item.getTitle());
        applyTextColor(holder.title1View, item.getTextColor(), R.color.template_1_title1);

        FeedUtils.setTextOrHide(holder.title2View, item.getText());
        applyTextColor(holder.title2View, item.getLinkColor(), R.color.template_1_title2);

        FeedUtils.setTextOrHide(holder.subtitleView, item.getSubtitle());
        applyTextColor(holder.subtitleView, item.getBackgroundColor(), R.color.template_1_subtitle);

        FeedUtils.setTextOrHide(holder.itemTextView, item.getCaption());
        applyTextColor(holder.itemTextView, item.getBorderColor(), R.color.template_1_itemtext);

        // The divider shows only when the item has a highlight color, which comes from the bundle
        // key "dividerColor".
        applyBackgroundColor(holder.dividerView, item.getHighlightColor());
        // The whole row's background comes from the item's title color, which comes from the
        // bundle key "backgroundColor".
        applyBackground(convertView, item);

        final Uri linkUri = item.getLinkUri();
        // Cleared so that a recycled row doesn't keep opening the previous item's link.
        if (linkUri == null) {
            holder.clickableView.setOnClickListener(null);
        } else {
            holder.clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent in = new Intent(Intent.ACTION_VIEW, linkUri);
                    // context is the Application, and starting an Activity from a non-Activity
                    // context requires FLAG_ACTIVITY_NEW_TASK.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                    GA.getInstance(context).reportCouponClick(trackingKey, "");
                }
            });
        }
        // The link is also stored on the first title view, and is null when absent, so recycled
        // rows drop the old one.
        holder.title1View.setTag(linkUri);

        final Uri sourceUri = item.getImageUri();
        if (sourceUri != null) {
            // Requested asynchronously with an ImageViewTarget for this image view; whatever
            // resolveBitmapFromSource returns right away is handed to setBitmapWithLoading.
            ViewUtils.setBitmapWithLoading(holder.image,
                    BitmapResolver.getInstance().resolveBitmapFromSource(
                            sourceUri.toString(),
                            BitmapResolver.FetchMode.ASYNCHRONOUS,
                            null,
                            new ImageViewTarget(holder.image)));
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // A new token on each bind lets strip callbacks from an earlier bind of this recycled row
        // see that the row has moved on, and drop their bitmap.
        final Object stripToken = new Object();
        holder.stripLayout.setTag(stripToken);
        final Uri[] uris = item.getUris();
        if (uris != null) {
            holder.stripLayout.setVisibility(View.VISIBLE);
            int size = uris.length;
            // Views are added only once a bitmap is in hand, either right away or from the
            // callback. Failed or pending loads therefore leave no slot, and the order follows
            // arrival.
            holder.stripLayout.removeAllViews();
            for (int j=0; j < size; j++) {
                final Uri uri = uris[j];
                final ImageView iv = new ImageView(context);
                final LinearLayout.LayoutParams iv_param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                iv_param.setMargins(1, 1, 1, 1);
                iv.setLayoutParams(iv_param);
                iv.setTag(sourceUri);
                iv.setScaleType(ImageView.ScaleType.FIT_START);
                // Null entries, and URIs whose string form is empty, get no view.
                if ((uri != null) && (!TextUtils.isEmpty(uri.toString()))) {
                    final ViewHolder finalHolder = holder;
                    // A bitmap returned right away is added below. Otherwise the callback adds it
                    // later, if the token still matches.
                    Bitmap bitmap =
                            BitmapResolver.getInstance().resolveBitmapFromSource(
                                uri.toString(),
                                BitmapResolver.FetchMode.ASYNCHRONOUS,
                                null,
                                new BitmapResolver.BitmapCallback() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                        if (finalHolder.stripLayout.getTag() != stripToken) {
                                            return;
                                        }
                                        iv.setImageBitmap(bitmap);
                                        finalHolder.stripLayout.addView(iv);
                                        // Each late strip image calls notifyDataSetChanged on the
                                        // host, so the list redraws with it.
                                        getHost().notifyDataSetChanged();
                                    }

                                    @Override
                                    public ImageView getImageView() {
                                        return null;
                                    }
                                });
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                        holder.stripLayout.addView(iv);
                    }
                }
            }
        } else {
            holder.stripLayout.setVisibility(View.GONE);
        }
        // Hook for the row's layout params: the default is full width and wrapped height, and
        // RecommendationAdapter uses the host's size instead.
        layoutItem(convertView);
        return convertView;
    }

    /**
     * A null override selects the color resource, for example R.color.template_1_title1 for the
     * first title.
     */
    protected void applyTextColor(TextView textView, Integer overrideColor, int defaultColor) {

        if (overrideColor != null) {
            textView.setTextColor(overrideColor);
        } else {
            textView.setTextColor(ContextCompat.getColor(context, defaultColor));
        }
    }

    /**
     * Unlike the text colors there is no default here: without a color the view is set to GONE and
     * takes no space.
     */
    private static void applyBackgroundColor(View textView, Integer overrideColor) {
        if (overrideColor != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundColor(overrideColor);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * A title color paints a flat background; otherwise the list_item drawable is applied through
     * ViewCompat.
     */
    @TargetApi(16)
    private void applyBackground(View textView, PluginContent content) {
        if (content.getTitleColor() != null) {
            textView.setBackgroundColor(content.getTitleColor());
        } else {
            ViewCompat.setBackground(textView, context.getResources().getDrawable(R.drawable.list_item));
        }
    }

    protected void layoutItem(View widget) {
        widget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every bundle becomes one item in input order, so position i in getView is content[i].
     * Earlier items are replaced.
     */
    @Override
    public void setContentBundles(Bundle[] content) {
        List<PluginContent> contentList = new ArrayList<>();
        for (Bundle bundle: content) {
            final PluginContent item = createItem(bundle);
            contentList.add(item);
        }
        contentItems = contentList.toArray(new PluginContent[contentList.size()]);
    }

    /**
     * Protected so that a subclass can read more keys or map them differently. Each color key is
     * applied only when non-empty. An IllegalArgumentException from a setter is logged, the item
     * is kept, and the next key is tried.
     */
    protected PluginContent createItem(final Bundle bundle) {

        final PluginContent item = new PluginContent();

        // The "backgroundColor" value goes to setTitleColor, which applyBackground reads as the
        // row background.
        final String backgroundColor = bundle.getString("backgroundColor");
        if (!TextUtils.isEmpty(backgroundColor)) {
            try {
                item.setTitleColor(backgroundColor);
            } catch (IllegalArgumentException iae) {
                Logger.warning(TAG, "invalid color: " + backgroundColor, iae);
            }
        }

        final String title1Color = bundle.getString("title1Color");
        if (!TextUtils.isEmpty(title1Color)) {
            try {
                item.setTextColor(title1Color);
            } catch (IllegalArgumentException iae) {
                Logger.warning(TAG, "invalid color: " + title1Color, iae);
            }
        }

        final String title2Color = bundle.getString("title2Color");
        if (!TextUtils.isEmpty(title2Color)) {
            try {
                item.setLinkColor(title2Color);
            } catch (IllegalArgumentException iae) {
                Logger.warning(TAG, "invalid color: " + title2Color, iae);
            }
        }

        final String subtitleColor = bundle.getString("subtitleColor");
        if (!TextUtils.isEmpty(subtitleColor)) {
            try {
                item.setBackgroundColor(subtitleColor);
            } catch (IllegalArgumentException iae) {
                Logger.warning(TAG, "invalid color: " + subtitleColor, iae);
            }
        }

        final String itemTextColor = bundle.getString("itemTextColor");
        if (!TextUtils.isEmpty(itemTextColor)) {
            try {
                item.setBorderColor(itemTextColor);
            } catch (IllegalArgumentException iae) {
                Logger.warning(TAG, "invalid color: " + itemTextColor, iae);
            }
        }

        final String dividerColor = bundle.getString("dividerColor");
        if (!TextUtils.isEmpty(dividerColor)) {
            try {
                item.setHighlightColor(dividerColor);
            } catch (IllegalArgumentException iae) {
                Logger.warning(TAG, "invalid color: " + dividerColor, iae);
            }
        }

        // "title2" feeds setText and "itemText" feeds setCaption; getView shows them in the second
        // title view and the item text view.
        item.setTitle(bundle.getString("title1"));
        item.setText(bundle.getString("title2"));

        // The Uri casts require these keys to hold Uri values or nothing.
        item.setImageUri((Uri) bundle.getParcelable("imageUrl"));
        item.setCaption(bundle.getString("itemText"));
        item.setSubtitle(bundle.getString("subtitle"));
        item.setLinkUri((Uri) bundle.getParcelable("onClickLink"));

        Parcelable[] parcelableArray = bundle.getParcelableArray("imageUrlArray");
        // An absent or empty array leaves setUris uncalled, and getView hides the strip when
        // getUris() is null.
        if (parcelableArray != null && parcelableArray.length > 0) {
            Uri[] imageStripUris = new Uri[parcelableArray.length];
            for (int i = 0; i < parcelableArray.length; i++) {
                imageStripUris[i] = (Uri) parcelableArray[i];
            }
            item.setUris(imageStripUris);
        }
        return item;
    }

}
