/*
 * Provides the cells of a PIN keypad grid. Each position maps to one label in the array given at
 * construction, and each label is shown in an inflated button layout. A tap parses the label as an
 * integer and passes it to PinViewHelper.addDigit. Border and text colours follow
 * SecurityService.isLockScreenStyle(), and are applied only when the cell's view is first built.
 */
package com.evririo.lockscreen.security.pin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.security.SecurityService;
import com.google.common.base.Preconditions;
import com.handmark.pulltorefresh.library.internal.ViewCompat;

public class PinButtonAdapter extends BaseAdapter
{

	/**
	 * Labels in grid order, held by reference rather than copied. getCount is their length, and
	 * every lookup indexes into them.
	 */
	String[] digits;

	Context context;

	/**
	 * Receives each tapped digit. It is null-checked at construction, so click handlers call it
	 * without a check.
	 */
	private final PinViewHelper listener;

	@Override
	public Object getItem(int position)
	{
		return getDigit(position);
	}

	public PinButtonAdapter(Context context, PinViewHelper listener, String[] pinCells)
	{
		this.context = context;
		this.listener = Preconditions.checkNotNull(listener);
		digits = pinCells;
	}

	@Override
	public int getCount()
	{
		return digits.length;
	}

	/**
	 * Shared by getItem, getView and the click handler. A position outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getDigit(int position)
	{
		return digits[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = (ViewGroup) inflater.inflate(R.layout.security_pin_button, null);
		view.setFocusable(false);

		ImageView border = (ImageView) view.findViewById(R.id.security_pin_button_border);

		// Styling is applied only to a newly built cell. A recycled view keeps the border and
		// colours it got when first built, so only its text and visibility are refreshed.
		if (convertView == null)
		{

			TextView digitCell = (TextView) view.findViewById(R.id.security_pin_button_number);
			digitCell.setText(getDigit(position));
			Drawable borderDrawable = null;

			int digitColor = R.color.foreground;

			if (SecurityService.isLockScreenStyle())
			{
				borderDrawable = context.getResources().getDrawable(R.drawable.security_pin_button_selector_white);
				digitColor = R.color.lock;
				digitCell.setShadowLayer(4.0f, 1.0f, 1.0f, ContextCompat.getColor(context, R.color.text_shadow));
			}
			else
			{
				borderDrawable = context.getResources().getDrawable(R.drawable.security_pin_button_selector);
			}

			ViewCompat.setBackground(border, borderDrawable);
			digitCell.setTextColor(ContextCompat.getColor(context, digitColor));

			// An empty label hides the cell but keeps its grid slot, so the labels after it stay
			// in their positions.
			if (TextUtils.isEmpty(getDigit(position)))
			{
				view.setVisibility(View.INVISIBLE);

				view.setClickable(false);

			}
		}
		else
		{
			view = (ViewGroup) convertView;
			TextView digitCell = (TextView) view.findViewById(R.id.security_pin_button_number);
			digitCell.setText(getDigit(position));
			// A recycled view may have been hidden for an empty label before, so visibility is set
			// in both directions.
			view.setVisibility(TextUtils.isEmpty(getDigit(position)) ? View.INVISIBLE : View.VISIBLE);
		}

		// The listener is attached on every call because it captures this call's position. A cell
		// labelled "7" sends Integer 7 to addDigit.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.addDigit(Integer.valueOf(getDigit(position)));
			}
		});
		return view;
	}
}
