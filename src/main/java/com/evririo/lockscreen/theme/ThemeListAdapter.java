/*
 * Adapts a list of selectable themes to list rows showing a name, an icon and a radio button. Rows
 * are reused when a recycled view is offered, and every field is rebound on each call. The radio
 * button is checked when the theme matches the ThemeManager's current theme. Icons for a fixed set
 * of package names come from bundled drawables; every other theme supplies its own icon, loaded
 * through an ImageViewTarget callback.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.ImageViewTarget;

import java.util.List;

public class ThemeListAdapter extends ArrayAdapter<SelectableTheme> {
	private final ThemeManager settingsHost;

	public ThemeListAdapter(Context context, List<SelectableTheme> resources, ThemeManager settingsHost) {
		// Resource id 0 is safe only because getView inflates its own layout rather than relying
		// on ArrayAdapter's default view creation.
		super(context, 0, resources);
		this.settingsHost = settingsHost;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		View itemView;
		// Inflates only when there is no recycled row; a recycled row keeps its old text, icon and
		// check state until they are rebound below.
		if (convertView == null) {
			itemView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.setting_theme_item, container, false);
		} else {
			itemView = convertView;
		}
		SelectableTheme theme = getItem(position);
		TextView nameView = (TextView) itemView.findViewById(R.id.theme_name_view);
		ImageView iconView = (ImageView) itemView.findViewById(R.id.theme_icon_view);
		RadioButton radioView = (RadioButton) itemView.findViewById(R.id.theme_enable);
		nameView.setText(theme.getLabel());
		bindIcon(theme, iconView);
		// Set on every bind because a recycled row may still show the previous theme's check
		// state.
		radioView.setChecked(theme.matchesPackage(settingsHost.getCurrentTheme()));
		return itemView;
	}

	private void bindIcon(SelectableTheme theme, ImageView iconView) {
		// Package names are matched ignoring case; each listed package gets a bundled icon instead
		// of a loaded one.
		if (theme.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.claro")) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.theme_icon_claro));
		} else if (theme.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.AzercellNewYear")) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.theme_icon_azercell));
		} else if (theme.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.blacktheme")) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.theme_icon_black));
		} else if (theme.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.trontheme")) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.theme_icon_tron));
		} else if (theme.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.Etisalat")) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.theme_icon_etis));
		} else if (theme.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.equalizertheme")) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.theme_icon_equalizer));
		} else if (theme.getPackageName().equalsIgnoreCase("com.evririo.lockscreen.theme.Deers")) {
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.theme_icon_deers));
		} else {
			// Whatever getIcon returns, possibly null, is shown at once; the ImageViewTarget
			// receives an image that finishes loading later.
			iconView.setImageDrawable(theme.getIcon(new ImageViewTarget(iconView)));
		}
	}
}
