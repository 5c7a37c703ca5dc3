package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Typefaces;

/**
 * A dialog displayed on attempt to disable lock screen in settings
 * asking the user to confirm.<br/>
 * <br/>
 * User input is traced by the PreferencesActivity through<br/>
 * {@link DialogInterface.OnDismissListener} <br/>
 */
public class DisableStartDialog extends Dialog implements DialogInterface.OnDismissListener, android.view.View.OnClickListener {
	private PreferencesActivity activity;
	/**
	 * Set only by the disable button; read on dismiss to tell a confirmation from any other way of
	 * closing, including back.
	 */
	private boolean disableConfirmed = false;

	public DisableStartDialog( PreferencesActivity activity ) {
		super( activity, R.style.Theme_Preference_Dialog_New_Disable );
		this.activity = activity;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Must be requested before setContentView, or the window rejects the feature.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setCanceledOnTouchOutside( false );

		setContentView( R.layout.disable_start_dialog_layout );

		// Set custom fonts
		TextView titleTextView = ( TextView ) findViewById( com.facebook.R.id.title );
		titleTextView.setTypeface( Typefaces.WhitneyLight.getInstance( getContext() ) );

		TextView descriptionTextView = ( TextView ) findViewById( R.id.description );
		descriptionTextView.setTypeface( Typefaces.WhitneyLight.getInstance( getContext() ) );

		// Set buttons
		Button btnLater = ( Button ) findViewById( R.id.disable_start_btn );
		btnLater.setOnClickListener( this );
		btnLater.setTypeface( Typefaces.WhitneyMedium.getInstance( getContext() ) );

		Button btnCancel = ( Button ) findViewById( R.id.keep_start_btn );
		btnCancel.setOnClickListener( this );
		btnCancel.setTypeface( Typefaces.WhitneyMedium.getInstance( getContext() ) );

		setOnDismissListener( this );
	}

	@Override
	public void onClick( View v ) {
		if ( v.getId() == R.id.disable_start_btn ) {
			// disable pressed
			disableConfirmed = true;
		}

		// dismiss current dialog
		dismiss();
	}

	/**
	 * Reports the dismissEvent ot the activity
	 * that is responsible for state tracking.
	 */
	@Override
	public void onDismiss( DialogInterface dialog ) {
		// The activity is told of every dismissal first. After that, either the cancel goes to
		// analytics or, only after disable was pressed, the confirmation callback runs.
		activity.onDismiss( dialog );
		if (!disableConfirmed) {
			GA.getInstance(getContext()).reportStartDialogDisabled("Cancel action", "1", "");
		} else {
			activity.onDisableFeedbackConfirmed();
		}
	}
}
