/*
 * Provides the lock-screen gallery plugin: one screen per saved image plus a final screen for
 * adding images, all gated on the gallery permission group. The image count and each image's path,
 * id and angle live in the "personal_images" preferences. initializeFromSettings reads the count,
 * and updatePluginState rebuilds mImageDataList from the indexed keys, so the list is current only
 * after that call. getChild turns a screen index into either a single-tile ListChild backed by
 * ImageAdapter or the add-image child. mNeedToCallStoragePermission moves through
 * PermissionPluginState on click, expand and collapse, and decides when an expand should request
 * the permission instead of expanding.
 */
package com.evririo.lockscreen.plugins.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.PluginViews;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionPluginState;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal gallery plugin class.
 */
public class PersonalGalleryPlugin extends AbstractPlugin implements View.OnClickListener {

    private static final String TAG = PersonalGalleryPlugin.class.getSimpleName();
    /**
     * Filled only by updatePluginState and guarded by the synchronized methods. Its size can
     * differ from mImageCount: right after construction the count has been read but the list is
     * still empty.
     */
    private final List<ImageData> mImageDataList = new ArrayList<ImageData>();
    private int mImageCount = 0;
    /**
     * Tracks the storage permission request. It is advanced by nextStateOnExpand and
     * nextStateOnCollapse, and set directly when a click requests the permission.
     */
    private PermissionPluginState mNeedToCallStoragePermission = PermissionPluginState.PERMISSION_NEVER_CHECKED;
    /**
     * Set by onPause and cleared by onResume; onCollapse reads it to skip the permission state
     * change while paused.
     */
    private boolean mIsPaused = false;

    private SharedPreferences mPersonalGalleryPref = null;
    private final PermissionRequester mPermissionsManager;

    public PersonalGalleryPlugin(final Context context) {
        super(context);
        mPermissionsManager = PermissionRequester.getInstance();
        mPersonalGalleryPref = getPersonalGallerySharedPreferences(getContext());
        initializeFromSettings();
    }

