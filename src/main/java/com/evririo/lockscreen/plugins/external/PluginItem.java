/*
 * Holds the display data for one external plugin: title, description, click link, template number,
 * component name, title color, provider id and three icons. One constructor reads a Bundle sent by
 * the plugin and keeps this app's drawables for absent icons. The other reads an
 * ExternalPluginSetter and resolves the icon in one of two ways: synchronously from another
 * package's resources for an "apk" URL, or asynchronously through Picasso otherwise. After
 * construction only settingsIcon and iconDrawable change, and only through the Picasso target;
 * every other field is just read back through its getter.
 */
package com.evririo.lockscreen.plugins.external;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.ExternalPluginSetter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PluginItem {
    private static final String TAG = PluginItem.class.getSimpleName();

    /**
     * Icons fall back to this app's drawables when the bundle holds no Bitmap under the key. The
     * second starter icon falls back to the first, so with neither key present both are
     * icon_recommendation.
     */
    public PluginItem(final Bundle bundle, final Context context) {
        settingsIcon = loadDrawable(context, bundle, "settingIcon", context.getResources().getDrawable(R.drawable.app_icon));
        starterIcon = loadDrawable(context, bundle, "starterIcon1",
                context.getResources().getDrawable(R.drawable.icon_recommendation));
        secondaryStarterIcon = loadDrawable(context, bundle, "starterIcon2", starterIcon);
        title = bundle.getString("title1");
        description = bundle.getString("itemText");
        clickLink = (Uri) bundle.getParcelable("onClickLink");
        contentTemplate = bundle.getInt("contentTemplate");
        componentName = (ComponentName) bundle.getParcelable("componentName");

        // An absent, empty or unparseable color leaves titleColor null. The
        // IllegalArgumentException that parseColor throws for a string it can't read is logged and
        // swallowed.
        final String colorString = bundle.getString("title1Color");
        if (!TextUtils.isEmpty(colorString)) {
            try {
                titleColor = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                Logger.warning(TAG, "invalid color: " + colorString, e);
            }
        }
        // A missing "providerId" yields 0, the same value the setter constructor assigns.
        providerId = bundle.getInt("providerId", 0);
    }

    public PluginItem(final ExternalPluginSetter setter, final Context context) {
        title = setter.getTitle();
        description = setter.getDescription();
        componentName = new ComponentName(setter.getPackageName(), "dummy");
        // Setter-built items get -1, while the bundle path gives 0 when the key is absent or
        // whatever value the plugin sends.
        contentTemplate = -1;
        starterIcon = context.getResources().getDrawable(R.drawable.icon_recommendation);
        secondaryStarterIcon = context.getResources().getDrawable(R.drawable.icon_recommendation_color);

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            // Runs when Picasso delivers the bitmap and replaces whatever icon getIcon returned
            // until then.
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                settingsIcon = BitmapResolver.getInstance().bitmapToDrawable(bitmap);
                iconDrawable = settingsIcon;
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }
        };

        // Picasso keeps only a weak reference to the target, so this item holds it until it fires.
        iconTarget = target;
        String packageName = null;
        // An "apk" icon URL names another package as host and a resource id in that package as fragment
        if (setter.getIconUrl().startsWith("apk")) {
            // Example: a URL whose host is a package name and whose fragment is "12" decodes
            // resource 12 from that package. A package that isn't installed, or a fragment that is
            // absent or not numeric, lands in the catch and leaves iconDrawable null.
            try {
                final Uri uri = Uri.parse(setter.getIconUrl());
                packageName = uri.getHost();
                final int resourceId = Integer.parseInt(uri.getFragment());
                Context externalContext = Application.getInstance().createPackageContext(packageName, 0);
                Bitmap bm = BitmapFactory.decodeResource(externalContext.getResources(), resourceId);
                iconDrawable = new BitmapDrawable(Application.getInstance().getResources(), bm);
                settingsIcon = iconDrawable;
            } catch (Exception e) {
                Logger.error(TAG, "Problem getting icon resource from APK: " + packageName, e);
            }
        } else {
            // Picasso's into() must be called on the main thread, so the load is posted there and
            // starts later. Until the target fires, getIcon returns the app_icon chosen below.
            ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    BitmapResolver.getInstance().getPicasso().load(setter.getIconUrl())
                        .into(target);
                }
            });
        }

        // On the apk path this repeats the assignment already made. When nothing has been resolved
        // yet, the app icon stands in.
        if (iconDrawable != null) {
            settingsIcon = iconDrawable;
        } else {
            settingsIcon = context.getResources().getDrawable(R.drawable.app_icon);
        }

        providerId = 0;
    }

    /**
     * Returns the bundle's Bitmap wrapped as a drawable, or defaultDrawable when the key is
     * missing or holds another Parcelable type.
     */
    private static Drawable loadDrawable(final Context context, final Bundle bundle, final String resource, final Drawable defaultDrawable) {
        final Parcelable parcelable = bundle.getParcelable(resource);
        if (parcelable != null && parcelable instanceof Bitmap) {
            return new BitmapDrawable(context.getResources(), (Bitmap) parcelable).getCurrent();
        }
        return defaultDrawable;
    }

    public Drawable getIcon() {
        return settingsIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Uri getClickLink() {
        return clickLink;
    }

    public int getContentTemplate() {
        return contentTemplate;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    /**
     * Null when the bundle had no usable "title1Color", and for every setter-built item.
     */
    public Integer getTitleColor() {
        return titleColor;
    }

    public Drawable getStarterIcon() {
        return starterIcon;
    }

    public Drawable getSecondaryStarterIcon() {
        return secondaryStarterIcon;
    }

    private Drawable settingsIcon;
    private final Drawable starterIcon;
    private final Drawable secondaryStarterIcon;
    private String title;
    private String description;
    private Uri clickLink;
    private int contentTemplate;
    private Integer titleColor = null;
    private ComponentName componentName;
    private Drawable iconDrawable;
    private Target iconTarget;
    private final Integer providerId;

    public int getProviderId() {
        return providerId;
    }
}
