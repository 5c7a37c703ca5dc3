/*
 * Finds services that answer the "EVRIRIO_PLUGIN" intent action, binds to them, and turns each one
 * into a GenericExternalPlugin added to the default PluginsController under a flattened component
 * name. Stored ExternalPluginSetter records give placeholder plugins backed by a PluginBinder
 * until a real service connects. Connecting deletes the package's stored setter, and disconnecting
 * rebuilds a placeholder from any setter still stored. connectedServices holds the live binder or
 * placeholder for each component and is read by discoverPlugins and onPluginRegistered.
 * loadingState gates the ReadinessNotifier callbacks added through registerListener.
 */
package com.evririo.lockscreen.plugins.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.partner.lifecycle.AppLifecycleCallback;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.external.messaging.SettingsResponseHandler;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.DataAccess;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ReadinessNotifier;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.start.api.BundleValidator;
import com.evririo.start.server.recommender.model.ExternalPluginSetter;

import java.io.InvalidObjectException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class manages binding to plugins.
 */
public class ExternalPluginManager implements ServiceConnection, AppLifecycleCallback, PluginRegistrationListener {
    private static final String TAG = ExternalPluginManager.class.getSimpleName();

    private final Context context;
    /**
     * Holds either the real service binder or a PluginBinder placeholder per component; it is
     * written on binder callbacks and, through createPlugin, on QUEUE_EXECUTOR, so it is shared
     * across threads.
     */
    private final Map<ComponentName, IBinder> connectedServices = new ConcurrentHashMap<>();
    private final DataAccess<ExternalPluginSetter, String> setterStore;
    /**
     * Starts not ready; discoverPlugins lowers it while binds are pending, and any connect or
     * disconnect raises it again, releasing the callbacks that listeners holds on this same gate.
     */
    private ReadinessNotifier.ReadinessGate loadingState = new ReadinessNotifier.ReadinessGate(false);
    private final ReadinessNotifier listeners = new ReadinessNotifier(loadingState);

    /**
     * Only reachable through create; the store reads its JSON from preferences during
     * construction.
     */
    private ExternalPluginManager(Context app) {
        this.setterStore = new ExternalPluginSetterStore(app);
        this.context = app;
    }

    public static ExternalPluginManager create(Context app) {
        return new ExternalPluginManager(app);
    }

    /**
     * Rebuilds a placeholder plugin for every stored setter; if reading the store fails, an
     * assertion is tripped, the error is logged and no placeholders are created.
     */
    @UiThread
    @Override
    public void onApplicationInit(@NonNull Application application) {
        try {
            Collection<ExternalPluginSetter> all = setterStore.getAll();
            for (ExternalPluginSetter setter : all) {
                createPlugin(setter);
            }
        } catch (DAOException e) {
            Assertions.assertTrue(e.toString(), false);
            Logger.logException(TAG, e);
        }
    }

