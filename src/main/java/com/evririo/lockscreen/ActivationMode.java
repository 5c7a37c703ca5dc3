/*
 * Defines the four activation states of the lock screen. Each state carries a display name and
 * flags saying whether the locker and synchronization are on, and each chooses which app
 * components belong to it. Every constant builds its list through createComponenets, varying only
 * the passive and suspension arguments, while the constant's own synchronization flag decides
 * whether CustomizationService is included. from turns a stored constant name back into a mode.
 */
package com.evririo.lockscreen;

import android.content.ComponentName;

import com.appsflyer.MultipleInstallBroadcastReceiver;
import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.customization.CustomizationService;
import com.evririo.lockscreen.delayedActivation.DelayedActivationBroadcastReceiver;
import com.evririo.lockscreen.plugins.statusbarnotifications.NotificationService;
import com.evririo.lockscreen.receivers.AppAddedBroadcastReceiver;
import com.evririo.lockscreen.receivers.AppRemoveBroadcastReceiver;
import com.evririo.lockscreen.security.SecurityBroadcastReceiver;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.simstate.SimStateReceiver;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public enum ActivationMode implements KeepClass {
    /**
     * Locker and synchronization on; its list holds both the suspension receiver and
     * CustomizationService.
     */
    ACTIVE("Enable", true, true) {
        @Override
        protected List<ComponentName> getComponentsNames(final Application application) {
            return createComponenets(false, true, application);
        }
    },
    /**
     * Synchronization stays on while the locker is off, and the suspension receiver is left out of
     * its list.
     */
    SUSPENDED("Suspended", false, true) {
        @Override
        protected List<ComponentName> getComponentsNames(final Application application) {
            return createComponenets(false, false, application);
        }
    },
    /**
     * Both flags are off, so CustomizationService is omitted but the suspension receiver is kept;
     * its arguments match ACTIVE, so the two lists differ only through the synchronization check.
     */
    DISABLED("Disable", false, false) {
        @Override
        protected List<ComponentName> getComponentsNames(final Application application) {
            return createComponenets(false, true, application);
        }
    },
    /**
     * The only constant passing isPassive as true; both the suspension receiver and
     * CustomizationService are left out.
     */
    PASSIVE("Passive", false, false) {
        @Override
        protected List<ComponentName> getComponentsNames(final Application application) {
            return createComponenets(true, false, application);
        }
    };

    private static final String TAG = ActivationMode.class.getSimpleName();

    /**
     * These strings equal the display names given to SUSPENDED and PASSIVE.
     */
    protected static final String SUSPENDED_NAME = "Suspended";
    protected static final String PASSIVE_NAME = "Passive";

    private final String mName;
    private final boolean mLockerEnabled;
    private final boolean mSynchronizationEnabled;

    private ActivationMode(final String name, final boolean lockerEnabled, final boolean synchronizationEnabled) {
        mName = name;
        mLockerEnabled = lockerEnabled;
        mSynchronizationEnabled = synchronizationEnabled;
    }

    public boolean isLockerEnabled() {
        return mLockerEnabled;
    }

    public boolean isSynchronizationEnabled() {
        return mSynchronizationEnabled;
    }

    public String getName() {
        return mName;
    }

    /**
     * Matches against name(), the constant identifier, not the display name: from("ACTIVE")
     * returns ACTIVE, while from("Enable") logs an error and returns null, as does a null
     * argument.
     */
    public static ActivationMode from(final String modeStr) {
        for (ActivationMode modeEnum : values()) {
            if (modeEnum.name().equals(modeStr)) {
                return modeEnum;
            }
        }
        Logger.e(TAG, "from() - should NOT be here! NO activation mode for mode string = " + modeStr);
        return null;
    }

    protected abstract List<ComponentName> getComponentsNames(final Application application);

    /**
     * Builds a new list on each call in a fixed order: CustomizationService when synchronization
     * is on, then the suspension receiver if requested, then SecurityService, then
     * NotificationService when the status_bar_notification_service_enabled resource is true, then
     * the fixed receivers, and last the modules manager's components.
     */
    protected List<ComponentName> createComponenets(final boolean isPassive,
                                                    final boolean addSuspensionComponents,
                                                    final Application application) {
        final List<ComponentName> list = new ArrayList<ComponentName>();
        if (isSynchronizationEnabled()) {
            list.add(new ComponentName(application, CustomizationService.class));
        }

        if (addSuspensionComponents) {
            list.add(new ComponentName(application, DelayedActivationBroadcastReceiver.class));
        }
        list.add(new ComponentName(application, SecurityService.class));
        if(application.getResources().getBoolean(R.bool.status_bar_notification_service_enabled))
        	list.add(new ComponentName(application, NotificationService.class));

        list.add(new ComponentName(application, ScreenBroadCastReciever.class));
        list.add(new ComponentName(application, SecurityBroadcastReceiver.class));

        list.add(new ComponentName(application, MultipleInstallBroadcastReceiver.class));
        list.add(new ComponentName(application, ReferralReceiver.class));
        list.add(new ComponentName(application, OnUpgradeReceiver.class));
        list.add(new ComponentName(application, AppRemoveBroadcastReceiver.class));
        list.add(new ComponentName(application, AppAddedBroadcastReceiver.class));
        list.add(new ComponentName(application, ThemePluginInstalledBroadcastReceiver.class));

        list.add(new ComponentName(application, SimStateReceiver.class));
        // Module components are appended as returned, with no check against entries already in the
        // list.
        list.addAll(application.getModulesManager().getAllComponents());


        return list;
    }
}
