/*
 * Slider page shown when a coupon feed has no deals; a click reports the empty state to analytics
 * and asks the plugin to update the slot at the given index.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;

class NoCouponsChild extends SliderPluginChild {

    public NoCouponsChild(Context context, final int index, final ILockScreenPlugin plugin) {
        super(context, true);
        this.contentView = View.inflate(context, R.layout.no_coupons, null);
        setClickListener(new ClickListener() {

            @Override
            public void onClick(Object object) {
                this.handleClick((BaseChild) object);
            }

            public void handleClick(BaseChild childObject) {
                GA.getInstance(mContext).reportNoCoupons(CouponsPlugin.class.getName());
                // Asks the plugin to update the slot this child was built for, passing true.
                plugin.update(index, true);
            }
        });
    }
}
