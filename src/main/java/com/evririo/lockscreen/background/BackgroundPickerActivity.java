/*
 * Lets the user pick a gallery image, adjust it by rotation, zoom and area selection, and save the
 * selected area as the custom background. On a fresh start the activity posts a launch of the
 * system image picker. The returned URI is loaded through Picasso, capped by the larger screen
 * dimension, and if that load fails the image is decoded straight from its media-store file path.
 * Save runs SaveImageTask, which takes the selected area on the UI thread, writes it in the
 * background, sets RESULT_OK, broadcasts the save action and finishes. Taps toggle an overlay of
 * top and bottom controls, and dragging the image hides it.
 */
package com.evririo.lockscreen.background;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class BackgroundPickerActivity extends BaseActivity {

    public static final String TAG = BackgroundPickerActivity.class.getSimpleName();

    /**
     * Request code for the picker intent; onActivityResult loads an image only for this code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    /**
     * Bundle key that onSaveInstanceState always sets to true, so a recreated activity does not
     * open the picker a second time.
     */
    private static final String LAUNCH_GALLERY_KEY = "launch_gallery_extra";

    private SelectedImageView imageView;
    private Button saveButton;
    private Button cancelButton;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    /**
     * Counts zoom-in steps still in effect, from 0 to 4. Each in-step passes 1.5 to zoom and each
     * out-step passes 1/1.5, so pairs cancel and the view cannot be zoomed out past its starting
     * scale.
     */
    private int zoomLevel = 0;
    private ControlsOverlay controls;
    private View bottomControls;
    private View topControls;

    /**
     * Picasso holds targets weakly, so this field keeps the anonymous Target reachable until one
     * of its callbacks clears it.
     */
    private Target pendingTarget;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(final View v) {
            Logger.info(TAG, "IMAGE SAVER!!!!!!");
            Logger.info(TAG, "" + Environment.getExternalStorageDirectory().getAbsolutePath());

            final SaveImageTask saveImageTask = new SaveImageTask();
            // On HONEYCOMB and later the task goes to the thread pool executor; older platforms
            // fall back to plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                saveImageTask.execute((Void[]) null);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_picker);
        AppUtils.unlockOrientationIfBigScreen(this);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                return null;
            }
        };

        bottomControls = findViewById(R.id.fullscreen_content_controls_bottom);
        topControls = findViewById(R.id.fullscreen_content_controls_top);

        imageView = (SelectedImageView) findViewById(R.id.background_image_id);

        saveButton = (Button) findViewById(R.id.bp_save_button);
        saveButton.setOnClickListener(saveClickListener);

        cancelButton = (Button) findViewById(R.id.bp_cancel_button);
        // Cancel reopens the picker instead of closing. If the user then backs out of the picker,
        // the non-OK result finishes the activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                launchPicker();
            }
        });

        rotateLeftButton = (ImageButton) findViewById(R.id.button_rotate_left);
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                imageView.rotate(-90);
            }
        });

        rotateRightButton = (ImageButton) findViewById(R.id.button_rotate_right);
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                imageView.rotate(90);
            }
        });

        zoomInButton = (ImageButton) findViewById(R.id.button_zoom_in);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only steps 0 through 3 pass this check, so at most four 1.5x steps can be
                // applied.
                if (zoomLevel < 4.0f) {
                    imageView.zoom(1.5f);
                    zoomLevel++;
                }
            }
        });

        zoomOutButton = (ImageButton) findViewById(R.id.button_zoom_out);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (zoomLevel > 0) {
                    imageView.zoom(1.0f / 1.5f);
                    zoomLevel--;
                }
            }
        });

        controls = ControlsOverlay.create(this, imageView, 2);
        controls.setup();
        controls.setVisibilityListener(new ControlsOverlay.VisibilityListener() {

            // Zero means "not read yet". The values are read on the first call that sees them
            // nonzero, which happens once the views have been laid out.
            private int bottomHeight;
            private int topHeight;
            private int animDuration;
            // The animator listener is registered only once, so it reads this field to act on the
            // latest visibility rather than the value from the call that registered it.
            private boolean currentVisible;

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            public void onVisibilityChanged(final boolean visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    currentVisible = visible;
                    if (bottomHeight == 0) {
                        bottomHeight = bottomControls.getHeight();
                    }
                    if (topHeight == 0) {
                        topHeight = topControls.getHeight();
                    }
                    if (animDuration == 0) {
                        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                        // The top bar only fades, so this listener makes it VISIBLE when a fade-in
                        // starts and GONE when a fade-out ends. Without it, a transparent bar
                        // would stay in the layout and keep receiving touches.
                        topControls.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animation) {

                                if (currentVisible) {
                                    topControls.setVisibility(View.VISIBLE);
                                }

                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                if (!currentVisible) {
                                    topControls.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {

                            }
                        });
                    }
                    // To hide, the bottom bar slides down by its own measured height; to show, it
                    // returns to translation 0.
                    bottomControls.animate().translationY(visible ? 0 : bottomHeight)
                            .setDuration(animDuration);
                    topControls.animate().alpha(visible ? 1 : 0)
                            .setDuration(animDuration);
                } else {
                    // Older platforms have no view animator, so both bars are shown or hidden at
                    // once.
                    bottomControls.setVisibility(visible ? View.VISIBLE : View.GONE);
                    topControls.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });

        if (savedInstanceState == null || !savedInstanceState.getBoolean(LAUNCH_GALLERY_KEY, false)) {
            // open the gallery on a fresh start only, not after a state restore
            ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    launchPicker();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The event is always dispatched to the views first. The method then returns true, so the
        // activity consumes every event.
        super.dispatchTouchEvent(ev);
        // The non-short-circuit OR checks every button. If any button is pressed, the touch
        // belongs to that button and its release must not toggle the overlay.
        boolean dispatch = cancelButton.isPressed() | saveButton.isPressed() | zoomInButton
                .isPressed() | zoomOutButton.isPressed() | rotateLeftButton.isPressed()
                | rotateRightButton.isPressed();
        // While the image area or a handle is being dragged, the first move event hides a visible
        // overlay.
        if (imageView.isDraggingArea() || imageView.isDraggingHandle()) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE && controls.isVisible()) {
                controls.hide();
            }
        }
        // For example, a tap on the image with no button pressed ends in ACTION_UP with dispatch
        // false, so the overlay is shown if hidden and hidden if shown.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && !dispatch) {
            controls.toggle();
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        // Any non-OK result, including a cancelled pick, finishes the activity. An OK result with
        // another request code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    loadImage(imageReturnedIntent.getData());
                    break;
            }
        } else {
            finish();
        }
    }

    private void loadImage(final Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RequestCreator requestCreator =
                BitmapResolver.getInstance().getPicasso().load(uri);
        // The bound is the larger screen side. On a 1080x1920 display the request is resized
        // toward 1920x1920, and onlyScaleDown leaves images already within that bound unscaled. If
        // the metrics are both zero, the image loads at full size.
        if (metrics.heightPixels > 0 || metrics.widthPixels > 0) {
            int size = Math.max(metrics.heightPixels, metrics.widthPixels);
            requestCreator = requestCreator
                    .resize(size, size)
                    .onlyScaleDown();
        } else {
            Logger.warn(TAG, "onActivityResult - cannot resize: metrics=" + metrics);
        }
        pendingTarget = new Target() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                showBitmap(bitmap);
                pendingTarget = null;
            }

            // Fallback path: decode straight from the media-store file path. If that decode gives
            // null, nothing is shown and the activity stays open.
            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {
                Bitmap bitmap = decodeBitmap(uri);
                if (bitmap != null) {
                    showBitmap(bitmap);
                }
                pendingTarget = null;
            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {
            }

            private void showBitmap(final Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
            }
        };

        requestCreator.into(pendingTarget);
    }

    /**
     * Looks up the image's file path in the DATA column of the returned URI and decodes the
     * full-size file with no downscaling. It returns null when BitmapFactory cannot decode the
     * file. The cursor is closed in finally, so it is released on every path.
     */
    @Nullable
    private Bitmap decodeBitmap(final Uri uri) {
        final String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;

        try {
            cursor = TrackedCursor.wrap(getContentResolver().query(uri, filePathColumn, null, null, null));
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);

            return BitmapFactory.decodeFile(picturePath);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Marks that the picker was already launched, so the check in onCreate skips the launch on
        // restore.
        outState.putBoolean(LAUNCH_GALLERY_KEY, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * If no app can handle the pick intent, the error is logged and the activity finishes, since
     * there is nothing to edit.
     */
    private void launchPicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(pickIntent,
                    REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Logger.error( TAG, "", e);
            finish();
        }
    }

    /**
     * Saves the selected area off the UI thread while a modal progress dialog blocks input, then
     * closes the activity.
     */
    private final class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        Bitmap selectedBitmap;


        @Override
        protected void onPreExecute() {
            final Context ctx = BackgroundPickerActivity.this;
            progressDialog = ProgressDialog.show(BackgroundPickerActivity.this,
                    ctx.getString(R.string.please_wait), ctx.getString(R.string.saving_image), true,
                    false);
            // The selected area is taken here on the UI thread, before doInBackground runs, so the
            // background work touches only the resulting bitmap and never the view.
            selectedBitmap = imageView.getSelectedArea();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // Stays false unless a bitmap was selected and saveBitmap returned without throwing.
            // Any exception is logged, and the task still completes.
            Boolean result = false;
            try {
                if (selectedBitmap != null) {
                    BitmapUtils.saveBitmap(getApplicationContext(),
                            selectedBitmap, "custom_background_image");

                    result = true;
                    if (result) {
                        Intent intent = new Intent();
                        // The result is set before the broadcast. The action string is the one
                        // BackgroundReceiver checks for before it applies the custom image.
                        setResult(RESULT_OK, intent);
                        intent.setAction("intent_action_save_background");
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            // The dialog is dismissed and the activity finishes whether or not the save succeeded;
            // the Boolean is not consulted.
            progressDialog.dismiss();
            finish();
        }
    }
}
