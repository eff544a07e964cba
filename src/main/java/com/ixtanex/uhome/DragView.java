package com.ixtanex.uhome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The picture of a dragged item that follows the finger.
 */
public class DragView extends View {
    private final Bitmap mBitmap;
    private Paint mPaint;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        mBitmap = bitmap;
        measure(MeasureSpec.makeMeasureSpec(bitmap.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bitmap.getHeight(), MeasureSpec.EXACTLY));
    }

    /** Puts the picture over everything in the drag layer, its top-left corner at left, top. */
    void show(DragLayer dragLayer, int left, int top) {
        dragLayer.addView(this, new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight()));
        move(left, top);
    }

    void move(int left, int top) {
        setTranslationX(left);
        setTranslationY(top);
    }

    /** Draws the picture through paint (a drop target's tint), or plainly for null. */
    void setPaint(Paint paint) {
        mPaint = paint;
        invalidate();
    }

    void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }
}
