/*
 * Builds the full-screen recent-calls page in code: a header, a placeholder shown when there are
 * no calls, and a list backed by CallLogAdapter. The call log is loaded off the UI thread. The
 * constructor queries Calls.CONTENT_URI, and updateCallLog loads through GetCallLog. Before either
 * starts, the task tracked in mAsyncTaskRef is cancelled, so only the newest load can deliver its
 * cursor. A non-null result goes to the adapter through changeCursor, and the list or the
 * placeholder is shown depending on its row count. Touches on the list and the placeholder, plus
 * those forwarded by the adapter's icons, reach onTouch and are passed on to onTouchEvent for page
 * swiping.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.Utils;

import java.lang.ref.WeakReference;

public class CallLogFullScreenView extends FullScreenView implements OnTouchListener {
    /**
     * Public and mutable; CallLogAdapter.bindView assigns these to its icons and its listener
     * compares against them.
     */
    public static int SEND_MSG_TOUCH_ID = 2;
    public static int CALL_TOUCH_ID = 3;

    private LinearLayout mainLayout = null;
    private ListView mCallLogListView = null;
    private CallLogAdapter mAdapter = null;
    private TextView noHasCallLog = null;
    /**
     * Scratch layout params, reused for each child after it is added.
     */
    private LinearLayout.LayoutParams ll = null;
    /**
     * Latest cursor delivered by either load task; each result replaces it.
     */
    private Cursor mCursor = null;
    private LinearLayout listHeadLayout = null;
    private TextView listHeadView = null;

    /**
     * Holds whichever load task was started last, of either kind, for cancelling.
     */
    private WeakReference<AsyncTask> mAsyncTaskRef = null;

    public CallLogFullScreenView(Context context) {
        this(context, null);
    }

    public CallLogFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Gesture flag for this view's own onTouch, separate from the adapter's isDown.
     */
    public boolean isDown = false;

    public CallLogFullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundResource(R.drawable.ts_call_log_bg);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mainLayout);
        listHeadLayout = new LinearLayout(context);
        listHeadLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
        listHeadLayout.setGravity(Gravity.CENTER);
        mainLayout.addView(listHeadLayout);
        // addView has given the child default LinearLayout params, so the cast succeeds; reading
        // them before addView would give null.
        ll = (LinearLayout.LayoutParams) listHeadLayout.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = Utils.dipValue2PxValue(60);
        listHeadLayout.setLayoutParams(ll);
        listHeadView = new TextView(context);
        listHeadView.setText(R.string.recentCalls);
        listHeadView.setTextColor(Color.BLACK);
        listHeadView.setTextSize(22);
        listHeadLayout.addView(listHeadView);
        noHasCallLog = new TextView(context);
        noHasCallLog.setGravity(Gravity.CENTER);
        noHasCallLog.setTextSize(22);
        noHasCallLog.setText(context.getResources().getString(R.string.has_not_call_log));
        mainLayout.addView(noHasCallLog);
        ll = (LinearLayout.LayoutParams) noHasCallLog.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.MATCH_PARENT;
        noHasCallLog.setLayoutParams(ll);
        // The placeholder gets the swipe listener so pages can still be swiped when the log is
        // empty.
        noHasCallLog.setOnTouchListener(this);
        // Switched to TOP after construction, so the header, placeholder and list stack from the
        // top.
        mainLayout.setGravity(Gravity.TOP);
        mCallLogListView = new ListView(context);
        mCallLogListView.setDivider(context.getResources().getDrawable(R.drawable.ts_list_line));
        // A transparent selector hides the row highlight.
        mCallLogListView.setSelector(android.R.color.transparent);
        mAdapter = new CallLogAdapter(context);
        mCallLogListView.setAdapter(mAdapter);
        mainLayout.addView(mCallLogListView);
        ll = (LinearLayout.LayoutParams) mCallLogListView.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.MATCH_PARENT;
        mCallLogListView.setLayoutParams(ll);
        mCallLogListView.setOnTouchListener(this);
        // Still null in the constructor, so this cancel does nothing here.
        cancelAlreadyExistAsyncTaskIfPossible();
        CursorQueryAsyncTask cursorQueryAsyncTask = new CursorQueryAsyncTask(context);
        mAsyncTaskRef = new WeakReference<AsyncTask>(cursorQueryAsyncTask);
        cursorQueryAsyncTask.execute();
    }

    private class CursorQueryAsyncTask extends AsyncTask<Void, Void, Cursor> {

        private Context mContext = null;

        private CursorQueryAsyncTask(Context context) {
            mContext = context;
        }


        @Override
        protected Cursor doInBackground(Void... params) {
            // Without a content resolver the result is null, and onPostExecute then leaves the
            // views unchanged.
            if (mContext != null && mContext.getContentResolver() != null) {
                return mContext.getContentResolver().query(Calls.CONTENT_URI, null, null, null, Calls.DEFAULT_SORT_ORDER);
            } else {
                return null;
            }
        }

        @Override
        protected void onCancelled(Cursor result) {
            // A cancelled task's cursor reaches no list, so it is closed here.
            if (result != null) {
                result.close();
            }
        }

        @Override
        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
            mCursor = result;
            if (mCursor != null) {
                // With zero rows the placeholder replaces the list. The empty cursor is still
                // given to the adapter so it drops the rows it showed before.
                if (mCursor.getCount() == 0) {
                    noHasCallLog.setVisibility(View.VISIBLE);
                    mCallLogListView.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.changeCursor(mCursor);
                    }
                } else {
                    noHasCallLog.setVisibility(View.GONE);
                    mCallLogListView.setVisibility(View.VISIBLE);
                    if (mAdapter != null) {
                        mAdapter.changeCursor(mCursor);
                    }
                }
            }
        }
    }

    public void updateCallLog(Context context, GetCallLog getCallLog) {
        // Cancelling first means a slower earlier load cannot overwrite this newer result.
        cancelAlreadyExistAsyncTaskIfPossible();
        UpdateCallLogAsyncTask updateCallLogTask = new UpdateCallLogAsyncTask(context, getCallLog);
        mAsyncTaskRef = new WeakReference<AsyncTask>(updateCallLogTask);
        updateCallLogTask.execute();
    }

    private void cancelAlreadyExistAsyncTaskIfPossible() {
        if (mAsyncTaskRef != null) {
            AsyncTask asyncTask = mAsyncTaskRef.get();
            // cancel(true) may also interrupt the background thread running the query.
            if (asyncTask != null && !asyncTask.isCancelled()) {
                // A cancelled AsyncTask runs onCancelled, which closes its cursor, instead of
                // onPostExecute, so a stale cursor cannot replace a newer one.
                asyncTask.cancel(true);
            }
        }

    }

    /**
     * Same result handling as CursorQueryAsyncTask, but the cursor comes from
     * GetCallLog.getAllCallLog.
     */
    private class UpdateCallLogAsyncTask extends AsyncTask<Void, Void, Cursor> {
        private Context mContext;
        private GetCallLog mGetCallLog;

        private UpdateCallLogAsyncTask(Context context, GetCallLog getCallLog) {
            mContext = context;
            mGetCallLog = getCallLog;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // The cursor is this task's result; only onPostExecute, on the UI thread, shares it.
            return mGetCallLog.getAllCallLog(mContext);
        }

        @Override
        protected void onCancelled(Cursor result) {
            if (result != null) {
                result.close();
            }
        }

        @Override
        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
            mCursor = result;
            if (mCursor != null) {
                if (mCursor.getCount() == 0) {
                    mCallLogListView.setVisibility(View.GONE);
                    noHasCallLog.setVisibility(View.VISIBLE);
                    if (mAdapter != null) {
                        mAdapter.changeCursor(mCursor);
                    }
                } else {
                    noHasCallLog.setVisibility(View.GONE);
                    mCallLogListView.setVisibility(View.VISIBLE);
                    if (mAdapter != null) {
                        mAdapter.changeCursor(mCursor);
                    }
                }
            }
        }

    }

    /**
     * Forwards DOWN, horizontal MOVE, and UP or CANCEL to onTouchEvent for page swiping. It always returns
     * false so the list and the placeholder still handle the event themselves.
     */
    public boolean onTouch(View v, MotionEvent ev) {
        if (FullScreenView.isFullScreenAutoSrolling()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is kept so later moves can be judged as horizontal or not.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                isDown = true;
                onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDown) {
                    moveX = (int) ev.getRawX();
                    moveY = (int) ev.getRawY();
                    // Vertical moves are not forwarded, which leaves them to the list for
                    // scrolling.
                    if (Utils.isLeftScroll(downX, downY, moveX, moveY) || Utils.isRightScroll(downX, downY, moveX, moveY)) {
                        onTouchEvent(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // UP and CANCEL both end the gesture; they are forwarded only if this view saw the
            // DOWN.
            case MotionEvent.ACTION_UP:
                if (isDown) {
                    onTouchEvent(ev);
                }
                isDown = false;
                break;
            default:
                break;
        }
        return false;
    }

    public CallLogAdapter getCallLogAdapter() {
        return mAdapter;
    }
}
