/*
 * Builds a view that lets a user clear the lock-screen password by typing a reset code obtained
 * from a server. createView inflates the layout, wires the buttons and the on-screen keypad, then
 * starts a background request for a code. Received codes are kept in default shared preferences
 * under "srp", at most ten of them, so codes from earlier openings stay valid. The positive button
 * checks the typed text against that set: a match clears and disables security and opens the
 * security selection screen, while five wrong codes close the dialog. createView must run before
 * onKeyPressed, because it sets the context, preferences and views.
 */
package com.evririo.lockscreen.security.customercare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.customization.HttpClientFactory;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.security.PinPadAdapter;
import com.evririo.lockscreen.security.SecuritySelectActivity;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.Logger;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;

@SuppressWarnings("ConstantConditions")
public class ResetPasswordDialog {

    protected static final String TAG = ResetPasswordDialog.class.getSimpleName();

    private DialogViews dialogViews;
    /**
     * Wrong codes entered since the count last reached five. It lives on this instance, so a new
     * instance starts again from zero.
     */
    private int counter = 0;

    private SharedPreferences preferences;
    private Context context;

    public ViewGroup createView(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        dialogViews =
                new DialogViews((ViewGroup) View.inflate(context, R.layout.security_reset_password_dialog, null));
        setupButtons();
        setupKeypad();
        requestResetPin();
        return dialogViews.root;
    }

    /**
     * Returns the stored codes, or an empty set when none were saved. Callers that change the set
     * copy it first, because a set returned by SharedPreferences must not be modified.
     */
    private Set<String> getSavedCodes() {
        return preferences.getStringSet("srp", Collections.<String>emptySet());
    }

    @SuppressWarnings("unchecked")
    private void requestResetPin() {
        @SuppressLint("StaticFieldLeak")
        final AsyncTask task = new AsyncTask<Void, Void, ResetPasswordResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner is shown only when no earlier code is stored. With saved codes, the
                // input stays usable while the request runs.
                dialogViews.setLoading(getSavedCodes().isEmpty());
            }

            @Override
            protected ResetPasswordResponse doInBackground(Void... params) {
                return fetchResponse(params);
            }

            protected ResetPasswordResponse fetchResponse(Void... params) {
                // Following part is doing request (sync) and proceed the response data.
                if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                    return null;
                }
                ResetPasswordResponse responseObject = fetchResetPin(context);
                if (responseObject != null) {
                    Set<String> codes = new HashSet<>(getSavedCodes());
                    // Removes codes until nine remain, so that adding the new one keeps at most
                    // ten. HashSet iteration order is not insertion order, so the removed code is
                    // not necessarily the oldest.
                    while (codes.size() >= 10) {
                        Logger.d(TAG, "retrieveResetPin - trimming");
                        codes.remove(codes.iterator().next());
                    }
                    // If the server returns a code that is already stored, the set keeps the same
                    // size.
                    codes.add(responseObject.getCode());
                    saveCodes(codes);
                }

