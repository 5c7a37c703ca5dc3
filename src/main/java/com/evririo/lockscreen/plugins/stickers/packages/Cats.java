/*
 * Builds the cat sticker pack: after the base constructor stores its class name and title,
 * numbered resources are looked up and those found go to addStickers at once.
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
 * "Cat" sticker pack
 */
public class Cats extends StickerPackage implements KeepClass {

	public Cats(Context context) {
		super(context,
				new StickerInfoImpl(Cats.class.getName(), R.string.stickers_cats_name));
		int level = 1;
		List<StickerResource> stickers = new ArrayList<StickerResource>();
		for (int n = 1; n <= 20; n++) {
			// Locale.US keeps the digits ASCII, so n = 7 gives "stickers_cats_07"; a name with no
			// resource returns null and is skipped.
			final StickerResource sticker = StickerResource.fromResourceName(
					String.format(Locale.US, "stickers_cats_%02d", n), context);
			if (sticker != null) {
				stickers.add(sticker);
			}
			if (n == 6) {
				level = 2;
			}
		}
		addStickers(stickers);
	}
}
