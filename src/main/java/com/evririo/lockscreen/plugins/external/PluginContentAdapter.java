/*
 * List adapter that hands count, items and views to a ContentSource chosen by template number.
 * create maps -1 to RecommendationAdapter, 0 to TemplateAdapter and 1 to Template2Adapter, and
 * throws RuntimeException for any other number. It sets this adapter as the source's host before
 * passing in the bundles. Width and height stay 0 until setSize is called.
 */
package com.evririo.lockscreen.plugins.external;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evririo.lockscreen.plugins.external.templates.ContentSource;
import com.evririo.lockscreen.plugins.external.templates.RecommendationAdapter;
import com.evririo.lockscreen.plugins.external.templates.Template2Adapter;
import com.evririo.lockscreen.plugins.external.templates.TemplateAdapter;

public class PluginContentAdapter extends BaseAdapter {
    
    int mWidth = 0;
    int mHeight = 0;

    private ContentSource contentView;

    /**
     * Only create builds instances, so contentView is always set before any adapter method runs.
     */
    private PluginContentAdapter() {
    }

    public void setSize(int width, int height){
        mWidth = width;
        mHeight = height;
    }

    public int getWidth()
    {
        return mWidth;
    }
    
    public int getHeight()
    {
        return mHeight;
    }

    @Override
    public int getCount() {
        return contentView.getContentSize();
    }

    @Override
    public Object getItem(int i) {
        return contentView.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return contentView.getView(pos,convertView,parent);
    }

    public static PluginContentAdapter create(final Bundle[] contentBundles, int contentTemplate, String partnerId) {
        PluginContentAdapter result = new PluginContentAdapter();
        switch (contentTemplate) {
            case -1:
                result.contentView = new RecommendationAdapter(partnerId);
                break;
            case 0:
                result.contentView = new TemplateAdapter(partnerId);
                break;
            case 1:
                result.contentView = new Template2Adapter();
                break;
            default:
                throw new RuntimeException("unknown template");
        }
        // The host is set before the bundles are handed over.
        result.contentView.setHost(result);

        result.contentView.setContentBundles(contentBundles);
        return result;
    }
    
}
