/*
 * Lays adapter items out as fixed-width pages of TextViews inside one horizontal LinearLayout and
 * snaps scrolling to page boundaries. notifyDataSetChanged builds the pages once the view has a
 * measured width. Until then it defers itself through a runnable that onMeasure posts, and it
 * reuses cached item views and pages by index. Releasing a touch snaps to the nearest page via
 * getPosition, while fling moves exactly one page from mCurrentPage. Both go through
 * smoothScrollToPosition, which also shows or hides the optional arrow views, and each item's
 * icon, text and click action come from an AddItem supplied by the ItemAdapter.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.barui.common.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 可水平分页滚动，提供类似GridView接口，支持TextView自定义。
 */
public class UAddItemsView extends HorizontalScrollView {
    private static String TAG = "UAddItemsView";
    private LinearLayout mContainer;
    /**
     * Item views cached by adapter position; the array grows when the count rises but never
     * shrinks, so views are reused across refreshes.
     */
    private ItemView[] mViews;
    /**
     * Page layouts cached by page index and grown like mViews; entries beyond mPageCount can
     * remain from an earlier, larger count.
     */
    private LinearLayout[] mPages;
    private LinearLayout.LayoutParams mDefLayoutParams;
    private LinearLayout.LayoutParams mPageLayoutParams;
    private int mItemCol; // 每页的Item数量
    private int mPageCount; // 页数
    private ItemAdapter mAdapter;
    private boolean mIsDragging;
    private boolean mIsFlinging;
    /**
     * Page last passed to smoothScrollToPosition; fling steps one page from here.
     */
    private int mCurrentPage;
    /**
     * Position shown as selected on the next refresh; -1 selects nothing.
     */
    private int mSelectedItem = -1;
    /**
     * HorizontalScrollView's private scroller and its isFinished method, read once in init; both
     * stay null if the lookup throws.
     */
    private Object mScroller;
    private Method mInFinishedMethod;
    private int mStyleResId;
    /**
     * Width from the latest onMeasure; it is 0 until the first measure pass, which makes
     * notifyDataSetChanged wait.
     */
    private int mMeasuredWidth;
    /**
     * Pending refresh stored while the width is 0 and posted once by onMeasure.
     */
    private Runnable mMeasuredRunnable;
    private View mLeftView;
    private View mRightView;

    public UAddItemsView(Context context) {
        super(context);
        init();
    }

