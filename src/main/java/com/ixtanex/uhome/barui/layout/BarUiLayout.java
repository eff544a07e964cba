/*
 * A horizontally scrolling launcher bar that the finger drags on and off screen, with the
 * workspace scrolled along with it. Touch moves call barUiScrollBy with the finger position. On
 * release, a ContorlAutoScroll thread posts MSG_START_AUTO_SCROLL messages to
 * barAutoscrollHandler. Each handled message runs one barUiScrollBy step, and once the bar reaches
 * scrollX 0 or getRight() that step returns true into the static isBreak, which ends the thread.
 * The static flags isScrolling, isAutoSroll and isBreak carry state between touch handling, the
 * handler and the thread, and setWorkspace must be called before any scrolling.
 */
package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.Workspace;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.UninstallView;
import com.ixtanex.uhome.barui.common.Utils;

public class BarUiLayout extends BaseFrameLayout {
	private static final String TAG = "Light launcher BarUiLayout";

	private static final int MSG_START_AUTO_SCROLL = 2;
	/**
	 * Set once a left or right drag is detected; a release only starts auto-scrolling while this
	 * is true.
	 */
	public static boolean isScrolling = false;
	/**
	 * True from release until the bar reaches an edge; while it is set, down and move events are
	 * ignored.
	 */
	public static boolean isAutoSroll = false;
	public Workspace mWorkspace;
	private Context mContext = null;
	public ContorlAutoScroll mCtrlAutoScroll = null;
	private boolean isScrollLeft = false;
	/**
	 * Origin x for the next scrollBy: it follows the finger while dragging and moves by the scroll
	 * speed on each auto-scroll step.
	 */
	public int currentX = 0;
	/**
	 * Raw x at release, passed unchanged as touchX to every auto-scroll step.
	 */
	public int upX = 0;
	/**
	 * Written on the UI thread and read in the auto-scroll thread's loop, so volatile makes each
	 * write visible to that loop.
	 */
	public static volatile boolean isBreak = false;
	public boolean isAutoScrollLeft = false;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this view, so
	 * barUiScrollBy runs there and not on the auto-scroll thread.
	 */
	Handler barAutoscrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_START_AUTO_SCROLL:
				isBreak = barUiScrollBy(upX, isAutoScrollLeft, true);
				break;

