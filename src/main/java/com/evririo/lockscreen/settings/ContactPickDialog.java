/*
 * Offers two choices for one phone button slot: leave it to be filled automatically, or pick a
 * contact from the system contacts picker. It reuses the app selection layout with the search box
 * hidden, and a small adapter shows each option with its title, description and icon. Choosing the
 * first option writes an empty key for the slot through Contact.saveContact. Choosing the second
 * starts the picker from the owning activity, whose result arrives there, not in this dialog. The
 * listener runs and the dialog closes in both cases.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.statistics.GA;

import java.util.ArrayList;
import java.util.List;

public class ContactPickDialog extends Dialog {

	private Activity mActivity;
	/**
	 * The phone button slot this dialog edits; passed to Contact.saveContact.
	 */
	private int position;
    private GA analytics = null;
    private ContactPickListener listener;

	public ContactPickDialog(Activity context, int position, ContactPickListener listener) {
		super (context);
		this.position = position;
		mActivity = context;
		this.listener = listener;
        analytics = GA.getInstance(this.getContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.app_select_layout);
		
		EditText appNameEdit = (EditText)findViewById(R.id.app_name_edit);
		TextView dialogTitle = (TextView)findViewById(R.id.shortcuts_customize_title);
		ListView list = (ListView)findViewById(R.id.apps_list);
		dialogTitle.setText(mActivity.getString(R.string.contact_pick_dialog_description));
        
		// The shared layout's search box has no use for two fixed options, so it is hidden.
		appNameEdit.setVisibility(View.GONE);
		
		ContactOptionAdapter adapter = createOptionsAdapter();
        
        list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
								
				// Row 0 is the default option; an empty key frees the slot so the next load fills
				// it from the call log.
				if (position == 0) {
					Contact.saveContact(getContext(), "", ContactPickDialog.this.position);
				    analytics.reportContactsAutomatic();
				} else {
					Intent contactPickerIntent =
			                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

		            // Limits the picker to phone-number rows.
		            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

		            // The result goes to mActivity's onActivityResult with request code 10001, not
		            // to this dialog.
		            mActivity.startActivityForResult(contactPickerIntent, 10001);
				}

				// Called at once in both branches, before any picked contact has come back.
				if (listener != null)
					listener.onItemPicked();
				
				dismiss();
			}
		});
	}

	private ContactOptionAdapter createOptionsAdapter() {
		
		ContactOption defaultOption = new ContactOption();
		defaultOption.mTitle = mActivity.getString(R.string.contact_default);
		defaultOption.mDescription = mActivity.getString(R.string.contact_default_description);
		defaultOption.iconRes = R.drawable.pref_icon_add;
		
		ContactOption pickOption = new ContactOption();
		pickOption.mTitle = mActivity.getString(R.string.contact_pick);
		pickOption.mDescription =  mActivity.getString(R.string.contact_pick_description);
		pickOption.iconRes = android.R.drawable.ic_menu_call;
		
		List<ContactOption> options = new ArrayList<ContactOption>();
		// Order matters: onItemClick treats position 0 as the default option and any other
		// position as the picker.
		options.add(defaultOption);
		options.add(pickOption);
		
		return new ContactOptionAdapter(getContext(), options);
	}
	
	private static class ContactOption {
		public String mTitle;
		public String mDescription;
		public int iconRes;
	}
	
	private static class ContactOptionAdapter extends ArrayAdapter<ContactOption> {
		
		public ContactOptionAdapter(Context context, List<ContactOption> items) {
			super(context, 0);
			// Adds the items one by one after clear, so the adapter holds exactly the given
			// options.
			clear();
			for (ContactOption item : items)
				add(item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			
			if (listItem == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
				listItem = inflater.inflate(R.layout.shortcut_item_layout, null);
			}
			TextView mTitle = (TextView)listItem.findViewById(R.id.shortcut_title);
			TextView mDescription = (TextView)listItem.findViewById(R.id.shortcut_description);
			ImageView shortcutIcon = (ImageView)listItem.findViewById(R.id.shortcut_icon);
			
			// Every field is set on each call, so a recycled convertView never shows another
			// option's text or icon.
			mTitle.setText(getItem(position).mTitle);
			mDescription.setText(getItem(position).mDescription);
			shortcutIcon.setImageResource(getItem(position).iconRes);
			
			return listItem;
		}
	}
	
	interface ContactPickListener {
		void onItemPicked();
	}
}
