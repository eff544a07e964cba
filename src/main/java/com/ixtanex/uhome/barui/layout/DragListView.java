/*
 * Implements the vertical list of bar items in the launcher's home screen, turning raw touches
 * into clicks, horizontal swipes and long-press drags. In portrait, onTouchEvent feeds the
 * GestureDetector: onDown records the start point and the item view under it, onScroll sorts the
 * gesture into a left swipe for the bar layout or a right swipe for the item, and the up event
 * ends both. A long press enters edit mode and starts a drag that floats a snapshot in its own
 * window and swaps adapter rows as the finger moves. Dropping saves the new item order. Landscape
 * touches only report the touched group id, and screen-off callbacks finish pending swipes and
 * leave edit mode.
 */
package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.ScreenOffBroadcastReciver;
import com.ixtanex.uhome.barui.common.UninstallView;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.preference.PreferencesProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DragListView extends ListView implements GestureDetector.OnGestureListener, ScreenOffBroadcastReciver.Callbacks {

  private static final String TAG = "Light launcher DragListView";

  /**
   * Static, so the values are shared with every instance: isUpEvent is set false on each down and
   * true on each up or cancel.
   */
  public static boolean isUpEvent = false;
  public static boolean isScreenOff = false;
  public static boolean mHasClickEvent = false;
  private WindowManager windowManager;
  private WindowManager.LayoutParams windowParams;
  private ImageView dragImageView;
  /**
   * Adapter position currently under the dragged snapshot, or INVALID_POSITION when the down
   * missed every row.
   */
  private int dragPosition;
  /**
   * Distance from the touched row's top edge to the finger, so the snapshot keeps the finger at
   * the same spot inside it.
   */
  private int dragPoint;
  /**
   * Screen offset of this list, taken as raw Y minus local Y, that turns local Y values into
   * window coordinates for the snapshot.
   */
  private int dragOffset;
  /**
   * Both bounces are set to half the list height when a drag starts, so there is no dead band and
   * every drag position scrolls except exactly at the middle.
   */
  private int upScrollBounce;
  private int downScrollBounce;
  private BarUiLayout mBarUi = null;
  private GestureDetector mGestureDetector = null;
  /**
   * Holds the last method found by leftOrRightScroll or viewClickEvent; each call replaces it.
   */
  private Method methodViewScroll;
  private int groupViewId;
  private LargeScreenBarUiLayout largeScreenBarUiLayout = null;
  /**
   * This variable used to contains the last touch view GroupId in landscape.
   */
  private int lastTouchGroupId = -1;
  private BaseFrameLayout mScrollItemView;
  private int startX = 0;
  private int startY = 0;
  private int endX = 0;
  private int endY = 0;
  private boolean isNotMove = true;
  private long lastShowToastTime = 0;
  private static final int step = 1;
  private int current_Step;
  /**
   * Row the dragged item currently sits in; onChange compares it with dragPosition to know when to
   * swap rows.
   */
  private int temChangId;
  /**
   * flag to indicate user hold icon and swap icon not be handled as scroll moving.
   */
  private static boolean isSwapState = false;
  /**
   * Item dimmed to half alpha during a swap; stopDrag restores full alpha and clears it.
   */
  private BaseFrameLayout swapView = null;
  /**
   * Blocks repeated long presses until the next up event or stopDrag clears it.
   */
  boolean isLongPressed = false;
  /**
   * Handler for the delayed single tap; in portrait it opens the item's right swipe as if dragged
   * from one fifth to two thirds of an item width, e.g. width 500 gives 100 and 1000/3 = 333. Any
   * code that sets the static mHasClickEvent within the 250 ms delay suppresses it.
   */
  Handler clickEventHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what)
      {
        case MSG_SINGLE_CLICK_DELAY:
          if (!Utils.isDeviceLandscape(getContext()) && !mHasClickEvent) {
            leftOrRightScroll("viewRightScroll",
                    Utils.getItemWidth(Launcher.getScreenWidth(),
                            Utils.isDeviceLandscape(getContext())) * 1 / 5, Utils.getItemWidth (Launcher.getScreenWidth(),
                            Utils.isDeviceLandscape (getContext())) * 2 / 3, true);
            mHasClickEvent = false;
          }
          break;
      }
    }
  };

  private static final int MSG_SINGLE_CLICK_DELAY = 1;
  public DragListView(Context context) {
    this(context, null);
  }

  public DragListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Hides the fading edge and selector highlight, and registers this list with the launcher for
   * screen-off and screen-on callbacks.
   */
  public DragListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setFadingEdgeLength(0);
    setSelector(android.R.color.transparent);
    mGestureDetector = new GestureDetector(context, this, null);
    LauncherApplication application = (LauncherApplication) context.getApplicationContext();
    application.getLauncher().setScreenOffBroadcastReciver(this);
  }

  /**
   * Starts a drag only for a down event while edit mode is on (list unlocked) and a long press has
   * set isSwapState. The row is copied from its drawing cache so the floating snapshot owns its
   * own bitmap. Returning false keeps normal dispatch going even when a drag starts.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN && !Utils.getIsLockListView() && isSwapState) {
      final int x = (int) ev.getX();
      final int y = (int) ev.getY();

      // temChangId starts equal to dragPosition, so no swap happens until the finger leaves the
      // first row.
      dragPosition = temChangId = pointToPosition(x, y);
      if (dragPosition == INVALID_POSITION || dragPosition >= ((DragListAdapter) getAdapter()).getCount()) {
        return super.onInterceptTouchEvent(ev);
      }
      ViewGroup item = (ViewGroup) ((DragListAdapter) getAdapter()).getItem(dragPosition);
      // E.g. a touch at y 130 on a row whose top is 100 gives dragPoint 30.
      dragPoint = y - ((ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition())).getTop();
      dragOffset = (int) (ev.getRawY() - y);

      if (item != null) {

        upScrollBounce = getHeight() / 2;
        downScrollBounce = getHeight() / 2;

        item.setDrawingCacheEnabled(true);
        try {
          Bitmap tmpBitmap = item.getDrawingCache();
          if (null != tmpBitmap) {
            Bitmap bm = Bitmap.createBitmap(tmpBitmap);
            startDrag(bm, y);
          }
        } catch (OutOfMemoryError e) {
          // Too little memory for the snapshot: no drag starts and the list stays as it is.
          return false;
        } catch (Exception e) {
          Log.e("DragListView" , "createBitmap or startDrag exception");
        }
      }

      return false;
    }
    return super.onInterceptTouchEvent(ev);
  }

  /**
   * Three modes, checked in order: an active drag, landscape, then portrait gestures. Touches are
   * consumed and ignored while the launcher is still loading.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (LauncherApplication.sUhomeLoading) {
      return true;
    }
    // Up and cancel remove the snapshot and save the order before onDrop makes the hidden row
    // visible again and refreshes the adapter.
    if (dragImageView != null && dragPosition != INVALID_POSITION && !Utils.getIsLockListView()) {
      int action = ev.getAction();
      switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          int upY = (int) ev.getY();
          stopDrag();
          onDrop(upY);
          break;
        case MotionEvent.ACTION_MOVE:
          int moveY = (int) ev.getY();
          onDrag(moveY);
          break;
      }
      return true;
    } else if (Utils.isDeviceLandscape(getContext())) {
      super.onTouchEvent(ev);
      int x = (int) ev.getX();
      int y = (int) ev.getY();
      int position = pointToPosition(x, y);
      if (position == INVALID_POSITION) {
        return true;
      }
      groupViewId = ((DragListAdapter) getAdapter()).getViewGroupId(position);
      if (largeScreenBarUiLayout == null) {
        largeScreenBarUiLayout = ((LauncherApplication) getContext()
                .getApplicationContext()).getLargeScreenBarUiLayout();
      }
      if (largeScreenBarUiLayout != null) {
        largeScreenBarUiLayout.isTouchRightList = true;
        if (lastTouchGroupId == groupViewId) {//The touch view of RightList is same to the last touch
          return false;
        } else {
          lastTouchGroupId = groupViewId;
          largeScreenBarUiLayout.setGroupViewId(groupViewId);
          return false;
        }
      }
      return false;
    } else {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
          // While either view auto-scrolls, down and move events are dropped, and even the gesture
          // detector does not see them.
          if (FullScreenView.isFullScreenAutoSrolling() || BarUiLayout.isAutoSroll) {
            return false;
          }
          // Vertical list scrolling only runs while the bar is not scrolled sideways and no
          // horizontal swipe has been detected, so a sideways swipe does not also move the list.
          if (mBarUi != null && mBarUi.getScrollX() == 0 && !Utils.getBarIsLeftScroll()
                  && !Utils.getBarIsRightScroll()) {
            super.onTouchEvent (ev);
          }
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          isLongPressed = false;
          isUpEvent = true;
          // With the full-screen view shown, an unfinished right swipe is completed from startX to
          // the up position.
          if (Utils.getBarIsRightScroll() || Utils.getBarIsLeftScroll()) {
            if (Utils.isFullScreenViewShow) {
                leftOrRightScroll("viewRightScroll", startX, (int) ev.getX(), false);
            }
          }

          if (!Utils.getBarIsLeftScroll() && !Utils.getBarIsRightScroll()) {
            super.onTouchEvent (ev);
          }
          if (null != mBarUi) {
            mBarUi.onTouchEvent(ev);
          }
          // Swipe direction flags stay set from onScroll until here, so each gesture starts
          // unclassified.
          Utils.setBarIsLeftScroll(false);
          Utils.setBarIsRightScroll(false);
          mHasClickEvent = false;

          // groupViewId was set by getScrollItemView during onDown; only these four group ids turn
          // an unmoved touch into an item click.
          if (isNotMove) {
            if (groupViewId == 4 || groupViewId == 2 || groupViewId == 5 || groupViewId == 1) {
                viewClickEvent ("viewClickEvent", Utils.getLastTouchViewId ());
            }
          }
          mScrollItemView = null;
          isNotMove = true;
          Utils.setLastTouchViewId(-1);
          BaseFrameLayout.isAutoScrollOfBarItem = false;
          break;
      }
      return mGestureDetector.onTouchEvent(ev);
    }
  }

  public int getCurrentEventX() {
    return endX;
  }

  public int getCurrentEventY() {
    return endY;
  }

  /**
   * Calls the named public method on the item view found at the last down. The parameter types are
   * boxed, so the target must declare Integer, Integer, Boolean parameters. With no item view the
   * NullPointerException is caught and nothing happens, and errors thrown by the call are dropped.
   */
  private void leftOrRightScroll(String methodName, int donwX, int moveX,
                                 boolean convertClickToScroll) {
    try {
      Class<?>[] parameterTypes = {Integer.class, Integer.class, Boolean.class};
      methodViewScroll = mScrollItemView.getClass().getMethod(methodName, parameterTypes);
      try {
        methodViewScroll.invoke(mScrollItemView, donwX, moveX, convertClickToScroll);
      } catch (IllegalArgumentException | IllegalAccessException
              | InvocationTargetException e) {
        // ignored
      }
    } catch (NoSuchMethodException | NullPointerException e) {
      // no item view under the touch, or it has no such method
    }
  }

  /**
   * Same lookup as leftOrRightScroll for a method taking one boxed Integer, the id of the last
   * touched view.
   */
  private void viewClickEvent(String methodName, int lastViewId) {
    try {
      Class<?>[] parameterTypes = {Integer.class};
      methodViewScroll = mScrollItemView.getClass().getMethod(methodName, parameterTypes);
      try {
        methodViewScroll.invoke(mScrollItemView, lastViewId);
      } catch (IllegalArgumentException | IllegalAccessException
              | InvocationTargetException e) {
        // ignored
      }
    } catch (NoSuchMethodException | NullPointerException e) {
      // no item view under the touch, or it has no such method
    }
  }

  /**
   * Overlay window over the screen holding the snapshot. It is not focusable or touchable, so
   * moves keep reaching this list. It starts fully transparent and becomes visible only when
   * onDrag first moves it.
   */
  private void startDrag(Bitmap bm, int y) {
    windowParams = new WindowManager.LayoutParams();
    if (Utils.isDeviceLandscape(getContext())) {
      windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
    } else {
      windowParams.gravity = Gravity.TOP;
    }
    windowParams.x = 0;
    // Snapshot top in screen coordinates: with y 130, dragPoint 30 and dragOffset 200 it lands at
    // 300, exactly over the row.
    windowParams.y = y - dragPoint + dragOffset;
    windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    windowParams.windowAnimations = 0;
    windowParams.alpha = 0;


    ImageView imageView = new ImageView(getContext());
    imageView.setImageBitmap(bm);
    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    windowManager.addView(imageView, windowParams);
    dragImageView = imageView;
  }

  /**
   * Each move repositions the snapshot (kept from going above the list top), updates the target
   * row, swaps adapter rows and scrolls near the edges.
   */
  private void onDrag(int y) {
    int drag_top = y - dragPoint;
    if (dragImageView != null && drag_top >= 0) {
      windowParams.alpha = 0.5f;
      windowParams.y = y - dragPoint + dragOffset;
      windowManager.updateViewLayout(dragImageView, windowParams);
    }
    // Uses x 0 so any row at this height counts, wherever the finger is sideways; gaps keep the
    // previous position.
    int tempPosition = pointToPosition(0, y);
    if (tempPosition != INVALID_POSITION) {
      dragPosition = tempPosition;
    }

    onChange(y);
    doScroller(y);
  }

  /**
   * Step grows with distance from the middle: in an 800 px list, y 100 gives (400 - 100) / 10 + 1
   * = 31 and y 700 gives -(300 + 1) / 10 = -30.
   */
  private void doScroller(int y) {
    if (y < upScrollBounce) {
      current_Step = (upScrollBounce - y) / 10 + step;
    } else if (y > downScrollBounce) {
      current_Step = -(y - downScrollBounce + step) / 10;
    } else {
      current_Step = 0;
    }
    // The row under the snapshot is hidden so only the floating copy shows; onDrop shows it again.
    View view = getChildAt(dragPosition - getFirstVisiblePosition());
    if (view != null) {
      view.setVisibility(INVISIBLE);
      // Moves the target row's top by the step, so a positive step near the top moves content down
      // and a negative one near the bottom moves it up.
      setSelectionFromTop(dragPosition, view.getTop() + current_Step);
    }
  }

  /**
   * Can be called with no drag active; it still clears the swap state and writes the current
   * order.
   */
  public void stopDrag() {
    if (dragImageView != null) {
      windowManager.removeView(dragImageView);
      dragImageView = null;
    }
    isSwapState = false;
    if(swapView != null) {
      swapView.setAlpha(1);
    }
    swapView = null;
    saveItemOrder();
    isLongPressed = false;
  }

  /**
   * Writes the bar order as comma-separated app names in adapter order under the key
   * bar_item_Order; rows with no view group add no name.
   */
  public void saveItemOrder() {
    StringBuffer itemNameOrder = new StringBuffer();
    BaseFrameLayout item;
    for (int i = 0; i < ((DragListAdapter) getAdapter()).getCount(); i++) {
      item = (BaseFrameLayout) ((DragListAdapter) getAdapter()).getViewGroup(i);
      if (item != null) {
        itemNameOrder.append(item.getAppName());
        if (i != ((DragListAdapter) getAdapter()).getCount() - 1) {
          itemNameOrder.append(",");
        }
      }
    }
    PreferencesProvider.Interface.BarUiItem.saveBarItemOrder(getContext(),
            "bar_item_Order", itemNameOrder.toString());
  }

  /**
   * Swaps the row at temChangId with the new dragPosition so the dragged item follows the finger,
   * then recomputes the target. Above the first visible child it clamps to 0, below the last to
   * the final adapter index.
   */
  private void onChange(int y) {
    if (dragPosition < getAdapter().getCount()) {
      DragListAdapter adapter = (DragListAdapter) getAdapter();
      if (dragPosition != temChangId) {
        adapter.update(temChangId, dragPosition);
        temChangId = dragPosition;
      }
    }
    int tempPosition = pointToPosition(0, y);
    if (tempPosition != INVALID_POSITION) {
      dragPosition = tempPosition;
    }
    if (y < getChildAt(0).getTop()) {
      dragPosition = 0;
    } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
      dragPosition = getAdapter().getCount() - 1;
    }
  }

  /**
   * The drop position is not used; the row at dragPosition is made visible and the adapter
   * refreshed to redraw the swapped order.
   */
  private void onDrop(int y) {
    if (dragPosition < getAdapter().getCount()) {
      View view = getChildAt(dragPosition - getFirstVisiblePosition());
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
      DragListAdapter adapter = (DragListAdapter) getAdapter();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Finds the item view for a point by mapping position to group id and back to that group's
   * position. It also stores the group id in groupViewId as a side effect. It returns null outside
   * the rows or beyond the known group ids.
   */
  private BaseFrameLayout getScrollItemView(int x, int y) {
    int position = pointToPosition(x, y);
    BaseFrameLayout temView = null;
    DragListAdapter adapter = (DragListAdapter) getAdapter();
    if (position == INVALID_POSITION || adapter == null || position >= adapter
            .getListViewGroupIdSize()) {
      return temView;
    }
    groupViewId = adapter.getViewGroupId(position);
    temView = (BaseFrameLayout) adapter
            .getViewGroup(((DragListAdapter) getAdapter()).getPositionOfViewGroupId(groupViewId));
    return temView;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    isUpEvent = false;
    startX = (int) e.getX();
    startY = (int) e.getY();
    // The item view found here is the target of later swipe and click calls until the up event
    // clears it.
    mScrollItemView = getScrollItemView(startX, startY);
    if (null == mBarUi) {
      // The bar layout is fetched on first use and kept.
      LauncherApplication lp = Utils.getApplication(getContext());
      if (null != lp) {
        mBarUi = lp.getBarUiLayout();
      }
    }
    if (null != mBarUi) {
      mBarUi.onTouchEvent(e);
    }
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  /**
   * Taps only act while the list is locked (not in edit mode); removing pending messages first
   * keeps at most one delayed tap queued.
   */
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    if (Utils.getIsLockListView() && !FullScreenView.isFullScreenAutoSrolling()) {
      mScrollItemView = getScrollItemView((int) e.getX(), (int) e.getY());
      clickEventHandler.removeMessages(MSG_SINGLE_CLICK_DELAY);
      clickEventHandler.sendEmptyMessageDelayed(MSG_SINGLE_CLICK_DELAY, 250L);
    }

    return false;
  }

  /**
   * In edit mode a horizontal swipe only shows the exit-edit hint. Otherwise each direction is
   * latched once detected, and left wins, clearing right.
   */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    endX = (int) e2.getX();
    endY = (int) e2.getY();
    if (!Utils.getIsLockListView() && (Utils.isLeftScroll(startX, startY, endX, endY)
            || Utils.isRightScroll(startX, startY, endX, endY))) {
      // The hint time updates on every sideways move, so a new hint appears only after more than
      // 1000 ms without one.
      if (Utils.getCurrentTimeMillis() - lastShowToastTime > 1000) {
        Toast.makeText(getContext(), R.string.exit_edit_state, Toast.LENGTH_SHORT).show();
      }
      lastShowToastTime = Utils.getCurrentTimeMillis();
    } else {
      isNotMove = Utils.isNotMove(startX, startY, endX, endY);
      if (!Utils.getBarIsLeftScroll()) {
        Utils.setBarIsLeftScroll(Utils.isLeftScroll(startX, startY, endX, endY));
      }
      if (!Utils.getBarIsRightScroll()) {
        Utils.setBarIsRightScroll(Utils.isRightScroll(startX, startY, endX, endY));
      }
      if (Utils.getBarIsLeftScroll()) {
        Utils.setBarIsRightScroll(false);
        // Left swipes go to the bar layout, which moves the whole bar.
        mBarUi.onTouchEvent (e2);
      } else if (Utils.getBarIsRightScroll() && !BarUiLayout.isAutoSroll && !BarUiLayout.isScrolling) {
        Utils.setBarIsLeftScroll(false);
        if (e2 != null) {
          int x = (int) e2.getX();
          int y = (int) e2.getY();
          int position = pointToPosition(x, y);
          if (position != INVALID_POSITION) {
              leftOrRightScroll("viewRightScroll", startX,
                      endX, false);
          }
        }
      }
    }
    return false;
  }
  /**
   * Enters edit mode before setting isSwapState, because onInterceptTouchEvent starts a drag only
   * when the list is unlocked and swapping. The long-press event is passed to it as the drag's
   * down event.
   */
  @Override
  public void onLongPress(MotionEvent e) {
    if(pointToPosition((int) e.getX(), (int) e.getY()) != INVALID_POSITION && !isLongPressed)
    {
      isLongPressed = true;
      Utils.startVibrate(getContext(), 100L);
      startEditMode();
      if (!Utils.getIsLockListView()) {
        isSwapState = true;
        swapView = getScrollItemView((int) e.getX(), (int) e.getY());
        if(swapView != null)
        {
          swapView.setAlpha(0.5f);
          onInterceptTouchEvent(e);
        }
      }
    }
  }

  /** Edit mode: the items show their delete badges and the bar its button to the store. */
  public void startEditMode() {
    // Unlocking the list turns taps into drags and horizontal swipes into the exit hint.
    Utils.setIsLockListView(false);
    UninstallView.setUnInstallAppViewVisible((DragListAdapter) getAdapter(), View.VISIBLE);
    LauncherApplication application = (LauncherApplication) getContext().getApplicationContext();
    application.getLauncher().showAddBarItemButton(true);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  /**
   * Completes any swipe in progress with the last recorded points. A left swipe is ended by a
   * synthetic up event 200 ms after its down time. Edit mode is left unless the add-item view is
   * visible; in that case the method returns at once, and the clock is left running as well.
   */
  @Override
  public void screenOffAction() {
    if (Utils.getBarIsRightScroll()) {
      isScreenOff = true;
      leftOrRightScroll("viewRightScroll", startX, endX, false);
    } else if (Utils.getBarIsLeftScroll() && mBarUi != null && mBarUi.getVisibility() == VISIBLE) {
      if (BarUiLayout.isScrolling) {
        mBarUi.currentX = startX;
        MotionEvent ev = MotionEvent.obtain(Utils.getCurrentTimeMillis() - 200, Utils.getCurrentTimeMillis(), MotionEvent.ACTION_UP, endX, endY, 1);
        mBarUi.onTouchEvent(ev);
      }
    }
    if (!Utils.getIsLockListView()) {
      AddBarItemViewLayout addBarView = ((LauncherApplication) getContext().getApplicationContext()).getLauncher().getAddBarItemView();
      if (addBarView != null && addBarView.getVisibility() == View.VISIBLE) {
        return;
      }
      Utils.setIsLockListView(true);
      // Badges are hidden through the application's own drag list adapter.
      UninstallView.setUnInstallAppViewVisible((DragListAdapter) ((LauncherApplication) getContext().getApplicationContext()).getDragListView().getAdapter(), View.INVISIBLE);
      clearSwapItemCache();
      LauncherApplication application = (LauncherApplication) getContext().getApplicationContext();
      application.getLauncher().showAddBarItemButton(false);
    }
    LauncherApplication application = (LauncherApplication) getContext().getApplicationContext();
    application.getLauncher().mWeatherController.pauseClock();
  }

  /**
   * Only acts during a swap; onDrop restores the hidden row before stopDrag removes the snapshot
   * and saves the order.
   */
  public void clearSwapItemCache() {
    if(isSwapState) {
      onDrop(0);
      stopDrag();
    }
  }


  /**
   * The clock resumes only when the bar layout is visible.
   */
  @Override
  public void screenOnAction() {
    if (null == mBarUi) {
      LauncherApplication lp = Utils.getApplication(getContext());
      if (null != lp) {
        mBarUi = lp.getBarUiLayout();
      }
    }
    if (mBarUi != null && mBarUi.getVisibility() == VISIBLE) {
      LauncherApplication application = (LauncherApplication) getContext().getApplicationContext();
      application.getLauncher().mWeatherController.resumeClock();
    }
  }

  /**
   * Landscape only: the group id last sent to the large-screen layout, or -1 when none; setting it
   * changes which next touch is treated as a repeat.
   */
  public int getLastTouchGroupId() {
    return lastTouchGroupId;
  }

  public void setLastTouchGroupId(int id) {
    lastTouchGroupId = id;
  }
}
