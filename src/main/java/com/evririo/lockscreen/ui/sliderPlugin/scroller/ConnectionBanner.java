/*
 * Draws an inflated banner view across the top of a canvas whenever the connection state read from
 * the value holder is not OK. Each draw call polls the holder and only sets the banner's text and
 * layout again when the state has changed. onMeasure must run before drawing, because layout and
 * clipping both use the banner's measured height. State starts as OK, so nothing shows until the
 * holder reports a different state.
 */
package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;

/**
 * Banner informing the user about connection issue.
 */
public class ConnectionBanner {
	private final ValueHolder<ConnectionState> stateSource;
	private volatile ConnectionState state = ConnectionState.OK;
	private final View banner;

	public ConnectionBanner(ValueHolder<ConnectionState> stateSource, Context context) {
		this.stateSource = stateSource;
		//noinspection ViewParent
		banner = View.inflate(context, R.layout.no_connection_banner, null);
	}
	
	private void refreshState(int width) {
		ConnectionState newState = stateSource.getValue();
		// Equal states return early, so the text lookup and layout happen only on a change.
		if (state == newState) return;
		state = newState;
		updateBanner(width);
	}
	
	private synchronized void updateBanner(int width) {
		TextView textView = (TextView)banner.findViewById(R.id.no_connection_text);
		textView.setText(state.getStringId());
		banner.layout(0, 0, width, banner.getMeasuredHeight());
	}
	
	private boolean hasIssue() {
		return state != ConnectionState.OK;
	}

	public synchronized void draw(Canvas canvas, int width) {
		refreshState(width);
		if (!hasIssue()) return;
		canvas.save();
		// The clip keeps the banner inside its own strip at the top of the canvas.
		canvas.clipRect(0, 0, width, banner.getMeasuredHeight());
		banner.draw(canvas);
		canvas.restore();
	}

	public synchronized void onMeasure(int width, int height) {
		banner.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		updateBanner(width);
	}
}
