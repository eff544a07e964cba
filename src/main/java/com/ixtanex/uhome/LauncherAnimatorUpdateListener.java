package com.ixtanex.uhome;

import android.animation.ValueAnimator;

abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Float values or this cast throws; e.g. 0.25 gives a = 0.75, b =
        // 0.25.
        float b = (Float) animation.getAnimatedValue();
        float a = 1.0f - b;
        onAnimationUpdate(a, b);
    }
    // Where a and b are values from 0 - 1, and a = 1 - b.
    // a can be used as an alpha fade for an out view. b can be used for an in view.

    abstract void onAnimationUpdate(float a, float b);
}
