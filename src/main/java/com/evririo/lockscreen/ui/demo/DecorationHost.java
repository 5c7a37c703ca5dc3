/*
 * Container that accepts a decoration view with the margin params that place it.
 */
package com.evririo.lockscreen.ui.demo;

import android.view.View;
import android.view.ViewGroup;

public interface DecorationHost {
    void addDecorationView(View child, ViewGroup.MarginLayoutParams params);
}
