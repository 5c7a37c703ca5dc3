/*
 * Builds the third tutorial page, which shows the ring and five labelled icons. It styles the
 * title, the skip and next labels and the five icon captions, sets the ring and icon images, and
 * shows the wifi pin when the boolean resource asks for it. It wires the next label as navigation
 * for page 3 and the skip label with the terms flag from tutorialConfig. As on the other pages,
 * the layout is taken from TutorialFactory before clean is called.
 */
package com.evririo.lockscreen.tutorial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Typefaces;

public class Tutorial3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.tutorial_3, null);
        View view = fragmentLayout;

        Typeface whitneyBook = Typefaces.WhitneyBook.getInstance(getActivity().getApplicationContext());
        Typeface whitneyMedium = Typefaces.WhitneyMedium.getInstance(getActivity()
                .getApplicationContext());
        ((TextView) view.findViewById(R.id.tutorial_3_title)).setTypeface(whitneyBook);
        ((TextView) view.findViewById(R.id.tutorial_3_skip_desc)).setTypeface(whitneyMedium);
        ((TextView) view.findViewById(R.id.tutorial_3_next_label)).setTypeface(whitneyMedium);

        ((TextView) view.findViewById(R.id.icon_camera_text)).setTypeface(whitneyBook);
        ((TextView) view.findViewById(R.id.icon_lock_text)).setTypeface(whitneyBook);
        ((TextView) view.findViewById(R.id.icon_messages_text)).setTypeface(whitneyBook);
        ((TextView) view.findViewById(R.id.icon_phone_text)).setTypeface(whitneyBook);
        ((TextView) view.findViewById(R.id.icon_recent_text)).setTypeface(whitneyBook);

        // init with tutorial_3 must come before every TutorialFactory call below, and the page
        // returned at the end is the layout built by that call.
        TutorialFactory.init(getActivity(), inflater, R.layout.tutorial_3);
        // The title and the five icon captions get SOURCE_PRO_STYLE; the skip and next labels get
        // the bold style, as on pages 2 and 5.
        TutorialFactory.applyTypeface(R.id.tutorial_3_title, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_3_skip_desc, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);
        TutorialFactory.applyTypeface(R.id.tutorial_3_next_label, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE);

        TutorialFactory.applyTypeface(R.id.icon_camera_text, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.icon_lock_text, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.icon_messages_text, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.icon_phone_text, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);
        TutorialFactory.applyTypeface(R.id.icon_recent_text, TutorialFactory.TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE);

        // The same six string-named images as on page 2, again with drawable_icon_unlock on the
        // lock icon.
        TutorialFactory.setPreloadedImage(R.id.tutorial_ring, R.string.drawable_tutorial_ring);
        TutorialFactory.setPreloadedImage(R.id.icon_phone, R.string.drawable_icon_phone);
        TutorialFactory.setPreloadedImage(R.id.icon_messages, R.string.drawable_icon_messages);
        TutorialFactory.setPreloadedImage(R.id.icon_camera, R.string.drawable_icon_camera);
        TutorialFactory.setPreloadedImage(R.id.icon_lock, R.string.drawable_icon_unlock);
        TutorialFactory.setPreloadedImage(R.id.icon_recent, R.string.drawable_icon_recent);

        // Read from a boolean resource, so the wifi pin depends on the resource configuration.
        final boolean showWifi = getResources().getBoolean(R.bool.tutorial_wifi_visible);
        if (showWifi) {
            TutorialFactory.showWifiPin();
        }

        // Page number 3 follows 1 and 2 on the earlier pages.
        TutorialFactory.setNavigationClick(getActivity(), R.id.tutorial_3_next_label, 3);
        // The skip label gets the showTermsAndConditions flag, unlike page 5, which passes false.
        TutorialFactory.setSkipButton(getActivity(), R.id.tutorial_3_skip_desc,
                Application.getInstance().getComponentProvider().tutorialConfig.showTermsAndConditions.get());

        // Fetched before clean so the layout survives the factory being cleared.
        View layout = TutorialFactory.getLayout();
        TutorialFactory.clean();
        return layout;
    }

}
