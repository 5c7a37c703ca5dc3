/*
 * Serializable value object for one feed article, filled by chaining setters that each store one
 * field and return the same instance. It also acts as notification details: building its view is
 * handed to a TemplateBuilder. Equality and hash compare title, description, click URL, creation
 * date and channel name, each allowed to be null. The icon URL and the generic-image flag are
 * ignored by both.
 */
package com.evririo.lockscreen.plugins.rss.engine;

import android.view.View;

import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.utils.KeepClass;

import java.io.Serializable;
import java.util.Date;

public class LightWeightFeedArticle implements AbstractNotification.NotificationDetails, KeepClass, Serializable {
    private String mTitle;
    private String mDescription;
    private String mIconUrl;
    private String mClickUrl;
    private Date   mCreated;
    private String mChannelName;
    /**
     * No chain setter covers this flag; it stays false unless setIsGenericImage is called.
     */
    private boolean mIsGenericImage;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    @Override
    public View bindAndCreateView(TemplateBuilder builder) {
        // The builder receives this article and decides the layout.
        return builder.bindView(this);
    }

    public LightWeightFeedArticle title(String title){
        mTitle = title;
        return this;
    }

    public LightWeightFeedArticle description(String description){
        mDescription = description;
        return this;
    }

    public LightWeightFeedArticle iconUrl(String iconUrl){
        mIconUrl = iconUrl;
        return this;
    }

    public LightWeightFeedArticle clickUrl(String clickUrl){
        mClickUrl = clickUrl;
        return this;
    }

    public LightWeightFeedArticle createdDate(Date date){
        // The Date is stored by reference, so later changes to that object also change this
        // article and its hash.
        mCreated =date;
        return this;
    }

    public LightWeightFeedArticle channelName(String channelName){
        mChannelName = channelName;
        return this;
    }

    /**
     * @return clickUrl parameter value
     */
    public String getClickUrl(){
        return mClickUrl;
    }

    public Date getCreated(){
        return mCreated;
    }

    public String getChannelName(){
        return mChannelName;
    }

    public boolean isGenericImage() {
        return mIsGenericImage;
    }

    public void setIsGenericImage(boolean isGenericImage) {
        mIsGenericImage = isGenericImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LightWeightFeedArticle that = (LightWeightFeedArticle)o;

        // Two null values count as equal here.
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null) return false;
        if (mClickUrl != null ? !mClickUrl.equals(that.mClickUrl) : that.mClickUrl != null) return false;
        if (mCreated != null ? !mCreated.equals(that.mCreated) : that.mCreated != null) return false;
        // The double negation returns true only when both channel names match or both are null.
        return !(mChannelName != null ? !mChannelName.equals(that.mChannelName) : that.mChannelName != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal articles always get equal
        // hashes.
        int result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mClickUrl != null ? mClickUrl.hashCode() : 0);
        result = 31 * result + (mCreated != null ? mCreated.hashCode() : 0);
        result = 31 * result + (mChannelName != null ? mChannelName.hashCode() : 0);
        return result;
    }
}
