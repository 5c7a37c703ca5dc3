package com.evririo.lockscreen.plugins.startergallery;

import android.content.Context;

/**
 * The "Active" tab's list: the installed plugins that are enabled, by title.
 */
class ActiveTabAdapter extends StarterGalleryAdapter {

    public ActiveTabAdapter(Context context, GalleryListener listener, PluginRepository source, MenuView popupMenuView) {
        super(context, listener, source, popupMenuView);
    }

    @Override
    public void refresh() {
        setNotifyOnChange(false);
        clear();
        for (Plugin plugin : source.getInstalledPlugins()) {
            if (plugin.isEnabled()) {
                add(plugin);
            }
        }
        sort(titleComparator);
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }
}
