/*
 * Adapts an array of shortcut categories to list rows, each showing a localized title and an icon.
 * Rows are inflated from one layout and reused through convertView. The icon comes from
 * ViewUtils.getCategoryDrawable and the title from a string resource chosen by the category.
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
import com.evririo.lockscreen.ui.utils.ViewUtils;

public class ShortcutCategoryAdapter extends ArrayAdapter<LeafShortcut.Category> {

    /**
     * Kept for inflating rows, looking up the category drawable and reading the title strings in
     * getView.
     */
    private Context mContext;

    public ShortcutCategoryAdapter(final Context context, final LeafShortcut.Category[] values) {
        super(context, R.layout.shortcut_category_item_layout, values);
        mContext = context;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LeafShortcut.Category category = getItem(position);

        // Try to re-use old view.
        View view = convertView;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.shortcut_category_item_layout, parent, false);
        }

        Drawable categoryDrawable = ViewUtils.getCategoryDrawable(mContext, category);

        // Only the four listed categories get a name; any other constant leaves categoryName null,
        // so that row's title stays empty.
        String categoryName = null;
        switch (category) {
            case Camera:
                categoryName = mContext.getString(R.string.setting_shortcut_activity_camera);
                break;
            case Contact:
                categoryName = mContext.getString(R.string.setting_shortcut_activity_contact);
                break;
            case Text:
                categoryName = mContext.getString(R.string.setting_shortcut_activity_text);
                break;
            case Apps:
                categoryName = mContext.getString(R.string.setting_shortcut_activity_apps);
                break;
        }
        // Both views are set again on every call because a reused row still shows the previous
        // category's title and icon.
        TextView titleTv = (TextView)view.findViewById(R.id.shortcut_title);
        titleTv.setText(categoryName);

        ImageView image = (ImageView)view.findViewById(R.id.shortcut_icon);
        image.setImageDrawable(categoryDrawable);

        return view;
    }

}
