/*
 * Asks the user how long to turn off the lock screen. On OK, pickPostponePeriod converts the
 * chosen radio button into milliseconds and, for a finite choice, schedules a re-enable alarm
 * through StartPostponeAlarm; the resulting dismiss then disables the lock screen. Every dismissal
 * is forwarded to the activity and reported to analytics with the chosen period label.
 */
package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Typefaces;

/**
 * File main purpose is in placing Lockscreen disabling dialog
 */
public class PostponeStartDialog extends Dialog implements
		DialogInterface.OnDismissListener, View.OnClickListener {

	private PreferencesActivity activity;
	
	// analytics parameters
	private boolean confirmed = false;
	/**
	 * Stays "Forever" when no finite period is chosen.
	 */
	private String periodLabel = "Forever"; 
	
	public PostponeStartDialog(PreferencesActivity activity) {
		super(activity, R.style.Theme_Preference_Dialog_New);
		this.activity = activity;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Touches outside cannot close the dialog, so only the buttons or back end it.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.disable_start_postpone_layout);
		final TextView titleTextView = (TextView) findViewById(com.facebook.R.id.title);
		titleTextView.setTypeface(Typefaces.WhitneyLight.getInstance(getContext()));
		titleTextView.setText(R.string.disable_start_postpone_title);
		
		final Button cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		cancelButton.setTypeface(Typefaces.WhitneyMedium.getInstance(getContext()));
		
		final Button okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		okButton.setTypeface(Typefaces.WhitneyMedium.getInstance(getContext()));
		
		setOnDismissListener(this);
	}
	
	@Override
	public void onClick(final View v) {
		// Only OK sets confirmed; every click dismisses, which triggers onDismiss.
		if (v.getId() == R.id.ok_btn) {
			pickPostponePeriod();

			confirmed = true;
		}
		dismiss();
	}
	
	private void pickPostponePeriod() {
		long period = 0;
		// Periods in milliseconds: 5 hours is 18,000,000, 1 day is 86,400,000 and 1 week is
		// 604,800,000, which still fits in int arithmetic.
		switch (((RadioGroup) findViewById(R.id.period_of_time_group)).getCheckedRadioButtonId()) {
		case R.id.disable_start_for_5_hours_id:
			period = 1000 * 60 * 60 * 5;
			periodLabel = "5 Hours";
			break;
		case R.id.disable_start_for_1_day_id:
			period = 1000 * 60 * 60 * 24;
			periodLabel = "1 Day";
			break;
		case R.id.disable_start_for_1_week_id:
			period = 1000 * 60 * 60 * 24 * 7;
			periodLabel = "1 Week";
			break;
		}
		// Any other selection leaves period at 0, so no alarm is set and the lock screen stays off
		// until enabled again.
		if (period > 0) {
			// The absolute wall-clock time is passed to schedulePostpone, which sets an RTC alarm
			// and saves it in preferences.
			final long trigger = period + System.currentTimeMillis();
			StartPostponeAlarm.schedulePostpone(getContext(), trigger);
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// The activity is told first, whether or not the user confirmed.
		activity.onDismiss(dialog);
		
		if (confirmed) {
			activity.disableLockScreen();
			// sending "Disable action"
			GA.getInstance(getContext()).reportStartDialogDisabled("Disable action", "2", periodLabel);
		} else {
			// Back or Cancel leaves confirmed false, so these are reported as a cancel.
			GA.getInstance(getContext()).reportStartDialogDisabled("Cancel action", "2", "");
		}
	}
	
	@Override
	public void show() {
		// Reported after showing, so only dialogs actually shown count as opened.
		super.show();
		// reporting start disable dialog opened
		GA.getInstance(getContext()).reportStartDialogDisabled("Open", "2" , "");
	}

}
