/*
 * Holds a list of renderables and drives them as one group: rendering, refresh, resume and cleanup
 * all fan out to each item. The static mScreenOn flag gates rendering; the first render after a
 * skipped frame refreshes every renderable before drawing. Touch and pause are ignored here.
 */
package com.evririo.lockscreen.viewbinding.animations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.viewbinding.Cleanable;
import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.OnPauseListener;
import com.evririo.lockscreen.viewbinding.Renderable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Object that contains all renderables of The Animation. Controls their collective behavior. 
 */
public class AnimationSpace extends View implements Cleanable, OnPauseListener, Renderable {
	protected LockScreenDelegate mLockscreen;
	protected Point mTouchPoint;
	protected Point mMotionBodyPosAtTouch;
	protected CopyOnWriteArrayList<Renderable> mRenderables = new CopyOnWriteArrayList<Renderable>();
	/**
	 * Static, so one switch controls rendering for every instance.
	 */
	public static boolean mScreenOn = true;
	/**
	 * Records whether the previous render call actually drew, so render can tell when the screen
	 * has come back on.
	 */
	protected boolean mScreenWasOn = true;
	protected GestureDetector mGestureDetector;
	
	public List<Renderable> getRenderables() {
		return mRenderables;
	}
	
	@SuppressLint("InlinedApi")
	public AnimationSpace(Context context, LockScreenDelegate scrn) {
		super(context);
		mLockscreen = scrn;
	}
	
	@Override
	public void onResume() {
		// call on onResume for all renderables:
		for (Renderable body : mRenderables) {
			body.onResume();
		}
	}
	

	/**
	 * Renderables get no pause call, although onResume forwards to each one.
	 */
	@Override
	public void onPause() {
		return;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events unconsumed by this view.
		return false;
	}
	
	@Override
	public void draw (Canvas canvas) {
		render(canvas);
	}
	
	/**
	 * MotionBody items are stored as Renderable, so each must implement that interface to be
	 * added.
	 */
	public void addAnimations(MotionBody movingAnim){
		mRenderables.add(movingAnim);
	}
	
	public void removeAnimations(MotionBody movingAnim){
		if(movingAnim != null){
			mRenderables.remove(movingAnim);
		}
	}
    
	@Override
	public void render(Canvas canvas) {
		// A screen-off flag or a null canvas counts as a skipped frame, which triggers a refresh
		// on the next drawn frame.
		if (! mScreenOn || canvas == null) {
			mScreenWasOn = false;
			return;
		}
		
		if (! mScreenWasOn) refresh();
		
		// The copy-on-write list is iterated over a snapshot, so adding or removing animations
		// during a render does not throw.
		for (Renderable renderable : mRenderables) {
			if (renderable != null) {
				renderable.render(canvas);
			}
		}
		mScreenWasOn = true;
	}
	
   	@Override
	public void clean() {
		Log.d("CLEAN", getClass().getSimpleName()+".clean()  called");
		// clean all renderables
		for (Renderable renderable: mRenderables) {
			if (renderable instanceof Cleanable) {
				((Cleanable)renderable).clean();
			}
		}
	}

	@Override
	public void refresh() {
		for (Renderable renderable : mRenderables) {
			renderable.refresh();
		}
	}
}
