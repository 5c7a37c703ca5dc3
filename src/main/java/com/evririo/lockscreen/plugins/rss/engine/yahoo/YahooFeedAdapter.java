/*
 * Adapts a list of feed rows, each either a news article or a native ad from one of two ad
 * networks, into list rows that all share one layout. getView inflates or reuses a row, and a
 * ViewHolder kept in the row's tag binds the item at the requested position. The holder first
 * detaches the click or ad-tracking hooks of the item it showed before, then fills the title,
 * description and image and registers the new item's click or ad view. Images load asynchronously
 * through Picasso into an ImageTarget that drops any result arriving after its holder has moved to
 * another item. The item list is replaced as a whole through setItems or clear, and article clicks
 * go to the plugin given to setPlugin.
 */
package com.evririo.lockscreen.plugins.rss.engine.yahoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.rss.AbstractRssPlugin;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.Article;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Typefaces;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.brilerex.plugin.MainWebViewActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class YahooFeedAdapter extends BaseAdapter {

    private final static String TAG = YahooFeedAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Owned by the adapter: setItems copies the caller's elements into it, so later changes to the
     * caller's list reach the rows only through another setItems call.
     */
    private ArrayList<FeedItem> mItems;
    private Typefaces typeface;
    /**
     * Set only by setPlugin, to the same object as plugin; while it is null, article row clicks
     * are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Used by the sponsored-label click to mark this plugin for state restore and reopen it before
     * the ad info page opens.
     */
    private AbstractRssPlugin plugin;

    /**
     * One feed row held as a tagged value: mType tells which of article, flurryAd or facebookAd is
     * meaningful. Each setter switches mType and clears the ad fields it does not set, but the ad
     * setters leave article as it was.
     */
    public static class FeedItem {
        public static final int TYPE_YAHOO = 0;
        public static final int TYPE_YAHOO_AD = 1;
        public static final int TYPE_FACEBOOK_AD = 2;

        /**
         * Stays -1 until a setter runs; with -1, isAd is false, getAdInfo is empty and bind's type
         * switch matches no case.
         */
        private int mType = -1;
        private Article article;
        private FlurryAdNative flurryAd;
        private NativeAd facebookAd;
        /**
         * Index, in the manager's list of ad types, of the network this item is currently trying;
         * it is not the item's row index.
         */
        private int position;

        public int getType() {
            return mType;
        }

        public Article getArticle() {
            return article;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public FeedItem setArticle(Article article) {
            flurryAd = null;
            facebookAd = null;
            mType = TYPE_YAHOO;
            this.article = article;
            return this;
        }

        public FeedItem setFlurryAd(FlurryAdNative fan) {
            flurryAd = fan;
            facebookAd = null;
            mType = TYPE_YAHOO_AD;
            return this;
        }

        public FeedItem setFacebookAd(NativeAd fan) {
            facebookAd = fan;
            flurryAd = null;
            mType = TYPE_FACEBOOK_AD;
            return this;
        }

        /**
         * Since the setters keep at most one ad, at most one network request starts here; an
         * article item fetches nothing.
         */
        public void fetchAd() {
            if (facebookAd != null)
                facebookAd.loadAd();
            else if (flurryAd != null) flurryAd.fetchAd();
        }

        /**
         * Chooses by which field is set, not by mType: the Flurry headline asset first, then the
         * Facebook title, otherwise the article's title.
         */
        public String getTitle() {
            return flurryAd != null ? flurryAd.getAsset("headline").getValue() :
                    facebookAd != null ? facebookAd.getAdTitle() :
                            article.getTitle();
        }

        public boolean isAd() {
            return mType == TYPE_FACEBOOK_AD || mType == TYPE_YAHOO_AD;
        }

        /**
         * Picks a string resource by ad network and returns the empty string for articles and
         * untyped items; the sponsored-label click treats empty as nothing to open and otherwise
         * parses the string as the page to show.
         */
        public String getAdInfo(){
            String result = "";
            switch (mType) {
                case TYPE_YAHOO_AD:
                    result = Application.getInstance().getString(R.string.yahoo_ad_additional_info);
                    break;
                case TYPE_FACEBOOK_AD:
                    result = Application.getInstance().getString(R.string.facebook_ad_additional_info);
                    break;
                default:
                    break;
            }
            return result;
        }

        public String getPaidLabel() {
            return Application.getInstance().getResources().getString(R.string.notification_is_paid);
        }

        /**
         * Compares the three payload fields but not mType or position, so two items wrapping the
         * same article or the same ad object are equal; the manager's contains and remove calls
         * depend on this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeedItem feedItem = (FeedItem) o;

            if (article != null ? !article.equals(feedItem.article) : feedItem.article != null)
                return false;
            if (flurryAd != null ? !flurryAd.equals(feedItem.flurryAd) : feedItem.flurryAd != null)
                return false;
            return !(facebookAd != null ? !facebookAd.equals(feedItem.facebookAd) : feedItem.facebookAd != null);
        }

        @Override
        public int hashCode() {
            // Mixes the same three fields as equals with the usual multiplier of 31, so equal
            // items always hash alike.
            int result = article != null ? article.hashCode() : 0;
            result = 31 * result + (flurryAd != null ? flurryAd.hashCode() : 0);
            result = 31 * result + (facebookAd != null ? facebookAd.hashCode() : 0);
            return result;
        }
    }

    public YahooFeedAdapter(Context context) {
        mContext = context;
        typeface = Typefaces.WhitneyMedium;
        mItems = new ArrayList<FeedItem>();
    }

    @Override
    public int getCount() {
        // getItemId returns the position itself, so ids are not stable across setItems calls.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a newly inflated row gets its holder and view setup; a recycled row keeps the
        // settings made here and only gets rebound.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating against the parent without attaching lets the parent's layout params apply
            // while the list attaches the row itself.
            view = inflater.inflate(R.layout.yahoo_hyh_item, viewGroup, false);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.itemView = view;
            AnimatedImageView ai = (AnimatedImageView) view.findViewById(R.id.rss_image);
            ai.setSquareType(1);
            ai.setScaleFactor(0.5f);
            ai.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView = ai;
            holder.titleView = (TextView) view.findViewById(R.id.rss_title);
            holder.titleView.setTypeface(typeface.getInstance(mContext));
            holder.descriptionView = (TextView) view.findViewById(R.id.rss_description);
            holder.descriptionView.setTypeface(typeface.getInstance(mContext));
            holder.sponsoredPanel = view.findViewById(R.id.sponsored_panel);
            holder.sponsoredTextView = (TextView) view.findViewById(R.id.sponsored_text);
            holder.backgroundView = view.findViewById(R.id.bckg);
            holder.adMarkerView = (TextView) view.findViewById(R.id.ad_marker);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Called for reused rows too; the holder decides whether the row really needs redrawing.
        holder.bind(i);

        return view;
    }

    /**
     * Replaces the items rather than appending; notifyDataSetChanged makes the list call getView
     * again for the rows it shows.
     */
    public void setItems(List<FeedItem> newItems) {
        mItems.clear();
        mItems.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Takes YahooRssPlugin because the same object also serves as the item click listener.
     */
    public void setPlugin(YahooRssPlugin plugin) {
        this.plugin = plugin;
        itemClickListener = plugin;
    }

    /**
     * One per inflated row; it remembers which FeedItem it shows so it can undo that item's hooks
     * before showing another, and it handles clicks on the row and on the sponsored label.
     */
    class ViewHolder implements View.OnClickListener{
        ImageTarget currentTarget;
        View itemView;
        AnimatedImageView imageView;
        TextView titleView;
        TextView descriptionView;
        View sponsoredPanel;
        TextView sponsoredTextView;
        TextView adMarkerView;
        /**
         * Updated on every bind, even when the item is unchanged, because after setItems the same
         * item can sit at another position.
         */
        int itemPosition;
        /**
         * True while the current item is an ad whose network has not delivered yet, which forces
         * the next bind to redraw the row even for the same item.
         */
        boolean adPending;
        FeedItem currentItem;
        View backgroundView;

        public void bind(int number) {
            FeedItem item = mItems.get(number);
            itemPosition = number;
            // Compared by identity, so binding the same object again leaves the row untouched
            // unless an ad is still waiting to be bound.
            if (item != currentItem || adPending) {
                // Only hooks that were installed are undone: while adPending the ad was never
                // registered, so there is nothing to remove.
                if (currentItem != null && !adPending) {
                    switch (currentItem.mType) {
                        case FeedItem.TYPE_YAHOO:
                            itemView.setOnClickListener(null);
                            break;
                        case FeedItem.TYPE_YAHOO_AD:
                            currentItem.flurryAd.removeTrackingView();
                            break;
                        case FeedItem.TYPE_FACEBOOK_AD:
                            currentItem.facebookAd.unregisterView();
                            imageView.setClickable(false);
                            backgroundView.setClickable(false);
                            break;
                    }
                }

                currentItem = item;
                itemPosition = number;
                adPending = false;

                // Clearing first keeps the previous item's picture from showing while the new
                // image loads or when the new item has none.
                imageView.setImageDrawable(null);
                int padding = 0;

                switch (currentItem.getType()) {
                    case FeedItem.TYPE_YAHOO:
                        Article article = currentItem.article;
                        titleView.setText(article.title);
                        descriptionView.setText(article.summary);
                        itemView.setOnClickListener(this);
                        // An article row has no sponsored label, so any listener left on it by a
                        // previous ad is dropped.
                        sponsoredTextView.setOnClickListener(null);
                        // With no icon URL the image stays empty from the clear above.
                        if (article.iconUrl != null) {
                            BitmapResolver.getInstance().getPicasso().load(article.iconUrl)
                                    .noFade().noPlaceholder().into(createTarget());
                        }
                        break;
                    case FeedItem.TYPE_YAHOO_AD:
                        // Two density-independent pixels in screen pixels, e.g. density 3.0 gives
                        // 6 px on every side; article rows keep 0.
                        padding = (int)(2 * mContext.getResources().getDisplayMetrics().density);
                        FlurryAdNative fan = currentItem.flurryAd;
                        // An ad that is not yet loaded clears the title and is bound on a later pass.
                        if (fan.isReady()) {
                            bindFlurryAd(fan);
                        } else {
                            adPending = true;
                            clearAdViews();
                        }
                        break;
                    case FeedItem.TYPE_FACEBOOK_AD:
                        padding = (int) (2 * mContext.getResources().getDisplayMetrics().density);
                        NativeAd ad = currentItem.facebookAd;
                        if (ad.isAdLoaded()) {
                            bindFacebookAd(ad);
                        } else {
                            adPending = true;
                            clearAdViews();
                        }
                        break;
                }
                // Set on every rebind because a recycled row may last have shown the other kind of
                // item.
                sponsoredPanel.setVisibility(currentItem.isAd() ? View.VISIBLE : View.GONE);
                adMarkerView.setVisibility(currentItem.isAd() ? View.VISIBLE : View.GONE);
                descriptionView.setVisibility(currentItem.isAd() ? View.GONE : View.VISIBLE);
                itemView.setPadding(padding, padding, padding, padding);
            }
        }

        public FeedItem getCurrentItem() {
            return currentItem;
        }

        /**
         * Only text and the sponsored listener are cleared; the image was already emptied and bind
         * hides the description for ads.
         */
        private void clearAdViews() {
            titleView.setText("");
            sponsoredTextView.setText("");
            sponsoredTextView.setOnClickListener(null);
        }

        /**
         * The whole row becomes the tracking view, which bind removes with removeTrackingView
         * before the row shows another item. The image comes from the "secOrigImg" asset when
         * present, and the headline asset loads its text into the title view.
         */
        private void bindFlurryAd(FlurryAdNative fan) {
            fan.setTrackingView(itemView);
            FlurryAdNativeAsset asset = fan.getAsset("secOrigImg");
            if (asset != null) {
                BitmapResolver.getInstance().getPicasso().load(asset.getValue())
                        .noFade().noPlaceholder().into(createTarget());
            } else {
                imageView.setImageBitmap(null);
            }
            fan.getAsset("headline").loadAssetIntoView(titleView);
            sponsoredTextView.setText(currentItem.getPaidLabel());
            sponsoredTextView.setOnClickListener(this);
        }

        /**
         * The whole row is registered for interaction and unregistered by bind before reuse;
         * unlike the other two image loads, this one keeps Picasso's fade and placeholder.
         */
        private void bindFacebookAd(NativeAd ad) {
            ad.registerViewForInteraction(itemView);
            BitmapResolver.getInstance().getPicasso().load(ad.getAdCoverImage().getUrl())
                    .into(createTarget());
            titleView.setText(ad.getAdTitle());
            sponsoredTextView.setText(currentItem.getPaidLabel());
            sponsoredTextView.setOnClickListener(this);
        }

        /**
         * Each load gets a fresh target that captures the current item; keeping it in
         * currentTarget holds a strong reference, since Picasso keeps only a weak one to a target.
         */
        public ImageTarget createTarget() {
            currentTarget = new ImageTarget(this);
            return currentTarget;
        }

        /**
         * Dispatches on the clicked view's id: the sponsored label opens the ad info page, the row
         * content reports an item click, and other ids do nothing.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sponsored_text:
                    if(!TextUtils.isEmpty(currentItem.getAdInfo())) {
                        // The plugin is marked for state restore and reopened before the web view
                        // activity starts over the locker.
                        plugin.setRestoreState(true);
                        LockerActivity.getCurrentActivity().openPlugin(plugin.getPluginId(), 0, true);

                        Intent i = new Intent(Application.getInstance(), MainWebViewActivity.class);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(currentItem.getAdInfo()));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(i);
                    }
                    break;
                case R.id.yahoo_hyh_content:
                    if (itemClickListener != null) {
                        // The parent argument is null, so the listener cannot rely on it.
                        itemClickListener.onItemClick(null, itemView, itemPosition, getItemId(itemPosition));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // ignores images that arrive after the holder was rebound to another item
    static class ImageTarget implements Target {
        private ViewHolder holder;
        /**
         * Snapshot of the holder's item when the load began; every callback compares it by
         * identity with the holder's current item.
         */
        private FeedItem boundItem;
        ImageTarget(ViewHolder holder) {
            this.holder = holder;
            this.boundItem = holder.getCurrentItem();
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // E.g. a row bound to article A starts loading, the list scrolls and the row is
            // rebound to B; when A's bitmap arrives the identities differ and B's row is left
            // alone.
            if (holder.getCurrentItem() == boundItem) {
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setLoading(false);
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            if (holder.getCurrentItem() == boundItem) {
                // The loading state set here is cleared again by onBitmapLoaded or onBitmapFailed
                // for the same item.
                holder.imageView.setLoading(true);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            if (holder.getCurrentItem() == boundItem) {
                // A failed load leaves the image empty, as bind cleared it.
                holder.imageView.setLoading(false);
            }
        }
    };
}
