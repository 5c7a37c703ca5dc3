package com.evririo.lockscreen.modules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.partner.lifecycle.AppLifecycleCallback;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.OnOffApp;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic app modules manager.
 *
 * <p>The modules are listed in the {@code dynamic_app_modules} resource and are loaded once, on construction.
 * Only the {@link ModuleHook hooks} registered at that moment receive the calls.
 */
public class ModuleManager implements AppLifecycleCallback {
    /**
     * Modules are loaded once from the constructor, so only hooks listed in dynamic_app_modules
     * and loadable at that moment ever receive calls.
     */
    private static final String TAG = ModuleManager.class.getSimpleName();

    private final com.evririo.lockscreen.Application application;
    /**
     * The registry of modules keyed by hook identifier, no order is implied.
     */
    private final Map<String, ModuleHook> hooks = new HashMap<>();

    public ModuleManager(com.evririo.lockscreen.Application application){
        this.application = application;
        init();
    }

    private void init() {
        for (String hookClassName : getDynamicModuleNames()) {
            Class<?> hookClass;
            try {
                hookClass = Class.forName(hookClassName);
            } catch (ClassNotFoundException e) {
                // A listed class that is absent from this build is skipped quietly and is not
                // treated as an error.
                Logger.i(TAG, "init - ClassNotFoundException: hookClassName=" + hookClassName);
                continue;
            }

            ModuleHook hook;
            try {
                // The cast is inside the try, so a class that does not implement ModuleHook also
                // lands in the catch and is skipped.
                hook = (ModuleHook) hookClass.newInstance();
            }
            catch (Exception e) {
                Logger.e(TAG, "init - unexpected error: hookClassName=" + hookClassName, e);
                Assertions.assertTrue("found hook must comply with the interface", false);
                continue;
            }

            // A null identifier throws out of the constructor. A duplicate identifier replaces the
            // hook registered earlier under it.
            hooks.put(Preconditions.checkNotNull(hook.initialize()), hook);
        }
        Logger.d(TAG, "init - all modules: " + hooks);
    }

    @Override
    @UiThread
    public void onApplicationInit(@NonNull com.evririo.lockscreen.Application application) {
        performOperation(new HookOperation() {
            @Override
            public void apply(String id, ModuleHook hook) {
                // Hooks get the application passed at construction. The parameter of this callback
                // is not used.
                hook.onApplicationCreate(ModuleManager.this.application);
            }
            @Override
            public String toString() {
                return "onApplicationCreate";
            }
        });
    }

    /**
     * Runs the operation on every hook in HashMap order, which is unspecified. An exception from
     * one hook stops the remaining hooks from being called.
     */
    private void performOperation(HookOperation operation) {
        for (Map.Entry<String, ModuleHook> entry : hooks.entrySet()) {
            final String moduleId = entry.getKey();

            final ModuleHook hook = entry.getValue();
            Logger.debugFormat(TAG, "performOperationOnAll: id=%s operation=%s", moduleId, operation);
            operation.apply(moduleId, hook);
        }
    }

    private String[] getDynamicModuleNames() {
        return this.application.getResources().getStringArray(R.array.dynamic_app_modules);
    }

    /**
     * @return a list of all components (Activities, BroadcastReceivers, Services) introduced by dynamically defined modules.
     */
    public Collection<ComponentName> getAllComponents() {
        final List<ComponentName> components = new ArrayList<>();
        performOperation(new HookOperation() {
            @Override
            public void apply(String id, ModuleHook hook) {
                // A hook returning null fails here. Components that appear in more than one hook
                // are all kept.
                components.addAll(Preconditions.checkNotNull(hook.getComponents()));
            }
            @Override
            public String toString() {
                return "getAllComponents";
            }
        });
        return components;
    }

    /**
     * Handles the referral info processing.
     *
     * @param context the current context
     * @param referral the referral info
     */
    public void onReferralReceive(final Context context, final Intent referral) {
        performOperation(new HookOperation() {
            @Override
            public void apply(String id, ModuleHook hook) {
                hook.onReferralReceive(context, referral);
            }
            @Override
            public String toString() {
                return "onReferralReceive";
            }
        });
    }

    /**
     * Handles the customization configured.
     *
     * @param customization the customization (setter)
     *
     * @return true if the given setter is applied (i.e. corresponds to at least one of the modules), false otherwise
     */
    public boolean handleCustomization(final OnOffApp customization) {
        // A one-element array lets the anonymous class update a captured final local.
        final boolean[] handled = new boolean[1];
        performOperation(new HookOperation() {
            @Override
            public void apply(String id, ModuleHook hook) {
                // Non-short-circuit OR, so every hook sees the setter even after one has accepted
                // it.
                handled[0] |= hook.handleCustomization(customization);
            }
            @Override
            public String toString() {
                return "handleCustomization";
            }
        });
        return handled[0];
    }

    /**
     * Handles the customization configured.
     *
     * @param customization the customization (setter)
     *
     * @return true if the given setter is applied (i.e. corresponds to at least one of the modules), false otherwise
     */
    public boolean handleCustomization(final GeneralSetter customization) {
        final boolean[] handled = new boolean[1];
        performOperation(new HookOperation() {
            @Override
            public void apply(String id, ModuleHook hook) {
                // As above, every hook sees the setter, and the result is true if any hook
                // accepted it.
                handled[0] |= hook.handleCustomization(customization);
            }
            @Override
            public String toString() {
                return "handleCustomization";
            }
        });
        return handled[0];
    }

    private interface HookOperation {
        void apply(String id, ModuleHook hook);
    }
}
