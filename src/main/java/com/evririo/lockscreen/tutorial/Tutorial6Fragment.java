/*
 * Builds the last tutorial page. It styles the title, four italic subtitles and the start label,
 * then wires the start label as the skip action with the showTermsAndConditions flag. It returns
 * the layout taken from TutorialFactory before clean.
 */
package com.evririo.lockscreen.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;

public class Tutorial6Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TutorialFactory.init(getActivity(), inflater, R.layout.tutorial_6);
        TutorialFactory.applyTypeface(R.id.tutorial_6_title, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        // All four subtitles share the light italic style; only the title and start label use
        // other styles.
        TutorialFactory.applyTypeface(R.id.tutorial_6_subtitle1, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_LIGHT_ITALIC_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_6_subtitle2, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_LIGHT_ITALIC_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_6_subtitle3, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_LIGHT_ITALIC_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_6_subtitle4, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_LIGHT_ITALIC_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_6_start, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);

        // Unlike the earlier pages, this page has no next navigation call, so the start label is
        // its only wired control.
        TutorialFactory.setSkipButton(getActivity(), R.id.tutorial_6_start, Application.getInstance().getComponentProvider().tutorialConfig.showTermsAndConditions.get());

        View layout = TutorialFactory.getLayout();
        TutorialFactory.clean();
        return layout;
    }
}
