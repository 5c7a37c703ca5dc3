/*
 * Shows a frameless dialog listing activities that can view a uri, then starts the one picked.
 * newInstance stores the list, uri and mime type on the instance. onCreateView binds that list to
 * the adapter and wires the cancel button. A row tap dismisses the dialog, then posts the launch
 * through ExecutorsController's UI-thread runner, which builds an explicit ACTION_VIEW intent for
 * the chosen activity.
 */
package com.evririo.lockscreen.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.adapter.AppChooserAdapter;

import java.util.List;

/**
 * Dialog that lets the user pick an app to view the given uri
 */
public class ChooserDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AppChooserAdapter adapter;

    private String mimeType;

    private List<ResolveInfo> resolveInfos;

    public static ChooserDialogFragment newInstance(final List<ResolveInfo> resolveInfos, final Uri uri, final String mimeType) {
        ChooserDialogFragment res = new ChooserDialogFragment();
        res.resolveInfos = resolveInfos;
        res.uri = uri;
        res.mimeType = mimeType;
        // STYLE_NO_FRAME with theme 0 removes the dialog frame and keeps the default theme.
        res.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return res;
    }

    private Uri uri;

    /**
     * @param savedInstanceState In most cases this is null.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chooser_dialog, container);

        // The adapter shows rows in resolveInfos order, so a clicked position indexes straight
        // into resolveInfos in onItemClick.
        adapter = new AppChooserAdapter(getActivity(), resolveInfos);

        ListView listView = (ListView) v.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // set onclick listener to cancel
        v.findViewById(R.id.cancel).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(final View v) {
        // Switch according to the clicked element

        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The dialog is dismissed first, and the launch is posted afterwards using the captured
        // position.
        dismiss();

        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                launchActivity(resolveInfos.get(position));
            }
        });
    }

    private int requestCode;
    private boolean startForResult;

    private void launchActivity(final ResolveInfo info) {
        Intent intentToLaunch = new Intent(Intent.ACTION_VIEW);
        ActivityInfo selectedInfo = info.activityInfo;
        // Targets the chosen package and activity class directly, so only that app gets the intent
        // and no system chooser appears.
        ComponentName componentToLaunch = new ComponentName(selectedInfo.applicationInfo.packageName, selectedInfo.name);

        // With no uri, the intent carries no data. A uri without a mime type uses setData. A uri
        // with a mime type uses setDataAndType. A mime type without a uri is dropped.
        if (this.mimeType == null && uri != null) {
            intentToLaunch.setData(uri);
        } else if (uri != null && this.mimeType != null) {
            intentToLaunch.setDataAndType(uri, mimeType);
        }
        // NEW_TASK starts the chosen app in its own task.
        intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentToLaunch.setComponent(componentToLaunch);

        // When startForResult is set, the start goes through the host activity so the result
        // returns there with requestCode; otherwise the fragment starts the activity.
        if (startForResult) {
            getActivity().startActivityForResult(intentToLaunch, requestCode);
        } else {
            startActivity(intentToLaunch);
        }
    }

}
