// Stands in for FlycoAnimation's BaseAnimatorSet (com.flyco.animation): a view animation built from property animators.
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {
	protected AnimatorSet animatorSet;
	protected long duration = 500;

	/** Adds the animators for view to animatorSet. */
	public abstract void setAnimation(View view);

	/** Plays the animation on view from its resting state; listener may be null. */
	public void playOn(View view, Animator.AnimatorListener listener) {
		view.setAlpha(1);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setRotation(0);
		animatorSet = new AnimatorSet();
		setAnimation(view);
		animatorSet.setDuration(duration);
		if (listener != null) {
			animatorSet.addListener(listener);
		}
		animatorSet.start();
	}
}
