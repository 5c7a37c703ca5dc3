/*
 * Asks for an email address, even over the lock screen, and hands the current PIN or pattern to a
 * share chooser addressed to it. onStart prefills the field, offers collected account addresses as
 * suggestions and wires the two buttons; confirm validates the address, saves it through
 * SecurityService and builds a text message for PIN (type 1) or an image attachment for pattern
 * (type 2). The screen closes on screen off, after sending, and on resume whenever TalkBack is
 * enabled.
 */
package com.evririo.lockscreen.security;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.tutorial.UserMailCollector;
import com.evririo.lockscreen.ui.utils.FinishActivityOnBroadcastReceiver;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;

public class SecurityCollectMailActivity extends BaseActivity {

    private AutoCompleteTextView emailField;
    private static final String TAG = "dev.security";

    private BroadcastReceiver finishReceiver;
    private String pattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.security_collect_email_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        finishReceiver = new FinishActivityOnBroadcastReceiver(this);
        // Registered here in onCreate and unregistered in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Text inserted into the PIN message for type 1.
        pattern = getIntent().getStringExtra("pattern_for_mail");
        Logger.debug(TAG, "collect mail activity got password");
        emailField = (AutoCompleteTextView) findViewById(R.id.security_user_mail);
        final UserMailCollector.UserMailHolder mailHolder = UserMailCollector.collectAccounts(getApplicationContext());
        final Button confirme = (Button) findViewById(R.id.security_collect_mail_button_confirm);
        final Button cancel = (Button) findViewById(R.id.security_collect_mail_button_cancel);
        final TextView errorView = (TextView) findViewById(R.id.security_collect_mail_error);
        final Typeface typeface = Typefaces.WhitneyLight.getInstance(getApplicationContext());
        final TextView emailHeader = (TextView) findViewById(R.id.security_collect_mail_header_text);
        emailHeader.setTypeface(typeface);
        final TextView emailTitle = (TextView) findViewById(R.id.security_collect_mail_title);
        emailTitle.setTypeface(typeface);
        errorView.setTypeface(typeface);
        confirme.setTypeface(typeface);
        cancel.setTypeface(typeface);
        // A saved address takes priority over the collector's selected account; an empty or null
        // saved value falls through to the selection.
        String saveMail = UserMailCollector.getSavedUserMail(getApplicationContext());
        if (!TextUtils.isEmpty(saveMail)) {
            emailField.setText(saveMail);
        } else {
            emailField.setText(mailHolder.getSelectedMail());
        }
        ArrayAdapter<String> mailAdapter = new ArrayAdapter<String>(this, R.layout.mail_dropdown_dark_item,
                mailHolder.getMailSuggestions());
        emailField.setAdapter(mailAdapter);
        // Null removes the dropdown's background drawable.
        emailField.setDropDownBackgroundDrawable(null);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailField.getText().toString();
                // Invalid input shows the error and closes the suggestion list instead of sending;
                // nothing is saved.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    errorView.setText("* " + getResources().getString(R.string.security_insert_mail_error));
                    errorView.setVisibility(View.VISIBLE);
                    emailField.dismissDropDown();
                } else {
                    sendPatternByMail(email);
                }
            }

        });
    }

    private void sendPatternByMail(String email) {
        // Saved before the type check, so the address is stored even when the type is neither 1
        // nor 2 and no chooser opens.
        SecurityService.saveUserMail(getBaseContext(), email);
        // Type 2 attaches SecurityService.getPatternImageUri as EXTRA_STREAM with an image MIME
        // type.
        if (SecurityService.getSecurityType() == 2) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.security_email_subject));
            intent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.security_email_message_pattern)
                            + getString(R.string.security_email_message_epilogue));
            intent.putExtra(Intent.EXTRA_STREAM, SecurityService.getPatternImageUri());
            startActivity(Intent.createChooser(intent, getString(R.string.security_email_dialog_title)));
        } else if (SecurityService.getSecurityType() == 1) {
            // Example: with pattern "1234" the body is the PIN message, a space, 1234, then the
            // epilogue.
            final String securityText = getString(R.string.security_email_message_pin) + " " + pattern
                    + getString(R.string.security_email_message_epilogue);
            ShareCompat.IntentBuilder.from(this)
            .setChooserTitle(R.string.security_email_dialog_title)
            .addEmailTo(emailField.getText().toString())
            .setText(securityText)
            .setType("text/plain")
            .setSubject(getString(R.string.security_email_subject))
            .startChooser();
        }
        // Reached for every type, so confirming with a valid address always closes the screen.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Under TalkBack SecurityService.onTalkBackEnabled is notified and the screen closes
        // before it can be used.
        if (AppUtils.isAccessibilityTalkBackEnabled(getApplicationContext())) {
            Logger.debug(TAG, "CollectMailActivity onResume");
            Application.getInstance();
            SecurityService.onTalkBackEnabled(getApplicationContext());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
