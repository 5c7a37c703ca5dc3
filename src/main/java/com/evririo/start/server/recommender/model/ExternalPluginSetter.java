package com.evririo.start.server.recommender.model;

/**
 * Setter of a plugin that another installed application provides.
 */
public class ExternalPluginSetter extends OnOffApp {

    private String iconUrl;
    private String imageUrl;
    private String actionUrl;
    private String packageName;
    private String contentTitle;
    private String contentText;

    public ExternalPluginSetter() {
        type = SetterType.EXTERNAL_PLUGIN;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    @Override
    public String toString() {
        return "ExternalPluginSetter{" +
                "packageName='" + packageName + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                "} " + super.toString();
    }
}
