/*
 * Represents one entry in the notification list: its row view, an optional key that decides
 * equality and hashing, a type code, a post time for ordering, and an optional dismiss action.
 * Builder inflates the missed-event template and fills in the icon, title with group count, time,
 * description and up to three action buttons. It also wires the click handler and pressed
 * background, then returns the item with its view ready. The natural order is newest first by post
 * time. Ad subclasses set mView and mType themselves instead of going through Builder.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * An item representing a notification entry.
 */
public class NotificationItem implements Comparable<NotificationItem> {
	protected View mView;
	protected String mKey;
	protected int mType;
	/**
	 * Defaults to the creation time; build replaces it only when a Calendar time was set, so
	 * untimed items sort as if posted when they were constructed.
	 */
	protected long postTime = System.currentTimeMillis();
	private Runnable dismissAction;

	@Override
	public int compareTo(NotificationItem another) {
		return compareByPostTime(another);
	}

	protected NotificationItem() {}

	@Override
	public boolean equals(Object o) {
		// Without a key, the identity equality from Object applies. With a key, any
		// NotificationItem carrying the same key is equal, which lets the adapter's seen and
		// unseen HashSets match rebuilt items across refreshes.
		if (mKey == null) {
			return (super.equals(o));
		} else if (o instanceof NotificationItem) {
			return mKey.equals(((NotificationItem) o).getKey());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Mirrors equals: keyed items hash by their key and unkeyed items by identity, so both
		// kinds behave correctly in HashSets.
		return (mKey == null) ? super.hashCode() : mKey.hashCode();
	}

	public int compareByPostTime(NotificationItem notificationItem) {
		long postTime1 = getPostTime();
		long postTime2 = notificationItem.getPostTime();
		// Returns -1 when this item is newer, so a sort puts the latest first. For example, times
		// 2000 and 1000 give -1 and put 2000 ahead. Comparing the values instead of subtracting
		// them keeps large time gaps from overflowing an int.
		return (postTime1 > postTime2 ? -1 : (postTime1 == postTime2 ? 0 : 1));
	}

	public static final class Builder {
		private Context mContext;
		private int mId = 0;
		private Calendar time;
		private Drawable mIcon;
		private CharSequence mTitle = "";
		private CharSequence mDescription = "";
		private Runnable clickAction;
		private Runnable dismissAction;
		private String mKey;
		private int groupCount = 1;
		/**
		 * The capacity matches the limit of three that addAction enforces.
		 */
		private ArrayList<Action> mActions = new ArrayList<Action>(3);
		private int mType = 0;

		public Builder(Context context) {
			// Keeps the application context, so the inflation, resources and theme used in build
			// and bindActions come from it.
			mContext = context.getApplicationContext();
		}

		public void setId(int id) {
			this.mId = id;
		}

		public Builder setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setDescription(CharSequence description) {
			mDescription = description;
			return this;
		}

		public Builder setTime(Calendar calendar) {
			time = calendar;
			return this;
		}

		public Builder addAction(int icon, CharSequence title, Runnable action) {
			// Any action after the third is dropped without error.
			if (mActions.size() < 3) {
				mActions.add(new Action(icon, title, action));
			}
			return this;
		}

		public Builder setType(int type) {
			mType = type;
			return this;
		}

		public Builder setKey(String key) {
			mKey = key;
			return this;
		}

		public Builder setClickAction(Runnable runnable) {
			clickAction = runnable;
			return this;
		}

		public Builder setGroupCount(int count) {
			groupCount = count;
			return this;
		}

		public Builder setDismissAction(Runnable runnable) {
			dismissAction = runnable;
			return this;
		}

		public int getGroupCount() {
			return groupCount;
		}

		public NotificationItem build() {
			// The locale from the current resource configuration formats both the group count
			// digits and the time text.
			Locale locale = mContext.getResources().getConfiguration().locale;

			NotificationItem notification = new NotificationItem();
			notification.mKey = mKey;
			notification.mType = mType;
			notification.dismissAction = dismissAction;
			// Inflated without a parent, so the view has no layout params; the adapter's getView
			// sets them later.
			ViewGroup item = (ViewGroup) LayoutInflater.from(mContext)
					.inflate(R.layout.missed_event_template, null, false);

			if (mIcon != null) {
				ImageView iconView = (ImageView) item.findViewById(R.id.icon);
				iconView.setImageDrawable(mIcon);
				iconView.setVisibility(View.VISIBLE);
			}
			TextView titleView = (TextView) item.findViewById(R.id.title);
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			stringBuilder.append(mTitle);
			// For example, title "Mail" with groupCount 3 becomes "Mail (3)", and " (3)" is
			// spanned bold from index 4 to 8.
			if (groupCount > 1) {
				stringBuilder.append(String.format(locale, " (%d)", groupCount));
				stringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
						mTitle.length(),
						stringBuilder.length(),
						Spanned.SPAN_COMPOSING);
			}
			titleView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
			if (time != null) {
				TextView timeView = (TextView) item.findViewById(R.id.time);
				timeView.setText(formatTime(time, locale));
				timeView.setVisibility(View.VISIBLE);
				// The row's sort time follows the displayed time only when a time was given.
				notification.postTime = time.getTimeInMillis();
			}
			TextView bigText = (TextView) item.findViewById(R.id.big_text);
			bigText.setText(mDescription);
			if (mActions.size() > 0) {
				bindActions(item);
			}

			if (clickAction != null) {
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickAction.run();
					}
				});
			}

			// The pressed-state background is built by StatusBarHelper for this view and applied
			// through a compatibility helper.
			com.handmark.pulltorefresh.library.internal.ViewCompat.setBackground(item, StatusBarHelper.createPressedBackground(mContext, item));
			notification.mView = item;
			return notification;
		}

		@SuppressLint("NewApi")
		private void bindActions(View item) {
			item.findViewById(R.id.action_divider).setVisibility(View.VISIBLE);
			LinearLayout actionsList = (LinearLayout) item.findViewById(R.id.actions);
			actionsList.setVisibility(View.VISIBLE);
			// An action with a null runnable is inflated but never added to the list, so it does
			// not appear.
			for (final Action actionItem : mActions) {
				TextView actionView = (TextView) LayoutInflater.from(mContext)
						.inflate(R.layout.missed_event_action_template, actionsList, false);
				actionView.setText(actionItem.title);
				Drawable actionIcon;
				// Lollipop and later resolve the drawable against the context theme; older
				// versions use the overload that takes no theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					actionIcon = mContext.getResources().getDrawable(actionItem.icon, mContext.getTheme());
				} else {
					actionIcon = mContext.getResources().getDrawable(actionItem.icon);
				}
				actionView.setCompoundDrawablesWithIntrinsicBounds(actionIcon, null, null, null);
				if (actionItem.action != null) {
					actionView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							actionItem.action.run();
						}
					});
					actionsList.addView(actionView);
				}

			}
		}

		private String formatTime(Calendar c, Locale locale) {
			SimpleDateFormat timeFormatter = new SimpleDateFormat("EEEE kk:mm", locale);
			if (DateUtils.isToday(c.getTimeInMillis())) {
				// Times from today show only the hour and minutes, with a leading space. Other
				// days also show the weekday name, for example "Monday 09:05". Here kk is the hour
				// in the range 1–24.
				timeFormatter.applyPattern(" kk:mm");
			}
			return "" + timeFormatter.format(c.getTime());
		}
	}

	private static final class Action {
		public int icon;
		public CharSequence title;
		public Runnable action;

		public Action(int icon, CharSequence title, Runnable action) {
			this.icon = icon;
			this.title = title;
			this.action = action;
		}
	}

	public View getView() {
		return mView;
	}

	public String getKey() {
		return mKey;
	}

	public long getPostTime() {
		return postTime;
	}

	public Runnable getDismissAction() {
		return dismissAction;
	}

	public int getType() {
		return mType;
	}

}
