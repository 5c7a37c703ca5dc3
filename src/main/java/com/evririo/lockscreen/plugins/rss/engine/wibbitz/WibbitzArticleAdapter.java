/*
 * Builds the rows of a list that mixes video articles, each played in its own WebView, with ad
 * articles placed at fixed slots in repeating blocks. toArticleIndex maps a row position to an
 * index into the ad list. getItemViewType, getCount, getItem and getView all use that index to
 * tell ad rows from video rows and to shift video indices past the ads above them. adFrequencies
 * holds the ad slots of a block and is set by setAdConfiguration, which must run before rows are
 * requested because getItemViewType reads that configuration. Only the first video bound after
 * each data change gets autoplay.
 */
package com.evririo.lockscreen.plugins.rss.engine.wibbitz;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.rss.engine.BaseAd;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.start.server.recommender.model.AdConfiguration;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Lists video articles and ad articles in one list; the count covers the videos and the ads placed
 * among them. It listens for WebView detach so pages that scroll off are unloaded.
 */
public class WibbitzArticleAdapter extends BaseAdapter implements View.OnAttachStateChangeListener {

    /**
     * Passed to each bound ad so that its clicks reach the owner of this adapter.
     */
    private BaseAd.AdClickListener listener;

    private final List<VideoArticle> videoArticles;
    /**
     * Ad articles, indexed by the value toArticleIndex returns for an ad row; setArticles and
     * clear empty and refill this list in place.
     */
    private List<BaseAd> articles;

    /**
     * Set once a video row has been bound with autoplay=true; notifyDataSetChanged clears it so
     * that the next video bound after that autoplays again.
     */
    private boolean autoplayStarted = false;
    private Context mContext;
    /**
     * View type of ad rows. Video rows use view type 0.
     */
    private static final int adViewType = 1;
    private AdConfiguration mAdConfiguration;



    /**
     * Default positions of ads within each block of items.
     */
    protected static final int[] defaultAdFrequencies = {2,5};
    /**
     * The last entry is the block length, and the entries are the 1-based slots within a block
     * that hold ads; with {2,5}, rows 1 and 4 of every five are ads.
     */
    private int[] adFrequencies = defaultAdFrequencies;

    public WibbitzArticleAdapter(Context context, BaseAd.AdClickListener listener) {
        mContext = context;
        this.listener = listener;
        videoArticles = new ArrayList<>();
        articles = new ArrayList<>();
    }


