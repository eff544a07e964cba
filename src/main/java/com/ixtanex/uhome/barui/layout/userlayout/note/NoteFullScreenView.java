/*
 * Shows a full-screen note pad with two stacked panels: an editor for one note and a list of every
 * saved note. The constructor builds both panels and fills a NoteListAdapter from NoteDatabase.
 * onOpen loads the newest row into the editor as the row to update, and onClose saves any pending
 * edit. The bar icons switch panels and save notes. A text watcher and static flags (mCurrentIcon,
 * mdontChangeIcon, lastNoteDateAndTime, updateAndEdit, UpdateNote) decide whether a save inserts a
 * new row or rewrites the one opened.
 */
package com.ixtanex.uhome.barui.layout.userlayout.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.NoteDatabase;
import com.ixtanex.uhome.barui.common.Utils;

/**
 * Registered as the editor's touch listener, so swipes that start on the text are passed on to the
 * full-screen view's own onTouchEvent.
 */
public class NoteFullScreenView extends FullScreenView implements OnTouchListener {

    /**
     * Sizes in dp are turned into pixels with Utils.dipValue2PxValue wherever they are used as
     * margins, padding or bar and icon sizes.
     */
    private final static int HORIZONTAL_MARGIN = 20;

    private final static int BOTTOM_MARGIN = 30;

    private final static int DATE_TEXT_SIZE = 20;

    private final static int TIME_TEXT_SIZE = 15;

    private final static int DATE_LEFT_MARGIN = 10;

    private final static int BAR_LAYOUT_HEIGHT = 70;

    /**
     * Passed to setPadding without conversion, so it counts raw pixels, while NOTE_ICON_WIDTH is
     * converted from dp.
     */
    private final static int NOTE_ICON_PADDING = 10;

    private final static int NOTE_ICON_WIDTH = 55;

    /**
     * setTextSize(float) reads this and the date and time sizes as sp.
     */
    private final static int TITLE_TEXT_SIZE = 20;

    /**
     * Static, so every instance shares it: ICON_ADD means the editor holds nothing unsaved, and
     * ICON_FINISH means typed text is waiting to be saved by the finish icon, the list icon or
     * onClose.
     */
    public static int mCurrentIcon;

    public static final int ICON_ADD = 1;

    public static final int ICON_FINISH = 2;

    private FrameLayout mListModeBarLayout;

    private ImageView mListModeLeftIcon;

    private TextView mListModeTitle;

    private ImageView mListModeRightIcon;

    private FrameLayout mNoteListLayout;

    private ListView mNoteListView;

    private FrameLayout mEditModeBarLayout;

    private ImageView mEditModeLeftIcon;

    private TextView mEditModeTitle;

    private ImageView mEditModeRightIcon;

    private LinearLayout mListModeLayout;

    private LinearLayout mEditModeLayout;

    private LinearLayout mEditNoteLayout;

    private TextView mNoteDateArea;

    public NoteEditView mEditNoteView;

    private FrameLayout mNoteLayoutHolder;

    private TextView mNoteTimeArea;

    /**
     * saveNote2DB does nothing while this is true, so handlers must save before setting it.
     */
    public boolean mIsListMode = false;

    private NoteListAdapter mAdapter = null;

    private NoteDatabase mNoteDatabase = null;

    private Cursor mCursor;

    /**
     * One buffer refilled for each cursor row: column 0 is the id as text, 1 the content, 2 the
     * date-time string and 3 the fourth stored column.
     */
    private String[] data = new String[4];

    /**
     * One-shot guard: when true, the next text change clears it instead of switching the right
     * icon to finish, so clearing the editor from code does not look like user typing.
     */
    public static boolean mdontChangeIcon = false;

    /**
     * Time to store with the next save; saveNote2DB uses the current time when this is empty.
     */
    public static String lastNoteDateAndTime = "";

    /**
     * Set by the text watcher when text changes while a stored row is open; saveNote2DB then
     * deletes that row and inserts a new one instead of updating it in place.
     */
    public static boolean updateAndEdit = false;

    /**
     * Static record of the stored row shown in the editor; isUpdate with an id other than -1 makes
     * saveNote2DB replace that row rather than insert.
     */
    static class UpdateNote {
        public static boolean isUpdate = false;

