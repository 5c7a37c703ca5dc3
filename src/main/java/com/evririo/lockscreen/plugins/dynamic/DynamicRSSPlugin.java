/*
 * An RSS plugin whose id, title and description come from DynamicPluginAttributes instead of its
 * built-in resources. Construction asks the plugin controller's dynamic data manager for the
 * numeric id of the attributes' plugin id and passes it, with the standard RSS resources, to
 * RSSPlugin. It then replaces the slider and settings icons with the given bitmaps when they are
 * present. When it is shown on screen and the attributes require security, it opens the security
 * flow before the parent handles the display change.
 */
package com.evririo.lockscreen.plugins.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.SliderIcons;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;

public class DynamicRSSPlugin extends RSSPlugin implements DynamicStarter {

    /**
     * Source of the name, id, description and security flag that this plugin reports.
     */
    private final DynamicPluginAttributes dynamicPluginAttributes;

    public DynamicRSSPlugin(final Context context,
                            final Bitmap iconCollapsed,
                            final Bitmap iconExpanded,
                            final Drawable iconSettings,
                            final Intent optionsIntent,
                            final boolean isAddMoreEnable,
                            final boolean isAllowByDefault,
                            final boolean isAllowRemote,
                            final DynamicPluginAttributes dynamicPluginAttributes) {

        // The numeric id comes from the dynamic data manager, keyed by the attributes' plugin id;
        // getPluginId throws at this point if the attributes have no id.
        super(context,
              PluginsController.getDefaultInstance().getDynamicDataManager().getOrCreateId(dynamicPluginAttributes.getPluginId()),
                R.string.rss_feed_plugin_name,
                R.string.rss_feed_plugin_desc,
                R.drawable.icon_rss,
                R.drawable.icon_rss_color,
                R.drawable.rss_icon,
                optionsIntent,
                isAddMoreEnable,
                isAllowByDefault,
                isAllowRemote);

        this.dynamicPluginAttributes = dynamicPluginAttributes;

        // Custom slider icons are used only when both bitmaps are given; with just one of them,
        // both icons come from the preloaded RSS defaults.
        if (iconCollapsed != null && iconExpanded != null) {
            setSliderIcon(new SliderIcons(iconCollapsed, iconExpanded, context));
        } else {
            Drawable collapsed = AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_rss));
            Drawable expended = AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_rss_color));
            // The casts require the preloaded default drawables to be BitmapDrawable instances.
            Bitmap bitmapCollapsed = ((BitmapDrawable)collapsed).getBitmap();
            Bitmap bitmapExpended = ((BitmapDrawable)expended).getBitmap();
            setSliderIcon(new SliderIcons(bitmapCollapsed, bitmapExpended, context));
        }

        // A given settings icon replaces mIcon; otherwise the value set by the parent stays.
        if (iconSettings != null) {
            mIcon = iconSettings;
        }

    }

    @Override
    public Drawable getIcon(final BitmapResolver.BitmapCallback callback) {

        if (mIcon == null) {
        }

        // Uses the parent's icon lookup, with the callback, only when mIcon is still null.
        return (mIcon != null) ? mIcon : super.getIcon(callback);
    }

    /**
     * This override and the next two report the attributes' values in place of the resource
     * strings passed to super.
     */
    @Override
    public String getName() {
        return dynamicPluginAttributes.getTitle();
    }

    @Override
    public String getPluginId() {
        return dynamicPluginAttributes.getPluginId();
    }

    @Override
    public String getDescription() {
        return dynamicPluginAttributes.getDescription();
    }

    @Override
    public void onScreenDisplayStatusChange(final int screenId, boolean condition) {
        // Security is requested only when the screen is being shown and the attributes ask for it;
        // the parent is notified in every case, after that request.
        if (condition){
            if (dynamicPluginAttributes.isSecurityRequired()) {
                SecurityService.intentToSecurity(Application.getInstance(),
                        "secured plugin - " + this.getPluginId(),
                        false, false, false);
            }
        }
        super.onScreenDisplayStatusChange(screenId, condition);
    }
}
