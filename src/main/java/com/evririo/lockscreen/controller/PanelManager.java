/*
 * Builds the lock-screen panels: the first-level ring of category icons with the search and unlock
 * icons, and the second-level camera, text, apps and contact panels, each with layout listeners
 * that place and animate its children. Shortcut and contact lists are cached in fields. Getters
 * fill a cache when it is null or empty and append what they load to allShortcuts. reinitialize
 * creates these lists and fills them on a queue executor, so it must run before the getters, which
 * lock on allShortcuts. A content observer on the shortcuts database reloads the Apps, Camera and
 * Text caches when the database changes. Activated icons launch their intents, one every 200 ms,
 * either through the security service when it is active or directly.
 */
package com.evririo.lockscreen.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.SearchPlugin;
import com.evririo.lockscreen.plugins.search.persistent.SearchEntryPrefs;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.SecurityUtils;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.settings.Contact;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.settings.LeafShortcut.Category;
import com.evririo.lockscreen.settings.LeafShortcutLoader;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.ButtonPage;
import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.CircleMaskedGroup;
import com.evririo.lockscreen.ui.ColorRectChild;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.FadeContainer;
import com.evririo.lockscreen.ui.LockerRing;
import com.evririo.lockscreen.ui.OrientedIconButton;
import com.evririo.lockscreen.ui.PhoneButton;
import com.evririo.lockscreen.ui.PhoneButtonPool;
import com.evririo.lockscreen.ui.SwipeableIcon;
import com.evririo.lockscreen.ui.TintedIcon;
import com.evririo.lockscreen.ui.TouchEditContainer;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.child.BaseChild.ActionListener;
import com.evririo.lockscreen.ui.child.ButtonSelectionObserver;
import com.evririo.lockscreen.ui.child.ChildSelectionObserver;
import com.evririo.lockscreen.ui.child.ShortcutChild;
import com.evririo.lockscreen.ui.orbit.ArcTransformer;
import com.evririo.lockscreen.ui.orbit.CenteredRadialTransformer;
import com.evririo.lockscreen.ui.orbit.CircleLayoutChild;
import com.evririo.lockscreen.ui.orbit.OpacityKeyframes;
import com.evririo.lockscreen.ui.orbit.RadialTransformer;
import com.evririo.lockscreen.ui.orbit.RotationKeyframes;
import com.evririo.lockscreen.ui.orbit.ScaleKeyframes;
import com.evririo.lockscreen.ui.orbit.TransformerFactory;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TelephonyInfo;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PanelManager {

	private static final String TAG = PanelManager.class.getSimpleName();
	/**
	 * Parsed once from a string resource in the constructor. Used as the angle offset of the
	 * contact arc on the non-EU telephone panel only.
	 */
	private final float contactsIconsAngle;
	private DrawController drawController;
	private Activity mActivity;
	/**
	 * Starts as true, but createShortcutsPanel overwrites it from the search preferences.
	 * createPanel reads it only after that call returns, so the shortcut ring's transformer sees
	 * the current preference.
	 */
	private boolean searchEnabled = true;
	final private Context mContext;

	//Called when an option on the ring is activated.
	private BaseChild.ActionListener ringListener;
	/**
	 * Static, and reloaded from a resource array by every constructor. handleIntent compares
	 * package names against it, ignoring case, to decide on FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
	 */
	private static String[] appsForMyPhone = null;
	private LockerRing lockerRing;
	/**
	 * Each category cache counts as stale when it is null or empty, and its getter then reloads it
	 * from shortcutProvider. invalidate nulls a cache to force that reload.
	 */
	private List<LeafShortcut> cameraShortcuts;
	private List<LeafShortcut> textShortcuts;
	private List<LeafShortcut> otherShortcuts;
	private List<LeafShortcut> appShortcuts;
	/**
	 * Collects every shortcut the getters append. Appends lock on this list object, so replacing
	 * the list in reinitialize changes the lock object as well.
	 */
	private List<LeafShortcut> allShortcuts;
	private LeafShortcutLoader shortcutProvider;
	/** A cached list of all LeafShortcuts that is used by the updating thread*/
	private List<LeafShortcut> cachedShortcuts;

	/**
	 * Created once per manager, so registerDbObserver and unregisterDbObserver act on the same
	 * instance.
	 */
	private final LeafShortcutDbObserver dbObserver;

	private List<Contact> contacts;
	/**
	 * Built from contacts by buildContactButtons. setTextColor2 recolors its PhoneButton entries
	 * and refreshThemeButtons refreshes their backgrounds.
	 */
	private List<ShortcutChild> contactButtons;

	/**
	 * Zero means no color has been set. setTextColor2 ignores zero, and createContactButton
	 * applies the color only when it is non-zero.
	 */
	int textColor = 0x00000000;
	/**
	 * Future of the background fill started by reinitialize. cancelInitialization cancels it.
	 */
	private Future<?> initTask;

	/**Constructor to be called with default parameters.
	 * @param activity activity where the panels will be displayed.
	 * @param context Android Context
	 * */
	public PanelManager(Activity activity, Context context, DrawController drawControl,
			BaseChild.ActionListener ringListener, LockerRing ring) {
		// Float.parseFloat throws NumberFormatException if the resource text is not a number, so
		// construction fails in that case.
		contactsIconsAngle = Float.parseFloat(context.getResources().getString(R.string.contacts_icons_angle));
		mActivity = activity;
		drawController = drawControl;
		this.ringListener = ringListener;
		lockerRing = ring;
		mContext = context;
		shortcutProvider = new LeafShortcutLoader(this.mActivity, new LeafShortcutDatabase(this.mActivity));
		// Overwrites the static array on each construction, so the latest manager's resources
		// decide the value for all instances.
		appsForMyPhone = mContext.getResources().getStringArray(R.array.apps_for_my_phone);
		cachedShortcuts = new LinkedList<LeafShortcut>();
		dbObserver = new LeafShortcutDbObserver();
	}

	/**
	 * Fresh empty lists are installed on the calling thread before the background task starts. A
	 * getter called in between therefore sees an empty cache and loads it itself.
	 */
	public void reinitialize() {
		contacts = new ArrayList<Contact>();
		appShortcuts = new ArrayList<LeafShortcut>();
		cameraShortcuts = new ArrayList<LeafShortcut>();
		textShortcuts = new ArrayList<LeafShortcut>();
		otherShortcuts = new ArrayList<LeafShortcut>();
		contactButtons = new ArrayList<ShortcutChild>();
		allShortcuts = new ArrayList<LeafShortcut>();

		//Scheduling the full leaf shortcut cache
		initTask = ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				getContacts();
				getAppShortcuts();
				getOtherShortcuts();
				getCameraShortcuts();
				getTextShortcuts();
				getContactButtons();
				getAppShortcuts();
				cachedShortcuts.clear();
				cachedShortcuts.addAll(allShortcuts);
				Logger.debug(TAG, "finished cache initialization");
			}
		});
	}

	/**
	 * Returns false when reinitialize has never run, when the task has already finished, or when
	 * cancel fails. Otherwise the running task is interrupted.
	 */
	public boolean cancelInitialization() {
		return initTask != null && initTask.cancel(true);
	}

	/**
	 * Invalidates the cache of the given category and reloads it.
	 * */
	public void invalidate(final Category category ) {
		// Nulling a field makes the getter that follows reload it. Contact clears both contacts
		// and contactButtons so the buttons are rebuilt from a new contact list, not the old one.
		switch(category) {
		case Contact: {
				contactButtons = null;
				contacts = null;
				getContactButtons();
				break;
			}
		case Camera: {
				cameraShortcuts = null;
				getCameraShortcuts();
				break;
			}
		case Text: {
				textShortcuts = null;
				getTextShortcuts();
				break;
			}
		case Apps: {
				appShortcuts = null;
				getAppShortcuts();
				break;
			}

		}

	}

	public void setTextColor2(int textColor2) {
		// The color is updated only when it is non-zero and differs from the current value.
		// Existing contact buttons are recolored right away; buttons that are not PhoneButton
		// instances, such as the edit buttons, are skipped.
		if (textColor != textColor2 && (textColor2 != 0x00000000)) {
			this.textColor = textColor2;
			if (contactButtons != null) {
				for (ShortcutChild phoneButton : contactButtons) {
					if (phoneButton instanceof PhoneButton) {
						((PhoneButton) phoneButton).setTextColor(this.textColor);
					}
				}
			}
		}
	}

	/**
	 * Creates the specified panel.
	 * Adds the needed listeners and actions to it and all its children,
	 * but does not "show" it. Use DrawController.showPanel to do so.
	 * @return the created panel.
	 */
	public ChildContainer createPanel(int position, BaseChild parent, int itemPosition) {
		// position must be one of the panel ids handled below; any other id throws
		// IllegalArgumentException. The returned panel is not shown; the caller passes it to
		// DrawController.showPanel.
		ChildContainer panel;
		boolean isEuLayout = DisplayUtils.isEuLayout(mContext);
		// Every panel creation asks the ring to refresh in its default mode.
		lockerRing.scheduleRefresh(LockerRing.DEFAULT_MODE);
		if (position == R.id.panel_drawers) {
			panel = new FadeContainer(mContext, parent, R.id.panel_drawers);
		} else if (position == R.id.panel_shortcuts) {
			panel = createShortcutsPanel(parent);
			// The shortcut ring stays fully opaque for keys 0 to 1 and is transparent at keys -1
			// and below.
			panel.addLayoutListener(new OpacityKeyframes(panel)
					.addKeyframe(1, 255)
					.addKeyframe(0, 255)
					.addKeyframe(-1, 0)
					.addKeyframe(-2, 0)
					);
			//Rotating the panel
			if (!isEuLayout) {
				// Non-EU layout spreads the ring icons over 180 to 360 degrees. The child count is
				// read after createShortcutsPanel has added all icons, so it includes the search
				// and unlock icons.
				panel.addLayoutListener(
					new CenteredRadialTransformer(
						parent.getX(),
						parent.getY(),
						180,
						360, /*Centering around 270 degrees*/
						panel.getChildCount(),
						mContext,
						searchEnabled
					));
			} else {
				// EU layout uses a plain radial spread from 90 to 270 degrees instead.
				panel.addLayoutListener(
					new RadialTransformer(
						parent.getX(),
						parent.getY(),
						90,
						270,
						panel.getChildCount(),
						mContext
					));
			}
		} else if (position == R.id.panel_level_two_photo) { // Camera panel
			// The camera cache is loaded here if it is still empty. Empty shortcuts are then
			// dropped by createLevelTwoPanel.
			final List<LeafShortcut> panelItems = getCameraShortcuts();
			panel = createLevelTwoPanel(parent, R.id.panel_level_two_photo, panelItems);

			// Second-level panels turn from -180 degrees at key 1 to 0 degrees at key 0.3. They
			// stay at scale 1.1 down to key 0.3, then shrink to 1 at key 0.
			panel.addLayoutListener(new RotationKeyframes(panel)
					.addKeyframe(1, -180)
					.addKeyframe(0.3f, 0));
			panel.addLayoutListener(
				new ScaleKeyframes(panel)
					.addKeyframe(1, 1.1f)
					.addKeyframe(0.3f, 1.1f)
					.addKeyframe(0, 1)
			);
			panel.addLayoutListener(
				new OpacityKeyframes(panel)
					.addKeyframe(1, 255)
					.addKeyframe(0, 255)
			);
			// Densities above 2.0 are clamped to 1.8, so a density of 3.0 gives factor 1.8 × 1.075
			// = 1.935, while a density of 2.0 gives 2.15. With a parent height of 100 these give
			// camera radii of 193.5 and 215.
			float density = mContext.getResources().getDisplayMetrics().density;
			if(density > 2.0f){
				density = 1.8f;
			}

			final float factor = density * 1.075F;
			final float cameraRadius = factor * parent.getHeight();

			// EU layout places the camera icons on a circle starting at 235 degrees with a -12
			// degree step. The circle is shifted left by half the parent's width and sized for the
			// camera category's maximum item count.
			if (isEuLayout) {
				CircleLayoutChild euCircleLayout = new CircleLayoutChild(panel,
					parent.getX(),
					parent.getY(),
					235f,
					-12f,
					cameraRadius,
					LeafShortcut.Category.Camera.getMaxItems(),
					-parent.getWidth() / 2,
					0);

				panel.addLayoutListener(euCircleLayout);
			} else {

				panel.addLayoutListener(TransformerFactory.create(mContext, panel, parent, factor));
			}
			// Lets the user edit the camera shortcuts shown on this panel, through the shared
			// shortcutProvider.
			panel.setEditListener(new ShortcutEditController(mContext, this, panel, Category.Camera, shortcutProvider, drawController));
		} else if (position == R.id.panel_level_two_telephone) {
				// The contact panel fades in the opposite way to the other second-level panels. It
				// is transparent from key 1 down to 0.3 and fully opaque at key 0.
				panel = createTelephonePanel(parent);

				panel.addLayoutListener(new RotationKeyframes(panel)
						.addKeyframe(1, -180)
						.addKeyframe(0.3f, 0));

				panel.addLayoutListener(
					new ScaleKeyframes(panel)
					 .addKeyframe(1, 1.1f)
					 .addKeyframe(0.3f, 1.1f)
					 .addKeyframe(0, 1)
					);
				panel.addLayoutListener(new OpacityKeyframes(panel)
										.addKeyframe(1, 0)
										.addKeyframe(0.3f, 0)
										.addKeyframe(0, 255));
				// The contacts sit on an arc sized for the contact category's maximum item count.
				// EU layout uses 170 to 240 degrees with a zero offset; non-EU uses 270 to 370
				// degrees offset by contactsIconsAngle.
				if (isEuLayout) {
					panel.addLayoutListener(new ArcTransformer(
						parent.getX(),
						parent.getY(),
						170f,
						240f,
						-0.5f,
						0f,
						1f,
						LeafShortcut.Category.Contact.getMaxItems(),
						mContext));
				} else {
					panel.addLayoutListener(new ArcTransformer(
							parent.getX(),
							parent.getY(),
							270f,
							370f,
							-0.5f,
							contactsIconsAngle,
							1f,
							LeafShortcut.Category.Contact.getMaxItems(),
							mContext));
				}
			} else if (position == R.id.panel_level_two_search) {
		        // Builds the same contact-button panel as the telephone branch, under the
		        // telephone panel id. The only difference is that the non-EU arc uses a zero
		        // offset instead of contactsIconsAngle.
		        panel = createTelephonePanel(parent);

		        panel.addLayoutListener(new RotationKeyframes(panel)
                        .addKeyframe(1, -180)
                        .addKeyframe(0.3f, 0));

		        panel.addLayoutListener(
	                    new ScaleKeyframes(panel)
	                        .addKeyframe(1, 1.1f)
	                        .addKeyframe(0.3f, 1.1f)
	                        .addKeyframe(0, 1)
	                    );

		        panel.addLayoutListener(new OpacityKeyframes(panel)
		                .addKeyframe(1, 0)
		                .addKeyframe(0.3f, 0)
		                .addKeyframe(0, 255));
		        if (isEuLayout) {
		            panel.addLayoutListener(new ArcTransformer(
	                        parent.getX(),
	                        parent.getY(),
	                        170f,
	                        240f,
	                        -0.5f,
	                        0f,
	                        1f,
	                        LeafShortcut.Category.Contact.getMaxItems(),
	                        mContext));
		        } else {
		            panel.addLayoutListener(new ArcTransformer(
	                        parent.getX(),
	                        parent.getY(),
	                        270f,
	                        370f,
	                        -0.5f,
	                        0f,
	                        1f,
	                        LeafShortcut.Category.Contact.getMaxItems(),
	                        mContext));
		        }
		    } else if (position == R.id.panel_level_two_emails) {
			// Text shortcuts come from the cached list and are laid out by a radial spread that
			// depends on SIM availability.
			final List<LeafShortcut> panelItems = getTextShortcuts();
			panel = createLevelTwoPanel(parent, R.id.panel_level_two_emails, panelItems);

			panel.addLayoutListener(new RotationKeyframes(panel)
					.addKeyframe(1, -180)
					.addKeyframe(0.3f, 0));
			panel.addLayoutListener(
				new ScaleKeyframes(panel)
				 .addKeyframe(1, 1.1f)
				 .addKeyframe(0.3f, 1.1f)
				 .addKeyframe(0, 1)
				);
			panel.addLayoutListener(
					new OpacityKeyframes(panel)
				 .addKeyframe(1, 255)
				 .addKeyframe(0, 255));
			TelephonyInfo infoTel = TelephonyInfo.getInstance(mContext);

			if (!isEuLayout) {

			// Non-EU without a SIM uses 220 to 380 degrees; with a SIM it uses 190 to 350 degrees.
			if (!infoTel.isSimAvailable()) {
					 panel.addLayoutListener(new RadialTransformer(
								  parent.getX(),
								  parent.getY(),
								  220,
								  380,
								  LeafShortcut.Category.Text.getMaxItems(),
								  mContext)
								  );
				} else {
					  panel.addLayoutListener(new RadialTransformer(
								  parent.getX(),
								  parent.getY(),
								  190,
								  350,
								  LeafShortcut.Category.Text.getMaxItems(),
								  mContext)
								  );

				}

			} else {
				// In EU layout both branches use the same 120 to 280 degree range, so SIM
				// availability does not change the result.
				if (!infoTel.isSimAvailable()) {
			 panel.addLayoutListener(
				 new RadialTransformer(
					  parent.getX(),
					  parent.getY(),
					  120,
					  280,
					  LeafShortcut.Category.Text.getMaxItems(),
					  mContext)
					  );
				} else {

				 panel.addLayoutListener(
						  new RadialTransformer(
						  parent.getX(),
						  parent.getY(),
						  120,
						  280,
						  LeafShortcut.Category.Text.getMaxItems(),
						  mContext)
						  );
				}
			}

			// Allows editing the shortcuts of the panel
			panel.setEditListener(new ShortcutEditController(mContext, this, panel, Category.Text, shortcutProvider, drawController));

		} else if (position == R.id.panel_level_two_recent) { // App panel
			// Recent-app shortcuts use 190 to 286 degrees in non-EU layout and 90 to 220 degrees
			// in EU layout.
			final List<LeafShortcut> panelItems = getAppShortcuts();
			panel = createLevelTwoPanel(parent, R.id.panel_level_two_recent, panelItems);

			panel.addLayoutListener(new RotationKeyframes(panel)
					.addKeyframe(1, -180)
					.addKeyframe(0.3f, 0));
			panel.addLayoutListener(
				new ScaleKeyframes(panel)
					.addKeyframe(1, 1.1f)
					.addKeyframe(0.3f, 1.1f)
					.addKeyframe(0, 1));
			panel.addLayoutListener(
				new OpacityKeyframes(panel)
					.addKeyframe(1, 255)
					.addKeyframe(0, 255)
			);

			if (!isEuLayout) {
				panel.addLayoutListener(
					new RadialTransformer(
					parent.getX(),
					parent.getY(),
					190,
					286,
					LeafShortcut.Category.Apps.getMaxItems(),
					mContext));
			} else {
				panel.addLayoutListener(
					new RadialTransformer(
					parent.getX(),
					parent.getY(),
					90,
					220,
					LeafShortcut.Category.Apps.getMaxItems(),
					mContext));
			}
			// Allows editing the shortcuts of the panel
			panel.setEditListener(new ShortcutEditController(mContext, this, panel, Category.Apps, shortcutProvider, drawController));

		} else {
			throw new IllegalArgumentException("Such panel is not supported.");
		}
		return panel;
	}

	/**
	 * The list is rebuilt only when null or empty. Without call-hub permission it becomes a list
	 * of nulls, which is not empty. Such a list therefore stays in place after the permission is
	 * granted, until invalidate(Contact) or reinitialize clears it.
	 */
	public List<Contact> getContacts() {
		if (contacts == null || contacts.isEmpty()) {
			boolean isCallHubGranted = PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.USE_CALL_HUB);
			if (!isCallHubGranted) {
				Logger.debug(TAG, "getContactsInfo() - Android M: READ_Contacts permission is NOT granted! Return!");
				contacts = emptyContacts();
			} else {
				contacts = Contact.getContactsWithRecents(mContext);
			}
		}
		return contacts;
	}

	@NonNull
	private static List<Contact> emptyContacts() {
		List<Contact> contacts;
		contacts = new ArrayList<Contact>();
		for (int i = 0; i < LeafShortcut.Category.Contact.getMaxItems(); i++) {
			contacts.add(null);
		}
		return contacts;
	}

	/**
	 * lockScreenActive is true when native security is on or the lock pattern is off, and it lets
	 * createContactButton place calls directly. The last `reserved` slots may become edit buttons.
	 * For example, with 4 slots and 1 reserved, slots 0 to 2 show contacts, skipping nulls, and
	 * slot 3 shows a contact only if it did not come from the call log; otherwise it shows an edit
	 * button. The second loop reads indexes up to 3, so currentContacts needs at least four
	 * entries.
	 */
	private List<ShortcutChild> buildContactButtons() {
			List<Contact> currentContacts = getContacts();
			List<ShortcutChild> buttons = new ArrayList<ShortcutChild>();
			final boolean lockScreenActive = LockerActivity.isNativeSecurityEnabled()
					|| !Application.isLockPatternEnabled(mContext, true);
			int i = 0;
			ButtonSelectionObserver observer = new ButtonSelectionObserver();
			//Number of last 2nd level buttons to be "Edit Mode" in contactButtons array
			final int reserved = Application.getInstance().getComponentProvider().contactSettings.editModeSlots.get();
			//First layout
			for (; i < LeafShortcut.Category.Contact.getMaxItems() - reserved; i++) {
				Contact contact = currentContacts.get(i);
				if (contact != null) {
					PhoneButton button = createContactButton(contact, lockScreenActive, i);
					addButton(buttons, button, observer);
				}
			}
			// Filling the rest of buttons with Edit mode button
			for (; i < 4; i++) {
				Contact contact = currentContacts.get(i);
				ShortcutChild widget;
				if (contact != null && !contact.isFromCallLog()) {
					widget = createContactButton(contact, lockScreenActive, i);
				} else {
					widget = createEditButton(i);
				}
				addButton(buttons, widget, observer);
			}
			return buttons;
	}

	/**
	 * Every button joins the same selection observer, so selection is tracked across the whole
	 * contact panel. Each launch is reported to analytics as opened from the second level.
	 */
	private void addButton(List<ShortcutChild> buttons, ShortcutChild button, ButtonSelectionObserver observer) {
		observer.register(button);
		button.setStartupCallback(new GA.StartupCallback() {
			  @Override
			  public void onCompleted() {
					  GA tracker = LockerActivity.getStatistics();
					  if (tracker != null) {
							  tracker.reportContactsOpened("2nd level");
						  }
				  }
		  });
		buttons.add(button);
	}

	@NonNull
	private ShortcutChild createEditButton( int i) {
		//Creating Edit Shortcut
		Drawable img = mContext.getResources().getDrawable(R.drawable.icon_editmode);
		SwipeableIcon widget = new SwipeableIcon(mActivity, img, false, 0);
		widget.setOnActionListener(actionListener(new Intent[] {null}, "open.editmode://second.level"));
		widget.setTag(i);
		return widget;
	}

	@NonNull
	private PhoneButton createContactButton(Contact contact, boolean lockScreenActive, int i) {
		PhoneButton widget;

		widget = PhoneButtonPool.getInstance(mContext).getButton(mActivity, i);
		PhoneButton.CallState mCallState = contact.callState;
		String name = contact.getName();
		final String recipent = contact.phoneNumber;
		final Drawable cachedPhoto = contact.photo;
		Long date = contact.date;
		Intent[] intents = null;
		if (name == null || !name.equalsIgnoreCase("unknown")) {
			// A secure state always opens the dialer with the number prefilled. ACTION_CALL, which
			// dials immediately, is used only when lockScreenActive is true. The number is
			// URI-encoded so characters such as '#' survive in the tel: URI.
			if (SecurityService.isSecure()) {
				intents = new Intent[] {new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ Uri.encode(recipent)))};
			} else if (lockScreenActive) {
				intents = new Intent[] {new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Uri.encode(recipent)))};
			} else {
				intents = new Intent[] {new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ Uri.encode(recipent)))};
			}
		}

		//Building Up Widget
		widget.setCallInfo(mCallState, name, recipent, date, cachedPhoto);

		//Setting Colors
		if (textColor != 0x00000000) widget.setTextColor(textColor);

		widget.setOnActionListener(actionListener(intents, null));

		return widget;
	}

	/**
	 * Builds the buttons only when the list is null or empty; later calls return the same button
	 * objects.
	 */
	private List<ShortcutChild> getContactButtons() {
		if (contactButtons == null || contactButtons.isEmpty()) {
			contactButtons = buildContactButtons();
		}
		return contactButtons;
	}

	/**
	 * Loads from the provider only when the cache is empty. Every call appends the camera
	 * shortcuts to allShortcuts, including calls that hit the cache.
	 */
	private List<LeafShortcut> getCameraShortcuts() {
		List<LeafShortcut> cameras = cameraShortcuts;
		if (cameras == null || cameras.isEmpty()) {
			cameras = shortcutProvider.getCameraShortcuts();
			cameraShortcuts = cameras;
		}

		List<LeafShortcut> camerasToRemove = new ArrayList<LeafShortcut>();
		for (int i = 0; i < cameras.size(); i++) {
			LeafShortcut leafShortcut = cameras.get(i);
			synchronized (allShortcuts) {
				allShortcuts.add(leafShortcut);
			}
		}

		return cameras;
	}

	/**
	 * Unlike the camera getter, this one appends to allShortcuts only when it reloads the list.
	 */
	private List<LeafShortcut> getTextShortcuts() {
		List<LeafShortcut> texts = textShortcuts;
		if (texts == null || texts.isEmpty()) {

			texts = shortcutProvider.getTextShortcuts();
			textShortcuts = texts;
			List<ApplicationInfo> smsApps = AppListHelper.querySmsApps(mActivity);

			for (int i = 0; i < texts.size(); i++) {
				LeafShortcut leafShortcut = texts.get(i);
				synchronized (allShortcuts) {
					allShortcuts.add(leafShortcut);
				}
				for (ApplicationInfo smsApp : smsApps) {
					  if (smsApp.packageName.equals(leafShortcut.getPackageName())) {
							break;
					  }
				}
			}
		}

		return texts;
	}

	/**
	 * Returns the field unchanged when it is null or empty. Otherwise its entries are appended to
	 * allShortcuts on every call.
	 */
	private List<LeafShortcut> getOtherShortcuts() {
		if (otherShortcuts == null || otherShortcuts.isEmpty()) {
			return otherShortcuts;
		}

		List<LeafShortcut> othersToRemove = new ArrayList<LeafShortcut>();
		for (int i = 0; i < otherShortcuts.size(); i++) {
			LeafShortcut leafShortcut = otherShortcuts.get(i);
			synchronized (allShortcuts) {
				allShortcuts.add(leafShortcut);
			}
		}

		return otherShortcuts;
	}

	/**
	 * Recent apps are loaded through AppListHelper before the provider is asked for app shortcuts.
	 * The result is appended to allShortcuts once per reload.
	 */
	private List<LeafShortcut> getAppShortcuts() {
		List<LeafShortcut> recentApps = appShortcuts;
		if (recentApps == null || recentApps.isEmpty()) {
			AppListHelper.loadRecentApps(mActivity);
			recentApps = shortcutProvider.getAppShortcuts();
			List<LeafShortcut> appsToRemove = new ArrayList<LeafShortcut>();
			for (int i = 0; i < recentApps.size(); i++) {
				LeafShortcut leafShortcut = recentApps.get(i);
				synchronized (allShortcuts) {
					allShortcuts.add(leafShortcut);
				}
			}
			appShortcuts = recentApps;

		}
		return recentApps;
	}

	/**
	 * The panel always carries the telephone panel id, even when built for the search position.
	 * Its overlay is cleared, and CallHubController handles editing.
	 */
	private ChildContainer createTelephonePanel(BaseChild parent) {
		final List<BaseChild> panelItems = new ArrayList<BaseChild>(getContactButtons());
		ChildContainer panel = new ButtonPage(mContext, parent, R.id.panel_level_two_telephone);
		panel.addChildren(panelItems);
		panel.setOverlay((ColorRectChild) null);
		panel.setEditListener(new CallHubController(mContext, panel, drawController, this));
		return panel;
	}

	/**
	 * The ring order follows getAllItems, which follows the Category enum order, then gets two
	 * adjustments. Without a SIM the second item is removed. In EU layout the first item moves to
	 * the end. The unlock icon comes first in EU layout and last otherwise, and the search icon
	 * comes right after the EU unlock icon or first in non-EU layout.
	 */
	private ChildContainer createShortcutsPanel(BaseChild parent) {


		ChildContainer panel = new CircleMaskedGroup(mContext, parent, R.id.panel_shortcuts, drawController.findChildById(R.id.widget_unlock_ring));
		List<BaseChild> panelItems = new ArrayList<BaseChild>();
		boolean isEuLayout = DisplayUtils.isEuLayout(mContext);


		List<ShortcutItem> shortcuts = getAllItems();
		//If no SIM card is available, remove the second item
		if (!TelephonyInfo.getInstance(mContext).isSimAvailable()) {
			shortcuts.remove(1);
		}
		//Move the first item to the end
		if (isEuLayout) {
			// Appending then removing index 0 rotates the list left by one, so [A, B, C] becomes
			// [B, C, A].
			shortcuts.add(shortcuts.get(0));
			shortcuts.remove(0);
		}
		/*Tracks the selection among the icons*/
		ChildSelectionObserver selected = new ChildSelectionObserver();

		//Unlock icon first
		if (isEuLayout) {
			TintedIcon unlock = new TintedIcon(mActivity, Application.getInstance().getThemeManager().getCurrentTheme().getUnlockIcon(), true, 0, lockerRing.getX(), lockerRing.getY());
			unlock.setSwipeEnabled(true);
			unlock.setOnActionListener(wrapRingListener(ringListener));
			unlock.setHint(null, mContext.getString(R.string.popup_select_category_unlock));
			selected.register(unlock);
			panelItems.add(unlock);

		}

		//Search icon
		searchEnabled = SearchEntryPrefs.isRingEntryEnabled(mContext);
		if ( searchEnabled) {
			OrientedIconButton search = new OrientedIconButton(mContext, Application.getInstance().getThemeManager().getCurrentTheme().getSearchIcon(), true, 1, lockerRing.getX(), lockerRing.getY());
			search.setSwipeEnabled(true);
			// Screen effects are switched off while search is selected and back on when it is
			// deselected. Activation opens the default search plugin from the "Ring" entry and
			// reports it.
			search.setOnActionListener(new ActionListener() {
				@Override
				public void onChildSelected(BaseChild zuper) {
					drawController.getScreenController().effectsEnabled = false;
				}

				@Override
				public void onChildActivated(BaseChild zuper) {
					SearchPlugin defaultPlugin = (SearchPlugin) PluginsController.getDefaultInstance().getSearchPlugin();
					defaultPlugin.openStarterFromEntry("Ring");
					GA.getInstance(mContext).reportOpenSearch(defaultPlugin.getPluginId());
				}

				@Override
				public void onChildDeselected(BaseChild zuper) {
					drawController.getScreenController().effectsEnabled = true;
				}
			});
			search.setHint(null, isEuLayout ? mContext.getString(R.string.ring_search_hint_land) : mContext.getString(R.string.ring_search_hint));
			selected.register(search);
			//Search icon the location will depend on the layout
			panelItems.add(search);
		}
		/*Create Main Apps (phone, sms, etc.)*/
		int index = 0;
		for (final ShortcutItem item : shortcuts) {

			final String hint = item.getHint();
			/*Will be passed into anonymous ActionListener handler*/
			final int i = index++;
			Drawable image = item.getIcon();
			SwipeableIcon widget;
			// Only the camera icon is orientation-clamped and swipeable; the other category icons
			// use plain non-swipe icons.
			if (item.getCategory() == Category.Camera) {
				widget = new OrientationClampedButton(mActivity, image, true, 0,lockerRing.getX(), lockerRing.getY());
			} else {
				widget = new SwipeableIcon(mActivity, image, true, 0);
			}
			selected.register(widget);
			widget.setHint(null, hint);
			widget.setStartupCallback(analyticsListener(item.getCategory(), "1st level"));

			if (item.getCategory() == Category.Camera) {
				widget.setSwipeEnabled(true);
			}

			//behavior for icons
			widget.setOnActionListener(
				new ActionListener() {
					@Override
					public void onChildSelected(BaseChild zuper) {
						// The item decides whether selecting it may open its second-level panel.
						// When it allows, the panel is built with this icon as parent and shown
						// immediately.
						if (item.onTriggered(true)) {
							ChildContainer panel = createPanel(item.getPosition(), zuper, i);
							PanelManager.this.drawController.showPanel(panel, false);
						}
					}

					@Override
					public void onChildActivated(BaseChild zuper) {
						// A launch that throws is treated as failed, and the lock screen is marked
						// as showing again. Items without an intent return the screen to panel 0
						// instead.
						if ( item.getIntent() != null ) {
							try {
								if (item.onTriggered(false)) {
									final Intent intent = item.getIntent();
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mActivity.startActivity(intent);
									LockerActivity.setShowing(false);
								}
							} catch (Exception e) {
								LockerActivity.setShowing(true);
								Logger.w(TAG, e);
							}
						} else {
							PanelManager.this.drawController.getScreenController().selectPanel(0, false);
						}
					}

					@Override
					public void onChildDeselected(BaseChild zuper) {
					}
				}
				);
			panelItems.add(widget);

		}
		/* Unlock icon last*/
		if (!isEuLayout) {
			TintedIcon unlock = new TintedIcon(mActivity, Application.getInstance().getThemeManager().getCurrentTheme().getUnlockIcon(), true, 0,lockerRing.getX(), lockerRing.getY());
			unlock.setSwipeEnabled(true);
			unlock.setOnActionListener(wrapRingListener(ringListener));
			unlock.setHint(null, mContext.getString(R.string.popup_select_category_unlock));
			selected.register(unlock);
			panelItems.add(unlock);
		}


		panel.addChildren(panelItems);

		return panel;
	}

	/**
	 * Unlock takes two steps. An activation without a prior selection only selects the icon and
	 * animates the ring to the icon's offset. The next activation, or any activation after
	 * onChildSelected, is forwarded to the wrapped listener and resets the flag.
	 */
	private BaseChild.ActionListener wrapRingListener(final BaseChild.ActionListener ringListener) {
		return new BaseChild.ActionListener() {

			/** Whether the next activation is passed on to the wrapped listener. */
			private boolean selecting = false;
			@Override
			public void onChildDeselected(BaseChild zuper) {
				drawController.getScreenController().effectsEnabled = true;
			}

			@Override
			public void onChildSelected(BaseChild zuper) {
				selecting = true;
				drawController.getScreenController().effectsEnabled = false;
			}

			@Override
			public void onChildActivated(BaseChild zuper) {
				if (!selecting) {
					   if (zuper instanceof SwipeableIcon) {
							selecting = true;
							zuper.setSelected(true);
							SwipeableIcon icon = (SwipeableIcon) zuper;
							lockerRing.animateTo(icon.getOffset().x, icon.getOffset().y);
						}
				} else {
					selecting = false;
					ringListener.onChildActivated(zuper);
				}
			}
		};
	}

	/**Creates a level 2 panel - button page. Such page always contains buttons.
	 * Creates the panel and adds a button for each non-empty shortcut
	 * from buttonsList to it.
	 * @param parent parent of the panel
	 * @param id panel's ID
	 * @param buttonsList list of buttons (e.g. apps) to create
	 * */
	private ChildContainer createLevelTwoPanel(BaseChild parent, final int id,
			final List<LeafShortcut> buttonsList) {
		// Empty shortcuts are dropped first, so the icons fill consecutive positions with no gaps.
		// Each icon's intent goes in a one-element array, so actionListener can replace it when it
		// launches.
		ChildContainer panel = new TouchEditContainer(mContext, parent, id);
		List<BaseChild> panelItems = new ArrayList<BaseChild>();

		final List<LeafShortcut> currentList = new ArrayList<LeafShortcut>();
		for (LeafShortcut button : buttonsList) {
			if (!button.isEmpty()) {
				currentList.add(button);
			}
		}

		ChildSelectionObserver observer = new ChildSelectionObserver();
		for (final LeafShortcut button : currentList) {
			Drawable image = button.getDrawable();
			SwipeableIcon widget = new SwipeableIcon(mActivity, image, false,
					0);
			widget.setTag(button);
			observer.register(widget);
			widget.setHint(null, button.getName());
			final Intent[] intent = new Intent[] {button.getLaunchIntent(mContext)};

			widget.setOnActionListener(actionListener(intent, button.getPackageName()));
			widget.setStartupCallback(analyticsListener(button.getCategory(), button.getPackageName()));
			panelItems.add(widget);
		}
		panel.addChildren(panelItems);
		return panel;
	}

	/**
	 * Chooses the analytics report from the category; a category without a case reports nothing.
	 * Nothing is sent while LockerActivity has no statistics tracker.
	 */
	private GA.StartupCallback analyticsListener(final Category category, final String packageName) {
		return new GA.StartupCallback() {
			@Override
			public void onCompleted() {
				final GA analytics = LockerActivity.getStatistics();
				if (analytics != null) {
					switch (category) {
						case Contact:
							analytics.reportContactsOpened(packageName);
							break;
						case Camera:
							analytics.reportCameraAppsOpened(packageName);
							break;
						case Text:
							analytics.reportMyAppsOpened(packageName);
							break;
						case Apps:
							analytics.reportRecentAppsOpened(packageName);
							break;

					}
				}
			}

		};
	}

	private ActionListener actionListener(final Intent[] intent, final String packageName) {
		return new ActionListener() {
			private final float normalScale = 1.0F;
			private final float dimmedScale = 0.2F;
			@Override
			public void onChildSelected(BaseChild zuper) {
			}

			@Override
			public void onChildDeselected(BaseChild zuper) {
			}

			@Override
			@SuppressLint("InlinedApi")
			public void onChildActivated(BaseChild zuper) {
				// The first intent is the main one. Flags set on it later also reach the launch
				// loop in handleIntent, because it is the same object as the array's first
				// element.
				Intent mainIntent = intent != null ? intent[0] : null;
				// With the default camera in use, the shortcut whose hint matches the camera
				// setting label is redirected to the gallery package's still-image camera. That
				// happens only when the package is installed. The secure camera action is chosen
				// on API 17 and later for a secure device without native security, provided it
				// resolves. The new intent is written back into the array so handleIntent launches
				// it.
				if (AppUtils.isUseDefaultCamera()) {
					/*Camera activity*/
					final String hint = zuper.getHint();
					if (hint != null &&
							Application.getInstance().getResources().getString(R.string.setting_shortcut_activity_camera).equalsIgnoreCase(hint)) {
							/*Gallery installed*/
						if (AppUtils.isPackageInstalled("com.android.gallery3d")) {
							/*Secure mode*/

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && SecurityUtils.isDeviceSecure(mContext) && !LockerActivity.isNativeSecurityEnabled()) {
								/*Secure camera mode avaliable*/
								if (new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE").resolveActivity(mContext.getPackageManager()) != null) {
									mainIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
								} else {
										 /*Secure camera mode does not avaliable*/
									mainIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
								}
							} else { /* Non secure mode*/
								mainIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
							}
								 /*Set Gallery package*/
							mainIntent.setPackage("com.android.gallery3d");
							intent[0] = mainIntent;
						}
					}

				}

					// Without an intent, only the edit-mode marker acts, and only with a current
					// activity that is not paused; every other case does nothing.
					if (mainIntent == null) {
						final LockerActivity activity = LockerActivity.getCurrentActivity();
						if ("open.editmode://second.level".equals(packageName) && activity != null && !activity.isPaused()) {
							activity.getDrawController().getScreenController().getEditModeController().setEditMode(true, zuper);
						}

					} else {
						try {
							// Theme packages (com.evririo.*.dynamictheme) go to the theme manager
							// first. They are launched as ordinary intents only if it returns
							// false. The screen is marked not showing in both cases.
							boolean isDynamicTheme = packageName != null && packageName.startsWith("com.evririo.") && packageName.endsWith(".dynamictheme");
							if (!isDynamicTheme || !Application.getInstance().getThemeManager().applyThemeToActivity(packageName)) {
								handleIntent(intent, packageName, mainIntent);
							}
							LockerActivity.setShowing(false);
						} catch (final ActivityNotFoundException e) {
							// Only ActivityNotFoundException is caught here. Launches that
							// handleIntent schedules run later on the scheduled executor, so their
							// failures do not reach this handler.
							LockerActivity.setShowing(true);
							Logger.w(TAG, e);
						}
					}
			}

			private void handleIntent(final Intent[] intent, final String packageName, Intent mainIntent) {
				// Intents flagged with the "is_new_task" extra are left untouched. Other intents
				// for packages in appsForMyPhone get FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
				if (!mainIntent.getBooleanExtra("is_new_task", false)) {
					if (AppUtils.isInArrayIgnoreCase(packageName, appsForMyPhone)) {
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Logger.debug(TAG, "handleIntent() - This is Android M! do NOT set LAUNCHED_FROM_HISTORY flag!");
					}
				}

					// Each intent in the array is launched 200 ms after the previous one. For
					// example, three intents start at 0, 200 and 400 ms.
					int i = 0;
					for (final Intent target : intent) {
						Runnable executing = new Runnable() {
		  					@Override
		  					public void run() {
		  						// When the security service is active, the intent is handed to it
		  						// as pending and the service is started to deliver it. Otherwise
		  						// the intent is started directly as single-top.
		  						if (SecurityService.isActive(Application.getInstance())) {
		  							/*Send Intent using Security Service*/
		  							SecurityService.setPendingIntent(target, "PanelManager hub clicked");
		  							SecurityService.start(Application.getInstance(), "PanelManager hub clicked", false, false, false);
		  						} else {
		  							target.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  							mActivity.startActivity(target);
		  						}
		  					}
		  				};

		  				ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR.schedule(executing, i*200, TimeUnit.MILLISECONDS);
	  				    i++;

					}
					// Launching one of the SMS apps records the last SMS date for the
					// missed-events tracking.
					if (isPackageInstalled(packageName)) {
						MissedEventsController.saveLastSmsDate(mActivity);
					}
			}
		};
	}

	/**
	 * Covers the four categories the switch names; any other category value returns null.
	 */
	public ShortcutItem getCategoryItem(Category category) {
		ShortcutItem res = null;
		switch (category) {
		case Contact:
			res = createContactItem();
			break;
		case Camera:
			res = createCameraItem();
			break;
		case Text:
			res = createTextItem();
			break;
		case Apps:
			res = createAppsItem();
			break;
		}
		return res;
	}
	/**
	 * Opens the home screen in a new task. The item keeps the appShortcuts list object current at
	 * call time, so a later invalidate(Apps) that replaces the field does not update this item.
	 */
	public ShortcutItem createAppsItem() {
		Intent recentAppsIntent = new Intent(Intent.ACTION_MAIN);
		recentAppsIntent.addCategory(Intent.CATEGORY_HOME);
		recentAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Drawable recentAppsImage = Application.getInstance().getThemeManager()
				.getCurrentTheme().getAppsIcon();
		Category category = Category.Apps;
		String hint = mActivity.getString(R.string.popup_select_category_app);
		IMissedEventsIndicator.EventType[] eventTypes = new IMissedEventsIndicator.EventType[] { IMissedEventsIndicator.EventType.Notification };
		return new IndicatorShortcut(recentAppsIntent, recentAppsImage,
				R.id.panel_level_two_recent, category, hint, mActivity,
				eventTypes, appShortcuts);
	}

	@SuppressLint("InlinedApi")
	public	 ShortcutItem createCameraItem() {
		final Intent cameraIntent;
		// Same camera choice as actionListener. The secure still-image action is used only on API
		// 17 and later, on a secure device without native security, and only when something
		// resolves it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && SecurityUtils.isDeviceSecure(mContext) && !LockerActivity.isNativeSecurityEnabled()) {
			/*Secure camera mode avaliable*/
			if (new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE").resolveActivity(mContext.getPackageManager()) != null) {
				cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
			} else {
					 /*Secure camera mode does not avaliable*/
				cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
			}
		} else { /* Non secure mode*/
			cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
		}
		// With the default camera setting, the intent is pinned to the gallery package.
		if (AppUtils.isUseDefaultCamera()) {
			cameraIntent.setPackage("com.android.gallery3d");
		}

		Drawable cameraImage = Application.getInstance().getThemeManager().getCurrentTheme().getCameraIcon();
		LeafShortcut.Category category = LeafShortcut.Category.Camera;
		String hint = mActivity.getString(R.string.popup_select_category_camera);
		IMissedEventsIndicator.EventType[] eventTypes = new IMissedEventsIndicator.EventType[] { IMissedEventsIndicator.EventType.Notification };
		return new IndicatorShortcut(cameraIntent, cameraImage, R.id.panel_level_two_photo, category, hint, mActivity, eventTypes,
				cameraShortcuts);
	}

	@SuppressLint("InlinedApi")
	@TargetApi(11)
	public ShortcutItem createTextItem() {
		Intent textIntent = new Intent();
		textIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Before API 19 the legacy MIME type opens the messaging app. From API 19 the default
		// handler of sms: is resolved. If nothing resolves, the SENDTO intent itself is kept.
		if (Build.VERSION.SDK_INT < 19) {
			textIntent.setAction(Intent.ACTION_MAIN);
			textIntent.setType("vnd.android-dir/mms-sms");
		} else {
			// Resolve the default app for sending SMS
			textIntent.setAction(Intent.ACTION_SENDTO);
			textIntent.setData(Uri.parse("sms:"));
			// Find the default activity
			final ComponentName componentName = textIntent.resolveActivity(mContext.getPackageManager());
			if (componentName != null) {
				// Re create an intent to launch the app
				if (!componentName.getPackageName().equals("com.google.android.apps.messaging")) {
					// Open the main activity of the app
					textIntent = Intent.makeMainActivity(componentName);
				} else {
					// Use the launch intent of this messaging app
					textIntent = AppUtils.getLaunchIntent(mActivity, componentName.getPackageName());
				}
			}
		}

		final Drawable textImage = Application.getInstance().getThemeManager()
				.getCurrentTheme().getTextIcon();
		final Category category = Category.Text;
		final String hint = mActivity.getString(R.string.popup_select_category_text);
		// The text icon shows missed email, SMS and notification events.
		final IMissedEventsIndicator.EventType[] eventTypes = new IMissedEventsIndicator.EventType[] { IMissedEventsIndicator.EventType.Email, IMissedEventsIndicator.EventType.Sms, IMissedEventsIndicator.EventType.Notification};
		return new IndicatorShortcut(textIntent, textImage,
				R.id.panel_level_two_emails, category, hint, mActivity,
				eventTypes, textShortcuts);
	}

	/**Create phone main app panel
	* @return the contact shortcut item
	* */
	public ShortcutItem createContactItem() {

		// Masked with SCREENLAYOUT_SIZE_MASK, the value 1 is SCREENLAYOUT_SIZE_SMALL. Small
		// screens therefore get an empty hint on the phone icon.
		int screenSize = mActivity.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, null);

		Drawable phoneImage = Application.getInstance().getThemeManager()
				.getCurrentTheme().getContactIcon();

		Category callImageCategory = Category.Contact;
		String phoneHint = screenSize == 1 ? "" : mActivity.getString(R.string.popup_select_category_contact);
		IMissedEventsIndicator.EventType[] eventTypes = new IMissedEventsIndicator.EventType[] { IMissedEventsIndicator.EventType.Call };

		// The missed-call badge shows only when the call-hub permissions are granted. If the badge
		// is blocked, those permissions are requested for feature use.
		MissedEventsCallback missedEventsCallback = new MissedEventsCallback() {
			@Override
			public boolean canShowBadge() {
				boolean isCallHubGranted = PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.USE_CALL_HUB);
				return  isCallHubGranted;
			}

			@Override
			public void onBadgeBlocked() {
				PermissionRequester.getInstance().requestPermissions(
						PermissionRequestReason.USE_FEATURE,
						PermissionsGroup.USE_CALL_HUB);
			}
		};
		// The contact item gets no shortcut list, since its panel is built from contact buttons
		// rather than shortcuts.
		return new IndicatorShortcut(phoneIntent, phoneImage,
				R.id.panel_level_two_telephone, callImageCategory, phoneHint,
				mActivity, eventTypes, null, missedEventsCallback);
	}

	/**
	 * One item per Category value, in enum order. createShortcutsPanel relies on this order when
	 * it removes index 1 and rotates the list.
	 */
	public List<ShortcutItem> getAllItems() {
		List<ShortcutItem> res = new ArrayList<ShortcutItem>();
					for (Category category : Category.values()) {
						res.add(getCategoryItem(category));
					}
		return res;
	}

	public void refreshThemeButtons() {
		// Runs only when contact buttons exist and the theme is dirty, and it clears the dirty
		// flag afterwards. While contactButtons is null the flag stays set for a later call.
		if (contactButtons != null && Application.getInstance().getThemeManager().isDirty()) {
			for (ShortcutChild btn : contactButtons) {
				if (btn instanceof PhoneButton) {
					((PhoneButton) btn).refreshBackground();
				}
			}
			Application.getInstance().getThemeManager().setDirty(false);
		}
	}

	/**
	 * Checks if the package is one of the SMS apps
	 */
	private boolean isPackageInstalled(final String packageName) {
		// Matches case-insensitively against the installed SMS apps. A null packageName never
		// matches.
		boolean isInstalled = false;
		List<ApplicationInfo> smsApps = AppListHelper.querySmsApps(mActivity);
		for (ApplicationInfo smsApp : smsApps) {
 			if (smsApp.packageName != null && smsApp.packageName.equalsIgnoreCase(packageName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	/**
	 * Registers an observer for changes of the shortcuts database
	 */
	public void registerDbObserver() {
		Logger.debug(TAG, "registerLeafShortcutDbObserver() start..");
		Uri uri = Uri.parse("content://com.evririo.lockscreen/databases/evririo_db");
		// Passing true also delivers changes to URIs below this database URI.
		mContext.getContentResolver().registerContentObserver(uri, true, dbObserver);
	}

	/**
	 * Unregisters the shortcuts database observer
	 */
	public void unregisterDbObserver() {
		Logger.debug(TAG, "unRegisterLeafShortcutDbObserver() start..");
		mContext.getContentResolver().unregisterContentObserver(dbObserver);
	}

	private final class LeafShortcutDbObserver extends ContentObserver {
		/**
		 * A null handler means onChange is dispatched on a binder thread, not a looper. The reload
		 * is therefore posted to the queue executor.
		 */
		private LeafShortcutDbObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			Logger.debug(TAG, "LeafShortcutDbObserver.onChange() has called!");
			ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					Logger.debug(TAG, "LeafShortcutDbObserver.onChange() - Caling rebuildCache()");
					// Only the shortcut categories are reloaded; the contact cache is left as it
					// is.
					PanelManager.this.invalidate(Category.Apps);
					PanelManager.this.invalidate(Category.Camera);
					PanelManager.this.invalidate(Category.Text);
				}
			});
		}
	}

}
