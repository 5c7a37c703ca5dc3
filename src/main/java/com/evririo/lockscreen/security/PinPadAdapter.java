/*
 * Grid adapter over an array of key labels that inflates a fresh key view for every position.
 * Positions below 9, and position 10, show their label and pass a tap to the dialog's onKeyPressed
 * with the position; the other positions hide both the text and the divider line.
 */
package com.evririo.lockscreen.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.security.customercare.ResetPasswordDialog;

public class PinPadAdapter extends BaseAdapter {
    Context                   context;
    String[]                  keys;
    private final ResetPasswordDialog listener;

    public PinPadAdapter(Context c, ResetPasswordDialog listener, String[] keys) {
        context = c;
        this.listener = listener;
        this.keys = keys;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int pos) {
        return getKey(pos);
    }

    public String getKey(int pos) {
        return keys[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // The recycled view is ignored, so each call inflates a new layout.
        view = View.inflate(context, R.layout.security_reset_dialog_key, null);
        TextView keyText = (TextView) view.findViewById(R.id.security_dialog_key_text);
        // Example: with 12 keys, positions 0–8 and 10 are active, while 9 and 11 become blank
        // cells.
        if (pos >= 9 && pos != 10) {
            keyText.setVisibility(View.GONE);
            view.findViewById(R.id.security_dialog_key_line).setVisibility(View.GONE);
        } else {
            keyText.setText(getKey(pos));
            // 1 is Gravity.CENTER_HORIZONTAL.
            keyText.setGravity(1);
            keyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position, not the label text, is handed to the dialog.
                    listener.onKeyPressed(pos);
                }
            });
        }
        return view;
    }
}
