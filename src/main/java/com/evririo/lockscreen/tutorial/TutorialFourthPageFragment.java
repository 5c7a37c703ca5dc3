/*
 * Builds the fourth tutorial page through TutorialFactory's shared static layout. init inflates
 * tutorial_4 into the factory, and the following calls style the texts, point Next at page index
 * 4, set up Skip, load images and show the wifi pin when enabled. The view is taken with getLayout
 * before clean() resets the factory, because afterwards the layout field is null and the font map
 * is empty.
 */
package com.evririo.lockscreen.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.tutorial.TutorialFactory.TUTORIAL_TYPE_FACE;

/**
 * Tutorial page 4 contents
 *
 */
public class TutorialFourthPageFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Loading the tutorial layout by id
    TutorialFactory.init(getActivity(), inflater, R.layout.tutorial_4);

    // Apply the fonts to the page texts
    TutorialFactory.findTextView(R.id.tutorial_4_title, TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
    TutorialFactory.findTextView(R.id.tutorial_4_skip_desc,
        TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);
    TutorialFactory.findTextView(R.id.tutorial_4_next_label,
        TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);
    // Index 4 is the fifth pager position.
    TutorialFactory.setNavigationClick(getActivity(), R.id.tutorial_4_next_label, 4);
    // When the terms feature flag is on, Skip is set to GONE along with its description and
    // separator views.
    TutorialFactory.setSkipButton(getActivity(), R.id.tutorial_4_skip_desc, Application.getInstance().getComponentProvider().featureFlags.termsAndConditionsEnabled.get());

    TutorialFactory.setPreloadedImage(R.id.tutorial_4_lock, R.string.drawable_tutorial_lock);
    TutorialFactory.setPreloadedImage(R.id.icon_recent, R.string.drawable_icon_recent);
    TutorialFactory.setPreloadedImage(R.id.tutorial_4_plus_1_ring, R.string.drawable_ring);

    if(getResources().getBoolean(R.bool.tutorial_wifi_visible)) {
      TutorialFactory.showWifiPin();
    }

    RelativeLayout tutorialPage = (RelativeLayout) TutorialFactory.getLayout();
    // clean() also empties the shared font map, so each page must call init again before styling.
    TutorialFactory.clean();

    return tutorialPage;
  }
}
