/*
 * Models one shortcut slot, grouped by category and ordered within it. A slot is either an empty
 * placeholder or an entry bound to a package name, which may also be a web, market or coupon URI.
 * getLaunchIntent turns that name into an intent and caches it. Sorting uses category name and
 * then order, while equality and hashing use category, name and package name only. Category
 * carries a per-category item limit, and ShortcutStatus maps to and from integer codes.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.brilerex.plugin.MainWebViewActivity;

public class LeafShortcut implements Comparable {

	@Override
	public int compareTo(Object another) {
		// Uses the raw Comparable type, so comparing with anything other than a LeafShortcut
		// throws ClassCastException from this cast.
		return this.compareCategoryThenOrder((LeafShortcut) another);
	}

	private static final String TAG = LeafShortcut.class.getSimpleName();

	protected CharSequence mName;
	protected String mPackageName;
	protected Drawable mDrawable;
	protected Category category;
	protected int order;
	protected ShortcutStatus status;
	private Intent mIntent;
	protected PackageManager packageManager;
	protected boolean empty = true;
	protected boolean permanentIcon;
	protected boolean fromServer;
	private String mImageUrl;


	public enum Category {
		/**
		 * The Camera and Text limits are read from the application's component provider when the
		 * enum is first initialized. That provider must therefore be ready before Category is
		 * first touched, and the values stay fixed afterwards.
		 */
		Camera(getCameraMaxItems()), Contact(4),
			Text(getTextMaxItems()), Apps(4);

		private final int mMaxItems;

		private Category(int maxItems) {
			mMaxItems = maxItems;
		}


		public int getMaxItems() {
			boolean isBigScreen = Application.getInstance().getResources().getBoolean(R.bool.is_big_screen);
			// Reads the screen-size flag on each call and caps limits above five at five: a limit
			// of 6 returns 5 on a big screen, and 4 stays 4.
			return isBigScreen && mMaxItems > 5 ? 5 : mMaxItems;
		}
	}


	public enum ShortcutStatus {
		Disabled(0), Checked(1), Unchecked(2), None(3);

		private final int mStat;

		private ShortcutStatus(int val) {
			mStat = val;
		}


		public int getVal() {
			return mStat;
		}


		/**
		 * Codes outside 0 to 3 return null, so callers must handle a missing status.
		 */
		public static ShortcutStatus valueOf(int val) {
			ShortcutStatus ret = null;
			switch (val) {
				case 0:
					ret = Disabled;
					break;
				case 1:
					ret = Checked;
					break;
				case 2:
					ret = Unchecked;
					break;
				case 3:
					ret = None;

				default:
					break;
			}

			return ret;
		}
	}


	/**
	 * Builds an empty placeholder. Package name, drawable and package manager are left unset, and
	 * the name comes from the free-position string.
	 */
	public LeafShortcut(Context context, int order, Category category) {
		empty = true;
		this.category = category;
		this.order = order;
		this.mName = context.getString(R.string.shortcut_free_position);
		status = ShortcutStatus.None;
	}

	/**
	 * The label is loaded through the package manager from the given application info.
	 */
	LeafShortcut(Context context, ApplicationInfo applicationInfo,
			Category category, int order, ShortcutStatus stat) {
		empty = false;
		packageManager = context.getPackageManager();

		this.order = order;
		this.mName = applicationInfo.loadLabel(packageManager);
		this.mPackageName = applicationInfo.packageName;
		this.category = category;
		this.status = stat;
	}

	public LeafShortcut(Context context, Drawable resourceIcon, String name,
			String packageName, Category category, int order,
			ShortcutStatus stat) {
		empty = false;
		packageManager = context.getPackageManager();

		this.mDrawable = resourceIcon;
		this.mName = name;
		this.mPackageName = packageName;
		this.category = category;
		this.order = order;
		this.status = stat;
	}

	/**
	 * Delegates to the drawable-based constructor, then records the permanent-icon and from-server
	 * flags.
	 */
	public LeafShortcut(Context context, Drawable resourceIcon, String name,
						String packageName, Category category, int order,
						ShortcutStatus stat, boolean isPermanentIcon, boolean isFromServer) {
		this(context, resourceIcon, name, packageName, category, order, stat);
		this.permanentIcon = isPermanentIcon;
		this.fromServer = isFromServer;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setStatus(ShortcutStatus status) {
		this.status = status;
	}


	/**
	 * Builds the intent on the first call and caches it in mIntent, so later calls return it
	 * without rechecking network or install state. When no intent is built (no network, or the
	 * edit-mode marker), null is returned and nothing is cached, so the next call tries again.
	 */
	public Intent getLaunchIntent(final Context context) {

		if (mIntent == null) {

			// Web and market schemes open with a view intent in a new task, but only when network
			// use is allowed; otherwise a toast is shown.
			if (mPackageName.startsWith("http://")
					|| mPackageName.startsWith("https://")
					|| mPackageName.startsWith("market://")) {
				if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
					mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPackageName));
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					mIntent.putExtra("is_new_task", true);
				} else {
					Toast.makeText(context, context.getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
				}
			}
            else if (mPackageName.startsWith("coupon://")) {

                if (ConnectionStateListener.getInstance().isNetworkAllowed()){
                    mIntent = new Intent(Intent.ACTION_VIEW);

                    // Coupon links get a custom MIME type and are routed explicitly to the in-app
                    // web view via setClass, with an extra naming this class as sender.
                    mIntent.setDataAndType(Uri.parse(mPackageName), "coupon/html");
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra("is_new_task", true);
                    mIntent.putExtra(context.getString(R.string.in_app_browser_sender_param_name), LeafShortcut.class.getSimpleName());
                    mIntent.setClass(context, MainWebViewActivity.class);


                }
                else {

                    Toast.makeText(context, context.getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
                }

            }
            else if(mPackageName.equals("open.editmode://second.level")){
				// The edit-mode marker never produces an intent, so the caller sees null for it.
				return null;
			} else {

				// Every constructor except the placeholder one sets packageManager. Without it,
				// the package goes straight to a market intent.
				if (packageManager != null) {

					// Checking if application exists (if it installed)
					try {
						ApplicationInfo ai = packageManager.getApplicationInfo(mPackageName, 0);
						
						// An installed package launches normally, except the dummy camera package,
						// which goes to the market even when installed.
						if (null != ai && !mPackageName.equals(context.getResources().getString(R.string.evririo_dummy_camera))) {
							mIntent = packageManager.getLaunchIntentForPackage(mPackageName);

						} else if (ConnectionStateListener.getInstance().isNetworkAllowed()) 
							mIntent = AppUtils.getMarketIntentForced(context, mPackageName, true);
						   else 
							Toast.makeText(context, context.getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
						

						// Application not installed, so open Google App Market
					} catch (Exception e) {
						// A package that is not installed makes getApplicationInfo throw, and this
						// path falls back to the market when network is allowed. No toast is shown
						// here when it is not.
						Logger.w(TAG, "Can't find package: " + mPackageName, e);
						if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
							mIntent = AppUtils.getMarketIntentForced(context, mPackageName, true);
						}
					}
				} else if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
					mIntent = AppUtils.getMarketIntentForced(context, mPackageName, true);
				} else {
					Toast.makeText(context, context.getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
				}
			}
		}

		return mIntent;
	}

	public CharSequence getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public Drawable getDrawable() {

		if (mDrawable == null) {
			return null;
		}

		// Resets alpha to fully opaque (255) on each call, so a caller that faded the drawable
		// gets it back opaque.
		mDrawable.setAlpha(255);
		return mDrawable;
	}

	public int getOrder() {
		return order;
	}

	public ShortcutStatus getStatus() {
		return status;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public Category getCategory() {
		return category;
	}

	public boolean isPermanentIcon() {
		return permanentIcon;
	}

	public void setPermanentIcon(boolean permanentIcon) {
		this.permanentIcon = permanentIcon;
	}

	public boolean isFromServer() {
		return fromServer;
	}

	public String getImageUrl(){
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl){
		mImageUrl = imageUrl;
	}
	public void setFromServer(boolean fromServer) {
		this.fromServer = fromServer;
	}

	public int compareCategoryThenOrder(LeafShortcut otherShortcut) {
		// Compares category names alphabetically, not in declaration order: Apps before Camera
		// before Contact before Text. Ties are then broken by ascending order, so Camera 2 sorts
		// before Camera 5.
		int compRes = getCategory().name()
				.compareTo(otherShortcut.getCategory().name());
		if (compRes == 0) {
			compRes = Integer.valueOf(order).compareTo(
					Integer.valueOf(otherShortcut.getOrder()));
		}
		return compRes;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("pkg: [").append(mPackageName)
				.append("], name: [").append(mName).append("], stat: [")
				.append(status).append("] category: ")
				.append(category + "] ").append(" ImageUrl: " + mImageUrl)
				.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Hashes the same three fields that equals compares, so equal shortcuts share a hash code;
		// order and status play no part.
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result
				+ ((mPackageName == null) ? 0 : mPackageName.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof LeafShortcut)) {
			return false;
		}

		LeafShortcut otherL = (LeafShortcut) obj;

		// Enum constants are singletons, so an identity check is enough to compare categories.
		if (this.category != otherL.category) {
			return false;
		}

		if (this.mName == null) {
			if (otherL.mName != null) {
				return false;
			}
		} else if (!mName.equals(otherL.mName)) {
			return false;
		}

		if (this.mPackageName == null) {
			if (otherL.mPackageName != null) {
				return false;
			}
		} else if (!mPackageName.equals(otherL.mPackageName)) {
			return false;
		}

		return true;
	}

	public void setDrawable(Drawable resourceIcon) {
		this.mDrawable = resourceIcon;
	}

	private static int getTextMaxItems() {
		// Called only while the Category constants are being created, to supply the Text limit.
		return Application.getInstance().getComponentProvider().shortcutLimits.maxTextItems.get().intValue();
	}


	private static int getCameraMaxItems() {
		// Called only while the Category constants are being created, to supply the Camera limit.
		return Application.getInstance().getComponentProvider().shortcutLimits.maxCameraItems.get().intValue();
	}
}
