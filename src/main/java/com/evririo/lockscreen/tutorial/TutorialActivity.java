/*
 * Runs a paged tutorial in a ViewPager whose adapter builds one fragment per position, with five
 * or six pages depending on the tutorial_wifi_visible resource. onCreate reads the intent extras
 * and, when the terms feature is on, may open straight on the last page. onResume may hand off to
 * SecurityService and close, then repaints the layered background. Back steps one page left and
 * calls finish on the first page; finish closes only under the terms rule and then resets one-time
 * preference flags.
 */
package com.evririo.lockscreen.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.activities.BaseFragmentActivity;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.ui.utils.SystemUiImmersiveController;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;

public class TutorialActivity extends BaseFragmentActivity {

    private static final String TAG = TutorialActivity.class.getName();

    View view;

    ViewPager viewPager = null;

    /**
     * Whether the collect email step should be used.
     */
    private boolean shouldUseCollectEmail = true;
    /**
     * Read from the extra "launched_from_settings_bundle_key"; when true, onCreate never jumps to
     * the last page.
     */
    private boolean launchedFromSettings = false;

    /**
     * Assigned in onCreate and read by finish, so finish relies on onCreate having run first.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        view = findViewById(R.id.tutorial_main);
        com.handmark.pulltorefresh.library.internal.ViewCompat.setBackground(view, Application.getInstance().getThemeManager().getCurrentTheme().getBackgroundDrawable());

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public Fragment getItem(
                    final int position) {

                Fragment fragment = null;

                // Each position gets a new fragment instance; position 3 is
                // TutorialFourthPageFragment, and any position outside 0 to 5 yields null.
                switch (position) {

                case 0:
                    fragment = new Tutorial1Fragment();
                    break;
                case 1:
                    fragment = new Tutorial2Fragment();
                    break;
                case 2:
                    fragment = new Tutorial3Fragment();
                    break;
                case 3:
                    fragment = new TutorialFourthPageFragment();
                    break;
                case 4:
                    fragment = new Tutorial5Fragment();
                    break;
                case 5:
                    fragment = new Tutorial6Fragment();
                    break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                // With tutorial_wifi_visible true the pager holds 6 pages (positions 0 to 5),
                // otherwise 5 (positions 0 to 4).
                int amountOfPages = 0;
                if(getResources().getBoolean(R.bool.tutorial_wifi_visible)) {
                    amountOfPages = 6;
                } else {
                    amountOfPages = 5;
                }
                return amountOfPages;
            }
        };

        viewPager = ((ViewPager) findViewById(R.id.page_content));
        viewPager.setAdapter(adapter);
        // Without extras the field defaults stay: shouldUseCollectEmail true and
        // launchedFromSettings false.
        Bundle passedBundle = getIntent().getExtras();
        if (passedBundle != null) {
            boolean shouldCollectEmail = passedBundle.getBoolean("should_use_collect_email");
            Logger.debug(TAG, "onCreate() - shouldCollectEmail = " + shouldCollectEmail);
            shouldUseCollectEmail = shouldCollectEmail;
            launchedFromSettings = passedBundle.getBoolean("launched_from_settings_bundle_key");
        }
        // The last-page jump is considered only when the terms feature flag is on and the screen
        // was not opened from settings.
        if (!Application.getInstance().getComponentProvider().featureFlags.termsAndConditionsEnabled.get()
                || launchedFromSettings) {
            //"Terms and conditions" are disabled. Not in the launch flow.
        } else {
            boolean termAccepted = mPreferences.getBoolean(getString(R.string.terms_and_conditions_accepted_key), false);
            // The jump needs the key to exist and hold false, so a first run with no key starts on
            // page 0; with 6 pages, getCount() - 1 makes it open on position 5.
            if (mPreferences.contains(getString(R.string.terms_and_conditions_accepted_key)) && !termAccepted) {
                viewPager.setCurrentItem(adapter.getCount() - 1);
            }
        }

        // Runs after the adapter is set, so fullscreen applies to the populated pager.
        SystemUiImmersiveController.setupFullscreen(viewPager, getWindow());
        SystemUiImmersiveController.setTranslucentNavigation(getWindow());
    }

    @Override
    public void onResume() {
        super.onResume();

        // With TalkBack on, SecurityService is launched and the activity finishes; since there is
        // no return, updateBackground still runs afterwards.
        if (AppUtils.isAccessibilityTalkBackEnabled(getApplicationContext())) {
            Logger.debug(TAG, "Tutorial  onCreate() access ");
            Application.getInstance();
            SecurityService.launch(getApplicationContext());
            finish();
        }

        // Runs on every resume, so the drawable follows the orientation current at that time.
        updateBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Updates the background image according to the orientation, with a dark overlay on top.
     */
    @SuppressLint("NewApi")
    private void updateBackground() {
        if (view == null) {
            view = findViewById(R.id.tutorial_main);
        }
        ImageView background = (ImageView)view.findViewById(R.id.background_layout);

        // The string resource names a drawable, loaded from the current theme's package, with
        // separate landscape and portrait names.
        Drawable backgroundDrawable = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
            AppUtils.loadPreloadDrawable(
                    getResources().getString(R.string.drawable_background_land),
                    Application.getInstance().getThemeManager().getCurrentTheme().getPackageName()) :
            AppUtils.loadPreloadDrawable(
                    getResources().getString(R.string.drawable_background),
                    Application.getInstance().getThemeManager().getCurrentTheme().getPackageName());

        Drawable drawables[] = new Drawable[2];
        drawables[0] = backgroundDrawable;
        // In ARGB, 0x5F gives an alpha of 95 out of 255 on black, about 37% darkening;
        // LayerDrawable draws index 0 first, so this layer covers the image.
        ColorDrawable colorDrawable = new ColorDrawable(0x5F000000);
        drawables[1] = colorDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        background.setImageDrawable(layerDrawable);
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left with animation; only on position 0 does it call finish.
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition-1, true);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Holds the terms feature flag value, not whether the user accepted.
        Boolean isTermsAccepted = Application.getInstance().getComponentProvider().featureFlags.termsAndConditionsEnabled.get();
        boolean termAccepted = mPreferences.getBoolean(getString(R.string.terms_and_conditions_accepted_key), false);

