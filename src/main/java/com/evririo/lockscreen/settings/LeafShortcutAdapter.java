/*
 * Lists the shortcuts of one category, loaded in order from LeafShortcutLoader over a
 * LeafShortcutDatabase, showing each with its name, a position label derived from its order and
 * its icon. Permanent icons are drawn disabled and their rows made clickable. update reloads the
 * list and must be called again for new data to appear.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;
import com.evririo.lockscreen.utils.Logger;

/**
 * This adapter wraps LeafShortcutLoader adding UI info integration
 */
public class LeafShortcutAdapter extends ArrayAdapter<LeafShortcut> {
	
	private static final String TAG = LeafShortcutAdapter.class.getSimpleName();
	/**
	 * Static, so every new adapter rewrites the same four labels from its own context.
	 */
	private static String[] positionLabels = new String[4];
	
	private LeafShortcutLoader provider;
	private Context mContext;
	private LeafShortcut.Category category;
	
	public LeafShortcutAdapter(Context context, LeafShortcut.Category category) {
		super(context, 0);
		positionLabels[0] = context.getString(R.string.first_position);
		positionLabels[1] = context.getString(R.string.second_position);
		positionLabels[2] = context.getString(R.string.third_position);
		positionLabels[3] = context.getString(R.string.another_position);
 		mContext = context;
 		this.category = category;
 		// The loader is built once here; update relies on it.
 		provider = new LeafShortcutLoader(mContext, new LeafShortcutDatabase(mContext));
 		update();
	}

	public void setObserver(LeafShortcutDatabase database) {
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates only when no recycled row is given; recycled rows keep their earlier view
			// state.
			convertView = inflater.inflate(R.layout.shortcut_item_layout, null);
		}
		
		LeafShortcut shortcut = getItem(position);
		
		TextView title = ((TextView) convertView.findViewById(R.id.shortcut_title));
		TextView description = ((TextView) convertView.findViewById(R.id.shortcut_description));
		
		ImageView imgView = ((ImageView) convertView.findViewById(R.id.shortcut_icon));
		
		title.setText(shortcut.getName());
        description.setText(getPositionLabel(shortcut.getOrder()));
        
		// Shortcuts with no drawable fall back to the add icon.
		if (getItem(position).getDrawable() != null) {
			imgView.setImageDrawable(getItem(position).getDrawable());
		} else {			
			imgView.setImageResource(R.drawable.pref_icon_add);
		}
		
		applyEnabledState(shortcut, title, description);
		
		// Permanent icons make the row clickable, which also lets the row consume its own clicks.
		convertView.setClickable(shortcut.isPermanentIcon());
		
		return convertView;
	}

	private void applyEnabledState(LeafShortcut shortcut, TextView title, TextView description) {
		// Permanent shortcuts are shown disabled.
		boolean isEnabled = !shortcut.isPermanentIcon();
		title.setEnabled(isEnabled);
		if (!isEnabled) {
			// Copies the title's color state list so both texts render the same disabled color.
			description.setTextColor(title.getTextColors());
			description.setEnabled(isEnabled);
		}
	}
	
	/**
	 * Generic position label generation. Using predefined patterns for 
	 * first three positions and a shared pattern for the others, filled with order+1.
	 * @param order the relevant value of LeafShortcut order parameter
	 * @return
	 */
	private String getPositionLabel(int order) {
		// Orders 0 to 2 use their own pattern; anything else, including negatives, uses the shared
		// one. Example: order 1 formats the second label with 2; order 5 formats the shared one
		// with 6.
		String labelPattern = order>=0 && order<=2 ? positionLabels[order] : positionLabels[3];
		String result;
		// A malformed pattern throws during formatting, and the fallback text keeps the row
		// displayable.
		try {
			result = String.format(labelPattern, order+1);
		} catch (Exception e) {
			Logger.warn(TAG, "getPositionLabel", e);
			result = "Position : "+(order+1);
		}
		return result;
	}

	public void update() {
    	// Clears before refilling so reloads never duplicate rows, then adds shortcuts in the
    	// loader's order.
    	clear();
        for (LeafShortcut item : provider.getOrderedShortcuts(category)) {
			this.add(item);
		}
        notifyDataSetChanged();
	}
	
}
