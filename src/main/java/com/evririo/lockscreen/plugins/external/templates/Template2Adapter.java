/*
 * Renders plugin content in the second template: setContentBundles turns non-null Bundles into
 * PluginContent items, and getView binds one item to a recycled template_2 row. The title and
 * subtitle go to text views and the image URI to the top avatar. The bundle bitmap and link go to
 * the top action view. In the image URI array, the first URI becomes the main layout's background
 * and the rest become weighted strip ImageViews. Every image arrives through a Picasso Target that
 * checks the bind's token first. getView reads the host's size and strip loads call
 * refreshCallback, so setHost must have run before.
 */
package com.evririo.lockscreen.plugins.external.templates;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.external.PluginContent;
import com.evririo.lockscreen.plugins.rss.FeedUtils;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class Template2Adapter extends BaseContentAdapter {

    @Override
    @SuppressLint("NewApi")
    public View getView(int i, View convertView, ViewGroup parent) {
        // Captured for the background target, which builds its BitmapDrawable only when the load
        // finishes.
        final Resources resources = Application.getInstance().getResources();
        ViewHolder holder;
        // A fresh row looks up its views once and stores them in a ViewHolder tag. A recycled row
        // reuses them, so every view below is set or cleared on each bind.
        if (convertView == null) {
            convertView = View.inflate(Application.getInstance(), R.layout.template_2, null);
            holder = new ViewHolder();
            holder.title1View = (TextView) convertView.findViewById(R.id.xptemplate_2_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.xptemplate_2_subtitle);
            holder.image = (ImageView) convertView.findViewById(R.id.xptemplate_2_top_avatar);
            holder.stripLayout = (LinearLayout) convertView.findViewById(R.id.xptemplate_2_strip);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.xptemplate_2_main);
            holder.topActionView = (ImageView) convertView.findViewById(R.id.xptemplate_2_top_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Apply rendering
        PluginContent item = contentItems[i];
        FeedUtils.setTextOrHide(holder.title1View, item.getTitle());

        FeedUtils.setTextOrHide(holder.subtitleView, item.getSubtitle());

        // A new token on every bind: loads started for the previous item of a recycled row see
        // another token when they finish, and drop their bitmap. Picasso keeps only a weak
        // reference to a Target, so the token holds this bind's targets until they fire.
        final List<Target> stripToken = new ArrayList<>();
        holder.stripLayout.setTag(stripToken);

        // top avatar image
        Uri sourceUri = item.getImageUri();
        if (sourceUri != null) {
            final ViewHolder finalHolder = holder;
            Target target = new Target() {
                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (finalHolder.stripLayout.getTag() != stripToken) {
                        return;
                    }
                    finalHolder.image.setImageBitmap(bitmap);
                    SurfaceView.getInstance().invalidateView();
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };

            stripToken.add(target);
            BitmapResolver.getInstance().getPicasso()
                .load(sourceUri.toString())
                .noFade()
                .placeholder(R.drawable.loading_padded)
                .into(target);
        } else {
            // Cleared so that a recycled row doesn't keep the previous item's avatar.
            holder.image.setImageDrawable(null);
        }

        // top action image supplied in the content bundle
        Bitmap bitmap = item.getBitmap();
        if (bitmap != null) {
            holder.topActionView.setImageBitmap(bitmap);
            //set click link
            Uri linkUri = item.getLinkUri();
            // The link is only stored as a tag. No click listener is set in this method. Set even
            // when null, so a reused view drops the previous item's link tag.
            holder.topActionView.setTag(linkUri);
        } else {
            holder.topActionView.setImageDrawable(null);
            holder.topActionView.setTag(null);
        }

        // strip of images; the first one becomes the background
        Uri[] uris = item.getUris();
        if (uris != null) {
            int size = uris.length;
            // Clears the previous item's strip. Images are added only as their loads finish, so
            // their order follows completion order, not array order.
            holder.stripLayout.removeAllViews();
            // Items made by setContentBundles carry either no array or a non-empty one, so for
            // them this check always passes.
            if (size>=1) {
                final ViewHolder finalHolder = holder;
                Target target = new Target() {
                    @Override
                    public void onBitmapFailed(Drawable drawable) {

                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (finalHolder.stripLayout.getTag() != stripToken) {
                            return;
                        }
                        //make the first image from strip as background
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(
                            resources,
                            bitmap);
                        // Only index 0 feeds this target, and that image is never added to the
                        // strip.
                        ViewCompat.setBackground(finalHolder.mainLayout, bitmapDrawable);
                        SurfaceView.getInstance().invalidateView();
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                };
                stripToken.add(target);
                BitmapResolver.getInstance().getPicasso()
                    .load(uris[0].toString())
                    .noFade()
                    .placeholder(R.drawable.loading_padded)
                    .into(target);
            }

            // One LayoutParams object is shared by every strip ImageView of this bind.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Example: with 4 URIs, the three strip images each get weight 1/3. With a single URI,
            // size - 1 is 0 and the float division gives Infinity without throwing, but the loop
            // below then creates no views.
            params.weight = 1.0f / (size - 1) ;
            // setMargins takes pixels, so these gaps don't scale with screen density.
            params.setMargins(5, 5, 5, 1);
            // Starts at 1 because index 0 is the background.
            for (int j=1; j < size; j++) {
                final Uri uri = uris[j];
                final ImageView imageView = new ImageView(Application.getInstance());
                // 255 is fully opaque on the 0 to 255 scale of ImageView.setAlpha(int).
                imageView.setAlpha(255);
                imageView.setLayoutParams(params);
                imageView.setTag(uri);
                // A null entry gets no target, and its ImageView is never added.
                if (uri != null) {
                    final ViewHolder finalHolder = holder;
                    Target target = new Target() {
                        @Override
                        public void onBitmapFailed(Drawable drawable) {

                        }

                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (finalHolder.stripLayout.getTag() != stripToken) {
                                return;
                            }
                            imageView.setImageBitmap(bitmap);
                            // The view joins the strip only once its bitmap has arrived, so a
                            // failed load leaves no empty slot.
                            finalHolder.stripLayout.addView(imageView);
                            // refreshCallback is the DelayedBitmapAdapter built in setHost; it is
                            // null if setHost hasn't run.
                            refreshCallback.onBitmapLoaded(bitmap);
                            SurfaceView.getInstance().invalidateView();
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    };

                    stripToken.add(target);
                    BitmapResolver.getInstance().getPicasso()
                        .load(uri.toString())
                        .noFade()
                        .placeholder(R.drawable.loading_padded)
                        .into(target);

                }
            }
        } else {
            holder.stripLayout.removeAllViews();
            // With no strip, the previous item's background is removed as well.
            ViewCompat.setBackground(holder.mainLayout, null);
        }
        // The row takes the host's exact width and height as RelativeLayout params.
        convertView.setLayoutParams(new RelativeLayout.LayoutParams(getHost().getWidth(), getHost().getHeight()));

        return convertView;
    }

    @Override
    public void setContentBundles(Bundle[] content) {
        // Null bundles are skipped, so positions can shift: input [a, null, b] gives two items,
        // with b at position 1.
        final List<PluginContent> contentList = new ArrayList<>();
        for (Bundle loadedContent: content) {
            if (loadedContent != null) {
                final PluginContent item = new PluginContent();
                // The "backgroundColor" value is stored through setTitleColor, and only null skips
                // the call. An IllegalArgumentException from the setter is logged, and the item is
                // still kept.
                final String backgroundColor = loadedContent.getString("backgroundColor");
                if (backgroundColor != null) {
                    try {
                        item.setTitleColor(backgroundColor);
                    } catch (IllegalArgumentException iae) {
                        Logger.warning("Template2ContentHolder", "invalid color: " + backgroundColor, iae);
                    }
                }
                item.setTitle(loadedContent.getString("title1"));
                item.setSubtitle(loadedContent.getString("subtitle"));
                final Parcelable bitmap = loadedContent.getParcelable("backgroundImage");
                // The value must be a Bitmap or null. Null leaves the top action view without an
                // image or link.
                item.setBitmap((Bitmap) bitmap);

                // Both keys must hold a Uri or nothing; any other Parcelable fails the cast.
                item.setImageUri((Uri) loadedContent.getParcelable("imageUrl"));
                item.setLinkUri((Uri) loadedContent.getParcelable("onClickLink"));

                Parcelable[] parcelableArray = loadedContent.getParcelableArray("imageUrlArray");
                // An absent or empty array leaves setUris uncalled, and getView handles the
                // resulting null strip by clearing the strip and background.
                if (parcelableArray != null && parcelableArray.length > 0) {
                    Uri[] imageStripUris = new Uri[parcelableArray.length];
                    for (int i = 0; i < parcelableArray.length; i++) {
                        imageStripUris[i] = (Uri) parcelableArray[i];
                    }
                    item.setUris(imageStripUris);
                }
                contentList.add(item);
            }
        }
        // Replaces any earlier items completely.
        contentItems = contentList.toArray(new PluginContent[contentList.size()]);
    }
}
