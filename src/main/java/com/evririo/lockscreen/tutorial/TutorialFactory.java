package com.evririo.lockscreen.tutorial;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;

import java.util.HashMap;

/**
 * Factory class that handles common tutorial element display
 *
 */
public class TutorialFactory {

    private static final String TAG = TutorialFactory.class.getSimpleName();

    /**
     * The single layout for the page being built. It is set by init() and cleared by clean().
     * Every other method dereferences it, so call them only between those two calls.
     */
    private static View mLayout = null;

    /**
     * Keyed by the style string of TUTORIAL_TYPE_FACE. It is refilled by each init() and emptied
     * by clean().
     */
    private static HashMap<String, Typefaces> fontFaces = new HashMap<String, Typefaces>();

    /**
     * Enum to define type face style used for a font.
     *
     */
    public static enum TUTORIAL_TYPE_FACE {
        /**
         * toString() gives the fontFaces key, so the style strings must stay distinct.
         */
        SOURCE_PRO_STYLE("source_pro"), SOURCE_PRO_LIGHT_ITALIC_STYLE("source_pro_light"), SOURCE_PRO_BOLD_STYLE(
                "source_pro_bold");
        private String mStyle;

        TUTORIAL_TYPE_FACE(String style) {
            mStyle = style;
        }

        @Override
        public String toString() {
            return mStyle;
        }
    }

    /**
     * Loading the tutorial layout by calling init() once each layout display allowing one instance
     * reuse.
     */
    public static void init(final Activity activity, LayoutInflater inflater, int layout) {
        // Inflated without a parent, so the root's XML layout params take effect only once the
        // fragment's container adds it.
        mLayout = inflater.inflate(layout, null);
        activity.getApplicationContext();

        // Build and load all the fonts used by the tutorial activity
        // Build the typeface used for the font
        Typefaces sourceProFontFamily = Typefaces.WhitneyBook;

        Typefaces sourceProLightFontFamily = Typefaces.WhitneyLightItalic;
        Typefaces sourceProBoldFontFamily = Typefaces.WhitneyMedium;

        // Falls back to the regular face so bold-styled texts still get a font.
        if (sourceProBoldFontFamily == null) {
            sourceProBoldFontFamily = sourceProFontFamily;
        }

        // Map the style to the appropriate typeface, so it will be shared by same style tutorial page.
        fontFaces.put(TUTORIAL_TYPE_FACE.SOURCE_PRO_STYLE.toString(), sourceProFontFamily);
        fontFaces.put(TUTORIAL_TYPE_FACE.SOURCE_PRO_LIGHT_ITALIC_STYLE.toString(), sourceProLightFontFamily);
        fontFaces.put(TUTORIAL_TYPE_FACE.SOURCE_PRO_BOLD_STYLE.toString(), sourceProBoldFontFamily);
    }

