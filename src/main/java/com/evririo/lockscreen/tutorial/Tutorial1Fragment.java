/*
 * Builds the first, welcome page of the tutorial by driving TutorialFactory through one sequence:
 * init with the tutorial_1 layout, then per-view typeface and text calls by id, then navigation
 * and skip wiring, then getLayout, then clean. The tutorialConfig.shortTutorial flag swaps in
 * shorter title and skip texts. The tutorial_wifi_visible boolean resource decides whether the
 * wifi pin is shown. A layout listener moves the OK button when it would sit on top of the
 * subtitle.
 */
package com.evririo.lockscreen.tutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.Logger;

public class Tutorial1Fragment extends Fragment {
    private static final String TAG = Tutorial1Fragment.class.getSimpleName();
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate rather than earlier because getActivity() is attached by this point;
        // the default preferences are taken from the application context.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflater.inflate(R.layout.tutorial_1, null);
        TutorialFactory.init(getActivity(), inflater, R.layout.tutorial_1);
        boolean shortVersion = Application.getInstance().getComponentProvider().tutorialConfig.shortTutorial.get();

        // With the short tutorial, the title gets the short welcome string and the typeface in one
        // call; otherwise only the typeface is applied and the text from the layout stays.
        if (shortVersion) {
            String welcomeTitle = getResources().getString(R.string.tutorial_welcome_page_short_title);
            TutorialFactory.setTextView(R.id.tutorial_1_title, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE, welcomeTitle);
        } else {
            TutorialFactory.applyTypeface(R.id.tutorial_1_title, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        }

        // Kept as a final local so the layout listener below can compare its bounds with the OK
        // button's.
        final TextView subtitle = TutorialFactory.applyTypeface(R.id.tutorial_1_subtitle, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);


        TutorialFactory.applyTypeface(R.id.tutorial_1_skip_label, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);

        String shortSkipDesc = null;
        // Same short/long split as the title: short replaces the skip description text, long keeps
        // the layout's text and only restyles it.
        if (shortVersion) {
            shortSkipDesc = getResources().getString(R.string.tutorial_welcome_page_short_skip_desc);
            TutorialFactory.setTextView(R.id.tutorial_1_skip_desc, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE, shortSkipDesc);
        } else {
            TutorialFactory.applyTypeface(R.id.tutorial_1_skip_desc, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        }

        if (getResources().getBoolean(R.bool.tutorial_wifi_visible)) {
            TutorialFactory.showWifiPin();
        }

        // The number 1 is this page's position; the later pages pass 2, 3 and 5 to the same call.
        final View okButton = TutorialFactory.setNavigationClick(getActivity(), R.id.tutorial_1_btn_ok, 1);
        // Overlap can only be judged once layout has measured and placed both views, so the check
        // runs in a global layout listener rather than here.
        okButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Move the button below the subtitle when the two collide
                if (ViewUtils.overlaps(okButton, subtitle)) {
                    Logger.d(TAG, "ok button is overlapping with subtitle");
                    // The cast requires the button's parent to be a RelativeLayout; the BELOW rule
                    // then anchors the button under the subtitle.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.tutorial_1_subtitle);
                    // getDimension returns pixels as a float and the int cast truncates, so 24.75
                    // becomes 24; the value is applied as top padding, not as a margin.
                    int marginTopPx = (int) getContext().getResources().getDimension(R.dimen.tutorial_1_btn_ok_padding_top);
                    okButton.setPadding(0, marginTopPx, 0, 0);
                }
            }
        });
        TutorialFactory.setSkipButton(getActivity(), R.id.tutorial_1_skip_label, Application.getInstance().getComponentProvider().tutorialConfig.showTermsAndConditions.get());

        // The view is taken from the factory before clean, so the returned layout is held here
        // after the factory is cleared.
        View layout = TutorialFactory.getLayout();
        TutorialFactory.clean();
        return layout;
    }


}
