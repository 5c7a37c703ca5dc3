/*
 * Lists installed and available plugins in one title-sorted list, binding each row to a status
 * colour, icon, title, description, enable toggle and menu button. A row tap opens or explores a
 * plugin, the toggle enables or disables it through the repository, and the menu button builds a
 * popup whose items depend on install state, enabled state and the notifications preference.
 * Repository changes go through the PluginRepository, user actions are reported to the
 * GalleryListener, and popups are shown through the MenuView. The notifications preference is read
 * once at construction and shapes both enabling and the popup.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.BitmapResolver;

import java.util.Comparator;

class StarterGalleryAdapter extends ArrayAdapter<Plugin> implements Refreshable {

    /**
     * Case-insensitive title order used by refresh; for example "alpha" sorts before "Beta",
     * whereas plain compareTo would put "Beta" first because 'B' is below 'a'. Titles must be
     * non-null.
     */
    protected final Comparator<Plugin> titleComparator = new Comparator<Plugin>() {
        @Override
        public int compare(Plugin lhs, Plugin rhs) {
            return compareTitles(lhs, rhs);
        }

        public int compareTitles(Plugin lhs, Plugin rhs) {
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    };

    protected final PluginRepository source;
    private final GalleryListener listener;
    private final MenuView popupMenuView;
    private boolean notificationsEnabled;

    public StarterGalleryAdapter(Context context,
            GalleryListener listener,
            PluginRepository source,
            MenuView popupMenuView) {
        super(context, 0);
        this.listener = listener;
        this.source = source;
        // refresh runs before popupMenuView and notificationsEnabled are assigned, so refresh must
        // not depend on either.
        refresh();
        this.popupMenuView = popupMenuView;
        // Read once, so later changes to the preference reach only adapters built afterwards.
        this.notificationsEnabled = Application.getInstance().getComponentProvider().preferences.notificationsSetting.get();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Plugin item = getItem(position);
        ViewHolder holder;
        // A new row has its views looked up once, gets a fresh ColorDrawable for the status strip
        // and uses the holder as listener for the toggle, menu button and row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.starter_gallery_all_list_item, parent, false);
            holder = new ViewHolder().bind(convertView);
            holder.colorView.setBackground(new ColorDrawable());
            holder.enabledToggle.setOnCheckedChangeListener(holder);
            holder.menuButton.setOnClickListener(holder);
            convertView.setOnClickListener(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item must be reassigned on every bind because a recycled row's listeners act on
        // whatever plugin the holder points at.
        holder.item = item;
        // The cast holds because every row's background was set to a ColorDrawable when the row
        // was inflated.
        ColorDrawable drawable = (ColorDrawable) holder.colorView.getBackground();
        drawable.setColor(getStatusColor(item.isEnabled()));

        holder.iconView.setImageDrawable(item.getIcon(BitmapResolver.BitmapCallback.forImageView(holder.iconView)));
        holder.titleView.setText(item.getTitle());

        holder.descriptionView.setText(item.getDescription());
        // The listener is detached while the state is set; otherwise setChecked on a recycled row
        // would fire onCheckedChanged and enable or disable a plugin just through scrolling.
        holder.enabledToggle.setOnCheckedChangeListener(null);
        // Replaces any animated background that onCheckedChanged left on a recycled row.
        holder.enabledToggle.setBackgroundResource(R.drawable.starter_gallery_btn_toggle);
        holder.enabledToggle.setChecked(item.isEnabled());
        holder.enabledToggle.setOnCheckedChangeListener(holder);

        // The menu button is offered only for installed plugins; for others it is hidden and takes
        // no space.
        holder.menuButton.setEnabled(item.isInstalled());
        holder.menuButton.setVisibility(item.isInstalled() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public void refresh() {
        // Notifications are suspended so that the clear, the two addAll calls and the sort end in
        // a single notifyDataSetChanged rather than one per step.
        setNotifyOnChange(false);
        clear();
        // Installed and available plugins are merged and then sorted by title, so the list is not
        // grouped by install state; a plugin returned by both calls would appear twice.
        addAll(source.getInstalledPlugins());
        addAll(source.getAvailablePlugins());
        sort(titleComparator);
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    private int getStatusColor(boolean isActive) {
        return isActive ? 0xFF35C946 : 0xFFCCCCCC;
    }

    /**
     * Enabling also turns the plugin's notifications on when the notifications preference is set,
     * while disabling leaves its notification setting untouched; in both cases the listener is
     * told afterwards.
     */
    private void setPluginEnabled(Plugin plugin, boolean enabled) {
        source.setEnabled(plugin, enabled);
        if (notificationsEnabled && enabled) {
            source.setNotificationsEnabled(plugin, true);
        }
        listener.onPluginStatusChanged(plugin, enabled);
    }

    /**
     * Builds a themed popup anchored to the row's menu button and sets each item's visibility from
     * the plugin's state. With the preference on, an installed enabled plugin shows Open and a
     * Notifications item checked to match its setting, but not Activate or Explore; an installed
     * disabled plugin shows Activate and hides Notifications. Settings appears only for an enabled
     * plugin that has a settings intent.
     */
    private void showPopupMenu(View anchor, final Plugin plugin) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getContext(), R.style.Theme_Starter_Menu), anchor);
        final Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.starter_gallery_plugin_popup_menu, menu);

        if (plugin.isInstalled()) {
            menu.findItem(R.id.starter_gallery_menu_item_open).setVisible(plugin.isEnabled());
            menu.findItem(R.id.starter_gallery_menu_item_activate).setVisible(!plugin.isEnabled());
            // With the preference on, opening the menu also writes the notification state to the
            // repository: the stored value for an enabled plugin, off for a disabled one.
            if (notificationsEnabled) {
                if (plugin.isEnabled()) {
                    menu.findItem(R.id.starter_gallery_menu_item_notifications).setChecked(plugin.isNotificationsEnabled());
                    menu.findItem(R.id.starter_gallery_menu_item_notifications).setVisible(true);
                    source.setNotificationsEnabled(plugin, plugin.isNotificationsEnabled());
                } else {
                    menu.findItem(R.id.starter_gallery_menu_item_notifications).setChecked(false);
                    menu.findItem(R.id.starter_gallery_menu_item_notifications).setVisible(false);
                    source.setNotificationsEnabled(plugin, false);
                }
            }
        } else {
            // Open and Activate are hidden for a plugin that is not installed, which sees Explore
            // instead.
            menu.findItem(R.id.starter_gallery_menu_item_open).setVisible(false);
            menu.findItem(R.id.starter_gallery_menu_item_activate).setVisible(false);
        }
        menu.findItem(R.id.starter_gallery_menu_item_explore).setVisible(!plugin.isInstalled());
        // With the preference off, Notifications is offered for every installed plugin, enabled or
        // not, showing its stored setting without writing anything to the repository.
        if (!notificationsEnabled) {
            menu.findItem(R.id.starter_gallery_menu_item_notifications).setVisible(plugin.isInstalled());
            menu.findItem(R.id.starter_gallery_menu_item_notifications).setChecked(plugin.isNotificationsEnabled());
        }
        menu.findItem(R.id.starter_gallery_menu_item_settings).setVisible(plugin.isEnabled() && (plugin.getSettingsIntent() != null));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.starter_gallery_menu_item_open:
                        listener.onGalleryMenuClick(plugin, "Menu-Open");
                        source.openPlugin(plugin);
                        break;
                    case R.id.starter_gallery_menu_item_activate:
                        listener.onGalleryMenuClick(plugin, "Menu-Activate");
                        setPluginEnabled(plugin, true);
                        break;
                    case R.id.starter_gallery_menu_item_notifications:
                        // Popup menu items do not toggle their own check mark, so the new state is
                        // the inverse of the current one; it is applied to the item, reported and
                        // then stored.
                        final boolean checked = !item.isChecked();
                        item.setChecked(checked);
                        final String status = checked ? "Menu-NotificationsOn" : "Menu-NotificationsOff";
                        listener.onGalleryMenuClick(plugin, status);
                        source.setNotificationsEnabled(plugin, checked);
                        break;
                    case R.id.starter_gallery_menu_item_explore:
                        listener.onGalleryMenuClick(plugin, "Menu-Explore");
                        source.explorePlugin(plugin);
                        break;
                    case R.id.starter_gallery_menu_item_settings:
                        listener.onGalleryMenuClick(plugin, "Menu-Settings");
                        // A Settings click notifies the listener twice, once with the menu event
                        // and once for the settings launch, before the repository opens the
                        // settings.
                        listener.onLaunchSettingsIntent(plugin);
                        source.openSettings(plugin);
                        break;
                }
                // Every click is reported as handled, including ids outside the switch.
                return true;
            }
        });
        // The popup is shown through the MenuView so it can be tracked and dismissed there; the
        // Open event and the plugin action are reported only after that.
        popupMenuView.showMenu(popup);

        listener.onGalleryMenuClick(plugin, "Open");
        listener.onPluginAction(plugin);
    }

    /**
     * Row tap: a plugin that isn't installed is explored, an installed enabled one is opened, and
     * an installed disabled one causes no repository call; the listener hears of the action in all
     * three cases.
     */
    public void handleItemAction(Plugin item) {
        if (!item.isInstalled()) {
            source.explorePlugin(item);
        } else if (item.isEnabled()) {
            source.openPlugin(item);
        }
        listener.onPluginAction(item);
    }

    public interface GalleryListener {
        void onPluginAction(Plugin plugin);

        void onPluginStatusChanged(Plugin plugin, boolean enabled);

        void onGalleryMenuClick(Plugin plugin, String event);

        void onLaunchSettingsIntent(Plugin plugin);
    }

    public interface MenuView {
        void showMenu(PopupMenu menu);
        void dismissMenu();
    }

    /**
     * There is one holder per inflated row, and it serves as the row's click and checked-change
     * listener, so callbacks reach the plugin currently bound to that row.
     */
    private class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        View colorView;
        ImageView iconView;
        TextView titleView;
        TextView descriptionView;
        CheckBox enabledToggle;
        ImageButton menuButton;
        Plugin item;

        ViewHolder bind(View container) {
            colorView = container.findViewById(R.id.color);
            iconView = (ImageView) container.findViewById(com.facebook.R.id.icon);
            titleView = (TextView) container.findViewById(com.facebook.R.id.title);
            descriptionView = (TextView) container.findViewById(R.id.description);
            enabledToggle = (CheckBox) container.findViewById(R.id.toggleButton_Enabled);
            menuButton = (ImageButton) container.findViewById(R.id.imageButton_Menu);
            return this;
        }

        @Override
        public void onClick(View v) {
            // One listener serves both the row and its menu button, told apart by view id; other
            // ids are ignored.
            if (v.getId() == R.id.starter_gallery_item) {
                handleItemAction(item);
            } else if (v.getId() == R.id.imageButton_Menu) {
                showPopupMenu(v, item);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Swaps in the on or off animation drawable, starts it and recolours the status strip
            // at once, before the repository is changed.
            int toggleIcon = isChecked ? R.drawable.starter_gallery_toggle_on : R.drawable.starter_gallery_toggle_off;
            AnimationDrawable spinner = (AnimationDrawable) buttonView.getContext().getResources().getDrawable(toggleIcon);
            buttonView.setBackground(spinner);
            spinner.start();
            ColorDrawable drawable = (ColorDrawable) colorView.getBackground();
            drawable.setColor(getStatusColor(isChecked));
            // The enable change is made between the repository's onAdapterUpdating and
            // onAdapterUpdated calls for this adapter, and onPluginAction comes last, after the
            // listener's onPluginStatusChanged.
            StarterGalleryAdapter.this.source.onAdapterUpdating(StarterGalleryAdapter.this);
            StarterGalleryAdapter.this.setPluginEnabled(item, isChecked);
            StarterGalleryAdapter.this.source.onAdapterUpdated(StarterGalleryAdapter.this);
            StarterGalleryAdapter.this.listener.onPluginAction(item);
        }
    }
}
