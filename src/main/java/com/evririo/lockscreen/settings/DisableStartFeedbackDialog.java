/*
 * Shows a feedback form for a user who is turning off the lock screen. Send with a non-empty
 * message starts a SendFeedbackTask that carries the message, the stored feedback address and the
 * system-info checkbox state, then closes the dialog; Skip simply closes it. Every dismissal runs
 * onDismiss, which notifies the activity and then calls disableLockScreen, so the lock screen is
 * disabled whether or not feedback is sent.
 */
package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.utils.Typefaces;

/**
 * A dialog that allows the user to send a feedback message,
 * optionally including system info.<br/>
 * <br/>
 * User input is traced by the PreferencesActivity through<br/>
 * {@link DialogInterface.OnDismissListener} <br/>
 */
public class DisableStartFeedbackDialog extends Dialog implements DialogInterface.OnDismissListener, android.view.View.OnClickListener {
	/**
	 * Read only when Send is pressed; its state becomes the task's single Boolean argument.
	 */
	private CheckBox sysInfoCheckBox;
	private PreferencesActivity activity;

	public DisableStartFeedbackDialog( PreferencesActivity activity ) {
		super( activity, R.style.Theme_Preference_Dialog_New );
		this.activity = activity;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// Touches outside the window do not close the dialog.
		setCanceledOnTouchOutside( false );

		setContentView( R.layout.disable_start_feedback_layout );

		// Set custom fonts
		TextView titleTextView = ( TextView ) findViewById( com.facebook.R.id.title );
		titleTextView.setTypeface( Typefaces.WhitneyLight.getInstance( getContext() ) );
		titleTextView.setText( R.string.disable_start_dialog_feedback_title );
		
		TextView descriptionTextView = ( TextView ) findViewById( R.id.description );
		descriptionTextView.setTypeface( Typefaces.WhitneyLight.getInstance( getContext() ) );

		// Set buttons
		Button btnSend = ( Button ) findViewById( R.id.send_btn );
		btnSend.setOnClickListener( this );
		btnSend.setTypeface( Typefaces.WhitneyMedium.getInstance( getContext() ) );

		Button btnCancel = ( Button ) findViewById( R.id.skip_btn );
		btnCancel.setOnClickListener( this );
		btnCancel.setTypeface( Typefaces.WhitneyMedium.getInstance( getContext() ) );

		sysInfoCheckBox = ( CheckBox ) findViewById( R.id.include_sysinfo_checkbox );
		sysInfoCheckBox.setTypeface( Typefaces.WhitneyLight.getInstance( getContext() ) );

		// Routes every dismissal, from either button or a cancel, through onDismiss below.
		setOnDismissListener( this );

	}

	@Override
	public void onClick( View v ) {
		// The text is read on each click, whichever view was clicked.
		EditText messageEditText = ( EditText ) findViewById( R.id.message );
		String message = messageEditText.getText().toString();

		// An empty message makes Send do nothing, so the dialog stays open.
		if ( v.getId() == R.id.send_btn && !message.isEmpty() ) {

			final Preferences componentProvider = Application.getInstance().getComponentProvider();
			FeedbackDialog.SendFeedbackTask task = new FeedbackDialog.SendFeedbackTask( activity, message, componentProvider.stringPreferences.feedbackEmail.get(), "" );
			// The checkbox value is passed as the task's only parameter through
			// ExecutorsController.
			ExecutorsController.INSTANCE.executeTask( task, new Boolean[] { sysInfoCheckBox.isChecked() } );

			dismiss();
		} else if ( v.getId() == R.id.skip_btn ) {
			dismiss();
		}

	}

	/**
	 * Reports the dismissEvent ot the activity
	 * that is responsible for state tracking.
	 */
	@Override
	public void onDismiss( DialogInterface dialog ) {
		// The activity is told of the dismissal before the lock screen is disabled.
		activity.onDismiss( dialog );
		activity.disableLockScreen();
	}

}
