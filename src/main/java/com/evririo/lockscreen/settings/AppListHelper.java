/*
 * Builds and caches lists of installed, launchable applications for the shortcut categories (all,
 * camera, text and recent apps), and merges the user's shortcuts with ones detected from the
 * system. The static list fields are lazy caches: a getter builds its list when the field is null,
 * and refreshAll or refreshCategory rebuild them. Most category builders start from getAllApps, so
 * the launchable-app query runs once and later calls copy its result. getAllApps, getTextApps and
 * getCameraApps return fresh ArrayList copies, while getRecentApps returns the cached list itself.
 * A separate installedAppsCache backs isInstalled during mergeShortcuts and is emptied at the end
 * of each merge.
 */
package com.evririo.lockscreen.settings;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.settings.LeafShortcut.Category;
import com.evririo.lockscreen.settings.LeafShortcut.ShortcutStatus;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Builds and caches lists of installed applications for the shortcut categories
 */
public class AppListHelper {	
	/**
	 * Launchable apps from queryLaunchableApps; null until loadAllApps runs.
	 */
	private static List<ApplicationInfo> allApps = null;
	/**
	 * Category caches filled lazily by getCameraApps and getTextApps, or eagerly by refreshAll and
	 * refreshCategory.
	 */
	private static List<ApplicationInfo> cameraApps = null;
	private static List<ApplicationInfo> textApps = null;
	/**
	 * Returned by reference from getRecentApps, so callers share this list.
	 */
	private static List<android.content.pm.ApplicationInfo> recentApps = null;
	/**
	 * All installed apps with metadata, used by isInstalled; cleared after every mergeShortcuts so
	 * the next merge reloads it.
	 */
	private static List<android.content.pm.ApplicationInfo> installedAppsCache;

	private static String TAG = AppListHelper.class.getName();
	/**
	 * Written only by detectSmsApp.
	 */
	private static String defaultSmsPackage = "";


	/**
	 * loadAllApps runs first, so the builders that call getAllApps reuse the fresh list instead of
	 * querying again.
	 */
	public static void refreshAll( Context c ) {
		loadAllApps( c );
		cameraApps = buildCameraApps( c, false );
		// With useDefaultApps true, buildTextApps returns a copy of all launchable apps rather
		// than the messaging selection.
		textApps = buildTextApps( c, true );
		loadRecentApps( c );
	}

	public static List<ApplicationInfo> loadAllApps( Context c ) {
		allApps = queryLaunchableApps( c );
		return allApps;
	}

	public static void loadRecentApps( Context c ) {
		recentApps = queryRecentApps( c );
	}

	/**
	 * Rebuilds only the cache for the given category, where Apps maps to the recent list; any
	 * other category leaves every cache unchanged.
	 */
	public static void refreshCategory( Context contex, Category category ){

		switch (category) {
			case Camera:
				cameraApps = buildCameraApps( contex, false );
				break;
			case Text:
				textApps = buildTextApps( contex, true );
				break;
			case Apps:
				loadRecentApps( contex );
				break;
			default:
				break;
		}
	}

	/**
	 * Get the list of recently opened apps
	 *
	 * @param context application's context
	 * @return list of recent apps' ApplicationInfo
	 */
	public static List<ApplicationInfo> getRecentApps( Context context ) {
		if ( recentApps == null ) {
			recentApps = queryRecentApps( context );
		}
		return recentApps;
	}

	/**
	 * Build string from the list of packages.
	 */
	public static String getRecentPackagesString( Context context ) {
		// Queries afresh rather than reading the recentApps cache. Each package is followed by a
		// comma, so apps a, b, c give "a,b,c," and no apps give an empty string.
		List<ApplicationInfo> apps = queryRecentApps( context );
		StringBuilder result = new StringBuilder();

		for ( ApplicationInfo app : apps ) {
			if ( null!= app) {
				result.append( app.packageName ).append( "," );
			}
		}
		return result.toString();
	}