    @Override
    public int getCount() {
        if (mAdConfiguration == null || !mAdConfiguration.isEnabled()) {
            return videoArticles.size();
        }
        // Ads take only the slots that fall among the videos.
        int count = 0;
        // With {2,5}, three videos and two ads, positions 0, 2 and 3 are videos and position 1 is
        // an ad, so the loop stops after position 3 and returns 4.
        for (int videos = 0; videos < videoArticles.size(); count++) {
            if (getItemViewType(count) != adViewType) {
                videos++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(final int position) {
        // Rows below ads are shifted by the ads above them, as in getView.
        if (mAdConfiguration != null && mAdConfiguration.isEnabled()) {
            // A video row's index is its position minus the ads above it, which is 1+articlePos
            // while ads remain and all of them after that; with {2,5} and five ads, position 5
            // gives articlePos 1 and video index 5-2=3.
            final int articlePos = toArticleIndex(position);
            if (articlePos < articles.size() && getItemViewType(position) == adViewType) {
                return articles.get(articlePos);
            }
            return videoArticles.get(position - (articlePos >= articles.size() ? articles.size() : 1 + articlePos));
        }
        // With no configuration or with ads disabled, positions map straight onto videos.
        return videoArticles.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View rssView;
        // Video rows are always inflated and loaded anew. Ad rows share one type, so recycled ad
        // views are rebound.
        if (convertView == null || getItemViewType(position) != adViewType) {
            // Each new row is as wide as the parent and 80% as tall, so a 1000px-wide parent gives
            // a row of 1000 by 800.
            rssView = LayoutInflater.from(mContext).inflate(R.layout.rss_wibbitz_item, parent, false);
            final ViewGroup.LayoutParams params = rssView.getLayoutParams();
            params.width = parent.getWidth();
            params.height = (int) (parent.getWidth() * 0.8f);
            rssView.setLayoutParams(params);
            final ViewHolder holder = new ViewHolder();
            holder.itemView = rssView;
            holder.title = (TextView) rssView.findViewById(com.facebook.R.id.title);
            holder.webView = (WebView)  rssView.findViewById(R.id.webView);
            holder.adImage = (ImageView) rssView.findViewById(R.id.facebook_ad_image_holder);
            holder.adHolder = rssView.findViewById(R.id.ad_holder);

            // A freshly inflated ad row hides the WebView and shows the ad holder; recycled ad
            // views keep that state, so only bindArticle runs for them.
            if (getItemViewType(position) == adViewType) {
                holder.webView.setVisibility(View.GONE);
                holder.adHolder.setVisibility(View.VISIBLE);
                bindArticle(holder, position);

                rssView.setTag(holder);
            } else {

                holder.webView.setBackgroundColor(Color.BLACK);
                holder.webView.setWebViewClient(new WebErrorClient());
                holder.webView.setWebChromeClient(new WebChromeClient());

                // Only WebViews register this listener, which is what lets
                // onViewDetachedFromWindow cast its argument.
                holder.webView.addOnAttachStateChangeListener(this);
                // JavaScript, DOM storage and automatic windows are enabled for the player page;
                // from API 17 on, media no longer waits for a user gesture, so autoplay can start.
                holder.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                holder.webView.getSettings().setJavaScriptEnabled(true);
                holder.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                holder.webView.getSettings().setDomStorageEnabled(true);
                if (Build.VERSION.SDK_INT > 16) {
                    holder.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }

                rssView.setTag(holder);

                // The ads above this row are counted the same way as in getItem.
                int adIndex = 0;
                final boolean adEnabled = mAdConfiguration.isEnabled();

                if (adEnabled) {
                    int articlePos = toArticleIndex(position);

                    if (articlePos >= getArticles().size()) {
                        adIndex += getArticles().size();
                    } else {
                        adIndex += 1 + articlePos;
                    }
                }

                final VideoArticle videoArticle = videoArticles.get(position - adIndex);
                holder.title.setText(videoArticle.title);
                Uri videoUrl = Uri.parse(videoArticle.getVideoUrl(mContext));
                // Only the first video bound since the last data change gets autoplay=true; every
                // later one gets autoplay=false.
                final boolean play = !autoplayStarted;
                // The default is the opposite of play, so a URL with no autoplay parameter is
                // always rewritten, while one that already carries the wanted value is left as it
                // is.
                if (videoUrl.getBooleanQueryParameter("autoplay", !play) != play) {
                    Uri.Builder builder = videoUrl.buildUpon()
                            .clearQuery();
                    // The query is rebuilt without the old autoplay value, and each name keeps
                    // only its first value; for example, ?id=7&autoplay=true with play false
                    // becomes ?id=7&autoplay=false.
                    for (String aParam : videoUrl.getQueryParameterNames()) {
                        if (!aParam.equals("autoplay")) {
                            builder.appendQueryParameter(aParam, videoUrl.getQueryParameter(aParam));
                        }
                    }
                    builder.appendQueryParameter("autoplay", Boolean.toString(play));
                    videoUrl = builder.build();
                }

                holder.webView.loadUrl(videoUrl.toString());

                if (!autoplayStarted) {
                    autoplayStarted = true;
                }
            }
        } else {
            // A recycled view that reaches this branch is always an ad row, because video rows
            // never take it.
            rssView = convertView;

            if (getItemViewType(position) == adViewType) {
                bindArticle((ViewHolder) rssView.getTag(), position);
            }
        }

        return rssView;
    }

    private void bindArticle(final ViewHolder holder, int position) {
        // A recycled holder may still carry its previous ad, so that ad's listener and tracking
        // view are released before the new ad takes the row.
        if (holder.article != null) {
            holder.article.setClickListener(null);
            holder.article.removeTrackingView();
        }
        final BaseAd baseAd = getArticles().get(toArticleIndex(position));
        baseAd.setClickListener(listener);
        // Picasso loads the image into the row, sized down to the dimension resources and
        // center-cropped; it never scales a smaller image up.
        BitmapResolver.getInstance()
                .getPicasso()
                .load(baseAd.getImageUrl())
                .resizeDimen(R.dimen.wibbitz_image_width, R.dimen.wibbitz_image_height)
                .onlyScaleDown()
                .centerCrop()
                .into(holder.adImage);
        baseAd.setTrackingView(holder.itemView);
        holder.title.setText(baseAd.getTitle());
        holder.article = baseAd;
    }


    /**
     * Copies into the existing list, so later changes to the caller's list do not reach the
     * adapter.
     */
    public void setVideoArticles(final List<VideoArticle> articles) {
        videoArticles.clear();
        videoArticles.addAll(articles);
        notifyDataSetChanged();
    }

    public void clear() {
        // The lists are emptied together with the change notice on the UI thread.
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
            @Override
            public void run() {
                videoArticles.clear();
                articles.clear();
                WibbitzArticleAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // Reset before observers rebuild their rows, so that the first video bound afterwards
        // autoplays.
        autoplayStarted = false;
        super.notifyDataSetChanged();
    }
    @Override
    public int getViewTypeCount() {
        // One type for video rows and one for ad rows.
        final int count = 2; //Video rows and ad rows
        if(count >= 1){
            return count;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (!mAdConfiguration.isEnabled()) {
            return 0;
        }

        int articlePos = toArticleIndex(position);

        // Once the ad list is used up, every remaining row is a video.
        if (articlePos >= articles.size()) {
            return 0;
        }
        else {
            for (int adFrequency : adFrequencies) {
                // A position is an ad slot when its 1-based place in the block equals an entry;
                // with {2,5}, position 4 gives 4%5+1=5 and position 6 gives 2.
                if (position % adFrequencies[adFrequencies.length - 1] + 1 == adFrequency) {
                    return adViewType;
                }
            }

            return 0;
        }

    }
    @Override
    public void onViewAttachedToWindow(final View v) {
    }

    @Override
    public void onViewDetachedFromWindow(final View v) {
        // Loading a blank page stops whatever the WebView was playing once its row scrolls away.
        final WebView webView = (WebView) v;
        webView.loadUrl("about:blank");
    }

    private static class WebErrorClient extends WebViewClient {
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            // On a load error the page is replaced with a centered notice on black, matching the
            // WebView's background.
            view.loadData(" <body style=\"background:black;width: 100%;height: 100%;text-align: center;\"><div style=\"color:white; position:absolute; top:0; left:0; bottom:0; right:0; margin:auto; width:100%; height:50px;\">Clip is currently unavailable. Sorry.</div></body>", "text/html", null);
        }
    }

    /**
     * Holds one row's views and, for ad rows, the ad currently bound, so that bindArticle can
     * release it.
     */
    static class ViewHolder {
        WebView webView;
        TextView title;
        BaseAd article;
        View adHolder;
        ImageView adImage;
        View itemView;
    }

    /**
     * Maps a position to the index of the latest ad slot at or before it, or -1 when there is
     * none; with {2,5}, position 1 gives -1+1=0, position 4 gives -1+2=1, position 5 gives 1*2-1=1
     * and position 6 gives 1+1=2.
     */
    private int toArticleIndex(int position) {
        // Counts the ads in the full blocks before this one, minus one to make it a zero-based
        // index.
        int count = (position / adFrequencies[adFrequencies.length - 1]) * adFrequencies.length - 1;
        int offset = position % adFrequencies[adFrequencies.length - 1];
        if (offset != 0) {
            return count + countAdsBefore(offset);
        } else {
            return count;
        }
    }

    /**
     * Counts the ad slots at or before a 0-based offset within a block; with {2,5}, offset 4
     * counts both slots and offset 1 counts one.
     */
    public int countAdsBefore(int offset) {
        int res = 0;
        for (int adFrequency : adFrequencies) {
            if (offset + 1 - adFrequency >= 0) {
                res++;
            }
        }
        return res;
    }

    public int[] getAdFrequencies() {
        return adFrequencies;
    }


    /**
     * Returns the adapter's own list, so a caller that changes it changes what the adapter shows.
     */
    public List<BaseAd> getArticles() {
        return articles;
    }

    public void setArticles(Deque<BaseAd> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
        // This does not notify observers.
    }

    public void setAdConfiguration(AdConfiguration adConfiguration) {
        mAdConfiguration = adConfiguration;
        // -1 selects the default slots; any other value N puts one ad in the last row of every N,
        // so N=4 places ads at positions 3, 7 and 11.
        if (mAdConfiguration.getAdFrequency() == -1) {
            adFrequencies = defaultAdFrequencies;
        } else {
            adFrequencies = new int[] {mAdConfiguration.getAdFrequency()};
        }
    }
}
