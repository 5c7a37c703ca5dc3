package com.evririo.lockscreen.statistics;

/**
 * Listener for banner events; the interstitial parameter tells which kind of interstitial it is.
 */
public interface BannerEventListener {
    /**
     * This event is reported when an ad/creative fails to load.
     *
     * @param creativeBlockId Creative block ID
     * @param placementKey Placement that failed to load the ad
     * @param url CTA-URL of the creative to be loaded
     * @param interstitial whether it is a regular or an "rt" interstitial
     */
    public void onFailedToLoad(String creativeBlockId,
                  String placementKey,
                  String url, boolean interstitial);

    /**
     * This event is reported when the user closes the ad/creative
     *
     * @param creativeBlockId Creative block ID
     * @param placementKey Placement that shows a ad
     * @param url CTA-URL of the creative
     * @param interstitial whether it is a regular or an "rt" interstitial
     */
    public void onClose(String creativeBlockId,String placementKey, String url, boolean interstitial);

    /**
     * This event is reported when user clicks the ad
     * @param creativeBlockId Creative block ID
     * @param placementKey placements that shows the ad
     * @param interstitial whether it is a regular or an "rt" interstitial
     */
    public void onClick(String creativeBlockId,String placementKey, boolean interstitial);

    /**
     * This event is reported on an ad impression.
     * @param creativeBlockId Creative block ID
     * @param placementKey Placement that shows a ad
     * @param url CTA-URL of the creative
     * @param interstitial whether it is a regular or an "rt" interstitial
     */
    public void onImpression(String creativeBlockId,String placementKey, String url,boolean interstitial);

    /**
     * This event is reported when an ad is requested.
     *
     * @param creativeBlockId Creative block ID
     * @param placementKey Placement that shows a ad
     * @param url CTA-URL of the creative
     * @param interstitial whether it is a regular or an "rt" interstitial
     */
    public void onRequestAd(String creativeBlockId,String placementKey, String url,boolean interstitial);

    /**
     * This event is reported when an ad fails to be displayed.
     *
     * @param creativeBlockId Creative block ID
     * @param placementKey Placement
     * @param url CTA-URL of the creative
     * @param interstitial whether it is a regular or an "rt" interstitial
     */
    public void onFailedToDisplay(String creativeBlockId,String placementKey, String url,boolean interstitial);
}
