/*
 * Adds the badge view to the host with layout params that the subclass builds anew on each
 * decorate call.
 */
package com.evririo.lockscreen.ui.demo;

import android.view.View;
import android.view.ViewGroup;

abstract class BaseDecorator implements Decorator {

    @Override
    public void decorate(DecorationHost host, View child) {
        host.addDecorationView(child, createLayoutParams());
    }

    protected abstract ViewGroup.MarginLayoutParams createLayoutParams();

}