    /**
     * Handling the navigation between pages.
     */
    public static View setNavigationClick(final Activity activity, int objectId,
            final int page) {

        // page is a ViewPager index. The pager is looked up at click time, not captured here.
        // Returns null, with no listener set, when the id is not in the current layout.
        View clickObject = mLayout.findViewById(objectId);

        if (clickObject != null) {
            clickObject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ViewPager viewPager = ((ViewPager) activity.findViewById(R.id.page_content));
                    viewPager.setCurrentItem(page, true);
                }
            });

        }

        return clickObject;

    }

    /**
     * Handle the skip button: shows or hides it together with its description and separator,
     * and finishes the activity on click.
     *
     * @return View that holds the button skip
     */
    public static View setSkipButton(final Activity activity, int objectId, boolean shouldBeRemoved) {

        View clickObject = mLayout.findViewById(objectId);

        if (clickObject != null) {
            // The skip label, its description and its separator are shown or hidden together. Ids
            // missing from the current layout are ignored.
            int[] viewsIdsToBeRemoved = new int[] {
                    objectId,
                    R.id.tutorial_1_skip_desc,
                    R.id.tutorial_separator
            };
            for (int id : viewsIdsToBeRemoved) {
                View viewToBeUpdated = mLayout.findViewById(id);
                if (viewToBeUpdated != null) {
                    viewToBeUpdated.setVisibility(shouldBeRemoved ? View.GONE : View.VISIBLE);
                }
            }

            clickObject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This goes through TutorialActivity.finish(), which may keep the activity
                    // open until terms are accepted.
                    activity.finish();

                }
            });
        }

        return clickObject;

    }

    /**
     * Setting a specific EditText styled font at runtime.
     *
     * @return View that encapsulate the {@link TextView}
     */
    public static TextView findTextView(int objectId, TUTORIAL_TYPE_FACE styleName) {

        // Returns null when the id is absent; applyTypeface tolerates that.
        TextView textObject = (TextView) mLayout.findViewById(objectId);
        applyTypeface(styleName, textObject);

        return textObject;

    }

    public static TextView setTextView(int objectId, TUTORIAL_TYPE_FACE styleName,
            String objectText) {

        TextView textObject = findTextView(objectId, styleName);
        // The id must exist in the current layout, since setText is called on the result.
        textObject.setText(objectText);
        return textObject;
    }

    public static TextView setUnderlinedText(int objectId, TUTORIAL_TYPE_FACE styleName,
            String objectText) {
        TextView textObject = findTextView(objectId, styleName);
        SpannableString content = new SpannableString(objectText);
        // The underline covers the whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textObject.setText(content);
        return textObject;
    }

    /** The text view of that id with the style's typeface; null when the id is absent. */
    public static TextView applyTypeface(int objectId, TUTORIAL_TYPE_FACE styleName) {
        return findTextView(objectId, styleName);
    }

    private static void applyTypeface(TUTORIAL_TYPE_FACE styleName, TextView textObject) {
        // No mapped typeface, as after clean(), leaves the view's current font unchanged.
        Typefaces typeface = fontFaces.get(styleName.toString());
        if (textObject != null && typeface != null) {
            textObject.setTypeface(typeface.getInstance(Application.getInstance()));
        }
    }

    /**
     * Set visibility for a TextView object.
     */
    public static TextView setTextVisibility(int objectId, boolean visible) {

        // Unlike setLayoutVisibility, this has no null check, so the id must exist.
        TextView textVisibility = (TextView) mLayout.findViewById(objectId);
        if (visible) {
            textVisibility.setVisibility(View.VISIBLE);
        } else {
            textVisibility.setVisibility(View.GONE);
        }

        return textVisibility;

    }

    /**
     * Set visibility for Layout object.
     */
    public static LinearLayout setLayoutVisibility(int objectId, boolean visible) {

        LinearLayout layoutVisibility = (LinearLayout) mLayout.findViewById(objectId);
        if (layoutVisibility != null) {
            if (visible) {
                layoutVisibility.setVisibility(View.VISIBLE);
            } else {
                layoutVisibility.setVisibility(View.GONE);
            }
        }

        return layoutVisibility;

    }

    /**
     * Handling specific ImageView resource set from application resources
     */
    public static void setPreloadedImage(int objectId, int resourceId) {

        ImageView imageViewObject = (ImageView) mLayout.findViewById(objectId);

        if (imageViewObject != null) {
            // set the resource for imageView.
            Drawable drawable = AppUtils.loadPreloadDrawableDefault(Application.getInstance()
                    .getResources()
                    .getString(resourceId));

            Logger.debug(TAG,
                    "ImageViewSetResourceFromPreLoadImages() - set the resource alpha to 255! " + resourceId);

            if (drawable != null) {
                // Forces full opacity, 255 of 255. A null drawable is still set, which clears the
                // image.
                drawable.setAlpha(255);
            }
            imageViewObject.setImageDrawable(drawable);

        }

    }

    /**
     * Handling ImageView objects visibility.
     */
    public static void setImageVisibility(int objectId, boolean visibility) {

        ImageView imageViewObject = (ImageView) mLayout.findViewById(objectId);

        if (imageViewObject != null) {
            imageViewObject.setVisibility(visibility ? View.VISIBLE : View.GONE);

        }

    }

    public static View showWifiPin() {

        // Needs the pin view in the current layout; it is never hidden here.
        View wifiPin = mLayout.findViewById(R.id.progress_wifi_extra_pin);
        wifiPin.setVisibility(View.VISIBLE);

        return wifiPin;

    }

    /**
     * Provide the internal layout to the tutorial activity.
     *
     * @return {@link View} of the tutorial
     */
    public static View getLayout() {

        // Callers must take the layout before clean() clears it.
        return mLayout;

    }

    /**
     * Clean tutorial activities object references and release them for garbage collector.
     */
    public static void clean() {
        // reset the layout object
        mLayout = null;
        fontFaces.clear();
    }

}
