package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

public class FeedUtils {

	public static void setTextOrHide(TextView textView, String text) {
		if (text != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private static WeakReference<Context> contextRef = new WeakReference<Context>(
			null);
	private static DateFormat dateFormat = null;
	private static DateFormat timeFormat = null;

	public static String formatDateTime(Context context, Date dateTime) {
		String base = null;

		Date now = new Date(System.currentTimeMillis());
		if (dateTime.getYear() == now.getYear()
				&& dateTime.getMonth() == now.getMonth()) {
			if (dateTime.getDate() == now.getDate()) {
				base = context.getString(R.string.call_log_today) + " ";
			}

			if (dateTime.getDate() == now.getDate() - 1) {
				base = context.getString(R.string.call_log_yesterday) + " ";
			}
		}

		if (contextRef.get() != context) {
			dateFormat = android.text.format.DateFormat.getDateFormat(context);
			timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			contextRef = new WeakReference<Context>(context);
		}

		return base == null ? dateFormat.format(dateTime) + " "
				+ timeFormat.format(dateTime) : appendTime(base, dateTime);
	}

	private static String appendTime(String base, Date dateTime) {
		String time = timeFormat.format(dateTime);
		return "00:00".equals(time) ? base : base + time;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) Application
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}
}
