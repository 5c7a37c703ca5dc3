/*
 * Builds the high-score screen from named layout resources: a list of best scores, the user's own
 * rank and score, and share and close buttons. The constructor loads two fonts once per process
 * into static fields and inflates the outer layout; build() then fills it, padding the score list
 * with placeholder entries when fewer than three arrive. Rows come from a nested ArrayAdapter that
 * shows a rank image for ranks 1 to 3 and the score text. Subclasses provide the drawables and
 * handle the share and close clicks.
 */
package com.evririo.lockscreen.viewbinding.util.highscores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.lockscreen.viewbinding.util.ResourceAccess;

import java.util.HashMap;

/**
 * HighScore layout builder
 * 
 * Use this class in order to build layout for HighScore activity.
 * Users of this class with a different user interface can simply subclass it and
 * override inner button handling (currently through abstract methods)
 * and take care of the rest through simple calls.
 */
public abstract class HighScoreLayout {

	private static final String TAG = HighScoreLayout.class.getName();
	
	public static final String HELVETICA_NEUE_CYR_BOLD = "HelveticaNeueCyr-Bold";
	public static final String GROBOLD = "GROBOLD";
	
	private Context mContext;
	private String APK_PACKAGE;
	private final RelativeLayout mOuterLayout;
	int mScreenWidth;
	int mScreenHeight;
	/**
	 * Static and set lazily, so every instance after the first reuses the same fonts.
	 */
	private static Typeface mMainFont;
	private static Typeface mScoreFont;
	
	private static final Integer DEFAULT_FAKE_SCORE = -999;
	private static final String DEFAULT_RANK_STRING = "-";
	/**
	 * Minimum number of rows the list shows; shorter or null score arrays are padded up to it.
	 */
	private static final int FAKE_DATA_SIZE = 3;
	
	
	
	public HighScoreLayout(Context inContext, String inApkPackge, int onWidth, int onHeight) {
		APK_PACKAGE = inApkPackge;
		mContext = inContext;
		mScreenWidth = onWidth;
		mScreenHeight = onHeight;
		
		if (mMainFont == null) {
			mMainFont    = Typeface.createFromAsset(inContext.getAssets(), String.format("font/%s.otf", HELVETICA_NEUE_CYR_BOLD));
		}
		if (mScoreFont == null) {
			mScoreFont = Typeface.createFromAsset(inContext.getAssets(), String.format("font/%s.ttf", "GROBOLD"));
		}
		
		Log.d(TAG, "HighScoreLayout - main font is: " + mMainFont + " score font: " + mScoreFont);
		
		int backgroundAlwaysForScreens = ResourceAccess.getResourceIdentifierLayout(inContext, "background_high_score_layout");
		// Inflated without a parent; build() fills this same view and returns it.
		mOuterLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(backgroundAlwaysForScreens, null);
	}
	
	public RelativeLayout getLayout() {
		return mOuterLayout;
	}

	public String getApkPackage() {
		return APK_PACKAGE;
	}

	public Context getContext() {
		return mContext;
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}

