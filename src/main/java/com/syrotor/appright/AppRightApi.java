package com.syrotor.appright;

import android.content.Context;
import android.util.Log;

/**
 * Static entry points; every call except start becomes a command that is dropped, not queued,
 * until the dex has loaded and its methods are registered.
 */
public class AppRightApi {
	private static Context appContext;

	/**
	 * add a marker with the given message, along with the stack trace below the current call
	 * @param message
	 */
	public static void addMarker(final String message) {
		AppRightDispatcher.getInstance().dispatch(new AddMarkerCommand(message));
	}

	/**
	 * clear the user class
	 */
	public static void clearUserClass() {
		AppRightDispatcher.getInstance().dispatch(new ClearUserClassCommand());
	}

	/**
	 * clear all user metadata
	 */
	public static void clearUserMetadata() {
		AppRightDispatcher.getInstance().dispatch(new ClearUserDataCommand());
	}

	/**
	 * add a user metadata entry
	 */
	public static void putUserMetadata(final String key, final String val) {
		AppRightDispatcher.getInstance().dispatch(new PutUserDataCommand(key, val));
	}

	/**
	 * remove a user metadata entry
	 */
	public static void removeUserMetadata(final String key) {
		AppRightDispatcher.getInstance().dispatch(new RemoveUserDataCommand(key));
	}


	/**
	 * report a bug that is not a crash, along with the stack trace below the current call
	 * @param message
	 */
	public static void reportBug(final String message) {
		AppRightDispatcher.getInstance().dispatch(new ReportBugCommand(message));
	}

	/**
	 * report a crash.
	 * @param exception
	 */
	public static void reportCrash(final Throwable exception) {
		AppRightDispatcher.getInstance().dispatch(new ReportCrashCommand(exception));
	}

	/**
	 * report a crash together with the thread it happened on.
	 * @param exception
	 * @param thread
	 */
	public static void reportCrash(final Throwable exception, final Thread thread) {
		AppRightDispatcher.getInstance().dispatch(new ReportCrashWithThreadCommand(exception, thread));
	}

	/**
	 * report an exception.
	 * @param exception
	 */
	public static void reportException(final Throwable exception) {
		AppRightDispatcher.getInstance().dispatch(new ReportExceptionCommand(exception));
	}

	/**
	 * send reports now
	 */
	public static void sendNow() {
		AppRightDispatcher.getInstance().dispatch(new SendNowCommand());
	}

	/**
	 * set the user class
	 */
	public static void setUserClass(final String userclass) {
		AppRightDispatcher.getInstance().dispatch(new SetUserClassCommand(userclass));
	}

	/**
	 * Start tracking application reports with the specified account ID.
	 * 
	 * Uses the lifecycle phase RELEASE, enables external storage and passes no virtual app name.
	 *
	 * @param context Used for initialization; its application context is kept.
	 * @param accountId Account ID
	 */
	public static void start(final Context context, final String accountId) {
		// Passes an empty virtual app name, the same call StartDefaultCommand makes.
		start(context, accountId, LifeCyclePhase.RELEASE, true, "");
	}

	/**
	 * Start tracking application reports with the specified account ID and lifecycle phase.
	 * 
	 * The lifecycle phase is passed on as its lower-case name.
	 *
	 * @param context Used for initialization; its application context is kept.
	 * @param accountId Account ID
	 * @param lifecyclePhase Phase of the application's lifespan
	 */
	public static void start(final Context context, final String accountId, final LifeCyclePhase lifecyclePhase) {
		// Only the first null argument found is logged, and start then returns without touching
		// the dispatcher.
		if (context == null) {
			Log.e("appright", "context parameter is null");
		} else if (lifecyclePhase == null) {
			Log.e("appright", "lifecyclePhase parameter is null");
		} else if (accountId == null) {
			Log.e("appright", "accountId parameter is null");
		} else {
			// The application context is kept for the dispatcher, but the command still carries
			// the caller's context.
			appContext = context.getApplicationContext();
			String lifecycle = null;
			if (lifecyclePhase != null) {
				// For example, RELEASE becomes "release".
				lifecycle = lifecyclePhase.name().toLowerCase();
			}
			// Only the first start that reaches the dispatcher takes effect; later calls return
			// early once loading has begun or finished.
			AppRightDispatcher.getInstance().initialize(appContext, 
					new StartDefaultCommand(context, accountId, lifecycle));
		}
	}

	/**
	 * Start tracking application reports with the specified account ID and lifecycle phase.
	 * 
	 * The lifecycle phase is passed on as its lower-case name.
	 *
	 * @param context Used for initialization; its application context is kept.
	 * @param accountId Account ID
	 * @param lifecyclePhase Phase of the application's lifespan
	 * @param useExternalStorage boolean parameter to control the use of external storage
	 */
	public static void start(final Context context, final String accountId, final LifeCyclePhase lifecyclePhase, final boolean useExternalStorage) {
		if (context == null) {
			Log.e("appright", "context parameter is null");
		} else if (lifecyclePhase == null) {
			Log.e("appright", "lifecyclePhase parameter is null");
		} else if (accountId == null) {
			Log.e("appright", "accountId parameter is null");
		} else {
			// Same checks and order as the three-argument start.
			appContext = context.getApplicationContext();
			String lifecycle = null;
			if (lifecyclePhase != null) {
				lifecycle = lifecyclePhase.name().toLowerCase();
			}
			// The useExternalStorage flag is passed on unchanged.
			AppRightDispatcher.getInstance().initialize(appContext, 
					new StartStorageCommand(context, accountId, lifecycle, useExternalStorage));
		}
	}

	/**
	 * Start tracking application reports with the specified account ID and lifecycle phase.
	 * 
	 * The lifecycle phase is passed on as its lower-case name.
	 *
	 * @param context Used for initialization; its application context is kept.
	 * @param accountId Account ID
	 * @param lifecyclePhase Phase of the application's lifespan
	 * @param useExternalStorage boolean parameter to control the use of external storage
	 * @param virtualAppName string parameter to tag applications to different names
	 */
	public static void start(final Context context, final String accountId, final LifeCyclePhase lifecyclePhase, final boolean useExternalStorage, final String virtualAppName) {
		if (context == null) {
			Log.e("appright", "context parameter is null");
		} else if (lifecyclePhase == null) {
			Log.e("appright", "lifecyclePhase parameter is null");
		} else if (accountId == null) {
			Log.e("appright", "accountId parameter is null");
		} else {
			// virtualAppName is not checked and may be null when passed on.
			appContext = context.getApplicationContext();
			String lifecycle = null;
			if (lifecyclePhase != null) {
				lifecycle = lifecyclePhase.name().toLowerCase();
			}
			AppRightDispatcher.getInstance().initialize(appContext, 
					new StartVirtualCommand(context, accountId, lifecycle, useExternalStorage, virtualAppName));
		}
	}

	/**
	 * begin a new zone
	 */
	public static void startZone(final String zoneName) {
		AppRightDispatcher.getInstance().dispatch(new StartZoneCommand(zoneName));
	}

	/**
	 * end the current zone
	 */
	public static void stopZone() {
		AppRightDispatcher.getInstance().dispatch(new StopZoneCommand());
	}
}
