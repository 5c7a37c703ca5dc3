/*
 * Gives NextArticleData implementations defaults of article type 1, no attribution and no price,
 * so a subclass overrides only what differs.
 */
package com.evririo.lockscreen.notifications;

import android.text.TextUtils;

import com.evririo.lockscreen.notifications.NextArticleView.NextArticleData;

/**
 * Defines default implementation of some Notification's methods.
 */
abstract public class BaseNotification implements NextArticleData {

	@Override
	public int getArticleType() {
		return 1;
	}

	@Override
	public NextArticleAttribution getAttribution() {
		return null;
	}
	
	@Override
	public String getPrice() {
		return null;
	}
	
	@Override
	public boolean hasAttribution() {
		// True only when the attribution is non-null and has a non-empty logo URL or a non-zero
		// logo resource id; getAttribution is called up to three times.
		return getAttribution() != null && (
					!TextUtils.isEmpty(getAttribution().getLogoUrl()) ||
					getAttribution().getLogoResId() != 0);
	}
}
