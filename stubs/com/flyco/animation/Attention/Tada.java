// Stands in for FlycoAnimation's Tada (com.flyco.animation.Attention): a shrink, wobble and settle.
package com.flyco.animation.Attention;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class Tada extends BaseAnimatorSet {
	public Tada() {
		duration = 1000;
	}

	@Override
	public void setAnimation(View view) {
		float[] scale = { 1, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1 };
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale),
				ObjectAnimator.ofFloat(view, "scaleY", scale),
				ObjectAnimator.ofFloat(view, "rotation", 0, -3, -3, 3, -3, 3, -3, 3, -3, 0));
	}
}
