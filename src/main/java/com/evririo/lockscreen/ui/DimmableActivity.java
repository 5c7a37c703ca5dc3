/*
 * Owns a ScreenDimmer for the activity's window, created in onCreate. Each onResume passes the
 * activity to updateSettings and then calls onUserActivity, and each onPause calls stopDimming.
 * getDimmer hands the same instance to callers.
 */
package com.evririo.lockscreen.ui;

import android.os.Bundle;

import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.ui.utils.ScreenDimmer;

public class DimmableActivity extends BaseActivity{
    private ScreenDimmer dimmer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dimmer = new ScreenDimmer(getWindow(), this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        dimmer.updateSettings(this);
        dimmer.onUserActivity();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        dimmer.stopDimming();
    }
    
    public ScreenDimmer getDimmer() {
        return dimmer;
    }

}