    /**
     * The gate ends up ready only when the query resolves no service and nothing throws; any
     * resolved service leaves it not ready until a later onServiceConnected or
     * onServiceDisconnected raises it, even when that service already has a real binder.
     */
    public void discoverPlugins() {
        boolean ready = true;
        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentServices(new Intent("EVRIRIO_PLUGIN"), 0);
            Logger.debug(TAG, "Resolved plugins: " + list);
            if (!list.isEmpty()) {
                ready = false;
            }
            for (ResolveInfo ri : list) {
                ComponentName component = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
                // bind to services not yet known or only known through a placeholder binder
                if (!connectedServices.containsKey(component) || connectedServices.get(component) instanceof PluginBinder) {
                    Intent intent = new Intent("EVRIRIO_PLUGIN");
                    intent.setComponent(component);
                    // This manager is the ServiceConnection, so results come back through
                    // onServiceConnected and onServiceDisconnected.
                    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    ready = false;
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the package manager query, keeps the gate not ready.
            ready = false;
            Logger.w(TAG, e);
        }
        loadingState.setReady(ready);
    }

    @Override
    public void onServiceConnected(final ComponentName name, IBinder service) {
        Logger.debug(TAG, "onServiceConnected() called with: " +
                "name = [" + name + "], service = [" + service + "]");
        loadingState.setReady(true);
        // remove dummyPlugin, if it was created.
        ComponentName dummyPluginName = new ComponentName(name.getPackageName(), "dummy");
        if (connectedServices.containsKey(dummyPluginName)) {
            PluginsController.getDefaultInstance().removePlugin(dummyPluginName.flattenToString());
        }
        try {
            // Setters are keyed by package name, the same key addSetter uses.
            setterStore.remove(name.getPackageName());
        } catch (DAOException e) {
            Logger.w(TAG, e);
        }
        // onPluginRegistered reads the binder from this map, so it must be stored before the
        // register request can be answered.
        connectedServices.put(name, service);
        sendRegisterMessage(name, service);
    }

    /**
     * Sends message code 100 to the service, with replies going to a SettingsResponseHandler built
     * with the component name and this manager; a RemoteException is only printed.
     */
    private void sendRegisterMessage(final ComponentName name, final IBinder service) {
        try {
            final Messenger messenger = new Messenger(service);
            final Message msg = Message.obtain(null, 100);
            msg.replyTo = new Messenger(new SettingsResponseHandler(name, this));
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        Logger.debug(TAG, "onServiceDisconnected() called with: name = [" + name + "]");
        loadingState.setReady(true);
        connectedServices.remove(name);
        final PluginsController pluginsController = PluginsController.getDefaultInstance();
        pluginsController.removePlugin(name.flattenToString());

        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ExternalPluginSetter setter = setterStore.getOrCreate(name.getPackageName(), null);
                    if (setter != null) {
                        createPlugin(setter);
                    }
                } catch (Exception e) {
                    Logger.i(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Callback when plugin registered itself + sent us a setup info.
     */
    @Override
    public void onPluginRegistered(Bundle bundle) {
        // The component name inside the bundle selects which binder from connectedServices backs
        // the new plugin.
        ComponentName name = bundle.getParcelable("componentName");

        try {
            // A bundle that fails validation is logged and dropped, and no plugin is created for
            // it.
            BundleValidator.validate(bundle);
        } catch (InvalidObjectException e) {
            Logger.e(TAG, "Error in external plugin: plugin=" + name.getPackageName(), e);
            return;
        }

        PluginItem pluginItem = new PluginItem(bundle, Application.getInstance());
        // When no entry exists, the plugin gets a null service, and its message senders then skip
        // every send.
        GenericExternalPlugin plugin = new GenericExternalPlugin(connectedServices.get(name), pluginItem);
        registerPlugin(plugin, name, true);
    }

    /**
     * Only NameNotFoundException means not installed; any other outcome of the lookup counts as
     * installed.
     */
    private static boolean isPackageInstalled(String packagename) {
        PackageManager pm = Application.getInstance().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The setter is stored even when a placeholder is not built, and a storage failure is only
     * logged. An installed package gets no placeholder here and is left for discoverPlugins to
     * bind.
     */
    public void addSetter(ExternalPluginSetter setter) {
        try {
            setterStore.put(setter.getPackageName(), setter);
        } catch (DAOException e) {
            Logger.i(TAG, e.getMessage());
        }

        if (!isPackageInstalled(setter.getPackageName())) {
            createPlugin(setter);
        }
    }

    /**
     * The placeholder binder is stored under the setting info's component name, and the plugin is
     * filled straight from the setter instead of by messaging. It is registered as
     * package/"dummy", the name onServiceConnected removes.
     */
    private void createPlugin(ExternalPluginSetter setter) {
        PluginItem settingInfo = new PluginItem(setter, Application.getInstance());
        PluginBinder pluginBinder = new PluginBinder();
        connectedServices.put(settingInfo.getComponentName(), pluginBinder);
        GenericExternalPlugin plugin = new GenericExternalPlugin(pluginBinder, settingInfo);
        plugin.contentReceived(buildContentBundles(setter));
        registerPlugin(plugin, new ComponentName(setter.getPackageName(), "dummy"), setter.isEnable());
    }

    /**
     * Builds one bundle with fixed color strings. The screenTitle of a single space is not empty,
     * so getScreenDescription shows that title instead of the last-update text.
     */
    private static Bundle[] buildContentBundles(ExternalPluginSetter setter) {
        Bundle[] contentBundles = new Bundle[1];
        final Bundle bundle = new Bundle();
        bundle.putString("title1", setter.getContentTitle());
        bundle.putString("title1Color", "#282828");
        bundle.putString("itemText", setter.getContentText());
        bundle.putString("itemTextColor", "#8D8D8D");
        bundle.putParcelable("imageUrl", Uri.parse(setter.getImageUrl()));
        bundle.putParcelable("onClickLink", Uri.parse(setter.getActionUrl()));
        bundle.putString("screenTitle", " ");
        contentBundles[0] = bundle;
        return contentBundles;
    }

    /**
     * The given flag is applied only when preferences do not already report the plugin enabled, so
     * a plugin that is already enabled keeps its state.
     */
    private void registerPlugin(GenericExternalPlugin plugin, ComponentName name, boolean enable) {
        if (!PluginPreferences.isPluginEnabled(context, plugin)) {
            plugin.setEnabled(enable);
            PluginPreferences.setPluginEnabledWithInteraction(context, plugin, enable, false);
        }
        PluginsController.getDefaultInstance().addPlugin(name.flattenToString(), plugin);
    }

    /**
     * Callbacks are gated by loadingState, which is shared with listeners.
     */
    public void registerListener(ReadinessNotifier.ReadyCallback observer) {
        listeners.addCallback(observer);
    }
}
