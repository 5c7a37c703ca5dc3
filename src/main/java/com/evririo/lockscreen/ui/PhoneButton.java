/*
 * Draws a round caller avatar button with an info panel beside it showing the name or number, a
 * call status icon, the date and the time, and reports taps on it. setCallInfo builds the normal
 * and pressed backgrounds from the avatar, formats the timestamp and updates the text views on the
 * UI thread. onMeasure takes its size from the shared background drawable and then freezes it.
 * onLayout fits the panel into the screen width left of the button. onDraw paints the pressed or
 * normal background, then the panel to the right in portrait or to the left in landscape. Opacity
 * and an alpha factor together set the alpha of the text and the icon.
 */
package com.evririo.lockscreen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.ui.child.ShortcutChild;
import com.evririo.lockscreen.utils.DrawableUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

/**
 * The phone button showing the caller, date and time of a call
 *
 */
public class PhoneButton extends ShortcutChild {

	private static final String TAG = PhoneButton.class.getSimpleName();

	protected RelativeLayout infoLayout;

	/** Scale factor for press feedback. */
	private float scale = 1.15f;

	protected Drawable normalDrawable;
	protected Drawable pressedDrawable;
	protected Drawable baseDrawable;

	private float alphaFactor = 1;
	private TextView numberView;
	private TextView dateView;
	private TextView timeView;
	private ImageView statusIcon;
	private String dateText;
	private String timeText;
	private String callerName;
	private String number;

	private int textColor;
	private boolean shadowEnabled = false;
	private String shadowStyle;

	private boolean isPortrait = true;
	private int mScreenWidth;
	private boolean layoutDone;

	private ClickListener clickListener;
	private boolean pressed;

	/**
	 * Formatter for converting call times into strings.
	 */
	private static Formatter timeFormatter = null;


	/**
	 * None selects no status icon in updateViews, so the icon image is cleared.
	 */
	public static enum CallState {
		Incoming, Outgoing, Missed, None
	}

	/**
	 * The order matters: applyTheme and reset both touch the text views, so the panel must be
	 * inflated first.
	 */
	public PhoneButton(Context context, int index) {
		super(context, index);
		setMeasureFlags(true, false);

		// The screen width is read once and later bounds the panel width in onLayout.
		mScreenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		inflateInfoLayout(context);
		applyTheme();

		reset();
	}

	/**
	 * Resets the button to a call state with no caller name, no number and no timestamp.
	 * @return this button
	 */
	public PhoneButton reset() {
		// A timestamp of 0 clears the date and time, and a null avatar is passed on to
		// updateBackground.
		setCallInfo(CallState.None, "", "", Long.valueOf(0), null);
		// setCallInfo makes the button visible, so it is hidden again afterwards.
		setVisible(false);
		return this;
	}

	/**
	 * Sets a call info, such as call state, caller name and number
	 *
	 * @param callState
	 * @param callerName
	 * @param number
	 * @param timestamp
	 * @param avatarDrawable
	 */
	public synchronized void setCallInfo(CallState callState, String callerName, String number,
			Long timestamp, Drawable avatarDrawable) {
		// The avatar is kept so that refreshBackground can rebuild both backgrounds from it later.
		baseDrawable = avatarDrawable;
		updateBackground(avatarDrawable);
		this.callerName = callerName;
		this.number = number;

		// The timestamp is unboxed here, so it must not be null; 0 means no time is known.
		if (timestamp != 0) {
			dateText = formatDate(timestamp);
			timeText = formatTime(timestamp);
		}
		else
		{
			dateText = null;
			timeText = null;
		}

		// The views may change later on the UI thread, while the fields above are already set.
		updateViews(callState, callerName, number);

		setVisible(true);
	}

	/**
	 * Refresh the background from the base drawable
	 */
	public void refreshBackground() {
		updateBackground(baseDrawable);
	}



	/**
	 * Sets text color
	 *
	 * @param textColor The color
	 */
	public void setTextColor(int textColor) {
		// setTextColor replaces the alpha as well, so applyAlpha restores the current fade.
		numberView.setTextColor(textColor);
		dateView.setTextColor(textColor);
		timeView.setTextColor(textColor);
		applyAlpha();
	}

	private void clearShadow() {
		numberView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		dateView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		timeView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
	}

