/*
 * Binds call-log cursor rows into list rows and turns presses on each row's message and call icons
 * into SMS or call intents. addGroups hands the cursor to a CallLogGroupBuilder, which reports
 * groups back through addGroup. bindStandAloneView and bindGroupView both end in bindView, with a
 * count of 1 or the group size. Every row's icons share one touch listener, and with it the fields
 * downX, downY, isDown and lastClickTime. That listener swaps the icon between its pressed and
 * normal drawables. Horizontal swipes go to the launcher's CallLogFullScreenView, and a release
 * with no movement starts the intent for the number stored in the icon's tag.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.Utils;

public class CallLogAdapter extends GroupingListAdapter implements CallLogGroupBuilder.GroupCreator {
    private Context mContext = null;

    private Drawable mDrawableIncoming;

    private Drawable mDrawableOutgoing;

    private Drawable mDrawableMissed;

    private Drawable mDrawableSendMsg;

    private Drawable mDrawableCall;

    private Drawable mDrawableSendMsgPressed;

    private Drawable mDrawableCallPressed;

    /**
     * Built with this adapter as its GroupCreator, so the groups it finds come back through
     * addGroup.
     */
    private final CallLogGroupBuilder mCallLogGroupBuilder;

    /**
     * Gesture state shared by every row's icons, because a single listener instance serves them
     * all; a new DOWN on any icon overwrites it.
     */
    private int downX = 0;
    private int downY = 0;
    private int moveX = 0;
    private int moveY = 0;

    /**
     * Created on the thread that builds the adapter; setSameCallCount posts its text updates here.
     */
    private Handler mHandler = new Handler();

    /**
     * Time of the last unmoved release. An intent fires only if more than 1000 ms have passed
     * since then, and the time is updated even when no intent fires. For example, releases at 4500
     * and 5000 ms give one intent, and lastClickTime becomes 5000.
     */
    private long lastClickTime = 0;
    /**
     * Set on DOWN and cleared on UP or CANCEL; MOVE, UP and CANCEL do nothing without a prior
     * DOWN.
     */
    public boolean isDown = false;

    private View.OnTouchListener mDialTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the full screen auto-scrolls, events are left unconsumed and no gesture state
            // changes.
            if (FullScreenView.isFullScreenAutoSrolling()) {
                return false;
            }
            // The cast relies on the listener being attached only to the row icons that bindView
            // sets up.
            ImageView touchView = (ImageView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // bindView sets these shared ids on the icons, and they tell the listener
                    // which icon was pressed.
                    if (v.getId() == CallLogFullScreenView.SEND_MSG_TOUCH_ID) {
                        touchView.setImageDrawable(mDrawableSendMsgPressed);
                    } else if (v.getId() == CallLogFullScreenView.CALL_TOUCH_ID) {
                        touchView.setImageDrawable(mDrawableCallPressed);
                    }
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    isDown = true;
                    ((LauncherApplication)mContext.getApplicationContext()).getLauncher().getCallLogFullScreenView().onTouch(v, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isDown) {
                        moveX = (int) event.getRawX();
                        moveY = (int) event.getRawY();
                        // A horizontal move turns the press into a page swipe, so the icon reverts
                        // and the event is forwarded. Other moves are consumed with no effect.
                        if (Utils.isLeftScroll(downX, downY, moveX, moveY) || Utils.isRightScroll(downX, downY, moveX, moveY)) {
                            if (v.getId() == CallLogFullScreenView.SEND_MSG_TOUCH_ID) {
                                touchView.setImageDrawable(mDrawableSendMsg);
                            } else if (v.getId() == CallLogFullScreenView.CALL_TOUCH_ID) {
                                touchView.setImageDrawable(mDrawableCall);
                            }
                            ((LauncherApplication)mContext.getApplicationContext()).getLauncher().getCallLogFullScreenView().onTouch(v, event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (isDown) {
                        if (v.getId() == CallLogFullScreenView.SEND_MSG_TOUCH_ID) {
                            touchView.setImageDrawable(mDrawableSendMsg);
                        } else if (v.getId() == CallLogFullScreenView.CALL_TOUCH_ID) {
                            touchView.setImageDrawable(mDrawableCall);
                        }
                        ((LauncherApplication)mContext.getApplicationContext()).getLauncher().getCallLogFullScreenView().onTouch(v, event);
                    }
                    isDown = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDown) {
                        moveX = (int) event.getRawX();
                        moveY = (int) event.getRawY();
                        // A release at the down point counts as a press. Any other release is
                        // forwarded so the full screen view can finish its swipe.
                        if (Utils.isNotMove(downX, downY, moveX, moveY)) {
                            if (Utils.getCurrentTimeMillis() - lastClickTime > 1000) {
                                // The number comes from the tag that bindView stored, and it is
                                // only set for numbers that passed Utils.isNormalPhoneNumber.
                                String dialNumber = (String) v.getTag();
                                if (v.getId() == CallLogFullScreenView.SEND_MSG_TOUCH_ID) {
                                    touchView.setImageDrawable(mDrawableSendMsg);
                                    Uri uri = Uri.parse("smsto:" + dialNumber); //通过dialNumber变量传入电话号码
                                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                    mContext.startActivity(it);
                                } else if (v.getId() == CallLogFullScreenView.CALL_TOUCH_ID) {
                                    touchView.setImageDrawable(mDrawableCall);
                                    // ACTION_CALL places the call directly and needs the
                                    // CALL_PHONE permission. FLAG_ACTIVITY_NEW_TASK lets it start
                                    // from a non-activity context, and EXCLUDE_FROM_RECENTS keeps
                                    // it out of the recents list.
                                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialNumber));
                                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(dialIntent);
                                }
                            }
                            lastClickTime = Utils.getCurrentTimeMillis();
                            // The normal icon is restored whether or not the debounce let the
                            // intent fire.
                            if (v.getId() == CallLogFullScreenView.SEND_MSG_TOUCH_ID) {
                                touchView.setImageDrawable(mDrawableSendMsg);
                            } else if (v.getId() == CallLogFullScreenView.CALL_TOUCH_ID) {
                                touchView.setImageDrawable(mDrawableCall);
                            }
                        } else {
                            ((LauncherApplication)mContext.getApplicationContext()).getLauncher().getCallLogFullScreenView().onTouch(v, event);
                        }
                    }
                    isDown = false;
                    break;
                default:
                    break;
            }
            // Every event outside auto-scroll is consumed, so the icon keeps receiving the whole
            // gesture.
            return true;
        }
    };

    /**
     * Posted to the handler so the text is set after the current bind pass. A count of 3 gives
     * "(3)"; a single call clears what a reused row showed.
     */
    private void setSameCallCount(final TextView t, final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                t.setText(count > 1 ? "(" + count + ")" : "");
            }
        });
    }

    /**
     * All seven drawables are loaded once, and every row shares the same instances.
     */
    public CallLogAdapter(Context context) {
        super(context);
        mContext = context;
        mDrawableIncoming = mContext.getResources().getDrawable(R.drawable.ts_call_incoming);
        mDrawableOutgoing = mContext.getResources().getDrawable(R.drawable.ts_call_outgoing);
        mDrawableMissed = mContext.getResources().getDrawable(R.drawable.ts_call_missed);
        mDrawableSendMsg = mContext.getResources().getDrawable(R.drawable.ts_message);
        mDrawableCall = mContext.getResources().getDrawable(R.drawable.ts_phone);
        mDrawableSendMsgPressed = mContext.getResources().getDrawable(R.drawable.ts_message_press);
        mDrawableCallPressed = mContext.getResources().getDrawable(R.drawable.ts_phone_press);
        mCallLogGroupBuilder = new CallLogGroupBuilder(this);
    }

    /**
     * Reads type, number, date and cached name from the cursor's current row. Rows are reused, so
     * every branch sets both visibility and content again; a recycled row must not keep a pressed
     * icon or a hidden number line.
     */
    private void bindView(View view, Cursor c, int count) {
        ItemViews views = (ItemViews) view.getTag();
        int type = c.getInt(c.getColumnIndex(Calls.TYPE));
        String number = c.getString(c.getColumnIndex(Calls.NUMBER));
        long date = c.getLong(c.getColumnIndex(Calls.DATE));
        String name = c.getString(c.getColumnIndex(Calls.CACHED_NAME));
        setSameCallCount(views.sameCallCnt, count);
        // Any type other than incoming or outgoing gets the missed icon.
        if (type == Calls.INCOMING_TYPE) {
            views.callTypeView.setImageDrawable(mDrawableIncoming);
        } else if (type == Calls.OUTGOING_TYPE) {
            views.callTypeView.setImageDrawable(mDrawableOutgoing);
        } else {
            views.callTypeView.setImageDrawable(mDrawableMissed);
        }
        views.sendMsg.setImageDrawable(mDrawableSendMsg);
        views.call.setImageDrawable(mDrawableCall);
        // With no cached name, the number takes the name line and the separate number line is
        // hidden.
        if (name == null || name.length() == 0) {
            views.callerName.setText(number);
            views.callNumber.setVisibility(View.GONE);
        } else {
            views.callerName.setText(name);
            views.callNumber.setText(number);
            views.callNumber.setVisibility(View.VISIBLE);
        }
        setCallTime(views.callTime, date);
        // This runs after the name branch and overrides its text. Numbers that fail the check get
        // the GetCallLog.getErrorNumber label, and both icons are hidden so no intent can start.
        if (!Utils.isNormalPhoneNumber(number)) {
            views.callNumber.setVisibility(View.GONE);
            views.callerName.setText(GetCallLog.getErrorNumber(mContext, number));
            views.sendMsg.setVisibility(View.GONE);
            views.call.setVisibility(View.GONE);
        } else {
            views.sendMsg.setTag(number);
            // The ids are reassigned to the shared constants on every row, so they mark the icon's
            // role rather than a unique view.
            views.sendMsg.setId(CallLogFullScreenView.SEND_MSG_TOUCH_ID);
            views.sendMsg.setVisibility(View.VISIBLE);
            views.sendMsg.setOnTouchListener(mDialTouchListener);
            views.call.setTag(number);
            views.call.setId(CallLogFullScreenView.CALL_TOUCH_ID);
            views.call.setVisibility(View.VISIBLE);
            views.call.setOnTouchListener(mDialTouchListener);
        }
    }

    @Override
    public void addGroup(int cursorPosition, int size, boolean expanded) {
        // Callback from CallLogGroupBuilder, passed straight to the base adapter.
        super.addGroup(cursorPosition, size, expanded);
    }

    @Override
    protected void addGroups(Cursor cursor) {
        mCallLogGroupBuilder.addGroups(cursor);
    }

    @Override
    protected void bindStandAloneView(View view, Context context, Cursor cursor) {
        // A stand-alone row passes 1, so the count text is cleared.
        bindView(view, cursor, 1);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, int groupSize, boolean expanded) {
        // The group size is shown next to the name when it is above 1.
        bindView(view, cursor, groupSize);
    }

    private void setCallTime(TextView timeView, long date) {
        // The relative time is worked out against the clock at bind time, so it only changes when
        // the row is bound again.
        timeView.setText(Utils.getRelativeTimeSpanString(date, Utils.getCurrentTimeMillis()));
    }
}
