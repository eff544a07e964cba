package com.ixtanex.uhome;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of screen cards in preview mode, laid out in a grid of cardgrid_row by cardgrid_col.
 * A card is dragged with its index within the page as its drag info.
 */
public class UPreviewItem extends ViewGroup implements DragSource {
    /** Which page of cards this is. */
    public int mPage;
    /** Set when a card of this page was dropped on a target. */
    public boolean hasDroped;

    private final int mRows;
    private final int mCols;
    private final int mHSpace;
    private final int mVSpace;
    private Launcher mLauncher;

    public UPreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UPreview);
        mRows = a.getInt(R.styleable.UPreview_cardgrid_row, 3);
        mCols = a.getInt(R.styleable.UPreview_cardgrid_col, 3);
        mHSpace = a.getDimensionPixelSize(R.styleable.UPreview_cardgrid_hspace, 0);
        mVSpace = a.getDimensionPixelSize(R.styleable.UPreview_cardgrid_vspace, 0);
        a.recycle();
        UPreviewManager.ONE_PAGE_SIZE = mRows * mCols;
    }

    void setup(Launcher launcher, int page) {
        mLauncher = launcher;
        mPage = page;
    }

    /** Deletes the screen of the card at index within this page. */
    public void onDeleteCard(UPreviewItem item, int index) {
        mLauncher.getWorkspace().removeScreen(item.mPage * UPreviewManager.ONE_PAGE_SIZE + index);
    }

    /** Starts dragging the card at index within this page. */
    void startDrag(View card, int index) {
        mLauncher.getDragController().startDrag(card, this, index, DragController.DRAG_ACTION_MOVE);
        card.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // A card dropped on the trash waits there for the trash's answer (the launcher shows the
        // cards again when the trash is done); any other drop puts it back now.
        if (!hasDroped) {
            getChildAt((Integer) d.dragInfo).setVisibility(View.VISIBLE);
        }
        hasDroped = false;
    }

    private int cardWidth() {
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mHSpace * (mCols - 1))
                / mCols;
    }

    private int cardHeight() {
        return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mVSpace * (mRows - 1))
                / mRows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(Math.max(0, cardWidth()), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(Math.max(0, cardHeight()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % mCols) * (cardWidth() + mHSpace);
            int top = getPaddingTop() + (i / mCols) * (cardHeight() + mVSpace);
            View card = getChildAt(i);
            card.layout(left, top, left + card.getMeasuredWidth(), top + card.getMeasuredHeight());
        }
    }
}