	private void applyShadow(int shadowColor) {
		// Shadow with radius 3 and offset (1, 2).
		numberView.setShadowLayer(3,1,2,shadowColor);
		dateView.setShadowLayer(3,1,2,shadowColor);
		timeView.setShadowLayer(3,1,2,shadowColor);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatDate(Long timeStamp) {
		String res;
		// A timestamp from yesterday falls within today once a day is added, so the second test
		// labels it yesterday. Older calls show weekday, day and short month in the default
		// locale.
		if (DateUtils.isToday(timeStamp)) {
			res = getContext().getString(R.string.call_log_today);
		} else if (DateUtils.isToday(timeStamp + DateUtils.DAY_IN_MILLIS)) {
			res = getContext().getString(R.string.call_log_yesterday);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM");

			res = sdf.format(new Date(timeStamp));
		}
		return res;
	}

	private String formatTime(Long timeStamp) {
			// "%tR" formats 24-hour time; hour 9 and minute 5 give 09:05.
			timeFormatter = new Formatter(new StringBuilder());
			timeFormatter = timeFormatter.format("%tR", timeStamp);
			String tmp = timeFormatter.toString();

			// remove previous string
			((StringBuilder) timeFormatter.out()).delete(0, tmp.length());

			return tmp;
	}

	@Override
	public void onMeasure(int width, int height) {
		// The size comes from the shared background drawable, not from the avatar.
		mWidth = DrawableUtils.getBackground().getIntrinsicWidth();
		mHeight = DrawableUtils.getBackground().getIntrinsicHeight();

		normalDrawable.setBounds(0, 0, mWidth, mHeight);
		// A scale of 1.15 gives half = 0.075. For a width of 100 that is dx 7, so the pressed
		// bounds run from -7 to 107, a centered image 15% larger.
		float half = (scale - 1) / 2;
		int dx = (int)(mWidth * half);
		int dy = (int)(half * mHeight);
		pressedDrawable.setBounds(-dx, -dy, mWidth + dx, mHeight + dy);

		// The smaller side sets the touch radius through setIconSize.
		int size = mWidth > mHeight ? mHeight : mWidth;
		setIconSize(size);

		// Remeasuring stays off from now on, so the size is kept.
		setMeasureFlags(false, false);
	}

	@Override
	public void onLayout() {
		super.onLayout();

		// Unlike the constructor, the orientation is read again on every layout.
		isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// The panel gets the screen width minus the button's x, half its width and an eighth gap.
		// With a screen 720 wide, x 40 and a width of 96, that is 720 - (40 + 48 + 12) = 620.
		int availableWidth = mScreenWidth - (getX() + mWidth/2 + mWidth/8);

		if (infoLayout != null) {
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mHeight,	View.MeasureSpec.AT_MOST);
			// Portrait caps the panel at the available width. Landscape leaves it unbounded, since
			// there the panel is drawn to the left.
			int widthMode = isPortrait ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED;
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, widthMode);

			infoLayout.measure(widthMeasureSpec, heightMeasureSpec);
			infoLayout.layout(0, 0, infoLayout.getMeasuredWidth(), infoLayout.getMeasuredHeight());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The enlarged pressed background is shown while this child is the selected one.
		if (mUniqueSelectorObserver.isSelected(this)) {
			pressedDrawable.draw(canvas);
		} else {
			normalDrawable.draw(canvas);
		}

		// save and restore keep the panel offset from moving anything drawn after it.
		canvas.save();
		// In portrait the panel starts one button width plus an eighth gap to the right. In
		// landscape it ends an eighth gap to the left. It is centered vertically in both.
		int dx = isPortrait ? mWidth + mWidth/8 : -(infoLayout.getMeasuredWidth() + mWidth/8);
		canvas.translate(dx, (mHeight - infoLayout.getMeasuredHeight()) / 2);
		infoLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setOpacity(int opacity) {
		// The alpha is reapplied only when the opacity really changes.
		if (mOpacity != opacity) {
			super.setOpacity(opacity);
			applyAlpha();
		}
	}

	public void updateBackground(Drawable base) {
		// The avatar is cut to a circle and composed into the background. The pressed copy is a
		// separate instance from the constant state, so its bounds can differ from the normal one.
		base = DrawableUtils.toCircleDrawable(getContext(), base);
		normalDrawable =  DrawableUtils.composeBackground(getContext(), base, false, scale);
		pressedDrawable = normalDrawable.getConstantState().newDrawable(getContext().getResources());
		// The first background build triggers one layout; layoutDone stops it from running again.
		if (!layoutDone) {
			layout(0, 0);
			layoutDone = true;
		}
	}

	private void applyTheme() {
		String oldShadowStyle = shadowStyle;
		shadowStyle = null;

		// The text color comes from the current theme and also serves as the shadow color.
		textColor = Application.getInstance()
				.getThemeManager()
				.getCurrentTheme()
				.getTextColor();

		// The shadow is touched only when the style differs from the previous one. It is on only
		// for the style "shadow", ignoring case.
		if (!TextUtils.equals(oldShadowStyle, shadowStyle)) {
			shadowEnabled = (shadowStyle != null) && (shadowStyle.equalsIgnoreCase("shadow"));

			if (shadowEnabled)
				applyShadow(textColor);
			else
				clearShadow();
		}
	}

	private void updateViews(CallState callState, final String callerName,  final String number) {
		final Context context = getContext();
		final Drawable icon;
		switch (callState) {
		case Incoming:
			icon = context.getResources().getDrawable(R.drawable.call_status_incoming);
			break;
		case Outgoing:
			icon = context.getResources().getDrawable(R.drawable.call_status_outgoing);
			break;
		case Missed:
			icon = context.getResources().getDrawable(R.drawable.call_status_missed_call);
			break;
		default:
			icon = null;
			break;

		}
		Runnable action = new Runnable() {
			@Override
			public void run() {
                // The caller name is shown when it is not empty, then the number, and "NA" when
                // the number is null.
                PhoneButton.this.numberView.setText(TextUtils.isEmpty(callerName) ? (number == null ? "NA" : number) : callerName);
                PhoneButton.this.numberView.setHorizontallyScrolling(false);
                PhoneButton.this.statusIcon.setImageDrawable(icon);
                PhoneButton.this.statusIcon.setVisibility(View.VISIBLE);
                PhoneButton.this.dateView.setText((dateText == null ? "" : dateText));
                PhoneButton.this.timeView.setText((timeText == null ? "" : timeText));
			}
		};
		// On the main thread the update runs at once; from any other thread it is posted to the UI
		// thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			action.run();
		}
		else {
			ExecutorsController.INSTANCE.UI_THREAD.post(action);
		}
	}

