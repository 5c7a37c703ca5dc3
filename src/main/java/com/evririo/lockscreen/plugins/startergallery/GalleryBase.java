/*
 * Holds the plugin repository, gallery listener and popup-menu view given at construction and
 * hands them to subclasses through protected getters. The fields are final, so an instance keeps
 * the same three collaborators for its whole life.
 */
package com.evririo.lockscreen.plugins.startergallery;

public class GalleryBase {
    private final PluginRepository source;
    private final StarterGalleryAdapter.GalleryListener listener;
    private final StarterGalleryAdapter.MenuView popupMenuView;


    public GalleryBase(PluginRepository source, StarterGalleryAdapter.GalleryListener listener, StarterGalleryAdapter.MenuView popupMenuView) {
        this.listener = listener;
        this.popupMenuView = popupMenuView;
        this.source = source;
    }

    protected PluginRepository getSource() {
        return source;
    }

    protected StarterGalleryAdapter.GalleryListener getListener() {
        return listener;
    }

    protected StarterGalleryAdapter.MenuView getPopupMenuView(){
        return popupMenuView;
    }


}
