/*
 * Shows a music-player card that is drawn onto a canvas rather than attached to a window. The
 * constructor inflates and sizes the layout from the screen width. onMeasure centers it in the
 * given area, onDraw paints it, and onTouch forwards touches in the card's own coordinates. Button
 * clicks return through onClick, which calls the MusicPlayer stored by setCallback or asks the
 * MediaNotifier to remove the widget. setState fills in the track text, the play/pause icon and
 * the cover art, then asks the surface to redraw.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MediaNotifier;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.ImageQuadProper;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;
import com.evririo.lockscreen.ui.viewWithTouch.ChildRelativeLayout;
import com.evririo.lockscreen.utils.Typefaces;

public class MusicPlayerWidget extends BaseChild implements ClickListener<View>{

	private ImageView mPlayBtn;
	private ImageView mNextBtn;
	private ImageView mPrevBtn;
	private TextView mArtistName;
	private TextView mTrackName;

	private Interpolator mInterpolator = new AccelerateInterpolator(4);

	private MediaNotifier mManager;

	private MusicPlayer mMusicPlayer;
	private ImageQuadProper mImageQuad;
	private final ChildRelativeLayout mView;
	private final Typefaces mMediumTypeface;
	private final Typefaces mLightTypeface;

	public MusicPlayerWidget(Context context, int id, MediaNotifier manager) {
		super(context, id);
		mManager = manager;
		mMediumTypeface = Typefaces.WhitneyMedium;
		mLightTypeface = Typefaces.WhitneyLight;

		// createView fills the button, text and image fields as a side effect and reads
		// mMediumTypeface, so it must run after the typefaces are assigned.
		mView = (ChildRelativeLayout) createView();
	}

	@Override
	public void onMeasure(int maxWidth, int maxHeight) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();

		// The width and height are the fixed pixel sizes set in createView, measured EXACTLY, so
		// maxWidth and maxHeight only affect the card's position, never its size.
		int w = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);

		mView.measure(w, h);
		mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());

		// Centers the card. For example, maxWidth 1080 and a measured width of 518 give x = 540 -
		// 259 = 281.
		setPosition(maxWidth/2 - mView.getMeasuredWidth()/2, maxHeight/2 - mView.getMeasuredHeight() / 2);

		mWidth = mView.getMeasuredWidth();
		mHeight = mView.getMeasuredHeight();
	}

	@Override
	public void onLayout() {
		setPivot(mWidth / 2, mHeight / 2);
	}

	@Override
	public void onDraw(Canvas c) {
		if (mVisible) {
			mView.draw(c);
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean result = false;
		if (mVisible) {
			// The left and top edges are exclusive and the right and bottom edges inclusive, so a
			// touch exactly at getX() misses the card.
			if (getX() < event.getX() && event.getX() <= getX() + mWidth && 
				getY() < event.getY() && event.getY() <= getY() + mHeight) {
				// Shifts the event into the view's local coordinates; the obtained copy is
				// recycled right after dispatch.
				MotionEvent translatedMotionEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX() - getX(),
						event.getY() - getY(), event.getMetaState());

				result = mView.onTouch(translatedMotionEvent);
				translatedMotionEvent.recycle();

				// Capture all events until the gesture is recognized as a click or not
				if(event.getAction() == MotionEvent.ACTION_DOWN) result = true;
			} else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
				// An up or cancel outside the card still resets any gesture the view has in
				// progress.
				mView.cancel();
			}
		}
		return result;
	}

	@Override
	public boolean isAnimated() {
		return false;
	}


	protected View createView() {
		final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // On a 1080 px wide screen this gives 31 px, used as the close button's top padding.
        int padding = (int) (0.0288 * size.x);
        
		View v = LayoutInflater.from(mContext).inflate(R.layout.music_player_widget, null, false);
		// Both dimensions come from the screen width: 1080 px gives a 518 x 486 card.
		v.setLayoutParams(new ViewGroup.LayoutParams(	(int)(0.48*size.x), (int) (0.45*size.x)));
		
        View mCloseButton = v.findViewById(R.id.btn_close);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCloseButton.getLayoutParams();

        // The close button's hit area is the icon size plus padding. At 1080 px the icon is 38 and
        // padd is 10, so the button is 48 wide and 38 + 31 = 69 tall.
        final int deleteButtonSize = (int) (0.0354*size.x);        
        final int padd = (int) (0.01*size.x);
        mCloseButton.setPadding(0, padding, padd, 0);
    	params.width = deleteButtonSize+padd;
    	params.height = deleteButtonSize+padding;
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		((GestureHost) mCloseButton).getGestureController().setClickListener(this);
		
		mPlayBtn = (ImageView) v.findViewById(R.id.btn_play);
		((GestureHost) mPlayBtn).getGestureController().setClickListener(this);
		mNextBtn = (ImageView) v.findViewById(R.id.btn_next);
		((GestureHost) mNextBtn).getGestureController().setClickListener(this);
		mPrevBtn = (ImageView) v.findViewById(R.id.btn_prev);
		((GestureHost) mPrevBtn).getGestureController().setClickListener(this);
	
		mArtistName = (TextView) v.findViewById(R.id.txt_artist);
		mArtistName.setTypeface(mMediumTypeface.getInstance(mContext));
		mTrackName = (TextView) v.findViewById(R.id.txt_song);

		mImageQuad = (ImageQuadProper) v.findViewById(R.id.notification_image);
		
		return v;
	}

	private void setImage(final Bitmap bmp){		
		mImageQuad.setImage(bmp);
	}	

	protected void setTitleText(String titleText) {
		mArtistName.setText(titleText);
	}

	@Override
	public void onClick(View v) {
		// Clicks from views with any other id are ignored.
		switch (v.getId()) {
		case R.id.btn_play:
			mMusicPlayer.togglePlayPause();
			break;
		case R.id.btn_next:
			mMusicPlayer.next();
			break;
		case R.id.btn_prev:
			mMusicPlayer.previous();
			break;
		case R.id.btn_close:
			mManager.removeWidget(this);
			break;
		
		}
	}
	
	@Override
	public void setOpacity(int opacity) {
		super.setOpacity(opacity);
		// The card is shown only at full opacity, so any partial fade hides it completely.
		setVisible(opacity >= 255);
	}

	public void setState(final Track currentTrack, final MusicPlayer.PlayingState playingState) {
		mArtistName.setText(currentTrack.getArtistName());
		mTrackName.setText(currentTrack.getTitle());

		if(playingState == MusicPlayer.PlayingState.Playing)
			mPlayBtn.setImageResource(R.drawable.mp_pause_icon_selector);
		else
			mPlayBtn.setImageResource(R.drawable.mp_play_icon_selector);

		// Clears the previous cover so it is not shown while the new track's image loads.
		mImageQuad.setImage(null);
		currentTrack.loadImage(new ImageSearchManager.BitmapCallback() {
			@Override
			public void onComplete(Bitmap bmp) {
				// A null result leaves the cleared image in place.
				if (bmp != null) {
					// Errors from setting the image or redrawing are printed and do not reach the
					// loader.
					try {
						mImageQuad.setImage(bmp);
						//invalidate widget view
						SurfaceView.getInstance().invalidateView();    						
					} catch (Exception e) {
						e.printStackTrace();						
					}
				}
			}
		});
		
		//invalidate widget view
		SurfaceView.getInstance().invalidateView();
	}

	/**
	 * mMusicPlayer stays null until this is called, and onClick for play, next or previous calls
	 * it directly.
	 */
	public void setCallback(final MusicPlayer musicPlayer) {
		mMusicPlayer = musicPlayer;
	}
	
}
