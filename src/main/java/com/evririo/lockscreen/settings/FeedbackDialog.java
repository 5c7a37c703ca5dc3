/*
 * Shows a feedback dialog whose Send button hands the typed text to SendFeedbackTask and then
 * closes, optionally finishing the owning PreferencesActivity. The task builds an optional device
 * summary off the UI thread, then in onPostExecute opens a chooser with a mailto intent whose
 * subject joins the subject text, the extra info passed to the dialog and a localized variant. The
 * checkbox updates includeSysInfo, which is read only when Send is pressed.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.PreferencesActivity;
import com.evririo.lockscreen.utils.Logger;
import com.brilerex.plugin.util.DeviceInfo;

/**
 * Feedback dialog that includes
 * - small text comment field
 * - Send button
 * - Close button
 * - "Include phone and app information" checkbox
 */
public class FeedbackDialog extends Dialog implements DialogInterface.OnKeyListener{
	
	protected static final String TAG = FeedbackDialog.class.getName();
	private PreferencesActivity activity;
	private String description;
	private boolean includeSysInfo;
	private String recipient;
	/**
	 * Empty rather than null so the subject never contains the text "null" when no closing type is
	 * given.
	 */
	private String extraInfo = "";
	private final boolean finishOnSend;

	public FeedbackDialog(PreferencesActivity activity, boolean includeSysInfo, String description, String typeOfClosing, 
	                String recipient, boolean finishOnSend) {
		super(activity);

		this.activity = activity;
		this.description = description;
		this.includeSysInfo = includeSysInfo;
		this.recipient = recipient;

		// A null typeOfClosing keeps the empty default.
		if (typeOfClosing != null) {
			this.extraInfo = typeOfClosing;
		}
		this.finishOnSend = finishOnSend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setCanceledOnTouchOutside(false);

		setContentView(R.layout.deactivating_feedback_dialog);

		// Stretches the dialog to the full window width, which the default dialog size would not
		// do.
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(attr);

		// The layout's own description text stays when none is given or it is empty.
		if (description != null && description.length() > 0) {
			TextView description = (TextView) findViewById(R.id.dfd_description_text);
			description.setText(this.description);
		}
		final Button sendButton = (Button) findViewById(R.id.dfd_send_button);
		final Button backButton = (Button) findViewById(R.id.dfd_close_button);
		final EditText backText = (EditText) findViewById(R.id.dfd_back_text);
		CheckBox includeSysInfoCheckBox = (CheckBox) findViewById(R.id.include_sysinfo_checkbox);
		includeSysInfoCheckBox.setChecked(includeSysInfo);
		sendButton.setText(activity.getString(R.string.dfd_send));
		backButton.setText(activity.getString(R.string.dfd_close));

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so the latest checkbox state is what gets sent;
				// extraInfo goes into the task's fourth argument and ends up in the subject.
				ExecutorsController.INSTANCE.executeTask(
								new SendFeedbackTask(activity, backText.getEditableText().toString(), recipient, extraInfo),
								new Boolean[]{includeSysInfo});
				// Dismissed right away; the chooser is started later, in onPostExecute, on the
				// Activity held by the task.
				dismiss();
				if (finishOnSend) {
					Logger.debug(TAG, "onCreate() - Send Button - calling finish on PreferencesActivity!");
					activity.finish();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (finishOnSend) {
					Logger.debug(TAG, "onCreate() - Close button - calling finish on PrefrencesActivity!");
					activity.finish();
				}
			}
		});

		includeSysInfoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					includeSysInfo = true;
				} else {
					includeSysInfo = false;
				}

			}
		});
		// Routes key events to onKey, which handles the back key.
		setOnKeyListener(this);
	}

	public static class SendFeedbackTask extends AsyncTask<Boolean, Void, String> {

		private String mMessage;
		private String recipient;
		private String appVersion;
		private Activity mActivity;
		private String subject;

		public SendFeedbackTask(Activity context, String message, String recipient, String appVersion) {

			this.mActivity = context;
			this.mMessage = message;
			this.recipient = recipient;
			this.appVersion = appVersion;
			// Default subject from resources; the five-argument constructor overrides it
			// afterwards.
			this.subject = mActivity.getString(R.string.dfd_subject);
		}

		public SendFeedbackTask(Activity context, String message, String recipient, String appVersion, String subject) {

			this(context, message, recipient, appVersion);
			this.subject = subject;
		}

		@Override
		protected String doInBackground(Boolean... includeSysInformation) {

			// Runs off the UI thread, so the device summary is gathered there.
			return buildBody(includeSysInformation);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// onPostExecute runs on the UI thread, where starting an activity is allowed.
			Intent intent = getSendIntent(mActivity, mMessage, result, recipient);

			try {
				mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.setting_send_mail)));
			} catch (ActivityNotFoundException anf) {
				// When no app can handle the chooser intent, a short toast is shown instead of
				// crashing.
				Toast.makeText(mActivity, mActivity.getString(R.string.dfd_no_email_clients), Toast.LENGTH_SHORT).show();
			}
		}

		private Intent getSendIntent(Activity context, String mMessage, String body, String recipient){
			// The body is the user's message followed by the result of buildBody, either empty or
			// four blank lines plus the summary.
			String deviceInfo = mMessage + body;
			// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the recipient is
			// encoded for the URI.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(recipient)));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, buildSubject(context));
			sendIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
			return sendIntent;
		}
		
		protected String buildBody(Boolean... includeSysInformation) {

			String body = "";
			// Only the first argument is consulted.
			if (includeSysInformation[0]) {
				body = "\n\n\n\n" + DeviceInfo.getSummary();
			}

			return body;
		}

		/**
		 * Builds the mail subject, placing the feedback variant according to the layout direction.
		 */
		private String buildSubject(Context context) {
			final StringBuilder subjectValue = new StringBuilder();
			String variant = context.getResources().getString(R.string.contact_us_feedback_variant);
			// Example with subject S, version A and variant V: empty V gives "S A"; right-to-left
			// layout gives "V - S A"; otherwise "S A - V".
			if (TextUtils.isEmpty(variant)) {
				subjectValue.append(subject).append(" ").append(appVersion);
			} else {
				Configuration config = context.getResources().getConfiguration();
				// Layout direction exists only from API 17, so older devices always take the
				// left-to-right order.
				if (Build.VERSION.SDK_INT >= 17/*Build.VERSION_CODES.JELLY_BEAN_MR1*/ &&
								config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
					subjectValue.append(variant).append(" - ").append(subject).append(" ").append(appVersion);
				} else {
					subjectValue.append(subject).append(" ").append(appVersion).append(" ").append("- ").append(variant);
				}
			}
			return subjectValue.toString();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		boolean result = false;
		// Back dismisses and consumes the event; unlike the buttons, it never finishes the
		// activity. Other keys return false and keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			result = true;
		}
		
		return result;
	}
}
