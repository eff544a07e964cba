package com.ixtanex.uhome;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.BarUiLayout;
import com.ixtanex.uhome.preference.PreferencesProvider;

/**
 * The home screens: a row of screens that the user pages through sideways.
 */
public class Workspace extends ViewGroup implements DragSource {
    /** How the screens move while the workspace pages; the stored setting names one. */
    public enum TransitionEffect {
        Standard, Tablet, RotateUp, RotateDown, CubeIn, CubeOut, Stack, Accordion
    }

    /** Whether any widget may be resized, as the settings say. */
    public static boolean sResizeAnyWidget = true;

    private static final int SNAP_VELOCITY = 600;
    private static final int PAGE_SNAP_DURATION = 300;
    /** Degrees that a page turns, one page width away, in the tablet and rotate effects. */
    private static final float TABLET_ROTATION = 12.5f;
    private static final float SCREEN_ROTATION = 12.5f;
    /** How much a page of the stack shrinks as it is covered. */
    private static final float STACK_SHRINK = 0.2f;

    /** True while a blank screen stands at index 0 under the bar. */
    public boolean mAutoAddedStart = false;
    /** Whether the wallpaper follows the pages. */
    public boolean mScrollWallpaper = true;
    /** Whether the screens beside the shown one fade while the pages move. */
    private boolean mFadeInAdjacentScreens;
    /** How the screens move while the pages scroll, as the settings say. */
    private TransitionEffect mTransitionEffect;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final float mDensity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mIsBeingDragged;
    /** True while a right swipe on the first screen pulls the bar out. */
    private boolean mPullingBar;
    private int mCurrentPage;
    private boolean mPreviewMode;
    private UPreviewManager mUPreviewManager;
    /** The item being dragged, hidden in its cell. */
    private View mDragChild;

