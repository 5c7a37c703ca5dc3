/*
 * Contract between a plugin content template and its host adapter: content comes in as Bundles and
 * is read back by position, as items and as row views.
 */
package com.evririo.lockscreen.plugins.external.templates;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.plugins.external.PluginContentAdapter;

public interface ContentSource {

    public void setHost(PluginContentAdapter host);

    public void setContentBundles(Bundle[] content);

    public int getContentSize();

    public Object getItem(int i);

    public View getView(int i, View convertView, ViewGroup parent);
}
