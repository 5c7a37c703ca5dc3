/*
 * Lays out seven ImageViews of a hint overlay around the view's centre and reveals them in timed
 * steps. Each onLayout looks the children up by id, attaches the click listener, and places each
 * one by its drawable's intrinsic size, with offsets taken from the view height and neighbouring
 * images. While startTime is nonzero, draw turns elapsed uptime into a visibility step and
 * invalidates, so frames keep coming.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;

public class HintView extends ViewGroup{
	
	private ImageView roundImage;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView slicingImage;
	private ImageView downArrow;
	private ImageView dragText;
	private ImageView gotItButton;
	
	/**
	 * Attached to the got-it image in findViews, which runs on every layout, so a listener set
	 * after a layout takes effect at the next onLayout.
	 */
	private OnClickListener listener;
	
	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Uptime in milliseconds that the reveal counts from; while it is zero, draw skips the
	 * visibility steps and requests no extra frames.
	 */
	private long startTime=0;
	
	public void setListener(OnClickListener l){
		listener=l;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (startTime!=0) setVisibiliyState(SystemClock.uptimeMillis()-startTime);
		super.draw(canvas);
		if (startTime!=0) invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		findViews();

		int height=b-t;
		int width=r-l;
		
		int h=b-height/2;
		int w=r-width/2;
		
		// The round image spans the full width and is height/1.8 tall, raised by an eighth of
		// that; for example, height 900 gives 500 px and shifty 62.
		int dimen_hint_round = (int)(height/1.8F);
		int shifty = (int)(dimen_hint_round/8F);
		layoutChild(roundImage,w,h,width,dimen_hint_round,0,shifty);
		
		int h_sh=slicingImage.getDrawable().getIntrinsicHeight();
		int w_sh=slicingImage.getDrawable().getIntrinsicWidth();
		layoutChild(slicingImage,w,h,w_sh,h_sh,0,shifty);

		int h_rarrow=rightArrow.getDrawable().getIntrinsicHeight();
		int w_rarrow=rightArrow.getDrawable().getIntrinsicWidth();
		layoutChild(rightArrow,w,h,w_rarrow,h_rarrow,w_sh,shifty);

		int shx=-w_sh+w_rarrow/2;
		int h_larrow=leftArrow.getDrawable().getIntrinsicHeight();
		int w_larrow=leftArrow.getDrawable().getIntrinsicWidth();
		layoutChild(leftArrow,w,h,w_larrow,h_larrow,shx, shifty);
		
		int h_darrow=downArrow.getDrawable().getIntrinsicHeight();
		int w_darrow=downArrow.getDrawable().getIntrinsicWidth();
		// Negative shift moves the arrow below centre: height 900 with a 40 px arrow gives 112.5 -
		// 500 + 30, truncated to -357.
		int shy=(int)(height/8F-height/1.8F+h_darrow*0.75);
		shx=-slicingImage.getDrawable().getIntrinsicWidth()/2;
		layoutChild(downArrow,w,h,w_darrow,h_darrow,shx,shy);
		
		int h_drag=dragText.getDrawable().getIntrinsicHeight();
		int w_drag=dragText.getDrawable().getIntrinsicWidth();
		layoutChild(dragText,w,h,w_drag,h_drag,shx+w_darrow,shy+h_drag/4);
		
		int w_gotit=w_drag/2;
		int h_gotit=gotItButton.getDrawable().getIntrinsicHeight();
		int w_gotit_drable=gotItButton.getDrawable().getIntrinsicWidth();
		layoutChild(gotItButton,w,h,w_gotit_drable,h_gotit,w_gotit,(int)(shy+h_drag/4-h_drag*1.25));
	}
	
	/**
	 * Centres a child of the given size at (w+shiftx, h-shifty), so a positive shifty moves it up;
	 * for example, w=200, h=300, size 100x50 and shift (10,20) give bounds 160, 255, 260, 305.
	 */
	private void layoutChild(View v,int w,int h,int width, int height, int shiftx, int shifty){
		v.layout(w-width/2+shiftx, h-height/2-shifty, width/2+w+shiftx, height/2+h-shifty);
	}
	
	private void findViews(){
		roundImage=(ImageView)findViewById(R.id.hint_round);
		leftArrow=(ImageView)findViewById(R.id.hint_larrow);
		rightArrow=(ImageView)findViewById(R.id.hint_rarrow);
		slicingImage=(ImageView)findViewById(R.id.hint_slicing);
		downArrow=(ImageView)findViewById(R.id.hint_darrow);
		dragText=(ImageView)findViewById(R.id.hint_drag_text);
		gotItButton=(ImageView)findViewById(R.id.hint_gotit);
		
		if (listener!= null){
			gotItButton.setOnClickListener(listener);
		}
	}
	
	private void hideAll(){
		if (roundImage != null && roundImage.getVisibility() != View.INVISIBLE){
			roundImage.setVisibility(INVISIBLE);
			leftArrow.setVisibility(INVISIBLE);
			rightArrow.setVisibility(INVISIBLE);
			slicingImage.setVisibility(INVISIBLE);
			downArrow.setVisibility(INVISIBLE);
			dragText.setVisibility(INVISIBLE);
			gotItButton.setVisibility(INVISIBLE);
		}
	}
	
	private void setVisibiliyState(long time){
		if (roundImage == null) return;
		if (time<600){
			hideAll();
			return;
		}
		time-=600;
		// Step 0 (600-899 ms) adds nothing, step 1 shows the round image, and step 5 (from 2100
		// ms) shows all seven. Steps above 5 match no case and leave visible views as they are.
		int state = (int)(time/300);
		
		//each state falls through to show every element of the earlier states too
		switch (state){
			case 5: gotItButton.setVisibility(VISIBLE);
			case 4: downArrow.setVisibility(VISIBLE); dragText.setVisibility(VISIBLE);
			case 3: leftArrow.setVisibility(VISIBLE); rightArrow.setVisibility(VISIBLE);
			case 2: slicingImage.setVisibility(VISIBLE);
			case 1: roundImage.setVisibility(VISIBLE); 
		}
		
	}
	
}