	private void inflateInfoLayout(Context context) {
		// The panel is inflated without a parent, then measured and laid out once so its views
		// have a size before the first onLayout.
		infoLayout = (RelativeLayout) View.inflate(context, R.layout.phone_info, null);
		infoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		infoLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		infoLayout.layout(
				0,
				0,
				infoLayout.getMeasuredWidth(),
				infoLayout.getMeasuredHeight());

		numberView = (TextView)infoLayout.findViewById(R.id.user_number);
		dateView = (TextView)infoLayout.findViewById(R.id.call_date);
		timeView = (TextView)infoLayout.findViewById(R.id.call_time);
		statusIcon = (ImageView)infoLayout.findViewById(R.id.call_status_position_2);
	}

	protected void applyAlpha()	{
		// The opacity is scaled by the factor; for example 200 * 0.5 = 100.
		int alpha = (int)((float)mOpacity * alphaFactor);

		statusIcon.setAlpha(alpha);

		ColorStateList normalColor = numberView.getTextColors();
		ColorStateList dateColor = dateView.getTextColors();
		ColorStateList timeColor = timeView.getTextColors();

		// withAlpha keeps each color and replaces only its alpha.
		numberView.setTextColor(normalColor.withAlpha(alpha));
		dateView.setTextColor(dateColor.withAlpha(alpha));
		timeView.setTextColor(timeColor.withAlpha(alpha));

		if (shadowEnabled) {
			// The shadow takes the same alpha in its top byte and keeps the RGB. Alpha 100 with
			// 0xFFFFFFFF gives 0x64FFFFFF.
			textColor = (alpha << 24) | (textColor & 0xffffff);
			applyShadow(textColor);
		}
	}

	@Override
	public boolean isAnimated() {
		return false;
	}

	public String getNumber() {
		return number;
	}

	public void setAlphaFactor(float alphaFactor) {
		if (alphaFactor != this.alphaFactor) {
			this.alphaFactor = alphaFactor;
			applyAlpha();

			// The backgrounds follow only the alpha factor, not the opacity; a factor of 0.5 gives
			// 127.
			normalDrawable.setAlpha((int) (255 * this.alphaFactor));
			pressedDrawable.setAlpha((int) (255 * this.alphaFactor));
		}
	}

	@Override
	@SuppressLint("WrongCall") //onLayout here is the child's own layout method, not View's
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		// The panel is laid out again only while the button is more than barely visible.
		if (mOpacity > 5) {
			onLayout();
		}
	}

	/**
	 * @param measure true while the button still has to be measured; false keeps its size
	 */
	private void setMeasureFlags(boolean measure, boolean unused) {
		if (measure) {
			clearFlags(FLAG_DISABLE_REMESURING);
		} else {
			setFlags(FLAG_DISABLE_REMESURING);
		}
	}

	/**
	 * The ring reaches the button within the same reach as a shortcut icon of this size.
	 */
	private void setIconSize(int size) {
		// For example, a size of 96 gives a radius of 211.
		setRadius((int) (size * 2.2));
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// A tap is a down and an up both on the button.
		final float x = event.getX() - getX() - transX;
		final float y = event.getY() - getY() - transY;
		// A hidden button counts as never hit.
		final boolean inside = isVisible() && x >= 0 && x <= mWidth && y >= 0 && y <= mHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A click needs both the down and the up inside the button. Any other action, such as
			// cancel, drops the press.
			pressed = inside;
			break;
		case MotionEvent.ACTION_UP:
			if (pressed && inside && clickListener != null) {
				clickListener.onClick(this);
			}
			pressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			pressed = false;
		}
		// The event is consumed while a press is active, or when it lands inside a button that has
		// a listener.
		return pressed || inside && clickListener != null;
	}

	@Override
	protected void setSelectedTagName(String tagName) {
		// The tag is always the phone number; the given name is ignored.
		selectedTagName = getNumber();
	}

	@Override
	protected String getTagName(boolean autoScroll) {
		return getNumber();
	}

}