	/**
	 * Keeps recent tasks in ActivityManager order, dropping home apps, packages from the
	 * exclude_recent resource, this app and packages no longer installed. If fewer remain than the
	 * Apps category's leaf count, launchable apps from the stored fallback package set are
	 * appended.
	 */
	public static List<ApplicationInfo> queryRecentApps( Context context ) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		final Preferences componentProvider = Application.getInstance().getComponentProvider();
		// With recent tasks disabled in preferences, the list is empty and the result holds only
		// fallback apps; otherwise at most 20 tasks are requested.
		List<RecentTaskInfo> rawList = componentProvider.appPreferences.recentTasksDisabled.get() ?
			Collections.<RecentTaskInfo>emptyList() :
			activityManager.getRecentTasks( 20, ActivityManager.RECENT_IGNORE_UNAVAILABLE );
		List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();
		List<String> blackListRecentPackages = Lists.newArrayList( context.getResources().getStringArray( R.array.exclude_recent ) );

		// put our package name to exclusion
		blackListRecentPackages.add(Application.getInstance().getPackageName() );

		final PackageManager packageManager = context.getPackageManager();
		for ( RecentTaskInfo info : rawList ) {
			Set<String> cats = info.baseIntent.getCategories();
			// A task whose base intent carries the home category is a launcher and is skipped.
			if ( cats != null && cats.contains( Intent.CATEGORY_HOME ) ) {
				// it is home application, skip it
				continue;
			}
			String packageName = info.baseIntent.getComponent().getPackageName();
			if ( !blackListRecentPackages.contains( packageName ) ) {
				try {
					final ApplicationInfo appInfo = packageManager.getApplicationInfo( packageName, 0 );
					result.add( appInfo );
				} catch ( NameNotFoundException nnfe ) {
					Logger.w( TAG, "uninstalled package detected: "+packageName );
				}
			}
		}

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() ) ;
		int categoryCount = ShortcutSettingsActivity.getLeavesCount(preferences, LeafShortcut.Category.Apps );
		// Every launchable fallback app is appended, not only enough to fill the gap: with 4
		// leaves, 2 recent apps and 3 installed fallback packages the result has 5 entries.
		if( result.size() < categoryCount ) {
			final Set<String> fallbackPackages = componentProvider.setPreferences.recentFallbackPackages.get();
			final String[] packages = fallbackPackages.toArray( new String[0] );

			// Only fallback packages that are still launchable are kept, in the set's iteration
			// order.
			List<ApplicationInfo> filteredList = filterByPackages( getAllApps( context ), packages );

			result.addAll( filteredList );
		}
		return result;
	}

	/**
	 * Get the cached list of apps for the text category
	 */
	public static List<ApplicationInfo> getTextApps( Context context ) {
		if ( textApps == null ) {
			textApps = buildTextApps( context, true );
		}
		// A copy, so callers can edit the list without altering the cache.
		return new ArrayList<ApplicationInfo>(textApps);
	}

	/**
	 * With useDefaultApps true the result is a copy of all launchable apps. Otherwise it starts
	 * from apps that view sms: URIs, adds the messages_pkgs resource packages, then apps whose
	 * package or class name contains a messaging keyword, then plain-text share targets, each
	 * through addMissingApps, and finally removes the user's excluded text packages.
	 */
	public static List<ApplicationInfo> buildTextApps( Context context, boolean useDefaultApps ) {
		List<ApplicationInfo> textApps;

		if ( useDefaultApps ) {
			textApps = getAllApps( context );
		} else {
			textApps = querySmsApps( context );

			List<ApplicationInfo> messagePackages = filterByResourceArray( context, R.array.messages_pkgs );
			AppUtils.addMissingApps( textApps, messagePackages );

			List<ApplicationInfo> textingKeywords = filterByKeywords( context, new String[] {"talk", "message", "mail", "twitter", "chat"} );
			AppUtils.addMissingApps( textApps, textingKeywords );

			List<ApplicationInfo> shareApps = queryShareApps( context );
			AppUtils.addMissingApps( textApps, shareApps );
			// Built from the stored excludedTextPackages set; only packages still launchable can
			// be matched for removal.
			List<ApplicationInfo> unwantedApps = getSelectedApps( context );
			AppUtils.removeMatchingApps( textApps, unwantedApps );
		}
		return textApps;
	}

	private static List<ApplicationInfo> getSelectedApps( Context context ) {
		final Preferences componentProvider = Application.getInstance().getComponentProvider();
		final Set<String> excludedPackages = componentProvider.setPreferences.excludedTextPackages.get();
		final String[] packages = excludedPackages.toArray( new String[ excludedPackages.size() ] );
		return filterByPackages( getAllApps( context ), packages );
	}

	/**
	 * Query apps that can share plain text
	 */
	private static List<ApplicationInfo> queryShareApps( Context context ) {
		Intent sendIntent = new Intent( Intent.ACTION_SEND );
		sendIntent.setType( "text/plain" );
		// MATCH_DEFAULT_ONLY limits results to activities that accept the default category;
		// applications come straight from the resolve results, so they need not be in the
		// launchable list.
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities( sendIntent, PackageManager.MATCH_DEFAULT_ONLY );

		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();

		// A null result leaves the list empty.
		if ( resolveInfos != null ) {
			for ( ResolveInfo info : resolveInfos ) {
				apps.add( info.activityInfo.applicationInfo );
			}
		}

		return apps;
	}

	/**
	 * Detect the default SMS app
	 */
	public static void detectSmsApp( Context context ) {
		// Finds the activity that answers MAIN for the SMS directory type, then accepts its
		// package only if it is also among the handlers of a VIEW intent on an sms: URI.
		final Intent testIntent = new Intent( Intent.ACTION_MAIN );
		final Intent viewIntent = new Intent( Intent.ACTION_VIEW );
		testIntent.addCategory( Intent.CATEGORY_DEFAULT );
		testIntent.setType( "vnd.android-dir/mms-sms" );

		final PackageManager packageManager = context.getPackageManager();
		ResolveInfo hint = packageManager.resolveActivity( testIntent, 0 );
		String smsActivatyPackage;
		if ( hint == null ) {
			smsActivatyPackage = "";
		} else {
			smsActivatyPackage = hint.activityInfo.packageName;
		}

		// check if we could open it
		final Uri smsUri = Uri.parse( "sms:" );
		viewIntent.setData( smsUri );

		List<ResolveInfo> res = context.getPackageManager().queryIntentActivities( viewIntent,  0 );
		String smsViewPackage = "";
		if ( res != null ) {
			for ( int i = 0; i < res.size(); ++i ) {
				// Example: the MAIN query resolves to package P and P is among the sms: viewers,
				// so defaultSmsPackage becomes P; if P is absent, it is set to an empty string.
				if (  res.get( i ).activityInfo.packageName.equals( smsActivatyPackage ) ) {
					smsViewPackage = smsActivatyPackage;
					break;
				}
			}
		}
		defaultSmsPackage = smsViewPackage;
	}

	/**
	 * Query apps that can handle SMS sending/receiving
	 */
	public static List<ApplicationInfo> querySmsApps( Context context ) {
		final Intent viewIntent = new Intent( Intent.ACTION_VIEW );
		final Uri smsUri = Uri.parse( "sms:" );
		viewIntent.setData( smsUri );

		// One entry is added per matching activity, so an app with two handling activities appears
		// twice.
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities( viewIntent, 0 );

		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();

		if ( resolveInfos != null ) {
			for ( ResolveInfo info : resolveInfos ) {
				apps.add( info.activityInfo.applicationInfo );
			}
		}

		return apps;
	}

	public static List<ApplicationInfo> getCameraApps( Context context ) {
		// Built once, then served as copies until refreshed.
		if ( cameraApps == null ) {
			cameraApps = buildCameraApps( context, false );
		}

		return new ArrayList<ApplicationInfo>(cameraApps);
	}

	/**
	 * With the flag true the result is all launchable apps. Otherwise it takes the photos_pkgs
	 * resource packages that are launchable and adds keyword matches; when
	 * AppUtils.isUseDefaultCamera() holds, an app whose label equals the camera shortcut string is
	 * removed and a synthetic entry for the built-in camera is put at index 0.
	 */
	public static List<ApplicationInfo> buildCameraApps( Context context, boolean useSystemsCameraAppsOnly ) {
		List<ApplicationInfo> cameraApps;

		if ( useSystemsCameraAppsOnly ) {
			cameraApps = getAllApps( context );
		} else {
			List<ApplicationInfo> photoPackages = filterByPackages( getAllApps( context ), context.getResources().getStringArray( R.array.photos_pkgs ) );
			AppUtils.addMissingApps( photoPackages, filterByKeywords( context, new String[] {"photo", "camera", "video", "gallery", "album"} ) );

			if ( AppUtils.isUseDefaultCamera() ) {
				int oldSettingsPosition = -1;
				// The last case-insensitive label match wins, so at most one entry is removed:
				// labels Gallery, Camera, Photos with the string Camera give index 1.
				for ( int i = 0; i < photoPackages.size(); i++ ) {
					String value = Application.getInstance().getResources().getString( R.string.setting_shortcut_activity_camera );
					if ( value.equalsIgnoreCase( ( String ) photoPackages.get( i ).loadLabel( context.getPackageManager() ) ) ) {
						oldSettingsPosition = i;
					}
				}

				if ( oldSettingsPosition >= 0 && oldSettingsPosition < photoPackages.size() ) {
					photoPackages.remove( oldSettingsPosition );
				}

				// The icon is a drawable from this app's resources and the package name is a
				// resource string, so the entry does not describe an installed package.
				final ApplicationInfo defaultCameraApp = new ApplicationInfo();
				defaultCameraApp.icon = R.drawable.icon_camera;
				defaultCameraApp.name = Application.getInstance().getResources().getString( R.string.setting_shortcut_activity_camera );
				defaultCameraApp.packageName = Application.getInstance().getResources().getString( R.string.evririo_dummy_camera );
				photoPackages.add( 0, defaultCameraApp );
			}

			cameraApps = photoPackages;
		}

		return cameraApps;
	}


	public static String getCameraPackage( Context context ) {
		// Prefers the first IMAGE_CAPTURE handler whose package name contains "android", otherwise
		// the first handler, or "com.android.camera" when there is none.
		Intent testIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities( testIntent, 0 );

		for ( ResolveInfo resolveInfo : resolveInfos ) {
			if ( resolveInfo.activityInfo.packageName.contains( "android" ) ) {
				return resolveInfo.activityInfo.packageName;
			}
		}

		return  resolveInfos.isEmpty() ? "com.android.camera" : resolveInfos.get( 0 ).activityInfo.packageName;
	}

	private static List<ApplicationInfo> filterByResourceArray( Context context, int resourceId ) {
		String[] packages = context.getResources().getStringArray( resourceId );

		return filterByPackages( getAllApps( context ), packages );
	}

	public static List<ApplicationInfo> getAllApps( Context context ) {
		// Reads the field once, so the list checked for null is the one copied.
		List<ApplicationInfo> apps = allApps;

		if ( apps == null ) {
			apps = loadAllApps( context );
		}

		return new ArrayList<ApplicationInfo>(apps);
	}

	/**
	 * Get list of application that have launch activity defined
	 */
	private static List<ApplicationInfo> queryLaunchableApps( Context context ) {
		// Keeps enabled apps that have an icon, are not test-only and whose targetSdkVersion is
		// not 10000, then drops this package and any without a launch intent; an exception while
		// checking skips that app.
		final String myselfPackageName = Application.getInstance().getPackageName();
		List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications( 0 );
		List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

		for ( ApplicationInfo info : apps ) {
			if ( info.enabled &&
				info.icon != 0 &&
				( info.flags & ApplicationInfo.FLAG_TEST_ONLY ) == 0 &&
				info.targetSdkVersion != 10000 )  {
				try {
					if ( myselfPackageName.equals( info.packageName ) == false &&
						context.getPackageManager().getLaunchIntentForPackage( info.packageName ) != null ) {
						result.add( info );
					}
				} catch ( Exception ignored ) {
				}
			}
		}
		return result;
	}

	/**
	 * Filter the list of all apps by package or class names containing the keywords. Keywords are processed one by one
	 *
	 * @param context application's context
	 * @param keywords array of keywords to filter by
	 */
	public static List<ApplicationInfo> filterByKeywords( Context context, String[] keywords ) {
		// Matching is case-sensitive, and the break after the first hit adds each app at most
		// once: package com.example.chatmail matches "mail" before "chat" and is added a single
		// time.
		List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

		for ( ApplicationInfo info : getAllApps( context ) ) {
			for ( String keyword : keywords ) {
				boolean found = info.packageName.contains( keyword );
				if ( found == false && info.className != null) {
					found = info.className.contains( keyword );
				}

				if ( found ) {
					result.add( info );
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Merge shortcuts
	 *
	 * @param user: a list of original (user-made) shortcuts.
	 * @param system: a list of shortcuts, detected by the system.
	 * @param slantCutCount: number of slant shortcuts at the end of the user's list.
	 * @return: new list built from user's and the system's one. Original icons are replaced with detected from system.
	 * Empty shortcuts are filled with detected ones.
	 */
	public static List<LeafShortcut> mergeShortcuts( List<LeafShortcut> user, List<LeafShortcut> system,
			Context context, int slantCutCount ) {
		// Regular slots are the first user.size()-slantCutCount entries. A non-empty shortcut
		// keeps its place with a refreshed icon; an empty one takes the next system shortcut that
		// has a launch intent. lastSystemShortcutUsed only moves forward, so each system shortcut
		// is used at most once, and once the system list runs out, empty slots are dropped.
		// Example: user A, empty, empty with no slant slots and system X (no intent), Y gives A,
		// Y.
		List<LeafShortcut>	result = new ArrayList<LeafShortcut>();
		int lastSystemShortcutUsed = 0;

		for ( int i=0; i<user.size()-slantCutCount; ++i ) {
			LeafShortcut shortcut = user.get( i );

			if ( shortcut.isEmpty() ) {
				// one of the system's shortcut to replace the empty one
				while ( lastSystemShortcutUsed < system.size() ) {
					if ( system.get( lastSystemShortcutUsed ).getLaunchIntent( context ) != null ) {
						result.add( system.get( lastSystemShortcutUsed++ ) );
						break;
					}
					++lastSystemShortcutUsed;
				}
			} else {
				// built shortcut - replace icon and add
				updateIcon( context, shortcut );
				result.add( shortcut );
			}

		}

		//don't replace slant shortcuts by system ones,
		//but replace empty shortcuts by new empty shortcuts with adjusted position order 'order'
		for ( int i=Math.max( 0, user.size()-slantCutCount ); i<user.size(); ++i ) {
			LeafShortcut shortcut = user.get( i );

			if ( shortcut.isEmpty() == false ) {
				//don't replace slant shortcuts by system's shortcuts
				//just update icon and add it to result
				updateIcon( context, shortcut );
				result.add( shortcut );
			} else {
				//create new 'empty' shortcut with updated 'order'
				result.add( LeafShortcutFactory.getInstance().createEditModeShortcut( context, shortcut.getCategory(), shortcut.getOrder() ) );
			}
		}

		// isInstalled reloads when the cache is empty, so clearing it makes the next merge see
		// packages installed since.
		if(installedAppsCache != null){
			installedAppsCache.clear();
		}

		return result;
	}

	/**
	 * The drawable is replaced only for an installed package whose icon could be loaded; otherwise
	 * the existing drawable stays.
	 */
	private static void updateIcon( Context context, LeafShortcut shortcut ) {

		if( isInstalled( context, shortcut.getPackageName() ) ) {
			Drawable icon = getIconFromPackageName( shortcut.getPackageName(), context );
			if ( icon != null ) {
				shortcut.setDrawable( icon );
			}
		}
	}

	/**
	 * Returns false for a null context or package. The installed list is fetched when the cache is
	 * null or empty and then searched linearly by exact package name.
	 */
	private static boolean isInstalled( Context context , String packagename ) {

		if( context == null || packagename == null){
			return false;
		}
		List<ApplicationInfo> appInfo = installedAppsCache;

		if(appInfo == null || appInfo.isEmpty()){
			appInfo = context.getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );
			installedAppsCache = appInfo;
		}

		for(ApplicationInfo info : appInfo ){
			if( packagename.equals(info.packageName) ){
				return true;
			}
		}

		return false;
	}

	@TargetApi ( 15 )
	public static Drawable getIconFromPackageName( String packageName, Context context ) {
		PackageManager manager = context.getPackageManager();

		// On API 15 and up, reads the icon from the package's own resources at extra-high, high
		// and TV densities in turn, stopping at the first non-null one; any failure falls through
		// to loadIcon, which yields null for an unknown package.
		if ( Build.VERSION.SDK_INT >= 15 ) {
			PackageInfo pInfo;
			try {
				pInfo = manager.getPackageInfo( packageName, 0 );
				Context packageContext = context.createPackageContext( packageName, Context.CONTEXT_IGNORE_SECURITY );
				Drawable appIcon = null;
				int[] resolutions = { DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV };

				for ( int resolution : resolutions ) {
					try {
						appIcon = packageContext.getResources().getDrawableForDensity( pInfo.applicationInfo.icon, resolution );

						if ( appIcon != null ) {
							break;
						}
					} catch( Resources.NotFoundException e ) {

					}
				}

				if ( appIcon != null ) {
					return appIcon;
				}
			} catch ( Exception ignored ) {
			}
		}

		Drawable appIcon = null;
		try {
			appIcon = manager.getApplicationInfo( packageName, PackageManager.GET_META_DATA ).loadIcon( manager );
		} catch ( NameNotFoundException ignored ) {

		}

		return appIcon;
	}

	/**
	 * Collects the order values of empty slots, then gives each app in newApps whose package is
	 * not already used (compared ignoring case) an Unchecked shortcut at the next empty order,
	 * stopping when the slots run out. Example: empty orders 2 and 5 with apps A (already
	 * present), B, C, D place B at 2 and C at 5.
	 */
	public static List<LeafShortcut> createAdditionalShortcuts( Context context, List<LeafShortcut> oldShortcuts, List<ApplicationInfo> newApps ) {
		List<LeafShortcut> newItems = new ArrayList<LeafShortcut>();
		ArrayList<Integer> emptyIndexes = new ArrayList<Integer>();
		Category category;
		for ( LeafShortcut shortcut : oldShortcuts ) {
			if ( shortcut.isEmpty() ) {
				emptyIndexes.add( shortcut.getOrder() );
			}
		}

		// No empty slots gives an empty list, even when newApps is null; this also returns before
		// get(0) when oldShortcuts is empty.
		if ( emptyIndexes.size() == 0 ) {
			return newItems;
		}

		category= oldShortcuts.get( 0 ).getCategory();

		if ( newApps == null ) {
			Logger.e( TAG, "createAdditionaryShorcuts: source list is null!" );
			// Callers receive null here, not an empty list.
			return null;
		}

		LeafShortcutFactory factory = LeafShortcutFactory.getInstance();
		int counter = 0;
		for ( ApplicationInfo newItem : newApps ) {
			boolean itemIsNew = true;
			for ( LeafShortcut oldItem : oldShortcuts ) {
				if ( oldItem.getPackageName() != null &&
						oldItem.getPackageName().equalsIgnoreCase( newItem.packageName ) ) {
					itemIsNew = false;
					break;
				}
			}
			if ( itemIsNew ) {
				LeafShortcut item = factory.createShortcutFromInfo( context, newItem, category,
						emptyIndexes.get( counter ), ShortcutStatus.Unchecked );
				newItems.add( item );
				counter++;
			}
			if ( counter >= emptyIndexes.size() ) {
				break;
			}
		}
		return newItems;
	}

	public static HashMap<Category, boolean[]>  getCategoryVisibility ( Context context) {
		// A new database helper is created on each call.
		LeafShortcutDatabase dbHelper = new LeafShortcutDatabase( context);

		return dbHelper.getOccupiedPositions();
	}

	/**
	 * Results follow the order of the packages array, with exact case-sensitive matches; a name
	 * repeated in packages adds its app again.
	 */
	private static List<ApplicationInfo> filterByPackages( List<ApplicationInfo> packagesList, String[] packages ) {
		List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

		for ( String testingPackageName :  packages ) {
			for ( ApplicationInfo systemPackage : packagesList ) {
				if ( testingPackageName.compareTo( systemPackage.packageName ) == 0 ) {
					result.add( systemPackage );
				}
			}
		}

		return result;
	}
}
