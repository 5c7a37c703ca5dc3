/*
 * Builds the second tutorial page from the tutorial_2 layout through the same TutorialFactory
 * sequence. It calls init, shows the wifi pin when configured, sets typefaces for the title, skip
 * and next labels, and wires next navigation as page 2 plus the skip action. It then sets six
 * preloaded images and finishes with getLayout and clean.
 */
package com.evririo.lockscreen.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;

public class Tutorial2Fragment extends Fragment {
    /**
     * Lists the same five icon ids that receive preloaded images at the end of onCreateView.
     */
    private int iconIds[] = { R.id.icon_recent, R.id.icon_camera, R.id.icon_messages, R.id.icon_phone,
            R.id.icon_lock };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.tutorial_2, null);
        TutorialFactory.init(getActivity(), inflater, R.layout.tutorial_2);

        // tutorial_wifi_visible is a boolean resource, so its value comes from the resource
        // configuration and not from tutorialConfig.
        final boolean showWifi = getResources().getBoolean(R.bool.tutorial_wifi_visible);
        if (showWifi) {
            TutorialFactory.showWifiPin();
        }

        TutorialFactory.applyTypeface(R.id.tutorial_2_title, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_2_skip_desc, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_2_next_label, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);

        // Page 2 here matches the position used by the other pages: 1, 3 and 5.
        TutorialFactory.setNavigationClick(getActivity(), R.id.tutorial_2_next_label, 2);
        // The skip action takes the showTermsAndConditions flag from tutorialConfig, as on pages
        // 1, 3 and 6.
        TutorialFactory.setSkipButton(getActivity(), R.id.tutorial_2_skip_desc,
                Application.getInstance().getComponentProvider().tutorialConfig.showTermsAndConditions.get());

        // Each image is named by a string resource id, not a drawable id; the lock icon is given
        // drawable_icon_unlock.
        TutorialFactory.setPreloadedImage(R.id.tutorial_ring, R.string.drawable_tutorial_ring);
        TutorialFactory.setPreloadedImage(R.id.icon_phone, R.string.drawable_icon_phone);
        TutorialFactory.setPreloadedImage(R.id.icon_messages, R.string.drawable_icon_messages);
        TutorialFactory.setPreloadedImage(R.id.icon_camera, R.string.drawable_icon_camera);
        TutorialFactory.setPreloadedImage(R.id.icon_lock, R.string.drawable_icon_unlock);
        TutorialFactory.setPreloadedImage(R.id.icon_recent, R.string.drawable_icon_recent);

        View layout = TutorialFactory.getLayout();
        TutorialFactory.clean();
        return layout;
    }

}