        // With the flag on and acceptance not stored as true, finish does nothing, so neither back
        // on the first page nor a skip button closes the screen.
        if (!isTermsAccepted || termAccepted) {
            // Missing keys read as true for loading and false for what's new, so the cleanup below
            // runs on a first close.
            boolean runUpdate = mPreferences.getBoolean("is_need_to_display_loading", true);
            boolean showWhatsNew = mPreferences.getBoolean("show_whatsnew", false);
            // super.finish() is called before the preference writes; the writes still run because
            // finishing is not immediate.
            super.finish();
            if (runUpdate || showWhatsNew) {
                SharedPreferences.Editor spe = mPreferences.edit();
                if (isTermsAccepted && !mPreferences.contains(getString(R.string.terms_and_conditions_accepted_key))) {
                    spe.putBoolean(getString(R.string.terms_and_conditions_accepted_key), false);
                }
                // Both flags are cleared in one apply(), so later closes skip this block until
                // another caller sets either flag again.
                spe.putBoolean("is_need_to_display_loading", false);
                spe.putBoolean("show_whatsnew", false);
                spe.apply();
            }
        }
    }

    @Override
    public void onDestroy() {
        // An empty content view and nulled fields drop this activity's references to the pager and
        // its layout before super.onDestroy().
        setContentView(new View(this));
        view = null;
        viewPager = null;
        super.onDestroy();

    }


    /**
     * Get an Intent for this tutorial activity.<br>
     * This {@link Intent} will have it's {@link Intent#FLAG_ACTIVITY_NEW_TASK new task} flag on,
     * <b>use it only when you want to launch a new task</b>
     *
     */
    public static Intent createIntent(Context context, boolean shouldCollectEmail) {
        // Only "should_use_collect_email" is put here, so launched_from_settings reads as false in
        // onCreate.
        Intent intent = new Intent(context, TutorialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("should_use_collect_email", shouldCollectEmail);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
