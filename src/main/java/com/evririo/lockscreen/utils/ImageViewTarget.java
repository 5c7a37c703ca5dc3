package com.evririo.lockscreen.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evririo.lockscreen.surface.SurfaceView;

/**
 * Bitmap callback that puts the loaded bitmap into an {@link ImageView},
 * optionally notifying a {@link SuccessListener}.
 */
public class ImageViewTarget extends BitmapResolver.BitmapCallback {
    private SuccessListener successListener;

    /**
     * Object containing the view reference.
     */
    private final ViewTagHolder<ImageView> viewRef;
    /**
     * Strong reference kept beside viewRef. getImageView returns it even when getValidView returns
     * null.
     */
    private final ImageView imageView;

    public interface SuccessListener {
        void onSuccess();
    }

    public ImageViewTarget(ImageView imageView) {
        this.imageView = imageView;
        viewRef = new ViewTagHolder<ImageView>(imageView);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * Returns the held {@link ImageView} if it is still valid, {@code null} otherwise.
     */
    protected final ImageView getValidView() {
        final ImageView view = viewRef.getView();
        // A view is treated as released when it is gone or releaseTag returns false; releaseTag is
        // called on every check.
        final boolean isReleased = view == null || !viewRef.releaseTag();
        return isReleased ? null : view;
    }

    /**
     * final so that subclasses override the two-argument form, which runs only for a valid view.
     */
    @Override
    public final void onBitmapLoaded(final Bitmap bitmap) {
        final ImageView view = getValidView();
        if (view != null) {
            onBitmapLoaded(bitmap, view);
        }
    }

    /**
     * Sets the bitmap, notifies the listener and invalidates the surface view.
     *
     * @param bitmap
     * @param view
     */
    protected void onBitmapLoaded(final Bitmap bitmap, final ImageView view) {
        view.setImageBitmap(bitmap);
        if (successListener != null) {
            successListener.onSuccess();
        }

        // getInstance is called twice; the check only skips invalidation when no instance exists
        // at that moment.
        if (SurfaceView.getInstance() != null) {
            SurfaceView.getInstance().invalidateView();
        }

    }

    @Override
    public final void onFailed() {
        final ImageView view = getValidView();
        if (view != null) {
            onFailedView(view);
        }
    }


    /**
     * @return {@link ImageView} that was used as a target container.
     */
    @Override
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Does nothing by default; subclasses override it to show a failure state.
     */
    protected void onFailedView(final ImageView target) {
    }
}
