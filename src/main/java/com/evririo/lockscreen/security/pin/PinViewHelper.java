/*
 * Builds and runs the PIN screen, both for unlocking on the lock screen and for choosing a new PIN
 * from settings. createView inflates the layout, fills the keypad grid with a PinButtonAdapter
 * that calls back addDigit, and then binds the dots, labels and buttons. Typed digits accumulate
 * in enteredDigits, up to four, and every change goes through updateDots. On the lock screen,
 * updateDots redraws the dots, starts verification and counts tries toward a timed lockout. In
 * settings, a first entry is hashed into savedPin and a second entry must match it before
 * SecurityService stores it. Hashing runs in AsyncTasks, whose results update the views and state
 * when they finish.
 */
package com.evririo.lockscreen.security.pin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.security.PinViewCallback;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.widget.PatternCodec;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Typefaces;
import com.handmark.pulltorefresh.library.internal.ViewCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PinViewHelper implements PinViewCallback
{

	/**
	 * Selects the lock-screen look: larger white dots, the theme's background and a shadowed
	 * title. It is set once in createView.
	 */
	private boolean lightTheme;
	/**
	 * True when the screen is opened from settings to set a PIN. False on the lock screen, where
	 * four digits start verification instead of enabling the positive button.
	 */
	private boolean standalone;
	/**
	 * Set false during a lockout, when addDigit and the delete icon ignore input. It becomes true
	 * again on the countdown's last tick and in resetPin.
	 */
	private boolean inputEnabled = true;

	/**
	 * Counts the complete four-digit entries on the lock screen. The fifth starts a lockout and
	 * sets the count back to 0; resetPin also clears it.
	 */
	private int retries = 0;

	private Context context;
	private ViewGroup rootView;
	private ViewGroup dotsContainer;
	private TextView errorView;
	private ImageView deleteView;
	private TextView titleView;
	private TextView forgotView;
	private TextView emergencyCallView;

	private GridView keypadGrid;

	private Button positiveButton;
	private Button negativeButton;

	/**
	 * Hash of the first entry in setup. While it is non-empty, the next submit is treated as a
	 * confirmation and compared against it.
	 */
	private char[] savedPin;

	/**
	 * Digits typed so far, oldest first. There are never more than four, because addDigit refuses
	 * a fifth.
	 */
	private ArrayList<Integer> enteredDigits = new ArrayList<Integer>();

	/**
	 * Create a new view for the security pin screen
	 * 
	 * @param context
	 *            the application context
	 * @param lightTheme
	 *            true if lockscreen theme parameters should be applied
	 * @param standalone
	 *            true if we are creating the activity from settings, and not the
	 *            lockscreen
	 * @return a viewgroup to be used in the screen
	 */
	@Override
	public ViewGroup createView(Context context, boolean lightTheme, boolean standalone)
	{

		// context, rootView and the two flags must all be set before setupKeypad and bindViews,
		// which read them.
		this.context = context;

		rootView = (ViewGroup) View.inflate(context, R.layout.security_pin_layout, null);

		this.lightTheme = lightTheme;
		this.standalone = standalone;

		setupKeypad();

		bindViews();

		return rootView;

	}

	/**
	 * Bind views and listeners to the root view
	 */
	private void bindViews()
	{
		titleView = (TextView) rootView.findViewById(R.id.security_pin_title);
		titleView.setText(context.getResources().getString(R.string.security_pin_enter_pin));
		errorView = (TextView) rootView.findViewById(R.id.security_pin_error);
		deleteView = (ImageView) rootView.findViewById(R.id.security_pin_delete);
		forgotView = (TextView) rootView.findViewById(R.id.security_pin_forgot);
		emergencyCallView = (TextView) rootView.findViewById(R.id.security_pin_emergency_call);
		positiveButton = (Button) rootView.findViewById(R.id.security_pin_button_positive);
		negativeButton = (Button) rootView.findViewById(R.id.security_pin_button_negative);

		Typeface lightFont = Typefaces.WhitneyLight.getInstance(context);
		Typeface mediumFont = Typefaces.WhitneyMedium.getInstance(context);

		titleView.setTypeface(mediumFont);
		errorView.setTypeface(lightFont);
		forgotView.setTypeface(lightFont);

		TextView lockscreenTextView = (TextView) rootView.findViewById(R.id.security_pin_header_text);
		lockscreenTextView.setTypeface(lightFont);

		positiveButton.setTypeface(lightFont);
		negativeButton.setTypeface(lightFont);

		dotsContainer = (ViewGroup) rootView.findViewById(R.id.security_pin_dots_container);

		// Creates four dots tagged security_pin_dot_0 to security_pin_dot_3, which updateDots
		// finds by tag. Spacers go only between dots, giving dot, spacer, dot, spacer, dot,
		// spacer, dot.
		for (int i = 0; i < 4; i++)
		{

			ImageView dot = new ImageView(context);
			ViewGroup.LayoutParams layoutParams;

			// Sizes are in dp, multiplied by density. At density 2.0 a light-theme dot is 34 by 34
			// pixels and a dark one is 30 by 30.
			float scale = context.getResources().getDisplayMetrics().density;

			int drawable = R.drawable.security_pin_circle;

			if (lightTheme)
			{

				layoutParams = new ViewGroup.LayoutParams((int) (17 * scale), (int) (17 * scale));

				drawable = R.drawable.security_pin_circle_white;
			}
			else
			{
				layoutParams = new ViewGroup.LayoutParams((int) (15 * scale), (int) (15 * scale));

			}

			dot.setLayoutParams(layoutParams);
			ViewCompat.setBackground(dot, context.getResources().getDrawable(drawable));
			dot.setTag("security_pin_dot_" + String.valueOf(i));
			dotsContainer.addView(dot);

			if (i < 3)
			{
				View spacer = new View(context);
				spacer.setLayoutParams(new ViewGroup.LayoutParams((int) (10 * scale), (int) (15 * scale)));
				dotsContainer.addView(spacer);
			}

		}

		int borderColor = R.color.foreground;

		if (lightTheme)
		{
			titleView.setShadowLayer(4.0f, 1.0f, 1.0f, ContextCompat.getColor(context, R.color.text_shadow));
			borderColor = R.color.lock;
			// newDrawable from the constant state gives this screen its own drawable instance,
			// separate from the theme's, while sharing the same image data.
			Drawable background = Application.getInstance().getThemeManager().getCurrentTheme()
					.getBackgroundDrawable().getConstantState().newDrawable(context.getResources());
			ViewCompat.setBackground(rootView, background);
			// The lock-screen look drops the settings header and footer.
			rootView.findViewById(R.id.security_pin_footer).setVisibility(View.GONE);
			rootView.findViewById(R.id.security_pin_header).setVisibility(View.GONE);

			// Show the emergency call button only where it is enabled in the
			// resources
			if (context.getResources().getBoolean(R.bool.security_show_emergency_call))
			{
				emergencyCallView = (TextView) rootView.findViewById(R.id.security_pin_emergency_call);
				emergencyCallView.setTypeface(lightFont);
				emergencyCallView.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			borderColor = R.color.foreground;
			rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
			forgotView.setTextColor(ContextCompat.getColor(context, R.color.foreground));
			forgotView.setShadowLayer(0.0f, 0.0f, 0.0f, ContextCompat.getColor(context, android.R.color.transparent));

			if (!standalone) // coming from the lockscreen
			{
				rootView.findViewById(R.id.security_pin_footer).setVisibility(View.GONE);
				rootView.findViewById(R.id.security_pin_header).setVisibility(View.GONE);

				// Show the emergency call button only where it is enabled in
				// the resources
				if (context.getResources().getBoolean(R.bool.security_show_emergency_call))
				{

					emergencyCallView = (TextView) rootView.findViewById(R.id.security_pin_emergency_call);
					emergencyCallView.setTypeface(lightFont);
					emergencyCallView.setTextColor(ContextCompat.getColor(context, R.color.foreground));
					emergencyCallView.setShadowLayer(0.0f, 0.0f, 0.0f,
							ContextCompat.getColor(context, android.R.color.transparent));
					emergencyCallView.setVisibility(View.VISIBLE);
				}

			}

		}
		// borderColor is used here only as the title's text colour: lock in the light theme,
		// foreground in the dark one.
		titleView.setTextColor(ContextCompat.getColor(context, borderColor));

		/**
		 * Define Button behavior
		 */
		positiveClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitPin();

			}
		};

		// Works as backspace while any digit is entered. On an empty entry it cancels: it clears
		// the setup flag, dismisses the screen and resets state through resetPin.
		negativeClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (enteredDigits.size() > 0)
				{
					enteredDigits.remove(enteredDigits.size() - 1);
					updateDots();
				}
				else
				{
					if (SecurityService.isSetupInProgress())
					{
						SecurityService.setSetupInProgress(false);
					}
					SecurityService.dismissSecurityScreen(context);
					resetPin("SecurityPinActivity cancel button");
				}
			}
		};

		positiveButton.setOnClickListener(positiveClickListener);
		negativeButton.setOnClickListener(negativeClickListener);

		// Unlike the negative button, the delete icon checks inputEnabled, so it does nothing
		// during a lockout.
		deleteView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (inputEnabled && enteredDigits.size() > 0)
				{
					enteredDigits.remove(enteredDigits.size() - 1);
					updateDots();
				}
			}
		});

		forgotView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SecurityService.showForgotPin(context);
			}
		});

		emergencyCallView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SecurityService.startEmergencyCall(context);
			}
		});

	}

	/**
	 * Setup the keypad data and layout
	 */
	private void setupKeypad()
	{

		keypadGrid = (GridView) rootView.findViewById(R.id.security_pin_keys);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

		// depending on where we are calling this, the keypad will appear in a
		// different position
		if (!standalone)
		{
			// Lock-screen padding is 30dp on each side, 20dp on top and a quarter of the screen
			// height at the bottom. The cast applies to density before the multiplication, so
			// density 2.625 gives 60 pixels of side padding, and a height of 1920 gives 480 at the
			// bottom.
			keypadGrid.setPadding((int) displayMetrics.density * 30, (int) displayMetrics.density * 20,
					(int) displayMetrics.density * 30, (int) (displayMetrics.heightPixels * 0.25));

			// let's re-set the layout rule for the lockscreen keypad
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) keypadGrid.getLayoutParams();
			// -1 is RelativeLayout.TRUE, so the grid is pinned to the parent's bottom edge.
			parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			keypadGrid.setLayoutParams(parms);
		}
		else
		{

			// Settings padding keeps a 10dp top and only 1% of the height below, for example 19
			// pixels on a 1920-pixel screen.
			keypadGrid.setPadding((int) displayMetrics.density * 30, (int) displayMetrics.density * 10,
					(int) displayMetrics.density * 30, (int) (displayMetrics.heightPixels * 0.01));

		}

		// Eleven labels in reading order. The empty one leaves a blank cell before 0, and the
		// adapter turns each non-empty label back into an int.
		String[] numbers = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0" };

		PinButtonAdapter adapter = new PinButtonAdapter(context, this, numbers);
		keypadGrid.setAdapter(adapter);

	}

	/**
	 * Update the pin confirmation dots when clicking on a key
	 */
	public void updateDots()
	{

		// Dot i is filled when more than i digits exist. With two digits, dots 0 and 1 are filled
		// and dots 2 and 3 are empty.
		for (int i = 0; i < 4; i++)
		{

			ImageView dot = (ImageView) dotsContainer.findViewWithTag("security_pin_dot_" + String.valueOf(i));

			if (enteredDigits.size() > i)
			{
				if (lightTheme)
				{
					ViewCompat.setBackground(dot, context.getResources().getDrawable(R.drawable.security_pin_circle_full_white));
				}
				else
				{
					ViewCompat.setBackground(dot, context.getResources().getDrawable(R.drawable.security_pin_circle_full));
				}

			}
			else
			{
				if (lightTheme)
				{
					ViewCompat.setBackground(dot, context.getResources().getDrawable(R.drawable.security_pin_circle_white));
				}
				else
				{
					ViewCompat.setBackground(dot, context.getResources().getDrawable(R.drawable.security_pin_circle));
				}
			}
		}

		if (!standalone)
		{

			// Every full four-digit entry counts as a try, whether or not it matches. It is
			// verified before a fifth try starts the lockout, which clears the digits.
			if (enteredDigits.size() == 4)
			{
				verifyPin();
			}

			if (enteredDigits.size() == 4)
			{
				// For example, the fifth complete entry takes retries from 4 to 5. That enters the
				// lockout branch, which clears the digits and sets the count back to 0.
				retries++;

				if (retries >= 5)
				{

					// The forgot link is shown only if a recovery account is stored.
					if (!TextUtils.isEmpty(SecurityService.getRecoveryAccount(context)))
					{
						forgotView.setVisibility(View.VISIBLE);
					}

					inputEnabled = false;

					startLockout();

					retries = 0;

					GA.getInstance(context).securitySettingsReporter.reportLockout(
							SecurityService.getRecoveryAccount(context), 1, 1);

				}
			}

			// In the light theme, the delete icon is shown only while there is something to
			// delete, and typing hides any earlier error.
			if (lightTheme)
			{

				if (enteredDigits.size() > 0)
				{
					deleteView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.INVISIBLE);
				}
				else
				{
					deleteView.setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			// The negative button reads cancel on an empty entry and back otherwise, matching its
			// listener's two roles. The positive button is enabled only at exactly four digits.
			if (enteredDigits.size() == 0)
			{
				negativeButton.setText(context.getResources().getString(R.string.security_pin_cancel));
			}
			else
			{
				negativeButton.setText(context.getResources().getString(R.string.security_pin_back));
			}
			if (enteredDigits.size() == 4)
			{
				positiveButton.setEnabled(true);
			}
			else
			{
				positiveButton.setEnabled(false);
			}
			if (enteredDigits.size() > 0)
			{
				errorView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Start lock out phase and start counting down to the user
	 */
	private void startLockout()
	{
		// Clearing before calling updateDots means the nested call sees zero digits, so it neither
		// verifies nor counts another try.
		enteredDigits.clear();
		updateDots();

		ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable()
		{
			// countdown is decremented before it is checked. The first tick runs at once and shows
			// 19, then one tick per second counts down to 1. The tick that reaches 0, about 19
			// seconds later, hides the error and re-enables input.
			private int countdown = 20;

			@Override
			public void run()
			{
				countdown--;

				if (countdown > 0)
				{
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(String.format(context.getString(R.string.security_timeout_countdown), countdown));
					ExecutorsController.INSTANCE.UI_THREAD.postDelayed(this, 1000);
				}
				else
				{
					// The text goes back to the wrong-PIN message so that a later mismatch, which
					// only makes the view visible, shows the right text.
					errorView.setText(context.getString(R.string.security_pin_wrong_pin));
					errorView.setVisibility(View.INVISIBLE);
					inputEnabled = true;
				}
			}
		});

	}

	private void verifyPin()
	{
		// Taken now: a lockout may clear the digits before the check runs.
		final String enteredPin = enteredPinString();

		// doInBackground hashes the captured PIN and compares it with the stored hash, and
		// onPostExecute applies the result on the UI thread.
		class VerifyPinTask extends AsyncTask<Void, Void, Object>
		{
			long startTime;
			String tag = "security.timing";

			@Override
			protected void onPreExecute()
			{
				startTime = System.currentTimeMillis();

				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params)
			{
				// Arrays.equals compares length, then each character. A null stored PIN compared
				// with a non-null array gives false.
				char[] succesPin = SecurityService.getStoredPin(context);

				if (Arrays.equals(succesPin, PatternCodec.hashString(enteredPin).toCharArray()))
				{
					return true;
				}
				else
				{
					return false;
				}
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);

				// A match clears the entry, closes the screen and resets all state. A mismatch
				// shows the error and empties the dots, and the retry count updateDots already
				// advanced is kept.
				if ((Boolean) result)
				{

					enteredDigits.clear();
					updateDots();
					errorView.setVisibility(View.INVISIBLE);
					SecurityService.dismissSecurityScreen(context);
					resetPin("SecurityPinViewHelper user entered correct pin");

				}
				else
				{
					errorView.setVisibility(View.VISIBLE);
					enteredDigits.clear();
					updateDots();
				}

			}

		}
		ExecutorsController.INSTANCE.executeTask(new VerifyPinTask());

	}

	/*
	 * When we have a new pin and the potential new pin we confirm it here and
	 * store it
	 */
	private void submitPin()
	{

		// Acts only on a full entry. In settings, the positive button is also disabled below four
		// digits.
		if (enteredDigits.size() >= 4)
		{

			// A non-empty savedPin marks the confirmation step; otherwise this is the first entry.
			if (savedPin != null && savedPin.length > 0)
			{

				/**
				 * Let's check that the pin to be confirmed is right
				 *
				 */
				class ConfirmPinTask extends AsyncTask<Void, Void, Object>
				{

					@Override
					protected Object doInBackground(Void... params)
					{

						// Hashes the second entry and compares it with the hash of the first.
						if (Arrays.equals(savedPin, PatternCodec.hashString(enteredPinString()).toCharArray()))
						{
							return true;
						}
						else
						{
							return false;
						}

					}

					@Override
					protected void onPostExecute(Object result)
					{

						super.onPostExecute(result);

						if ((Boolean) result)
						{

							// Both the confirmed hash and the plain digit string are passed to
							// savePin, together with a source label.
							SecurityService.savePin(context, "SecurityPinActivity", savedPin, 1, enteredPinString());
							SecurityService.setSecurityEnabled(true);
							if (SecurityService.isSetupInProgress())
							{
								SecurityService.setSetupInProgress(false);
							}
							// resetPin clears the digits and retries and finishes the security
							// flow; savedPin itself is not cleared.
							resetPin("SecurityPinViewHelper new pin");
							SecurityService.onPinSet();
						}
						else
						{
							// savedPin is kept on a mismatch, so the user repeats the confirmation
							// rather than starting over.
							errorView.setVisibility(View.VISIBLE);
							enteredDigits.clear();
							updateDots();
						}

					}

				}

				ExecutorsController.INSTANCE.executeTask(new ConfirmPinTask());

			}
			else
			{
				/**
				 * Let's hash the pin and store to memory.
				 *
				 */
				class SavePinTask extends AsyncTask<Void, Void, Object>
				{

					@Override
					protected Object doInBackground(Void... params)
					{
						// Only the hash is kept; the digits are cleared afterwards in
						// onPostExecute.
						return PatternCodec.hashString(enteredPinString()).toCharArray();
					}

					@Override
					protected void onPostExecute(Object result)
					{
						super.onPostExecute(result);

						// From here on, the title and positive button use the confirm wording, and
						// the next four-digit submit takes the confirmation branch.
						savedPin = (char[]) result;
						enteredDigits.clear();
						updateDots();
						titleView.setText(context.getResources().getString(R.string.security_pin_confirm_pin));
						positiveButton.setText(context.getResources().getString(R.string.security_pin_confirm));

					}
				}

				ExecutorsController.INSTANCE.executeTask(new SavePinTask());
			}
		}

	}

	/**
	 * Returns the counters and the input flag to their starting state and ends the security flow,
	 * passing string through as the reason. savedPin and the title text are left unchanged.
	 */
	private void resetPin(String string)
	{
		retries = 0;
		enteredDigits.clear();
		inputEnabled = true;

		SecurityService.finishSecurity(context, string, false);
	}

	/**
	 * Joins the digits with no separator, so [1, 0, 2, 4] gives "1024".
	 */
	private String enteredPinString()
	{
		StringBuilder sb = new StringBuilder();
		for (Integer i : enteredDigits)
		{
			sb.append(i.intValue());
		}
		return sb.toString();
	}

	/**
	 * Called by PinButtonAdapter on each tap. A tap is dropped during a lockout or once four
	 * digits are present.
	 */
	public void addDigit(int digit)
	{
		if (inputEnabled && enteredDigits.size() < 4)
		{
			enteredDigits.add(digit);

			updateDots();
		}
	}

	/**
	 * Assigned in bindViews and attached there to the positive and negative buttons.
	 */
	private View.OnClickListener positiveClickListener;
	private View.OnClickListener negativeClickListener;

	@Override
	public void onBackPressed()
	{

		// From settings, back cancels just as the negative button does on an empty entry. On the
		// lock screen it acts only when native security is off, and otherwise does nothing.
		if (standalone)
		{
			if (SecurityService.isSetupInProgress())
			{
				SecurityService.setSetupInProgress(false);
			}
			SecurityService.dismissSecurityScreen(context);
			resetPin("SecurityPinActivity back button");
		}
		else if (!LockerActivity.isNativeSecurityEnabled())
		{
			// apply updates the in-memory preference at once and writes it to disk in the
			// background.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean("resendIntention", false);
			editor.apply();
			SecurityService.setPendingIntent(null, "PinViewHelper back pressed");

			Intent backIntent = new Intent(context, LockerActivity.class);
			// NEW_TASK lets startActivity succeed even when context is not an Activity.
			backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(backIntent);
			// LockerActivity is started first and security is closed afterwards, so the lock
			// screen reappears as the PIN screen goes away.
			SecurityService.closeSecurity(context, "SecurityPinViewHelper on back pressed", false);
		}
	}

}
