/*
 * Builds the launcher's add-module pane in one FrameLayout: a header, a list of bar items backed
 * by Html5BarItemDataAdapter, a bottom strip that closes the pane, an error text and a loading
 * spinner. Pages of bar data arrive as JSON through AsnycTaskDownload with this view as callback:
 * getServerData or MSG_LIST_ADD_MORE starts a fetch, analyzeJson parses the page and queues its
 * items onto the view's handler, and downloadDataFinished advances the page and picks which view
 * shows. requestPage and the adapter's in-progress and no-more-items flags are shared across these
 * steps and stop paging after a short page.
 */
package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.http.AsnycTaskDownload;
import com.ixtanex.uhome.barui.http.CommonRequest;
import com.ixtanex.uhome.barui.store.BarOrThemeContants;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Implements AsnycTaskDownload.DoMyselfWork: downloadJson and downloadDataFinished do the work
 * here, while the file callbacks are empty.
 */
public class AddBarItemViewLayout extends FrameLayout implements AsnycTaskDownload.DoMyselfWork {
    private static final String TAG = "Light launcher AddBarItemViewLayout";
    private ListView mMainListView = null;
    private ImageView hideButton = null;
    private FrameLayout.LayoutParams fl = null;
    private Html5BarItemDataAdapter mAdapter;

    private LinearLayout mLoadingLayout = null;
    private ProgressBar mLoadingProgress = null;

    private TextView noNetWorkTextView = null;
    /* title and driver*/
    private LinearLayout mListViewHeaderView = null;
    private TextView mHeaderText = null;
    private ImageView mHeaderDriver = null;
    /*bottomdriver*/
    private FrameLayout bottomView = null;
    private ImageView bottomDriver = null;
    /**
     * Next page to request, starting at 1; it rises only after a download reports success, so a
     * failed page is asked for again.
     */
    private int requestPage = 1;

    /**
     * Message codes for mHandler; for START_GET and LIST_ADD_MORE, arg1 carries the page and arg2
     * the page size.
     */
    private static final int MSG_START_GET = 1;
    private static final int MSG_FINISHED_GET = 2;
    private static final int MSG_SHOW_LOADING = 3;
    private static final int MSG_HIDE_LOADING = 4;
    private static final int MSG_LIST_ADD_MORE = 5;

    /**
     * Bound to the looper of the thread that builds the view, so its messages and posted runnables
     * run where the views may be touched; the adapter is handed this handler as well.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_GET: {
                    // Reopens paging before the fetch; analyzeJson or a failed download sets the
                    // no-more flag again.
                    if (mAdapter != null)
                        mAdapter.setNoMoreItemFlag(false);
                    int page = msg.arg1;
                    int pageCount = msg.arg2;
                    CommonRequest request = new CommonRequest();
                    request.setDownloadType(CommonRequest.DOWNLOAD_TYPE_JSON);
                    request.setUrl(getRequestJsonUrl(page, pageCount));
                    AsnycTaskDownload downloader = new AsnycTaskDownload();
                    downloader.setDoMyselfWork(AddBarItemViewLayout.this);
                    downloader.execute(request);
                    break;
                }

                case MSG_FINISHED_GET:
                    showLoadingView(false);
                    refreshAdapter();
                    break;

                case MSG_SHOW_LOADING:
                    showLoadingView(true);
                    break;

                case MSG_HIDE_LOADING:
                    showLoadingView(false);
                    break;

                case MSG_LIST_ADD_MORE:
                    // Paging only extends a list that already holds items; the first page comes
                    // through getServerData.
                    if ((mAdapter.getBarOrThemeInfoList() != null)
                            && (mAdapter.getBarOrThemeInfoList().size() != 0)) {
                        int page = msg.arg1;
                        int pageCount = msg.arg2;
                        updateAdd(page, pageCount);
                    }
                    break;
            }

        }
    };

    public AddBarItemViewLayout(Context context) {
        this(context, null);
    }

    public AddBarItemViewLayout(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    /**
     * Builds the children in z-order (header, its divider, list, bottom strip, error text, loading
     * layer), the last added drawing on top. The list is inset 50dp at top and bottom so it sits
     * between the 50dp header and the 50dp bottom strip.
     */
    public AddBarItemViewLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setBackgroundResource(R.drawable.ts_add_bar_item_bg);

