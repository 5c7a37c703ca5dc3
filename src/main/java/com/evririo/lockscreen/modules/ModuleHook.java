package com.evririo.lockscreen.modules;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.OnOffApp;

import java.util.Collection;

/**
 * The hook of the dynamic module.
 */
public interface ModuleHook extends KeepClass {
    /**
     * Initializes the hook instance. Called right after hook class instantiation.
     *
     * <p>For the same instance of the hook the method is called only once.
     *
     * @return the identifier of the {@link ModuleHook hook}, must be non-null
     */
    @NonNull
    String initialize();

    /**
     * @return the set of components (Activities, BroadcastReceivers, Services) introduced by the module.
     */
    @NonNull
    Collection<ComponentName> getComponents();

    /**
     * Handles the Application object creation.
     *
     * @param application the constructed application object
     */
    void onApplicationCreate(Application application);

    /**
     * Handles the referral info received.
     * Called every time the referral info received, regardless corresponded data has changed or not.
     *
     * @param context the application context
     * @param referral the referral info
     */
    void onReferralReceive(Context context, Intent referral);

    /**
     * Applies the customization appeared.
     *
     * @param customization the customization (setter), see the type
     *
     * @return true if the given setter is applied (i.e. corresponds to the module's needs), false otherwise
     */
    boolean handleCustomization(@NonNull OnOffApp customization);

    /**
     * Applies the customization appeared.
     *
     * @param customization the customization (setter), see the type
     *
     * @return true if the given setter is applied (i.e. corresponds to the module's needs), false otherwise
     */
    boolean handleCustomization(@NonNull GeneralSetter customization);
}
