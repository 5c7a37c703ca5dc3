/*
 * Shows gallery images as fixed-size tiles, loads each bitmap through BitmapResolver, and opens
 * the image in an external viewer on a tap. getView inflates a tile sized to blockSize and asks
 * the resolver for a bitmap. If none is returned, it relies on the ImageViewTarget success
 * callback. Both paths record in loadedPositions whether a position is loaded, and getItemId
 * reports that state. onClick turns the tile's tagged ImageData into a view intent and grants URI
 * access to each matching app. It then either starts the single match or shows a chooser dialog,
 * which dismissChooser can later close by its tag.
 */
package com.evririo.lockscreen.plugins.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.dialog.ChooserDialogFragment;
import com.evririo.lockscreen.plugins.gallery.picker.uri.FileUriBuilder;
import com.evririo.lockscreen.plugins.gallery.picker.uri.ProviderUriProvider;
import com.evririo.lockscreen.plugins.gallery.picker.uri.UriProvider;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.ImageViewTarget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to show images from gallery on the locker screen.
 */
public class ImageAdapter extends ArrayAdapter<ImageData> implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final ImageSize blockSize;
    private int screen;
    private final String pluginId;
    /**
     * Holds the last chooser shown from this adapter, which is dismissed before a new one replaces
     * it.
     */
    private ChooserDialogFragment chooserDialog;

    /**
     * Map of bitmaps loading state, where key = position, value = whether the bitmap is loaded
     */
    private Map<Integer, Boolean> loadedPositions = new HashMap<Integer, Boolean>();

    /**
     * Creates a new ImageAdapter.
     *
     * @param context     The Context
     * @param imageData   List of image data to be resolved and shown by the adapter
     * @param blockSize   The size of image tile
     * @param screen      The screen number
     * @param pluginId    The id of plugin
     */
    public ImageAdapter(final Context context, final ImageData[] imageData,
            final ImageSize blockSize, final int screen, final String pluginId) {

        super(context, 0, imageData);
        this.screen = screen;
        this.blockSize = blockSize;
        this.pluginId = pluginId;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View currentView = convertView;
        // Only a freshly inflated view is sized here; a recycled convertView keeps the size it got
        // when it was first inflated.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.ss_image_child, parent, false);
            currentView.setLayoutParams(new LinearLayout.LayoutParams(blockSize.width, blockSize.height));

            final LinearLayout layout = (LinearLayout) currentView.findViewById(R.id.ss_image_child_layout);
            // The inner layout gets the tile height minus the outer view's vertical padding; for
            // example, 300 with 10 top and 10 bottom gives 280.
            layout.getLayoutParams().height = blockSize.height - currentView.getPaddingBottom() - currentView.getPaddingTop();
        }

        final ImageView imageView = (ImageView) currentView.findViewById(R.id.ss_image_child_image);
        final ImageData data = getItem(position);

        // A new target is made on each call, and its success callback sets this position to true
        // in loadedPositions.
        final ImageViewTarget target = new ImageViewTarget(imageView);
        target.setSuccessListener(createLoadCallback(position));

        // A non-null bitmap is shown at once. With null, the position is recorded as false until
        // the target's callback sets it to true.
        final Bitmap bitmap = BitmapResolver.getInstance().resolveGalleryBitmap(data, blockSize, target);
        final boolean loaded = bitmap != null;
        if (loaded) {
            imageView.setImageBitmap(bitmap);
        }
        // The tag carries the item to onClick, which ignores any view whose tag is not an
        // ImageData.
        currentView.setTag(data);
        currentView.setOnClickListener(this);
        loadedPositions.put(position, loaded);
        return currentView;
    }

    @Override
    public void onClick(final View view) {
        if (view.getTag() instanceof ImageData) {
            // Show image if image view clicked: open plugin and then start an image viewer
            final ImageData data = (ImageData) view.getTag();
            final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.openPlugin(pluginId, 0, false);
            }
            final Intent startIntent = new Intent(Intent.ACTION_VIEW);
            final boolean isProviderStrategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ;
            final UriProvider uriProvider = isProviderStrategy ? new ProviderUriProvider(getContext())
                    : new FileUriBuilder();
            final Uri uri = uriProvider.toUri(data.getPath());
            startIntent.setDataAndType(uri, "image/*");

            final PackageManager pm = getContext().getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(startIntent, 0);
            // Access is granted to every app that can handle the intent before any of them is
            // started or offered in the chooser.
            uriProvider.grantPermissions(uri, matches);

            // A single handler is started directly, with NEW_TASK because the adapter's context is
            // not necessarily an Activity. With no handler nothing is started, but the tap is
            // still reported below.
            if (matches.size() == 1) {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(startIntent);
            } else if (matches.size() > 1) {
                // Both the fragment found by tag and the held reference are dismissed, so only one
                // chooser is shown at a time.
                dismissChooser();

                if (null != chooserDialog) {
                    chooserDialog.dismiss();
                }
                final LockerActivity activity = LockerActivity.getCurrentActivity();
                // Without a current activity there is no fragment manager, so this returns before
                // showing a chooser and before the report below.
                if (activity == null) {
                    return;
                }

                chooserDialog = ChooserDialogFragment.newInstance(matches, uri, "image/*");
                chooserDialog.show(activity.getSupportFragmentManager(), "chooser_gallery");
            }
            GA.getInstance(getContext()).reportCouponShown(PersonalGalleryPlugin.class.getSimpleName(), "view image");
        }
    }

    /**
     * Close chooser dialog if it is present
     */
    public static void dismissChooser() {
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }

        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // Looks up the same tag that onClick uses when showing the chooser, so this static method
        // also finds a dialog opened by another adapter instance.
        final Fragment fragment = supportFragmentManager.findFragmentByTag("chooser_gallery");

        if (fragment instanceof ChooserDialogFragment) {
            ((ChooserDialogFragment)fragment).dismiss();
        }
    }

    private ImageViewTarget.SuccessListener createLoadCallback(final int position) {
        return new ImageViewTarget.SuccessListener() {
            @Override
            public void onSuccess() {
                loadedPositions.put(position, true);
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // Boolean.TRUE.equals treats a position that was never recorded (null) as not loaded.
        // Loaded positions return their index as the id, and all others return -1.
        if (Boolean.TRUE.equals(loadedPositions.get(position))) {
            return position;
        }
        return -1;
    }
}
