/*
 * Maps each component class to a lazily created, memoized factory, so each service is built once,
 * on first request, and the same instance is returned afterwards. getComponent looks up the
 * factory and casts its result. notifyApplicationCreate and warmUp walk the registered classes and
 * call lifecycle hooks on those that implement the matching callback interface, which creates any
 * that don't exist yet. The map is immutable once the constructor finishes, so no service can be
 * added later.
 */
package com.evririo.lockscreen.devoptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.locator.base.Component;
import com.evririo.lockscreen.partner.lifecycle.AppLifecycleCallback;
import com.evririo.lockscreen.partner.lifecycle.ApplicationInitCallback;
import com.evririo.lockscreen.partner.lifecycle.LifecycleCallback;
import com.evririo.lockscreen.partner.lifecycle.WorkerCallback;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A service locator.
 */
public class ServiceLocator {
    private static final String TAG = ServiceLocator.class.getSimpleName();

    @NonNull
    private final Application application;

    /**
     * Keys are the exact classes registered below, so a lookup by a supertype or interface finds
     * nothing.
     */
    private final Map<Class<? extends LifecycleCallback>, Supplier<? extends LifecycleCallback>> serviceFactories;

    public ServiceLocator(@NonNull final Application application) {
        this.application = application;

        final ImmutableMap.Builder<Class<? extends LifecycleCallback>, Supplier<? extends LifecycleCallback>> builder =
                ImmutableMap.builder();

        // Each factory only captures application; no service is built while the locator is being
        // constructed.
        registerFactory(builder, LocationProvider.class, new Supplier<LocationProvider>() {
            @Override
            public LocationProvider get() {
                return new LocationProvider(application);
            }
        });

        registerFactory(builder, ThemeManager.class, new Supplier<ThemeManager>() {
            @Override
            public ThemeManager get() {
                final ThemeManager themeManager = new ThemeManager(application);
                // The ThemeManager is initialized from settings before it is cached, so every
                // caller gets it already set up.
                themeManager.initializeFromSettings();
                return themeManager;
            }
        });

        registerFactory(builder, com.evririo.lockscreen.modules.ModuleManager.class, new Supplier<com.evririo.lockscreen.modules.ModuleManager>() {
            @Override
            public com.evririo.lockscreen.modules.ModuleManager get() {
                return new com.evririo.lockscreen.modules.ModuleManager(application);
            }
        });

        registerFactory(builder, com.evririo.lockscreen.persistency.DatabaseHelper.class, new Supplier<com.evririo.lockscreen.persistency.DatabaseHelper>() {
            @Override
            public com.evririo.lockscreen.persistency.DatabaseHelper get() {
                return new com.evririo.lockscreen.persistency.DatabaseHelper(application);
            }
        });

        registerFactory(builder, MagazineInitializer.class, new Supplier<MagazineInitializer>() {
            @Override
            public MagazineInitializer get() {
                return new MagazineInitializer(application);
            }
        });

        registerFactory(builder,
                com.evririo.lockscreen.utils.suspendMonetization.SuspendMonetizationHandler.class,
                new Supplier<com.evririo.lockscreen.utils.suspendMonetization.SuspendMonetizationHandler>() {
                    @Override
                    public com.evririo.lockscreen.utils.suspendMonetization.SuspendMonetizationHandler get() {
                        return new com.evririo.lockscreen.utils.suspendMonetization.SuspendMonetizationHandler(
                                application);
                    }
                });

        registerFactory(builder, ApplicationService.class, new Supplier<ApplicationService>() {
            @Override
            public ApplicationService get() {
                return new ApplicationService(application);
            }
        });

        registerFactory(builder,
                com.evririo.lockscreen.plugins.external.ExternalPluginManager.class,
                new Supplier<com.evririo.lockscreen.plugins.external.ExternalPluginManager>() {
                    @Override
                    public com.evririo.lockscreen.plugins.external.ExternalPluginManager get() {
                        return com.evririo.lockscreen.plugins.external.ExternalPluginManager
                                .create(application);
                    }
                });

        registerFactory(builder, PartnerIdStore.class, new Supplier<PartnerIdStore>() {
            @Override
            public PartnerIdStore get() {
                return new PartnerIdStore(application);
            }
        });

        registerFactory(builder, PerformanceStatsSettings.class, new Supplier<PerformanceStatsSettings>() {
            @Override
            public PerformanceStatsSettings get() {
                return new PerformanceStatsSettings(application);
            }
        });

        registerFactory(builder, ConnectionStateListener.class, new Supplier<ConnectionStateListener>() {
            @Override
            public ConnectionStateListener get() {
                // The telephony service is fetched when the listener is first requested, not when
                // the locator is built.
                final TelephonyManager telephonyManager = (TelephonyManager) application
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return new ConnectionStateListener(telephonyManager, application);
            }
        });

        // ImmutableMap's builder rejects duplicate keys when it builds, so registering the same
        // class twice throws here.
        serviceFactories = builder.build();
    }

