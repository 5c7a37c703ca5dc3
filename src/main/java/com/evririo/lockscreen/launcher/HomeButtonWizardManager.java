/*
 * Drives the launcher setup wizard through one shared instance. showLauncherChooser enters
 * handleChoice, which leads to a guide screen and then the clear-default or set-default step.
 * Those steps start settings or the home intent for a result. The activity must pass its
 * onActivityResult back here so the launcher state is rechecked and the next step is shown:
 * setting the default, or picking a launcher for after unlock. Cancelling or skipping the guide,
 * clear or set dialog reports false to the LauncherResultCallback. A picked launcher is kept in
 * Launcher.launcherIntent and in default shared preferences.
 */
package com.evririo.lockscreen.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

import java.util.List;

/**
 * The manager for wizards.
 *
 */
public class HomeButtonWizardManager
	implements DialogInterface.OnCancelListener {

	private final static String TAG = "HomeButtonWizardManager";

	/**
	 * These are step codes for handleChoice. NO_FURTHER is only a marker in onActivityResult and
	 * matches no case, and ALL_WIZARDS picks between the set and clear steps.
	 */
	private static final int NO_FURTHER = -1;
	private static final int SET_DEFAULT_LAUNCHER = 0;
	private static final int CLEAR_DEFAULT_LAUNCHER = 1;
	private static final int ROLLBACK_LAUNCHER = 2;
	private static final int ALL_WIZARDS = 3;

	/**
	 * Created eagerly on class load. All callers share its cached list, component name, dialog and
	 * callback.
	 */
	private static HomeButtonWizardManager sInstance = new HomeButtonWizardManager();

	/**
	 * Home intent marked as started from settings; used to query and pick launchers.
	 */
	private Intent homeIntent = null;

	private ComponentName launcherComponent = null;

	/**
	 * Set by createLauncherDialog and read by its click listener, so a newer list dialog replaces
	 * the list an older one still shows.
	 */
	private List<ResolveInfo> resolveList;

	/**
	 * Holds only the latest step dialog; each show replaces it.
	 */
	private Dialog dialog;

	private LauncherResultCallback resultCallback = null;

	private HomeButtonWizardManager() {
		homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Launcher.isFromSettings reads this extra. When it is true, Launcher finishes instead of
		// routing to a launcher or the locker.
		homeIntent.putExtra("is_from_setings", true);
	}

	/**
	 * Row adapter for the launcher list. getView builds rows from hbw__row instead of the
	 * framework layout passed to super, and reuses convertView when one is given.
	 */
	private static class LauncherListAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager packageManager = null;
		private Activity activity = null;

		LauncherListAdapter(Activity activity,
							PackageManager packageManager,
							List<ResolveInfo> list) {
			super(activity, android.R.layout.activity_list_item, list);
			this.activity = activity;
			this.packageManager = packageManager;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createRowView(parent);
			}

			// Bound on every call, including recycled rows, so a reused view never keeps an older
			// item's label or icon.
			bindRow(position, convertView);

			return convertView;
		}

		/**
		 * Inflates layout for list row (hbw__row.xml).
		 */
		private View createRowView(ViewGroup parent) {
			// attachToRoot is false because the list adds the returned row itself.
			return activity.getLayoutInflater().inflate(R.layout.hbw__row, parent, false);
		}

		/**
		 * Binds row data to fields of row view.
		 */
		private void bindRow(int position, View row) {
			((TextView) row.findViewById(R.id.hbw__label))
					.setText(getItem(position).loadLabel(packageManager));
			((ImageView) row.findViewById(R.id.hbw__icon))
					.setImageDrawable(getItem(position).loadIcon(packageManager));
		}
	}

	public static HomeButtonWizardManager getInstance() {
		return sInstance;
	}

	/**
	 * Starts the launcher wizard: all wizard steps if the locker is showing,
	 * otherwise the clear default dialog.
	 *
	 * @param activity
	 *          Activity the context to be used
	 * @param isLockerShowing
	 *          true if the Locker Screen is displaying on the screen
	 */
	public void showLauncherChooser(final Activity activity, final boolean isLockerShowing) {
		// A showing locker runs the full flow, starting with the guide. Otherwise only the
		// clear-default step is shown, with its description and request code chosen for the
		// unlocked case.
		int type = isLockerShowing ? ALL_WIZARDS : CLEAR_DEFAULT_LAUNCHER;
		handleChoice(activity, type, isLockerShowing);
	}

	/**
	 * Create AlertDialog as per the type of Dialog
	 *
	 * @param isLockerShowing
	 *          true if the Locker Screen is displaying on the screen
	 */
	void handleChoice(final Activity activity, int type, final boolean isLockerShowing) {
		switch (type) {
			case CLEAR_DEFAULT_LAUNCHER:
				showClearDefaultDialog(activity, isLockerShowing);
				break;
			case ALL_WIZARDS:
				// Example: with no default launcher, or with only one home activity installed
				// (list size 1), the set-default step is chosen. With a valid default among
				// several home apps, the user must first clear it.
				showDialogFor(activity, !LauncherHelper.hasValidDefaultLauncher(activity)
						|| LauncherHelper.queryHomeActivities(activity).size() == 1
						? SET_DEFAULT_LAUNCHER : CLEAR_DEFAULT_LAUNCHER, isLockerShowing);
				break;
			case ROLLBACK_LAUNCHER:
				showLauncherDialog(activity);
				break;
			case SET_DEFAULT_LAUNCHER:
				showSetDefaultDialog(activity);
				break;
		}
	}

	/**
	 * Show appropriate dialog as per the type of dialog
	 *
	 * @param isLockerShowing
	 *          true if the Locker Screen is displaying on the screen
	 */
	private void showDialogFor(Activity activity, int dlgType, boolean isLockerShowing) {
		// canShowGuide always returns true, so the guide always comes first. dlgType here is never
		// ALL_WIZARDS, so the else branch cannot loop back.
		if (canShowGuide(activity)) {
			showGuideDialog(activity, dlgType, isLockerShowing);
		} else {
			handleChoice(activity, dlgType, isLockerShowing);
		}
	}

	private void showGuideDialog(final Activity activity, final int dlgType, final boolean isLockerShowing) {
		dialog = new GeneralGuideDialog(activity){
			@Override
			public void onDismiss() {
				// Runs on continue, before the guide closes, and opens the chosen step.
				handleChoice(activity, dlgType, isLockerShowing);
			}
		};

		// Back on the guide reports false without running the step.
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	private boolean canShowGuide(Activity activity) {
		return true;
	}

	/**
	 * Shows Clear default dialog; OK opens the settings of the current default launcher,
	 * Cancel notifies the callback
	 *
	 * @param activity
	 *          An Activity to be work on
	 * @param isLockerShowing
	 *          true if the Locker Screen is displaying on the screen
	 */
	private void showClearDefaultDialog(final Activity activity, final boolean isLockerShowing) {
		dialog = new ClearDefaultHelpDialog(activity, isLockerShowing) {
			@Override
			protected void onOkClicked(Context context) {
				final String launcherPackage = LauncherHelper.getDefaultLauncherPackage(activity);
				// The request code tells onActivityResult whether to check for the set-default
				// step afterwards. The unlocked-case code matches no case there, so the flow stops
				// after settings.
				openAppSettings(activity, launcherPackage, isLockerShowing ? R.id.hbw__set_launcher_after_clear
						: R.id.hbw__launcher_was_cleared);
			}

			@Override
			protected void onCancelClicked(Context context) {
				// Skip reports false through the same path as a back press.
				onCancel(this);
			}
		};

		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	/**
	 * Method is called when user chooses to show Launcher choice dialog
	 */
	public void showLauncherDialog(final Activity activity) {
		createLauncherDialog(activity).show();
	}

	public List<ResolveInfo> queryHomeActivities(Activity activity, PackageManager packageManager) {
		// getComponentName is passed as the caller, which queryIntentActivityOptions leaves out of
		// the result. The flags are 0, not MATCH_DEFAULT_ONLY as in
		// LauncherHelper.queryHomeActivities.
		return packageManager.queryIntentActivityOptions(getComponentName(activity), null, homeIntent, 0);
	}

	/**
	 * Creates and returns a Launcher dialog.
	 */
	public AlertDialog createLauncherDialog(final Activity activity) {
		final PackageManager packageManager = activity.getPackageManager();
		// Stored in the field so the click listener, which runs later, can map the clicked
		// position back to an activity.
		resolveList = queryHomeActivities(activity, packageManager);

		AlertDialog.Builder helper = new AlertDialog.Builder(activity);

		// Item 0 is shown checked at first, but nothing is saved until a row is clicked.
		helper
				.setSingleChoiceItems(
						new LauncherListAdapter(activity, packageManager, resolveList),
						0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// resolveList is read at click time, so it is the latest queried
								// list, not necessarily the one this adapter shows.
								if (resolveList == null || resolveList.get(which) == null) {
									return;
								}
								ResolveInfo resolveInfo = resolveList.get(which);
								// The list dialog has no cancel listener. Closing it without a
								// choice saves nothing and reports nothing.
								saveLauncher(resolveInfo, activity);
								dialog.dismiss();
							}
						}
				)
				.setTitle(activity.getString(R.string.hbw__set_launcher_after_unlock_dialog_title));

		return helper.create();
	}

	/**
	 * Stores the information about selected Launcher
	 */
	public void saveLauncher(ResolveInfo resolveInfo, Context context) {
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		// An explicit component from the chosen activity's package and class, so the stored intent
		// opens exactly that home app.
		ComponentName name = new ComponentName(
				activityInfo.applicationInfo.packageName,
				activityInfo.name);
		Intent i = new Intent(Intent.ACTION_MAIN);

		i.addCategory(Intent.CATEGORY_HOME);
		// These flags are kept in the URI stored below, and Launcher adds them again when it
		// parses it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		i.setComponent(name);

		Logger.debug(TAG, "Got the following intent: " + i);
		Logger.debug(TAG, "i.toUri(0): " + i.toUri(0));

		// Updates the in-memory intent at once, because Launcher re-reads the preference only in
		// onCreate or when its static intent is null.
		Launcher.launcherIntent = i;

		// Persisted as an intent URI under launcher_after_unlock, which Launcher turns back into
		// an intent with Intent.parseUri. apply() writes asynchronously.
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putString(
						"launcher_after_unlock",
						i.toUri(0))
				.apply();
	}

	private void showSetDefaultDialog(final Activity activity) {
		dialog = new SetDefaultLauncherDialog(activity) {
			@Override
			protected void onCancelClicked(Context context) {
				onCancel(this);
			}

			@Override
			protected void onOkClicked(Context context) {
				final PackageManager packageManager = activity.getPackageManager();
				// Disables and then re-enables this app's Launcher component before firing the
				// home intent. DONT_KILL_APP keeps the running process alive through both changes.
				packageManager.setComponentEnabledSetting(getComponentName(activity),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

				packageManager.setComponentEnabledSetting(getComponentName(activity),
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

				// The request code returns control to onActivityResult, which opens the launcher
				// list only if this app is now the default.
				activity.startActivityForResult(homeIntent, R.id.hbw__set_launcher_after_unlock_id);
			}
		};

		dialog.setOnCancelListener(this);
		dialog.show();
	}

	/**
	 * Provides the ComponentName of the Launcher activity
	 * @return ComponentName of Activity
	 */
	public ComponentName getComponentName(Context context) {
		// Built once from the first caller's application context; later calls return the same name
		// whatever context they pass.
		if (launcherComponent == null) {
			launcherComponent = new ComponentName(context.getApplicationContext(), Launcher.class);
		}
		return launcherComponent;
	}

	/**
	 * Processes the result of a wizard step and shows the next step if needed.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The next step depends on launcher state queried here; resultCode and data are not read.
		// Example: after the home intent, if this app is now the default, ROLLBACK_LAUNCHER opens
		// the list of launchers for after unlock.
		int nextWizardId = NO_FURTHER;
		switch (requestCode) {
			case R.id.hbw__set_launcher_after_unlock_id:
				if (LauncherHelper.isDefaultLauncherSelf(activity)) {
					nextWizardId = ROLLBACK_LAUNCHER;
				} else {
					nextWizardId = NO_FURTHER;
				}
				break;
			case R.id.hbw__set_launcher_after_clear:
				// Same test as ALL_WIZARDS in handleChoice: if no valid default is left, or only
				// one home activity exists, the flow moves on to the set-default step.
				if (!LauncherHelper.hasValidDefaultLauncher(activity) || LauncherHelper.queryHomeActivities(activity).size() == 1) {
					nextWizardId = SET_DEFAULT_LAUNCHER;
				} else {
					nextWizardId = NO_FURTHER;
				}
				break;
		}

		if (nextWizardId != NO_FURTHER) {
			// isLockerShowing is passed as false, and neither ROLLBACK_LAUNCHER nor
			// SET_DEFAULT_LAUNCHER reads it.
			handleChoice(activity, nextWizardId, false);
		}
	}

	public void setCallback(LauncherResultCallback callback) {
		resultCallback = callback;
	}

	/**
	 * Called for back presses on the guide, clear and set dialogs, and directly by the skip
	 * buttons. Nothing here reports true, and nothing happens when no callback is set.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if (resultCallback != null) {
			resultCallback.onResult(false);
		}
	}

	/**
	 * Opens Application Settings of the specified package
	 *
	 * @param packageName
	 *          - the package name
	 */
	@SuppressLint("InlinedApi")
	private void openAppSettings(Activity activity, String packageName,int requestCode) {
		Intent i = new Intent();
		// Gingerbread and later use the public app details action with a package: URI. Older
		// releases open the settings app's InstalledAppDetails screen directly, with the package
		// in an extra whose key depends on the release.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			i.setData(Uri.fromParts("package", packageName, null));
		}
		else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			i.setAction(Intent.ACTION_VIEW);
			i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			i.putExtra("pkg", packageName);
		}
		else {
			i.setAction(Intent.ACTION_VIEW);
			i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			// Before froyo
			i.putExtra("com.android.settings.ApplicationPkgName", packageName);
		}
		// requestCode comes back in onActivityResult, so leaving settings returns control to the
		// wizard.
		activity.startActivityForResult(i, requestCode);
	}

	public static void disableLauncherComponent(final Context context) {
		// Turns off this app's Launcher home component without killing the process, using the
		// singleton's cached component name.
		context.getPackageManager().setComponentEnabledSetting(getInstance().getComponentName(context),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
