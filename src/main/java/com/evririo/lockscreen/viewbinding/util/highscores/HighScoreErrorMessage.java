/*
 * Builds a closable error panel for the high-score screen from layout resources looked up by name.
 * The constructor loads two asset fonts into static fields shared by all instances and inflates
 * the outer layout; buildErrorMessage() then styles the inner panel, title and message and wires
 * the close button. Subclasses supply the background and close-button drawables and decide what
 * closing does.
 */
package com.evririo.lockscreen.viewbinding.util.highscores;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.lockscreen.viewbinding.util.ResourceAccess;

public abstract class HighScoreErrorMessage {
	private Context mContext;
	private final RelativeLayout mOuterLayout;
	int mScreenWidth;
	int mScreenHeight;
	/**
	 * Static so the asset fonts are loaded once and reused by later instances.
	 */
	private static Typeface mMainFont;
	private static Typeface mSecondFont;

	public HighScoreErrorMessage(Context inContext, String inApkPackge, int onWidth, int onHeight) {
		mContext = inContext;
		mScreenWidth = onWidth;
		mScreenHeight = onHeight;
		
		if (mMainFont == null) {
			mMainFont    = Typeface.createFromAsset(inContext.getAssets(), String.format("font/%s.ttf", "GROBOLD"));
		}
		if (mSecondFont == null) {
			mSecondFont = Typeface.createFromAsset(inContext.getAssets(), String.format("font/%s.otf", "HelveticaNeueCyr-Bold"));
		}
		// Resolved by name in the context's own package at runtime; inflated without a parent, so
		// the caller must attach the returned layout.
		int backgroundAlwaysForScreens = inContext.getResources().getIdentifier("background_high_score_error_dialog", "layout", inContext.getPackageName());
		mOuterLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(backgroundAlwaysForScreens, null);
	}
	
	public RelativeLayout getOuterLayout() {
		return mOuterLayout;
	}

	/**
	 * Edits and returns the same layout object the constructor inflated, so a second call restyles
	 * it rather than creating a new one.
	 */
	public RelativeLayout buildErrorMessage() {
		int inCenterLayoutId = ResourceAccess.getResourceIdentifierId(mContext, "inner_error_message_layout");
		ViewGroup innerLayout = (ViewGroup) mOuterLayout.findViewById(inCenterLayoutId);
		innerLayout.setBackgroundDrawable(getBackground()); 
		// dialogTitleTextView font
		int dialogTitleId = ResourceAccess.getResourceIdentifierId(mContext, "error_dialog_title");
		TextView dialogTitleTextView = (TextView) innerLayout.findViewById(dialogTitleId);
		dialogTitleTextView.setTypeface(mMainFont);
		
		// dialogMessageTextView font
		int dialogMessageId = ResourceAccess.getResourceIdentifierId(mContext, "error_dialog_message");
		TextView dialogMessageTextView = (TextView) innerLayout.findViewById(dialogMessageId);
		dialogMessageTextView.setTypeface(mSecondFont);
		
		
		int closeButtonId = ResourceAccess.getResourceIdentifierId(mContext, "close_button");
		// Searched from the outer layout, so it is found wherever it sits in the tree, not only
		// inside the inner panel.
		final ImageButton closeButton = (ImageButton) mOuterLayout.findViewById(closeButtonId);
		closeButton.setBackgroundDrawable(getCloseButtonDrawable());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseButtonClicked();
			}
		});
		
		return mOuterLayout;
	}
	
	protected abstract Drawable getBackground();

	protected abstract Drawable getCloseButtonDrawable();

	protected abstract void onCloseButtonClicked();
}