        public static int id = -1;

        public static String content = "";

        public static String time = "";

        public static String color = "";
    }

    public NoteFullScreenView(Context context) {
        this(context, null);
    }

    public NoteFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the views first because the adapter is handed the editor, the right icon and both
     * panels, and these exist only after initViews. Then it opens the database, reads every record
     * into the adapter and closes it again. The editor panel starts visible, with the add icon.
     */
    public NoteFullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        initViews();
        mCurrentIcon = NoteFullScreenView.ICON_ADD;

        if (mNoteDatabase == null) {
            mNoteDatabase = ((LauncherApplication) mContext.getApplicationContext())
                    .getNoteDatabase();
        }
        // Sent once when the view is built, with the same action that saveNote2DB broadcasts after
        // each save.
        Utils.sendBroadcast(context, "com.ixtanex.uhome.barui.write_note_over");
        mNoteDatabase.open();
        mCursor = mNoteDatabase.getAllRecord();

        mAdapter = new NoteListAdapter(mContext, this);

        // Rows are added in cursor order; if getAllRecord returns null the list view gets no
        // adapter, and the adapter is not given the editor or panels.
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                data[0] = String.valueOf(mCursor.getInt(0));
                data[1] = mCursor.getString(1);
                data[2] = mCursor.getString(2);
                data[3] = mCursor.getString(3);