                return responseObject;
            }

            @Override
            protected void onPostExecute(ResetPasswordResponse response) {
                handleResponse(response);
            }

            // Runs on the UI thread after the background step, whether it returned a response or
            // null.
            protected void handleResponse(ResetPasswordResponse response) {
                super.onPostExecute(response);
                dialogViews.setLoading(false);
                // The failure text appears only when no code is stored at all. A failed request
                // with codes left from earlier still leaves the dialog usable.
                if (getSavedCodes().isEmpty()) {
                    dialogViews.messageView.setText(R.string.security_reset_failure_message);
                }
            }
        };
        // onPreExecute and onPostExecute run on the UI thread; only fetchResponse, including the
        // blocking HTTP call, runs on the executor.
        ExecutorsController.INSTANCE.executeTask(task, new Void[0]);
    }

    private void setupButtons() {
        Button btn = (Button) dialogViews.root.findViewById(R.id.security_reset_dialog_positive_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Every press first shows the input and keypad again, because the no-connection
                // branch may have hidden them on an earlier press.
                dialogViews.inputField.setVisibility(View.VISIBLE);
                dialogViews.keypadGrid.setVisibility(View.VISIBLE);
                dialogViews.root.findViewById(R.id.security_reset_dialog_input_underline).setVisibility(View.VISIBLE);
                dialogViews.root.findViewById(R.id.security_reset_dialog_keyboard_padding_top).setVisibility(View.VISIBLE);
                String inputText = dialogViews.inputField.getText().toString();
                int pwdType = SecurityService.getPasswordType();
                Set<String> codes = getSavedCodes();
                // With no stored code, nothing typed can match. The failure is reported with the
                // same password type before and after.
                if (codes.isEmpty()) {
                    dialogViews.messageView.setText(context.getString(R.string.security_reset_failure_message));
                    GA.getInstance(context).securitySettingsReporter.
                        reportPasswordReset(false, SecurityService.getScreenlockId(context),
                                        pwdType, pwdType);
                } else {
                    // Codes are checked only while network is allowed; otherwise the input area is
                    // hidden until a later press shows it again.
                    if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                        dialogViews.messageView.setText(context.getString(
                                R.string.security_reset_dialog_no_connection));
                        dialogViews.inputField.setVisibility(View.GONE);
                        dialogViews.keypadGrid.setVisibility(View.GONE);
                        dialogViews.root.findViewById(R.id.security_reset_dialog_input_underline).setVisibility(View.GONE);
                        dialogViews.root.findViewById(R.id.security_reset_dialog_keyboard_padding_top).setVisibility(View.GONE);
                    } else {
                        // Empty input changes nothing here; only the count check below still runs.
                        if (!TextUtils.isEmpty(inputText)) {
                            if (codes.contains(inputText)) {
                                // Clears the password, closes the dialog and turns security off,
                                // then empties the stored codes so that none of them works a
                                // second time.
                                SecurityService.clearPassword("SecurityUtils password reset", context);
                                SecurityService.closeDialog(context);
                                SecurityService.resetSecurity(context);
                                SecurityService.setSecurityEnabled(context, "SecurityUtils password reset", false);
                                saveCodes(Collections.<String> emptySet());

                                Intent dialogIntent = new Intent(context, SecuritySelectActivity.class);
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                dialogIntent.setAction("back_to_start");
                                context.startActivity(dialogIntent);
                                // Reports 0 as the password type after the reset and the old type
                                // before it.
                                GA.getInstance(context).securitySettingsReporter.
                                    reportPasswordReset(true,
                                                    SecurityService.getScreenlockId(context),
                                                    0, pwdType);
                            } else {
                                counter++;
                                dialogViews.messageView.setText(context.getString(
                                        R.string.security_reset_dialog_content_wrong_code));
                                // The field is cleared so the next attempt starts from an empty
                                // entry.
                                dialogViews.inputField.setText("");
                                // Puts the normal prompt back one second after the wrong-code
                                // message is shown.
                                ExecutorsController.INSTANCE.UI_THREAD.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogViews.messageView.setText(context.getString(
                                                R.string.security_reset_dialog_content));
                                    }
                                }, 1000);
                                GA.getInstance(context).securitySettingsReporter.
                                    reportPasswordReset(false,
                                                SecurityService.getScreenlockId(context),
                                                    pwdType, pwdType);
                            }
                        }
                    }
                    // Checked after every press while codes are stored. Only wrong codes raise the
                    // count, so the fifth wrong code closes the dialog and starts the count again
                    // from zero.
                    if (counter >= 5) {
                        SecurityService.closeDialog(context);
                        counter = 0;
                    }
                }
            }
        });
        btn = (Button) dialogViews.root.findViewById(R.id.security_reset_dialog_negative_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityService.closeDialog(context);
                // Closing the dialog does not hide the soft keyboard, so it is hidden here using
                // the input field's window token.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialogViews.inputField.getWindowToken(), 0);
            }
        });
        ImageView imageView = (ImageView) dialogViews.root.findViewById(R.id.security_dialog_delete_key);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete key sends key code 11, which removes the last typed character.
                onKeyPressed(11);
            }
        });
    }

    private void setupKeypad() {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int longSide = metrics.heightPixels;
        final float screenDensity = metrics.density;

        final int sidePadding = (int) screenDensity * 30;
        // The bottom padding is 7% of the screen height; for example, a height of 1920 px gives
        // 134 px.
        dialogViews.keypadGrid.setPadding(sidePadding, 0, sidePadding, (int) (longSide * 0.07));

        // Eleven entries, with the blank at index 9, so a key's position matches the key codes
        // handled by onKeyPressed.
        final String[] btnNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0"};
        final PinPadAdapter adapter = new PinPadAdapter(context, this, btnNames);
        dialogViews.keypadGrid.setAdapter(adapter);
    }

    // Keys 0-8 are digits 1-9, key 9 is blank, key 10 is 0 and key 11 deletes the last digit.
    public void onKeyPressed(int keyCode) {
        final StringBuilder builder = new StringBuilder(dialogViews.inputField.getText());

        // Once the text is longer than ten characters, only deletion is accepted. The length is
        // checked before appending, so a ten-character entry can still grow to eleven.
        if (builder.length() > 10 && keyCode != 11)
            return;

        if (keyCode < 9) {
            // Positions 0 to 8 append the digits 1 to 9; for example, key 4 appends "5". Key 9,
            // the blank, matches no branch and leaves the text as it is.
            builder.append(keyCode + 1);
        } else if (keyCode == 10) {
            builder.append(0);
        } else if (keyCode == 11) {
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
        }
        dialogViews.inputField.setText(builder);
    }

    private void saveCodes(Set<String> codes) {
        // apply writes to disk in the background, but the new set is visible to getSavedCodes at
        // once.
        this.preferences
                .edit()
                .putStringSet("srp", codes)
                .apply();
    }

    /**
     * Blocking POST that sends the screenlock id and default locale as JSON and parses the reply
     * body with Gson. Any exception is logged and reported, and null is returned. It must run off
     * the UI thread.
     */
    private static ResetPasswordResponse fetchResetPin(Context context) {

        ResetPasswordResponse resetPasswordResponse = null;
        // The base URL comes from cloud configuration, gets the default parameters added as query
        // parameters, and is then passed through rewriteRequest.
        final String serverUrl = Application.getInstance().getComponentProvider().cloudConfiguration.pinPageUrl.get();
        final Uri.Builder builder = Uri.parse(serverUrl).buildUpon();
        for (NameValuePair param : AdIdentifierProvider.getInstance().getDefaultParams()) {
                builder.appendQueryParameter(param.getName(), param.getValue());
            }

        final String resetPinUrlString = AdIdentifierProvider.getInstance().rewriteRequest(builder.build().toString());

        final String screenlockId = SecurityService.getScreenlockId(context);
        final String locale = Locale.getDefault().toString();
        try {
            final ResetPasswordRequest request = new ResetPasswordRequest(screenlockId, locale);

            final MediaType MEDIA_TYPE = MediaType.parse("application/json");
            final String jsonRequestBody = request.toJson();
            final RequestBody REQUEST_BODY = RequestBody.create(MEDIA_TYPE, jsonRequestBody);
            final Request okRequest = new Request.Builder()
                    .url(resetPinUrlString)
                    .post(REQUEST_BODY)
                    .build();
            // Builds a client derived from the shared one, with 10-second connect, read and write
            // timeouts, without changing the shared client's settings.
            final Response okResponse =
                    HttpClientFactory.getHttpClient().newBuilder().
                            connectTimeout(10000, TimeUnit.MILLISECONDS).
                            readTimeout(10000, TimeUnit.MILLISECONDS).
                            writeTimeout(10000, TimeUnit.MILLISECONDS).
                            build().
                            newCall(okRequest).execute();

            final String okJson = okResponse.body().string();
            resetPasswordResponse = new Gson().fromJson(okJson, ResetPasswordResponse.class);

        } catch (Exception e) {
            Logger.w(SecurityService.TAG, e);
            GA.getInstance(context).securitySettingsReporter.
                reportPasswordResetFailed(screenlockId,
                        SecurityService.getPasswordType(),
                                e.getClass().getSimpleName());
        }

        return resetPasswordResponse;
    }

    /**
     * Looks up each view once from the inflated root, so the listeners and setLoading reuse the
     * same references.
     */
    public static class DialogViews {

        public final ViewGroup root;
        public final TextView messageView;
        public final Button positiveButton;
        public final RelativeLayout dialogLayout;
        public final View progressBar;
        public final GridView keypadGrid;
        public final EditText inputField;
        public final TextView titleView;
        public final RelativeLayout inputWrapper;

        public DialogViews(ViewGroup root) {
            this.root = root;
            messageView = (TextView) root.findViewById(R.id.security_reset_dialog_message);
            positiveButton = (Button) root.findViewById(R.id.security_reset_dialog_positive_btn);
            dialogLayout = (RelativeLayout) root.findViewById(R.id.security_reset_dialog_layout);
            progressBar = root.findViewById(R.id.security_reset_dialog_progressbar);
            keypadGrid = (GridView) root.findViewById(R.id.security_reset_dialog_keyboard);
            inputField = (EditText)root.findViewById(R.id.security_reset_dialog_input);
            titleView = (TextView) root.findViewById(R.id.security_reset_dialog_title);
            inputWrapper = (RelativeLayout) root.findViewById(R.id.security_reset_dialog_input_wrapper);
        }

        public void setLoading(boolean isLoading) {
            for (int i = 0; i < dialogLayout.getChildCount(); ++i) {
                View child = dialogLayout.getChildAt(i);

                // The title stays visible in both states.
                if (child == titleView) {
                    continue;
                }

                if (child == progressBar) {
                    // Uses INVISIBLE rather than GONE, so the hidden views keep their space and
                    // the dialog's size does not change when loading is toggled.
                    child.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
                } else {
                    child.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

}
