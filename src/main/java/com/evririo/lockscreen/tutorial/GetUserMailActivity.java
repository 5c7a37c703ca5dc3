/*
 * Asks the user for an email address, prefilled from accounts gathered by UserMailCollector and
 * offered as dropdown suggestions. onCreate sets the background, which is a theme drawable picked
 * by orientation under a translucent black layer, and makes the window fullscreen. onStart binds
 * the field, prefills it, and wires the keyboard done action and the skip and OK buttons. onResume
 * prefills again once the permission group is granted and the field is still empty. submitMail
 * saves through UserMailCollector and finishes on success; otherwise it shows an error toast.
 */
package com.evririo.lockscreen.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.ui.utils.SystemUiImmersiveController;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;
import com.handmark.pulltorefresh.library.internal.ViewCompat;

public class GetUserMailActivity extends BaseActivity {
    private static final String TAG = GetUserMailActivity.class.getSimpleName();
    /**
     * Assigned in onStart; onResume and submitMail read it and rely on the lifecycle running
     * onStart first.
     */
    private AutoCompleteTextView userMailField;

    /**
     * Requests the GET_USER_MAIL_ACTIVITY group only while it is not reported as granted, so taps
     * after granting do nothing.
     */
    private View.OnClickListener permissionRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionRequester permissionRequester = PermissionRequester.getInstance();
            if (!permissionRequester.areGroupGranted(PermissionsGroup.GET_USER_MAIL_ACTIVITY)) {
                permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.GET_USER_MAIL_ACTIVITY);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_user_mail_layout);

        // Set the background views for get user mail activity.
        Drawable[] layers = new Drawable[2];
        // create and add the background drawable.

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layers[0] = AppUtils.loadPreloadDrawable(
                    getResources().getString(R.string.drawable_background_land),
                    Application.getInstance().getThemeManager().getCurrentTheme().getContext());
        } else {
            layers[0] = AppUtils.loadPreloadDrawable(
                    getResources().getString(R.string.drawable_background),
                    Application.getInstance().getThemeManager().getCurrentTheme().getContext());
        }

        // Alpha 0x5F is 95 of 255, about 37% opacity, which darkens the theme background beneath
        // it.
        layers[1] = new ColorDrawable(0x5F000000);

        // Layers are drawn in array order, so the color overlay sits on top of the theme image.
        LayerDrawable drawable = new LayerDrawable(layers);
        View mainView = findViewById(R.id.get_user_mail_main);
        if (mainView != null) {
            ViewCompat.setBackground(mainView, drawable);
        }
        SystemUiImmersiveController.setupFullscreen(mainView, getWindow());
        SystemUiImmersiveController.setTranslucentNavigation(getWindow());
    }

    @Override
    public void onStart () {
        super.onStart();

        // The field is looked up again on every start, and prefillMail resets its text and adapter
        // each time.
        userMailField = (AutoCompleteTextView) findViewById (R.id.user_mail);
        prefillMail();

        // initializing onDone
        this.userMailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitMail();
                }
                // Returning false leaves the done action to the default handling as well.
                return false;
            }
        });

        final boolean shouldPromoteRequest = getApplicationContext().getResources().getBoolean(
                R.bool.should_promote_permissions_request);
        final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // The tap-to-request listener is added only when the promotion resource is false and the
        // device runs Android M or later.
        if (!shouldPromoteRequest && isMarshmallowOrLater) {
            userMailField.setOnClickListener(permissionRequestListener);
        }
        findViewById (R.id.skip_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById (R.id.ok_button).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMail();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean permissionsGroupGranted = PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.GET_USER_MAIL_ACTIVITY);
        // The empty-text check keeps anything the user already typed from being replaced when they
        // return after granting permission.
        if (!getApplicationContext().getResources().getBoolean(R.bool.should_promote_permissions_request) &&
                permissionsGroupGranted && TextUtils.isEmpty(userMailField.getText())) {
            prefillMail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void submitMail() {
        String mail = userMailField.getText().toString();
        // A false result from saveUserMail keeps the activity open with the entered text still in
        // the field.
        if (UserMailCollector.saveUserMail(getApplicationContext(), mail)) {
            finish();
        } else {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before the error toast is shown.
            imm.hideSoftInputFromWindow(userMailField.getWindowToken(), 0);
            Toast.makeText(getApplicationContext(), R.string.bad_mail_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The layout is swapped for a blank View before destruction, which detaches the field and
        // the layered background from the window.
        setContentView(new View(this));
        super.onDestroy();
    }

    public static void launchIfEnabled(final Activity activity) {
        if (activity.getResources().getBoolean(R.bool.collect_user_mail_enable)) {
            Logger.debug(TAG, "sendGetUserMailActivityIntent - Collect User Email Activity!");
            // The intent is built on the application context, which is a non-activity context, so
            // FLAG_ACTIVITY_NEW_TASK is added.
            activity.startActivity(new Intent(activity.getApplicationContext(), GetUserMailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Logger.debug(TAG, "sendGetUserMailActivityIntent - Collect User Email Activity! - FALSEs");
        }
    }

    /**
     * Pre-fill the e-mail collection view with possible values. 
     */
    private void prefillMail () {
        final UserMailCollector.UserMailHolder holder = UserMailCollector.collectAccounts(getApplicationContext());

        // Text is replaced only when a selected mail exists; the selection then moves the cursor
        // to the end of it.
        if (holder.getSelectedMail() != null) {
            userMailField.setText(holder.getSelectedMail());
            userMailField.setSelection(userMailField.getText().length());
        }
        ArrayAdapter<String> suggestionsAdapter = new ArrayAdapter<>(this,
                R.layout.mail_dropdown_dark_item, holder.getMailSuggestions());
        userMailField.setAdapter(suggestionsAdapter);
        // A null dropdown background removes the popup's default background, so the dark item
        // layout alone sets the look.
        userMailField.setDropDownBackgroundDrawable(null);
    }
}
