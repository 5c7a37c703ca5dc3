/*
 * Wraps a ThemePromotion as a theme list entry that cannot be removed, configured or given an
 * icon. Its label is the promotion name, it reports no capability set (null), and its thumbnail is
 * fetched asynchronously from the promotion's thumbnail URL. Promotions are ranked by the nested
 * comparator, which reads the promotion order.
 */
package com.evririo.lockscreen.theme;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evririo.lockscreen.settings.ThemeSettingsActivity;
import com.evririo.lockscreen.utils.BitmapResolver;

import java.util.Comparator;
import java.util.EnumSet;

public class PromotionTheme extends AbstractTheme {

	/**
	 * Compares promotions by their order; throws for any other kind of theme.
	 */
	public static class OrderComparator implements Comparator<SelectableTheme> {

		@Override
		public int compare(SelectableTheme object1, SelectableTheme object2) {
			return compareByOrder(object1, object2);
		}

		public int compareByOrder(SelectableTheme object1, SelectableTheme object2) {
			if (!(object1 instanceof PromotionTheme)
					|| !(object2 instanceof PromotionTheme)) {
				throw new IllegalArgumentException("This comparator compares only SlimThemePromotion objects!");
			}
			PromotionTheme p1 = (PromotionTheme) object1;
			PromotionTheme p2 = (PromotionTheme) object2;

			// Ascending by order: orders 3 and 5 give -2, so the order-3 promotion sorts first.
			return p1.getPromotion().getOrder() - p2.getPromotion().getOrder();
		}

	}

	private ThemePromotion promotion;

	public PromotionTheme(ThemePromotion promotion) {
		super(promotion.getName(),null);
		this.promotion = promotion;
	}

	@Override
	public String getLabel() {
		return promotion.getName();
	}

	@Override
	public boolean matchesPackage(ThemeStyle other) {
		// Exact, case-sensitive package match; a null current theme never matches.
		return other != null && getPackageName().compareTo(other.getPackageName()) == 0;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}

	@Override
	public EnumSet<SlimThemeCapability> getCapabilities() {
		// Null rather than an empty set, so callers must check for null before using the
		// capabilities.
		return null;
	}

	@Override
	public void configure(ThemeSettingsActivity host) {
	}

	@Override
	public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
		return null;
	}


	@Override
	public long getOrder() {
		// Every promotion reports the same order of 0, so use OrderComparator to rank promotions.
		return 0;
	}

	@Override
	public Drawable loadThumbnail(BitmapResolver.BitmapCallback callback) {
		Drawable promotionThumbnail = null;

		// With a null or empty URL the callback is told of failure at once and null is returned;
		// otherwise the resolver's drawable is returned and the callback reports the asynchronous
		// load.
		if (!TextUtils.isEmpty(this.promotion.getThumbnailUrl())) {

			BitmapResolver.FetchMode fetchMode = BitmapResolver.FetchMode.ASYNCHRONOUS;

			promotionThumbnail = BitmapResolver.getInstance().resolveDrawable(
					this.promotion.getThumbnailUrl(), fetchMode, null, callback);
		} else if (callback != null) {
			callback.onFailed();
		}
		return promotionThumbnail;
	}

	public ThemePromotion getPromotion() {
		return this.promotion;
	}


}
