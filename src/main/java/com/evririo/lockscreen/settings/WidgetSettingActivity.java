/*
 * Screen that lets the user set a size percentage for each user-scalable widget with minus and
 * plus buttons, then save or reset the sizes. sizes holds one percentage per entry of the filtered
 * widgets list, index for index with the list rows. The buttons edit only this array and
 * changedWidgetNames until Done writes each value to the widget's preference and calls
 * updateStyle. Reset restores the widgets' defaults and reloads sizes from their preferences, and
 * the array survives recreation through the saved instance state.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.widgets.AbstractWidget;
import com.evririo.lockscreen.widgets.WidgetManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WidgetSettingActivity extends DimmableActivity {

    private static final String TAG = WidgetSettingActivity.class.getSimpleName();
    private final static String SIZE_ARRAY_BUNDLE = "sizeArray";
    private List<AbstractWidget> widgets;
    private int[] sizes;
    /**
     * Upper bound in percent for every widget, applied together with each widget's own
     * getMaxScaleValue.
     */
    private int maxSizeLimit = 200;
    private GA analytics = null;
    /**
     * Names of widgets whose buttons were pressed; being a set, each is reported once on Done
     * however many clicks it got.
     */
    private Set<String> changedWidgetNames = new HashSet<String>();
    private final WidgetSettingActivity activity = this;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        super.setContentView(R.layout.widget_size_layout);
        ListView listView = (ListView)findViewById(R.id.widget_resize_list_view_id);

        AppUtils.unlockOrientationIfBigScreen(this);
        widgets = WidgetManager.getWidgets();
        // With no widget list, the screen closes at once with RESULT_OK and nothing else is set
        // up.
        if (widgets == null) {
            setResult(RESULT_OK);
            finish();
        } else {

            // remove unsupported widgets
            for (Iterator<AbstractWidget> iterator = widgets.iterator(); iterator.hasNext();) {
                AbstractWidget widget = iterator.next();
                if (!widget.isScalableByUser()) {
                    iterator.remove();
                }
            }

            final WidgetAdapter adapter = new WidgetAdapter(this, widgets);
            listView.setAdapter(adapter);

            Button done = (Button)findViewById(R.id.button_done_id);
            Button reset = (Button)findViewById(R.id.button_reset_id);

            analytics = GA.getInstance(this);
            done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every widget's size is saved, not only the changed ones. The value is
                    // divided by defaultSize and multiplied back, e.g. 150 with a default of 100
                    // gives 1.5 and then 150, so the stored value is the percentage shown.
                    for (int i = 0; i < sizes.length; i++) {
                        int size = sizes[i];
                        AbstractWidget widget = widgets.get(i);
                        int defaultSize = widget.getDefaultSize(activity);
                        widget.saveSizeToPreference((int)((size * 1.0f / defaultSize) * defaultSize));
                        widget.updateStyle();
                    }
                    if (changedWidgetNames.size() != 0) {
                        for (String widgetName : changedWidgetNames) {
                            analytics.reportWidgetSize(widgetName);
                        }
                    }
                    analytics.reportWidgetSize("Done");
                    setResult(RESULT_OK);
                    finish();
                }
            });

            reset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Defaults are restored in the widgets first, then sizes is reread from their
                    // preferences and the list is redrawn; changedWidgetNames is left unchanged.
                    for (AbstractWidget widget : widgets) {
                        widget.restoreDefaultSizes();
                        widget.updateStyle();
                    }
                    loadSizesFromPreferences();
                    adapter.notifyDataSetChanged();
                    analytics.reportWidgetSize("Reset");
                }
            });

            // Allocated after the adapter is attached; this works because the list asks for rows
            // only during layout, after onCreate returns.
            sizes = new int[widgets.size()];
            loadSizesFromPreferences();
        }
    }

    /**
     * Fills sizes from each widget's stored value with the same divide-and-multiply round trip as
     * Done; sizes must already have one slot per widget.
     */
    private void loadSizesFromPreferences() {
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            int defaultSize = widget.getDefaultSize(activity);
            int size = (int)((widget.getSizeFromPreference() * 1.0f / defaultSize) * defaultSize);
            sizes[i] = size;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Saving the array lets edits not yet written by Done survive a configuration change.
        bundle.putIntArray(SIZE_ARRAY_BUNDLE, sizes);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Runs after onCreate, so the saved array replaces the one loaded from preferences there.
        sizes = bundle.getIntArray(SIZE_ARRAY_BUNDLE);
    }

    class WidgetAdapter extends ArrayAdapter<AbstractWidget> {

        private Context mContext;
        private List<AbstractWidget> widgets;

        public WidgetAdapter(Context context, List<AbstractWidget> widgets) {
            super(context, R.layout.widget_size_item, widgets);
            mContext = context;
            this.widgets = widgets;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = widgets.get(position).getName();
            if (name == null) return null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.widget_size_item, null);
            }

            TextView widgetName = (TextView)convertView.findViewById(R.id.widget_name_id);
            TextView sizeTextView = (TextView)convertView.findViewById(R.id.widget_sizee_id);
            widgetName.setText(name);
            // Read from the outer array at bind time, so after Reset's notifyDataSetChanged each
            // row shows the reloaded value.
            sizeTextView.setText(sizes[position] + "%");

            ImageButton left = (ImageButton)convertView.findViewById(R.id.pref_btn_left);
            ImageButton right = (ImageButton)convertView.findViewById(R.id.pref_btn_right);

            // Each bound row gets a new listener with its own repeat handler; the row position and
            // the size label travel as view tags, so reused rows are tagged again on every call.
            SizeButtonListener listener = new SizeButtonListener();

            left.setOnClickListener(listener);
            right.setOnClickListener(listener);

            left.setOnLongClickListener(listener);
            left.setOnTouchListener(listener);

            right.setOnLongClickListener(listener);
            right.setOnTouchListener(listener);

            left.setTag(position);
            right.setTag(position);

            left.setTag(R.id.widget_sizee_id, sizeTextView);
            right.setTag(R.id.widget_sizee_id, sizeTextView);

            return convertView;
        }

        private final class SizeButtonListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

            @Override
            public void onClick(View v) {
                Integer pos = (Integer)v.getTag();
                TextView sizeText = (TextView)v.getTag(R.id.widget_sizee_id);
                int counter = sizes[pos];
                switch (v.getId()) {
                    case R.id.pref_btn_left:
                        --counter;
                        break;
                    case R.id.pref_btn_right:
                        ++counter;
                        break;
                    default:
                        break;
                }

                // Clamps the value to 0..min(200, 100 × getMaxScaleValue). A max scale of 1.5
                // gives a cap of 150, so a press at 150 stays at 150; a scale of 3.0 gives 300,
                // and the 200 limit wins.
                int maxScalePercent = Math.min(maxSizeLimit, (int)(100 * widgets.get(pos)
                        .getMaxScaleValue()));
                if (counter <= 0) {
                    counter = 0;
                } else if (counter > maxScalePercent) {
                    counter = maxScalePercent;
                }

                // The widget is marked as changed even when clamping left its value unchanged.
                changedWidgetNames.add(widgets.get(pos).getName());
                sizes[pos] = counter;
                sizeText.setText(counter + "%");
            }

            // Repeats the click every 100 ms while the button is held down.
            Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Message 0, carrying the pressed view as obj, drives the repeat: each
                    // delivery applies one click and queues the next, until onTouch removes
                    // pending messages.
                    if (msg.what == 0) {
                        View v = (View)msg.obj;
                        onClick(v);
                        scheduleClick(v);
                    }
                }
            };

            private void scheduleClick(View view) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0, view), 100);
            }

            @Override
            public boolean onLongClick(View v) {
                // A long press starts the repeat chain after 100 ms; returning true consumes the
                // event.
                scheduleClick(v);
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing or cancelling the touch drops the pending repeat, so resizing
                        // stops.
                        mHandler.removeMessages(0);
                        break;
                }
                // Returning false lets the button still detect clicks and long presses.
                return false;
            }
        }
    }
}
