/*
 * Shows a dialog listing apps that can be assigned to one shortcut slot, with a search box that
 * narrows the list as the user types. createAdapter returns an empty adapter at once and fills it
 * from a background task. That task picks apps by the shortcut's category, drops packages already
 * used in that category, and sorts the rest by label. The adapter keeps the full list in its
 * ArrayAdapter storage and shows a filtered copy, with an extra first row that frees the slot. A
 * click builds a replacement LeafShortcut, reports it, hands it to the listener and dismisses the
 * dialog.
 */
package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.settings.LeafShortcut.Category;
import com.evririo.lockscreen.settings.LeafShortcut.ShortcutStatus;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A dialog that lets a user select an app for a shortcut. 
 */
public class AppSelectDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Receives the shortcut built from the user's choice; for the first row it is an empty
	 * shortcut that keeps only the slot's order and category.
	 */
	public interface ShortcutSelectListener {
		public void onShortcutSelected (LeafShortcut shortcut);
	}
	
	private Context mContext;
	/**
	 * The shortcut being replaced; only its category and order are read, to choose the app list
	 * and to place the new shortcut.
	 */
	private LeafShortcut shortcut;
	private ShortcutSelectListener selectionListener;
	/**
	 * Supplies the shortcuts already stored for the category, whose packages are left out of the
	 * list.
	 */
	private final LeafShortcutDatabase shortcutStore;
	public AppSelectDialog(Context context, LeafShortcut shortcut, LeafShortcutDatabase shortcutStore, 
	        ShortcutSelectListener selectionListener) {
		super (context);
		mContext = context;
		this.shortcut = shortcut;
		this.shortcutStore = shortcutStore;
		this.selectionListener = selectionListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives the dialog a system-error window type so it is drawn above ordinary application
		// windows.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.app_select_layout);
		
		EditText appNameEdit = (EditText)findViewById(R.id.app_name_edit);
		TextView dialogTitle = (TextView)findViewById(R.id.shortcuts_customize_title);
		ListView list = (ListView)findViewById(R.id.apps_list);
		dialogTitle.setText(mContext.getString(R.string.change_app_dialog_description));
        // The adapter is empty at this point; the background load started inside createAdapter
        // fills it later, so typing before then filters an empty list.
        final AppListAdapter adapter = createAdapter();
        list.setAdapter(adapter);
        appNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every text change; setFilter ignores text equal to the current filter,
				// so repeated events do not rebuild the list.
				adapter.setFilter(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		list.setOnItemClickListener(this);
	}
	
	@Override
	public void show() {
		super.show();
	}

	/**
	 * The list of apps that the user can select for the shortcut. The list is different
	 * for each shortcut category.
	 */
	public class AppListAdapter extends ArrayAdapter<ApplicationInfo> {
		/** 
		 * The list of apps after filtering based on the text that the user as entered. 
		 */
		private final List<ApplicationInfo> filteredApps = new ArrayList<ApplicationInfo>();
		
		/**
		 * Starts empty, and an empty string is contained in every label, so before any typing
		 * every app passes the filter.
		 */
		private String filterText = "";
	
		/**
		 * add, addAll and getItem are overridden so callers go through the filtered view:
		 * additions refilter, and positions are read from the filtered list with the free-slot row
		 * at 0.
		 */
		@Override
		public void add(ApplicationInfo app) {
			addApp(app);
		}
		
		@Override
		public void addAll(ApplicationInfo... apps) {
			addApps(apps);
		}
		
		@Override
		public ApplicationInfo getItem(int position) {
			return getAppInfo(position);
		}
	
		/**
		 * Field initializers have already run after super, so addAll can filter at once; no row
		 * layout is passed because getView inflates its own.
		 */
		public AppListAdapter(Context context, List<ApplicationInfo> items) {
			super(context, 0);
			addAll(items);
		}
		
		/**
		 * Stores into the base adapter's full list, then rebuilds the filtered list with the
		 * current text, so a new app shows only if it matches.
		 */
		public void addApp (ApplicationInfo app) {
			super.add(app);
			applyFilter(filterText);
		}
		
		public void addApps (ApplicationInfo... apps) {
			super.addAll(apps);
			applyFilter(filterText);
		}
		
		/**
		 * Sets the filter based on the user's input text.
		 */
		public void setFilter(CharSequence filteredText) {
			// Check if the filter has changed
			if (!filteredText.toString().equals(filterText)) {
				// The text is kept so that apps added later by the background load are filtered
				// the same way.
				filterText = filteredText.toString();
				applyFilter(filterText);
			}
		}
		
		@Override
		public void addAll(Collection<? extends ApplicationInfo> items) {
			// Used by the constructor and by the loader's onPostExecute; after clear() and this
			// call the filtered list holds the loaded apps that match the current search text.
			super.addAll(items);
			applyFilter(filterText);
		}

		/**
		 * Returns a view for a specific entry in the list. The first entry frees the
		 * position; the others contain the app's icon and name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			
			if (listItem == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
				listItem = inflater.inflate(R.layout.shortcut_item_layout, null);
			}
			TextView shortcutTitle = (TextView)listItem.findViewById(R.id.shortcut_title);
			TextView shortcutDescription = (TextView)listItem.findViewById(R.id.shortcut_description);
			ImageView shortcutIcon = (ImageView)listItem.findViewById(R.id.shortcut_icon);
			
			shortcutDescription.setVisibility(View.GONE);

			// Row 0 is the extra entry that frees the slot; getAppInfo returns null for it, which
			// onItemClick turns into an empty shortcut.
			if (position==0) {
				String title = getContext().getString(R.string.change_app_dialog_free_app_position);
				shortcutTitle.setText(title);
				shortcutIcon.setImageResource(android.R.drawable.ic_menu_help);
			} else {
				ApplicationInfo app = getAppInfo(position);
				// Labels and icons are loaded from the PackageManager on each bind, not cached.
				shortcutTitle.setText(app.loadLabel(getContext().getPackageManager()).toString());
				Drawable icon = (app.loadIcon(getContext().getPackageManager()));
				
				if (icon != null) {
					icon.setAlpha(255);
					shortcutIcon.setImageDrawable(icon);
				} else { 
					shortcutIcon.setImageResource(android.R.drawable.ic_menu_help);
				}
			
			}
			return listItem;
		}

		public ApplicationInfo getAppInfo(int position) {
			// Shifts by one to skip the free-slot row: with filtered apps [A, B], position 1 gives
			// A and position 2 gives B.
			return position==0?null:filteredApps.get(position - 1);
		}
		
		@Override
		public int getCount() {
			// One more than the filtered apps because of the free-slot row, so the list always has
			// at least one row even when nothing matches.
			return filteredApps.size() + 1;
		}
		
		/**
		 * Filters the list based on text that the user has typed.
		 * @param textFilter Text typed by the user. Only apps that have an application 
		 * name that contains the text will be displayed.
		 */
		private void applyFilter(String textFilter) {
			filteredApps.clear();
			// Matching is a lower-case substring test, so typing "cam" keeps an app labelled
			// "Camera".
			String lowerCaseFilter = textFilter.toLowerCase();
			PackageManager packageManager = getContext().getPackageManager();
			
			// The full list must be read through super.getCount and super.getItem, because this
			// class's own getCount and getItem describe the filtered view.
			for (int i = 0; i < super.getCount(); ++i) {
				ApplicationInfo info = super.getItem(i);
				
				if (info.loadLabel(packageManager)
						.toString().toLowerCase().contains(lowerCaseFilter)) {
					filteredApps.add(info);
				}
			}
			
			notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Goes through the adapter's getItem, so row 0 gives null and row n gives the filtered app
		// at n - 1.
		ApplicationInfo app = (ApplicationInfo)parent.getItemAtPosition(position);

		LeafShortcut newShortcut;
		
		if (app != null) {
			// The new shortcut keeps the old slot's category and order and is marked Checked.
			newShortcut = LeafShortcutFactory.getInstance().createShortcutFromInfo(this.getContext(),
					app , shortcut.getCategory(), shortcut.getOrder(), ShortcutStatus.Checked);
		} else {
			newShortcut = new LeafShortcut(mContext, shortcut.getOrder(), shortcut.getCategory());
		}
		
		// Reports the category and whether an app (true) or the empty slot (false) was chosen.
		GA.getInstance(mContext).reportShortcutSetting(shortcut.getCategory(), app != null);
		
		if (selectionListener != null)
			selectionListener.onShortcutSelected(newShortcut);
		
		dismiss();
	}
	
	/**
	 * Generates a list of apps that omits the ones that were already selected.
	 * @param original The original list of all possible apps.
	 * @param shortcuts The shortcuts that are already used.
	 * @return A list of apps that doesn't match the apps used by the shortcuts.
	 */
	private static List<ApplicationInfo> filterExcludedApps(List<ApplicationInfo> original, List<LeafShortcut> shortcuts) {
		// Package names are lower-cased with Locale.US on both sides, so the match ignores case
		// without depending on the device locale.
		Set<String> excludedPackages = Sets.newHashSet(
				Collections2.transform(shortcuts, new Function<LeafShortcut, String>() {
			
						@Override
						public String apply(LeafShortcut shortcut) {
							return shortcut.getPackageName().toLowerCase(Locale.US);
						}
					})
				
				);
		
		// The package name of Application.getInstance() is left out too, so it never appears as a
		// choice.
		excludedPackages.add(Application.getInstance().getPackageName());
		
		// Matches are gathered first and removed after the loop, since removing inside the
		// for-each would throw ConcurrentModificationException.
		List<ApplicationInfo> appsToRemove = new ArrayList<ApplicationInfo>();
		
		for (ApplicationInfo app : original) {
			if (excludedPackages.contains(app.packageName.toLowerCase(Locale.US))) {
				appsToRemove.add(app);
			}
		}
		
		original.removeAll(appsToRemove);
		// Returns the same list object it was given, changed in place.
		return original;
	}

	private AppListAdapter createAdapter() {
        final Context context = mContext;
		final AppListAdapter adapter = new AppListAdapter(context, new ArrayList<ApplicationInfo>());
		final Category category = shortcut.getCategory();

		AsyncTask<Void, Void, List<ApplicationInfo>> loader = new AsyncTask<Void, Void, List<ApplicationInfo>>() {
	
			@Override
			protected List<ApplicationInfo> doInBackground(Void... params) {
				// Stays empty for any category other than Text, Camera or Apps.
				List<ApplicationInfo> apps = Collections.emptyList();
				
				if (category == Category.Text) {
					apps = AppListHelper.getTextApps(context);
				} else if (category == Category.Camera) {
					apps = AppListHelper.getCameraApps(context);
				} else if (category == Category.Apps) {
					apps = AppListHelper.getAllApps(context);
				}
				
				
				apps = filterExcludedApps (apps, shortcutStore.getShortcutsByCategory(category));
				
				long startMillis = SystemClock.uptimeMillis();
				final PackageManager packageManager = mContext.getPackageManager();
				// Sorts by label ignoring case; each comparison loads both labels again, and the
				// time taken is logged below.
				Collections.sort (apps, new Comparator<ApplicationInfo>() {

					@Override
					public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
					    String m = lhs.loadLabel(packageManager).toString();
					    String n = rhs.loadLabel(packageManager).toString();
						return m.compareToIgnoreCase(n);
					}
				});
				
				Logger.debug(AppSelectDialog.class.getSimpleName(), "sort execTime=" + (SystemClock.uptimeMillis() - startMillis));
				
				return apps;
			}

			@Override
			protected void onPostExecute(List<ApplicationInfo> apps) {
				Dialog dlg = AppSelectDialog.this;
				Window wnd = dlg.getWindow();
				WindowManager.LayoutParams lParams = wnd.getAttributes();
				// Anchors the dialog to the top of the screen once the list arrives.
				lParams.gravity = Gravity.TOP;
				wnd.setAttributes(lParams);
				// Clears first so the loaded list replaces whatever the adapter holds instead of
				// adding to it.
				adapter.clear();
				adapter.addAll(apps);
				super.onPostExecute(apps);
			}
		};
		
		ExecutorsController.INSTANCE.executeTask(loader);
		
		return adapter;
	}
}
