/*
 * Chooses the camera shortcut transformer by screen density: low and medium density get a
 * CameraTransformer spanning 210 to 260 degrees, every other density gets a CircleLayoutChild
 * anchored at the animating point. Both receive the camera category's maximum item count.
 */
package com.evririo.lockscreen.ui.orbit;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.utils.Logger;

public class TransformerFactory {

    private static final String TAG = TransformerFactory.class.getSimpleName();


    public static Transformer create(Context context, ChildContainer root, BaseChild animatingPoint, float radiusHeightStartRatio) {
        LayoutTransformer cameraTransformer;

        float scale = radiusHeightStartRatio;
        if (isLowDensity(context)) {
            cameraTransformer = new CameraTransformer(210f, 260f, LeafShortcut.Category.Camera.getMaxItems(), context);
            Logger.debug(TAG, "createCameraTransformer() - return LOW/MEDIUM camera transformer");
        } else {
            Logger.debug(TAG, "createCameraTransformer() - return HIGH/XHDPI camera transformer");
            // Passes the anchor's height times radiusHeightStartRatio, and a horizontal shift of
            // minus a third of its width by integer division.
            cameraTransformer = new CircleLayoutChild(root, animatingPoint.getX(),
                    animatingPoint.getY(),
                    270f, 17f,
                    animatingPoint.getHeight() * scale,
                    LeafShortcut.Category.Camera.getMaxItems(), 0,
                    -animatingPoint.getWidth() / 3);
        }
        return cameraTransformer;
    }

    private static boolean isLowDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Only exact matches of the two bucket constants count as low; any other dpi value returns
        // false.
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                return true;
        }
        return false;
    }
}
