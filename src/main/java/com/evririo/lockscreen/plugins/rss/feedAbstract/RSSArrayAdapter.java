/*
 * Presents a fixed list of feed articles as list rows; the constructor copies the given list, so
 * later changes to the caller's list are not shown. getView inflates a layout chosen by the
 * article's view type and caches its child views in a ViewHolder kept as the row's tag. It then
 * binds the title, description, date, rating stars and an image that Picasso loads into that
 * holder. Each bind also installs a click listener that opens the article and pre-draw listeners
 * that queue impression URLs. The holder remembers the last listener, so recycled rows swap
 * listeners rather than stack them.
 */
package com.evririo.lockscreen.plugins.rss.feedAbstract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.plugins.rss.FeedUtils;
import com.evririo.lockscreen.plugins.utils.ImpressionCache;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.statistics.FeedImpressionCache;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Typefaces;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An {@link RSSArrayAdapter} is an interface between Android views and msgs.
 */
public class RSSArrayAdapter extends BaseFeedAdapter {
    /**
     * Minimum loaded image size; an image narrower or shorter than this is hidden.
     */
    private static final ImageSize THUMB_IMAGE_SIZE = new ImageSize(50, 50);

    /**
     * Each constant's ordinal is the adapter's item view type. The three constants therefore give
     * three types, even though NORMAL and PROMOTED inflate the same layout.
     */
    public enum ViewType {
        NORMAL      (R.layout.rss_item),
        FOOTER      (R.layout.rss_item_footer),
        PROMOTED    (R.layout.rss_item);

        public final int viewResId;

        private ViewType(int viewResId) {
            this.viewResId = viewResId;
        }
    }

	private static final ImageSize LARGE_IMAGE_SIZE = new ImageSize (200, 200);

    private static String TAG = RSSArrayAdapter.class.getSimpleName();
	private ArrayList<FeedArticle> mItems;
    private Context mContext;
    private final RssFeed.FeedDisplayOptions displayOptions;
    protected Typefaces bodyTypeface, mediumTypeface, lightTypeface;
    private String packageName;
    private Integer pluginId;

