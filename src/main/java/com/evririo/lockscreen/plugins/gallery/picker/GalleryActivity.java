/*
 * Runs a two-page image picker: the flipper's first page is a grid of folders, and the second is a
 * grid of the images in one folder or of the saved selection, where a tap toggles a check mark and
 * a long tap opens the image in a viewer. The folder grid is built only once the gallery
 * permission group is granted, either in onCreate or on a later onResume. Tapping a folder builds
 * a fresh ImageAdapter and slides forward, and an OK/Cancel bar appears whenever the selection
 * differs from what is stored. OK saves through the adapter and rebuilds the folder grid so its
 * counts refresh, and both buttons slide back one page.
 */
package com.evririo.lockscreen.plugins.gallery.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.gallery.picker.adapter.FolderAdapter;
import com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter;
import com.evririo.lockscreen.plugins.gallery.picker.media.FolderLoader;
import com.evririo.lockscreen.plugins.gallery.picker.media.ThumbnailLoader;
import com.evririo.lockscreen.settings.StartViewFlipper;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends DimmableActivity {
    /**
     * Adapter of the image page. It is replaced on every folder tap and stays null until the first
     * one, which finishSelection checks before saving.
     */
    private ImageAdapter imageAdapter;
    /**
     * Stays null until setupFolderGrid has run at least once; onResume relies on that to know the
     * grid still needs building.
     */
    private FolderLoader folderSource;
    private FolderAdapter folderAdapter;
    private StartViewFlipper viewFlipper;
    /**
     * Display width in pixels, read in onCreate and used as the slide distance of every page
     * animation.
     */
    private int screenWidth = 0;
    private ThumbnailLoader.BitmapLruCache largeThumbnails;
    private ThumbnailLoader.BitmapLruCache smallThumbnails;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requests hardware acceleration for the window only on platform levels above 11.
        if (Build.VERSION.SDK_INT > 11) {
            getWindow().setFlags(
                     WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                     WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(R.layout.pg_gallery_activity);
        // The small cache serves image cells and the large one serves folder covers. Both must
        // exist before setupFolderGrid runs below, because the adapters take them at construction.
        smallThumbnails = ThumbnailLoader.BitmapLruCache.create(this, 3);
        largeThumbnails = ThumbnailLoader.BitmapLruCache.create(this, 10);
        
        viewFlipper = (StartViewFlipper) findViewById(R.id.main_flipper);
        setupButtons();
        screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        PermissionRequester pr = PermissionRequester.getInstance();
        // Without the group the grid stays unbuilt here and the permission is requested; onResume
        // builds the grid once the group is reported granted.
        if(!pr.areGroupGranted(PermissionsGroup.GALLERY_FROM_STARTER_SETTINGS)) {
            pr.requestPermissions(
                    PermissionRequestReason.USE_FEATURE,
                    PermissionsGroup.GALLERY_FROM_STARTER_SETTINGS
            );
        } else {
            setupFolderGrid();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // folderSource is null only while setupFolderGrid has never run, so the grid is built at
        // most once from here rather than on every resume.
        if (folderSource == null && PermissionRequester.getInstance()
                .areGroupGranted(PermissionsGroup.GALLERY_FROM_STARTER_SETTINGS)) {
            setupFolderGrid();
        }
    }

    private void setupButtons() {
        /** Hide the OK_CANCEL bar by default **/
        LinearLayout lBtnOkCancel = (LinearLayout) findViewById(R.id.pg_btn_OK_CANCEL);
        // The bar stays hidden until updateButtonBar finds a selection that differs from the
        // stored one.
        lBtnOkCancel.setVisibility(View.GONE);
        final Typeface semiBoldWhitney = Typefaces.WhitneyLight.getInstance(getApplicationContext());
        final Button btnOk= (Button) findViewById(R.id.pg_BTN_OK);
        btnOk.setTypeface(semiBoldWhitney);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection(true);
            }
        });
        final Button btnCancel= (Button) findViewById(R.id.pg_BTN_CANCEL);
        btnCancel.setTypeface(semiBoldWhitney);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection(false);
            }
        });

    }

    /**
     * Each call reloads the folders from scratch and attaches a new adapter, which is how
     * finishSelection refreshes the per-folder selected counts after a save.
     */
    private void setupFolderGrid() {
        folderSource = new FolderLoader(this);
        folderSource.load();
        GridView gridview = (GridView) findViewById(R.id.folder_grid);
        // The text view replaces the grid when the loader returns no folders.
        gridview.setEmptyView(findViewById(R.id.noImagesTextView));        
        folderAdapter = new FolderAdapter(this, folderSource.getFolders(), largeThumbnails);
        gridview.setAdapter(folderAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // The aggregate entry opens the stored selection as a path list; any other entry
                // opens that folder's images by its path key.
                if (FolderLoader.allFolderName.equals(folderAdapter.getItem(position).first)) {
                    ArrayList<String> selectedPaths = ImageAdapter.loadSelectedPaths(getBaseContext());
                    showSelectedImages(selectedPaths);
                    Logger.i("GalleryActivity", "Folder Selected 1: " +
                            folderAdapter.getItem(position).first);
                } else {
                    showFolderImages(folderAdapter.getItem(position).first);
                    Logger.i("GalleryActivity", "Folder Selected 2: " +
                            folderAdapter.getItem(position).first);
                }
                // The in and out animations are set before showNext so this flip uses the forward
                // slide rather than whatever was set for the last back flip.
                applyForwardAnimations();
                viewFlipper.showNext();
            }
        });
    }

    private void showSelectedImages(List<String> paths) {
        imageAdapter = new ImageAdapter(this, paths, smallThumbnails);
        setupImageGrid();
    }
    
    private void showFolderImages(String folderPath) {
        imageAdapter = new ImageAdapter(this, folderPath, smallThumbnails);
        setupImageGrid();
    }

    /**
     * Binds the current imageAdapter and syncs the bar immediately, so a bar left visible from an
     * earlier folder fades out when the new adapter has no change.
     */
    private void setupImageGrid() {
        GridView gridview = (GridView) findViewById(R.id.image_grid);
        gridview.setAdapter(imageAdapter);
        updateButtonBar();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // toggleSelection returns the new state, and only the tapped cell's check mark is
                // redrawn, without a full grid refresh. The bar is re-evaluated after each toggle.
                imageAdapter.updateCheckBox(v, imageAdapter.toggleSelection(position));
                updateButtonBar();
            }
        });
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                imageAdapter.openImage(position);
                // Returning true consumes the long press, so no click, and therefore no toggle,
                // follows it.
                return true;
            }
        });
    }
    
    /**
     * The bar tracks isChanged. For example, with [a, b] stored, selecting c gives three paths
     * against two, so the bar fades in; deselecting c restores an equal set, so the bar fades out
     * again.
     */
    private void updateButtonBar() {
        LinearLayout llBarOkCancel = (LinearLayout) findViewById(R.id.pg_btn_OK_CANCEL);
        if (llBarOkCancel != null) {
            if (imageAdapter.isChanged()) {
                // The visibility checks keep a fade from restarting when the bar is already in the
                // wanted state.
                if (llBarOkCancel.getVisibility() == View.GONE) {
                    final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    llBarOkCancel.setVisibility(View.VISIBLE);
                    fadeIn.setDuration(300);
                    llBarOkCancel.startAnimation(fadeIn);
                }
            } else {
                if (llBarOkCancel.getVisibility() == View.VISIBLE) {
                    final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view is set GONE only when the fade ends, so it stays visible
                            // long enough to be seen fading.
                            LinearLayout llBarOkCancel = (LinearLayout) findViewById(R.id.pg_btn_OK_CANCEL);
                            llBarOkCancel.setVisibility(View.GONE);
                        }
                    });
                    fadeOut.setDuration(300);
                    llBarOkCancel.startAnimation(fadeOut);
                }
            }
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (viewFlipper != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (viewFlipper.isFlipping()) {
                        return true;
                    } else {
                        if (viewFlipper.getCurrentView() == findViewById(R.id.main_images)) {
                            finishSelection(false);
                        } else {
                            finish();
                        }
                    }
                    break;
            }
            return true;
        }
        return false;
    }
    
    /**
     * A commit before any folder has been opened saves nothing. In every case the flipper slides
     * back one page.
     */
    private void finishSelection(boolean commit) {
      if (commit && imageAdapter != null) {
          imageAdapter.saveSelection();
          setupFolderGrid();
      }
      applyBackAnimations();
      viewFlipper.showPrevious();
    }


    private void applyForwardAnimations() {
        viewFlipper.setInAnimation(createSlideInFromRight(screenWidth));
        viewFlipper.setOutAnimation(createSlideOutToLeft(screenWidth));
    }

    private void applyBackAnimations() {
        viewFlipper.setInAnimation(createSlideInFromLeft(screenWidth));
        viewFlipper.setOutAnimation(createSlideOutToRight(screenWidth));
    }

    /**
     * For a width of 1080 the incoming page starts 1080 px to the right and reaches 0 in 500 ms.
     * The other three builders differ only in start, end and sign, and fillAfter false leaves no
     * offset once an animation ends.
     */
    private Animation createSlideInFromRight(int width) {
        Animation a = new TranslateAnimation(width, 0, 0, 0);
        a.setFillAfter(false);
        a.setDuration(500);
        return a;
    }

    private Animation createSlideOutToLeft(int width) {
        Animation a = new TranslateAnimation(0, -width, 0, 0);
        a.setFillAfter(false);
        a.setDuration(500);
        return a;
    }

    private Animation createSlideInFromLeft(int width) {
        Animation a = new TranslateAnimation(-width, 0, 0, 0);
        a.setFillAfter(false);
        a.setDuration(500);
        return a;
    }

    private Animation createSlideOutToRight(int width) {
        Animation a = new TranslateAnimation(0, width, 0, 0);
        a.setFillAfter(false);
        a.setDuration(500);
        return a;
    }
    
    /**
     * Returns the stored changed flag and resets it in the same call, so a second call returns
     * false until a later save or prune sets the flag again.
     */
    public static boolean consumeGalleryChanged(Context context) {
    	return ImageAdapter.hasGalleryChanged(context);
    }
    
    public static void clearGalleryChanged(Context context) {
    	ImageAdapter.clearGalleryChanged(context);
    }
}
