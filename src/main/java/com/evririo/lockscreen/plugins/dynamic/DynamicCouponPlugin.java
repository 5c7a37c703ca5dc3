package com.evririo.lockscreen.plugins.dynamic;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.coupon.CouponsPlugin;
import com.evririo.lockscreen.security.SecurityService;

import java.util.Locale;

/**
 * Coupons plugin whose name, id and description come from the DynamicPluginAttributes passed in,
 * not from the parent.
 */
public class DynamicCouponPlugin extends CouponsPlugin implements DynamicStarter{
    private final DynamicPluginAttributes dynamicPluginAttributes;

    public DynamicCouponPlugin( Context context,
                               DynamicPluginAttributes dynamicPluginAttributes) {

        super(context);
        this.dynamicPluginAttributes = dynamicPluginAttributes;

    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        // If the parent's key is stored as true, that key stays in use. Otherwise a key is built
        // from the package and title. For a package with no version info and title "Deals" this
        // gives "enable_package_com.evririo.lockscreen.plugins.dynamic.deals", because
        // Package.toString() starts with "package ".
        boolean realKeyValueIsOn = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                super.getPluginEnabledKeyByPackage(), false);
        return realKeyValueIsOn ? super.getPluginEnabledKeyByPackage() :
                "enable_" + this.getClass().getPackage().toString().replace(" ", "_").toLowerCase(Locale.US) + "." + getName();

    }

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
        // A secured starter asks for the security screen before the parent handles the change.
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
