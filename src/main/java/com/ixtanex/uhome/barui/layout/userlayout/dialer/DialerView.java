/*
 * Builds the recent-calls bar item: a left side with a themed title and icon, and a right side
 * that shows either two call-log icon views or, when the log is empty, a no-calls picture and
 * message. The constructor builds the layouts, runs the first initCallLog and registers itself and
 * its main layout with the launcher. initCallLog, which this class overrides, rebuilds the right
 * side from a fresh query each time it runs. Touching an icon view stores its id through Utils,
 * and viewClickEvent maps a received id back to an array index to open the dialer with that view's
 * number. Scrolling right in portrait hands the full-screen call log to the base class, and
 * setDelMark marks the "dialer" entry as not installed.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarDialerObserver;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.DragListView;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.theme.ThemeUtil;

import java.util.List;

public class DialerView extends BaseFrameLayout implements BarDialerObserver.ObserverCallback,
        android.view.View.OnTouchListener {
    /**
     * Call log draw up the first icon view id
     */
    private static final int CALL_LOG_LEFT = 0x01;

    /**
     * Call log draw up the Second icon view id
     */
    private static final int CALL_LOG_RIGHT = 0x02;

    /**
     * Main linearlayout,it contains left and right linearlayout
     */
    private LinearLayout mMainLinearLayout = null;

    /**
     * Left side linearlayout
     */
    private LinearLayout mLeftLayout = null;

    /**
     * Left side title textview
     */
    private TextView mTitleText = null;

    /**
     * Left side Imageview
     */
    private ImageView mItemIcon = null;

    /**
     * right side Linearlayout
     */
    private LinearLayout mRightLayout = null;

    /**
     * Used to make no call records view
     */
    private FrameLayout mFrameHolder = null;

    /**
     * Linearlayout to show no call log
     */
    private LinearLayout mNoContentLayout = null;

    /**
     * Imageview is a pic for display no recent call
     */
    private ImageView mNoCallPic = null;

    /**
     * Textview shows no recent call
     */
    private TextView mNoCallTextView = null;

    /**
     * Queries the call log
     */
    private GetCallLog mGetCallLog = null;

    /**
     * fullscreen view to show call log in a long list
     */
    private View mCallLogFullScreenView = null;

    /**
     * Call log draw up to two view on the bar screen
     */
    private CallLogIconView[] mCallLogIconView = new CallLogIconView[2];

    /**
     * Construct with three parameters
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DialerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGetCallLog = new GetCallLog(context);
        // Order matters: the main layout must exist before the left and right sides are added to
        // it, and initRightLayout creates mRightLayout and mFrameHolder, which initCallLog uses
        // right after.
        initMainLinearLayout();
        initLeftLayout(context);
        initRightLayout(context);
        // The first fill of the call log happens here, before the view registers itself with the
        // launcher.
        initCallLog();
        ((LauncherApplication) context.getApplicationContext()).getLauncher()
                .setBarDialerObserver(this,
                        mMainLinearLayout);
    }

    /**
     * Construct with context
     * 
     * @param context
     */
    public DialerView(Context context) {
        this(context, null);
    }

    /**
     * Construct with context and attributes
     * 
     * @param context
     * @param attrs
     */
    public DialerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init the main linear layout of dialer view
     */
    private void initMainLinearLayout() {
        if (mMainLinearLayout == null) {
            mMainLinearLayout = new LinearLayout(getContext());
        }
        // Sizes the main layout to the inherited item width and height and centers its content in
        // both directions.
        setMainLayout(mMainLinearLayout, itemWidth, itemHeight,
                Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Rebuilds the display from scratch on every call: the full-screen list is refreshed, the log
     * is queried again, both icon views are dropped, and they are recreated and filled only when
     * records exist.
     */
    @Override
    public void initCallLog() {

        /**
         * Update the call log of the full-screen view
         */
        LauncherApplication application = Utils.getApplication(getContext());
        if(application != null){
            CallLogFullScreenView cfs = application.getLauncher().getCallLogFullScreenView();
            if (cfs != null) {
                // The full-screen view is given the same GetCallLog instance that this method
                // queries just below.
                cfs.updateCallLog(getContext(), mGetCallLog);
            }
        }      

        mGetCallLog.queryCallLog();
        List<GetCallLog.CallInfo> tmpCallInfo = mGetCallLog.getCallInfo();
        // Removing old bar zone show of call log
        mRightLayout.removeView(mCallLogIconView[CALL_LOG_LEFT - 1]);
        mRightLayout.removeView(mCallLogIconView[CALL_LOG_RIGHT - 1]);
        mCallLogIconView[CALL_LOG_LEFT - 1] = null;
        mCallLogIconView[CALL_LOG_RIGHT - 1] = null;

        // A null or empty result shows the no-call view and leaves the right side with no icon
        // views.
        if (tmpCallInfo == null || tmpCallInfo.size() == 0) {
            showNoContentView();
        } else {
            // The holder stays a child of mRightLayout; setting it to GONE lets the icon views
            // take its space.
            if (mFrameHolder.getVisibility() != View.GONE) {
                hideNoContentView();
            }

            if (mCallLogIconView == null) {
                mCallLogIconView = new CallLogIconView[2];
            }

            // Both slots are filled even when there is only one record, and the unused view stays
            // blank. Each view gets weight 1 so the two share the right side equally, and the
            // touch listener records which one was pressed.
            for (int i = 0; i < mCallLogIconView.length; i++) {
                if (mCallLogIconView[i] == null) {
                    mCallLogIconView[i] = new CallLogIconView(getContext());
                    mRightLayout.addView(mCallLogIconView[i]);
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mCallLogIconView[i]
                            .getLayoutParams();
                    ll.width = LayoutParams.MATCH_PARENT;
                    ll.height = LayoutParams.MATCH_PARENT;
                    ll.weight = 1;
                    mCallLogIconView[i].setLayoutParams(ll);
                    mCallLogIconView[i].setOnTouchListener(this);

                    // These are the ids that onTouch stores and that viewClickEvent switches on.
                    switch (i) {
                        case 0:
                            mCallLogIconView[i].setId(CALL_LOG_LEFT);
                            break;

                        case 1:
                            mCallLogIconView[i].setId(CALL_LOG_RIGHT);
                            break;

                        default:
                            break;
                    }
                }
            }

            // Record i fills icon view i, in the order returned by GetCallLog.getCallInfo.
            for (int i = 0; i < tmpCallInfo.size(); i++) {
                /**
                 * Set right image by start call log length
                 */
                if (tmpCallInfo.get(i).getCallerPhoto() != null) {
                    mCallLogIconView[i].setImageViewRsc(tmpCallInfo.get(i)
                            .getCallerPhoto());
                } else {
                    mCallLogIconView[i]
                            .setImageViewRsc(R.drawable.ts_barhome_bg_portrait);
                }

                /**
                 * Set name or number of call recent call
                 */
                if (tmpCallInfo.get(i).getName() != null) {
                    // A null name skips the setter, leaving the new view's empty name. An empty
                    // name is also passed on as "", so either way setNumberOrName falls back to
                    // the number.
                    if (tmpCallInfo.get(i).getName().length() != 0) {
                        mCallLogIconView[i].setCallerName(tmpCallInfo.get(i)
                                .getName());
                    } else {
                        mCallLogIconView[i].setCallerName("");
                    }
                }

                if (tmpCallInfo.get(i).getNumber() != null) {
                    // An empty number is not passed on, so the view keeps "", and its getNumber
                    // returns "".
                    if (tmpCallInfo.get(i).getNumber().length() != 0) {
                        mCallLogIconView[i].setCallerNumber(tmpCallInfo.get(i)
                                .getNumber());
                    }
                }
                // This must run after both setters because it reads the stored name and number.
                // Example: with an empty name and a number set, the label shows the getErrorNumber
                // text if there is one, otherwise the number.
                mCallLogIconView[i].setNumberOrName();
               
                /**
                 * Set call time of call log
                 */
                mCallLogIconView[i].setCallTime(Utils.callTimeToString(tmpCallInfo
                        .get(i).getDate()));

                /**
                 * Set image of incoming, outgoing or missed call
                 */
                switch (tmpCallInfo.get(i).getType()) {
                    // Each known call type selects its own drawable for the overlay image.
                    case Calls.INCOMING_TYPE:
                        mCallLogIconView[i]
                                .setCallTypeImage(R.drawable.ts_bar_call_incoming);
                        break;

                    case Calls.OUTGOING_TYPE:
                        mCallLogIconView[i]
                                .setCallTypeImage(R.drawable.ts_bar_call_outgoing);
                        break;

                    case Calls.MISSED_TYPE:
                        mCallLogIconView[i]
                                .setCallTypeImage(R.drawable.ts_bar_call_missed);
                        break;

                    // Any other call type leaves the call-type image unset, so only the photo is
                    // shown.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Initialize the dialer view of left linear layout
     * 
     * @param context
     */
    private void initLeftLayout(Context context) {
        // The layout is built only once. The theme check picks either a background image from the
        // current theme or the default drawable.
        if (mLeftLayout == null) {
            mLeftLayout = new LinearLayout(getContext());
            mLeftLayout.setOrientation(LinearLayout.VERTICAL);
            if (!ThemeUtil.currentThemeIsDefault(context)) {
                mLeftLayout.setBackgroundDrawable(ThemeUtil
                        .getThemePhotoForBarBg(context,
                                ThemeUtil.BAR_RESOURCE_LOCAL_TYPE,
                                ThemeUtil.getCurrentThemeName(context),
                                "ts_call_left_bg.png"));
            } else {
                mLeftLayout
                        .setBackgroundResource(R.drawable.ts_barhome_bg_call_left);
            }
        }
        // Added before the right side, so it comes first in the main layout. Its weight of 2,
        // against the right side's weight of 1, sets how the two share the row.
        mMainLinearLayout.addView(mLeftLayout);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mLeftLayout.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.MATCH_PARENT;
        ll.weight = 2;
        mLeftLayout.setLayoutParams(ll);

        /**
         * Initialize call log to display the title of the page
         */
        mTitleText = new TextView(context);
        mLeftLayout.addView(mTitleText);
        mTitleText.setText(R.string.recentCalls);
        mTitleText.setTextSize(18);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setGravity(Gravity.CENTER);
        // Both the padding and the equal left and right margins use the inherited barTitleLeft,
        // and the top padding uses barTitleTop.
        mTitleText.setPadding(barTitleLeft, barTitleTop, barTitleLeft, 0);
        LinearLayout.LayoutParams llTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llTitle.leftMargin = llTitle.rightMargin = barTitleLeft;
        llTitle.gravity = Gravity.LEFT | Gravity.TOP;
        mTitleText.setLayoutParams(llTitle);

        // A MATCH_PARENT holder with centered gravity, so the icon sits in the middle of the space
        // below the title.
        LinearLayout iconLayout = new LinearLayout(getContext());
        iconLayout.setGravity(Gravity.CENTER);
        mLeftLayout.addView(iconLayout);
        LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) iconLayout
                .getLayoutParams();
        ll1.width = LayoutParams.MATCH_PARENT;
        ll1.height = LayoutParams.MATCH_PARENT;
        iconLayout.setLayoutParams(ll1);

        mItemIcon = new ImageView(context);
        // Same theme rule as the background: a bitmap from the current theme, or the default icon
        // resource.
        if (!ThemeUtil.currentThemeIsDefault(context)) {
            mItemIcon.setImageBitmap(ThemeUtil.getThemePhotoForBarIcon(context,
                    ThemeUtil.getCurrentThemeName(context),
                    "ts_call_icon.png"));
        } else {
            mItemIcon.setImageResource(R.drawable.ts_barhome_ic_call);
        }
        iconLayout.addView(mItemIcon);
        LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) mItemIcon.getLayoutParams();
        ll2.width = LayoutParams.WRAP_CONTENT;
        ll2.height = LayoutParams.WRAP_CONTENT;
        mItemIcon.setLayoutParams(ll2);
    }

    /**
     * Initialize the dialer view of right linear layout
     * 
     * @param context
     */
    private void initRightLayout(Context context) {
        // Built only once, with a fixed background resource that does not follow the theme.
        if (mRightLayout == null) {
            mRightLayout = new LinearLayout(context);
            mRightLayout.setBackgroundResource(R.drawable.ts_barhome_bg_call_right);
        }
        // Added after the left layout. Its first child is the no-call holder, which comes ahead of
        // the icon views that initCallLog adds.
        mMainLinearLayout.addView(mRightLayout);

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mRightLayout.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.MATCH_PARENT;
        ll.weight = 1;
        mRightLayout.setLayoutParams(ll);
        initNoCallLayout();
    }

    /**
     * Initialize the dialer view of no call log
     */
    private void initNoCallLayout() {
        // The holder fills the right side and is the only view toggled between VISIBLE and GONE to
        // show or hide the empty state.
        mFrameHolder = new FrameLayout(mContext);
        mRightLayout.addView(mFrameHolder);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFrameHolder
                .getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;

        mNoContentLayout = new LinearLayout(mContext);
        mFrameHolder.addView(mNoContentLayout);
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mNoContentLayout
                .getLayoutParams();
        fp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fp.gravity = Gravity.CENTER;
        mNoContentLayout.setLayoutParams(fp);
        mNoContentLayout.setOrientation(LinearLayout.VERTICAL);

        mNoCallPic = new ImageView(mContext);
        mNoContentLayout.addView(mNoCallPic);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mNoCallPic
                .getLayoutParams();
        // The picture is a square 0.4 of the item height, truncated to an int; an itemHeight of
        // 120 gives 48 px.
        lp1.width = (int) (itemHeight * 0.4);
        lp1.height = (int) (itemHeight * 0.4);
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        mNoCallPic.setImageResource(R.drawable.barhome_ic_call_nocontent);

        mNoCallTextView = new TextView(mContext);
        mNoCallTextView.setTextColor(Color.GRAY);
        mNoContentLayout.addView(mNoCallTextView);
        mNoCallTextView.setText(mContext
                .getString(R.string.has_not_call_log));
        mNoCallTextView.setTextColor(Color.GRAY);
        mNoCallTextView.setTextSize(18);
        mNoCallTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mNoCallTextView
                .getLayoutParams();
        lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * show the no call view
     */
    private void showNoContentView() {
        // Only visibility changes here, and the holder stays in mRightLayout for later calls.
        mFrameHolder.setVisibility(View.VISIBLE);
    }

    /**
     * hide the no call view
     */
    private void hideNoContentView() {
        mFrameHolder.setVisibility(View.GONE);
    }

    @Override
    public boolean viewRightScroll(Integer downX, Integer currentX,
            Boolean convertClickToScroll) {
        // Only in portrait: the full-screen call log is fetched from the launcher once and cached,
        // then handed to the base class together with this view before it handles the scroll. In
        // landscape, this returns true without calling the base class.
        if (!Utils.isDeviceLandscape(mContext)) {
            if (mCallLogFullScreenView == null) {
                mCallLogFullScreenView = ((LauncherApplication) mContext
                        .getApplicationContext()).getLauncher()
                        .getCallLogFullScreenView();
            }
            setFullScreenView(mCallLogFullScreenView);
            setBarItemView(this);
            return super.viewRightScroll(downX, currentX, convertClickToScroll);
        } else {
            return true;
        }
    }

    @Override
    public void setDelMark() {
        BarListItemDatabase barDB = ((LauncherApplication) getContext()
                .getApplicationContext()).getBarListItemDatabase();
        // When no database is available, only the base class deletion runs.
        if (barDB != null) {
            barDB.open();
            // Marks the "dialer" row not installed before the base class runs its own deletion.
            // The database is opened and closed around the update.
            barDB.update("dialer", BarOrThemeInfo.ITEM_NOT_INSTALLED);
            barDB.close();
        }
        super.setDelMark();
    }

    public void viewClickEvent(Integer touchViewId) {
        Intent intent = null;
        // Dials only while Utils.getIsLockListView() is true, and only a normal number: an empty
        // slot or a private, unknown or payphone caller dials nothing.
        if (Utils.getIsLockListView()) {
            String tel = "tel:";
            // touchViewId matches the ids set in initCallLog. An icon view with no number yields
            // just "tel:", which the check below then handles.
            switch (touchViewId) {
                case CALL_LOG_LEFT:
                    tel = tel + mCallLogIconView[CALL_LOG_LEFT - 1].getNumber();
                    intent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse(tel));
                    break;

                case CALL_LOG_RIGHT:
                    tel = tel + mCallLogIconView[CALL_LOG_RIGHT - 1].getNumber();
                    intent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse(tel));
                    break;

                default:
                    break;
            }
            // Any id other than 1 or 2 leaves intent null, and the && stops before the array index
            // is evaluated, so no out-of-range index is read.
            if (intent != null
                    && !Utils.isNormalPhoneNumber(mCallLogIconView[touchViewId - 1].getNumber())) {
                intent = null;
            }
        }
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets the dial screen start from this view's context even when
            // that context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
                    Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            getContext().startActivity(intent);            
            // The shared flag is set only after a dial activity has actually been started.
            DragListView.mHasClickEvent = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Stores the touched view's id, 1 or 2 for the icon views. Returning false leaves the
        // touch unconsumed, so normal handling continues.
        Utils.setLastTouchViewId(v.getId());
        return false;
    }

    @Override
    public String getAppName() {
        // This is the same key that setDelMark updates in the bar database.
        return "dialer";
    }

    @Override
    public String getBarName() {
        // Returns the localized title, the same string shown on the left side.
        return this.getResources().getString(R.string.recentCalls);
    }

}
