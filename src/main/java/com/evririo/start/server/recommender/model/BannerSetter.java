package com.evririo.start.server.recommender.model;

/**
 * Banner shown on a starter.
 */
public class BannerSetter extends OnOffApp {

    private String logoUrl;
    private String url;
    private String starterName;

    public BannerSetter() {
        type = SetterType.BANNER;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStarterName() {
        return starterName;
    }

    public void setStarterName(String starterName) {
        this.starterName = starterName;
    }

    @Override
    public String toString() {
        return "BannerSetter{" +
                "starterName='" + starterName + '\'' +
                ", url='" + url + '\'' +
                "} " + super.toString();
    }
}
