/*
 * Drives editing of one category's shortcut slots inside a ChildContainer grid. Entering edit mode
 * rebuilds the grid with one icon per ordered shortcut. If onChildSelected recorded a slot
 * beforehand, that slot is opened at once. Leaving edit mode invalidates the PanelManager and
 * empties the grid. Clicking a filled slot deletes its shortcut in place, and clicking an empty
 * slot opens an AppSelectDialog, whose result returns through onShortcutSelected to be saved and
 * redrawn. shortcutDb is only created on entering edit mode, so the click and selection paths need
 * that to have happened first.
 */
package com.evririo.lockscreen.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.settings.AppSelectDialog;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.settings.LeafShortcutLoader;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;
import com.evririo.lockscreen.ui.ClickListener;
import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.EditModeTitle;
import com.evririo.lockscreen.ui.ShakingIcon;
import com.evririo.lockscreen.ui.SwipeableIcon;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutEditController extends AbstractDialogController
		implements AppSelectDialog.ShortcutSelectListener, ClickListener, ChildContainer.EditModeListener {
	
	private static final String TAG = ShortcutEditController.class.getName();

	private Context mContext;

	private LeafShortcut.Category category;

	// GUI
	private final PanelManager editCallback;
	private final ChildContainer grid;
	/**
	 * Slot order recorded by onChildSelected, with -1 meaning none. It is matched when edit mode
	 * next opens and then reset to -1.
	 */
	private int selectedOrder = -1;

	// leaf shortcut part
	private LeafShortcutLoader shortcutRepository;

	private LeafShortcutDatabase shortcutDb;

	public ShortcutEditController(Context context, PanelManager callback, ChildContainer grid, LeafShortcut.Category category,
			LeafShortcutLoader shortcutRepository, DrawController controller) {
		super(controller);
		this.mContext = context;
		this.editCallback = callback;
		this.grid = grid;
		this.category = category;
		this.shortcutRepository = shortcutRepository;
	}

	@Override
	public void onEditModeChanged(boolean is) {
		if (is) {
			VibrationManager.getInstance().vibrate(30L);

			AppListHelper.loadAllApps(mContext);

			// A new database handle is made on each entry to edit mode, and the click, delete and
			// dialog paths all use this one.
			shortcutDb = new LeafShortcutDatabase(mContext);
			grid.getChildCount();

			List<LeafShortcut> shortcuts = shortcutRepository.getOrderedShortcuts(category);
			LeafShortcut leafShortcut;
			LeafShortcut gotoFirst = null;
			List<BaseChild> icons = new ArrayList<BaseChild>(shortcuts.size());
			// selectedOrder comes from getOrder() but is compared with the list index. For
			// example, a stored order of 2 opens the third entry of the ordered list.
			for (int i = 0; i < shortcuts.size(); i++) {
				leafShortcut = shortcuts.get(i);
				icons.add(createIcon(leafShortcut));
				if(i==selectedOrder){
					gotoFirst = leafShortcut;
				}
			}
			// The grid is replaced in full before the title is set and the view refreshed, so no
			// icons from an earlier session remain.
			grid.clearChildren();
			grid.addChildren(icons);
			drawController.setTitle(new EditModeTitle(mContext, 0, grid));
			drawController.refresh();

			// The remembered slot is clicked only after the grid is rebuilt, because a delete
			// calls grid.setChild on that position. Clearing selectedOrder afterwards makes the
			// next entry start with nothing selected.
			if (gotoFirst != null) {
				onShortcutClick(gotoFirst);
			}
			selectedOrder = -1;

		} else {
			// invalidate back button
			editCallback.invalidate(category);

			drawController.exitEditMode();
			grid.clearChildren();
			drawController.getActiveView().setState(0, true);
		}
	}

	private SwipeableIcon createIcon(LeafShortcut shortcut) {
		SwipeableIcon child;
		// A null or empty shortcut gets the static edit-mode placeholder instead of a shaking
		// icon. The tag is still set to the shortcut, and onClick ignores null tags.
		if (shortcut != null && !shortcut.isEmpty()) {
			Drawable icon = shortcut.getDrawable();
			child = new ShakingIcon( mContext, icon, false, 0, shortcut.isPermanentIcon() );
		} else {
			Drawable icon =  mContext.getResources().getDrawable(R.drawable.icon_editmode);			
			child = new SwipeableIcon(mContext, icon, false, 0);
		}
		child.setTag(shortcut);
		child.setClickListener(this);
		return child;
	}

	@Override
	public void onClick(BaseChild button){
		LeafShortcut shortcut = (LeafShortcut) button.getTag();
		if (shortcut != null) {
			onShortcutClick(shortcut);
		}
	}

	
	/**
	 * Permanent icons ignore clicks. A filled slot is removed at once with no confirmation, and an
	 * empty slot starts the app picker.
	 */
	private void onShortcutClick(LeafShortcut shortcut) {
		if (shortcut.isPermanentIcon()) {
			Logger.d(TAG, "onClick() - Return! Not enable the user click on a permanent icon!");
			return;
		}
		if (!shortcut.isEmpty()) {
			// shortcut exists and user wants to delete it
			shortcutDb.removeShortcut(shortcut);
			// The remote app is dropped only when no saved shortcut with this package remains
			// after the delete, so a second slot for the same app keeps it.
			if (!shortcutDb.hasShortcut(shortcut.getPackageName())) {// removing the remote app from holder if in case its locker
																		// shortcut
				drawController.removeRemoteApp();
			}
			// A shortcut built from just the order and category replaces the deleted one at the
			// same grid position.
			shortcut = new LeafShortcut(mContext, shortcut.getOrder(), shortcut.getCategory());
			SwipeableIcon child = createIcon(shortcut);
			grid.setChild(shortcut.getOrder(), child);
		} else {
			// edit is empty, so we can add a new one
			AppListHelper.refreshCategory(mContext, shortcut.getCategory());
			// The dialog is built first but shown only when overlay drawing is already allowed.
			// Otherwise only the permission request is made, and the user has to click the slot
			// again to see the picker.
			final AppSelectDialog dialog = new AppSelectDialog(mContext, shortcut, shortcutDb, this);
			// Android Marshmallow requires an extra permission:
			PermissionRequester requester = PermissionRequester.getInstance();
			if ( !requester.canDrawOverlays() ){
				Logger.d(TAG, "onClick() - Android M: requesting intent!");
				requester.requestOverlayPermission(LockerActivity.getCurrentActivity(), 9999);
			}else{
				Logger.d(TAG, "onClick() - Android M: showing dialog");
				showDialog(dialog);
			}
		}
	}

	@Override
	public void onShortcutSelected(LeafShortcut shortcut) {
		LeafShortcut oldShortcut = shortcutDb.getShortcut(shortcut.getCategory(), shortcut.getOrder());
		if (shortcut.isEmpty()) {
			if (oldShortcut == null) {
				// leave it be, was empty before
			} else {
				shortcutDb.removeShortcut(oldShortcut);
			}
		} else {

			List<LeafShortcut> shortcutsByName = shortcutDb.getShortcutsByName(shortcut.getPackageName());
			boolean whiteListChecked = AppUtils.isWhiteApp(mContext, shortcut.getPackageName());
			boolean isGalaxyS5 = DisplayUtils.isGalaxyS5();
			// A package already saved in another slot copies the status of the first match, so a
			// second slot for one app gets the same status. A new package is Checked only when it
			// is white-listed and the DisplayUtils device check is false; otherwise it is
			// Disabled.
			LeafShortcut.ShortcutStatus status = shortcutsByName.isEmpty() ? (whiteListChecked && !isGalaxyS5)? LeafShortcut.ShortcutStatus.Checked
					: LeafShortcut.ShortcutStatus.Disabled
					: shortcutsByName.get(0).getStatus();
			shortcut.setStatus(status);
			shortcutDb.saveShortcut(shortcut);
		}

		// Runs in both branches, so an empty choice also puts the placeholder icon back.
		SwipeableIcon child = createIcon(shortcut);
		grid.setChild(shortcut.getOrder(), child);
		drawController.refresh();
	}

	@Override
	public void onChildSelected(BaseChild child) {
		// Only the order is remembered here. The slot is acted on when onEditModeChanged(true)
		// next runs.
		if(child.getTag() != null && child.getTag() instanceof LeafShortcut){
			this.selectedOrder = ((LeafShortcut) child.getTag()).getOrder();
		}
	}
}
