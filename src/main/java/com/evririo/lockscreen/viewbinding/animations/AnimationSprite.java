/*
 * Plays a sprite-sheet animation whose bitmap is a grid of mAtlasWidth columns by mAtlasHeight
 * rows, one frame per cell. render moves on at most one frame per mMiliscPerFrame. Every call
 * draws the current cell centered on mPosition, scaled by the screen-relative adjustment and the
 * manual resize factor. The bitmap comes lazily from a BitmapResource. A gesture sprite reports to
 * its MotionBody through gestureDone after a full cycle, or when no bitmap can be loaded, so
 * setBody must come before render for those sprites.
 */
package com.evririo.lockscreen.viewbinding.animations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.evririo.lockscreen.viewbinding.Cleanable;
import com.evririo.lockscreen.viewbinding.util.ResourceAccess;

/**
 * Sprite class. Controls sprite animation progress and display.  
 */
public class AnimationSprite implements Cleanable {
	
	/**
	 * Gesture sprites need a body before render, because render calls gestureDone on it.
	 */
	public void setBody(MotionBody body) {
		mBody = body;
	}

	private static final String TAG = AnimationSprite.class.getSimpleName();
	protected int mAtlasWidth, mAtlasHeight;	/// num of columns and rows in the texture atlas
	protected Point mPosition;					/// center coordinates of the sprite
	protected Rect mDrawRect;
	protected int mMiliscPerFrame;				/// ms per animation frame
	protected int mCurrentFrame;				/// index of current frame
	protected int mFrameColomn, mFrameRow;	/// column and row of current frame
	protected boolean mIsGuesture;		/// type of sprite: gesture or animation
	protected long mTimer;						/// time of the last frame change
	protected BitmapResource mSpriteBitmapRes;
	protected Bitmap mBitmap;
	protected float mAnimationHeigetRelativeToCanvas = 0;
	protected float mAnimationWidthRelativeToCanvas = 0;
	protected float mDisplayResizeFactor = 1; // manual resizing factor
	protected float mImageSizeAdjustment = 1;
	protected boolean mImageSizeAdjusted = false;
	protected int mSpriteWidth;
	protected int mSpriteHeight; 
	
	//the MotionBody this sprite belongs to.
	protected MotionBody mBody;
	
	public AnimationSprite(BitmapResource spriteBitmapResourceArg, int msPerFrameArg, int atlasWidthArg, int atlasHeightArg, Point startPointArg, float animationHeightArg, float animationWidthArg, boolean isGuesture){
		mSpriteBitmapRes = spriteBitmapResourceArg;
		mMiliscPerFrame = msPerFrameArg;
		mAtlasWidth = atlasWidthArg;
		mAtlasHeight= atlasHeightArg;
		mPosition = startPointArg;
		mAnimationHeigetRelativeToCanvas = animationHeightArg;
		mAnimationWidthRelativeToCanvas = animationWidthArg;
		mIsGuesture = isGuesture;
		mTimer = 0;
		mCurrentFrame = 0;
		mPosition = startPointArg;
		// mSpriteWidth and mSpriteHeight are still 0 here, so the rect starts empty; render fills
		// it once the bitmap is loaded.
		mDrawRect = new Rect(0,0,mSpriteWidth, mSpriteHeight);
	}
	
	/**
	 * Shares the BitmapResource but gives the copy its own Point, so moving the copy leaves the
	 * original in place; bitmap, cell size and body are not copied, and the first render reloads
	 * the bitmap.
	 */
	public AnimationSprite(AnimationSprite another){
		mSpriteBitmapRes = another.mSpriteBitmapRes;
		mMiliscPerFrame = another.mMiliscPerFrame;
		mAtlasWidth = another.mAtlasWidth;
		mAtlasHeight= another.mAtlasHeight;
		mPosition = another.mPosition;
		mAnimationHeigetRelativeToCanvas = another.mAnimationHeigetRelativeToCanvas;
		mAnimationWidthRelativeToCanvas = another.mAnimationWidthRelativeToCanvas;
		mIsGuesture = another.mIsGuesture;
		mTimer = another.mTimer;
		mCurrentFrame = another.mCurrentFrame;
		mPosition = new Point(another.mPosition);
		mImageSizeAdjustment = another.mImageSizeAdjustment;
		mImageSizeAdjusted = another.mImageSizeAdjusted;
		mDisplayResizeFactor = another.mDisplayResizeFactor;
		mDrawRect = new Rect(0,0,mSpriteWidth, mSpriteHeight);
	}
	
