// Replaces ProgressBarsmall of the "wheelProgress" view library (not in any reachable registry). Working replacement:
// the round progress wheel of ProgressBar with a thinner ring, for list rows; setProgress(percent).
package com.wheelProgress.lib;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBarsmall extends ProgressBar {

	public ProgressBarsmall(Context context, AttributeSet attrs) {
		super(context, attrs, 3);
	}
}
