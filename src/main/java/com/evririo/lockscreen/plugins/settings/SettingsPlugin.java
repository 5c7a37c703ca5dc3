/*
 * Settings-screen plugin that lists the other plugins as rows, each with an enable checkbox or,
 * for some, an arrow that leads to their own settings. getChild builds a ListChild whose adapter
 * takes the controller's plugin items minus those hidden by preference. The adapter binds each row
 * and installs a click listener on its SettingsSliderItem. A tap inside the checkbox toggles it,
 * which reaches onCheckedChanged and flips the plugin's enabled state, and it also sets
 * mPluginsChanged; a tap anywhere else on the row starts that plugin's settings intent. When the
 * slider collapses, onCollapse turns a pending change into one scheduled refresh, and unlock opens
 * PreferencesActivity.
 */
package com.evririo.lockscreen.plugins.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockerActivity.PluginViewType;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.settings.PluginInterface;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.settings.SettingItem;
import com.evririo.lockscreen.ui.child.BaseAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.ImageViewTarget;
import com.brilerex.plugin.util.PluginKeys;

import java.util.ArrayList;
import java.util.List;

public class SettingsPlugin extends AbstractPlugin implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Set only by a checkbox toggle made through the row touch path; cleared in onCollapse once a
	 * refresh has been scheduled.
	 */
	private boolean mPluginsChanged;
    /**
     * The last SliderChild built by getSliderChild.
     */
    private SliderChild mSliderChild;
	
    /**
     * Binds SettingItem objects to rows; this plugin is the checkbox listener for every row.
     */
    private class PluginListAdapter extends ArrayAdapter<SettingItem>
    {
        /** Colors for item enabled / disabled states */
        private final ColorStateList titleColors;
        private final ColorStateList descriptionColors;

        public PluginListAdapter(Context context, List<SettingItem> plugins){
            super(context, 0, plugins);
            // State sets are matched in order, so an enabled view takes the first color of each
            // list and a disabled view the second.
            titleColors = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled}}, new int[]{
                    Color.parseColor("#34495e"),
                    Color.parseColor("#dadbdb")});
            descriptionColors  = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled}}, new int[]{
                    Color.parseColor("#6d7a87"),
                    Color.parseColor("#dadbdb")});
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingItem item = getItem(position);
            PluginViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent; the root of setting_plugin_item must be a
                // SettingsSliderItem, because enabled rows are cast to it below.
                convertView = View.inflate(getContext(), R.layout.setting_plugin_item, null);
                viewHolder = new PluginViewHolder();

                viewHolder.enableCheckBox = (CheckBox) convertView.findViewById(R.id.plugin_enable);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.plugin_name);
                viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.plugin_description);
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.plugin_icon);
                viewHolder.separatorView = convertView.findViewById(R.id.plugin_separator);
                viewHolder.arrowView = convertView.findViewById(R.id.arrow);
                // The holder kept in the tag spares recycled rows the findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PluginViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(item.getName());
            viewHolder.nameView.setTextColor(titleColors);
            viewHolder.descriptionView.setText(item.getDescription());
            viewHolder.descriptionView.setTextColor(descriptionColors);

            // getIcon receives a target wrapping this row's icon view, and the drawable it returns
            // is shown at once.
            Drawable icon = item.getIcon(new ImageViewTarget(viewHolder.iconView));
            viewHolder.iconView.setImageDrawable(icon);

            // The item stored in the checkbox tag is what onCheckedChanged and the click listener
            // read back.
            viewHolder.enableCheckBox.setTag(item);
            final Application app = Application.getInstance();
            // Two separate preference reads: enabled greys the row out and gates clicks, while
            // visible decides whether the row shows at all, defaulting to the plugin's own
            // setting.
            boolean enabled = PluginPreferences.isItemEnabled(getContext(), item);
            final String pluginKey = PluginKeys.getPluginKey(item);
            boolean visible = PluginPreferences.isVisibleByKey(getContext(), pluginKey, item.getPlugin().isVisibleInSettingsByDefault());

            // Detaching the listener before setChecked keeps the rebinding of a recycled row from
            // firing onCheckedChanged and changing a plugin's enabled state.
            viewHolder.enableCheckBox.setOnCheckedChangeListener(null);
            viewHolder.enableCheckBox.setChecked(item.isEnabled());
            viewHolder.enableCheckBox.setOnCheckedChangeListener(SettingsPlugin.this);

            viewHolder.enableCheckBox.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setVisibility(View.GONE);
            // Rows for the RSS and YouTube plugins, matched by display name, and rows for drawers
            // with children get an arrow instead of a checkbox and separator.
            boolean isSettingsPlugin = item.getName().equals(app.getString(R.string.rss_feed_plugin_name))
                    || item.getName().equals(app.getString(R.string.youtube_plugin_name))
                    || item.getPlugin().isDrawerWithChildren();

            viewHolder.nameView.setEnabled(enabled);
            viewHolder.descriptionView.setEnabled(enabled);
            viewHolder.iconView.setEnabled(enabled);
            viewHolder.enableCheckBox.setEnabled(enabled);
            viewHolder.separatorView.setEnabled(enabled);
            viewHolder.arrowView.setEnabled(enabled);
            convertView.setEnabled(enabled);

            // Resulting layout: a hidden row shows nothing; a visible arrow row shows name,
            // description, icon and arrow; any other visible row shows name, description, icon,
            // checkbox and separator.
            viewHolder.nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewHolder.descriptionView.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewHolder.iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewHolder.enableCheckBox.setVisibility(visible
                    ? (isSettingsPlugin ? View.GONE : View.VISIBLE)
                    : View.GONE);
            viewHolder.separatorView.setVisibility(visible
                    ? (isSettingsPlugin ? View.GONE : View.VISIBLE)
                    : View.GONE);
            viewHolder.arrowView.setVisibility(visible
                    ? (isSettingsPlugin ? View.VISIBLE : View.GONE)
                    : View.GONE);
            convertView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The listener is installed only on enabled rows. Inside it, the checkbox isEnabled
            // check makes a listener still attached to a recycled row do nothing once that row is
            // rebound as disabled, because the same checkbox is then disabled too.
            if (enabled) {
                ((SettingsSliderItem)convertView).setClickListener(
                        enabled ? new SettingsSliderItem.ClickListener <CheckBox>(viewHolder.enableCheckBox){
                            @Override
                            public void onClick(CheckBox enableCheckBox, MotionEvent motionEvent) {
                                if (enableCheckBox.isEnabled()) {
                                    float x = motionEvent.getX();
                                    float y = motionEvent.getY();
                                    // Strict bounds test against the checkbox's position within
                                    // its parent: a touch exactly on an edge counts as outside, so
                                    // it opens settings instead of toggling.
                                    if ((x > enableCheckBox.getLeft()  && x < enableCheckBox.getRight() && y > enableCheckBox.getTop() && y < enableCheckBox.getBottom())) {
                                        // performClick toggles the checkbox, which calls
                                        // onCheckedChanged and updates the plugin's enabled state.
                                        enableCheckBox.performClick();
                                        mPluginsChanged = true;
                                    } else {
                                        // Any touch outside the checkbox opens the tagged plugin's
                                        // settings; a plugin with no settings intent makes this a
                                        // no-op.
                                        SettingItem item = (SettingItem) enableCheckBox.getTag();
                                        Intent settingsIntent = item.getPlugin().getSettingsIntent();
                                        LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
                                        if (settingsIntent != null) {
                                            // NEW_TASK lets the activity start from the adapter's
                                            // context, which need not be an Activity.
                                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getContext().startActivity(settingsIntent);
                                            if (lockerActivity != null) {
                                                // The locker is asked to open this plugin only when
                                                // a settings activity was started and a current
                                                // LockerActivity exists.
                                                lockerActivity.openPlugin(getPluginId(), 0, false);
                                            }
                                        }
                                    }
                                }
                            }
                        } : null);
            }
            return convertView;
        }

        private class PluginViewHolder {
            CheckBox enableCheckBox;
            TextView nameView;
            TextView descriptionView;
            ImageView iconView;
            View separatorView;
            View arrowView;
        }
    }

    public SettingsPlugin(Context context) {
		super(context);
	}
	
	@Override
	public void update(int screenId, boolean shouldLoadData) {
	}

	@Override
	public BaseAnimatedChild getChild(int screenId, PluginViewType viewType) {
		// A fresh adapter on each call makes the list reflect preferences at the time the screen
		// is built; pull-to-refresh and clamping are turned off.
		ListChild listChild = new ListChild(getContext(), 0, null, new ValueHolder<>(ConnectionState.OK), -1);
		listChild.setAdapter(initializeAdapter());
		listChild.setRefreshEnabled(false);
		listChild.setClampEnabled(false);
		return listChild;
	}
	
	private ListAdapter initializeAdapter() {
		Application app = (Application) getContext().getApplicationContext();
		PluginsController controller = PluginsController.getDefaultInstance();
		List<SettingItem> allItems = controller.getVisiblePluginInterfaces();
		// Hidden items are gathered first and removed after the loop, because removing from the
		// list inside the for-each would throw ConcurrentModificationException.
		List<SettingItem> voidItems = new ArrayList<SettingItem>();
		for (SettingItem item : allItems) {
			boolean visible = PluginPreferences.isVisibleByKey(app, PluginKeys.getPluginKey(item), item.getPlugin().isVisibleInSettingsByDefault());
			if (!visible) {
				voidItems.add(item);
			}
		}
		// getView also hides any row whose visibility preference is off, so a change made after
		// this filter still takes effect on rebinding.
		allItems.removeAll(voidItems);
		return new PluginListAdapter(getContext(), allItems);
	}

	@Override
	public INotification getNotification(int screenId) {
		return null;
	}

	@Override
	public void unlock(int screenId) {
		Intent intent = new Intent(getContext(), PreferencesActivity.class);
		// Screen 0 is reported to the preferences screen as the left side.
		intent.putExtra("is_left_side", screenId == 0);
		LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
		// With no current LockerActivity, nothing is started.
		if (lockerActivity != null) {
			lockerActivity.startActivityForResult(intent, 1792);
		}
	}

	@Override
	public int getScreenCount(PluginViewType viewType) {
		// No screen in the carousel, one in every other view type.
		return PluginViewType.Carousel == viewType ? 0 : 1;
	}

	@Override
	public String getName() {
		return getContext().getResources().getString(R.string.settings_plugin_name);
	}

	@Override
	public String getDescription() {
		return getContext().getResources().getString(R.string.settings_plugin_desc);
	}

	@Override
	public String getScreenInfo(int screenId) {
		return null;
	}

	@Override
	public Intent getSettingsIntent() {
		return null;
	}

	@Override
	public String getScreenDescription(int screenId) {
		// Every screen shares the plugin's description.
		return getDescription();
	}

	@Override
	public boolean isAllowedByDefault() {
		return true;
	}

	@Override
	public SliderChild getSliderChild(Context context, int screenHeigth, int screenWidth) {
		SliderChild sliderChild = new SliderChild(
				context, 
				getSliderIconCollapsed(),
				getSliderIconExpanded(),
				getSliderColor(),
				screenHeigth,
				screenWidth, true);
        sliderChild.setPlugin(this);
        // Keeps a reference to the child just built before returning it.
        mSliderChild = sliderChild;
        return mSliderChild;
	}

	@Override
	public void onSlide(int percent) {
	}

	@Override
	public void onScreenDisplayStatusChange(int screenIndex, boolean status) {
		super.onScreenDisplayStatusChange(screenIndex, status);
	}
	
    @Override
    public void onCollapse(SliderChild sliderChild) {
        super.onCollapse(sliderChild);

		/* If a plugin checkbox was toggled, schedule a single refresh to apply the new configuration.
		 */
		if (mPluginsChanged) {
			LockerActivity.scheduleRefresh();
			mPluginsChanged = false;
		}
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
		return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_settings_addplugin_icon));
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
		return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_add_color));
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
		return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_add_new_plugin_icon));
    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        // Package.toString() gives "package " plus the name when there is no spec title or
        // version, so the key becomes "enable_package_com.evririo.lockscreen.plugins.settings".
        return "enable_"+this.getClass().getPackage().toString().replace(" ","_").toLowerCase();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the SettingItem stored in getView, cast to PluginInterface, so each item must
        // implement it; this fires both for direct taps and for performClick from the row
        // listener.
        PluginInterface plugin = (PluginInterface) buttonView.getTag();
        plugin.setEnabled(isChecked);
    }

    @Override
    public boolean isTrashable() {
        // The plugin can be trashed unless the component provider's disableTrash flag is set.
        return !Application.getInstance().getComponentProvider().pluginSettings.disableTrash.get();
    }
}
