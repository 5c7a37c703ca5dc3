/*
 * Binds the security-type choices to rows that each show a title, a description and a radio
 * button. A row is checked when its type equals SecurityService's current type. Tapping a row
 * clears the confirmed flag. Type 0 is then selected at once, while other types first need overlay
 * permission and otherwise start that permission request. After every tap the list is refreshed so
 * the radio states are redrawn.
 */
package com.evririo.lockscreen.security;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;

import java.util.List;

public class SecurityTypeAdapter extends ArrayAdapter<SecuritySelectActivity.SecurityTypeItem> {
    /**
     * The same list given to the superclass; the click handler reads each item's type through it
     * by position.
     */
    List<SecuritySelectActivity.SecurityTypeItem> items;
    private int selectedType = 0;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        RadioButton radioButton;
    }

    public SecurityTypeAdapter(Activity context, List<SecuritySelectActivity.SecurityTypeItem> items) {
        super(context, 0, items);
        this.activity = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is attached once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.security_type_layout, parent, false);

            holder.titleView = (TextView) convertView.findViewById(R.id.security_prefs_label_id);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.security_prefs_label_description_id);
            holder.radioButton =  (RadioButton) convertView.findViewById(R.id.theme_enable);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(getItem(position).title);
        holder.descriptionView.setText(getItem(position).description);
        // The checked state is set on every bind because rows are recycled, and a reused row would
        // otherwise keep the check from its old position.
        holder.radioButton.setChecked(items.get(position).type == SecurityService.getSecurityType());

        // A new listener is set on every bind, so the captured position always matches the item
        // the row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityService.setSecurityConfirmed(false);
                SecuritySelectActivity.SecurityTypeItem selected = items.get(position);

                // Type 0 goes straight to SecurityService and skips the overlay permission check
                // in selectType.
                if (selected.type == 0) {
                    SecurityService.selectSecurityType("morgan.security", getContext(), 0);
                } else {
                    selectType(selected.type);
                }

                Logger.d("morgan.security", "position " + position + ", selected is " + (position == SecurityService.getSecurityType()));
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Without overlay permission the type is not selected here; it is mapped to a request code
     * (1→3, 2→4, 3→5) and the permission is requested instead, e.g. type 2 gives
     * requestOverlayPermission(activity, 4). A type outside 0–3 leaves the code at -1. With the
     * permission, the type is selected directly.
     */
    private void selectType(int type) {
        PermissionRequester pr = PermissionRequester.getInstance();
        if (!pr.canDrawOverlays()) {
            // overlay permission request code for the selected security type
            int requestType = -1;
            switch (type) {
                case 0:
                    requestType = 2;
                    notifyDataSetChanged();
                    break;
                case 1:
                    requestType = 3;
                    break;
                case 2:
                    requestType = 4;
                    break;
                case 3:
                    requestType = 5;
                    break;
            }
            pr.requestOverlayPermission(activity, requestType);
        } else {
            SecurityService.selectSecurityType("morgan.security", getContext(), type);
        }
    }

}
