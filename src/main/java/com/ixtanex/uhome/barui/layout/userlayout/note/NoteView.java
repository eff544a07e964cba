/*
 * Builds a launcher bar item that previews the most recent note. The left panel holds a title and
 * an icon. The right panel shows either the latest note's date, time and text, or a no-notes
 * placeholder. The constructor builds the view tree, gets the note database from the application,
 * registers itself with the launcher and fills the preview; NoteViewBroadcastReciver later calls
 * addLastNoteView through Callbacks to refresh it. In portrait, a right scroll passes a
 * full-screen note view to the base class, and setting the delete mark also records the item as
 * not installed in the bar list database.
 */
package com.ixtanex.uhome.barui.layout.userlayout.note;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.NoteDatabase;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.theme.ThemeUtil;

public class NoteView extends BaseFrameLayout implements View.OnTouchListener, NoteViewBroadcastReciver.Callbacks{

    /**
     * Full-screen note view fetched from the launcher on the first portrait right scroll and
     * reused after that.
     */
    private View mNoteFullScreenView = null;
    private LinearLayout mMainLinearLayout = null;
    
    private LinearLayout mLeftLayout = null;
    private TextView mTitleText = null;
    private ImageView mItemIcon = null;
    
    private LinearLayout mRightLayout = null;
    private NoteDatabase mNoteDatabase = null;
    private TextView lastNoteView = null;
    private LinearLayout dateAndTimeLayout = null;
    /**
     * frameHolder stacks textLayout and noContentLayout on top of each other, and visibility
     * decides which one shows.
     */
    private FrameLayout frameHolder = null;
    private LinearLayout textLayout = null;
    private LinearLayout noContentLayout = null;
    private ImageView igvNoContent = null;
    private TextView tvNoContent = null;
    private ImageView driverImage = null;
    private TextView dateView = null;
    private TextView timeView = null;

    public NoteView(Context context) {
        this(context, null);
    }
    
    private void initMainLinearLayout() {
        // The layout is created only once, but setMainLayout runs on every call.
        if(null == mMainLinearLayout) {
            mMainLinearLayout = new LinearLayout(getContext());
        }
        
        setMainLayout(mMainLinearLayout, itemWidth, itemHeight, Gravity.CENTER);
    
    }
    
    public NoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Order matters: the main layout must exist before the left and right panels are added to it,
     * and every preview view must exist before addLastNoteView writes into it.
     */
    public NoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initMainLinearLayout();
        
        initLeftLayout(context);
        
        initRightLayout(context);
        
