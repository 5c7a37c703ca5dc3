package com.evririo.lockscreen.theme.server.noondynamictheme.xpb;

import android.content.Context;

import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.ResourceResolverInterface;

/**
 * The view of the server theme "noondynamictheme": on a device it comes from the theme's downloaded
 * classes.dex, here from the class path.
 */
public class ViewWrap extends com.evririo.birds.dynamictheme.xpb.ViewWrap {
    public ViewWrap(Context context, LockScreenDelegate delegate, ResourceResolverInterface resolver)
            throws InstantiationException {
        super(context, delegate, resolver);
    }
}
