/*
 * Supplies the rows of a plugin's settings list: one row per feed that is visible in settings,
 * each with a checkbox that turns the feed on or off. reloadFeeds reads the plugin's feeds on the
 * calling thread and drops the hidden ones. It then posts the swap of items and
 * notifyDataSetChanged to the main looper, so the list data changes only on the UI thread. When a
 * row's checkbox changes, the feed is updated and the hosting SettingsActivity is asked to refresh
 * its plugin checkbox, so the context must be that activity.
 */
package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.ImageViewTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter for the feeds of an RSS plugin in its settings screen.
 */
public class PluginSettingsAdapter extends BaseAdapter {

    private Context mContext;

    private RSSPlugin plugin;

    /**
     * The rows shown. They are replaced only inside the runnable posted by reloadFeeds.
     */
    private ArrayList<RssFeed> items = null;
    private Handler mHandler;

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    /**
     * Creates the adapter for the feeds of the given plugin.
     */
    public PluginSettingsAdapter(Context context, RSSPlugin plugin) {
        mContext = context;
        this.plugin = plugin;
        items = new ArrayList<RssFeed>();
        // Bound to the context's main looper, so reloadFeeds may be called from any thread.
        mHandler = new Handler(mContext.getMainLooper());
    }


    protected void reloadFeeds() {

        final Collection<RssFeed> feeds = plugin.getAllRssFeeds(mContext);
        // Hidden feeds are collected first and removed afterwards. Removing them during the loop
        // would throw ConcurrentModificationException for the usual collections.
        final List<RssFeed> toBeRemoved = new ArrayList<>();
        for (RssFeed feed : feeds) {
            if (!feed.isVisibleInSettings()) {
                toBeRemoved.add(feed);
            }
        }

        if (!toBeRemoved.isEmpty()) {
            feeds.removeAll(toBeRemoved);
        }

        // The filtered collection is copied into items on the UI thread, right before the list is
        // told to redraw.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(feeds);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RssFeed getFeed(int position) {
        // A position outside items throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        final RssFeed feed = getFeed(position);

        // Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder
        // set as its tag. A reused row takes its holder back from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.setting_plugin_item, null);
            holder = new ViewHolder();
            holder.enableCheckBox = (CheckBox) convertView.findViewById(R.id.plugin_enable);
            holder.nameView = (TextView) convertView.findViewById(R.id.plugin_name);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.plugin_description);
            holder.iconView = (ImageView) convertView.findViewById(R.id.plugin_icon);
            holder.separatorView = convertView.findViewById(R.id.plugin_separator);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean enabledFeed = feed.isEnabledInSettings();
        holder.separatorView.setVisibility(View.GONE);

        // Set title
        holder.nameView.setText(feed.getTitle());
        // The title is greyed out when the feed is not enabled in settings.
        holder.nameView.setEnabled(feed.isEnabledInSettings());

        // Set description
        holder.descriptionView.setText(feed.getDescription());


        // Set icon
        Drawable iconDrawable = feed.getIcon(new ImageViewTarget(holder.iconView));
        // The drawable returned now is shown right away. The feed also receives a target wrapping
        // the same icon view.
        holder.iconView.setImageDrawable(iconDrawable);

        // Set checkbox
        holder.enableCheckBox.setTag(feed);
        // Clearing first keeps setChecked from firing the previous listener, which on a recycled
        // row would change another feed.
        holder.enableCheckBox.setOnCheckedChangeListener(null); // this is necessary
        holder.enableCheckBox.setChecked(feed.isEnabled());
        holder.enableCheckBox.setEnabled(feed.isEnabledInSettings());
        // Updates the feed, reports the new state with the feed's package name, and then refreshes
        // the activity's plugin checkbox. The cast throws ClassCastException if the context is not
        // a SettingsActivity.
        holder.enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                RssFeed feed = (RssFeed) buttonView.getTag();
                feed.setEnabled(isChecked);
                GA.getInstance(mContext).reportRssFeedState(isChecked, feed.getPackageName());
                ((SettingsActivity) mContext).refreshEnableCheckBox();
            }
        });

        holder.enableCheckBox.setEnabled(enabledFeed);

        // If the feed has an intent, name and description open it
        final Intent settingsIntent = feed.getShareIntent();
        // A recycled row may carry click listeners and an underline from an earlier feed, so both
        // branches set them explicitly.
        if (settingsIntent != null) {
            View.OnClickListener gotoSettings = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(settingsIntent);
                }
            };


            holder.descriptionView.setOnClickListener(gotoSettings);
            holder.nameView.setOnClickListener(gotoSettings);

            holder.descriptionView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.descriptionView.setOnClickListener(null);
            holder.nameView.setOnClickListener(null);
            holder.descriptionView.setClickable(false);
            holder.nameView.setClickable(false);
            // Clears only the underline bit and keeps the other paint flags.
            holder.descriptionView.setPaintFlags(holder.descriptionView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }

        holder.separatorView.setEnabled(enabledFeed);
        // The whole row follows the feed's enabled-in-settings state.
        convertView.setEnabled(enabledFeed);

        return convertView;
    }

    /**
     * The cached child views of one row, stored as that row's tag.
     */
    private static class ViewHolder {

        CheckBox enableCheckBox;
        TextView nameView;
        TextView descriptionView;
        ImageView iconView;
        View separatorView;
    }
}