    /**
     * Get gallery shared pref.
     * @param context - context
     * @return gallery shared pref
     */
    public static SharedPreferences getPersonalGallerySharedPreferences(final Context context) {
        // Every read of image data in this class goes through this private file, opened with
        // MODE_MULTI_PROCESS.
        return context.getSharedPreferences("personal_images",
                                            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void update(final int screen, final boolean refreshImmediately) {
    }

    @Override
    public INotification getNotification(final int screen) {
        return null;
    }

    @Override
    public void unlock(final int screen) {
    }

    @Override
    public synchronized String getScreenInfo(final int screen) {
        // Screens past the last image, including the add-image screen, get a prompt string. The
        // file name is the text after the last '/', or the whole path if there is none, because
        // lastIndexOf then gives -1 and substring(0) is used.
        if (screen < mImageDataList.size()) {
            final String path = mImageDataList.get(screen).getPath();
            return path.substring(path.lastIndexOf('/') + 1);
        } else {
            return getContext().getString(R.string.please_add_image);
        }
    }

    @Override
    public String getScreenDescription(final int screen) {
        return getDescription();
    }

    @Override
    public int getScreenCount(final LockerActivity.PluginViewType viewType) {
        // No screens are shown until the gallery permission is granted.
        if (!mPermissionsManager.areGroupGranted(
                PermissionsGroup.GALLERY)) {
            return 0;
        }
        // One extra screen holds the add-image child. Three saved images give four screens, and
        // the last one, index 3, is past the list for getChild and getScreenInfo.
        return mImageCount + 1;
    }

    @Override
    public void initializeFromSettings() {
        // The preferences are fetched again on each call, so the count comes from the latest
        // stored value and not only the one read at construction.
        mPersonalGalleryPref = getPersonalGallerySharedPreferences(getContext());

        if (null == mPersonalGalleryPref) {
            mImageCount = 0;
        } else {
            // A missing key gives 0, which leaves only the add-image screen.
            mImageCount = mPersonalGalleryPref.getInt("image_count", 0);
        }
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.pg_plugin_name);
    }

    @Override
    public String getDescription() {
        return getContext().getString(R.string.pg_plugin_desc);
    }

    @Override
    public synchronized AbstractAnimatedChild getChild(int screen, LockerActivity.PluginViewType viewType) {
        // An image tile is built only when the list already holds this screen, at least one image
        // is stored and the permission is granted. Anything else, such as the last screen, falls
        // to the add-image child.
        if ((mImageDataList.size() > screen) && (0 != mImageCount)
                && mPermissionsManager.areGroupGranted(
                PermissionsGroup.GALLERY)) {
            final ListChild listChild =
                    new ListChild(getContext(), 0, null, new ValueHolder<ConnectionState>(
                            ConnectionState.OK),
                            ContextCompat.getColor(getContext(), R.color.slider_bkg_gellery));

            ImageSize blockSize = getContentBlockSize();
            listChild.clearFlags(1);
            int width = blockSize.width;
            int height = blockSize.height;
            final Configuration config = getContext().getResources().getConfiguration();
            // In landscape the block dimensions are swapped and the width is narrowed
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the new ImageSize takes the old height first and 85% of the old
                // width second, truncated by the cast; for example, a 600 by 400 block becomes
                // ImageSize(400, 510).
                final float scale = 85F / 100F;
                blockSize = new ImageSize(
                        height,
                        (int)(width * scale));
                listChild.onMeasure(blockSize.width, blockSize.height);
                listChild.setFlags(1);
            }
            // Each screen gets its own adapter over a one-element array, so the list shows exactly
            // the image for this screen.
            final ImageAdapter adapter = new ImageAdapter(getContext(), new ImageData[]{mImageDataList.get(screen)},
                    blockSize, screen, getPluginId());
            listChild.setAdapter(adapter);
            listChild.setEmptyChild(PluginViews.createSliderChild(getContext()));
            listChild.setListScrollable(false);
            listChild.setRefreshEnabled(false);
            listChild.setClampEnabled(false);
            return listChild;
        } else {
            return createAddImageChild();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * @return a slider child which allows the user to add a new image
     */
    private AbstractAnimatedChild createAddImageChild() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View contentView = inflater.inflate(R.layout.add_plugin_item, null);
        // Clicks on this view reach onClick below, which either asks for the permission or opens
        // the picker.
        contentView.setOnClickListener(this);
        final TextView screenText = (TextView) contentView.findViewById(R.id.default_screen_text);
        screenText.setText(R.string.add_new_image);
        return new SliderPluginChild(getContext(), contentView);
    }

    @Override
    public void onClick(final View v) {
        final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
        if (currentActivity != null) {
            // The plugin is opened at screen 0 before either branch runs.
            currentActivity.openPlugin(getPluginId(), 0, false);
        }

        final PermissionRequester permissionsManager = PermissionRequester.getInstance();
        if (!permissionsManager.areGroupGranted(
                PermissionsGroup.GALLERY)) {
            Logger.d(TAG, "onClick() - Android M: need to ask STORAGE permission from user!");
            permissionsManager.requestPermissions(PermissionRequestReason.USE_FEATURE,
                    PermissionsGroup.GALLERY);
            // Records that a request was made before the user answered; the next expand or
            // collapse transition starts from this state.
            mNeedToCallStoragePermission = PermissionPluginState.PERMISSION_CHECKED_BEFORE_USER_RESPONSE;
        } else {
            GA.getInstance(getContext())
                    .reportCouponShown(PersonalGalleryPlugin.class.getSimpleName(), "add image");
            final Intent newGalleryIntent = new Intent(Intent.ACTION_VIEW);
            newGalleryIntent.setClass(getContext(),
                    com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity.class);
            // NEW_TASK lets the picker start from the plugin's context, which is not necessarily
            // an Activity.
            newGalleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(newGalleryIntent);
        }
    }

    @Override
    public Intent getSettingsIntent() {
        final Intent intent = new Intent();
        intent.setClass(getContext(),
                com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        return AppUtils.loadPreloadDrawableDefault(
                getContext().getResources().getString(R.string.drawable_gallery_icon));
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return AppUtils.loadPreloadDrawableDefault(
                getContext().getResources().getString(R.string.drawable_icon_gallery_color));
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return AppUtils.loadPreloadDrawableDefault(
                getContext().getResources().getString(R.string.drawable_icon_gallery));
    }

    @Override
    public void onExpand(final SliderChild view) {
        final PermissionRequester permissionsManager = PermissionRequester.getInstance();
        // The state advances on every expand, before it is checked.
        mNeedToCallStoragePermission = mNeedToCallStoragePermission.nextStateOnExpand();

        // Only a never-checked state with the permission missing requests the permission. The
        // plugin is then opened at its current screen and the method returns, skipping
        // super.onExpand and the preference reset.
        if (mNeedToCallStoragePermission == PermissionPluginState.PERMISSION_NEVER_CHECKED
                && !permissionsManager.areGroupGranted(
                PermissionsGroup.GALLERY)) {
            final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
            currentActivity.openPlugin(getPluginId(), getCurrentScreen(), true);
            permissionsManager.requestPermissions(
                    PermissionRequestReason.USE_FEATURE, PermissionsGroup.GALLERY);
            return;
        }
        super.onExpand(view);
        // After each completed expand, this clears the start-gallery, return-screen and set-screen
        // values in the default preferences.
        resetPluginExpanding();
    }

    @Override
    public void onCollapse(SliderChild view) {
        super.onCollapse(view);
        // Closes any open viewer chooser so it does not stay up after the plugin collapses.
        ImageAdapter.dismissChooser();

        // A collapse while paused leaves the permission state unchanged, so only collapses while
        // resumed advance it.
        if (!mIsPaused) {
            mNeedToCallStoragePermission = mNeedToCallStoragePermission.nextStateOnCollapse();
        }

        // Reports the current screen as no longer displayed.
        onScreenDisplayStatusChange(getCurrentScreen(), false);
    }

    @Override
    public void onDestroy(final Activity activity) {
        super.onDestroy(activity);
        // Closes any chooser still attached to the current activity when the plugin is destroyed.
        ImageAdapter.dismissChooser();
    }

    private void resetPluginExpanding() {
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(Application.getInstance()).edit();
        editor.putBoolean("isToStartGallery", false);
        editor.putInt("returnScreenNumber", 0);
        editor.putBoolean("isToSetScreen", false);
        // apply writes asynchronously, so this returns without waiting for the disk write.
        editor.apply();
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean isAllowedByDefault() {
        return Application.getInstance().getComponentProvider()
                .trialPeriodProvider.canDisplayPersonalGallery.get();
    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        // e.g. a package without specification data gives
        // "enable_package_com.evririo.lockscreen.plugins.gallery", because Package.toString()
        // prefixes "package ".
        return "enable_" + getClass().getPackage().toString().replace(" ",
                "_").toLowerCase();
    }

    @Override
    public synchronized void updatePluginState() {
        super.updatePluginState();
        // Pruning runs before the settings are re-read and the list is rebuilt, so the rebuilt
        // list follows whatever image entries remain stored.
        com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter.pruneMissingImages(getContext());
        initializeFromSettings();
        // The list is cleared and refilled within one synchronized call, so getChild and
        // getScreenInfo, synchronized on the same object, never see it half-built.
        mImageDataList.clear();
        for (int i = 0; i < mImageCount; i++) {
            final ImageData imgData = getImageDataAt(i);
            mImageDataList.add(i, imgData);
        }
    }

    /**
     * Gets image data at requested screen.
     * @param screen screen of interest
     * @return image data object
     */
    private ImageData getImageDataAt(final int screen) {
        // Reads the indexed keys filename_i, id_i and angle_i. A missing filename gives a null
        // path, missing numbers give 0, and the title is always null.
        return new ImageData(null,
                mPersonalGalleryPref.getString("filename_" + screen, null),
                mPersonalGalleryPref.getInt("id_" + screen, 0),
                mPersonalGalleryPref.getInt("angle_" + screen, 0));
    }
}
