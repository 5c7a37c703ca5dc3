package com.evririo.birds.dynamictheme.xpb;

import android.content.Context;
import android.view.View;

import com.evririo.lockscreen.viewbinding.BaseViewWrap;
import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.ResourceResolverInterface;

/**
 * The view of the dynamic theme package "com.evririo.birds.dynamictheme": on a device it comes from the
 * package's dex, here from the class path (a dex cannot load under Robolectric).
 */
public class ViewWrap extends BaseViewWrap {
    public static ViewWrap built;
    private final View view;

    public ViewWrap(Context context, LockScreenDelegate delegate, ResourceResolverInterface resolver)
            throws InstantiationException {
        super(context, delegate, resolver);
        view = new View(context);
        built = this;
    }

    public LockScreenDelegate getDelegate() {
        return mDelegate;
    }

    public ResourceResolverInterface getResolver() {
        return mResourceResolver;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isFrameworkVersionSupported(int frameworkVersion) {
        return frameworkVersion >= 1;
    }
}
