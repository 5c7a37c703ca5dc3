/*
 * Search text field that wraps any editor-action listener. When reporting is switched on, an
 * action that the listener handles on non-empty text also reports a "Native" search for the
 * current search plugin.
 */
package com.evririo.lockscreen.plugins.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.statistics.GA;

public class YahooSearchEditText extends EditText {

    /**
     * Off by default; only setEnableOnSearchKeyPressReporting turns it on.
     */
    private boolean reportKeyPress = false;

    public YahooSearchEditText(Context context) {
        super(context);
    }

    public YahooSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YahooSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener l) {
        // A null listener stays null so the listener can still be cleared; any other listener is
        // wrapped.
        super.setOnEditorActionListener(l == null ? null : new EditorActionWrapper(l));
    }

    private class EditorActionWrapper implements OnEditorActionListener {
        private OnEditorActionListener wrapped;

        public EditorActionWrapper(OnEditorActionListener listener) {
            wrapped = listener;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The wrapped listener runs first and its result is returned unchanged. The text is
            // read afterwards, so a listener that clears the field suppresses the report.
            boolean ret = wrapped.onEditorAction(v, actionId, event);
            String statText = getText().toString();
            if (reportKeyPress && ret && !statText.isEmpty()) {
                ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getSearchPlugin();
                GA.getInstance(getContext()).reportPluginSearch(
                        plugin.getPluginId(), SearchProviderEntity.ProviderName.YAHOO.toString(),
                        "Native", "NA");
            }
            return ret;
        }
    }

    public void setEnableOnSearchKeyPressReporting(boolean enableOnSearchKeyPressReporting) {
        this.reportKeyPress = enableOnSearchKeyPressReporting;
    }
}