    private Launcher mLauncher;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
        mScrollWallpaper = PreferencesProvider.Interface.Homescreen.Scrolling
                .getScrollWallpaper(context);
        readFadeSetting();
        readTransitionEffect();
    }

    /** Fades the screens beside the shown one, or not, as the settings say. */
    void readFadeSetting() {
        mFadeInAdjacentScreens = PreferencesProvider.Interface.Homescreen.Scrolling
                .getFadeInAdjacentScreens(getContext(),
                        getResources().getBoolean(R.bool.config_workspaceDefualtFadeInAdjacentScreens));
        fadeAdjacentScreens();
    }

    /** Each screen is as opaque as it is near the shown place (fully, without the setting). */
    private void fadeAdjacentScreens() {
        int width = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            float distance = width == 0 ? 0f : Math.abs(i * width - getScrollX()) / (float) width;
            getChildAt(i).setAlpha(mFadeInAdjacentScreens ? Math.max(0f, 1f - distance) : 1f);
        }
    }

    /** Pages with the transition effect that the settings name. */
    void readTransitionEffect() {
        mTransitionEffect = PreferencesProvider.Interface.Homescreen.Scrolling.getTransitionEffect(
                getContext(), getResources().getString(R.string.config_workspaceDefaultTransitionEffect));
        fadeAdjacentScreens();
        applyTransitionEffect();
    }

    /**
     * Turns, moves or squeezes each screen as the effect says, by how far it is from the shown
     * place: p runs from -1 (a page width to the right) through 0 (shown) to 1 (to the left).
     */
    private void applyTransitionEffect() {
        int width = getWidth();
        for (int i = 0; i < getChildCount() && width > 0; i++) {
            View page = getChildAt(i);
            float p = Math.max(-1f, Math.min(1f, (getScrollX() - i * width) / (float) width));
            float rotation = 0f, rotationY = 0f, translationX = 0f, scaleX = 1f, scale = 1f;
            float pivotX = width / 2f, pivotY = page.getHeight() / 2f;
            // The edge that a page shares with the neighbour coming in.
            float innerEdge = p > 0 ? width : 0;
            switch (mTransitionEffect) {
                case Tablet:
                    rotationY = -TABLET_ROTATION * p;
                    break;
                case RotateUp:
                    rotation = -SCREEN_ROTATION * p;
                    pivotY = page.getHeight();
                    break;
                case RotateDown:
                    rotation = SCREEN_ROTATION * p;
                    pivotY = 0;
                    break;
                case CubeIn:
                    rotationY = 90f * p;
                    pivotX = innerEdge;
                    break;
                case CubeOut:
                    rotationY = -90f * p;
                    pivotX = innerEdge;
                    break;
                case Stack:
                    // A page going to the left stays in place and shrinks as the next covers it.
                    if (p > 0) {
                        translationX = p * width;
                        scale = 1f - STACK_SHRINK * p;
                        page.setAlpha(page.getAlpha() * (1f - p));
                    }
                    break;
                case Accordion:
                    scaleX = 1f - Math.abs(p);
                    pivotX = innerEdge;
                    break;
                default:
                    break;
            }
            page.setPivotX(pivotX);
            page.setPivotY(pivotY);
            page.setRotation(rotation);
            page.setRotationY(rotationY);
            page.setTranslationX(translationX);
            page.setScaleX(scaleX * scale);
            page.setScaleY(scale);
        }
    }

    void setup(Launcher launcher) {
        mLauncher = launcher;
    }

    /** A long press on an empty part of a screen opens the launcher menu. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnLongClickListener(mLauncher.mOpenMenuOnLongClick);
    }

    /** Builds count empty screens and shows the first. */
    void createScreens(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(new CellLayout(getContext()));
        }
        mCurrentPage = 0;
        scrollTo(0, 0);
    }

    /** The number of home screens, without the blank one under the bar. */
    public int getScreenCount() {
        return getChildCount() - (mAutoAddedStart ? 1 : 0);
    }

    /** The index of the shown home screen, without the blank one under the bar. */
    public int getCurrentScreen() {
        return Math.max(0, mCurrentPage - (mAutoAddedStart ? 1 : 0));
    }

    CellLayout getScreen(int screen) {
        return (CellLayout) getChildAt(screen + (mAutoAddedStart ? 1 : 0));
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    /** Scrolls to the home screen with this index. */
    public void snapToPage(int screen) {
        snapToChild(screen + (mAutoAddedStart ? 1 : 0));
    }

    private void snapToChild(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int delta = page * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, PAGE_SNAP_DURATION);
        setCurrentPage(page);
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    private void setCurrentPage(int page) {
        if (mCurrentPage != page) {
            mCurrentPage = page;
            if (mLauncher != null) {
                mLauncher.onScreenChanged(getCurrentScreen(), getScreenCount());
            }
        }
    }

    /** Moves the pages one frame further while a snap runs. */
    private final Runnable mScrollStep = new Runnable() {
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        if (mPullingBar || (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPullBar(ev))) {
            pullBar(ev);
            if (!mPullingBar) {
                endDrag();
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int width = Math.max(1, getWidth());
                    int page = (getScrollX() + width / 2) / width;
                    if (velocity > SNAP_VELOCITY * mDensity && page >= mCurrentPage) {
                        page = mCurrentPage - 1;
                    } else if (velocity < -SNAP_VELOCITY * mDensity && page <= mCurrentPage) {
                        page = mCurrentPage + 1;
                    }
                    snapToChild(page);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    snapToChild(mCurrentPage);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // ---- the bar (leftmost page) ----

    /** Puts a blank screen at index 0, under the bar, keeping the shown screen in place. */
    public void autoAddScreenAtFirst() {
        if (mAutoAddedStart) {
            return;
        }
        addView(new CellLayout(getContext()), 0);
        mAutoAddedStart = true;
        mCurrentPage++;
        scrollTo(getScrollX() + getWidth(), 0);
        autoRefreshScreenInBarMode();
    }

    /** Takes the blank screen under the bar away again. */
    public void autoRemoveScreenAtFirst() {
        if (!mAutoAddedStart) {
            return;
        }
        removeViewAt(0);
        mAutoAddedStart = false;
        mCurrentPage = Math.max(0, mCurrentPage - 1);
        scrollTo(mCurrentPage * getWidth(), 0);
        autoRefreshScreenInBarMode();
    }

    /** Brings the screen dots in step with the bar: its dot shows while the bar is out. */
    public void autoRefreshScreenInBarMode() {
        if (mLauncher != null) {
            mLauncher.refreshScreenDots();
        }
    }

    /**
     * Whether a right swipe here pulls the bar out: the bar is away, the first screen shows and
     * the settings don't hide the bar.
     */
    private boolean canPullBar(MotionEvent ev) {
        BarUiLayout bar = ((LauncherApplication) getContext().getApplicationContext()).getBarUiLayout();
        return bar != null && bar.getVisibility() == GONE && !mAutoAddedStart && mCurrentPage == 0
                && ev.getX() - mDownX > mTouchSlop && !mLauncher.isBarListHidden();
    }

    /** Hands the swipe to the bar, which moves itself and these screens. */
    private void pullBar(MotionEvent ev) {
        BarUiLayout bar = ((LauncherApplication) getContext().getApplicationContext()).getBarUiLayout();
        if (!mPullingBar) {
            mPullingBar = true;
            bar.setVisibility(VISIBLE);
            Utils.setBarIsRightScroll(true);
            // The bar follows the finger from where it went down.
            MotionEvent down = MotionEvent.obtain(ev.getDownTime(), ev.getDownTime(),
                    MotionEvent.ACTION_DOWN, ev.getRawX() - (ev.getX() - mDownX), ev.getRawY(), 0);
            bar.onTouchEvent(down);
            down.recycle();
        }
        bar.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            Utils.setBarIsRightScroll(false);
            mPullingBar = false;
        }
    }

    // ---- screens added and deleted ----

    /** Adds empty screens at the end until there are count. */
    void ensureScreens(int count) {
        while (getScreenCount() < count) {
            addView(new CellLayout(getContext()));
        }
    }

    /** Adds an empty screen at the end. */
    void addScreen() {
        ensureScreens(getScreenCount() + 1);
        onScreensChanged();
    }

    /**
     * Deletes a screen; the items of the screens after it move down by one. The last screen
     * stays.
     */
    void removeScreen(int screen) {
        if (getScreenCount() <= 1) {
            Toast.makeText(getContext(), R.string.message_cannot_delete_desktop_screen_lastone,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        removeView(getScreen(screen));
        LauncherModel.moveItemsAfterScreenInDatabase(getContext(), screen);
        if (mCurrentPage >= getChildCount()) {
            mCurrentPage = getChildCount() - 1;
        }
        scrollTo(mCurrentPage * getWidth(), 0);
        onScreensChanged();
    }

    private void onScreensChanged() {
        mLauncher.onScreenCountChanged();
        if (mPreviewMode) {
            mUPreviewManager.build();
        }
    }

    // ---- preview mode ----

    /** Shows the cards of the screens instead of the screens, or the screens again. */
    void setPreviewMode(boolean preview) {
        mPreviewMode = preview;
        if (preview) {
            if (mUPreviewManager == null) {
                mUPreviewManager = new UPreviewManager(mLauncher);
            }
            mUPreviewManager.show();
            setVisibility(INVISIBLE);
        } else {
            mUPreviewManager.hide();
            setVisibility(VISIBLE);
        }
    }

    /** True when the screen of this preview card holds no item. */
    public boolean isEmptyPreview(int cardIndex) {
        return getScreen(cardIndex).getChildCount() == 0;
    }

    public UPreviewManager getUPreviewManager() {
        return mUPreviewManager;
    }

    // ---- drag and drop ----

    /** Starts dragging an item of a screen; its place stays empty during the drag. */
    void startDrag(View child) {
        mLauncher.getDragController().startDrag(child, this, child.getTag(),
                DragController.DRAG_ACTION_MOVE);
        child.setVisibility(INVISIBLE);
        mDragChild = child;
    }

    /** The view of an item on its screen, or null. */
    View getViewForItem(ItemInfo item) {
        CellLayout screen = getScreen(item.screen);
        for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getTag() == item) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // A drop on the trash leaves the place empty: the trash deletes the item, or the
        // launcher binds it again.
        if (!success && mDragChild != null) {
            mDragChild.setVisibility(VISIBLE);
        }
        mDragChild = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        fadeAdjacentScreens();
        applyTransitionEffect();
        int range = (getChildCount() - 1) * getWidth();
        if (mScrollWallpaper && range > 0 && getWindowToken() != null) {
            WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
                    Math.max(0f, Math.min(1f, (float) l / range)), 0f);
        }
    }
}
