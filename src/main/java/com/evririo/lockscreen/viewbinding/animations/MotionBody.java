/*
 * Moves one body drawn by sprites across an AnimationSpace and picks which sprite draws it. The
 * sprites share one array: left motion at index 0, standing at 1, right motion at 2, and gestures
 * from 3 on. Each render() advances the position from the time since the last move, bouncing off
 * the left and right edges and wrapping between top and bottom, then draws the sprite getSprite()
 * selects. setPosition and moveInSpace write the same coordinates to every sprite, so switching
 * sprites keeps the body in place. A running gesture overrides the direction-based choice until
 * gestureDone() or onResume() clears it.
 */
package com.evririo.lockscreen.viewbinding.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;

import com.evririo.lockscreen.viewbinding.Cleanable;
import com.evririo.lockscreen.viewbinding.OnPauseListener;
import com.evririo.lockscreen.viewbinding.Renderable;

/**
 * Main purpose of this class is calculate body position when move in space
 * also includes fragments to display
 */
public class MotionBody implements Cleanable,OnPauseListener,Renderable{

	
	public final static int BASE_MOTIONS_COUNT = 3;
	public final static int LEFT_SPRITE_RESOURCE_INDEX = 0;
	/**
	 * Right sits at index 2 and standing at 1, so the base motions fill indices 0 to 2 and gesture
	 * n lives at n + BASE_MOTIONS_COUNT.
	 */
	public final static int RIGHT_SPRITE_RESOURCE_INDEX = LEFT_SPRITE_RESOURCE_INDEX + 2;
	public final static int STAND_SPRITE_RESOURCE_INDEX = LEFT_SPRITE_RESOURCE_INDEX + 1;
	
    final static protected String TAG = MotionBody.class.getSimpleName();
	protected static float MILISEC_IN_SEC = 1000f;
	protected AnimationSprite[] mAllSprits = new AnimationSprite[BASE_MOTIONS_COUNT];
	protected AnimationSprite mLeftSprite;
	protected AnimationSprite mRightSprite; 
	protected AnimationSprite mStandingSprite;
	protected AnimationSpace	mAnimationSpace;
	protected float             mHorizontalSpeedPixPerSec;
	/**
	 * Milliseconds needed to travel one pixel, 1000 divided by the speed; a zero speed gets a
	 * large value so that axis cannot trigger a move on its own.
	 */
	protected float      		mHorizontalSpeedFraction;
	protected float 			mVerticalSpeedFraction;
	protected float             mVerticalSpeedPixPerSec;
	/**
	 * Absolute sprite index of the running gesture, or -1 when none runs.
	 */
	protected int               curentGuesture = -1 ;
	protected boolean           inGuestureAnimation = false;
	protected int               mId;
	protected int               mVerticalDirection  = 0;
	protected int               mHorizontalDirection = 0;
	/**
	 * Time of the last applied move; moveInSpace measures elapsed time from here.
	 */
	protected long              mPreviousTime;
	protected boolean			mTouchedByUser = false;
	
	
	public MotionBody(AnimationSpace animationSpace, 
			                 int horizontalSpeedPixPerSec,
			                 int verticalSpeedPixPerSec,
			                 AnimationSprite[] allSprits ){
			
		mAnimationSpace = animationSpace;
		// Speeds are kept as magnitudes; their sign becomes the direction below.
		mHorizontalSpeedPixPerSec = Math.abs(horizontalSpeedPixPerSec);
		mVerticalSpeedPixPerSec   = Math.abs(verticalSpeedPixPerSec);
		mAllSprits = allSprits;
		for(AnimationSprite s : mAllSprits){
			if(s != null) {
				s.setBody(this);
			}
		}
		if(verticalSpeedPixPerSec != 0){
			// Integer division of the speed by its magnitude yields -1 or 1, e.g. -120 / 120 = -1.
			mVerticalDirection = verticalSpeedPixPerSec/Math.abs(verticalSpeedPixPerSec);
		}
		if(horizontalSpeedPixPerSec!=0){
		   mHorizontalDirection = horizontalSpeedPixPerSec/Math.abs(horizontalSpeedPixPerSec);
		}
		mPreviousTime = System.currentTimeMillis();
		
		// Must run after the sprite array and speeds are set, since it reads both.
		initialize();
	}
	

	/**
	 * Copy constructor. Creates copies of the other body's sprites
	 * and takes over its animation space, speeds and directions.
	 */
	public  MotionBody(MotionBody rhs){
		// Gesture state, id and the touched flag start at their defaults instead of being taken
		// from rhs.
		mAllSprits = new AnimationSprite[rhs.mAllSprits.length];
		for(int i = 0 ; i <mAllSprits.length ; i++){
			if(rhs.mAllSprits[i] != null){
		       mAllSprits[i] = new AnimationSprite(rhs.mAllSprits[i]);
			}
		}
		mAnimationSpace = rhs.mAnimationSpace;
		mHorizontalSpeedPixPerSec = rhs.mHorizontalSpeedPixPerSec;
		mVerticalSpeedPixPerSec   = rhs.mVerticalSpeedPixPerSec;
		mVerticalDirection = rhs.mVerticalDirection;
		mHorizontalDirection = rhs.mHorizontalDirection;
		mPreviousTime = System.currentTimeMillis();
		initialize();
	}
	
