package com.evririo.lockscreen.ads;

import java.util.ArrayList;

/**
 * An image ad: the image, where a click leads, and the addresses told when it is shown.
 */
public class ImageAd extends ServerAd {

    public final String imageUrl;
    public final String clickUrl;
    public final ArrayList<String> notifyUrls;

    public ImageAd(String imageUrl, String clickUrl, ArrayList<String> notifyUrls) {
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
        this.notifyUrls = notifyUrls;
    }

    @Override
    public String toString() {
        return "ImageAd{" + imageUrl + " -> " + clickUrl + "}";
    }
}
