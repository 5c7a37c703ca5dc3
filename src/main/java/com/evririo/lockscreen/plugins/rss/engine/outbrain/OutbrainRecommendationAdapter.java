/*
 * Backs the recommendation grid with an in-memory list that only grows by appending pages or is
 * emptied with clear; both changes notify observers. getView recycles rows and keeps a
 * RecommendationViewHolder in each row's tag. That holder also serves as the Picasso target, so
 * image loading callbacks update the row's image view directly. The list position is used both as
 * the item index and as the item id.
 */
package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Typefaces;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class OutbrainRecommendationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Appended to in page order, so an adapter position is the index into this list.
     */
    private final List<OBRecommendation> recommendations;
    private Typefaces typeface;

    @Override
    public Object getItem(final int position) {
        return getRecommendation(position);
    }

    public OutbrainRecommendationAdapter(final Context context) {
        mContext = context;
        typeface = Typefaces.WhitneyMedium;
        recommendations = new ArrayList<OBRecommendation>();
    }

    @Override
    public int getCount() {
        return recommendations.size();
    }

    public OBRecommendation getRecommendation(final int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after clear and are not stable across reloads.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View convertedView;
        if (convertView == null) {
            convertedView = LayoutInflater.from(mContext).inflate(R.layout.rss_outbrain_item, parent, false);
        } else {
            convertedView = convertView;
        }
        // A recycled row already carries its holder, while a newly inflated row has no tag, so the
        // view lookups and typeface setup run once per row.
        RecommendationViewHolder viewHolder = (RecommendationViewHolder) convertedView.getTag();
        if (viewHolder == null) {
            viewHolder = new RecommendationViewHolder();
            AnimatedImageView animatedImageView = (AnimatedImageView) (convertedView.findViewById(R.id.rss_image));
            animatedImageView.setSquareType(1);
            animatedImageView.setScaleFactor(0.5F);
            viewHolder.image = animatedImageView;

            viewHolder.titleView = (TextView) convertedView.findViewById(R.id.rss_title);
            viewHolder.titleView.setTypeface(typeface.getInstance(mContext));

            viewHolder.descriptionView = (TextView) convertedView.findViewById(R.id.rss_description);
            viewHolder.descriptionView.setTypeface(typeface.getInstance(mContext));
            convertedView.setTag(viewHolder);
        }
        OBRecommendation recommendation = recommendations.get(position);
        viewHolder.titleView.setText(recommendation.getContent());
        viewHolder.descriptionView.setText(OutbrainHelper.getSourceText(recommendation));
        // The holder is the Target, and Picasso keeps targets only weakly. The row's tag holds it
        // strongly, so it stays alive. Loading into the same holder on reuse replaces that row's
        // earlier request.
        BitmapResolver.getInstance().getPicasso().load(recommendation.getThumbnail().getUrl()).noFade().placeholder(R.drawable.loading_padded).into(viewHolder);
        return convertedView;
    }


    /**
     * Appends rather than replaces, so successive pages pile up until clear is called.
     */
    public void addRecommendations(List<OBRecommendation> rssItems) {
        this.recommendations.addAll(rssItems);
        notifyDataSetChanged();
    }

    public void clear() {
        recommendations.clear();
        notifyDataSetChanged();
    }

    /**
     * The holder doubles as the Picasso Target for its own image view, so the image a callback
     * sets always lands in the row that asked for it.
     */
    static class RecommendationViewHolder implements Target {
        ImageView image;
        TextView titleView;
        TextView descriptionView;

        @Override
        public void onPrepareLoad(final Drawable drawable) {
            // Clears the bitmap while loading; the placeholder drawable Picasso passes in is not
            // used here.
            ViewUtils.setBitmapWithLoading(image, (Bitmap)null);
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
            ViewUtils.setBitmapWithLoading(image, bitmap);
            image.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapFailed(final Drawable drawable) {
            // INVISIBLE rather than GONE keeps the image's space in the row layout.
            image.setVisibility(View.INVISIBLE);
        }
    }
}
