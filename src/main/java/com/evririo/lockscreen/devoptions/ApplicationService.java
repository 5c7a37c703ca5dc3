package com.evririo.lockscreen.devoptions;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.partner.lifecycle.LifecycleCallback;

/**
 * The application itself, as a component of the service locator.
 */
public class ApplicationService implements LifecycleCallback {

    @NonNull
    private final Application application;

    public ApplicationService(@NonNull Application application) {
        this.application = application;
    }
}
