package com.evririo.lockscreen.plugins.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;

import java.util.regex.Pattern;

public class ReplaceUrlHelper {
	/** String defining the tag for logging purposes */
	private static final String TAG = ReplaceUrlHelper.class.getSimpleName();

	/** Matches the consent flag so it can be stripped from the URL */
	private static final Pattern CONSENT_PATTERN = Pattern.compile("ct-request-user-consent=true($|[&;]|(?=#))");

	/** Keeps track on user permission to use operator personal data **/
	public static enum UserOperatorPermission {
		USER_ALLOWED, USER_DISALLOWED, USER_MADE_NO_CHOICE
	}

	/**
	 * Cached copy of the stored choice; isUserDataAllowed and replaceConsentPlaceholders read it
	 * without reloading.
	 */
	private UserOperatorPermission permission;

	private ReplaceUrlHelper() {
		// For replace URL module permission is stored in SharedPreferences
		loadPermission();
	}

	@NonNull
	public static ReplaceUrlHelper getInstance() {
		// Every call returns a new helper, which rereads the stored permission in its constructor.
		return new ReplaceUrlHelper();
	}

	/**
	 * Returns true if the URL requests user consent and the user has not made a choice yet.
	 */
	public boolean needsUserChoice(@NonNull final String url) {
		// Reloads the permission first, which also refreshes the cached field that the other
		// checks read.
		return hasConsentFlag(url) && loadPermission() == UserOperatorPermission.USER_MADE_NO_CHOICE;
	}

	/**
	 * Returns true if the URL requests user consent and the user allowed data sharing, or if the URL contains
	 * placeholders and no consent flag.
	 */
	public boolean isUserDataAllowed(@NonNull final String url) {
		// A URL with placeholders but no consent flag counts as allowed; a URL with neither
		// returns false.
		return (hasConsentFlag(url) && permission == UserOperatorPermission.USER_ALLOWED)
				|| (urlWithParams(url) && !hasConsentFlag(url));
	}

	/**
	 * If clicked item is a URL containing CT REQUEST CONSENT flag this method will return true.
	 *
	 * @param url
	 *            to check
	 * @return true if URL contains CT REQUEST CONSENT
	 */
	public boolean hasConsentFlag(@NonNull final String url) {
		return url.contains("ct-request-user-consent=true");
	}

	/**
	 * Determines whether the url contains any placeholders
	 */
	public boolean urlWithParams(@NonNull final String url) {
		return UrlPatterns.urlWithParams(url);
	}

	/** Save user operator data permission in SharedPreferences */
	private void savePermission(@NonNull final UserOperatorPermission permission) {
		this.permission = permission;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("user_operator_data_permission",
				this.permission.ordinal());
		// apply() writes to disk asynchronously; the in-memory field is already updated.
		editor.apply();
	}

	/** Fetch user operator data permission from SharedPreferences */
	@NonNull
	private UserOperatorPermission loadPermission() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
		// Stored as the enum ordinal, so reordering or inserting constants changes what saved
		// values mean.
		this.permission = UserOperatorPermission.values()[sharedPreferences.getInt("user_operator_data_permission",
				UserOperatorPermission.USER_MADE_NO_CHOICE.ordinal())];
		return this.permission;
	}

	/**
	 * The method set all of the required info to the URL String.
	 */
	@NonNull
	public String replacePlaceholders(@NonNull String url) {
		if (hasConsentFlag(url)) {
			url = replaceConsentPlaceholders(url);
		} else {
			// Without the consent flag, user data is inserted whatever the stored permission is.
			url = replacePatterns(url, UrlPatterns.values());
		}
		return url;
	}

	/** Replaces placeholders with user data if the user allowed it, otherwise with default values,
	 * and strips the consent flag **/
	@NonNull
	private String replaceConsentPlaceholders(@NonNull String url) {
		for (UrlPatterns pattern : UrlPatterns.values()) {
			if (url.contains(pattern.getPattern())) {
				if (permission == UserOperatorPermission.USER_ALLOWED) {
					url = url.replace(pattern.getPattern(), pattern.getEncodedUserData());
				} else {
					// Default values go into the URL without URL encoding.
					url = url.replace(pattern.getPattern(), pattern.getDefaultData());
				}
			}
		}
		// Placeholders are filled first, then the flag is removed with one following & or ;, or up
		// to a #: "a?x=1&ct-request-user-consent=true&y=2" becomes "a?x=1&y=2".
		return CONSENT_PATTERN.matcher(url).replaceAll("");
	}

	/**
	 * Method check the certain pattern existence in URL and replace it with according value.
	 */
	@NonNull
	public String replacePatterns(@NonNull String url, UrlPatterns... patterns) {
		for (UrlPatterns pattern : patterns) {
			if (url.contains(pattern.getPattern())) {
				url = url.replace(pattern.getPattern(), pattern.getEncodedUserData());
			}
		}
		return url;
	}

	public void setPermission(@NonNull final UserOperatorPermission permission) {
		this.permission = permission;
		savePermission(permission);
	}
}
