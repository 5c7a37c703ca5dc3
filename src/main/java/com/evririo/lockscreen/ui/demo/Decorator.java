/*
 * Supplies a badge text colour and adds the badge to a host.
 */
package com.evririo.lockscreen.ui.demo;

import android.content.res.Resources;
import android.view.View;

public interface Decorator {

    int getColor(Resources resources);

    void decorate(DecorationHost host, View child);
}