        // If the application returns no note database, addLastNoteView leaves both preview layouts
        // as they are.
        mNoteDatabase = ((LauncherApplication)context.getApplicationContext()).getNoteDatabase();
        ((LauncherApplication)context.getApplicationContext()).getLauncher().setNoteView(this);
        addLastNoteView();

    }

    
    private void initLeftLayout(Context context) {
        if(null == mLeftLayout) {           
            mLeftLayout = new LinearLayout(getContext());
            mLeftLayout.setOrientation(LinearLayout.VERTICAL);
            // A non-default theme supplies the left background as an image file looked up by name;
            // the default theme uses the bundled drawable.
            if(!ThemeUtil.currentThemeIsDefault(context)) {
                mLeftLayout.setBackgroundDrawable(ThemeUtil.getThemePhotoForBarBg(mContext, ThemeUtil.BAR_RESOURCE_LOCAL_TYPE, ThemeUtil.getCurrentThemeName(context), "ts_note_left_bg.png"));
            } else {
                mLeftLayout.setBackgroundResource(R.drawable.ts_barhome_bg_note_left);
            }
        }
        
        // addView comes first because it gives the child the parent's default
        // LinearLayout.LayoutParams, which the cast below relies on; the same pattern is used for
        // every child in this class.
        mMainLinearLayout.addView(mLeftLayout);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mLeftLayout.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.MATCH_PARENT;
        // If the main layout keeps LinearLayout's default horizontal orientation, MATCH_PARENT
        // widths with weights 2 and 1 give the left panel one third and the right panel two
        // thirds, because the negative leftover width is split by weight.
        ll.weight = 2f;
        mLeftLayout.setLayoutParams(ll);
        
        mTitleText = new TextView(context);
        mLeftLayout.addView(mTitleText);
        mTitleText.setText(R.string.note);
        mTitleText.setTextSize(18);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setPadding(barTitleLeft, barTitleTop, barTitleLeft, 0);
        
        LinearLayout.LayoutParams llTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llTitle.leftMargin = barTitleLeft;
        llTitle.rightMargin = barTitleLeft;
        llTitle.gravity = Gravity.LEFT | Gravity.TOP;
        mTitleText.setLayoutParams(llTitle);
        
        // This layout fills the rest of the left panel below the title and centres the icon in
        // that space.
        LinearLayout iconLayout = new LinearLayout(mContext);
        iconLayout.setGravity(Gravity.CENTER);
        mLeftLayout.addView(iconLayout);
        LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
        ll1.width = LayoutParams.MATCH_PARENT;
        ll1.height = LayoutParams.MATCH_PARENT;
        iconLayout.setLayoutParams(ll1);
        
        mItemIcon = new ImageView(context);
        // The icon follows the same theme rule as the left background, with the image looked up by
        // file name.
        if(!ThemeUtil.currentThemeIsDefault(context)) {
            mItemIcon.setImageBitmap(ThemeUtil.getThemePhotoForBarIcon(mContext, ThemeUtil.getCurrentThemeName(context), "ts_note_icon.png"));
        } else {
            mItemIcon.setImageResource(R.drawable.ts_barhome_ic_note);
        }
        iconLayout.addView(mItemIcon);
        LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) mItemIcon.getLayoutParams();
        ll2.width = LayoutParams.WRAP_CONTENT;
        ll2.height = LayoutParams.WRAP_CONTENT;
        mItemIcon.setLayoutParams(ll2);
    }
    
    private void initRightLayout(Context context) {
        if(null == mRightLayout) {
            mRightLayout = new LinearLayout(context);
            mRightLayout.setOrientation(LinearLayout.VERTICAL);
            // Unlike the left panel, the right background ignores the theme.
            mRightLayout.setBackgroundResource(R.drawable.ts_barhome_bg_note_right);           
        }
        
        mMainLinearLayout.addView(mRightLayout);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mRightLayout.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.MATCH_PARENT;
        ll.weight = 1f;
        mRightLayout.setLayoutParams(ll);
        mRightLayout.setPadding(0, 0, 0, 0);
        
        frameHolder = new FrameLayout(mContext);
        mRightLayout.addView(frameHolder);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameHolder.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        frameHolder.setLayoutParams(lp);
        
        textLayout = new LinearLayout(mContext);
        frameHolder.addView(textLayout);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
        fp.width = LayoutParams.MATCH_PARENT;
        fp.height = LayoutParams.MATCH_PARENT;
        textLayout.setLayoutParams(fp);
        textLayout.setPadding(0, 0, 0, 0);
        noContentLayout = new LinearLayout(mContext);
        frameHolder.addView(noContentLayout);
        FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) noContentLayout.getLayoutParams();
        fp1.width = LayoutParams.MATCH_PARENT;
        fp1.height = LayoutParams.MATCH_PARENT;
        noContentLayout.setLayoutParams(fp1);
        noContentLayout.setOrientation(LinearLayout.VERTICAL);
        noContentLayout.setPadding(0, 0, 0, 0);
        
        // These calls need textLayout and frameHolder to exist because they add views into them;
        // the date row is added before the divider and the note text, so it sits above them.
        initDataAndTimeLayout(context);
        initNoteContentView();
        initNoContentView();
    }

    private void initNoContentView() {
        // Assigns a new noContentLayout, centred in frameHolder with wrapped height, and this is
        // the layout that showNoContentView and hideNoContentView toggle.
        noContentLayout = new LinearLayout(mContext);
        frameHolder.addView(noContentLayout);
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) noContentLayout.getLayoutParams();
        fp.width = LayoutParams.MATCH_PARENT;
        fp.height = LayoutParams.WRAP_CONTENT;
        fp.gravity = Gravity.CENTER;
        noContentLayout.setLayoutParams(fp);
        noContentLayout.setOrientation(LinearLayout.VERTICAL);
        igvNoContent = new ImageView(mContext);
        noContentLayout.addView(igvNoContent);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) igvNoContent.getLayoutParams();
        // The placeholder icon is square, with a side of 40% of the item height; for example, an
        // itemHeight of 200 gives 80 px.
        lp.width = (int)(itemHeight*0.4);
        lp.height = (int)(itemHeight*0.4);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = Utils.dipValue2PxValue(10);
        igvNoContent.setLayoutParams(lp);
        igvNoContent.setImageResource(R.drawable.barhome_ic_note_nocontent);
        tvNoContent = new TextView(mContext);
        tvNoContent.setTextColor(Color.GRAY);
        noContentLayout.addView(tvNoContent);
        tvNoContent.setText(mContext.getString(R.string.no_notes));
        tvNoContent.setTextSize(18);
        tvNoContent.setGravity(Gravity.CENTER);
        tvNoContent.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tvNoContent.getLayoutParams();
        lp1.width = LayoutParams.MATCH_PARENT;
        lp1.height = LayoutParams.WRAP_CONTENT;
        tvNoContent.setLayoutParams(lp1);
    }

    private void initDataAndTimeLayout(Context context) {
        if(null == dateAndTimeLayout){
            dateAndTimeLayout = new LinearLayout(context);
        }
        textLayout.addView(dateAndTimeLayout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dateAndTimeLayout.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        // The date row takes a quarter of the item height, and the note text below gets the
        // remaining three quarters.
        lp.height = itemHeight/4 ;
        dateAndTimeLayout.setLayoutParams(lp);
        
        dateView = new TextView(context);
        dateView.setTextColor(Color.parseColor("#CC6633"));
        dateView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        dateAndTimeLayout.addView(dateView);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) dateView.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = itemHeight/4 ;
        // Equal weights split the row evenly between the left-aligned date and the right-aligned
        // time.
        ll.weight = 1;
        ll.leftMargin = Utils.dipValue2PxValue(10);
        dateView.setLayoutParams(ll);
        timeView = new TextView(context);
        timeView.setTextColor(Color.parseColor("#CC6633"));
        timeView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        dateAndTimeLayout.addView(timeView);
        LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) timeView.getLayoutParams();
        ll1.width = LayoutParams.MATCH_PARENT;
        ll1.height = itemHeight/4;
        ll1.weight = 1;
        ll1.rightMargin = Utils.dipValue2PxValue(10);
        timeView.setLayoutParams(ll1);
        
    }

    private void initNoteContentView() {
        driverImage = new ImageView(mContext);
        driverImage.setBackgroundResource(R.drawable.ts_note_list_line);
        textLayout.addView(driverImage);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) driverImage.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.WRAP_CONTENT;
        ll.rightMargin = Utils.dipValue2PxValue(10);
        driverImage.setLayoutParams(ll);
        lastNoteView = new TextView(mContext);
        lastNoteView.setTextColor(Color.BLACK);
        int lastNoteTextSize = 18;
        lastNoteView.setTextSize(lastNoteTextSize);
        textLayout.addView(lastNoteView);
        LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) lastNoteView.getLayoutParams();
        ll1.width = LayoutParams.MATCH_PARENT;
        // Integer division runs first: an itemHeight of 202 gives 202/4 = 50, then 50*3 = 150 px.
        ll1.height = itemHeight/4*3;
        ll1.leftMargin = Utils.dipValue2PxValue(10);
        ll1.rightMargin = Utils.dipValue2PxValue(10);
        lastNoteView.setLayoutParams(ll1);
        // Fits 80% of the text height, minus a 10 dp allowance, into rows of the text size. For
        // example, if 10 dp is 20 px and 18 sp is 36 px, (150 - 20) * 0.8 / 36 = 2.88, which
        // truncates to 2 lines.
        int lines = (int)((ll1.height - Utils.dipValue2PxValue(10))*0.8/Utils.sp2px(mContext, lastNoteTextSize));
        lastNoteView.setMaxLines(lines);
        // setLines fixes the view at exactly that many rows, even when the note is short.
        lastNoteView.setLines(lines);
        lastNoteView.setEllipsize(TextUtils.TruncateAt.END);// 超出长度的文本用...显示
        
    }

    /**
     * Reloads the preview from the last row of getAllRecord, opening the database for the read and
     * closing it afterwards. An empty cursor shows the placeholder; a null cursor changes neither
     * layout and is not closed.
     */
    @Override
    public void addLastNoteView(){
        if(mNoteDatabase != null) {
            mNoteDatabase.open();
            Cursor c = mNoteDatabase.getAllRecord();
            if(c!=null){
                if(c.getCount()!=0){
                    hideNoContentView();
                    // The last row is treated as the newest note, so the result depends on the row
                    // order that getAllRecord returns.
                    c.moveToLast();
                    String date = c.getString(c.getColumnIndex("time"));
                    lastNoteView.setText(c.getString(c.getColumnIndex("content")));
                    // The time value must have at least 11 characters. The first ten become the
                    // date, index 10 is skipped, and the rest becomes the time; for example, a
                    // 16-character value gives a 10-character date and a 5-character time.
                    dateView.setText(date.substring(0, 10));
                    timeView.setText(date.substring(11,date.length()));
                    
                } else 
                    showNoContentView();
                c.close();
            }
            mNoteDatabase.close();
        }
    }
    /**
     * After either method runs, exactly one of the two overlaid layouts is visible, and GONE also
     * frees the hidden layout's space.
     */
    public void showNoContentView(){
        noContentLayout.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.GONE);
    }
    public void hideNoContentView(){
        textLayout.setVisibility(View.VISIBLE);
        noContentLayout.setVisibility(View.GONE);
    }

    /**
     * setDelMark uses the same "note" key to update the bar list database.
     */
    @Override
    public String getAppName() {
        return "note";
    }
    
    @Override
    public String getBarName() {
        return getResources().getString(R.string.note);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Utils.setLastSaveNoteViewId(view.getId());
        return false;
    }

    @Override
    public boolean viewRightScroll(Integer downX, Integer currentX,
            Boolean convertClickToScroll) {
        // In landscape nothing is passed to the base class, and true is returned at once.
        if (!Utils.isDeviceLandscape(mContext)) {
            // The full-screen view is fetched from the launcher only once and then cached in the
            // field.
            if (mNoteFullScreenView == null) {
                mNoteFullScreenView = ((LauncherApplication) mContext
                        .getApplicationContext()).getLauncher()
                        .getNoteFullScreenView();
            }
            // The full-screen view and this item are set before the base class handles the scroll,
            // so that handling has both available.
            this.setFullScreenView(mNoteFullScreenView);
            this.setBarItemView(this);
            return super.viewRightScroll(downX, currentX, convertClickToScroll);
        } else {
            return true;
        }
        
    }

    /**
     * Marks "note" not installed in the bar list database before the base class applies its delete
     * mark. The database is opened and closed only if it exists.
     */
    @Override
    public void setDelMark() {
        BarListItemDatabase barListItemDatabase = ((LauncherApplication)getContext().getApplicationContext()).getBarListItemDatabase();
        if(barListItemDatabase != null) {
            barListItemDatabase.open();
            barListItemDatabase.update("note", BarOrThemeInfo.ITEM_NOT_INSTALLED);
            barListItemDatabase.close();
        }
        super.setDelMark();
    }
    
    
}
