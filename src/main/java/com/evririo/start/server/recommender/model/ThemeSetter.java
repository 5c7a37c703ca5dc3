package com.evririo.start.server.recommender.model;

/**
 * A theme offered by the server: its file, version and pictures.
 */
public class ThemeSetter extends OnOffApp {

    private String logoUrl;
    private String themeFileUrl;
    private int themeVersion;
    private String thumbnailUrl;

    public ThemeSetter() {
        type = SetterType.THEME;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getThemeFileUrl() {
        return themeFileUrl;
    }

    public void setThemeFileUrl(String themeFileUrl) {
        this.themeFileUrl = themeFileUrl;
    }

    public int getThemeVersion() {
        return themeVersion;
    }

    public void setThemeVersion(int themeVersion) {
        this.themeVersion = themeVersion;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String toString() {
        return "ThemeSetter{" +
                "themeFileUrl='" + themeFileUrl + '\'' +
                ", themeVersion=" + themeVersion +
                "} " + super.toString();
    }
}
