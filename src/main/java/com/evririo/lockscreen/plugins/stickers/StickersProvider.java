/*
 * Supplies an id and a context-dependent display label for a source of stickers.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.content.Context;

public interface StickersProvider {

    public String getLabel(final Context context);

    public String getId();

}
