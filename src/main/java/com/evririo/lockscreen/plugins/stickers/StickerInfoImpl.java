/*
 * Immutable StickersProvider that pairs a package name, used as the provider id, with a string
 * resource id that is resolved to a label only when getLabel receives a Context.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.content.Context;

/**
 * Stickers implementation of {@link StickersProvider}
 */
public class StickerInfoImpl implements StickersProvider {
  private final String packageName;
  private final int stringResId;

  public StickerInfoImpl(final String packageName, final int stringResId) {
    this.packageName = packageName;
    this.stringResId = stringResId;
  }

  @Override
  public String getId() {
    return packageName;
  }

  @Override
  public String getLabel(Context context) {
    return context.getString(stringResId);
  }
}