	public void gestureDone() {
		inGuestureAnimation = false;
		curentGuesture = -1;
	}

	public void setDisplayResizeFactor(float newScaleFactor) {
		for(AnimationSprite sprite : mAllSprits){
			if (sprite != null){
				sprite.setDisplayResizeFactor(newScaleFactor);
			}
		}
	}


	public void startGuesture(int guestureIndex){
		// Gesture n maps to sprite index n + 3; an index past the array or a null slot is logged
		// and leaves the current state unchanged.
		if ((guestureIndex+BASE_MOTIONS_COUNT) >= mAllSprits.length || mAllSprits[guestureIndex+BASE_MOTIONS_COUNT] == null) {
			Log.e(TAG, "startGuesture() gesture index out of bounds ("+guestureIndex+")");
		} else {
			inGuestureAnimation = true;
			curentGuesture = (guestureIndex+BASE_MOTIONS_COUNT);
			mAllSprits[curentGuesture].reset();
		}
	}

	public int getGuestureDuration(int guestureIndex) {
		if (mAllSprits.length > (guestureIndex+BASE_MOTIONS_COUNT) && (mAllSprits[guestureIndex+BASE_MOTIONS_COUNT] != null)) {
			return mAllSprits[guestureIndex+BASE_MOTIONS_COUNT].getSpriteDuration();
		}
		// -1 signals a gesture index with no sprite.
		return -1;
	}

	@Override
	public void onResume() {
		gestureDone();
		// Restarting the clock keeps the time spent paused from turning into one large jump on the
		// next move.
		mPreviousTime = System.currentTimeMillis();
	}
	
	@Override
	public void onPause() {
		
	}

	
	protected void initialize(){
		mLeftSprite = mAllSprits[LEFT_SPRITE_RESOURCE_INDEX];
		mStandingSprite = mAllSprits[STAND_SPRITE_RESOURCE_INDEX];
		mRightSprite = mAllSprits[RIGHT_SPRITE_RESOURCE_INDEX];
		// E.g. 50 px/s gives 1000 / 50 = 20 ms per pixel.
		mHorizontalSpeedFraction = (mHorizontalSpeedPixPerSec==0)?100000F:(MotionBody.MILISEC_IN_SEC / mHorizontalSpeedPixPerSec);
		mVerticalSpeedFraction = (mVerticalSpeedPixPerSec!=0)?(MotionBody.MILISEC_IN_SEC / mVerticalSpeedPixPerSec):100000F;
	}

	public AnimationSprite getSprite(){
		// A running gesture takes priority over the direction-based sprite.
		if (inGuestureAnimation){
			return mAllSprits[curentGuesture];
		}
		if (mHorizontalDirection < 0){
			return mLeftSprite;
		} else if(mHorizontalDirection > 0) {
			return mRightSprite;
		}
		else return mStandingSprite;
	}
	
	public float getHorizontalSpeed(){
		return mHorizontalSpeedPixPerSec ;
	}
	
	public float getVerticalSpeed(){
		return mVerticalSpeedPixPerSec;
	}


	public void setSpeed(float hSpeed,float vSpeed){
		mHorizontalSpeedPixPerSec = Math.abs(hSpeed);
		mHorizontalDirection = (int)Math.signum(hSpeed);

		mVerticalSpeedPixPerSec   = Math.abs(vSpeed);
		mVerticalDirection = (int)Math.signum(vSpeed);
		
		// A zero speed gives 1000 ms per pixel; its direction is then 0, so that axis adds no
		// movement.
		mHorizontalSpeedFraction = (hSpeed==0)?1000F:(MotionBody.MILISEC_IN_SEC / mHorizontalSpeedPixPerSec);
		mVerticalSpeedFraction   = (vSpeed!=0)?(MotionBody.MILISEC_IN_SEC / mVerticalSpeedPixPerSec):1000F;
	}
	
	public Point getPosition(){
		AnimationSprite sprite = getSprite();
		// Read from the currently selected sprite.
		return new Point(sprite.getXPos(), sprite.getYPos());
	}

	public void setPosition(Point position){
		// Every sprite gets the same coordinates so the body stays put whichever sprite is shown
		// next.
		for(AnimationSprite sprite : mAllSprits){
			if (sprite != null) {
				sprite.setXPos(position.x);
				sprite.setYPos(position.y);
			}
		}
	}

