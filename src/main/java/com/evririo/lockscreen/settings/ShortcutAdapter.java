/*
 * Shows contacts in the shortcut row layout, filling name, phone number and photo. A null entry is
 * drawn as a default placeholder with its own texts and the add icon.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

import java.util.List;

/**
 * Adapter that holds information about contacts
 *
 */
public class ShortcutAdapter extends ArrayAdapter<Contact> {
	
	/** The Context used for the default texts */
    private Context mContext;

	public ShortcutAdapter(Context context, List<Contact> availableList) {
		super(context, 0);

		mContext = context;

		// Items are added one by one, so later changes to availableList do not affect the adapter.
		for (Contact contact : availableList) {
			add(contact);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuses recycled rows and inflates only when none is given.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.shortcut_item_layout, null);
		}
		
		TextView title = ((TextView) convertView.findViewById(R.id.shortcut_title));
		TextView subTitle = ((TextView) convertView.findViewById(R.id.shortcut_description));
		
		ImageView imgView = ((ImageView) convertView.findViewById(R.id.shortcut_icon));
		
		// Null items are allowed and take the placeholder branch.
		if (getItem(position) != null) {
			title.setText(getItem(position).getName());
			subTitle.setText(getItem(position).getPhoneNumber());
			
			Drawable drawable = getItem(position).getPhoto();
			
			if (drawable != null) {
				imgView.setImageDrawable(drawable);
			} else {			
				// Contacts without a photo get the add icon.
				imgView.setImageResource(R.drawable.pref_icon_add);
			}
		
		} else {
			// Placeholder texts come from resources through the stored context.
			title.setText(mContext.getString(R.string.contact_default));
			subTitle.setText(mContext.getString(R.string.contact_default_description));
			imgView.setImageResource(R.drawable.pref_icon_add);
		}
		
		return convertView;
	}

}
