/*
 * Runs one deal request for a feed as an AsyncTask: it tells the callback the load has started,
 * fetches and parses the deal XML on a background thread, then reports the deals or an error back
 * on the UI thread. The request URI combines the feed's server URL and settings, view and click
 * counts for the deals already held, identifier and partner parameters, and the device values from
 * CouponRequestParams. The loaded flag and error message written in the background decide which
 * callback onPostExecute calls. The first deal's image is preloaded so the first page can show it
 * quickly.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ads.DealAd;
import com.evririo.lockscreen.ads.DealsXmlParser;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ResponseProcessor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads a feed's deals in a background thread.
 */
public final class DealsLoader extends AsyncTask<Void, Void, List<DealAd>> {
    private static final String TAG = DealsLoader.class
            .getSimpleName();
    private final Context mContext;
    private final CouponsPlugin.FeedCallback listener;
    private final CouponFeed feed;
    /**
     * Set only in doInBackground and read in onPostExecute to choose between the success and error
     * callbacks.
     */
    private boolean loaded = false;
    private String mErrorMessage;
    /**
     * Shared by all loaders and filled once, from the first construction, with a square size from
     * the coupons_image_size dimension.
     */
    private static Pair<Integer, Integer> imageSize;

    public DealsLoader(Context context, CouponFeed feed, CouponsPlugin.FeedCallback listener) {
        mContext = context;
        this.listener = listener;
        this.feed = feed;
        if (imageSize == null) {
            int dim = mContext.getResources().getDimensionPixelSize(R.dimen.coupons_image_size);
            imageSize = new Pair<Integer, Integer>(dim, dim);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the callback always sees onStarted
        // before the result or the error.
        listener.onStarted();
    }

    @Override
    protected List<DealAd> doInBackground(Void... params) {
        Logger.d(TAG, "start Loading deal");
        List<DealAd> deals = null;
        // Offline, no request is made; deals stays null and the fixed message is reported through
        // onError.
        if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
            try {
                Uri uri = buildRequestUri();
                URL url = new URL(uri.toString());
                Logger.d(TAG, uri.toString());
                DealsXmlParser dealsXmlParser = new DealsXmlParser();
                dealsXmlParser.fetch(url);
                deals = dealsXmlParser.getDeals();
                // fetch() only warms the image cache; nothing is displayed here.
                if (!deals.isEmpty()) {
                    // preload the first deal's image
                    BitmapResolver.getInstance().getPicasso().load(deals.get(0).getImageUrl().toString()).fetch();
                }
                // Reached only when fetching and parsing both succeed; an empty list still counts
                // as a successful load.
                loaded = true;
            } catch (MalformedURLException e) {
                handleError(e);
            } catch (IOException e) {
                handleError(e);
            } catch (HttpException e) {
                handleError(e);
            } catch (ResponseProcessor.ProcessingResponseException e) {
                handleError(e);
            }
        } else {
            final String errorMsg = "No Connection available!";
            Logger.w(TAG, "Loading deal failure. " + errorMsg);
            loaded = false;
            mErrorMessage = errorMsg;
        }

        Logger.d(TAG, "finish Loading deal. dealsCount=" + (deals != null ? deals.size() : 0));
        return deals;
    }

    /**
     * Every caught failure ends the same way: no success, and the exception message is kept for
     * onError, which may be null.
     */
    private void handleError(Exception e) {
        loaded = false;
        mErrorMessage = e.getMessage();
        Logger.w(TAG, "Loading deal failure", e);
    }

    private Uri buildRequestUri() {
        final Uri serverUrl = feed.getServerUrl();
        Uri.Builder uri = serverUrl.buildUpon();
        // Fixed request parameters come first, then display stats, then the identifier, partner
        // and device parameters.
        uri.appendQueryParameter("ac", "getDealCatalog");
        uri.appendQueryParameter("publisherid", feed.getPublisherId());
        uri.appendQueryParameter("numdeals", feed.getMaxCoupons());
        // Uri.getPort returns -1 when the server URL names no port, so "-1" is sent in that case.
        uri.appendQueryParameter("originalport", String.valueOf(serverUrl.getPort()));
        appendDisplayStats(uri);
        // The returned list is extended with partner_id and the device values before all of it is
        // copied into the query.
        List<NameValuePair> requestParams = AdIdentifierProvider.getInstance().getDefaultParams();
        requestParams.add(new BasicNameValuePair("partner_id",
                Application.getInstance().getSettingsComponent().getPartnerId()));
        
        // Gather the SIM, location, cell, locale and device parameters for the request
        final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        CouponRequestParams.addSimParams(telephonyManager, requestParams);
        CouponRequestParams.addLocationParams(requestParams, mContext);
        CouponRequestParams.addCellParams(telephonyManager, requestParams);
        CouponRequestParams.addLocaleParams(requestParams);
        CouponRequestParams.addDeviceParams(requestParams, mContext);
        
        // Parameters are appended in list order, so one name added twice appears twice in the
        // query.
        for (NameValuePair nameValuePair : requestParams) {
            uri.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
        }

        return uri.build();
    }

    private void appendDisplayStats(Uri.Builder uri) {
        List<DealAd> deals = feed.getDeals();
        // With no deals held yet, as on the first load, the three stats parameters are left out
        // entirely.
        if (deals.isEmpty()) {
            return;
        }
        final StringBuilder displayIds = new StringBuilder();
        final StringBuilder clickCount = new StringBuilder();
        final StringBuilder viewCount = new StringBuilder();
        String coma = "";
        for (DealAd deal : deals) {
            // Null and expired deals are skipped in all three lists at once, so positions stay
            // aligned; e.g. ids 7, 8 (expired) and 9 send "7,9" with their two counts.
            if (deal == null || deal.isExpired()) {
                continue;
            }
            displayIds.append(coma).append(deal.getId());
            clickCount.append(coma).append(deal.getClickCount());
            viewCount.append(coma).append(deal.getShownCount());
            coma = ",";
        }
        // If every deal is skipped, the three names are still sent with empty values.
        uri.appendQueryParameter("viewd_id", displayIds.toString())
                .appendQueryParameter("displays", viewCount.toString())
                .appendQueryParameter("clicks", clickCount.toString());
    }

    @Override
    protected void onPostExecute(List<DealAd> deals) {
        super.onPostExecute(deals);

        // Runs on the UI thread; success passes the parsed list, which is never null when loaded
        // is true.
        if (loaded) {
            listener.onDealsLoaded(deals);
        } else {
            listener.onError(mErrorMessage);
        }
    }
}