        /* create a ListView Header Layout*/
        mListViewHeaderView = new LinearLayout(context);
        mListViewHeaderView.setOrientation(LinearLayout.VERTICAL);
        mListViewHeaderView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.addView(mListViewHeaderView);
        // addView gives each child default FrameLayout params, which are then edited in place and
        // set back.
        fl = (LayoutParams)mListViewHeaderView.getLayoutParams();
        fl.width = LayoutParams.MATCH_PARENT;
        fl.height = Utils.dipValue2PxValue(50);
        fl.gravity = Gravity.TOP;
        mListViewHeaderView.setLayoutParams(fl);
        // Consumes every touch on the header so it is not passed on to views under or behind the
        // pane.
        mListViewHeaderView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        /* set color for title*/
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mHeaderText.setText(R.string.addModule);
        mHeaderText.setTextSize(18);
        mHeaderText.setTextColor(Color.parseColor("#282929"));
        mListViewHeaderView.addView(mHeaderText);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)mHeaderText.getLayoutParams();
        ll.width = LayoutParams.MATCH_PARENT;
        ll.height = LayoutParams.WRAP_CONTENT;
        ll.leftMargin = Utils.dipValue2PxValue(10);
        mHeaderText.setLayoutParams(ll);

        /* driver between title and list*/
        mHeaderDriver = new ImageView(context);
        mHeaderDriver.setBackgroundResource(R.drawable.ts_list_line);
        this.addView(mHeaderDriver);
        fl = (LayoutParams)mHeaderDriver.getLayoutParams();
        fl.width = LayoutParams.MATCH_PARENT;
        fl.height = Utils.dipValue2PxValue(1);
        fl.topMargin = Utils.dipValue2PxValue(50);
        mHeaderDriver.setLayoutParams(fl);

        /*create listview*/
        mMainListView = new ListView(context);
        // The same line drawable serves as the list divider and as both separator images.
        mMainListView.setDivider(context.getResources().getDrawable(R.drawable.ts_list_line));
        this.addView(mMainListView);
        fl = (LayoutParams)mMainListView.getLayoutParams();
        fl.width = LayoutParams.MATCH_PARENT;
        fl.height = LayoutParams.MATCH_PARENT;
        fl.gravity = Gravity.TOP;
        fl.topMargin = Utils.dipValue2PxValue(50);
        fl.bottomMargin = Utils.dipValue2PxValue(50);
        mMainListView.setLayoutParams(fl);

        /*layout with the picture which used to hide add bar module pane*/
        bottomView = new FrameLayout(context);
        this.addView(bottomView);
        fl = (LayoutParams)bottomView.getLayoutParams();
        fl.width = LayoutParams.MATCH_PARENT;
        fl.height = Utils.dipValue2PxValue(50);
        fl.gravity = Gravity.BOTTOM;
        fl.topMargin = Utils.dipValue2PxValue(50);
        bottomView.setLayoutParams(fl);
        bottomView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                int moveHeight = bottomView.getHeight();
                // Down and move highlight the strip while the finger is within its height and
                // clear it once the finger leaves; an up inside closes the pane through the
                // launcher, an up outside does nothing, and cancel clears the highlight.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        bottomView.setBackgroundColor(Color.parseColor("#128fe7"));
                        int y = (int)e.getY();
                        if ((y < 0) || (y > moveHeight))
                            bottomView.setBackgroundColor(Color.parseColor("#00000000"));
                        break;

                    case MotionEvent.ACTION_UP:
                        y = (int)e.getY();
                        if ((y >= 0) && (y < moveHeight)) {
                            bottomView.setBackgroundColor(Color.parseColor("#00000000"));
                            ((LauncherApplication)(getContext()
                                    .getApplicationContext())).getLauncher()
                                    .showAddModleView(false);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        bottomView.setBackgroundColor(Color.parseColor("#00000000"));
                        break;
                }
                return true;
            }
        });

        bottomDriver = new ImageView(context);
        bottomDriver.setBackgroundResource(R.drawable.ts_list_line);
        bottomView.addView(bottomDriver);
        fl = (LayoutParams)bottomDriver.getLayoutParams();
        fl.width = LayoutParams.MATCH_PARENT;
        fl.height = Utils.dipValue2PxValue(1);
        fl.gravity = Gravity.TOP;
        bottomDriver.setLayoutParams(fl);

        hideButton = new ImageView(context);
        hideButton.setImageResource(R.drawable.ts_add_module_pullup);
        bottomView.addView(hideButton);
        fl = (LayoutParams)hideButton.getLayoutParams();
        fl.width = LayoutParams.WRAP_CONTENT;
        fl.height = LayoutParams.WRAP_CONTENT;
        fl.gravity = Gravity.CENTER;
        hideButton.setLayoutParams(fl);

        noNetWorkTextView = new TextView(context);
        noNetWorkTextView.setGravity(Gravity.CENTER);
        noNetWorkTextView.setTextSize(18);
        noNetWorkTextView.setHint(R.string.network_link_error);
        // The launcher's dark theme gives hints a light colour: grey keeps it readable on the pane.
        noNetWorkTextView.setHintTextColor(Color.parseColor("#707070"));
        this.addView(noNetWorkTextView);
        fl = (LayoutParams)noNetWorkTextView.getLayoutParams();
        fl.width = LayoutParams.MATCH_PARENT;
        // The error text and the loading layer both span the screen height less the status bar and
        // 50dp, anchored at the top; both start hidden.
        fl.height = Launcher.getScreenHeight() - Launcher.getStatusBarHeight()
                - Utils.dipValue2PxValue(50);
        fl.gravity = Gravity.TOP;
        noNetWorkTextView.setVisibility(View.GONE);
        // While shown, the error text swallows touches so they do not reach the list beneath it.
        noNetWorkTextView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mLoadingLayout = new LinearLayout(context);
        mLoadingLayout.setGravity(Gravity.CENTER);
        this.addView(mLoadingLayout);
        fl = (LayoutParams)mLoadingLayout.getLayoutParams();
        fl.width = LayoutParams.MATCH_PARENT;
        fl.height = Launcher.getScreenHeight() - Launcher.getStatusBarHeight()
                - Utils.dipValue2PxValue(50);
        fl.gravity = Gravity.TOP;
        mLoadingLayout.setVisibility(View.GONE);

        // Large indeterminate spinner, centred by its parent layout.
        mLoadingProgress = new ProgressBar(context, null,
                android.R.attr.progressBarStyleLarge);
        mLoadingLayout.addView(mLoadingProgress);

        /*create adapter for listview and give adapter a handler to communite with layout*/
        mAdapter = new Html5BarItemDataAdapter(context);
        mAdapter.setHandler(mHandler);
        mMainListView.setAdapter(mAdapter);
        mMainListView.invalidateViews();
    }

    /**
     * Lets outside callers redraw the list after the adapter's items change.
     */
    public void notifyAdapter() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /** Whether no page of the store has come yet: the pane asks for page 1 when it opens. */
    public boolean isFirstPageMissing() {
        return requestPage == 1;
    }

    public void getServerData(boolean isShowLoadingView) {
        // One page at a time: the footer binds again while a page loads.
        if (mAdapter.getAddMoreDoing()) {
            return;
        }
        // Cleared again only in downloadDataFinished, once the download ends either way.
        mAdapter.setAddMoreDoing(true);
        if (isShowLoadingView)
            showLoadingView(true);

        Message msg = mHandler.obtainMessage(MSG_START_GET, requestPage, BarOrThemeContants.PAGE_COUNT);
        msg.sendToTarget();
    }

    /**
     * Same fetch as MSG_START_GET, but it runs at once, without the in-progress check, the loading
     * view or clearing the no-more flag; MSG_LIST_ADD_MORE calls it with the page and size the
     * message carried.
     */
    public synchronized void updateAdd(int requestPage, int pageConut) {

        mAdapter.setAddMoreDoing(true);
        CommonRequest request = new CommonRequest();
        request.setDownloadType(CommonRequest.DOWNLOAD_TYPE_JSON);
        request.setUrl(getRequestJsonUrl(requestPage, pageConut));
        AsnycTaskDownload downloader = new AsnycTaskDownload();
        downloader.setDoMyselfWork(AddBarItemViewLayout.this);
        downloader.execute(request);

    }

    public void showLoadingView(boolean isShow) {
        if (isShow) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The three preset arrays are parallel: index i of each describes the same built-in bar, so
     * they must keep the same length and order.
     */
    private String[] getPresetBarPkgName() {
        String[] presetPkg_names = {
                "weather", "camera", "note", "dialer", "recentapp", "flashlight"
        };
        return presetPkg_names;
    }

    private String[] getPresetBarName() {
        String[] presetBar_names = {
                getContext().getResources().getString(R.string.weather),
                getContext().getResources().getString(R.string.camera),
                getContext().getResources().getString(R.string.note),
                getContext().getResources().getString(R.string.recentCalls),
                getContext().getResources().getString(R.string.recentapps),
                getContext().getResources().getString(R.string.flashlight)
        };
        return presetBar_names;
    }

    private String[] getPresetBarDesc() {
        String[] presetBar_desc = {
                getContext().getResources().getString(R.string.weather_desc),
                getContext().getResources().getString(R.string.camera_desc),
                getContext().getResources().getString(R.string.note_desc),
                getContext().getResources().getString(R.string.recentCalls_desc),
                getContext().getResources().getString(R.string.recentapps_desc),
                getContext().getResources().getString(R.string.flashlight_desc)
        };
        return presetBar_desc;
    }

    private void setPresetBarItemData() {
        // Adds the six built-in bars only while no page has arrived and no list exists, so they
        // come first and are added once; the list is created inside the loop before the first add.
        if (requestPage == 1 && mAdapter.getBarOrThemeInfoList() == null) {
            String[] presetPkg_names = getPresetBarPkgName();
            String[] presetBar_names = getPresetBarName();
            String[] presetBar_desc = getPresetBarDesc();

            for (int i = 0; i < presetPkg_names.length; i++) {
                BarOrThemeInfo info = new BarOrThemeInfo();
                info.pkgName = presetPkg_names[i];
                info.barName = presetBar_names[i];
                info.desc = presetBar_desc[i];
                mAdapter.createBarOrThemeInfoList();
                mAdapter.getBarOrThemeInfoList().add(info);
            }
        }
    }

    /**
     * Shows the list and hides the error text at once, then lets MSG_FINISHED_GET hide the spinner
     * and notify the adapter.
     */
    private void setHasDataLayout() {
        mMainListView.setVisibility(View.VISIBLE);
        noNetWorkTextView.setVisibility(View.GONE);

        Message msg = mHandler.obtainMessage(MSG_FINISHED_GET);
        msg.sendToTarget();
    }

    /**
     * Shows the error text in place of the list and drops the spinner.
     */
    private void setHasNotDataLayout() {
        noNetWorkTextView.setVisibility(View.VISIBLE);
        mMainListView.setVisibility(View.GONE);
        showLoadingView(false);
    }

    private String getRequestJsonUrl(int page, int pageCount) {
        // Type 0 asks for bar data; the device ID and success flag belong only to the lottery
        // request and are passed as blank and zero.
        return CommonRequest.constructRequestData(getContext(), 0, page, pageCount, "", 0);
    }

    public boolean downloadJson(JSONArray jsonarray) {
        // An empty page is analysed too: it ends the list (a fetch that came back counts as done,
        // so without the flag the footer would ask for the next empty page on and on).
        return ((jsonarray == null) ? false : analyzeJson(jsonarray));
    }

    public boolean analyzeJson(final JSONArray jsonarray) {
        boolean result = false;
        final ArrayList<BarOrThemeInfo> infos = new ArrayList<BarOrThemeInfo>();

        // Counts down from the array length once per item read, so what is left is the number of
        // items that failed. Example: 10 entries with 2 missing a key leave 2, and since 2 < 10
        // the page counts as a success. An empty array, or one where every entry fails, leaves the
        // count equal to the length, so the result is false.
        int readJsonErroCnt = jsonarray.length();
        // analyze the bar json data.
        for (int i = 0; i < jsonarray.length(); i++) {
            // An item missing any required key or holding a wrong type throws; it is logged and
            // skipped without stopping the loop.
            try {

                BarOrThemeInfo info = new BarOrThemeInfo();
                JSONObject obj = jsonarray.getJSONObject(i);
                info.id = obj.getInt("id");
                info.pkgName = obj.getString("pkgName");
                info.barName = obj.getString("barName");
                info.desc = obj.getString("desc");
                info.isPreIcon = obj.getBoolean("isPreIcon");
                info.isSupportSlide = obj.getBoolean("isSupportSlide");
                info.needPause = obj.getBoolean("needPause");
                info.type = obj.getInt("type");
                // type 0 is an html5 bar, type 1 a widget bar
                if (info.type == BarOrThemeContants.ITEM_TYPE_WEB) {
                    info.webUrl = obj.getString("webUrl");
                } else if (BarOrThemeContants.ITEM_TYPE_WGT == info.type) {
                    info.wgtUrl = obj.getString("wgtUrl");
                }
                info.versionCode = obj.getInt("versionCode");
                info.versionName = obj.getString("versionName");
                info.barIconUrl = obj.getString("barIcon");

                // Both icon sets must hold all four density keys, or the whole item is dropped.
                JSONObject lobj = obj.getJSONObject("barIcons");
                info.barIconUrl_mdpi = lobj.getString("mdpi");
                info.barIconUrl_hdpi = lobj.getString("hdpi");
                info.barIconUrl_xhdpi = lobj.getString("xhdpi");
                info.barIconUrl_xxhdpi = lobj.getString("xxhdpi");

                lobj = obj.getJSONObject("smallBarIcons");
                info.smallBarIconUrl_mdpi = lobj.getString("mdpi");
                info.smallBarIconUrl_hdpi = lobj.getString("hdpi");
                info.smallBarIconUrl_xhdpi = lobj.getString("xhdpi");
                info.smallBarIconUrl_xxhdpi = lobj.getString("xxhdpi");

                infos.add(info);

                readJsonErroCnt--;
            } catch (Exception e) {
                Log.e(TAG, "read one bar err");
                e.printStackTrace();
            }
        }

        // This runs on the download's worker thread: the list and its flag change on the main
        // thread, where the list view counts them, before the download's end is handled there.
        mHandler.post(new Runnable() {
            public void run() {
                // On the first page the built-in bars go in before the fetched ones.
                setPresetBarItemData();

                // A page shorter than PAGE_COUNT marks the end of the list.
                if ((jsonarray == null) || (jsonarray.length() < BarOrThemeContants.PAGE_COUNT)) {
                    if (mAdapter != null) {
                        mAdapter.setNoMoreItemFlag(true);
                    }
                }
                mAdapter.getBarOrThemeInfoList().addAll(infos);
            }
        });

        // MSG_HIDE_LOADING is queued after the runnable above on the same handler, so the items
        // are in the list before the spinner goes.
        if ((readJsonErroCnt >= 0) && (readJsonErroCnt < jsonarray.length())) {
            result = true;
            mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        }

        return result;
    }

    /**
     * This pane reads only JSON, so the file callbacks do nothing.
     */
    public boolean downloadFile() {
        return false;
    }

    public void downloadFileFinished(boolean downLoadResult) {
    }

    /**
     * Clears the in-progress flag so the next getServerData can start, then on success moves to
     * the next page and shows the list.
     */
    public void downloadDataFinished(boolean downloadResult) {
        if (mAdapter != null) {
            mAdapter.setAddMoreDoing(false);
        }

        if (downloadResult) {
            requestPage++;
            setHasDataLayout();
        } else if (mAdapter != null) {
            // A failed page is not counted: until page 1 has come, each open asks for it again.
            mAdapter.setNoMoreItemFlag(true);
            // While no page has arrived, a failed load still fills in the built-in bars, so the
            // pane shows those instead of the error text.
            if (mAdapter.getBarOrThemeInfoList() == null) {
                setPresetBarItemData();
            }
            if (mAdapter.getBarOrThemeInfoList().size() > 0) {
                setHasDataLayout();
            } else {
                setHasNotDataLayout();
            }
        } else {
            setHasNotDataLayout();
        }
    }
}
