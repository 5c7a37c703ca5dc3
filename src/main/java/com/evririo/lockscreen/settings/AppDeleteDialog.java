/*
 * Shows a list dialog titled with the item's name that has a single delete entry. Picking it maps
 * the row through actionCodes to code 2 and runs deleteItem, which calls the item's onOpen with
 * the activity and then tells the optional listener that something changed.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseIntArray;

import com.evririo.angrybirdsstart.R;

import java.util.ArrayList;
import java.util.List;

public class AppDeleteDialog {

    public static void showDeleteDialog(final Activity activity, final SettingItem item,
            final OnDeleteListener listener) {
        final List<String> items = new ArrayList<>();
        // Maps each list position to an action code, so the click handler switches on a code
        // rather than on the row's position.
        final SparseIntArray actionCodes = new SparseIntArray();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(item.getName());

        items.add(activity.getString(R.string.pp_delete));
        // items.size() - 1 is the position of the entry just added, here 0, so row 0 maps to code
        // 2.
        actionCodes.append(items.size() - 1, 2);

        builder.setItems(items.toArray(new CharSequence[items.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SparseIntArray.get returns 0 for a position with no mapping, and 0
                        // matches no case, so such a click does nothing.
                        switch (actionCodes.get(which)) {
                            case 2:
                                deleteItem(activity, item, listener);
                                break;
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void deleteItem(Activity activity, SettingItem item,
            OnDeleteListener listener) {
        item.onOpen(activity);
        // The listener is optional, and it is called only after onOpen has returned.
        if (listener != null) {
            listener.onChange();
        }
    }

    public interface OnDeleteListener {
        public void onChange();
    }
}
