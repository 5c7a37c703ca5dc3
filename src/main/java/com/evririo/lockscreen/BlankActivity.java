/*
 * Finishes as soon as the base class onCreate has run, so it never shows content of its own.
 */
package com.evririo.lockscreen;

import android.os.Bundle;

import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.utils.Logger;

public class BlankActivity extends BaseActivity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(BlankActivity.class.getSimpleName(), "onCreate");
        
        finish();
    }
}
