/*
 * Shared base for plugin content templates: subclasses fill contentItems in setContentBundles and
 * build rows in getView. This class answers size and item lookups by position and keeps the host
 * adapter. setHost also builds refreshCallback around the host, so it has to run before a subclass
 * calls that callback.
 */
package com.evririo.lockscreen.plugins.external.templates;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.external.PluginContentAdapter;
import com.evririo.lockscreen.plugins.external.PluginContent;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.DelayedBitmapAdapter;

public abstract class BaseContentAdapter implements ContentSource {

    /**
     * Rows are inflated with the Application as context, not an Activity.
     */
    protected final Context context = Application.getInstance();
    protected PluginContent[] contentItems;
    private PluginContentAdapter host;

    protected BitmapResolver.BitmapCallback refreshCallback;

    protected static class ViewHolder {
        TextView title1View;
        TextView title2View;
        TextView subtitleView;
        TextView itemTextView;
        View dividerView;
        ImageView image;
        LinearLayout stripLayout;
        ImageView topActionView;

        RelativeLayout mainLayout;

        View clickableView;
    }

    @Override
    public Object getItem(int i) {
        return getContentItem(i);
    }

    @Override
    public int getContentSize() {
        // Before setContentBundles has run there are no items, so the size is 0.
        if (contentItems == null) {
            return 0;
        }
        return contentItems.length;
    }

    @Override
    public void setHost(PluginContentAdapter plugin) {
        host = plugin;
        refreshCallback = new DelayedBitmapAdapter(host, 500L);
    }

    public PluginContentAdapter getHost() {
        return host;
    }

    /**
     * There is no bounds check, so i must be below getContentSize().
     */
    public PluginContent getContentItem(int i) {
        return contentItems[i];
    }
}
