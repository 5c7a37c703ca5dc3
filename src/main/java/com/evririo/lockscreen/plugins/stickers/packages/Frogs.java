/*
 * Builds the frog sticker pack from up to eight numbered resources, keyed by this class's name and
 * titled by a string resource.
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
 * "Frogs" sticker pack
 */
public class Frogs extends StickerPackage implements KeepClass {

	public Frogs(Context context) {
		super(context,
				new StickerInfoImpl(Frogs.class.getName(), R.string.stickers_frogs_name));
		List<StickerResource> stickers = new ArrayList<StickerResource>();
		for (int n = 1; n <= 8; n++) {
			// %02d pads single digits, so n = 3 looks up "stickers_frogs_03"; unresolved names add
			// nothing.
			final StickerResource sticker = StickerResource.fromResourceName(
					String.format(Locale.US, "stickers_frogs_%02d", n), context);
			if (sticker != null) {
				stickers.add(sticker);
			}
		}
		addStickers(stickers);
	}
}
