package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

/**
 * Draws the refresh logo, as well as status text
 */
public class RefreshScroll {

	/**
	 * Shared scale: getHeight() is text height times this, and the release threshold is arrow
	 * width times this.
	 */
	private final float dragFactor = 1.5f;
    private Context mContext;

    private TextView pullText;
    private TextView releaseText;
    private TextView refreshText;

    private Drawable background;
    private Drawable arrow;

    private RefreshText state = RefreshText.PULL_DOWN;
    private TextView currentText;

    private int mWidth;
    private int mHeight;

    private int textWidth;
    private int textHeight;
    private int textX;

    // rotation control variables for the arrow:
    // rotation: tells how much to rotate the arrow
    private int rotation = 0;
    // rotationBase: a value we can reset rotation to
    private int rotationBase = 0;
    // pivot point for the arrow rotation
    private int pivot = 0;

    /**
     * Interface for callback to be invoked when refresh has been requested
     */
	public interface OnRefreshListener {
		/**
		 * Called when the user has indicated that they would like to refresh the contents.
		 */
		void refresh();
	}

	/**
	 * Constructor
	 * @param context Application context
	 */
	public RefreshScroll(Context context) {
		mContext = context;
		background = mContext.getResources().getDrawable(R.drawable.refresh_bkg);

		arrow = mContext.getResources().getDrawable(R.drawable.default_ptr_rotate);

		// Each label is inflated separately from the same layout so all three keep their own
		// measured size and can be swapped without re-measuring; pullText keeps the layout's own
		// text.
		pullText = (TextView) TextView.inflate(mContext, R.layout.refresh_title, null);
		releaseText = (TextView) TextView.inflate(mContext, R.layout.refresh_title, null);
		releaseText.setText(R.string.pull_to_refresh_from_bottom_release_label);
		refreshText = (TextView) TextView.inflate(mContext, R.layout.refresh_title, null);
		refreshText.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);

		currentText = pullText;
	}

	/**
	 * Set the rotation of the view
	 * @param rotation Rotation to add to the base rotation
	 */
    public void setRotationOffset(int rotation) {
    	this.rotation = this.rotationBase + rotation;
    }

    /**
     * Show the status text as 'loading'
     */
    public void showLoading() {
    	state = RefreshText.LOADING;
    	currentText = refreshText;
    }

    /**
     * Show the status text as 'pulling down'
     */
    public void showPullDown() {
    	state = RefreshText.PULL_DOWN;
    	currentText = pullText;
    }

    /**
     * Layout this view
     * @param width View width
     * @param height View height
     */
    public void layout(int width, int height) {
		// Measuring runs only when the size changes. Since the fields start at 0, a first call
		// with 0 x 0 leaves the texts unmeasured.
		if(mWidth!=width || mHeight!=height) {
			mWidth = width;
			mHeight = height;

			measureText(releaseText);
			measureText(pullText);
			measureText(refreshText);

			// Sizes come from pullText only. The arrow is a square as tall as the text, and the
			// pivot is its centre.
			textHeight = pullText.getHeight();
			textWidth = pullText.getWidth();
	    	pivot = textHeight/2;

			background.setBounds(0, 0, mWidth, mHeight);
			arrow.setBounds(0, 0, textHeight, textHeight);

			// Centres the text horizontally. For example, width 480 and text 200 give 140.
			textX = (mWidth - textWidth)/2;
		}
    }

    /**
     * Layout a text item
     * @param view The text to layout
     */
    private void measureText(TextView view) {
    	// UNSPECIFIED lets each label take its natural size.
    	view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draw the view on a canvas
     * @param canvas Canvas object to draw to
     * @param yOffset Y position at which to draw
     */
    public void draw(Canvas canvas, int yOffset) {
    	canvas.save();
    	// Only the pulled-down part, from 0 to yOffset, is painted.
    	canvas.clipRect(0, 0, mWidth, yOffset);
    	background.draw(canvas);
    	updateForPull(yOffset);
    	// The arrow sits one text height from the left and is centred vertically in the revealed
    	// area. For example, yOffset 100 and textHeight 40 give 30.
    	canvas.translate(textHeight, (yOffset - textHeight)/2);
    	canvas.save();
    	// The negative angle turns the arrow counter-clockwise about its own centre.
    	canvas.rotate(-rotation, pivot, pivot);
    	arrow.draw(canvas);
    	canvas.restore();
    	// This adds to the earlier translation, so the text starts at textHeight + textX.
    	canvas.translate(textX, 0);
    	currentText.draw(canvas);
    	canvas.restore();
    }

    /**
     * Get the total height of the the refresh view
     * @return Total refresh view height
     */
    public int getHeight() {
    	// For example, a 40 px label gives 60.
    	return (int) (currentText.getHeight() * dragFactor);
    }

    /**
     * Tells whether the user has acknowledged that they want to refresh
     * @return True if released, False otherwise
     */
    public boolean isReleased() {
    	return state == RefreshText.RELEASE;
    }

    public void updateForPull(int yOffset) {
        // do not update if we are refreshing...
        if (state == RefreshText.LOADING && yOffset > 1) return;

        // The arrow turns 90 degrees per arrow width pulled; a 48 px arrow at yOffset 96 gives
        // 180. The value is also kept as the base for setRotationOffset.
        rotation = (int) (yOffset*1.0f/arrow.getIntrinsicWidth() * 90);
    	rotationBase = rotation;

        // Release is reached at arrow width times dragFactor; a 48 px arrow gives 72 px.
        RefreshText newState = yOffset < arrow.getIntrinsicWidth()*dragFactor ? RefreshText.PULL_DOWN : RefreshText.RELEASE;
        if(state != newState) {
            state = newState;

            switch(state) {
            case PULL_DOWN:
                currentText = pullText;
                break;
            case RELEASE:
                currentText = releaseText;
                break;
            default:
                currentText = refreshText;
                break;
            }
        }
    }

    /**
     * Enum holding the different text states in this view
     */
    public static enum RefreshText {
        LOADING,
        PULL_DOWN,
        RELEASE
    }
}
