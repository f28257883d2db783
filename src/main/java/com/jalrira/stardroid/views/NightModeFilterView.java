/*
 * A view that fills its whole canvas with one partly transparent dark red, whose opacity falls as
 * the brightness level rises.
 */
package com.jalrira.stardroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * 夜間観測用に画面へ半透明の暗い赤を重ねるView
 */
public class NightModeFilterView extends View {
	private static final String LOG_TAG = NightModeFilterView.class.getSimpleName();
	private static final int DEFAULT_BRIGHTNESS = 2;

	private int mFilterColor;

	public NightModeFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBrightness(DEFAULT_BRIGHTNESS);
	}

	/**
	 * @param level 明るさ(大きいほど明るい)
	 */
	public void setBrightness(int level) {
		// Alpha is 224 minus 32 per level, clamped to 0 to 255. The default level 2 gives 160,
		// level 0 gives 224, and level 7 or higher gives 0, which is fully transparent.
		int alpha = Math.max(0, Math.min(255, 224 - level * 32));
		mFilterColor = Color.argb(alpha, 64, 0, 0);
		// Invalidates the view so that the new colour is drawn.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mFilterColor);
	}
}
