package com.evririo.lockscreen.plugins.stickers.packages;

import android.content.Context;
import android.os.Handler;

import com.evririo.lockscreen.plugins.stickers.StickerPairAdapter;
import com.evririo.lockscreen.plugins.stickers.StickerResource;
import com.evririo.lockscreen.plugins.stickers.StickersListChild;
import com.evririo.lockscreen.plugins.stickers.StickersPlugin;
import com.evririo.lockscreen.plugins.stickers.StickersProvider;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all sticker packs
 */
public class StickerPackage {

	/**
	 * Context
	 */
	private final Context mContext;

	/**
	 * Sticker package info
	 */
	private final StickersProvider mPackageInfo;

	/**
	 * Stickers list
	 */
	private final List<StickerResource> mResources;

	public StickerPackage(Context context, StickersProvider packageInfo) {
		// Guava's checkNotNull throws NullPointerException, so a package is never built without a
		// context or package info.
		mContext = Preconditions.checkNotNull(context);
		mPackageInfo = Preconditions.checkNotNull(packageInfo);
		mResources = new ArrayList<StickerResource>();
	}

	/**
	 * Adds well formed list of stickers to current package
	 */
	protected void addStickers(final List<StickerResource> stickers) {
		// Appends in the given order and keeps duplicates; repeated calls add to what is already
		// there.
		mResources.addAll(stickers);
	}

	/**
	 * Returns the stickers of this package
	 */
	public List<StickerResource> getStickers() {
		// Returns the internal list itself, so changes made by callers alter this package's
		// stickers.
		return mResources;
	}

	/**
	 * Returns a list child showing the stickers of this package
	 */
	public StickersListChild makeListChild(final StickersPlugin parent, final Handler uiHandler) {
		// Each call builds a new child and adapter around this package; nothing is cached.
		final StickersListChild result = new StickersListChild(mContext, -1, uiHandler, parent, mPackageInfo);
		result.setAdapter(new StickerPairAdapter(mContext, this));
		result.setClampEnabled(false);
		result.setRefreshEnabled(false);
		return result;
	}
}