    private static <T extends LifecycleCallback> void registerFactory(
            @NonNull final ImmutableMap.Builder<Class<? extends LifecycleCallback>, Supplier<? extends LifecycleCallback>> builder,
            @NonNull final Class<T> serviceClass,
            @NonNull final Supplier<T> factory) {
        // The memoizing wrapper sits around the traced factory, so the init trace is recorded only
        // when the service is first created.
        builder.put(serviceClass, MemoizingSupplier.of(new Supplier<T>() {
            @Override
            public T get() {
                final Trace trace = Trace.start(TAG, serviceClass.getSimpleName() + ".init");
                final T service = factory.get();
                trace.done();
                return service;
            }
        }));
    }

    /**
     * Notifies services that {@link Application} has been created.
     */
    public void notifyApplicationCreate(boolean isApplicationInit) {
        // Selects which callback interface a registered class must implement to be notified.
        // Matching services are then called through onApplicationInit.
        Class appLifecycle = isApplicationInit ? ApplicationInitCallback.class : AppLifecycleCallback.class;
        // Iteration follows registration order, because ImmutableMap keeps insertion order; for
        // example, LocationProvider is handled before MagazineInitializer.
        for (final Class serviceClass : serviceFactories.keySet()) {
            if (appLifecycle.isAssignableFrom(serviceClass)) {
                //noinspection unchecked
                final ApplicationInitCallback applicationInitCallback =
                        (ApplicationInitCallback) getComponent(serviceClass);
                final Trace trace =
                        Trace.start(TAG, serviceClass.getSimpleName() + ".onApplicationCreate");
                applicationInitCallback.onApplicationInit(application);
                trace.done();
            }
        }
    }

    @NonNull
    public <T extends Component> T getComponent(@NonNull final Class<T> serviceClass)
            throws IllegalArgumentException {
        final Supplier<? extends LifecycleCallback> factory = serviceFactories.get(serviceClass);
        // An unregistered class throws IllegalArgumentException instead of returning null.
        if (factory == null) {
            throw new IllegalArgumentException("requested service doesn't exist: " + serviceClass);
        }
        //noinspection ConstantConditions
        return Preconditions.checkNotNull(serviceClass.cast(factory.get()));
    }

    public void warmUp() {
        // Runs on a non-UI thread, so the factories and onBackgroundStart calls it triggers don't
        // block the UI, and warmUp returns at once.
        ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
            @Override
            public void run() {
                for (final Class serviceClass : serviceFactories.keySet()) {
                    // Only WorkerCallback implementors, such as LocationProvider, are created and
                    // warmed up here; this loop leaves the other services unbuilt.
                    if (WorkerCallback.class.isAssignableFrom(serviceClass)) {
                        //noinspection unchecked
                        final WorkerCallback service = (WorkerCallback) getComponent(serviceClass);
                        final Trace trace =
                                Trace.start(TAG, serviceClass.getSimpleName() + ".warmup");
                        service.onBackgroundStart();
                        trace.done();
                    }
                }
            }
        });
    }
}
