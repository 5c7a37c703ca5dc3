/*
 * Gson fills this holder for each entry in the feed's data list. toMessage then turns it into the
 * FeedItem that the rest of the feed code displays. The capitalised fields match the JSON keys.
 * Y/N flags stay as raw strings and are read back as booleans through their getters.
 */
package com.evririo.lockscreen.plugins.rss.engine.hubbl;

import android.text.TextUtils;

import com.evririo.lockscreen.plugins.rss.engine.FeedItem;
import com.evririo.lockscreen.utils.KeepClass;

import java.util.List;

/**
 * Holds data about a single hubbl feed item
 */
class Item implements KeepClass
{   
    /**
     * Gson binds JSON keys to these fields by name, so renaming a field, including a change of
     * case, stops it from being filled.
     */
    private String ButtonText;
    private String CampaignCaption;
    private String CampaignDescription;
    private String CampaignId;
    private String CampaignName;
    private String Category;
    private String ClickUrl;
    /**
     * Contextual, Expand and OrganicFlag hold raw strings. Their getters return true only for
     * exactly "Y", so null, "N", "y" or any other value reads as false.
     */
    private String Contextual;
    private String ConversionUrl;
    private String Expand;
    /**
     * With Object elements, Gson uses its default mapping and fills the list with strings,
     * doubles, booleans, lists or maps, as the JSON gives.
     */
    private List<Object> Keywords;
    private String LargeImage;
    private String OrganicFlag;
    private String SmallImage;
    private String Source;
    private String Type;

    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        this.ButtonText = buttonText;
    }

    public String getCampaignCaption() {
        return CampaignCaption;
    }

    public void setCampaignCaption(String campaignCaption) {
        this.CampaignCaption = campaignCaption;
    }

    public String getCampaignDescription() {
        return CampaignDescription;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.CampaignDescription = campaignDescription;
    }

    public String getCampaignId() {
        return CampaignId;
    }

    public void setCampaignId(String campaignId) {
        this.CampaignId = campaignId;
    }

    public String getCampaignName() {
        return CampaignName;
    }

    public void setCampaignName(String campaignName) {
        this.CampaignName = campaignName;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        this.Category = category;
    }

    public String getClickUrl() {
        return ClickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.ClickUrl = clickUrl;
    }

    /**
     * The getter returns a boolean while the setter takes the raw string, so the two are not
     * symmetric.
     */
    public boolean getContextual() {
        return "Y".equals(Contextual);
    }

    public void setContextual(String contextual) {
        Contextual = contextual;
    }

    public String getConversionUrl() {
        return ConversionUrl;
    }

    public void setConversionUrl(String conversionUrl) {
        this.ConversionUrl = conversionUrl;
    }

    public boolean getExpand() {
        return "Y".equals(Expand);
    }

    public void setExpand(String expand) {
        this.Expand = expand;
    }

    public List<Object> getKeywords() {
        return Keywords;
    }

    public void setKeywords(List<Object> keywords) {
        this.Keywords = keywords;
    }

    public String getLargeImage() {
        return LargeImage;
    }

    public void setLargeImage(String largeImage) {
        this.LargeImage = largeImage;
    }

    public boolean getOrganicFlag() {
        return "Y".equals(OrganicFlag);
    }

    public void setOrganicFlag(String organicFlag) {
        OrganicFlag = organicFlag;
    }

    public String getSmallImage() {
        return SmallImage;
    }

    public void setSmallImage(String smallImage) {
        this.SmallImage = smallImage;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    @Override
    public String toString() {
        return "[getButtonText()=" + getButtonText() + ", getCampaignCaption()="
                + getCampaignCaption() + ", getCampaignDescription()="
                + getCampaignDescription() + ", getCampaignId()=" + getCampaignId()
                + ", getCampaignName()=" + getCampaignName() + ", getCategory()="
                + getCategory() + ", getClickUrl()=" + getClickUrl() + ", getContextual()="
                + getContextual() + ", getConversionUrl()=" + getConversionUrl()
                + ", getExpand()=" + getExpand() + ", getKeywords()=" + getKeywords()
                + ", getLargeImage()=" + getLargeImage() + ", getOrganicFlag()="
                + getOrganicFlag() + ", getSmallImage()=" + getSmallImage() + ", getType()="
                + getType() + "]";
    }

    /**
     * Only Source, CampaignCaption, CampaignDescription, SmallImage and ClickUrl reach the
     * FeedItem. LargeImage and the other fields are dropped.
     */
    public FeedItem toMessage() {
        FeedItem feedItem = new FeedItem();

        // A Source of "News" gives the date string "News | sponsored". A null or empty Source
        // leaves the date string as FeedItem's default.
        if (!TextUtils.isEmpty(getSource())) {
            feedItem.setDateString(getSource() + " | sponsored");
        }

        feedItem.setTitle(getCampaignCaption());
        feedItem.setDescription(getCampaignDescription());

        // The small image is used even when a large one is present.
        feedItem.setImageUrl(getSmallImage());

        feedItem.setLink(getClickUrl());
        return feedItem;
    }

    /**
     * Source has no entry in toString, though toMessage uses it.
     */
    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }
}
