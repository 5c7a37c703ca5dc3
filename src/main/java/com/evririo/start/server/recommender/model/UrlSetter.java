package com.evririo.start.server.recommender.model;

/**
 * Setter that carries a URL and a logo.
 */
public class UrlSetter extends OnOffApp {

    private String url;

    private String logoUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public String toString() {
        return "UrlSetter{" +
                "url='" + url + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                "} " + super.toString();
    }
}
