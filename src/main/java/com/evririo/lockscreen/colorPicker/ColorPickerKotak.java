/*
 * Draws a saturation/value square for one hue. onMeasure builds a vertical white-to-black gradient
 * to the measured height. updateHueShader multiplies that gradient with a horizontal white-to-hue
 * gradient to the measured width and puts the result on the shared paint. onDraw fills the view
 * with that paint, and setHue rebuilds the horizontal part and redraws.
 */
package com.evririo.lockscreen.colorPicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerKotak extends View {
	Paint paint;

	/**
	 * Passed to Color.HSVToColor, and only index 0 ever changes, so the base color is always the
	 * fully saturated, full-value hue; e.g. hue 120 gives opaque green.
	 */
	final float[] hsvColor = { 1, 1, 1 };
	Shader gradientShader;

	@TargetApi(11)
	public ColorPickerKotak(Context context) {
		this(context, null);
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@TargetApi(11)
	public ColorPickerKotak(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@TargetApi(11)
	public ColorPickerKotak(Context context, AttributeSet attr, int options) {
		super(context, attr, options);
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint = new Paint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Rebuilt on every measure because its end point is the measured height, and the hue row
		// then follows the new width.
		LinearGradient gradienA = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
		gradientShader = gradienA;
		updateHueShader();
	}

	/**
	 * Combines the white-to-black column with a white-to-hue row for the current hue.
	 */
	private void updateHueShader() {
		int baseColor = Color.HSVToColor(hsvColor);
		LinearGradient gradientB = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f, 0xFFFFFFFF, baseColor, Shader.TileMode.CLAMP);

		// MULTIPLY gives white at the top left, the pure hue at the top right and black along the
		// bottom edge.
		ComposeShader composeShader = new ComposeShader(gradientShader, gradientB, PorterDuff.Mode.MULTIPLY);
		paint.setShader(composeShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
	}

	/**
	 * Sets the current hue. Redraws the view with the proper colors.
	 * 
	 * @param hue
	 *            the desired hue.
	 */
	public void setHue(float hue) {
		hsvColor[0] = hue;
		// Before the first measure there is no column gradient yet; onMeasure builds both.
		if (gradientShader != null) {
			updateHueShader();
		}
		invalidate();
	}
}