	/**
	 * userRank must be non-null since its getters are called directly; a FAKE entry shows a dash
	 * for both rank and score.
	 */
	public RelativeLayout build(HighScore[] scores, HighScore userRank) {
		
		int inCenterLayoutId = ResourceAccess.getResourceIdentifierId(mContext,"inner_score_layout");
		ViewGroup innerLayout = (ViewGroup) mOuterLayout.findViewById(inCenterLayoutId);
		innerLayout.setBackgroundDrawable(getBackground()); 
		
		// High_Score label
		int highScoreId = ResourceAccess.getResourceIdentifierId(mContext,"high_score_title");
		TextView highScoreTitle = (TextView) innerLayout.findViewById(highScoreId);
		highScoreTitle.setTypeface(mMainFont);
		
		
		// setting list with high scores
		int highScoreListId = ResourceAccess.getResourceIdentifierId(mContext,"high_score_list");
		ListView highScoreList = (ListView) innerLayout.findViewById(highScoreListId);
		// Clearing the listener keeps list rows from reacting to taps, matching the disabled rows
		// the adapter produces.
		highScoreList.setOnItemClickListener(null);

		HighScore[] fakeData = scores;
		// Example: two scores become [s0, s1, FAKE]; null becomes three FAKE entries; three or
		// more pass through unchanged.
		if (!isValidData(scores)) { // fake response if no data
			fakeData = makeFakeData(scores);
		}
		// SCORES list
		HighScoreArrayAdapter highScoresArrayAdapter = new HighScoreArrayAdapter(mContext, 0, fakeData, mScoreFont);
		highScoresArrayAdapter.setApkPackage(APK_PACKAGE);
		highScoreList.setAdapter(highScoresArrayAdapter);

		// USER RANK
		int userRankMessageId = ResourceAccess.getResourceIdentifierId(mContext,"user_rank_text_view");
		TextView userRankMessage = (TextView) innerLayout.findViewById(userRankMessageId);
		userRankMessage.setTypeface(mMainFont);
		
		// USER TOP SCORE label
		int customerRankId = ResourceAccess.getResourceIdentifierId(mContext,"user_top_score_text_view");
		TextView customerRankLabel = (TextView) innerLayout.findViewById(customerRankId);
		customerRankLabel.setTypeface(mMainFont);
		
		// USER RANK result
		int userRankResultId = ResourceAccess.getResourceIdentifierId(mContext,"user_rank_result_text_view");
		TextView userRankResultLabel = (TextView) innerLayout.findViewById(userRankResultId);
		userRankResultLabel.setTypeface(mMainFont);
		userRankResultLabel.setText(userRank.getUserRank());
		
		// USER TOP SCORE result
		int userTopScoreResultId = ResourceAccess.getResourceIdentifierId(mContext,"user_top_score_result_text_view");
		TextView userTopScoreResultLabel = (TextView) innerLayout.findViewById(userTopScoreResultId);
		userTopScoreResultLabel.setTypeface(mMainFont);
		userTopScoreResultLabel.setText(userRank.getUserScore());

		// SHARE button
		int shareButtonId = ResourceAccess.getResourceIdentifierId(mContext,"share_button");
		Button shareButton = (Button) innerLayout.findViewById(shareButtonId);
		shareButton.setTypeface(mMainFont);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "HighScoreLayout - Share button was clicked!!!!!");
				onShareButtonClicked();
			}
		});
		
		// CLOSE button
		int closeButtonId = ResourceAccess.getResourceIdentifierId(mContext, "close_button");
		final ImageButton closeButton = (ImageButton) mOuterLayout.findViewById(closeButtonId);
		closeButton.setBackgroundDrawable(getCloseButtonDrawable());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "HighScoreLayout - CLOSE button was clicked!");
				onCloseButtonClicked();
			}
		});
		
		return mOuterLayout;
	}
	
	private static boolean isValidData(HighScore[] scores) {
		// Null or fewer than three entries count as invalid.
		return ((scores != null) && (scores.length >= FAKE_DATA_SIZE));
	}

	/**
	 * Only called for null or arrays shorter than three, so copying every input element stays
	 * within the three slots.
	 */
	private static HighScore[] makeFakeData(HighScore[] scores) {
		HighScore[] fakeScores = new HighScore[FAKE_DATA_SIZE];
		int counter = 0;
		if (scores != null) {
			for (int i = 0; i < scores.length; i++) {
				fakeScores[i] = scores[i];
				counter++;
			}
		}
		
		for (int i = counter; i < FAKE_DATA_SIZE; i++) {
			Log.d(TAG, "makeFakeData() - fake data for element: " + i);
			// The shared FAKE instance has null rank and score, so its row shows a dash and hides
			// the rank image.
			fakeScores[i] = HighScore.FAKE;
		}
		
		return fakeScores;
	}
	
	protected int calcHeight() {
		// A fixed fraction of the screen height, truncated to int; e.g. a height of 1000 gives
		// 583.
		return (int) (mScreenHeight * 0.5833333f);
	}
	
	protected int calcWidth() {
		// Same for width; e.g. a width of 1000 gives 792.
		return (int) (mScreenWidth * 0.79259259f);
	}
	
	protected abstract Drawable getBackground();

	protected abstract Drawable getCloseButtonDrawable();

	protected abstract void onCloseButtonClicked();
	
	protected abstract void onShareButtonClicked();
	
	protected abstract int getListViewColor();
	
	protected abstract float getListViewOpacity();
	
	
	private static class HighScoreArrayAdapter extends ArrayAdapter<HighScore> {
        /**
         * Maps ranks 1, 2 and 3 to the drawable names below; other ranks have no entry.
         */
        private final static HashMap<Integer,String> sRankBitmapHashmap = new HashMap<Integer, String>();
        private static final String[] sRankBitmaps = new String[] {
        	"one_score",
        	"two_score",
        	"three_score"
        };
        static {
        	for (int i = 0; i < sRankBitmaps.length; i++) {
        		// Index i is stored under rank i + 1.
        		sRankBitmapHashmap.put(i+1, sRankBitmaps[i]);
        	}
        }

		private Context mContext = null;
		private String APK_PACKAGE = null;
		private Typeface mFont;
		
		public void setApkPackage(String inApk) {
			APK_PACKAGE = inApk;
		}

		public HighScoreArrayAdapter(Context context, int textViewResourceId, HighScore[] objects, Typeface font) {
			super(context, textViewResourceId, objects);
			mContext = context;
			mFont = font;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates a row only when there is no recycled view; recycled rows get their font,
			// image and text set again below.
			if (view == null) {
				int backgroundAlwaysForScreens = ResourceAccess.getResourceIdentifierLayout(mContext, "background_high_score_item");
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(backgroundAlwaysForScreens, parent, false);
			}
			int rankImageId = ResourceAccess.getResourceIdentifierId(mContext,"rank_image_view");
			ImageView rankImageView = (ImageView) view.findViewById(rankImageId);
			
			int scoreTextViewId = ResourceAccess.getResourceIdentifierId(mContext,"score_text_view");
			TextView scoreTextView = (TextView) view.findViewById(scoreTextViewId);
			scoreTextView.setTypeface(mFont);
			
			HighScore highScoreItem = getItem(position);
			if (highScoreItem != null) {
				populateRankImageView(highScoreItem, rankImageView);
				scoreTextView.setText(highScoreItem.getUserScore());
			}
			
			// list items are not clickable
			view.setEnabled(false);
			view.setOnClickListener(null);
			return view;
		}

		private void populateRankImageView(HighScore highScoreItem, ImageView rankImageView) {
			Integer rank = highScoreItem.getUserRankInt();
			// A null rank, as in FAKE, hides the image while keeping its space, since an INVISIBLE
			// view still takes part in layout.
			if (rank != null) {
				String bitmapName = sRankBitmapHashmap.get(rank);
				// The bitmap is loaded from the context's own package under the name mapped from
				// the rank.
				Bitmap bitmap = ResourceAccess.fetchBitmap(mContext, mContext.getPackageName(), bitmapName, 128, 127);
				rankImageView.setImageBitmap(bitmap);
				rankImageView.setVisibility(View.VISIBLE);
			} else {
				rankImageView.setVisibility(View.INVISIBLE);
			}
		}
    }
}