	/**
	 * Set manual resizing factor.
	 * @param resizeFactorArg
	 */
	public void setDisplayResizeFactor(float resizeFactorArg){
		mDisplayResizeFactor = resizeFactorArg;
	}
	
	//the time in ms it takes to show all frames of the atlas once:
	public int getSpriteDuration() {
		// A 4x2 atlas at 50 ms per frame lasts 4 * 2 * 50 = 400 ms.
		return mAtlasHeight * mAtlasWidth * mMiliscPerFrame;
	}
	

	/**
	 * Draw current frame to canvas
	 * @param canvas canvas to draw
	 * @param currTime current system stamp
	 */
	public void render(Canvas canvas, long currTime){
		// Between frame changes the same cell is redrawn; because mTimer starts at 0, the first
		// call always moves on a frame.
		if ( currTime >= mTimer + mMiliscPerFrame ){

			if (mBitmap == null) {
				mBitmap = mSpriteBitmapRes.getBitmap();
				if (mBitmap != null) {
					// The cell size is rounded to the nearest pixel: a 1000 px wide sheet with 3
					// columns gives 333.33 + 0.5, truncated to 333.
					mSpriteWidth = (int)((float)mBitmap.getWidth()/(float)mAtlasWidth + 0.5f);
					mSpriteHeight = (int)((float)mBitmap.getHeight()/(float)mAtlasHeight + 0.5f);
				}
			}
			// Without a bitmap, a gesture sprite is reported as done at once and nothing is drawn.
			if (mBitmap == null) {
				if (mIsGuesture) {
					mBody.gestureDone();
				}
				return;
			}
			
			
			adjustImageSize(canvas);
	
			mTimer = currTime;		///    save current timer value
	
			calculateFrame();
			
			// Each cell edge is computed from the full sheet size, so neighbouring cells share
			// edges; with 1000 px and 3 columns, column 1 spans 333 to 667.
			mDrawRect.left = (int)((float)mBitmap.getWidth()*mFrameColomn/(float)mAtlasWidth + 0.5f);
			mDrawRect.right = (int)((float)mBitmap.getWidth()*(mFrameColomn+1)/(float)mAtlasWidth + 0.5f);
			mDrawRect.top = (int)((float)mBitmap.getHeight()*mFrameRow/(float)mAtlasHeight + 0.5f);
			mDrawRect.bottom = (int)((float)mBitmap.getHeight()*(mFrameRow+1)/(float)mAtlasHeight + 0.5f);

			
			++mCurrentFrame;
			// Reaching a multiple of the frame count marks a full cycle; only gesture sprites
			// report it and restart at 0, while others keep counting and calculateFrame wraps the
			// index.
			if (mCurrentFrame % (mAtlasHeight * mAtlasWidth) == 0) {
				if (mIsGuesture) {
					mBody.gestureDone();
					mCurrentFrame = 0;
				}
			}
		}

		// Drawing runs on every call, not only when the frame changes, using the size scaled by
		// both factors around the sprite's center.
		if (mBitmap != null && ! mBitmap.isRecycled()) {
			//presentation
			Rect rect = new Rect ((int)(getXPos() - mSpriteWidth*mImageSizeAdjustment*mDisplayResizeFactor/2),
							(int)(getYPos() - mSpriteHeight*mImageSizeAdjustment*mDisplayResizeFactor/2),
							(int)(getXPos() + mSpriteWidth*mImageSizeAdjustment*mDisplayResizeFactor/2),
							(int)(getYPos() + mSpriteHeight*mImageSizeAdjustment*mDisplayResizeFactor/2));
			canvas.drawBitmap(mBitmap, mDrawRect, rect, mSpriteBitmapRes.getPaint());
		}
	}
	
	/**
	 * Calculate the current frame 
	 */
	protected void calculateFrame(){
		// With 4 columns, frame 6 maps to column 2 and row 1.
		mCurrentFrame %= (mAtlasHeight * mAtlasWidth);	
		mFrameColomn = mCurrentFrame % mAtlasWidth;
		mFrameRow = (mCurrentFrame - mFrameColomn) / mAtlasWidth;
	}

	public Point getPosition(){
		return mPosition;
	}
	
	/**
	 * Stores the given Point itself, so later changes to that object move the sprite.
	 */
	public void setPosition(Point pos){
		mPosition = pos;
	}
	
	public int getYPos(){
		return mPosition.y;
	}
	
	public int getXPos(){
		return mPosition.x;
	}
	
	public void setYPos(int y){
		mPosition.y = y;
	}
	