			default:
				break;
			}
		}
	};

	public BarUiLayout(Context context) {
		this(context, null);
	}

	public BarUiLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarUiLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Utils.setIsLockListView(true);
		UninstallView.setUnInstallMode(false);
		mContext = context;
		mCtrlAutoScroll = new ContorlAutoScroll();
		((LauncherApplication) context.getApplicationContext()).getLauncher()
				.setBackKeyPressBroadcastReciver(this);

		// addView comes first so that getLayoutParams returns the params the FrameLayout assigned.
		// On large screens the layer takes half the screen width in landscape and the full width
		// otherwise; on other screens it wraps its content width.
		QuickAppsLayout layer = new QuickAppsLayout(mContext);
		addView(layer);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layer.getLayoutParams();
		if (LauncherApplication.isScreenLarge()) {
			if (Utils.isDeviceLandscape(getContext())) {
				params.width = Launcher.getScreenWidth() / 2;
			} else {
				params.width = LayoutParams.MATCH_PARENT;
			}
			params.height = LayoutParams.MATCH_PARENT;
		} else {
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.MATCH_PARENT;
		}
		layer.setLayoutParams(params);
	}

	/** Posts auto-scroll steps to the UI thread until isBreak is set. */
	public class ContorlAutoScroll implements Runnable {

		public void run() {

			// Queues one step about every millisecond; wait(1) must run inside synchronized(this).
			// Several messages can pile up before isBreak turns true, and barUiScrollBy drops the
			// pending ones once an edge is reached.
			while (true) {

				if (!isBreak) {

					synchronized (this) {

						barAutoscrollHandler
								.sendEmptyMessage(MSG_START_AUTO_SCROLL);

						try {
							wait(1);
						} catch (Exception e) {
						}
					}

				} else {

					break;
				}

			}
		}
	}

	/**
	 * Moves the bar by currentX - touchX and drags the workspace along. bScrollLeft gives the
	 * direction, and bUp is true for auto-scroll steps and false while the finger is down. Returns
	 * true once the bar has been clamped at 0 or getRight() and the scroll flags and pending
	 * messages have been cleared.
	 */
	public boolean barUiScrollBy(int touchX, boolean bScrollLeft, boolean bUp) {
		boolean bBreak = false;

		int visibleBarWidth = getScrollX();

		// At the left edge a screen is added at the front of the workspace, guarded by
		// mAutoAddedStart.
		if (visibleBarWidth == 0 && !mWorkspace.mAutoAddedStart) {

			mWorkspace.autoAddScreenAtFirst();

		}

		if (visibleBarWidth == this.getRight()) {

			if (bScrollLeft) {

				mWorkspace.autoRemoveScreenAtFirst();

			} else {

				mWorkspace.autoAddScreenAtFirst();
			}
		}

		int difWidth = 0;

		// On large screens the workspace is offset by the bar's right edge, minus the width of
		// workspace child 1, minus barui_touch_diff; if that lookup throws, the offset stays 0.
		if(LauncherApplication.isScreenLarge()){
			try {
				difWidth = this.getRight()-mWorkspace.getChildAt(1).getWidth() - (int)mContext.getResources().getDimension(R.dimen.barui_touch_diff); 
			} catch (Exception e) {
			}
		}
		
		
		// The workspace follows the bar only while scrollX is within [0, getRight()), and its
		// wallpaper scrolling is switched off.
		if (getScrollX() >= 0 && getScrollX() < this.getRight()) {
			if (mWorkspace.mScrollWallpaper) {
				mWorkspace.mScrollWallpaper = false;
			}
			mWorkspace.scrollTo(getScrollX()-difWidth, 0);
		} 

		if (visibleBarWidth == 0 || visibleBarWidth == this.getRight()) {

			mWorkspace.autoRefreshScreenInBarMode();
		}

		// A finger moving right shrinks scrollX: currentX 300 and touchX 340 give scrollBy(-40).
		scrollBy(currentX - touchX, 0);

		// Past the right edge the bar is pinned fully away and set to GONE, which ends the
		// gesture.
		if (getScrollX() >= this.getRight()) {

			if (bScrollLeft) {

				mWorkspace.autoRemoveScreenAtFirst();
			}

			scrollTo(this.getRight(), 0);
			isScrolling = false;
			isAutoSroll = false;
			bBreak = true;
			this.setVisibility(View.GONE);
			barAutoscrollHandler.removeMessages(MSG_START_AUTO_SCROLL);

		} else if (getScrollX() <= 0) {

			scrollTo(0, 0);
			// At 0 the bar is fully shown and the workspace is held at -1.
			mWorkspace.scrollTo(-1, 0);
			isScrolling = false;
			isAutoSroll = false;
			bBreak = true;
			barAutoscrollHandler.removeMessages(MSG_START_AUTO_SCROLL);
		} else {

			// Auto-scroll example with a speed of 20 and upX 300: the first step sets currentX to
			// 280, and each later step calls scrollBy(280 - 300) = -20, toward 0. The leftward
			// case uses +20, toward getRight(). While dragging (bUp false), currentX simply takes
			// the finger position.
			if (!bScrollLeft && bUp) {

				currentX = touchX -= Launcher.getScrollSpeed();

			} else if (!bUp)

			{

				currentX = touchX;
			} else {

				currentX = touchX += Launcher.getScrollSpeed();
			}
		}

		return bBreak;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Returning false in landscape leaves the events unconsumed.
		if (Utils.isDeviceLandscape(mContext)) {
			return false;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!isAutoSroll) {
				isBreak = false;
				currentX = (int) event.getRawX();

			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!isAutoSroll) {
				// A left drag moves the bar at once; a right drag only moves it after isScrolling
				// has been set.
				isScrollLeft = Utils.getBarIsLeftScroll();

				if (Utils.getBarIsLeftScroll() || Utils.getBarIsRightScroll())
					isScrolling = true;

				if (isScrollLeft) {
					barUiScrollBy((int) event.getRawX(), true, false);

				} else if (Utils.getBarIsRightScroll() && isScrolling) {

					barUiScrollBy((int) event.getRawX(), false, false);
				}

			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Each release starts a new thread running the shared mCtrlAutoScroll; the isAutoSroll
			// guard keeps a second one from starting before an edge is reached.
			if (!isAutoSroll && isScrolling) {

				isAutoSroll = true;

				isBreak = false;

				upX = (int) event.getRawX();
				// Releasing within the first eighth of the width reverses the drag direction;
				// beyond it the motion continues. With a width of 800 the limit is 100. A right
				// swipe starts with the bar away, at scrollX == getRight().
				if (isScrollLeft) {
					if (Math.abs(getScrollX()) < getRight() / 8) {
						isAutoScrollLeft = false;
						new Thread(mCtrlAutoScroll).start();

						
					} else {
						isAutoScrollLeft = true;

						new Thread(mCtrlAutoScroll).start();
					}
				} else {
					if (getRight() - Math.abs(getScrollX()) < getRight() / 8) {
						isAutoScrollLeft = true;
						new Thread(mCtrlAutoScroll).start();
					} else {
						isAutoScrollLeft = false;

						new Thread(mCtrlAutoScroll).start();
					}

				}

			}

			break;

		}

		// Consuming every other event keeps the move and up events coming to this view.
		return true;
	}

	private long lastBackKeyClickTime = 0;

	/**
	 * If the add-item view is showing, it is closed, at most once per 500 ms. Otherwise, when the
	 * bar is visible and the list is unlocked, the list is relocked, the swap cache cleared, the
	 * uninstall icons and add button hidden, and then the base back handling runs.
	 */
	public void backPressAction() {
		AddBarItemViewLayout addBarItemView = ((LauncherApplication) mContext
				.getApplicationContext()).getLauncher().getAddBarItemView();
		if (addBarItemView != null
				&& addBarItemView.getVisibility() == View.VISIBLE) {
			if ((Utils.getCurrentTimeMillis() - lastBackKeyClickTime) > 500) {
				Log.d(TAG, "Click back key add bar item view go back.");
				((LauncherApplication) mContext.getApplicationContext())
						.getLauncher().showAddModleView(false);
				lastBackKeyClickTime = Utils.getCurrentTimeMillis();
			}
		} else {
			if (this.getVisibility() == View.VISIBLE
					&& !Utils.getIsLockListView()) {
				Utils.setIsLockListView(true);
				DragListView dragListView = ((LauncherApplication) mContext
						.getApplicationContext()).getDragListView();
				DragListAdapter adapter = (DragListAdapter) dragListView
						.getAdapter();
				dragListView.clearSwapItemCache();
				UninstallView.setUnInstallAppViewVisible(adapter, View.INVISIBLE);
				((LauncherApplication) getContext()
						.getApplicationContext()).getLauncher().showAddBarItemButton(false);
				super.backPressAction();
			}
		}
	}

	/**
	 * Returned to reflective getViewGroupId lookups such as DragListAdapter's.
	 */
	public int getViewGroupId() {
		return -1;
	}

	public void setDelMark() {

	}

	public String getAppName() {
		return "";
	}

	public String getBarName() {
		return "";
	}

	/**
	 * Must be set before any scrolling, since barUiScrollBy uses mWorkspace without a null check.
	 */
	public void setWorkspace(Workspace workspace) {
		mWorkspace = workspace;

	}
}
