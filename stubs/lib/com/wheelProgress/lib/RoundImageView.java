// Replaces RoundImageView of the "wheelProgress" view library (not in any reachable registry). Working replacement:
// an ImageView drawn clipped to the largest centred circle; the clip covers the background too, since the
// callers set the avatar either as image or as background.
package com.wheelProgress.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
	private final Path circle = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(circle);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