	/**
	 * Be aware this method might change 
	 * horizontal direction if body has gone out of bounds
	 * @result Horizontal body travel direction.<UL>
	 * < 0 means go left movement</UL><UL>
	 * > 0 means go right movement
	 * </UL>
	 */
	public int getHorizontalDirection(){
		AnimationSprite sprite = getSprite();
		int xPos = sprite.getXPos();
		Point spritePosition = sprite.getPosition();
		// Moving left fully past the left edge (x below left minus width) bounces right with x
		// clamped to that limit; moving right past the right edge bounces left with x clamped to
		// right.
		if(mHorizontalDirection <0 && xPos < mAnimationSpace.getLeft() - sprite.getWidth()){
			mHorizontalDirection = 1;
			spritePosition.x = mAnimationSpace.getLeft() - sprite.getWidth(); 
		} else if(mHorizontalDirection >0 && xPos > mAnimationSpace.getRight()){
			mHorizontalDirection = -1;
			spritePosition.x = mAnimationSpace.getRight(); 
		}
		for(AnimationSprite s : mAllSprits){
			if (s != null){
				sprite.setPosition(spritePosition);
			}
		}
		return  mHorizontalDirection;	
	}

	/**
	 * Wraps the body to the opposite vertical edge
	 * if it has gone out of bounds
	 * @result Vertical body travel direction.<UL>
	 * < 0 means go up movement</UL>
	 * <UL>> 0 means go down movement</UL> 
	 */
	public int getVerticalDirection(){
		AnimationSprite sprite = getSprite();
		int yPos = sprite.getYPos();
		Point spritePosition = sprite.getPosition();
		// Example: top 0, sprite height 40, moving up with y at -21, which is below -20, so y
		// jumps to bottom + 20 and re-enters from the bottom; the direction itself is not changed
		// here.
		if(mVerticalDirection < 0 && yPos < mAnimationSpace.getTop() - sprite.getHeight() /2){
			spritePosition.y = mAnimationSpace.getBottom() + sprite.getHeight() /2; 
		} else if(mVerticalDirection  > 0 && yPos > mAnimationSpace.getBottom() + sprite.getHeight() / 2){
			spritePosition.y = mAnimationSpace.getTop() - sprite.getHeight() /2; 
		}
		for(AnimationSprite s : mAllSprits){
			if (s != null){
				sprite.setPosition(spritePosition);
			}
		}
		return  mVerticalDirection;	
	}
	
	public void setVerticalDirection(int vDirection){
		mVerticalDirection = vDirection;
	}
	
	public void setHorizontalDirection(int hDirection){
		mHorizontalDirection = hDirection;
	}
	
	public Context getContext(){
		return mAnimationSpace.getContext();
	}
	
		
	public AnimationSpace getAnimationSpace(){
		return mAnimationSpace;
	}


	public boolean isInShape(Point touchPoint) {
		return getSprite().isTouched(touchPoint);
	}

	public boolean isTouchedByUser() {
		return mTouchedByUser;
	}


	public void setTouchedByUser(boolean touchedByUser) {
		this.mTouchedByUser = touchedByUser;
	}


	@Override
	public void render(Canvas canvas) {
		long millis = System.currentTimeMillis();
		moveInSpace(millis);
		getSprite().render(canvas, millis);
		mAnimationSpace.postInvalidate(); // keep rendering continuously
		
	}

	/**
	 * Modify body location depending on time that was passed
	 * since the previous move calculation
	 */
	public void moveInSpace(long currentMillis) {
		// A body held by the user does not move.
		if(mTouchedByUser){
		   return;
		}
		long millisSinceLastUpdate = currentMillis - mPreviousTime;
		// A move happens only once at least one pixel's worth of time has passed on either axis;
		// shorter frames leave mPreviousTime alone so their time adds up instead of rounding to
		// zero.
		if( millisSinceLastUpdate >= mHorizontalSpeedFraction 
			|| millisSinceLastUpdate >= mVerticalSpeedFraction ) {
			// These calls may bounce or wrap the body first, so the positions read next already
			// reflect the edge handling.
			int horizontalDirection = getHorizontalDirection();
			int verticalDirection = getVerticalDirection();
			int xPos = getSprite().getXPos();
			// Example: 45 ms at 20 ms per pixel gives 2.25 + 0.5 = 2.75, truncated to 2 pixels.
			int xChange = (int)((millisSinceLastUpdate/mHorizontalSpeedFraction) + .5f);
			// 0.5f will cause proper round of float when converting to int
			int yPos = getSprite().getYPos();
			int yChange = (int)((millisSinceLastUpdate/mVerticalSpeedFraction) + .5f);
			// 0.5f will cause proper round of float when converting to int
			for(AnimationSprite sprite : mAllSprits){
				if (sprite != null){
					sprite.setYPos(yPos + verticalDirection*yChange);
					sprite.setXPos(xPos + horizontalDirection*xChange);
				}
			}
			mPreviousTime  = currentMillis;
		}
		
	}
	
	@Override
	public void setId(int id){
		mId = id;
	}
	
	@Override
	public int getId(){
		return mId;
	}


	@Override
	public void clean() {
		Log.d("CLEAN" , this.getClass().getSimpleName() + ".clean()  called");
		for(AnimationSprite sprite : mAllSprits){
			if (sprite != null){
				sprite.clean();
			}
		}
	}


	@Override
	public void refresh() {
		// Restarts the movement clock like onResume, but leaves gesture state alone.
		mPreviousTime = System.currentTimeMillis();
	}
	
}
