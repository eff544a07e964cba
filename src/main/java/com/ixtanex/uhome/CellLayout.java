package com.ixtanex.uhome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.uhome.preference.PreferencesProvider;

/**
 * One home screen: a grid of cells that holds shortcuts, folders and widgets.
 */
public class CellLayout extends ViewGroup {
    private final int mCountX;
    private final int mCountY;

    public CellLayout(Context context) {
        super(context);
        mCountX = PreferencesProvider.Interface.Homescreen.getCellCountX(context,
                getResources().getInteger(R.integer.default_cell_count_x));
        mCountY = PreferencesProvider.Interface.Homescreen.getCellCountY(context,
                getResources().getInteger(R.integer.default_cell_count_y));
        int paddingX = PreferencesProvider.Interface.Homescreen.getScreenPaddingHorizontal(context);
        int paddingY = PreferencesProvider.Interface.Homescreen.getScreenPaddingVertical(context);
        setPadding(paddingX, paddingY, paddingX, paddingY);
    }

    int getCountX() {
        return mCountX;
    }

    int getCountY() {
        return mCountY;
    }

    /** Places child in the cells that its item names. */
    void addViewToCell(View child, ItemInfo item) {
        addView(child, new LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY));
    }

    /** The view at this cell, or null. */
    View getChildAt(int cellX, int cellY) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if (cellX >= lp.cellX && cellX < lp.cellX + lp.spanX
                    && cellY >= lp.cellY && cellY < lp.cellY + lp.spanY) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** The cells that a widget at least width × height pixels large takes, at most all. */
    int[] rectToCell(int width, int height) {
        int cellWidth = Math.max(1, cellWidth());
        int cellHeight = Math.max(1, cellHeight());
        return new int[] {Math.max(1, Math.min(mCountX, (width + cellWidth - 1) / cellWidth)),
                Math.max(1, Math.min(mCountY, (height + cellHeight - 1) / cellHeight))};
    }

    /** The top-left cell of the first free area of spanX × spanY cells, row by row, or null. */
    int[] findCellForSpan(int spanX, int spanY) {
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isVacant(x, y, spanX, spanY)) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    private boolean isVacant(int cellX, int cellY, int spanX, int spanY) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (getChildAt(x, y) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private int cellWidth() {
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mCountX;
    }

    private int cellHeight() {
        return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mCountY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * cellWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.spanY * cellHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.cellX * cellWidth();
            int top = getPaddingTop() + lp.cellY * cellHeight();
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        int cellX;
        int cellY;
        int spanX;
        int spanY;

        LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
