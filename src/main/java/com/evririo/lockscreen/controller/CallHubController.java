/*
 * Runs the call-hub row's edit mode. Entering it keeps the current children and rebuilds one slot
 * per pool entry from the saved contacts, as a contact button or an add button, then shows the
 * edit title. Leaving it invalidates the contact category, clears the children and selects the
 * first child. Clicking a contact button empties its slot, clicking an add button opens a contact
 * picker, and the picked contact fills the slot held in selectedIndex and is saved under that
 * index.
 */
package com.evririo.lockscreen.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.settings.Contact;
import com.evririo.lockscreen.settings.ContactPickerDialog;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.ClickListener;
import com.evririo.lockscreen.ui.CenteredDrawable;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.EditModeTitle;
import com.evririo.lockscreen.ui.PhoneButton;
import com.evririo.lockscreen.ui.PhoneButtonPool;
import com.evririo.lockscreen.ui.ShakingDeleteButton;
import com.evririo.lockscreen.ui.SwipeableIcon;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this class is to provide functionality of CallHub feature
 *
 */
public final class CallHubController extends AbstractDialogController
                               implements ContactPickerDialog.OnContactSelectedListener, ClickListener, ChildContainer.EditModeListener {
	
	private static final String TAG = CallHubController.class.getName();
	private ArrayList<BaseChild> childViews;
	private Context mContext;
	private ChildContainer callHubView;
	/**
	 * Slot that the next picked contact is written to; -1 means none, and onContactSelected
	 * ignores picks while it is negative.
	 */
	private int selectedIndex = -1;
	private PanelManager config;

	public CallHubController(Context context, ChildContainer callHubView, DrawController pDrawController, PanelManager pConfig) {
		super(pDrawController);
		mContext = context;
		this.callHubView = callHubView;
		config = pConfig;
	}

	@Override
	public void onEditModeChanged(boolean editMode) {
		if (editMode) {
			VibrationManager.getInstance().vibrate(30L);
			
			final int childCount = callHubView.getChildCount();
			
			// The original children are captured only on the first entry into edit mode;
			// createAddButton reads their heights, so this list has to exist before any add button
			// is built.
			if (childViews == null) {
				childViews = new ArrayList<BaseChild>(4);
				for (int i = 0; i < childCount; i++) {
					childViews.add(callHubView.getChild(i));
				}
			}
			
			final List<Contact> contacts = Contact.loadSavedContacts(mContext);
			final List<BaseChild> newChildren = new ArrayList<BaseChild>();
			Contact contact = null;
			// One slot per pool entry; e.g. with a pool of 4 and 2 saved contacts, slots 2 and 3
			// get add buttons. A saved contact whose callState is not None also gets an add
			// button.
			for (int index = 0; index < PhoneButtonPool.getInstance(mContext).getPoolSize(); index++) {
				if (index < contacts.size()) {
					contact = contacts.get(index);
				} else {
					contact = null;
				}
				if ((contact == null) || (contact.callState != PhoneButton.CallState.None)) {
					newChildren.add(createAddButton(index));
				} else {
					newChildren.add(createContactButton(index, contact));
				}
			}
			// A slot still selected from earlier reopens the picker as soon as edit mode starts.
			if (selectedIndex >= 0) {
				showCallHubDialog();
			}
			
			callHubView.clearChildren();
			// add phone buttons
			callHubView.addChildren(newChildren);
			// add title button
			EditModeTitle editModeTitle = new EditModeTitle(mContext, 0, callHubView);
			drawController.setEditModeTitle(editModeTitle);
			
			drawController.redrawEditMode();
		} 
		else {
			config.invalidate(LeafShortcut.Category.Contact);
			callHubView.clearChildren();
			drawController.hideEditMode();
			drawController.getChildSelector().select(0, true);
		}
	}
	
	private SwipeableIcon createAddButton(int index) {
		BaseChild oldChild = null;
		if (index < childViews.size()) {
			oldChild = childViews.get(index);
		}
		
		final Drawable editModeDrawable = mContext.getResources().getDrawable(R.drawable.icon_editmode);
		SwipeableIcon addButton = null;
		 int askHelpIconSize = (int)(67 * mContext.getResources().getDisplayMetrics().density);
		 // Uses the old child's height so the add button fits the normal layout; with no old child
		 // it falls back to 67dp, e.g. 134px at density 2.0.
		 int size = oldChild != null ? oldChild.getHeight() : askHelpIconSize;
		addButton = new CenteredDrawable(mContext, editModeDrawable, index, size, size);
		
		addButton.setClickListener(this);
		return addButton;
	}

	private PhoneButton createContactButton(int index, Contact contact) {
		PhoneButton.CallState callState = contact.callState;
 	 	String name         = contact.getName();
 	 	String number       = contact.phoneNumber;
 	 	Long id = 0L;
 	 	
 	 	Drawable profilePhoto = contact.photo;
 	 	
		PhoneButton phoneButton = new ShakingDeleteButton(mContext, index);
		phoneButton.setCallInfo(callState, name, number, id, profilePhoto);
			
		phoneButton.setTag(contact);
		
		// A textColor of 0 keeps the button's own text color.
		if (config.textColor != 0) {
			phoneButton.setTextColor(config.textColor);
		}
		
		phoneButton.setClickListener(this);
		return phoneButton;
	}
	
	@Override
	public void onClick(BaseChild clickedChild) {
		// Child ids are slot indexes, so the clicked id becomes the target slot for a later pick.
		selectedIndex = clickedChild.getId();
		
		if (clickedChild instanceof ShakingDeleteButton) {
			// The contact button becomes an add button, and an empty id is saved for that slot.
			callHubView.setChild(selectedIndex, createAddButton(selectedIndex));
			Contact.saveContact(mContext, "", selectedIndex);
			
		// handle clicking on the contact add button
		} 
		else if (clickedChild instanceof SwipeableIcon){
			showCallHubDialog();
		}
	}
	
	/**
	 * Overlay permission is checked first, then the call-hub permission group. The picker opens
	 * only when both are held, and each request branch returns without showing a dialog.
	 */
	private void showCallHubDialog() {
		// Android M: request overlay and call hub permissions before showing the dialog
		PermissionRequester pr = PermissionRequester.getInstance();
		if (!pr.canDrawOverlays()) {
			Logger.debug(TAG, "onClick() - Android M: requesting intent!");
			pr.requestOverlayPermission(LockerActivity.getCurrentActivity(), 9999);
		} else if (!pr.areGroupGranted(PermissionsGroup.USE_CALL_HUB)) {
			pr.requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.USE_CALL_HUB);
		} else {
			Logger.debug(TAG, "onClick() - Android M: showing dialog");
			showDialog(new ContactPickerDialog(mContext, true, this));
		}	
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	@Override
	public void onContactSelected(long contactId) {
		if (selectedIndex < 0) {
			return;
		}
		
		Contact contact = Contact.findContactById(mContext, Long.toString(contactId));
		if (contact != null) {
			// The new button replaces the slot and the contact id is saved for it before the edit
			// screen is redrawn; an id with no matching contact leaves the slot unchanged.
			PhoneButton phoneButton = createContactButton(selectedIndex, contact);
			callHubView.setChild(selectedIndex, phoneButton);
			Contact.saveContact(mContext, Long.toString(contactId), selectedIndex);
			drawController.redrawEditMode();
		}
	}
	@Override
	public void onChildSelected(BaseChild pSelectedChild) {
		if (pSelectedChild instanceof SwipeableIcon) {			
			Object tag = pSelectedChild.getTag();
			// Only an Integer tag changes the selected slot; other tags, such as the Contact set
			// on contact buttons, leave it as is.
			if (tag instanceof Integer) {
				selectedIndex = (Integer) tag;
			}
		}
	}
}
