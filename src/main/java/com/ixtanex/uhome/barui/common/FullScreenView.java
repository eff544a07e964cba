package com.ixtanex.uhome.barui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixtanex.uhome.Launcher;

/**
 * The full-screen page of a bar item. It slides in from the left over the home screen: closed,
 * it is invisible and scrolled a full width to the right of its content (getScrollX() == width);
 * open, getScrollX() is 0. In between it follows the finger, and once let go it slides open or
 * closed by itself. A left swipe on the open page and the back key close it.
 */
public class FullScreenView extends FrameLayout implements BackKeyPressBroadcastReciver.Callbacks {
    /** A page let go after being dragged past this part of its width finishes the motion. */
    private static final int FINISH_FRACTION = 8;
    private static final long AUTO_SCROLL_DURATION = 250;

    private static boolean sFullScreenAutoSrolling = false;

    protected Context mContext;
    protected int downX;
    protected int downY;
    protected int moveX;
    protected int moveY;

    private boolean mDragging;
    private ValueAnimator mAutoScroll;

    public FullScreenView(Context context) {
        this(context, null);
    }

    public FullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setVisibility(INVISIBLE);
    }

    /** True while a page slides in or out by itself. */
    public static boolean isFullScreenAutoSrolling() {
        return sFullScreenAutoSrolling;
    }

    public static void setFullScreenAutoSrolling(boolean autoScrolling) {
        sFullScreenAutoSrolling = autoScrolling;
    }

    /** The distance between open and closed, in pixels. */
    public int getPageWidth() {
        return getWidth() > 0 ? getWidth() : Launcher.getScreenWidth();
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the page opened this many pixels from the left edge. */
    public void scrollOpenTo(int openedWidth) {
        if (!isOpen()) {
            setVisibility(VISIBLE);
            Utils.isFullScreenViewShow = true;
        }
        scrollTo(getPageWidth() - Math.max(0, Math.min(openedWidth, getPageWidth())), 0);
    }

    /**
     * Lets the page pulled open from the bar slide the rest of the way: open, or closed when it
     * was pulled no further than an eighth of its width.
     */
    public void finishScroll() {
        autoScroll(getPageWidth() - getScrollX() > getPageWidth() / FINISH_FRACTION);
    }

    /** Slides the page open or closed by itself. */
    public void autoScroll(final boolean open) {
        if (mAutoScroll != null) {
            mAutoScroll.cancel();
        }
        setFullScreenAutoSrolling(true);
        mAutoScroll = ValueAnimator.ofInt(getScrollX(), open ? 0 : getPageWidth());
        mAutoScroll.setDuration(AUTO_SCROLL_DURATION);
        mAutoScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAutoScroll.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAutoScroll = null;
                setFullScreenAutoSrolling(false);
                BaseFrameLayout.isAutoScrollOfBarItem = false;
                if (!mCanceled) {
                    settle(open);
                }
            }
        });
        mAutoScroll.start();
    }

    /** Opens or closes the page at once, without sliding. */
    public void showAtOnce(boolean open) {
        if (open || isOpen()) {
            scrollOpenTo(open ? getPageWidth() : 0);
            settle(open);
        }
    }

    private void settle(boolean open) {
        if (open) {
            onOpen();
        } else {
            setVisibility(INVISIBLE);
            Utils.isFullScreenViewShow = false;
            onClose();
        }
    }

    /** Runs once the page has slid fully open: a page sets itself up for the user here. */
    protected void onOpen() {
    }

    /** Runs once the page has slid fully closed: a page saves and lets go of what it holds. */
    protected void onClose() {
    }

    /** Slides the page closed to the left. */
    public void fullScreenAutoLeftScroll(boolean unused) {
        if (isOpen()) {
            autoScroll(false);
        }
    }

    @Override
    public void backPressAction() {
        fullScreenAutoLeftScroll(false);
    }

    /**
     * Drags the open page to the left with the finger, in screen coordinates: the pages hand on
     * the touches of their lists here. Let go, it closes or slides back open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isFullScreenAutoSrolling()) {
            return true;
        }
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = x;
                moveY = y;
                if (!mDragging) {
                    mDragging = Utils.isLeftScroll(downX, downY, x, y);
                }
                if (mDragging) {
                    scrollOpenTo(getPageWidth() - (downX - x));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || getScrollX() != 0) {
                    autoScroll(getScrollX() <= getPageWidth() / FINISH_FRACTION);
                }
                mDragging = false;
                break;
        }
        return true;
    }
}
