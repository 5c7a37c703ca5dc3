package com.evririo.lockscreen.tutorial;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A util class that collect the user mail by accounts or input at a pop up like view,
 * Manage settings of the pop up logic and available user if exists.
 */

public class UserMailCollector {

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
                        "[\\p{IsLatin}\\p{IsArabic}\\p{IsHebrew}\\p{IsCyrillic}0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@"
                            + "[\\p{IsLatin}\\p{IsArabic}\\p{IsHebrew}\\p{IsCyrillic}0-9][\\p{IsLatin}\\p{IsArabic}\\p{IsHebrew}\\p{IsCyrillic}0-9\\-]{0,64}"
                            + "(\\.[\\p{IsLatin}\\p{IsArabic}\\p{IsHebrew}\\p{IsCyrillic}0-9][\\p{IsLatin}\\p{IsArabic}\\p{IsHebrew}\\p{IsCyrillic}0-9\\-]{0,25})+");


    private static final String TAG = UserMailCollector.class.getSimpleName();
    private Context mContext;
    private static ArrayList<String> collectedAccounts = new ArrayList<String>();
    // views references.
    private CheckBox neverAskAgainBox;
    private AutoCompleteTextView mailInput;

    //dialog
    private Dialog dialog;
    /**
     * If the dialog is already up, it is dismissed and shown again rather than building a second
     * one. Otherwise a fresh dialog and views are created.
     */
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog.show();
            } else {
                dialog = createDialog();
                dialog.show();
            }
        }
    };

    /**
     *
     * A class that holds the user mail info. including suggestions.
     *
     */
    public static class UserMailHolder{

        private String selectedMail;
        private List<String> mailSuggestions;

        public String getSelectedMail() {
            return selectedMail;
        }

        public void setSelectedMail(String mailToSet) {
            this.selectedMail = mailToSet;
        }

        public List<String> getMailSuggestions() {
            return mailSuggestions;
        }

        public void setMailSuggestions(List<String> mailsSuggestions) {
            this.mailSuggestions = mailsSuggestions;
        }

    }

    public UserMailCollector(Context context) {
        mContext = context;
    }


    /**
     * This method checks the device accounts and return relevant info based on the accounts read.
     * @return {@link UserMailHolder}.
     */
    public static UserMailHolder collectAccounts(Context context) {
        // Removes duplicate names while keeping the account order for the suggestion list.
        Set<String> accountsNames= new LinkedHashSet<String>();
        UserMailHolder results = new UserMailHolder();
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (EMAIL_PATTERN.matcher(account.name).matches()) {
                // Each Google account overwrites the selection, so the last one listed wins.
                if(account.type.equalsIgnoreCase("com.google")){
                    // we have a Google account - use it as primary selection.
                    results.setSelectedMail(account.name);
                    collectedAccounts.add(account.name);
                }
                accountsNames.add(account.name);
            }
        }

        List<String> suggestions = new ArrayList<String>(accountsNames);
        results.setMailSuggestions(suggestions);
        return results;
    }

    /**
     * Schedule next pop up display based on delay days param.
     */
    public static void scheduleNextPopup(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no delay was configured, so the resource value is used.
        int delayInDays = preferences.getInt("collect_user_mail_pop_up_show_delay_key", -1);
        if(delayInDays == -1) {
            // no delay was defined, use the default one.
            delayInDays = context.getResources().getInteger(R.integer.day_delay_to_show_mail_popup);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the next due time, not the last shown time. For example, a 3-day delay stores now
        // + 259,200,000 ms.
        editor.putLong("popup_last_shown_timestamp_key", System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(delayInDays, TimeUnit.DAYS));
        editor.apply();
    }

    public void setNeverAskAgain() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("collect_user_mail_never_ask_again_key", true);
        editor.apply();
    }

    /**
     * Save the user selected or provided mail address.
     * @return return true on save and false if mail format is not valid.
     */
    public static boolean saveUserMail(Context context, String userMail) {
        // Nothing is written for an invalid or empty address.
        if(EMAIL_PATTERN.matcher(userMail).matches()) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("collected_user_mail_key", userMail);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * This method returns the saved user main {@link String} if exists,
     * return empty String if no user mail were collected.
     */
    public static String getSavedUserMail(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty result also counts as no mail in shouldShowPopup, since "" fails EMAIL_PATTERN.
        return preferences.getString("collected_user_mail_key", "");
    }

    /**
     * Entry point to pop up display based logic.
     */
    public void maybeShowPopup() {
        if (!mContext.getResources().getBoolean(R.bool.collect_user_mail_enable)) {
            // feature is not enabled.
            return;
        }
        PermissionRequester requester = PermissionRequester.getInstance();
        // Show the pop up only when it is due and the overlay may be drawn.
        if (shouldShowPopup() && requester.canDrawOverlays()) {
            Logger.debug(TAG, "onClick() - Android M: CollectUsetrMail dialog");
            // remove any pending task, so only the last request is displayed.
            ExecutorsController.INSTANCE.UI_THREAD.removeCallbacks(showDialogRunnable);
            ExecutorsController.INSTANCE.UI_THREAD.postDelayed(showDialogRunnable, 1000);
        }
    }

    private Dialog createDialog() {
        View layout = createView();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isFullscreen = preferences.getBoolean(mContext.getString(R.string.setting_hide_status_bar), false);

        Dialog dialog = new DismissOnTouchDialog(mContext, R.style.Theme_Translucent_NoTitleBar_UserMailCollection);
        dialog.setContentView(layout);
        // A system alert window needs overlay permission, which is why maybeShowPopup checks
        // canDrawOverlays first.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        if (isFullscreen) {
            // hide the status bar if needed.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window wraps its content and sits at the top of the screen.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    private View createView() {

        Context contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.Theme_Translucent_NoTitleBar_UserMailCollection);
        LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);
        View root =  inflater.inflate(R.layout.get_user_mail_pop_up_layout, null, false);

        LinearLayout mainContainer = (LinearLayout)root.findViewById(R.id.main_container);
        // 230 of 255 makes the container background about 90% opaque.
        mainContainer.getBackground().setAlpha(230);

        // try to collect the user mail if available and present a set of suggestion in a auto complete way.
        mailInput = (AutoCompleteTextView)root.findViewById(R.id.user_mail);

        // get user mail suggestions
        UserMailHolder results = collectAccounts(mContext);
        // Prefills with the Google account when there is one.
        if(results.getSelectedMail() != null) {
            mailInput.setText(results.getSelectedMail());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.mail_dropdown_light_item, results.getMailSuggestions());
        mailInput.setAdapter(adapter);

        //hide default dropdown list background
        mailInput.setDropDownBackgroundDrawable(null);

        mailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitMail();
                }
                // Returns false so the framework's default handling of the action still runs.
                return handled;
            }
        });

        // not ask again setting.
        neverAskAgainBox = (CheckBox)root.findViewById(R.id.never_ask_again__check_box);
        root.findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               skip();
            }
        });
        root.findViewById(R.id.enter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMail();
            }
        });
        return root;
    }

    private void submitMail() {
        // get user enter mail
        String userMail = mailInput.getText().toString();
        // save it on settings, if mail is not match, present a feedback to the user.
        if(saveUserMail(mContext, userMail)) {
            dismissDialog();
        } else {
            // bad email format, present error message.
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // On a bad address the dialog stays open so the user can correct it; only the keyboard
            // is hidden.
            imm.hideSoftInputFromWindow(mailInput.getWindowToken(), 0);
            Toast.makeText(mContext, R.string.bad_mail_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *This method read the relevant settings keys and check if the pop up should be displayed.
     *
     * The pop up should be displayed if:
     * 1. the collect user mail feature is enable. done outside.
     * 2. the collect user mail feature does not have a user mail saved.
     * 3. the user did not asserted that he wants to see the pop up never again.
     * 4. delay days defines are passed at less once, this is done by look at on saved key that indicates the display time.
     * @return true on pop up display, and false if not.
     */
    private boolean shouldShowPopup() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Never-ask-again overrides every other condition.
        if(preferences.getBoolean("collect_user_mail_never_ask_again_key", false)) {
            // user asserted that is does not want the pop up display  again.
            return false;
        }
        final String savedMail = preferences.getString("collected_user_mail_key", "");
        final long popUpShowTimeStamp = preferences.getLong("popup_last_shown_timestamp_key", -1);
        // The first check only schedules the popup, so it is never shown on that call.
        if(popUpShowTimeStamp == -1) {
            // initial set, do not present the pop up display yet - set the timestamp.
            scheduleNextPopup(mContext);
            return false;
        }
        // Shown once the current time reaches the stored due time and no valid mail is saved.
        return !(System.currentTimeMillis() < popUpShowTimeStamp) && !EMAIL_PATTERN.matcher(savedMail).matches();
    }

    /**
     * This method handles the skip action by the user.
     * It assert that user not ask again, and set the next display time.
     */
    public void skip() {

        // Acts only while a dialog exists. The next popup is scheduled whether or not the box is
        // checked.
        if (dialog != null) {
            if( neverAskAgainBox != null && neverAskAgainBox.isChecked()) {
                setNeverAskAgain();
            }
            scheduleNextPopup(mContext);
            dismissDialog();
        }
    }

    /**
     * This method handles the pop up hide.
     */
    public void dismissDialog() {
        // When the feature is off, maybeShowPopup never posts anything, so there is nothing to
        // cancel.
        if (!mContext.getResources().getBoolean(R.bool.collect_user_mail_enable)) {
            return;
        }
        // Cancels a pending show so a dismissed popup is not reopened a second later.
        ExecutorsController.INSTANCE.UI_THREAD.removeCallbacks(showDialogRunnable);

        if(dialog != null) {
            // hide the key pad
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mailInput.getWindowToken(), 0);
            dialog.dismiss();
            // Clearing these makes the next show build a new dialog and views.
            dialog = null;
            mailInput = null;
            neverAskAgainBox = null;
        }
    }

    private class DismissOnTouchDialog extends Dialog {

        public DismissOnTouchDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            //Dismiss this dialog when user press back button
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back counts as skip, so it honors the checkbox and schedules the next popup. The
                // default key handling still follows.
                skip();
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTouchEvent (MotionEvent event) {
            boolean eventConsumed = super.onTouchEvent(event);
            // Dismiss this dialog when user touch outside the dialog's window.
            if (eventConsumed) {
                skip();
            }
            return eventConsumed;
        }
    }

}
