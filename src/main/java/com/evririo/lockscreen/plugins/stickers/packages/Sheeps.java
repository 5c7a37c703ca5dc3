/*
 * Builds the sheep sticker pack by resolving names numbered 01 to 11 and adding every sticker
 * found to the base package in one batch.
 */
package com.evririo.lockscreen.plugins.stickers.packages;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.stickers.StickerInfoImpl;
import com.evririo.lockscreen.plugins.stickers.StickerResource;
import com.evririo.lockscreen.utils.KeepClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * "Sheeps" sticker pack
 */
public class Sheeps extends StickerPackage implements KeepClass {

	public Sheeps(Context context) {
		super(context,
				new StickerInfoImpl(Sheeps.class.getName(), R.string.stickers_sheeps_name));
		List<StickerResource> stickers = new ArrayList<StickerResource>();
		// n = 11 needs no padding and gives "stickers_sheeps_11"; a null lookup is skipped instead
		// of aborting the pack.
		for (int n = 1; n <= 11; n++) {
			final StickerResource sticker = StickerResource.fromResourceName(
					String.format(Locale.US, "stickers_sheeps_%02d", n), context);
			if (sticker != null) {
				stickers.add(sticker);
			}
		}
		addStickers(stickers);
	}
}
