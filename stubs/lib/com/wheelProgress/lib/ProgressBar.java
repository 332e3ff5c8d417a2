// Replaces ProgressBar of the "wheelProgress" view library (not in any reachable registry). Working replacement:
// a round progress wheel, a grey ring with an orange arc for setProgress(percent). The percent number is shown
// by the callers' own text views (home_tv_progressbar, listitem_invest_tv_scale), so the wheel draws no text.
package com.wheelProgress.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;
	private int progress;

	public ProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 6);
	}

	ProgressBar(Context context, AttributeSet attrs, int ringDp) {
		super(context, attrs);
		ringWidth = ringDp * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	/** Sets the percent shown (clamped to 0..100) and redraws. */
	public void setProgress(int percent) {
		progress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = ringWidth / 2;
		oval.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
				getHeight() - getPaddingBottom() - half);
		paint.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