                mAdapter.addItem(data);
            }

            mNoteListView.setAdapter(mAdapter);

            mAdapter.setEditText(mEditNoteView);
            mAdapter.setRightIcon(mEditModeRightIcon);
            mAdapter.setListViewLayout(mListModeLayout);
            mAdapter.setEditViewLayout(mEditModeLayout);
            mCursor.close();
        }
        // The database stays open only while the constructor reads it; each later method opens and
        // closes it around its own work.
        mNoteDatabase.close();
    }

    private void initViews() {
        mNoteLayoutHolder = new FrameLayout(mContext);
        // Both panels fill this one holder, so only visibility decides which is shown.
        this.addView(mNoteLayoutHolder);
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mNoteLayoutHolder
                .getLayoutParams();
        fp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mNoteLayoutHolder.setLayoutParams(fp);

        mListModeLayout = new LinearLayout(mContext);
        mListModeLayout.setOrientation(LinearLayout.VERTICAL);
        mNoteLayoutHolder.addView(mListModeLayout);
        FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) mListModeLayout
                .getLayoutParams();
        fp1.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fp1.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mListModeLayout.setLayoutParams(fp1);

        mEditModeLayout = new LinearLayout(mContext);
        mEditModeLayout.setOrientation(LinearLayout.VERTICAL);
        mNoteLayoutHolder.addView(mEditModeLayout);
        FrameLayout.LayoutParams fp2 = (FrameLayout.LayoutParams) mEditModeLayout
                .getLayoutParams();
        fp2.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fp2.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mEditModeLayout.setLayoutParams(fp2);

        initListModeViews();
        initEditModeViews();

        // Starts in edit mode: the list panel is GONE and mIsListMode is false.
        mListModeLayout.setVisibility(View.GONE);
        mIsListMode = false;
        mEditModeLayout.setVisibility(View.VISIBLE);

    }

    private void initListModeViews() {
        mListModeBarLayout = new FrameLayout(mContext);
        mListModeBarLayout.setBackgroundResource(R.drawable.ts_note_bar_bg);
        mListModeLayout.addView(mListModeBarLayout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListModeBarLayout
                .getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = Utils.dipValue2PxValue(BAR_LAYOUT_HEIGHT);
        mListModeBarLayout.setLayoutParams(lp);

        mListModeLeftIcon = new ImageView(mContext);
        mListModeLeftIcon.setImageResource(R.drawable.ts_note_open_list);
        // Returns to the editor without saving; ACTION_DOWN only swaps in the pressed image. The
        // icon is set GONE below, so this runs only if it is made visible elsewhere.
        mListModeLeftIcon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mListModeLeftIcon.setImageResource(R.drawable.ts_note_open_list_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        mListModeLeftIcon.setImageResource(R.drawable.ts_note_open_list);
                        Utils.hideInputMethod(getContext(), false);

                        mEditModeLayout.setVisibility(View.VISIBLE);

                        // lastItemId -1 means no row currently shows its delete icon.
                        if (mAdapter.lastItemId != -1) {
                            mAdapter.hideDeleteIcon();
                        }
                        mListModeLayout.setVisibility(View.GONE);
                        mIsListMode = false;
                        break;
                }
                return true;
            }
        });
        mListModeBarLayout.addView(mListModeLeftIcon);
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mListModeLeftIcon
                .getLayoutParams();
        fp.width = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp.height = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mListModeLeftIcon.setPadding(NOTE_ICON_PADDING, NOTE_ICON_PADDING,
                NOTE_ICON_PADDING, NOTE_ICON_PADDING);
        mListModeLeftIcon.setLayoutParams(fp);
        mListModeLeftIcon.setVisibility(View.GONE);

        mListModeTitle = new TextView(mContext);
        mListModeTitle.setGravity(Gravity.CENTER);
        mListModeTitle.setTextSize(TITLE_TEXT_SIZE);
        mListModeTitle.setTextColor(mContext.getResources().getColor(R.color.note_full_title));
        mListModeTitle.setText(mContext.getString(R.string.note_list));
        mListModeBarLayout.addView(mListModeTitle);

        FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) mListModeTitle.getLayoutParams();
        fp1.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        fp1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fp1.gravity = Gravity.CENTER;
        mListModeTitle.setLayoutParams(fp1);

        mListModeRightIcon = new ImageView(mContext);
        mListModeRightIcon.setImageResource(R.drawable.ts_note_add);
        // Starts a new note from the list panel: it clears the editor, shows the current time,
        // opens the keyboard and forgets any stored row so the next save inserts.
        mListModeRightIcon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mListModeRightIcon.setImageResource(R.drawable.ts_note_add_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        mListModeRightIcon.setImageResource(R.drawable.ts_note_add);
                        if (mAdapter.lastItemId != -1) {
                            mAdapter.hideDeleteIcon();
                        }
                        mEditModeRightIcon.setImageResource(R.drawable.ts_note_add);
                        mCurrentIcon = ICON_ADD;

                        // Keeps resetEditArea's clearing from switching the icon to finish.
                        mdontChangeIcon = true;
                        resetEditArea();

                        mEditNoteView.setCursorVisible(true);
                        mEditModeLayout.setVisibility(View.VISIBLE);
                        showDateAndTime(Utils.nowDateAndTimeString());
                        mListModeLayout.setVisibility(View.GONE);
                        mIsListMode = false;
                        Utils.openInputMethod(mContext, mEditNoteView, false);

                        UpdateNote.isUpdate = false;
                        UpdateNote.id = -1;
                        break;
                }
                return true;
            }
        });
        mListModeBarLayout.addView(mListModeRightIcon);

        FrameLayout.LayoutParams fp2 = (FrameLayout.LayoutParams) mListModeRightIcon
                .getLayoutParams();
        fp2.width = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp2.height = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mListModeRightIcon.setPadding(NOTE_ICON_PADDING, NOTE_ICON_PADDING,
                NOTE_ICON_PADDING, NOTE_ICON_PADDING);
        mListModeRightIcon.setLayoutParams(fp2);

        mNoteListLayout = new FrameLayout(mContext);
        mListModeLayout.addView(mNoteListLayout);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mNoteListLayout
                .getLayoutParams();
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mNoteListLayout.setLayoutParams(lp1);
        mNoteListLayout.setBackgroundResource(R.drawable.ts_note_listview_bg);
        int leftMargin = Utils.dipValue2PxValue(HORIZONTAL_MARGIN);
        int bottomMargin = Utils.dipValue2PxValue(BOTTOM_MARGIN);
        mNoteListLayout.setPadding(leftMargin, 0, leftMargin, bottomMargin);

        mNoteListView = new ListView(mContext);
        mNoteListLayout.addView(mNoteListView);
        FrameLayout.LayoutParams fp3 = (FrameLayout.LayoutParams) mNoteListView.getLayoutParams();
        fp3.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fp3.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mNoteListView.setLayoutParams(fp3);

        FrameLayout.LayoutParams fp4 = (FrameLayout.LayoutParams) mNoteListView.getLayoutParams();
        fp4.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fp4.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mNoteListView.setLayoutParams(fp4);
        mNoteListView.setDivider(new ColorDrawable(Color.parseColor("#DBDBDB")));
        mNoteListView.setDividerHeight(1);
        // Each list touch is also given to this view's onTouchEvent for swipe handling; returning
        // false lets the list still scroll and take clicks.
        mNoteListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                onTouchEvent(ev);
                return false;
            }
        });
    }

    private void initEditModeViews() {
        mEditModeBarLayout = new FrameLayout(mContext);
        mEditModeLayout.addView(mEditModeBarLayout);
        mEditModeBarLayout.setBackgroundResource(R.drawable.ts_note_bar_bg);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mEditModeBarLayout
                .getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = Utils.dipValue2PxValue(BAR_LAYOUT_HEIGHT);
        mEditModeBarLayout.setLayoutParams(lp);

        mEditModeLeftIcon = new ImageView(mContext);
        mEditModeBarLayout.addView(mEditModeLeftIcon);
        mEditModeLeftIcon.setImageResource(R.drawable.ts_note_open_list);
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) mEditModeLeftIcon
                .getLayoutParams();
        fp.width = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp.height = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mEditModeLeftIcon.setPadding(NOTE_ICON_PADDING, NOTE_ICON_PADDING,
                NOTE_ICON_PADDING, NOTE_ICON_PADDING);
        mEditModeLeftIcon.setLayoutParams(fp);
        // Opens the list panel. An unsaved note is first saved with the current time, which must
        // happen before mIsListMode turns true, because saveNote2DB does nothing in list mode.
        mEditModeLeftIcon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mEditModeLeftIcon.setImageResource(R.drawable.ts_note_open_list_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        mEditModeLeftIcon.setImageResource(R.drawable.ts_note_open_list);

                        mdontChangeIcon = true;
                        // Only a pending note is saved; in the add state the editor holds no user
                        // changes.
                        if (mCurrentIcon == ICON_FINISH) {
                            lastNoteDateAndTime = Utils.nowDateAndTimeString();
                            saveNote2DB();
                        }
                        resetEditArea();

                        Utils.hideInputMethod(getContext(), false);

                        // Leaving the editor always resets the icon to add, so a later onClose
                        // does not save again.
                        mListModeLayout.setVisibility(View.VISIBLE);
                        mIsListMode = true;
                        mEditModeRightIcon.setImageResource(R.drawable.ts_note_add);
                        mCurrentIcon = ICON_ADD;
                        mEditModeLayout.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        mEditModeTitle = new TextView(mContext);
        mEditModeBarLayout.addView(mEditModeTitle);
        mEditModeTitle.setText(mContext.getString(R.string.note));
        mEditModeTitle.setTextSize(TITLE_TEXT_SIZE);
        mEditModeTitle.setTextColor(mContext.getResources().getColor(R.color.note_full_title));
        FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) mEditModeTitle.getLayoutParams();
        fp1.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        fp1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fp1.gravity = Gravity.CENTER;
        mEditModeTitle.setLayoutParams(fp1);

        mEditModeRightIcon = new ImageView(mContext);
        mEditModeBarLayout.addView(mEditModeRightIcon);
        mEditModeRightIcon.setImageResource(R.drawable.ts_note_add);
        FrameLayout.LayoutParams fp2 = (FrameLayout.LayoutParams) mEditModeRightIcon
                .getLayoutParams();
        fp2.width = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp2.height = Utils.dipValue2PxValue(NOTE_ICON_WIDTH);
        fp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mEditModeRightIcon.setPadding(NOTE_ICON_PADDING, NOTE_ICON_PADDING,
                NOTE_ICON_PADDING, NOTE_ICON_PADDING);
        mEditModeRightIcon.setLayoutParams(fp2);
        // A two-state button. In the add state it clears the editor for a new note and switches to
        // finish. In the finish state it saves non-empty text and switches back to add, and empty
        // text only shows a toast.
        mEditModeRightIcon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed image follows the current state, so the icon shows what
                        // ACTION_UP will do.
                        if (mCurrentIcon == ICON_ADD) {
                            mEditModeRightIcon.setImageResource(R.drawable.ts_note_add_pressed);
                        } else {
                            mEditModeRightIcon.setImageResource(R.drawable.ts_note_edit_finish_pressed);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCurrentIcon == ICON_ADD) {
                            mEditModeRightIcon.setImageResource(R.drawable.ts_note_edit_finish);
                            // Set to finish before resetEditArea, so a text change while clearing
                            // still leaves the finish state.
                            mCurrentIcon = ICON_FINISH;
                            Utils.openInputMethod(mContext, mEditNoteView, false);
                            resetEditArea();
                            // A new note is never tied to the stored row, so its save inserts.
                            UpdateNote.isUpdate = false;
                            UpdateNote.id = -1;
                            showDateAndTime(Utils.nowDateAndTimeString());
                            mEditNoteView.setCursorVisible(true);
                        } else {
                            // Empty text is never saved: the icon stays in finish and the keyboard
                            // closes so the toast can be seen.
                            if (TextUtils.isEmpty(mEditNoteView.getText().toString())) {
                                Utils.hideInputMethod(mContext, false);
                                Toast.makeText(mContext, mContext.getString(R.string.no_input),
                                        Toast.LENGTH_SHORT).show();

                                mEditModeRightIcon.setImageResource(R.drawable.ts_note_edit_finish);
                                mCurrentIcon = ICON_FINISH;
                            } else {
                                mEditModeRightIcon.setImageResource(R.drawable.ts_note_add);
                                mCurrentIcon = ICON_ADD;

                                // Suppresses the icon change from the clearing that follows the
                                // save. With lastNoteDateAndTime emptied, the note is stored with
                                // the time of this tap.
                                mdontChangeIcon = true;
                                lastNoteDateAndTime = "";
                                saveNote2DB();
                                resetEditArea();
                                showDateAndTime(Utils.nowDateAndTimeString());
                                Utils.hideInputMethod(mContext, false);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        mEditNoteLayout = new LinearLayout(mContext);
        mEditModeLayout.addView(mEditNoteLayout);
        mEditNoteLayout.setOrientation(LinearLayout.VERTICAL);
        mEditNoteLayout.setBackgroundResource(R.drawable.ts_note_listview_bg);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mEditNoteLayout
                .getLayoutParams();
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mEditNoteLayout.setLayoutParams(lp1);
        int leftPadding = Utils.dipValue2PxValue(HORIZONTAL_MARGIN);
        int bottomPadding = Utils.dipValue2PxValue(BOTTOM_MARGIN);
        mEditNoteLayout.setPadding(leftPadding, 0, leftPadding, bottomPadding);

        mNoteDateArea = new TextView(mContext);
        mEditNoteLayout.addView(mNoteDateArea);
        mNoteDateArea.setTextColor(mContext.getResources().getColor(R.color.note_full_title));
        mNoteDateArea.setTextSize(DATE_TEXT_SIZE);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mNoteDateArea.getLayoutParams();
        lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp2.leftMargin = Utils.dipValue2PxValue(DATE_LEFT_MARGIN);
        mNoteDateArea.setLayoutParams(lp2);
        mNoteDateArea.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        mNoteTimeArea = new TextView(mContext);
        mEditNoteLayout.addView(mNoteTimeArea);
        mNoteTimeArea.setTextColor(mContext.getResources().getColor(R.color.note_full_title));
        mNoteTimeArea.setTextSize(TIME_TEXT_SIZE);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mNoteTimeArea.getLayoutParams();
        lp3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp3.leftMargin = Utils.dipValue2PxValue(DATE_LEFT_MARGIN);
        mNoteTimeArea.setLayoutParams(lp3);
        mNoteTimeArea.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        mEditNoteView = new NoteEditView(mContext);
        mEditNoteLayout.addView(mEditNoteView);
        // Besides this listener, focus and the cursor stay with the EditText, since onTouch
        // returns false.
        mEditNoteView.setOnTouchListener(this);
        mEditNoteView.setGravity(Gravity.TOP);
        mEditNoteView.setBackgroundDrawable(null);
        mEditNoteView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) mEditNoteView.getLayoutParams();
        lp4.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp4.height = LinearLayout.LayoutParams.MATCH_PARENT;
        mEditNoteView.setLayoutParams(lp4);
        mEditNoteView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any change while a stored row is open, whether from code or typing, marks it
                // edited, so the save replaces the row.
                if (UpdateNote.isUpdate) {
                    updateAndEdit = true;
                }

                // The guard is spent on its first use; only later changes switch the icon to
                // finish.
                if (mdontChangeIcon) {
                    mdontChangeIcon = mdontChangeIcon ? false : true;
                } else {
                    mEditModeRightIcon.setImageResource(R.drawable.ts_note_edit_finish);
                    mCurrentIcon = ICON_FINISH;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Expects "<year>-<month>-<day> <time>" with numeric date parts. The date line is built from
     * those numbers with the localized year, month and day suffixes, and the second line from the
     * time part. Input with no space or fewer than three date parts throws here, since only the
     * weekday lookup is caught.
     */
    public void showDateAndTime(String date) {
        String[] data = date.split(" ");
        String[] dates = data[0].split("-");
        int year = Integer.parseInt(dates[0]);
        int month = Integer.parseInt(dates[1]);
        int day = Integer.parseInt(dates[2]);
        mNoteDateArea.setText(year + mContext.getString(R.string.weather_year_skip) + month
                + mContext.getString(R.string.weather_month_skip) + day
                + mContext.getString(R.string.weather_day_skip));

        mNoteTimeArea.setText(data[1]);
        // dayForWeek is given the month moved to a zero-based index.
        int monthIndex = month - 1;

        // If the weekday lookup fails or returns null, the time line shows the time alone.
        try {
            String weekday = Utils.dayForWeek(year, monthIndex, day);
            if (weekday != null) {
                mNoteTimeArea.append("  " + weekday);
            }
        } catch (Exception e) {
        }
    }

    /** A cleared editor holds a new note: it takes the time at which it is saved. */
    private void resetEditArea() {
        mEditNoteView.setText("");
        lastNoteDateAndTime = "";
    }

    public void saveNote2DB() {
        // In list mode nothing is saved and updateAndEdit is kept.
        if (!mIsListMode) {
            if (mNoteDatabase != null && !TextUtils.isEmpty(mEditNoteView.getText().toString())) {
                Intent intent = new Intent();
                String nowTime;
                // A non-empty lastNoteDateAndTime keeps the time set before the call; otherwise
                // the note takes the current time.
                if (lastNoteDateAndTime != "") {
                    nowTime = lastNoteDateAndTime;
                } else {
                    nowTime = Utils.nowDateAndTimeString();
                }

                // The broadcast carries the saved text and time, and is sent only after the
                // database is closed.
                intent.setAction("com.ixtanex.uhome.barui.write_note_over");
                intent.putExtra("note_content", mEditNoteView.getText().toString());
                intent.putExtra("time", nowTime);
                mNoteDatabase.open();

                // Case choice: a stored row open and unchanged by the watcher is updated in place
                // with its new time; a stored row open and edited is deleted and inserted again as
                // a new row; with no stored row the note is inserted. UpdateNote is cleared in
                // both update cases.
                if (UpdateNote.isUpdate && UpdateNote.id != -1) {
                    if (!updateAndEdit) {
                        mNoteDatabase.update(UpdateNote.id, mEditNoteView.getText().toString(), nowTime, "black");
                        UpdateNote.isUpdate = false;
                        UpdateNote.id = -1;
                    } else {
                        mNoteDatabase.delete(UpdateNote.id);
                        UpdateNote.isUpdate = false;
                        UpdateNote.id = -1;
                        mNoteDatabase.insert(mEditNoteView.getText().toString(), nowTime, "");
                    }
                } else {
                    mNoteDatabase.insert(mEditNoteView.getText().toString(), nowTime, "");
                }
                mNoteDatabase.close();
                mContext.sendBroadcast(intent);
            }

            // Cleared on every edit-mode call, even when nothing was saved because the text was
            // empty.
            updateAndEdit = false;
        }
    }

    /**
     * Runs on each open. It loads the last cursor row into the editor and marks it as the row to
     * update, or shows the current time and an empty target when there are no rows. mContext must
     * be an Activity, because the window's soft input mode is set at the end.
     */
    public void initNoteFullScreenView() {
        if (mNoteDatabase == null) {
            mNoteDatabase = ((LauncherApplication) mContext.getApplicationContext())
                    .getNoteDatabase();
        }
        mEditNoteView.setCursorVisible(false);
        lastNoteDateAndTime = "";
        mNoteDatabase.open();
        mCursor = mNoteDatabase.getAllRecord();
        if (mCursor != null) {
            // moveToLast is false only for an empty result, which leads to the new-note branch.
            if (mCursor.moveToLast()) {
                data[0] = String.valueOf(mCursor.getInt(0));
                data[1] = mCursor.getString(1);
                data[2] = mCursor.getString(2);
                data[3] = mCursor.getString(3);

                // Set before setText, so the watcher sees isUpdate and sets updateAndEdit for this
                // loaded text.
                UpdateNote.isUpdate = true;
                UpdateNote.id = Integer.parseInt(data[0]);

                showDateAndTime(data[2]);
                mEditNoteView.setText(data[1]);
            } else {
                UpdateNote.isUpdate = false;
                UpdateNote.id = -1;
                showDateAndTime(Utils.nowDateAndTimeString());
            }
            mCursor.close();
        } else {
            showDateAndTime(Utils.nowDateAndTimeString());
        }
        mNoteDatabase.close();

        // setText above runs the text watcher, which may switch the icon to finish; resetting it
        // here makes an unchanged open note read as saved. ADJUST_RESIZE then lets the window
        // shrink above the keyboard.
        mEditModeRightIcon.setImageResource(R.drawable.ts_note_add);
        mCurrentIcon = ICON_ADD;

        ((Activity) mContext).getWindow()
        .setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Runs on each close. It saves a pending note, hides the keyboard and leaves the view in edit
     * mode with the add icon and a hidden cursor, so the next onOpen starts from the editor.
     */
    public void resetNoteFullScreenView() {
        if (mCurrentIcon == ICON_FINISH) {
            // As on finish, the note takes the time it is saved at, not that of a row opened.
            lastNoteDateAndTime = "";
            saveNote2DB();
        }
        // Closes the keyboard, with true as the flag here where the bar icons pass false.
        Utils.hideInputMethod(mContext, true);
        mListModeLayout.setVisibility(View.GONE);
        // Any delete icon still shown in the list is hidden, so the list is clean on the next
        // open.
        if (mAdapter.lastItemId != -1) {
            mAdapter.hideDeleteIcon();
        }
        mEditModeLayout.setVisibility(View.VISIBLE);
        mEditModeRightIcon.setImageResource(R.drawable.ts_note_add);
        mCurrentIcon = ICON_ADD;
        mEditNoteView.setCursorVisible(false);
        mIsListMode = false;
    }

    @Override
    protected void onOpen() {
        initNoteFullScreenView();
    }

    @Override
    protected void onClose() {
        resetNoteFullScreenView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        // While the full-screen view is scrolling on its own, touches go to the editor only and
        // the auto-scroll flag is kept.
        if (isFullScreenAutoSrolling()) {
            return false;
        }

        // DOWN stores the raw start point that MOVE compares against. MOVE passes the event on
        // only when Utils calls it a left or right scroll, and returns that result.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getRawX();
                moveY = (int) ev.getRawY();

                if (Utils.isLeftScroll(downX, downY, moveX, moveY)
                        || Utils.isRightScroll(downX, downY, moveX, moveY)) {
                    return onTouchEvent(ev);
                }
                // a move that is not a horizontal scroll is handled like ACTION_UP
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a touch on the editor makes its cursor visible; the view hides the cursor
                // on open and close.
                if (v == mEditNoteView) {
                    mEditNoteView.setCursorVisible(true);
                }
                onTouchEvent(ev);
                break;
        }
        // Cleared after each handled event, so the next touch is handled again unless an
        // auto-scroll starts in between.
        setFullScreenAutoSrolling(false);

        // Returns false, so the editor still gets every touch and keeps its own selection and
        // focus behaviour.
        return false;
    }

}
