package com.ixtanex.uhome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The launcher's root view, over which dragged items move.
 */
public class DragLayer extends FrameLayout {
    private final int[] mTmpXY = new int[2];
    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDragController(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController != null && mDragController.onTouchEvent(ev);
    }

    /** Where view is, in this layer's coordinates. */
    public void getViewRectRelativeToSelf(View view, Rect r) {
        getLocationInWindow(mTmpXY);
        int x = mTmpXY[0];
        int y = mTmpXY[1];
        view.getLocationInWindow(mTmpXY);
        int left = mTmpXY[0] - x;
        int top = mTmpXY[1] - y;
        r.set(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    /**
     * Moves view (a child of this layer) from one place to another while it scales to finalScale
     * and fades to finalAlpha; then takes it away, at once or fading out, and runs
     * onCompleteRunnable.
     */
    public void animateView(final View view, final Rect from, final Rect to, final float finalAlpha,
            final float finalScale, int duration, final TimeInterpolator motionInterpolator,
            final TimeInterpolator alphaInterpolator, final Runnable onCompleteRunnable,
            final boolean fadeOut) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float motion = motionInterpolator.getInterpolation(t);
                float scale = 1f + (finalScale - 1f) * motion;
                view.setTranslationX(from.left + (to.left - from.left) * motion);
                view.setTranslationY(from.top + (to.top - from.top) * motion);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setAlpha(1f + (finalAlpha - 1f) * alphaInterpolator.getInterpolation(t));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (fadeOut) {
                    view.animate().alpha(0f).withEndAction(new Runnable() {
                        public void run() {
                            removeView(view);
                        }
                    });
                } else {
                    removeView(view);
                }
            }
        });
        animator.start();
    }
}
