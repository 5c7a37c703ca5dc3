/*
 * Builds the tutorial's end page, whose content depends on three config flags. When terms must be
 * accepted, it shows the separator, subtitle, linked legal note and a configure link. Then the
 * start label becomes an accept button that saves acceptance in the default preferences and closes
 * the activity. The short/long tutorial flag and the accept flag pick the start label text. The
 * wifi resource picks between hiding the start label and hiding the skip/next row. The panel icons
 * depend on whether the start_angry_birds_variant string matches the package name. showDataUsage
 * toggles the data usage text.
 */
package com.evririo.lockscreen.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.settings.NotificationsControlSettings;
import com.evririo.lockscreen.statistics.GA;

public class Tutorial5Fragment extends Fragment {
    private SharedPreferences sharedPreferences;

    public Tutorial5Fragment() {
        // Taken from the Application singleton because the fragment has no attached activity while
        // its constructor runs.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TutorialFactory.init(getActivity(), inflater, R.layout.tutorial_5);
        TutorialFactory.applyTypeface(R.id.tutorial_5_title, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_5_subtitle, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_5_legal_note, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);

        View separator = TutorialFactory.getLayout().findViewById(R.id.tutorial_5_separator);
        TextView subtitle = (TextView) TutorialFactory.getLayout().findViewById(R.id.tutorial_5_subtitle);
        TextView legalNote = (TextView) TutorialFactory.getLayout().findViewById(R.id.tutorial_5_legal_note);
        Boolean accept = Application.getInstance().getComponentProvider().tutorialConfig.showTermsAndConditions.get();
        // With terms to accept, the separator, subtitle and legal note are shown; without them all
        // three are GONE, so they take no space.
        if (accept) {
            separator.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);

            //noinspection deprecation
            legalNote.setText(Html
                    .fromHtml(getString(R.string.tutorial_end_page_legal_note, getString(R.string.view_use_terms_url), getString(R.string.view_privacy_policy_url))));
            // LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps;
            // without it the links render but cannot be clicked.
            legalNote.setMovementMethod(LinkMovementMethod.getInstance());
            legalNote.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            legalNote.setVisibility(View.GONE);
        }

        // Start label text: short+accept gives the accept string, short without accept gives the
        // long-version start string, long+accept gives the accept string, and long without accept
        // keeps the layout's text with only the bold typeface.
        if (Application.getInstance().getComponentProvider().tutorialConfig.shortTutorial.get()) {
            int textId = accept ? R.string.tutorial_end_page_accept : R.string.tutorial_end_page_start_long_version;
            TutorialFactory.setUnderlinedText(R.id.tutorial_5_start, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE,
                    getResources().getString(textId));
        } else {
            if (accept) {
                TutorialFactory.setUnderlinedText(R.id.tutorial_5_start, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE,
                        getResources().getString(R.string.tutorial_end_page_accept));
            } else {
                TutorialFactory.applyTypeface(R.id.tutorial_5_start, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);
            }
        }

        TutorialFactory.applyTypeface(R.id.tutorial_5_skip_desc, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_5_next_label, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);

        final boolean showWifi = getResources().getBoolean(R.bool.tutorial_wifi_visible);
        // On wifi builds the start label is hidden and the skip/next row stays; otherwise the row
        // is hidden, so only one of the two controls shows.
        if (showWifi) {
            TutorialFactory.showWifiPin();
            TutorialFactory.setTextVisibility(R.id.tutorial_5_start, false);
        } else {
            TutorialFactory.setLayoutVisibility(R.id.tutorial_5_skip_next, false);
        }
        // The configure link is visible only when terms must be accepted.
        TutorialFactory.setTextVisibility(R.id.tutorial_5_configure, accept);

        TextView textView = (TextView) TutorialFactory.getLayout().findViewById(R.id.tutorial_5_configure);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSettings = new Intent(getActivity(), NotificationsControlSettings.class);
                // The extra tells the settings screen it was opened from the tutorial; the
                // analytics event is sent after startActivity.
                toSettings.putExtra("launched_from_tutorial_bundle_key", true);
                startActivity(toSettings);
                GA.getInstance(getContext()).sendTutorialEvent("Configure");
            }
        });

        // Passed false here, and the returned view is only given the accept listener when accept
        // is true.
        View acceptButton = TutorialFactory.setSkipButton(getActivity(), R.id.tutorial_5_start, false);
        if (acceptButton != null && accept) {
            // Set after setSkipButton, so this listener replaces any click listener that call
            // attached, because a View keeps only one.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GA.getInstance(getContext()).sendTutorialEvent("Accept");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getString(R.string.terms_and_conditions_accepted_key), true);
                    // apply writes the acceptance flag asynchronously before the activity
                    // finishes.
                    editor.apply();
                    getActivity().finish();
                }
            });
        }
        TutorialFactory.setNavigationClick(getActivity(), R.id.tutorial_5_next_label, 5);
        TutorialFactory.setSkipButton(getActivity(), R.id.tutorial_5_skip_desc, false);

        TutorialFactory.setPreloadedImage(R.id.pnl_1, R.string.drawable_icon_search);

        // True only when the start_angry_birds_variant string equals this package name exactly;
        // that variant shows quick settings in panel 2 and hides panels 3 to 5.
        boolean angryBirdsIsOn = getResources().getString(R.string.start_angry_birds_variant).equals("com.evririo.angrybirdsstart");
        TutorialFactory.setPreloadedImage(R.id.pnl_2, angryBirdsIsOn?R.string.drawable_icon_quicksettings:R.string.drawable_icon_rss);

        if (angryBirdsIsOn) {
            TutorialFactory.setImageVisibility(R.id.pnl_3, false);
            TutorialFactory.setImageVisibility(R.id.pnl_4, false);
            TutorialFactory.setImageVisibility(R.id.pnl_5, false);
        } else {
            TutorialFactory.setPreloadedImage(R.id.pnl_3, R.string.drawable_icon_facebook);
            TutorialFactory.setPreloadedImage(R.id.pnl_4, R.string.drawable_icon_gallery);
            TutorialFactory.setPreloadedImage(R.id.pnl_5, R.string.drawable_icon_youtube);
        }

        TutorialFactory.setPreloadedImage(R.id.pnl_6, R.string.drawable_icon_player);
        TutorialFactory.setPreloadedImage(R.id.pnl_7, R.string.drawable_icon_quicksettings);

        View layout = TutorialFactory.getLayout();
        TutorialFactory.clean();
        // Uses the layout held in the local after clean, so the data usage text can still be
        // toggled by showDataUsage.
        layout.findViewById(R.id.dataUsageText).setVisibility(Application.getInstance().getComponentProvider().tutorialConfig.showDataUsage.get() ? View.VISIBLE : View.GONE);
        return layout;
    }
}
