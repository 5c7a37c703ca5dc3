/*
 * Builds the face-parts sticker pack by probing up to 31 numbered resource names and passing the
 * ones that resolve to addStickers, after the base constructor records the class name and title.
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
 * "FaceParts" sticker pack
 */
public class FaceParts extends StickerPackage implements KeepClass {

	public FaceParts(Context context) {
		super(context,
				new StickerInfoImpl(FaceParts.class.getName(), R.string.stickers_faceparts_name));
		int level = 1;
		List<StickerResource> stickers = new ArrayList<StickerResource>();
		for (int n = 1; n <= 31; n++) {
			// With Locale.US, n = 24 formats as "stickers_faceparts_24"; null results are dropped,
			// so absent numbers leave gaps instead of failing.
			final StickerResource sticker = StickerResource.fromResourceName(
					String.format(Locale.US, "stickers_faceparts_%02d", n), context);
			if (sticker != null) {
				stickers.add(sticker);
			}
			if (n == 24) {
				level = 2;
			}
		}
		addStickers(stickers);
	}
}
