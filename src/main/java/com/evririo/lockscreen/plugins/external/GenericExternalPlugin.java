/*
 * Shows one external plugin's content as a single screen in a ListChild and talks to the plugin's
 * service over Messenger. Message code 200 asks for content, with replies to
 * ContentResponseHandler, and code 300 asks for a refresh, with replies to ContentUpdateHandler.
 * Incoming bundles pass through contentReceived: they are validated, null entries are dropped, and
 * the rest are wrapped in a PluginContentAdapter using the PluginItem's template, after which the
 * child and observers are updated. With a null service, as when backed by a placeholder, no
 * messages are sent and content must be pushed in through contentReceived.
 */
package com.evririo.lockscreen.plugins.external;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.PluginViews;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.external.messaging.ContentResponseHandler;
import com.evririo.lockscreen.plugins.external.messaging.ContentUpdateHandler;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.RefreshScroll;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.api.BundleValidator;
import com.google.common.base.Strings;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GenericExternalPlugin extends AbstractPlugin implements ContentCallback {
    /**
     * Includes the provider index so that log lines from different plugin instances can be told
     * apart.
     */
    private final String TAG;

    private ListChild child;

    private final PluginItem pluginSettingInfo;
    private final IBinder service;
    private ContentUpdateHandler responseHandler;
    private ContentResponseHandler handler;
    /**
     * Shared with the ListChild, which receives this holder at construction.
     */
    private final ValueHolder<ConnectionState> lastConnectionState = new ValueHolder<>(ConnectionState.OK);
    /**
     * Starts at construction time and is reset by each non-empty content delivery; it feeds the
     * last-update text.
     */
    private Date lastRetrievalTime = new Date();
    private String screenTitle = null;

    public GenericExternalPlugin(final IBinder service, final PluginItem pluginSettingInfo) {
        super(Application.getInstance());
        // Must be assigned before TAG and the ListChild are built, since getPluginIndex and
        // getSliderColor read it.
        this.pluginSettingInfo = pluginSettingInfo;
        mIsVisible = true;
        mIsAllowByDefault = true;
        this.service = service;
        TAG = GenericExternalPlugin.class.getSimpleName() + getPluginIndex();
        // Pull-to-refresh on the list sends a refresh request to the service.
        child = new ListChild(Application.getInstance(), 1, new RefreshScroll.OnRefreshListener() {
            @Override
            public void refresh() {
                sendUpdateRequest();
            }
        }, lastConnectionState, getSliderColor());
        // Both reply handlers and the first content request are created in a task placed at the
        // front of the UI thread queue rather than in the constructor itself.
        ExecutorsController.INSTANCE.UI_THREAD.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                responseHandler = new ContentUpdateHandler(GenericExternalPlugin.this);
                handler = new ContentResponseHandler(GenericExternalPlugin.this);
                sendContentRequestMessage();
            }
        });
    }

    /**
     * Sends a content request to the plugin service.
     */
    private void sendContentRequestMessage() {
        if (service != null) {
            try {
                Messenger messenger = new Messenger(service);
                Message msg = Message.obtain(null, 200);
                msg.replyTo = new Messenger(handler);
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(int screenNumber, boolean isFirstScreenFixed) {
        sendUpdateRequest();
    }

    @Override
    public AbstractAnimatedChild getChild(int screenNumber, LockerActivity.PluginViewType viewType) {
        return child;
    }

    @Override
    protected int getSliderColor() {
        Integer titleColor = pluginSettingInfo.getTitleColor();
        return titleColor != null ? titleColor : super.getSliderColor();
    }

    @Override
    public INotification getNotification(int screenNumber) {
        return null;
    }

    @Override
    public void unlock(int screenNumber) {
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType viewType) {
        return 1;
    }

    @Override
    public void updatePluginState() {
        super.updatePluginState();
        sendContentRequestMessage();
    }

    @Override
    public String getName() {
        return pluginSettingInfo.getTitle();
    }

    @Override
    public String getDescription() {
        return pluginSettingInfo.getDescription();
    }

    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        return pluginSettingInfo.getIcon();
    }

    @Override
    public String getScreenInfo(int screenNumber) {
        return null;
    }

    @Override
    public Intent getSettingsIntent() {
        Uri settingsLink = pluginSettingInfo.getClickLink();
        return settingsLink == null ? null : new Intent(Intent.ACTION_VIEW, settingsLink).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public ComponentName getComponentName() {
        return pluginSettingInfo.getComponentName();
    }

    @Override
    public String getScreenDescription(int screenNumber) {
        return Strings.isNullOrEmpty(screenTitle) ?
                PluginViews.getLastUpdateText(getContext(), lastRetrievalTime.getTime()) :
                    String.format("\u200E%s", screenTitle);
    }

    @Override
    public void contentReceived(Bundle[] contentBundles) {

        Logger.debug(TAG, "contentReceived: " + PluginContent.describeBundles(contentBundles));

        try {
            BundleValidator.validateAll(contentBundles);
        } catch (InvalidObjectException e) {
            Logger.w(TAG, e);
            return;
        }

        Bundle[] responseContent = validateResponse(contentBundles);
        if (responseContent.length != 0) {
            screenTitle = getScreeenTitle(responseContent);
            // Uses the package name when a component name exists, and the PluginItem title
            // otherwise.
            String pluginName = pluginSettingInfo.getComponentName() != null ?
                    pluginSettingInfo.getComponentName().getPackageName() : pluginSettingInfo.getTitle();
            PluginContentAdapter adapter = PluginContentAdapter.create(responseContent,
                    pluginSettingInfo.getContentTemplate(), pluginName);
            lastRetrievalTime = new Date();

            child.setAdapter(adapter);
            notifyChanged();
        }
    }

    /**
     * A null array becomes an empty one, so callers only need to check length.
     */
    private static Bundle[] validateResponse(Bundle[] contentBundles) {
        Bundle[] responseContent;
        if (contentBundles != null) {
            List<Bundle> response = new ArrayList<>(contentBundles.length);
            for (Bundle contentBundle : contentBundles) {
                if (contentBundle != null) {
                    response.add(contentBundle);
                }
            }
            responseContent = response.toArray(new Bundle[0]);
        } else {
            responseContent = Collections.emptyList().toArray(new Bundle[0]);
        }
        return responseContent;
    }

    /**
     * Returns null when there is no first bundle, which sends getScreenDescription to the
     * last-update text.
     */
    private static String getScreeenTitle(Bundle[] responseContent) {
        return (responseContent != null && responseContent.length > 0 && responseContent[0] != null) ? responseContent[0].getString("screenTitle") : null;
    }

    @Override
    public void contentUpdated() {
        sendContentRequestMessage();
    }

    /**
     * Asks the plugin service to refresh its content.
     */
    private void sendUpdateRequest() {
        Logger.debug(TAG, "sendUpdateRequest: service=" + service);
        if (service != null) {
            try {
                Messenger messenger = new Messenger(service);
                Message msg = Message.obtain(null, 300);
                msg.replyTo = new Messenger(responseHandler);
                messenger.send(msg);
            } catch (RemoteException e) {
                Logger.w(TAG, e);
            }
        }
    }

    @Override
    public Integer getPluginIndex() {
        return pluginSettingInfo.getProviderId();
    }

    @Override
    public String getPluginId() {
        return getClass().getSimpleName() + "_" + pluginSettingInfo.getComponentName().getPackageName();
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        return getComponentName().flattenToString();
    }
    @Override
    public Drawable getDefaultSettingsIcon() {
        return getContext().getResources().getDrawable(R.drawable.app_icon);
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return pluginSettingInfo.getSecondaryStarterIcon();
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return pluginSettingInfo.getStarterIcon();
    }
}
