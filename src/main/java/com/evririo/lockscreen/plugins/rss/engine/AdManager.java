/*
 * Hands out batches of native ads to registered listeners, reusing ads already loaded into
 * per-type pools and fetching new ones when a pool falls short. requestAds takes from the pool of
 * the first configured type, starts fetches for the shortfall and records the outstanding number
 * in pendingCount. The onAdReady and onAdFailed callbacks settle that count, and a failed ad falls
 * back to the next configured type via its type index. When the count reaches zero, every listener
 * gets a copy of the collected ads and the batch is cleared. setAdConfiguration must be called
 * before requestAds, and listeners and configuration cannot change while a request is running.
 */
package com.evririo.lockscreen.plugins.rss.engine;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages fetching of ads and keeps pools of loaded ads per ad type.
 */
public class AdManager implements AdFetchListener {

    private static final String TAG = AdManager.class.getSimpleName();
    private static       AdManager instance;
    /**
     * Pools are created only for these types, so a configured type outside this list has no pool.
     */
    private static final AdTypes[] adTypes = {AdTypes.FACEBOOK, AdTypes.YAHOO};

    private Map<AdTypes, AdPool> adPools;
    private AdConfiguration      adConfiguration;
    /**
     * Set from requestAds until listeners are notified; while true, addListener and
     * setAdConfiguration do nothing.
     */
    private boolean              requesting     = false;
    /**
     * Number of ads of the current request that have not yet settled.
     */
    private int                  pendingCount;
    /**
     * Ads collected for the current request, including ones whose fetch is still running.
     */
    private Deque<BaseAd>        fetchedAds;
    private List<ItemsFetchedListener>
        mListeners;

