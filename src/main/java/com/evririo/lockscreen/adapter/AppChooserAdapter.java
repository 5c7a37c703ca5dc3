/*
 * Shows each ResolveInfo of an app chooser as one row with the app's icon and label, which are
 * loaded through the PackageManager. Row views are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.evririo.lockscreen.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

import java.util.List;

/**
 * Adapter that shows the applications of an app chooser in a list.
 *
 */
public class AppChooserAdapter extends ArrayAdapter<ResolveInfo> {

    private PackageManager packageManager;
    private ResolveInfo currentItem;
private ViewHolder holder;
private LayoutInflater mLayoutInflater;



    public AppChooserAdapter(Context context,
			List<ResolveInfo> appList) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default view.
		super(context, 0, appList);
		packageManager = context.getPackageManager();
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
public View getView(int position, View convertView, ViewGroup parent) {
        // Create a view holder and assign its variables
        if ( convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
        } else {
                convertView = mLayoutInflater.inflate(R.layout.chooser_item, parent, false);
        
                holder = new ViewHolder(); 
                holder.icon = (ImageView) convertView.findViewById(R.id.appIcon);
                holder.label = (TextView) convertView.findViewById(R.id.appName);
                
                convertView.setTag(holder);
        }

        //Set the data for this position into the views of the view holder
        currentItem = this.getItem(position);
        holder.label.setText(currentItem.loadLabel(packageManager));
        holder.icon.setImageDrawable(currentItem.loadIcon(packageManager));

        return convertView;
}

	/**
	 * Caches the row's icon and label views so recycled rows skip findViewById.
	 */
	private class ViewHolder {

        ImageView icon;
        TextView label;
}

}
