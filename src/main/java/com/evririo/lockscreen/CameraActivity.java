/*
 * Runs a full-screen camera that saves photos into a StartImages folder under the public Pictures
 * directory and shows the newest one as a tappable thumbnail. The camera is opened in onCreate and
 * onResume and released in onPause. A tap on the capture button calls takePicture, whose callback
 * restarts the preview and hands the JPEG bytes to SaveImageTask. That task rotates and writes the
 * image off the UI thread, then registers it with the MediaStore and refreshes the thumbnail,
 * which updatePhotoPreview finds by querying the MediaStore for paths containing StartImages.
 */
package com.evririo.lockscreen;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.ui.CameraPreview;
import com.evririo.lockscreen.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends BaseActivity implements
        Handler.Callback, View.OnClickListener, RotationListener.RotationCallback {

    private Uri lastPhotoUri;
    private Handler mHandler;
    private RotationListener orientationHelper;

    private Camera camera;
    private int cameraId;
    private CameraPreview cameraPreview;
    private FrameLayout previewContainer;
    private ImageButton captureButton;
    private ImageView photoPreview;
    /**
     * Only the capture branch of onClick reads this flag; it starts true so the first tap can
     * capture.
     */
    private boolean readyToCapture = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);
        // openCamera returns null when no camera can be opened, and the activity then closes
        // before any view is wired up.
        camera = openCamera();
        if (camera == null) {
            finish();
            return;
        }
        // Exposure settings are best effort: a device that rejects them only logs the exception,
        // and the preview still starts with default parameters.
        try {
            Camera.Parameters params = camera.getParameters();
            params.setAutoExposureLock(false);

            params.setExposureCompensation(1);
            camera.setParameters(params);
        }
        catch(Exception ex) {
            Logger.i("CameraActivity", "Error: "+ex);
        }

        cameraPreview = new CameraPreview(this, camera, cameraId);
        cameraPreview.setWillNotDraw(true);
        previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
        previewContainer.addView(cameraPreview);

        captureButton = (ImageButton) findViewById(R.id.capture_button);
        captureButton.setOnClickListener(this);

        photoPreview = (ImageView) findViewById(R.id.photo_preview);
        photoPreview.setOnClickListener(this);

        // The rotation listener is created here but only enabled by the delayed message that
        // onResume posts.
        orientationHelper = new RotationListener(this).setCameraId(cameraId);
        mHandler = new Handler(this);
    }

    public void onPause() {
        super.onPause();
        // Releasing through the preview and clearing the field makes openCamera in onResume open a
        // new camera instead of returning the released one.
        cameraPreview.releaseCamera();
        camera = null;
        // Dropping a pending message 1 keeps a pause that comes within 500 ms of resume from
        // enabling the listener after it was disabled.
        mHandler.removeMessages(1);
        orientationHelper.disable();
        Logger.d("CameraActivity", "onPause");
    }

    public void onResume() {
        super.onResume();
        Logger.d("CameraActivity", "onResume");
        // The thumbnail is refreshed on each resume so it reflects the current MediaStore
        // contents.
        updatePhotoPreview();
        camera = openCamera();
        if (camera == null)
        {
            finish();
            return;
        }

        cameraPreview.setCamera(camera);

        // Orientation tracking starts half a second after resume, through handleMessage.
        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean result = true;
        // Returning false for any other code lets the Handler fall back to its own handleMessage.
        switch (message.what) {
            case 1:
                orientationHelper.enable();
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.capture_button:
                // A null camera means the activity is paused or opening failed, so taps are
                // ignored.
                if (readyToCapture && camera != null)
                {
                    camera.takePicture(shutterCallback, null,
                            pictureCallback);
                    // Set back to true in onPostExecute, once the save has ended, saved or not.
                    readyToCapture = false;
                }
                break;
            case R.id.photo_preview:
                // lastPhotoUri stays null until updatePhotoPreview finds a matching image, so the
                // tap does nothing when there is none.
                if (lastPhotoUri != null)
                {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(lastPhotoUri, "image/*");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRotationChanged(int angle) {
        // Only the two buttons rotate with the device; the preview surface is not animated.
        ObjectAnimator a1 = ObjectAnimator.ofFloat(findViewById(R.id.capture_button), "rotation", angle);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(findViewById(R.id.photo_preview), "rotation", angle);
        a1.start();
        a2.start();
    }
    
    private void insertImageIntoMediaStore(Uri target, String imagePath, int orientation) {
        // From Android 10 on, the MediaStore refuses a _data path from the app: the media scanner
        // adds the saved file instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(this, new String[] {imagePath}, new String[] {"image/jpeg"}, null);
            return;
        }
        // Below Android 10 the row is inserted directly with the file path, the angle from
        // onPostExecute and the current time; DATE_TAKEN is the column updatePhotoPreview sorts on
        // to find the newest photo.
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        getContentResolver().insert(target, values);
        Logger.d("CameraActivity", "insertSelfie " + orientation);
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            // The camera stops its preview after takePicture, so it is restarted here before the
            // slower save runs in the background.
            CameraActivity.this.camera.startPreview();
            new SaveImageTask().execute(data);
        }
    };

    private class SaveImageTask extends AsyncTask<byte[], Void, String>
    {
    	/**
    	 * Written on the background thread in saveImage and read in onPostExecute, which AsyncTask
    	 * runs after doInBackground completes; stays 0 if reading the EXIF data fails.
    	 */
    	private int exifOrientation = 0;

        @Override
        protected String doInBackground(byte[]... data)
        {
            return saveImage(data);
        }

        protected String saveImage(byte[]... data)
        {
            File photo = null;
            boolean success = false;
            try
            {
                // If the folder cannot be created, createOutputFile returns null, the
                // FileOutputStream constructor then throws, and the catch below makes the task
                // return null.
                photo = createOutputFile();
                Bitmap temp = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
                Bitmap bitmap = temp;
                // The modulo folds full turns away, so a reported 450 becomes 90; a zero angle
                // skips the rotated copy entirely.
                int angle = orientationHelper.getRotation() % 360;
                if (angle != 0)
                {
                    Matrix m = new Matrix();
                    m.postRotate(angle);
                    bitmap = Bitmap.createBitmap(temp, 0,0, temp.getWidth(), temp.getHeight(), m, false);
                    // createBitmap may return the source itself, so the source is recycled only
                    // when a separate copy was made.
                    if (bitmap != temp)
                    {
                        temp.recycle();
                    }
                }
                final FileOutputStream out = new FileOutputStream(photo);
                // success follows only the result of compress: a later failure reading EXIF still
                // returns the path, because success is already true.
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                ExifInterface exif = new ExifInterface(photo.toString());

                exifOrientation = exif.getAttributeInt(
    	                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
            return success ? photo.getAbsolutePath() : null;
        }

        @Override
        protected void onPostExecute(String fileName)
        {
            if (fileName != null)
            {
        		int orientation = 0;
	            // Maps the EXIF constant to degrees, so ORIENTATION_ROTATE_90 gives 90;
	            // ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any other value give 0.
	            switch (exifOrientation)
	            {
		            case ExifInterface.ORIENTATION_ROTATE_90:
		            	orientation = 90;
		            	break;
		            case ExifInterface.ORIENTATION_ROTATE_180:
		            	orientation = 180;
		            	break;
		            case ExifInterface.ORIENTATION_ROTATE_270:
		            	orientation = 270;
		            	break;
		            case ExifInterface.ORIENTATION_NORMAL: // fall-through
		            default:
		            	orientation = 0;
		            	break;
	            }
	            Logger.i("CameraActivity", "--> Inserted Image Orientation: " + orientation);
                insertImageIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileName, orientation);
                updatePhotoPreview();
                Logger.d("CameraActivity", "onPostExecute");
            }
            readyToCapture = true;
        }
    }

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            final AudioManager mgr = (AudioManager) getSystemService(
                    Context.AUDIO_SERVICE);
            mgr.playSoundEffect(4);
        }
    };

    /**
     * Finds the most recent image whose stored path contains StartImages, newest DATE_TAKEN first,
     * and shows its micro thumbnail; lastPhotoUri is reset first so it stays null when nothing
     * matches.
     */
    private void updatePhotoPreview()
    {
    	Bitmap bitmap = null;
    	int angle = 0;
    	lastPhotoUri = null;
    	Cursor cursor = null;
    	try
    	{
    		String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media._ID
            };
    		// With % on both sides the LIKE pattern matches StartImages anywhere in the stored
    		// path, not only as the folder name.
    		String query = MediaStore.Images.Media.DATA + " like ?" + " ";
            String searchStringParameter = "%StartImages%";
    		String[] parameters = new String[]{
                    searchStringParameter
            };
            String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, query, parameters, order);
    		if (cursor != null && cursor.moveToFirst())
    		{
                int fileIDColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                int fileID = cursor.getInt(fileIDColumnIndex);
    			// The content URI is the external images URI with the row id appended, so id 42
    			// gives that URI followed by /42; this is what a tap on the preview opens.
    			lastPhotoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(fileID));
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                        getContentResolver(), fileID, MediaStore.Images.Thumbnails.MICRO_KIND, null);

                int indexAngle = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                angle = cursor.getInt(indexAngle);
                Logger.d("CameraActivity", "MediaStore.Images.Media.ORIENTATION " + angle);
    		}
    	}
    	finally
    	{
    		// finally closes the cursor even when the query or thumbnail lookup throws; the
    		// exception still reaches the caller, since nothing catches it.
    		if (cursor != null) cursor.close();
    	}
    	Logger.d("CameraActivity", "updatePhotoPreview");
        // A null bitmap clears the thumbnail when no image was found, and fitPreviewBitmap then
        // does nothing.
        photoPreview.setImageBitmap(bitmap);
    	fitPreviewBitmap(angle, bitmap);
    }
    
    /**
     * Computes a center-crop matrix: the bitmap is scaled by the larger of the two fit ratios so
     * it covers the preview size, and the overflowing axis gets an offset of half its excess.
     */
    private void fitPreviewBitmap(int angle, Bitmap bitmap)
    {
    	if (bitmap != null) {
    		
    		Logger.i("CameraActivity","Angle to rotate Image: " + angle);

    		int w = bitmap.getWidth();
    		int h = bitmap.getHeight();

    		int dw = (int) getResources().getDimension(R.dimen.selfy_photo_preview_width);
    		int dh = (int) getResources().getDimension(R.dimen.selfy_photo_preview_height);

    		float scale;
    		float dx;
    		float dy;

    		// Comparing cross products avoids division: w*dh > dw*h means the bitmap is wider in
    		// proportion than the target. For w=100, h=50 and dw=dh=80 this gives 8000 > 4000, so
    		// scale is 80/50 = 1.6 and dx is (80 - 160) * 0.5 = -40.
    		if (w * dh > dw * h)
    		{
    			scale = (float) dh / h;
    			dx = (dw - w * scale) * 0.5f;
    			dy = 0;
    		} else
    		{
    			scale = (float) dw / w;
    			dx = 0;
    			dy = (dh - h * scale) * 0.5f;
    		}

    		Matrix m = new Matrix();

    		m.setScale(scale, scale);
    		// Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel;
    		// preTranslate places the shift before the scale in the matrix.
    		m.preTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

    		photoPreview.setImageMatrix(m);
    	}
    }

    private Camera openCamera()
    {
        // Returns the camera that is already open so repeated calls never open it twice.
        if (camera != null)
        {
            return camera;
        }
        try
        {
            // Picks camera id 1 when the device reports exactly two cameras and 0 otherwise,
            // including devices with one camera or with three or more.
            cameraId = (Camera.getNumberOfCameras() == 2) ? 1 : 0;
            camera = Camera.open(cameraId);
        }
        catch (Exception e)
        {
            // On failure the field keeps its previous value, which is null here because an open
            // camera returns early above.
            e.printStackTrace();
        }
        return camera;
    }

    private File createOutputFile()
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "StartImages");
        // Returns null only when the folder is missing and mkdirs fails; an existing folder is
        // reused.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d("CameraActivity", "failed to create directory");
            return null;
        }
        else
        {
            // The name has one-second resolution, so two saves within the same second map to the
            // same file and the later write replaces the earlier one.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File photo = new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            return photo;
        }
    }
}