    public UAddItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttribute(context, attrs, 0);
        init();
    }

    public UAddItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttribute(context, attrs, defStyle);
        init();
    }

    /**
     * Reads the items per page from itemCol, defaulting to 3, and the item style from itemStyle.
     * A style id of 0 means the items use the plain context.
     */
    private void initFromAttribute(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UAddItemsView, defStyle, 0);
        mItemCol = a.getInteger(R.styleable.UAddItemsView_itemCol, 3);
        mStyleResId = a.getResourceId(R.styleable.UAddItemsView_itemStyle, 0);
        a.recycle();
    }

    private void init() {
        mContainer = new LinearLayout(getContext());
        // All pages go into this one child so they sit side by side and scroll as a single strip.
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            // 通过反射取得内部Scroller，用于判断滚动是否结束
            Field scroll = HorizontalScrollView.class.getDeclaredField("mScroller");
            scroll.setAccessible(true);
            mScroller = scroll.get(this);
            // On failure these fields stay null and isScrollerFinished reports false.
            mInFinishedMethod = mScroller.getClass().getDeclaredMethod("isFinished");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    public int getItemCol() {
        return mItemCol;
    }

    public void setAdapter(ItemAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    public void setArrows(View left, View right) {
        mLeftView = left;
        mRightView = right;
        // Both views must be non-null; they start hidden and become visible only through
        // smoothScrollToPosition.
        mLeftView.setVisibility(View.INVISIBLE);
        mRightView.setVisibility(View.INVISIBLE);
    }

    /**
     * Detaches the item views from every cached page so they can be added again, since Android
     * rejects adding a view that still has a parent.
     */
    private void removeAllPages() {
        if (mPages != null) {
            for (LinearLayout ll : mPages) {
                if (ll != null) {
                    ll.removeAllViews();
                }
            }
        }
    }

    /**
     * Only records the position; the selection is applied on the next notifyDataSetChanged,
     * whereas selectItem applies it immediately.
     */
    public void setSelectedItem(int pos) {
        mSelectedItem = pos;
    }

    /**
     * 选中某一项.结合xml中的selector或者style使用。
     *
     * @param pos 要选中的Item位置
     */
    public void selectItem(int pos) {
        mSelectedItem = pos;
        if (mViews != null) {
            // Loops over the adapter count, so mViews must already hold a view for each position,
            // which a refresh with the same adapter provides.
            int j = mAdapter.getCount();
            for (int i = 0; i < j; i++) {
                final TextView v = mViews[i];
                v.setSelected(i == pos);
                // With the effect flag on, the top icon is swapped by position between
                // Utils.effect_normal and Utils.effect_press, so both arrays need an entry for
                // every item.
                if (Utils.EFFEFECT_FLAG) {
                    if(i != pos){
                        v.setCompoundDrawablesWithIntrinsicBounds(null, Utilities.createIconThumbnailWithDefaultSize(
                                 getResources().getDrawable(Utils.effect_normal[i]), getContext()),null, null);
                    }else{
                        v.setCompoundDrawablesWithIntrinsicBounds(null, Utilities.createIconThumbnailWithDefaultSize(
                                getResources().getDrawable(Utils.effect_press[i]), getContext()),null, null);
                    }
                }
            }
        }
    }

    public void notifyDataSetChanged() {
        if (mAdapter == null) {
            mContainer.removeAllViews();
            removeAllPages();
        } else if (mMeasuredWidth == 0) {
            // 尚未测量宽度，等onMeasure后再刷新
            mMeasuredRunnable = new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            };
        } else {
            // Works through the adapter in order: grow the caches, detach everything, then rebuild
            // page by page.
            int count = mAdapter.getCount();

            if (mViews == null) {
                mViews = new ItemView[count];
            } else if (mViews.length < count) {
                ItemView[] views = new ItemView[count];
                System.arraycopy(mViews, 0, views, 0, Math.min(count, mViews.length));
                mViews = views;
            }

            // Example: 7 items with mItemCol 3 give ceil(7/3) = 3 pages holding items 0-2, 3-5 and
            // 6.
            mPageCount = (int) Math.ceil(count / (double) mItemCol);

            if (mPages == null) {
                mPages = new LinearLayout[mPageCount];
            } else if (mPages.length < mPageCount) {
                LinearLayout[] pages = new LinearLayout[mPageCount];
                System.arraycopy(mPages, 0, pages, 0, Math.min(mPageCount, mPages.length));
                mPages = pages;
            }

            // Pages and items are detached first because cached views still belong to their old
            // parents.
            mContainer.removeAllViews();
            removeAllPages();

            // Tracks the previous item's page so each page is added to the container once, when
            // its first item is placed.
            int old = -1;

            for (int i = 0; i < count; i++) {
                // Item index divided by items per page; with mItemCol 3, item 4 lands on page 1.
                int page = (int) Math.floor(i / (double) mItemCol);

                LinearLayout parent;

                if (mPages[page] == null) {
                    parent = getPageLinearLayout();
                    mPages[page] = parent;
                } else {
                    parent = mPages[page];
                }

                if (old != page) {
                    // Inserted at index page, which matches its order because pages are added in
                    // ascending order after the container was emptied.
                    mContainer.addView(parent, page, getPageLayoutParams());
                }
                old = page;

                ItemView v = mViews[i];

                if (v == null) {
                    v = new ItemView(getContext());
                    mViews[i] = v;
                }

                // The adapter is asked for each position from 0 to count-1 on every refresh.
                final AddItem item = mAdapter.getItem(i);

                item.setIcon(v);
                item.setText(v);

                v.setSelected(mSelectedItem == i);

                final int pos = i;
                // The listener captures this item and its position, so a click runs the action
                // with the position it had at this refresh.
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.doAction(pos);
                    }
                });
                parent.addView(v, getDefaultItemLayoutParams());
            }
        }
    }

    private LinearLayout.LayoutParams getDefaultItemLayoutParams() {
        if (mDefLayoutParams == null) {
            // Width 0 with weight 1 gives each item an equal share of the page; this one object is
            // shared by every item.
            mDefLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDefLayoutParams.weight = 1;
        }
        return mDefLayoutParams;
    }

    private LinearLayout.LayoutParams getPageLayoutParams() {
        if (mPageLayoutParams == null) {
            // Built once from the width at the first call and shared by every page, so each page
            // is as wide as the view was then.
            mPageLayoutParams = new LinearLayout.LayoutParams(mMeasuredWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return mPageLayoutParams;
    }

    private LinearLayout getPageLinearLayout() {
        LinearLayout v = new LinearLayout(getContext());
        // With weight sum 4 and each item weighted 1, every item takes a quarter of the page width
        // whatever mItemCol is.
        v.setWeightSum(4);
        return v;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Remembers whether the base class claimed this gesture as a drag.
        mIsDragging = super.onInterceptTouchEvent(ev);
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        int action = ev.getAction();
        // Only events the base class consumed are examined.
        if (result) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    mIsDragging = false;
                    // A release without a fling snaps to the page nearest the current scroll
                    // offset.
                    if (!mIsFlinging && !mIsDragging) {
                        int scrollX = getScrollX();

                        int pos = getPosition(scrollX);

                        if (pos != -1) {
                            smoothScrollToPosition(pos);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsDragging) {
                        // Moving during a drag clears a fling flag left over from an earlier
                        // gesture.
                        mIsFlinging = false;
                    }
                    break;
            }
        }

        return result;
    }

    @Override
    public void fling(int velocityX) {
        // Replaces free flinging with a one-page step: positive velocity moves to the next page
        // and negative to the previous. Example: on page 1 of 3, a positive velocity scrolls to
        // page 2; on the last page nothing scrolls, but the flag stays set.
        mIsFlinging = true;
        if (velocityX > 0 && mCurrentPage < mPageCount - 1) {
            smoothScrollToPosition(mCurrentPage + 1);
        } else if (velocityX < 0 && mCurrentPage > 0) {
            smoothScrollToPosition(mCurrentPage - 1);
        }
    }

    public boolean isScrollerFinished() {
        if (mScroller != null && mInFinishedMethod != null) {
            try {
                // Returns false when the lookup in init failed or the call throws, so callers
                // cannot tell such a failure from a running scroll.
                return (Boolean) mInFinishedMethod.invoke(mScroller);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Maps a scroll offset to a page index. It returns 0 at or left of 0, and the next page once
     * the offset passes the middle of a page other than the last. For example, pages 480 wide and
     * scrollX 250 give 1, because 250 >= 230.
     */
    public int getPosition(int scrollX) {
        if (mPages == null) {
            return -1;
        }

        if (scrollX <= 0) {
            return 0;
        }

        LinearLayout v;
        // Pages are checked left to right; an offset beyond every page returns -1, which
        // onTouchEvent treats as no snap.
        for (int i = 0, j = mPageCount; i < j; i++) {
            v = mPages[i];
            int x1 = v.getLeft();
            int x2 = v.getRight();

            if (scrollX >= x1 && scrollX <= x2) {
                if (i != (j - 1)) { // 一共n页，所以最大index为n-1
                    if ((scrollX - x1) >= (x2 - scrollX)) {
                        return i + 1;
                    }
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * 滚动到第{pos}页
     *
     * @param pos 第几页
     */
    public void smoothScrollToPosition(int pos) {
        // Ignored unless an adapter is set and pos indexes mPages.
        if ((mPages != null) && (mAdapter != null) && (pos >= 0) && (pos <= mPages.length - 1)) {
            View v = mPages[pos];
            mCurrentPage = pos;
            // Scrolls so the page's left edge meets the view's left edge.
            smoothScrollTo(v.getLeft(), 0);
            if (mLeftView != null) {
                // The left arrow hides on the first page and the right arrow on the last, so each
                // shows only where a further page exists.
                if (pos == 0) {
                    mLeftView.setVisibility(View.INVISIBLE);
                } else {
                    mLeftView.setVisibility(View.VISIBLE);
                }
            }
            int maxPos = mPageCount - 1;
            if (mRightView != null) {
                if (pos == maxPos) {
                    mRightView.setVisibility(View.INVISIBLE);
                } else {
                    mRightView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recorded on every pass; a refresh waiting for a width is posted rather than run here, so
        // it builds views outside the measure pass.
        mMeasuredWidth = getMeasuredWidth();

        if (mMeasuredRunnable != null) {
            post(mMeasuredRunnable);
            mMeasuredRunnable = null;
        }
    }

    private class ItemView extends TextView {

        public ItemView(Context context) {
            // The item style wraps the context as a theme, so the itemStyle attribute passed as
            // the default style resolves from it.
            super(mStyleResId != 0 ? new ContextThemeWrapper(context, mStyleResId) : context, null, R.attr.itemStyle);
        }

        @Override
        protected void drawableStateChanged() {
            // Pushes the current drawable state, such as selected, into each stateful compound
            // drawable so selector icons follow the item state.
            super.drawableStateChanged();

            Drawable[] ds = getCompoundDrawables();
            for (Drawable d : ds) {
                if (d != null && d.isStateful()) {
                    d.setState(getDrawableState());
                }
            }
        }

    }

    /**
     * Describes one entry: its text, a top icon scaled by
     * Utilities.createIconThumbnailWithDefaultSize, a type code and an optional action.
     */
    public static class AddItem {
        static final int ITEM_TYPE_SYSTEM_WIDGET = 101;

        static final int ITEM_TYPE_SYSTEM_SHORTCUT = 102;

        static final int ITEM_TYPE_SYSTEM_FOLDER = 103;

        static final int ITEM_TYPE_SYSTEM_APPLICATION = 104;

        static final int ITEM_TYPE_SYSTEM_WALLPAPER = 105;

        static final int ITEM_TYPE_SYSTEM_WALLPAPER_CENTER = 106;

        static final int ITEM_TYPE_SYSTEM_WALLPAPER_INTENT = 107;

        static final int ITEM_TYPE_SMARTAPP = 108;

        static final int ITEM_TYPE_USEARCH = 109;
        
        static final int ITEM_TYPE_SYSTEM_TRANSITION = 111;

        final CharSequence mText;

        final int mIconRes;

        Drawable mIcon;

        final ItemAction mAction;

        final int mItemType;

        /**
         * Kept so changeIcon can load a new icon from the same resources.
         */
        Resources mRes;
        
        static final int ITEM_TYPE_UTHEME = 110;
        
        Object mExtraInfo;

        public AddItem(Context context, final Resources res, int iconRes, int textRes, int itemType, ItemAction action) {

            mRes = res;
            mText = res.getText(textRes);
            mIconRes = iconRes;
            // The icon is loaded and scaled once here; setIcon reuses it on every refresh.
            mIcon = Utilities.createIconThumbnailWithDefaultSize(mRes.getDrawable(iconRes), context);
            mAction = action;
            mItemType = itemType;
        }

        public AddItem(Context context, final Resources res, int iconRes, CharSequence text, int itemType, ItemAction action) {

            mRes = res;
            mText = text;
            mIconRes = iconRes;
            mIcon = Utilities.createIconThumbnailWithDefaultSize(mRes.getDrawable(iconRes), context);
            mAction = action;
            mItemType = itemType;
        }
        
        public AddItem(Context context, final Resources res, Drawable icon, CharSequence text, int itemType, ItemAction action, boolean needResize) {

            mRes = res;
            mText = text;
            // Only this constructor takes a ready drawable; it skips scaling when needResize is
            // false and records no resource id.
            if(needResize){
                mIcon = Utilities.createIconThumbnailWithDefaultSize(icon, context);
            }else{
                mIcon = icon;
            }
            mIconRes = 0;
            mAction = action;
            mItemType = itemType;
        }

        void setIcon(TextView v) {
            v.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
        }

        void setText(TextView v) {
            v.setText(mText);
        }

        public void doAction(int position) {
            if (mAction != null) {
                // A null action makes clicks do nothing.
                mAction.doAction(position, this);
            }
        }
        
        public AddItem setExtraInfo(Object info){
            mExtraInfo = info;
            // Returns this so the call can be chained after construction.
            return this;
        }
        
        public Object getExtraInfo(){
            return mExtraInfo;
        }
        
        public void changeIcon(Context context, int iconId){
            // Replaces the cached icon, which shows only after the next notifyDataSetChanged sets
            // the icons again.
            mIcon = Utilities.createIconThumbnailWithDefaultSize(mRes.getDrawable(iconId), context);
        }
    }

    public interface ItemAction {
        void doAction(int position, AddItem item);
    }

    /**
     * Queried for getCount and then for getItem at each position on every refresh.
     */
    public interface ItemAdapter {
        AddItem getItem(int pos);

        int getCount();
    }

}
