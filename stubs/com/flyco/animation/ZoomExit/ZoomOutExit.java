// Stands in for FlycoAnimation's ZoomOutExit (com.flyco.animation.ZoomExit): shrinks and fades the view out.
package com.flyco.animation.ZoomExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class ZoomOutExit extends BaseAnimatorSet {
	public ZoomOutExit() {
		duration = 300;
	}

	@Override
	public void setAnimation(View view) {
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f),
				ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0));
	}
}
