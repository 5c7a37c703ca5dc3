package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.statistics.GA;

/**
 * Asks the user to rate the app: rate opens the store and marks this version rated, later
 * postpones the question, no thanks stops it.
 */
public class SmartRateUsDialog extends Activity {
    /** Where the dialog was opened from (2 = the settings screen). */
    public static final String OPENED_FROM_KEY = "opened_form_bundle_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String openedFrom = String.valueOf(getIntent().getIntExtra(OPENED_FROM_KEY, 1));
        final GA tracker = GA.getInstance(getApplicationContext());
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_rating_description, getString(R.string.application_name)))
                .setPositiveButton(R.string.smart_rate_us_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmartRateUsManager.markVersionRated(SmartRateUsDialog.this);
                        SmartRateUsManager.openMarket(SmartRateUsDialog.this);
                        tracker.reportSmartRateUs(openedFrom, "rate", String.valueOf(System.currentTimeMillis()), "");
                    }
                })
                .setNeutralButton(R.string.smart_rate_us_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmartRateUsManager.postponeRateUs(SmartRateUsDialog.this);
                        tracker.reportSmartRateUs(openedFrom, "later", String.valueOf(System.currentTimeMillis()), "");
                    }
                })
                .setNegativeButton(R.string.smart_rate_us_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmartRateUsManager.disableRateUs(SmartRateUsDialog.this);
                        tracker.reportSmartRateUs(openedFrom, "no thanks", String.valueOf(System.currentTimeMillis()), "");
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