	public void setXPos(int x){
		mPosition.x = x;
	}

	
	public int getWidth(){
		return (int)(mSpriteWidth * mImageSizeAdjustment * mDisplayResizeFactor);
	}
	
	public int getHeight(){
		return (int)(mSpriteHeight * mImageSizeAdjustment * mDisplayResizeFactor);
	}
	
	/**
	 * A touch on the left or top edge misses and one on the right or bottom edge hits.
	 */
	public boolean isTouched(Point touch){
		return (touch.x > getXPos() - (mSpriteWidth * mImageSizeAdjustment * mDisplayResizeFactor)/2)
				&& (touch.x <= getXPos() + (mSpriteWidth * mImageSizeAdjustment * mDisplayResizeFactor)/2)
				&& (touch.y > getYPos() - (mSpriteHeight * mImageSizeAdjustment * mDisplayResizeFactor)/2)
			&& (touch.y <= getYPos() + (mSpriteHeight * mImageSizeAdjustment * mDisplayResizeFactor)/2);
	}

	/**
	 * Runs once; the height fraction takes precedence over the width fraction, and with both zero
	 * the adjustment stays 1.
	 */
	protected void adjustImageSize(Canvas canvas) {
		if (mImageSizeAdjusted) return;
		if (mSpriteBitmapRes.getBitmap() == null) return;
		
		final float canvasHeight  = (float) canvas.getHeight();
		final float canvasWidth   = (float) canvas.getWidth();
		final float frameHeight = mSpriteBitmapRes.getBitmap().getHeight()/mAtlasHeight;
		final float frameWidth  = mSpriteBitmapRes.getBitmap().getWidth()/mAtlasWidth;
		final float frameRatio = frameWidth / frameHeight;
		
		// adjust image size to get the requested screen relative size:
		if (mAnimationHeigetRelativeToCanvas !=0) {
			// This amounts to canvas height times the fraction over the cell height; on a 1920 px
			// canvas a fraction of 0.25 with a 200 px cell gives 2.4, drawn 480 px tall.
			mImageSizeAdjustment = (canvasHeight * mAnimationHeigetRelativeToCanvas* frameRatio) / (mSpriteBitmapRes.getBitmap().getWidth() / mAtlasWidth);
		} else if (mAnimationWidthRelativeToCanvas != 0) { 
			mImageSizeAdjustment = (canvasWidth* mAnimationWidthRelativeToCanvas) / (mSpriteBitmapRes.getBitmap().getWidth() / mAtlasWidth);
		} else {
			mImageSizeAdjusted = true;
			return;
		}

		mImageSizeAdjusted = true;
	}

	@Override
	public void clean() {
		// The reference is kept, so render's recycled check skips drawing and the bitmap is not
		// fetched again.
		if (mBitmap != null && !mBitmap.isRecycled()) mBitmap.recycle();
		if (mSpriteBitmapRes != null) mSpriteBitmapRes.clean();
	}
	
	public void reset () {
		// The next frame change shows frame 0; the timer is left as it is.
		mCurrentFrame = 0;
	}
	
	/**
	 * Wraps either a bitmap given directly or a description used to fetch one on demand through
	 * ResourceAccess.
	 */
	public static class BitmapResource implements Cleanable {
		protected Context mContext;
		protected Bitmap mData;
		protected String mPkgName;
		protected String mResourceName;
		protected int mWidth;
		protected int mHeight;
		
		public BitmapResource (Bitmap bmp) {
			mData = bmp;
		}
		
		public BitmapResource (Context context, String pkgName, String pathName, int width, int height) {
			// Only the application context is kept, so holding a resource does not keep the
			// caller's context alive.
			mContext = context.getApplicationContext();
			mPkgName = pkgName;
			mResourceName = pathName;
			mWidth = width;
			mHeight = height;
		}
		
		/**
		 * Drops the bitmap after recycling it and asks for a garbage collection.
		 */
		public void recycle() {
			mData.recycle();
			mData = null;
			System.gc();
		}
		
		public Bitmap getBitmap() {
			// Fetches whenever no bitmap is held, so after clean the next call fetches again.
			if (mData == null) {
				mData = ResourceAccess.fetchBitmap(mContext, mPkgName, mResourceName, mWidth, mHeight);
			}
			return mData;
		}

		@Override
		public void clean() {
			if (mData != null && ! mData.isRecycled()) {
				mData.recycle();
				mData = null;
			}
		}

		public Paint getPaint() {
			// A null paint makes drawBitmap use its default settings.
			return null;
		}
	}
}