    public RSSArrayAdapter(Context context, List<FeedArticle> items,
            RssFeed.FeedDisplayOptions displayOptions, String packageName, Integer pluginId) {
		super ();
		mItems = new ArrayList<FeedArticle> ();
		mContext = context;
        this.displayOptions = displayOptions;
        bodyTypeface = Typefaces.WhitneyBook;
        mediumTypeface = Typefaces.WhitneyMedium;
        lightTypeface = Typefaces.WhitneyLight;
        this.pluginId = pluginId;
        this.packageName = packageName;
		mItems = new ArrayList<> (items);
	}

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report -1, the value of AdapterView.ITEM_VIEW_TYPE_IGNORE.
        return position < getCount() ? mItems.get(position).getViewType().ordinal() : -1;
    }

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public int countNewerThan(long time) {
		// Counts only strictly newer items; an item created exactly at time is not counted.
		int result = 0;
		for (FeedArticle msg : mItems) {
			if (msg.getCreatedMillis() > time) {
				result++;
			}
		}
		return result;
	}

    @Override
    public long getLatestTime() {
        long maxTime = 0;
        for (FeedArticle msg : mItems) {
            maxTime = (msg.getCreatedMillis() > maxTime) ? msg.getCreatedMillis() : maxTime;
        }
        return maxTime;
    }

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		final FeedArticle article = mItems.get(position);
        ViewHolder cache;

        // A recycled row keeps its ViewHolder in the tag. The list reuses views only within the
        // same view type, so the row's layout matches this article's.
        if (convertView != null) {
            cache = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, article.getViewType().viewResId, null);
            cache = new ViewHolder();

            cache.titleView = (TextView) convertView.findViewById(R.id.rss_title);
            cache.descriptionView = (TextView) convertView.findViewById(R.id.rss_description);
            cache.image = (ImageView) convertView.findViewById(R.id.rss_image);
            cache.dateView = (TextView) convertView.findViewById(R.id.rss_date);
            cache.ratingView = (LinearLayout) convertView.findViewById(R.id.rss_rating);
            convertView.setTag(cache);
        }
        FeedUtils.setTextOrHide(cache.titleView, article.getTitle());
        cache.titleView.setTypeface(mediumTypeface.getInstance(mContext));

        FeedUtils.setTextOrHide(cache.descriptionView, article.getDesc());
        cache.descriptionView.setTypeface(bodyTypeface.getInstance(mContext));

        String dateText = null;
        // PROMOTED rows always show their promoted text. Other rows show the formatted creation
        // date only when the display options ask for it.
        if (article.getViewType() == ViewType.PROMOTED) {
            dateText = article.getPromotedText();
        } else if (displayOptions.isDisplayDate) {
            dateText = FeedUtils.formatDateTime(mContext, article.getCreated());
        }

        if (!TextUtils.isEmpty(dateText)) {
            FeedUtils.setTextOrHide(cache.dateView, dateText);
            cache.dateView.setTypeface(lightTypeface.getInstance(mContext));
        } else {
            // INVISIBLE rather than GONE keeps the date's space in the row.
            cache.dateView.setVisibility(View.INVISIBLE);
        }

        // Only runs when assertions are enabled: shows the rating next to the title
        assert new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return bindTitleWithRating();
            }

            public Boolean bindTitleWithRating() {
                // Replaces the title set above with the title and rating, such as "Headline ~
                // 4.5", or "Headline ~ null" when there is no rating. It returns true, so the
                // assertion never fails.
                FeedUtils.setTextOrHide(cache.titleView, article.getTitle() + " ~ " + article.getRating());
                return true;
            }
        }.bindTitleWithRating();

        if (article.getRating() != null) {
            cache.ratingView.setVisibility(View.VISIBLE);
            setRating(cache.ratingView, article.getRating());
        } else {
            cache.ratingView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(article.getImageUrl())) {
            cache.image.setVisibility(View.VISIBLE);
            // The ViewHolder is the Picasso target, so its callbacks set the bitmap and may hide
            // the image again.
            BitmapResolver.getInstance().getPicasso()
                    .load(article.getImageUrl())
                    .noFade()
                    .placeholder(R.drawable.loading_padded)
                    .into(cache);
        } else {
            cache.image.setVisibility(View.GONE);
        }

        // Attach listeners
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArticle(article, v);
            }
        });

        attachImpressionListeners(convertView, article);

        return convertView;
    }

    protected void openArticle(FeedArticle article, View v) {
        Intent intent = displayOptions.buildClickIntent(article, mContext);
        article.recordImpression();
        // With plugin id 3 the reported name is the RSSPlugin class name followed by 3; with no
        // id, nothing is appended.
        final String pluginName = RSSPlugin.class.getName() + (pluginId != null ? pluginId : "");
        // Reports the intent's data URI, or its target package when the intent has no data.
        GA.getInstance(mContext).reportPluginClickWithUrl(pluginName, packageName, intent.getData() != null ? intent.getData().toString() : intent.getPackage());
        AppUtils.startActivityConsideringKeyguard(mContext, intent);
    }

    private void attachImpressionListeners(View convertView, final FeedArticle article) {
        // Both listeners run on every pre-draw of the row, so their URLs are queued each time the
        // row is about to draw, not just once.
        ViewTreeObserver.OnPreDrawListener nativeAdsListener = null;
        if (displayOptions.isReportImpressions) {
            nativeAdsListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    FeedImpressionCache.getInstance().enqueue(article.getClickUrl());
                    return true;
                }
            };
        }
        if (article.getImpressionUrl() != null) {
            ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ImpressionCache.getInstance().enqueue(article.getImpressionUrl());
                    return true;
                }
            };
            nativeAdsListener = combineListeners(nativeAdsListener, listener);
        }
        // Removes the listener from the row's previous bind before adding this one, so a recycled
        // row stops queuing a former article's URLs.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder.preDrawListener != null) {
            convertView.getViewTreeObserver().removeOnPreDrawListener(holder.preDrawListener);
        }
        holder.preDrawListener = nativeAdsListener;
        if (nativeAdsListener != null) {
            convertView.getViewTreeObserver().addOnPreDrawListener(nativeAdsListener);
        }
    }

    /**
     * Returns other when either argument is null. The call site passes a non-null other, so this
     * yields other alone when there was no first listener, and otherwise a listener that runs old
     * then other.
     */
    private static ViewTreeObserver.OnPreDrawListener combineListeners(final ViewTreeObserver.OnPreDrawListener old, final ViewTreeObserver.OnPreDrawListener other) {
        if (old == null || other == null) {
            return other;
        }
        return new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Short-circuits: other runs only if old returns true.
                return old.onPreDraw() && other.onPreDraw();
            }
        };
    }

    private void setRating(LinearLayout ratingView, float rating) {
        int N = ratingView.getChildCount();
        // Maps the 0–5 rating onto N stars and rounds it to the nearest half star: with 5 stars,
        // 3.7 gives round(7.4)/2 = 3.5.
        rating = Math.round(rating * N / 5.f * 2) / 2.0f;
        for (int index = 0; index < N; index++) {
            ImageView star = (ImageView) ratingView.getChildAt(index);
            int starImage = R.drawable.star_solid; // full one coloured star     |*|
            // With rating 3.5, star 4 is empty because 4.5 > 3.5, star 3 is half because 3.5 - 3 =
            // 0.5, and stars 0 to 2 stay solid.
            if (index + 0.5d > rating) {
                starImage = R.drawable.star_empty; // empty star                |_|
            } else if (rating - index == 0.5d) {
                starImage = R.drawable.star_half;  // half coloured star     |-|
            }
            star.setImageResource(starImage);
        }
    }

    /**
     * Caches a row's child views and its current pre-draw listener, and receives the Picasso image
     * load for that row.
     */
    static class ViewHolder implements Target {
        TextView titleView;
        TextView descriptionView;
        ImageView image;
        TextView dateView;
        LinearLayout ratingView;
        ViewTreeObserver.OnPreDrawListener preDrawListener;

        @Override
        public void onPrepareLoad(Drawable arg0) {
            // Shows the loading state instead of the placeholder drawable that Picasso passes in.
            ViewUtils.setBitmapWithLoading(image, (Bitmap) null);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
            // Hides a bitmap smaller than the thumbnail size in either dimension, so a 60x40 image
            // is hidden.
            if (bitmap.getWidth() >= THUMB_IMAGE_SIZE.width && bitmap .getHeight() >= THUMB_IMAGE_SIZE .height) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

            ViewUtils.setBitmapWithLoading(image, bitmap);
            // Asks the shared surface view to redraw after the bitmap changes.
            SurfaceView.getInstance().invalidateView();
        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
            image.setVisibility(View.GONE);
        }
    }
}