    private AdManager() {
        initPools();
        fetchedAds = new ArrayDeque<>();
        mListeners = new ArrayList<>();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    /**
     * Example: count 10 with frequency 3 gives 10 / 2 = 5; a frequency of 1 returns count
     * unchanged instead of dividing by zero.
     */
    public static int scaleByFrequency(int count, AdConfiguration adConfiguration) {
        return adConfiguration.getAdFrequency() != 1 ? count / (adConfiguration.getAdFrequency() - 1) : count;
    }

    /**
     * Attempts to obtain a request from the ad pools. If there are not enough, it will
     * create the corresponding ads.
     */
    public synchronized void requestAds(int count) {
        // Precondition: a configuration must already be set, and it must be enabled.
        if (!adConfiguration.isEnabled()) {
            throw new RuntimeException("Do not request ads if ad configuration is disabled!");
        }

        requesting = true;
        pendingCount = count;

        // The returned list is a view of the pool's own list, so removing through the iterator
        // also removes the ad from the pool.
        List<BaseAd> fetchedAdList = adPools.get(adConfiguration.getAdType().get(0)).takeAds(pendingCount);
        for (Iterator<BaseAd> iterator = fetchedAdList.iterator(); iterator.hasNext(); ) {
            BaseAd adToCheckValidity = iterator.next();
            if (adToCheckValidity.isValid()) {
                continue;
            }

            // Invalid ads are refetched by prepareAd and dropped from this list, so they are not
            // subtracted from pendingCount below.
            prepareAd(adToCheckValidity);
            iterator.remove();
        }

        fetchedAds.addAll(fetchedAdList);
        // Example: count 5 and the pool yields 3 valid ads, so pendingCount becomes 2 and two new
        // ads are created.
        pendingCount -= fetchedAdList.size();

        //create the missing ads of the first configured type
        if (pendingCount != 0) {
            createAds(pendingCount, adConfiguration.getAdType().get(0));
        } else {
            // When the pool covered the whole request, listeners are notified before this call
            // returns.
            notifyListenersAndClear();
        }


    }


    /**
     * Preprocesses the ad according to its type.
     * For Facebook type, an already loaded native ad is replaced with a fresh one.
     */
    private void prepareAd(BaseAd adToCheckValidity) {
        // An already loaded Facebook ad is swapped for a new one on the same placement before
        // fetching; types not in the switch are added to the batch without being fetched.
        switch (adToCheckValidity.getAdType()) {
            case FACEBOOK:
                FacebookAd facebookAd = (FacebookAd)adToCheckValidity;
                if (facebookAd.isLoaded()) {
                    adToCheckValidity = new FacebookAd(new NativeAd(Application.getInstance(), adConfiguration.getPlacementId()), this);
                }
                adToCheckValidity.fetchAd();
                break;
            case YAHOO:
                adToCheckValidity.fetchAd();
                break;
        }
        fetchedAds.add(adToCheckValidity);
    }

    /**
     * Creates ads of the given type. Just <i>count</i> of them.
     *
     * @return last ad requested
     */
    private BaseAd createAds(int count, AdTypes adType) {

        // Returns the last ad created, or null when count is zero or less.
        BaseAd baseAd = null;
        while (count > 0) {
            switch (adType) {
                case YAHOO:
                    baseAd = new FlurryAd(new FlurryAdNative(Application.getInstance(), "TestAdSpace"), this);
                    break;
                case FACEBOOK:
                    baseAd = new FacebookAd(new NativeAd(Application.getInstance(), adConfiguration.getPlacementId()), this);
                    break;
            }

            if (baseAd != null) {
                // The ad is queued before its fetch starts, so a callback that runs inside fetchAd
                // already finds it in fetchedAds.
                fetchedAds.offer(baseAd);
                baseAd.fetchAd();
            }
            count--;
        }

        return baseAd;
    }

    public void addListener(ItemsFetchedListener listener) {
        //DO NOT ADD LISTENERS IF ALREADY REQUESTING
        if (!requesting && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ItemsFetchedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onAdReady(BaseAd baseAd) {
        // The ad goes into its type's pool behind the read position, so it is kept for later but
        // not handed out again by takeAds until the indexes are reset; it also stays in the
        // current batch.
        pendingCount--;
        adPools.get(baseAd.getAdType()).addAd(baseAd);

        notifyIfComplete();
    }

    @Override
    public void onAdFailed(BaseAd baseAd) {

        // Example: with types [FACEBOOK, YAHOO], a Facebook ad with index 0 fails, so a YAHOO ad
        // is tried with index 1; if that fails too, 1 is not less than 1 and the ad just counts as
        // settled.
        if (baseAd.getTypeIndex() < adConfiguration.getAdType().size() - 1) {
            //if there's another type of ad load it
            AdTypes nextType = adConfiguration.getAdType().get(baseAd.getTypeIndex() + 1);
            AdPool pool = adPools.get(nextType);
            BaseAd newBaseAd;

            // A pooled replacement is already loaded, so it settles now; a newly created one stays
            // pending until its own callback.
            if (pool.hasAvailable()) {
                newBaseAd = pool.takeNext();
                pendingCount--;
                fetchedAds.add(newBaseAd);
            } else {
                newBaseAd = createAds(1, adConfiguration.getAdType().get(baseAd.getTypeIndex() + 1));
            }
            // The replacement carries the next index, so a further failure moves one more step
            // down the configured list.
            newBaseAd.setTypeIndex(baseAd.getTypeIndex() + 1);
        } else {
            //otherwise, don't show anything
            pendingCount--;
        }
        // The failed ad is dropped from the batch whether or not a replacement was found.
        fetchedAds.remove(baseAd);

        notifyIfComplete();
    }

    private void notifyIfComplete() {
        if (pendingCount == 0) {
            notifyListenersAndClear();
        }
    }

    private void notifyListenersAndClear() {
        for (ItemsFetchedListener itemsFetchedListener : mListeners) {
            // Each listener gets its own copy because fetchedAds is cleared straight after the
            // loop.
            itemsFetchedListener.onItemsFetched(new ArrayDeque<>(fetchedAds));
        }
        fetchedAds.clear();
        requesting = false;
    }

    private void initPools() {
        adPools = new HashMap<>(adTypes.length);
        for (AdTypes adType : adTypes) {
            adPools.put(adType, new AdPool());
        }
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Rewinds every pool so all pooled ads can be handed out again from the start.
     */
    public void resetPoolIndexes() {
        for (AdPool adPool : adPools.values()) {
            adPool.readIndex = 0;
        }
    }

    public void setAdConfiguration(AdConfiguration adConfiguration) {
        // Ignored while a request is running, so the type list stays fixed for the fallback logic.
        if (!this.requesting) {
            this.adConfiguration = adConfiguration;
        }
    }

    public boolean isEnabled() {
        return this.adConfiguration.isEnabled();
    }

    /**
     * Holds loaded ads; entries before readIndex count as already taken.
     */
    private class AdPool {

        int            readIndex = 0;
        List<BaseAd> ads       = new ArrayList<>();

        public boolean hasAvailable() {
            return readIndex < ads.size();
        }

        public BaseAd takeNext() {
            return ads.get(readIndex++);
        }

        /**
         * It attempts to return the number of requested ads. If they are not available, it returns
         * ad list until the last ad in the list.
         */
        public List<BaseAd> takeAds(int requestedCount) {
            // Example: 4 ads with readIndex 1 and a request for 5: 1 + 5 > 4, so ads 1 to 3 are
            // returned and readIndex becomes 4.
            List<BaseAd> adsToReturn;
            if (!hasAvailable()) {
                adsToReturn = Collections.emptyList();
            } else if (readIndex + requestedCount <= ads.size()) {
                adsToReturn = ads.subList(readIndex, readIndex + requestedCount);
                readIndex += requestedCount;
            } else {
                adsToReturn = ads.subList(readIndex, ads.size());
                readIndex = ads.size();
            }

            return adsToReturn;
        }

        public void addAd(BaseAd baseAd) {
            // Example: ads [a, b] with readIndex 1; adding c gives [a, c, b] with readIndex 2, so
            // b is still the next ad out.
            ads.add(readIndex, baseAd);
            readIndex++;
        }


    }

    /**
     * Receives one deque of ads per completed request.
     */
    public interface ItemsFetchedListener {
        void onItemsFetched(Deque<BaseAd> adDeque);
    }
}
