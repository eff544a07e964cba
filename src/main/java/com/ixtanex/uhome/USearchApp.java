/*
 * An activity that searches by keyword both the apps installed on the device and an online app
 * catalogue, and shows both result sets in one ListView through AdapterAppList. Typing goes
 * through mTextWatcher, which posts an immediate local search and a delayed web search to
 * mHandler. The local search ranks matches by launch count and pinyin match position, then
 * replaces the adapter's rows. The web search runs a WebSearchRequestTask whose callback turns
 * beans into rows and appends them after a header. Web rows can be downloaded through
 * DownloadManager, and three broadcast receivers update each row's label, download id and install
 * flag. Downloads in progress survive recreation through Bundle keys named by the static key lists
 * and are matched back by document id.
 */
package com.ixtanex.uhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.duoyinzi.TsHanziToPinyinMain;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.layout.userlayout.weather.CallBackListener;
import com.ixtanex.uhome.barui.store.util.ImageCache;
import com.ixtanex.uhome.barui.store.util.ImageFetcher;
import com.ixtanex.uhome.preference.PreferencesProvider;
import com.ixtanex.uhome.utils.NetUtil;
import com.ixtanex.uhome.websearch.WebSearchBean;
import com.ixtanex.uhome.websearch.WebSearchRequestTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class USearchApp extends Activity {
    private static String TAG = "SearchApp";

    private static final int DELAY_TIME = 0;
    /**
     * Used twice, in milliseconds: as the window in which a new keystroke cancels the pending web
     * search, and as the delay before a web search is sent.
     */
    private static final int MIN_UPDATE_TIME = 1000;
    /**
     * Row kinds stored in SearchAppInfo.type; getView picks the layout by this value and reuses a
     * recycled row only when the kinds match.
     */
    private static final int ITEM_TYPE_LOCAL = 0;
    private static final int ITEM_TYPE_NET = 1;
    private static final int ITEM_TYPE_HEADER = 2;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_DEVICE_ERROR = 0x0102;
    private static final int DIALOG_NETWORK_INTERRUPT = 0x0112;
    private static final int DIALOG_NO_AVAILABLE_NETWORK = 0x0122;
    private static final int DOWNLOAD_CANCLE = -1;
    private static final int DOWNLOAD_DONE = -2;
    /**
     * Kept in SearchAppInfo.id, not in installflag, to mark a row whose package is already
     * installed; a click on such a row disables the button.
     */
    private static final int DOWNLOAD_INSTALLED = -3;
    /**
     * Kept in SearchAppInfo.installflag once CompleteReceiver sees the row's download finish; the
     * next click on the row then opens the installer.
     */
    private static final int DOWNLOAD_TO_INSTALL = 1;

    /**
     * Bundle key for how many download rows onSaveInstanceState wrote; onCreate reads it to know
     * how many indexed keys to restore.
     */
    private static final String WEBAPP_STATE_CHANGE_NUM = "WEBAPP_STATE_CHANGE_NUM";

    /**
     * The five static lists hold Bundle key names, not values: index i in each names the keys of
     * the i-th saved download row. Being static, they outlive the activity within the process;
     * onCreate fills them only while empty and onSaveInstanceState adds names when more rows need
     * saving.
     */
    public static ArrayList<String> webAppId = new ArrayList<String>();
    public static ArrayList<String> webAppLoadText = new ArrayList<String>();
    public static ArrayList<String> webAppUpdateFlag = new ArrayList<String>();
    public static ArrayList<String> webAppInstallFlag = new ArrayList<String>();
    public static ArrayList<String> webAppDocid = new ArrayList<String>();
    /**
     * Set to the most recently created activity in onCreate.
     */
    public static USearchApp instance = null;
    DownloadManager downloadManager;
    InstallReceiver installReceiver;
    // Message
    private static final int MSG_SEARCH_START = 1;
    private static final int MSG_SEARCH_FINISH = 2;
    private static final int MSG_WEBSEARCH_START = 3;
    private static final int MSG_WEBSEARCH_FINISH = 4;

    // Text
    private static final String SEARCH_KEY_INPUT_DANGER1 = "%";
    private static final String SEARCH_KEY_INPUT_DANGER2 = "?";
    private static final String SEARCH_KEY_INPUT_DANGER3 = "'";
    /**
     * Cache directory name passed to ImageCache for the online app icons.
     */
    private static final String IMAGE_CACHE_DIR = ".images";

    // Size
    private static final int SEARCH_KEY_MAX_LENGTH = 25;

    // Mode
    private static final int SEARCH_MODE_LOCAL = 1;
    private static final int SEARCH_MODE_NET = 2;

    // Id
    public static final int itmeid = R.id.action_download;

    private Button mSearchButton;
    private ImageView mSearch_Clear;
    private TextView mWebSearch_app_download;
    private EditText mKeywordEditText;
    private TextView mLocalSearchEditText;
    private TextView mNetSearchEditText;
    private ListView mResultListView;

    private TextView mSearchResult;
    private ImageView mSearch_app_local_indicater;
    private ImageView mSearch_app_net_indicater;

    private LauncherApplication mApplication;
    private PackageManager mPm;
    private IconCache mIconCache;
    private Context mContext;
    /**
     * Time of the last "not supported" toast; mSearchBtnListener shows it at most once every 2000
     * ms.
     */
    private long mSpecialToastShowTime;

    private int mSearchMode = SEARCH_MODE_LOCAL;
    private String mLastKeyWord;

    /**
     * Local results of the last searchAppByKeyword, sorted; null when nothing matched, and
     * replaced wholesale by each search.
     */
    private ArrayList<SearchAppInfo> mResultApps;
    ArrayList<WebSearchBean> mWebSearchBean = new ArrayList<WebSearchBean>();
    /**
     * Web rows of the last web answer; a new list is made in each callback and cleared when a
     * newer request replaces mCurrentTask.
     */
    private ArrayList<SearchAppInfo> mResultWebApps;
    /**
     * The latest web request; requestWebSearch cancels it before starting another, and onDestroy
     * cancels it.
     */
    public WebSearchRequestTask mCurrentTask;
    private CompleteReceiver completeReceiver;
    private ConnectionChangeReceiver connectionReceiver;
    AdapterAppList adapter = null;
    private boolean mAutoRotate;
    private ImageFetcher mImageFetcher;
    /**
     * Time of the previous text change; -1 makes the first change fall outside the MIN_UPDATE_TIME
     * window.
     */
    private Long lastUpdateTime = -1l;
    /**
     * These five lists are parallel: index j in each holds one download row restored from the
     * Bundle in onCreate. searchWebAppByKeyword reads them only while screenDirectionChange is
     * true.
     */
    ArrayList<Long> webAppIdValues;
    // 网络图标下载状态
    ArrayList<String> webAppLoadTextValues;
    // 网络图标更新状态
    ArrayList<Boolean> webAppUpdateFlagValues;
    // 网络图标安装状态
    ArrayList<Integer> webAppInstallFlagValues;
    // 网络图标文档ID
    ArrayList<String> webAppDocidValues;
    /**
     * Set by onRestoreInstanceState and cleared by the next searchWebAppByKeyword, so only the
     * first web answer after recreation takes the restored download state.
     */
    boolean screenDirectionChange = false;

    /**
     * Taken from an intent extra; when present it prefills the keyword, and doDownload then also
     * stores the download id in preferences.
     */
    private String sinaWeiboName = null;

    /**
     * Runs each step of both searches in order: START messages begin a search, and FINISH messages
     * push the finished results into the adapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_START:
                    // The trimmed keyword set by the text watcher or doSearch.
                    String keyword = (String)msg.obj;
                    mSearchResult.setVisibility(View.GONE);
                    searchAppByKeyword(keyword);
                    break;

                case MSG_SEARCH_FINISH:
                    // Reads mResultApps as searchAppByKeyword left it, which may be null when
                    // nothing matched.
                    updateList(mResultApps);
                    break;

                case MSG_WEBSEARCH_START:
                    String keywords = (String)msg.obj;
                    requestWebSearch(mContext, keywords);
                    break;

                case MSG_WEBSEARCH_FINISH:
                    // Appends to the adapter whatever the web callback built, after any local rows
                    // already there.
                    updateWebList(mResultWebApps);
                    break;
            }
        }
    };

    /**
     * Turns each edit into searches: the local search is posted at once, and the web search after
     * MIN_UPDATE_TIME, so only a pause in typing reaches the network.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // Text before the current edit; comparing lengths tells an insertion from a deletion.
        String tmp = "";

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

            // Captured before the change so onTextChanged can compare the old length with the new
            // one.
            tmp = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            long nowTime = System.currentTimeMillis();
            // start new search type
            String newStr = s.toString();
            // Cancels the pending web search when keys come fast. Example: "a" at t=0 posts a
            // search for t=1000; "ab" at t=400 is within 1000 ms, so the first search is removed
            // and one for "ab" is posted for t=1400.
            if (nowTime - lastUpdateTime < MIN_UPDATE_TIME)
                mHandler.removeMessages(MSG_WEBSEARCH_START);
            lastUpdateTime = nowTime;
            // Only growth is checked, so deleting characters never strips text or shows the toast.
            if (newStr.length() > tmp.length()) {
                if (newStr.indexOf(SEARCH_KEY_INPUT_DANGER1) != -1
                        || newStr.indexOf(SEARCH_KEY_INPUT_DANGER2) != -1
                        || newStr.indexOf(SEARCH_KEY_INPUT_DANGER3) != -1) {
                    // Removes every occurrence of the three characters, not only the one just
                    // typed; e.g. "ab%" becomes "ab".
                    newStr = newStr.replace(SEARCH_KEY_INPUT_DANGER1, "")
                            .replace(SEARCH_KEY_INPUT_DANGER2, "")
                            .replace(SEARCH_KEY_INPUT_DANGER3, "");

                    // setText runs this watcher again with the cleaned text. In that nested call
                    // the new text is shorter than the old one, so it skips the check and posts
                    // the searches itself; this call returns to avoid searching twice.
                    mKeywordEditText.setText(newStr);
                    Editable editable = mKeywordEditText.getText();
                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // cleaned text.
                    Selection.setSelection(editable, newStr.length());
                    Toast.makeText(USearchApp.this,
                            getString(R.string.search_keyword_danger),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // TextUtils.isEmpty is tested on the untrimmed text, so input of only spaces passes
            // and sends an empty keyword after trim.
            if (newStr != null && !TextUtils.isEmpty(newStr)) {
                Message msg = mHandler.obtainMessage(MSG_SEARCH_START);
                msg.obj = s.toString().trim();
                msg.sendToTarget();

                // The web search is skipped with no network; the local search still runs.
                if(NetUtil.getNetworkType(mContext)!=NetUtil.NETWORK_UNAVAILABLE){
                    Message msgweb = mHandler.obtainMessage(MSG_WEBSEARCH_START);
                    msgweb.obj = s.toString().trim();
                    mHandler.sendMessageDelayed(msgweb,MIN_UPDATE_TIME);
                }
            } else {
                if (mSearchResult.getVisibility() != View.GONE) {
                    mSearchResult.setVisibility(View.GONE);
                }
            }

        }

        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged: empty text detaches the adapter, hides the clear button
            // and makes the list transparent, while non-empty text shows them again.
            if (TextUtils.isEmpty(s)) {
                mResultListView.setAdapter(null);
                mSearch_Clear.setVisibility(View.INVISIBLE);
                mResultListView.setAlpha(0f);
                if (mSearchResult.getVisibility() != View.GONE) {
                    mSearchResult.setVisibility(View.GONE);
                }
            } else {
                mSearch_Clear.setVisibility(View.VISIBLE);
                mResultListView.setAlpha(255f);
            }
        }
    };

    /**
     * Only local rows carry an intent, so clicks on web rows and on the header do nothing here;
     * web rows act through their own download button.
     */
    AdapterView.OnItemClickListener mAppClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Launch app or readmore web.
            try {
                SearchAppInfo app = (SearchAppInfo)parent
                        .getItemAtPosition(position);

                // Starts the app, then records the launch with LauncherModel.
                if (app != null && app.intent != null) {
                    startActivity(app.intent);
                    LauncherModel.recordLaunch(USearchApp.this, app.intent);
                }
            } catch (Exception e) {
                // Any exception from the lookup or the launch is logged and the click is dropped.
                Log.v(TAG, "The click app is readmore item");
            }
        }
    };

    View.OnClickListener mSearchBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            // At most one toast every 2000 ms, however often the button is pressed.
            if (System.currentTimeMillis() - mSpecialToastShowTime > 2000) {
                Toast
                        .makeText(
                                USearchApp.this,
                                "Sorry, internet-searching is not supported now :(",
                                Toast.LENGTH_SHORT).show();
                mSpecialToastShowTime = System.currentTimeMillis();
            }
        }
    };

    View.OnClickListener mSearchClearListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clearing the text also runs mTextWatcher, which hides the clear button and result
            // header.
            mKeywordEditText.setText("");
            mResultListView.setAdapter(null);
            if (mSearchResult.getVisibility() != View.GONE) {
                mSearchResult.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Switching tabs changes only the indicators and the search button, then runs both searches
     * again for the current keyword.
     */
    View.OnClickListener mSearchLocalListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSearchMode = SEARCH_MODE_LOCAL;
            mSearch_app_local_indicater.setVisibility(View.VISIBLE);
            mSearch_app_net_indicater.setVisibility(View.INVISIBLE);
            mSearchButton.setVisibility(View.GONE);
            mSearchButton.setClickable(false);
            doSearch();
        }
    };

    View.OnClickListener mSearchNetListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSearchMode = SEARCH_MODE_NET;
            mSearch_app_local_indicater.setVisibility(View.INVISIBLE);
            mSearch_app_net_indicater.setVisibility(View.VISIBLE);
            mSearchButton.setVisibility(View.VISIBLE);
            mSearchButton.setClickable(true);
            doSearch();
        }
    };

    /**
     * The order matters: mContext must be set before AdapterAppList is built, since its
     * constructor gets the inflater from mContext, and the key-name lists must exist before saved
     * values are read by index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uhome_search_app);
        instance = this;
        mContext = this;
        adapter = new AdapterAppList();
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

        webAppIdValues = new ArrayList<Long>();
        // 网络图标下载状态
        webAppLoadTextValues = new ArrayList<String>();
        // 网络图标更新状态
        webAppUpdateFlagValues = new ArrayList<Boolean>();
        // 网络图标安装状态
        webAppInstallFlagValues = new ArrayList<Integer>();
        // 网络图标文档ID
        webAppDocidValues = new ArrayList<String>();

        // The key names, also in a new process that restores a saved state (as many as it saved).
        if (webAppId.isEmpty()) {
            // Makes at least five key names, or as many as the saved state counted. Example: a
            // saved count of 7 makes names 0 to 6. The lists are filled only while empty, so a
            // later activity in the same process reuses the names already there.
            for (int i = 0; i < Math.max(5, savedInstanceState == null ? 0
                    : savedInstanceState.getInt(WEBAPP_STATE_CHANGE_NUM)); i++) {
                webAppId.add("WEBAPP_SEARCH_DOWNLOAD_ID" + i);
                webAppLoadText.add("WEBAPP_SEARCH_LOADTEXT" + i);
                webAppUpdateFlag.add("WEBAPP_SEARCH_UPDATE_FLAG" + i);
                webAppInstallFlag.add("WEBAPP_SEARCH__INSTALL_FLAG" + i);
                webAppDocid.add("WEBAPP_SEARCH__DOCID" + i);
            }
        }
        // Restores each saved row into the parallel lists with defaults: id -1, the "download"
        // label, update flag false, install flag -1 and a null document id.
        if (savedInstanceState != null) {
            for (int i = 0; i < savedInstanceState
                    .getInt(WEBAPP_STATE_CHANGE_NUM); i++) {
                webAppIdValues.add(savedInstanceState.getLong(
                        webAppId.get(i), -1));
                webAppLoadTextValues
                        .add(savedInstanceState.getString(
                                webAppLoadText.get(i), getApplication().getResources().getString(R.string.download)));
                webAppUpdateFlagValues.add(savedInstanceState.getBoolean(
                        webAppUpdateFlag.get(i), false));
                webAppInstallFlagValues.add(savedInstanceState.getInt(
                        webAppInstallFlag.get(i), -1));
                webAppDocidValues.add(savedInstanceState.getString(webAppDocid
                        .get(i)));
            }
        }
        // The auto-rotate setting, with a resource default, decides in syncOrientation whether the
        // screen may rotate.
        mAutoRotate = PreferencesProvider.Interface.General.getAutoRotate(this,
                getResources().getBoolean(R.bool.config_defaultAutoRotate));
        mResultListView = (ListView)findViewById(R.id.search_app_listview);
        mSearchButton = (Button)findViewById(R.id.search_app_go_search);
        mKeywordEditText = (EditText)findViewById(R.id.search_app_key_word);
        mKeywordEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(SEARCH_KEY_MAX_LENGTH)
        });
        mLocalSearchEditText = (TextView)findViewById(R.id.search_app_local);
        mNetSearchEditText = (TextView)findViewById(R.id.search_app_net);
        mSearch_Clear = (ImageView)findViewById(R.id.search_app_clear);

        mSearch_app_local_indicater = (ImageView)findViewById(R.id.search_app_local_indicater);
        mSearch_app_net_indicater = (ImageView)findViewById(R.id.search_app_net_indicater);

        mSearchResult = (TextView)findViewById(R.id.search_app_result);

        mSearchButton.setOnClickListener(mSearchBtnListener);
        mSearch_Clear.setOnClickListener(mSearchClearListener);

        mLocalSearchEditText.setOnClickListener(mSearchLocalListener);
        mNetSearchEditText.setOnClickListener(mSearchNetListener);
        mKeywordEditText.addTextChangedListener(mTextWatcher);
        mResultListView.setOnItemClickListener(mAppClickListener);

        // The search button starts unclickable because local mode is the initial mode.
        mSearchButton.setClickable(false);
        mApplication = (LauncherApplication)getApplication();
        mPm = getPackageManager();
        mIconCache = mApplication.getIconCache();
        mWebSearchBean = new ArrayList<WebSearchBean>();

        mResultListView.setAdapter(adapter);

        syncOrientation();
        initCache();

        // Download manager event observer
        completeReceiver = new CompleteReceiver();
        // Each receiver registered here is unregistered in onDestroy; the null checks always pass
        // right after construction.
        if (completeReceiver != null) {
            registerReceiver(completeReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        connectionReceiver = new ConnectionChangeReceiver();
        if (connectionReceiver != null) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, mFilter);
        }

        // Package broadcasts carry the package as a "package:" URI, so the filter needs that data
        // scheme to match them.
        installReceiver = new InstallReceiver();
        if (installReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addDataScheme("package");
            registerReceiver(installReceiver, filter);
        }

        // Setting the text fires mTextWatcher, so an extra starts a search as soon as the activity
        // opens.
        sinaWeiboName = getIntent().getStringExtra("sina_weibo");
        if (sinaWeiboName != null) {
            mKeywordEditText.setText(sinaWeiboName);
        }
    }

    /**
     * Gives the keyword box focus and opens the keyboard each time the activity returns, and
     * reattaches the shared adapter in case an empty search or showNoResults detached it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mKeywordEditText != null) {
            mKeywordEditText.setFocusable(true);
            mKeywordEditText.requestFocus();
            Utils.openInputMethod(this, mKeywordEditText, true);
        }

        if (adapter != null) {
            mResultListView.setAdapter(adapter);
        }
        // Reports the resume to MobclickAgent; onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.hideInputMethod(this, true);
    }

    @Override
    protected void onDestroy() {
        // No search may come back to the views that go now.
        mHandler.removeCallbacksAndMessages(null);
        // cancel(false) stops the outstanding web request without interrupting a run already in
        // progress.
        if (mCurrentTask != null)
            mCurrentTask.getHttpAsyncTask().cancel(false);
        // Cleans both result lists, then drops the parallel restore lists and the adapter's items;
        // after clearup the adapter reports a count of zero.
        cleanupList(mResultApps);
        cleanupList(mResultWebApps);
        webAppIdValues.clear();
        webAppLoadTextValues.clear();
        webAppUpdateFlagValues.clear();
        webAppInstallFlagValues.clear();
        webAppDocidValues.clear();
        webAppIdValues = null;
        webAppLoadTextValues = null;
        webAppUpdateFlagValues = null;
        webAppInstallFlagValues = null;
        webAppDocidValues = null;
        adapter.clearup();
        mResultListView.setAdapter(null);
        mResultListView = null;
        // Unregisters the three receivers registered in onCreate before the activity goes.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        super.onDestroy();
    }

    /**
     * Locks the screen to its natural orientation only when auto-rotate is off and the device is
     * in normal UI mode; in any other mode the system chooses.
     */
    private void syncOrientation() {
        final UiModeManager uiModeManager = (UiModeManager)getSystemService(UI_MODE_SERVICE);

        if (!mAutoRotate && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Builds local results and their ranking. A result's index is the earliest position at which
     * any pinyin reading of the keyword appears in any reading of the label, ignoring spaces and
     * case. A match at position 0 gets a bonus of the highest launch count plus one, so every
     * prefix match sorts above every other match. Example: A has launch count 3 and index 2, B has
     * launch count 1 and index 0, the maximum is 3; B becomes 1+3+1=5 and sorts before A at 3.
     */
    void searchAppByKeyword(String keyword) {
        mApplication.getModel();
        ArrayList<LauncherModel.SearchLocalAppInfo> components = LauncherModel
                .searchAppBykey(this, keyword);
        // No matches sets mResultApps to null; the finish message is still posted so the list
        // updates.
        if (components == null || components.size() == 0) {
            mResultApps = null;
        } else {
            mResultApps = new ArrayList<SearchAppInfo>();
            // The highest launch count among all matches; it must be known before any row is
            // scored, hence the separate first pass.
            int callcountMax = 0;
            for (int i = 0; i < components.size(); i++) {
                LauncherModel.SearchLocalAppInfo app = components.get(i);
                if (callcountMax < app.callcount) {
                    callcountMax = app.callcount;
                }
            }

            for (int i = 0; i < components.size(); i++) {
                LauncherModel.SearchLocalAppInfo localapp = components.get(i);
                Intent intent = new Intent();
                intent.setComponent(localapp.compname);
                intent.setAction(Intent.ACTION_MAIN);
                // A failure to resolve or convert one component is logged, and that component is
                // left out while the others are still added.
                try {
                    ResolveInfo resolveInfo = mPm.resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    SearchAppInfo info = new SearchAppInfo(ITEM_TYPE_LOCAL,
                            resolveInfo.loadLabel(mPm).toString(),
                            localapp.compname.getPackageName(),
                            localapp.compname.getClassName(),
                            new FastBitmapDrawable(mIconCache.getIcon(intent)),
                            intent, null, null, null, null, null, -1, null,
                            false);
                    info.callcount = localapp.callcount;
                    ArrayList<String> divideOriginName = TsHanziToPinyinMain
                            .nameHanziToPinyin(this, resolveInfo.loadLabel(mPm)
                                    .toString());
                    ArrayList<String> divideOriginKeyName = TsHanziToPinyinMain
                            .nameHanziToPinyin(this, keyword);
                    // A row is added only when the keyword yields pinyin readings; a row whose
                    // index stays -1 is still added, ranked by its launch count alone.
                    if (divideOriginKeyName != null) {
                        // The earliest place of any reading of the key in any reading of the
                        // label.
                        for (int k = 0; k < divideOriginKeyName.size(); k++) {
                            if (divideOriginName != null) {
                                for (int j = 0; j < divideOriginName.size(); j++) {
                                    // Both strings drop spaces and are upper-cased before indexOf,
                                    // so "We Chat" and "wechat" compare equal.
                                    int index = divideOriginName.get(j).trim()
                                            .replaceAll(" ", "").toUpperCase()
                                            .indexOf(divideOriginKeyName.get(k).trim()
                                                            .replaceAll(" ", "")
                                                            .toUpperCase());
                                    if ((index != -1)
                                            && (info.index == -1 || index < info.index))
                                        info.index = index;
                                }
                            }
                        }
                        if (info.index == 0) {
                            info.callcount = info.callcount + callcountMax + 1;
                        }
                        // The comparator sorts on order, so the bonus above decides ranking.
                        info.order = info.callcount;
                        mResultApps.add(info);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "searchAppByKeyword err", e);
                }

            }
        }
        // Sorts by order, highest first; Collections.sort is stable, so rows with equal order keep
        // the order searchAppBykey returned.
        if (mResultApps != null)
            Collections.sort(mResultApps, new searhchComparator());
        Message msg = mHandler.obtainMessage(MSG_SEARCH_FINISH);
        msg.sendToTarget();
    }

    /**
     * Converts a size in bytes, given as text, to megabytes with one decimal. Example: "1500000"
     * gives 1.4305..., times 10 is 14.305, rounded to 14, divided by 10 is 1.4, returned as
     * "1.4M". Text that is not a number throws NumberFormatException, and null throws
     * NullPointerException.
     */
    String getWebAppSize(String size) {
        String sizestring = null;
        double sizenumber = Double.parseDouble(size) / (1024 * 1024);
        sizestring = String.valueOf(sizenumber);
        sizenumber = Math.round(Double.parseDouble(sizestring) * 10);
        sizenumber = sizenumber / 10;
        sizestring = String.valueOf(sizenumber);
        sizestring += "M";
        return sizestring;
    }

    /**
     * Turns web beans into rows in three cases: an installed package with a lower local
     * versionCode gets the "update" label and updateflag true; an installed package that is
     * current gets id DOWNLOAD_INSTALLED and the "installed" label; a package not installed gets
     * the "download" label. A header row comes first when there are any beans.
     */
    void searchWebAppByKeyword(ArrayList<WebSearchBean> wsb) {
        if (mResultWebApps != null) {
            if (wsb.size() > 0) {
                SearchAppInfo header = new SearchAppInfo(ITEM_TYPE_HEADER,
                        null, null, null, null, null, null, null, null, null,
                        null, -1, null, false);
                mResultWebApps.add(header);
            }
        }
        for (int i = 0; i < wsb.size(); i++) {
            if (existPackage(wsb.get(i).mPackagename)) {
                // Integer.valueOf throws on a versionCode that is not a number. A package that
                // existPackage finds but that is not among installed packages reads as version 0,
                // so it is offered as an update.
                if (checkVesionCode(wsb.get(i).mPackagename) < Integer
                        .valueOf(wsb.get(i).mVersioncode)) {
                    SearchAppInfo winfo = new SearchAppInfo(ITEM_TYPE_NET,
                            null, null, null, null, null, wsb.get(i).mName,
                            wsb.get(i).mIcon, wsb.get(i).mDownload,
                            wsb.get(i).mDescription, wsb.get(i).mPackagename,
                            -1, mContext.getString(R.string.update), true);
                    winfo.websize = getWebAppSize(wsb.get(i).mSize);
                    // Score divided by 20 and rounded to a whole star count; e.g. "87" gives 4.35,
                    // rounded to 4.
                    winfo.webscore = Math.round(Float.parseFloat(wsb.get(i).mScore)/20);
                    winfo.webdocid = wsb.get(i).mDocid;
                    // After recreation, a row whose document id matches a saved one takes back its
                    // download id, label and flags, so a download in progress keeps its cancel or
                    // install state; with duplicate document ids the last match wins.
                    if (screenDirectionChange) {
                        for (int j = 0; j < webAppIdValues.size(); j++) {
                            if ((webAppDocidValues.get(j) != null)
                                    && webAppDocidValues.get(j).equals(
                                            winfo.webdocid)) {
                                winfo.id = webAppIdValues.get(j);
                                winfo.loadtext = webAppLoadTextValues.get(j);
                                winfo.updateflag = webAppUpdateFlagValues
                                        .get(j);
                                winfo.installflag = webAppInstallFlagValues
                                        .get(j);
                            }
                        }

                    }
                    mResultWebApps.add(winfo);
                } else {
                    SearchAppInfo winfo = new SearchAppInfo(ITEM_TYPE_NET,
                            null, null, null, null, null, wsb.get(i).mName,
                            wsb.get(i).mIcon, wsb.get(i).mDownload,
                            wsb.get(i).mDescription, wsb.get(i).mPackagename,
                            DOWNLOAD_INSTALLED, mContext
                                    .getString(R.string.installed), false);
                    winfo.websize = getWebAppSize(wsb.get(i).mSize);
                    winfo.webscore = Math.round(Float.parseFloat(wsb.get(i).mScore)/20);
                    winfo.webdocid = wsb.get(i).mDocid;
                    if (screenDirectionChange) {
                        for (int j = 0; j < webAppIdValues.size(); j++) {
                            if ((webAppDocidValues.get(j) != null)
                                    && webAppDocidValues.get(j).equals(
                                            winfo.webdocid)) {
                                winfo.id = webAppIdValues.get(j);
                                winfo.loadtext = webAppLoadTextValues.get(j);
                                winfo.updateflag = webAppUpdateFlagValues
                                        .get(j);
                                winfo.installflag = webAppInstallFlagValues
                                        .get(j);
                            }
                        }

                    }
                    mResultWebApps.add(winfo);
                }
            } else {
                SearchAppInfo winfo = new SearchAppInfo(ITEM_TYPE_NET, null,
                        null, null, null, null, wsb.get(i).mName,
                        wsb.get(i).mIcon, wsb.get(i).mDownload,
                        wsb.get(i).mDescription, wsb.get(i).mPackagename, -1,
                        mContext.getString(R.string.download), false);
                winfo.websize = getWebAppSize(wsb.get(i).mSize);
                winfo.webscore = Math.round(Float.parseFloat(wsb.get(i).mScore)/20);
                winfo.webdocid = wsb.get(i).mDocid;
                if (screenDirectionChange) {
                    for (int j = 0; j < webAppIdValues.size(); j++) {
                        if ((webAppDocidValues.get(j) != null)
                                && webAppDocidValues.get(j).equals(
                                        winfo.webdocid)) {
                            winfo.id = webAppIdValues.get(j);
                            winfo.loadtext = webAppLoadTextValues.get(j);
                            winfo.updateflag = webAppUpdateFlagValues.get(j);
                            winfo.installflag = webAppInstallFlagValues.get(j);
                        }
                    }

                }
                mResultWebApps.add(winfo);
            }

        }
        // Cleared before the finish message, so later web answers start from fresh state.
        screenDirectionChange = false;
        Message msg = mHandler.obtainMessage(MSG_WEBSEARCH_FINISH);
        msg.sendToTarget();
    }

    /**
     * Nulls the display fields of each row but keeps the rows, their ids and flags in the list.
     */
    void cleanupList(ArrayList<SearchAppInfo> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SearchAppInfo info = list.get(i);
                if (info != null) {
                    info.cleanup();
                }
            }
        }
    }

    /**
     * Replaces all adapter rows with the local results, which also drops web rows from the
     * previous keyword, and reattaches the adapter since typing or showNoResults may have detached
     * it.
     */
    private void updateList(ArrayList<SearchAppInfo> list) {
        adapter.addLocalList(list);
        adapter.notifyDataSetChanged();
        mResultListView.setAdapter(adapter);
        mResultListView.invalidate();
        if (list != null && list.size() != 0) {
            if (mSearchResult.getVisibility() != View.VISIBLE) {
                mSearchResult.setVisibility(View.VISIBLE);
                mSearchResult.setText(R.string.search_app_local);
            }
            if (mResultListView.getVisibility() != View.VISIBLE) {
                mResultListView.setVisibility(View.VISIBLE);
            }
        } else {
        	// With no local match and a network, the header hides and the web answer decides;
        	// without a network there will be no web answer, so the no-results text shows now.
        	if (NetUtil.getNetworkType(mContext)!=NetUtil.NETWORK_UNAVAILABLE) {
                mSearchResult.setVisibility(View.GONE);
        	} else {
        		showNoResults();
        	}
        }
    }

    /**
     * Appends web rows after the local rows already in the adapter; if the list still counts no
     * rows, the no-results text is shown.
     */
    private void updateWebList(ArrayList<SearchAppInfo> list) {
        if (mResultListView.getVisibility() != View.VISIBLE) {
            mResultListView.setVisibility(View.VISIBLE);
        }
        adapter.addWebList(list);
        adapter.notifyDataSetChanged();
        mResultListView.invalidate();
        if ((mResultListView.getCount()) == 0) {
            showNoResults();
        }
    }

    /**
     * Detaches the list and shows the result text formatted with a count of 0 and the keyword,
     * with the keyword on a dark gray background; an empty keyword leaves the text unchanged.
     */
    private void showNoResults() {
        String keyword = mKeywordEditText.getText().toString().trim();

        mResultListView.setAdapter(null);

        if (!TextUtils.isEmpty(keyword)) {
            if (mSearchResult.getVisibility() != View.VISIBLE) {
                mSearchResult.setVisibility(View.VISIBLE);
            }

            String title = String.format(
                    mContext.getString(R.string.search_app_result), 0, keyword);
            SpannableStringBuilder style = new SpannableStringBuilder(title);
            int start = title.indexOf(keyword);
            style.setSpan(new BackgroundColorSpan(Color.DKGRAY), start,
                    start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSearchResult.setText(style);
        }
    }

    /**
     * Starts a web request whose callback builds a fresh mResultWebApps and converts it; onError
     * does nothing, so a failed request leaves the list as it was. Any earlier request is
     * cancelled and its rows cleared first, so only the newest keyword's answer is kept in
     * mCurrentTask.
     */
    private void requestWebSearch(Context context, String keyword) {
        CallBackListener cbl = new CallBackListener() {
            public void callBack(Object object) {
                // Only a list answer is used; anything else is ignored.
                if (object != null && object instanceof ArrayList) {
                    mResultWebApps = new ArrayList<SearchAppInfo>();
                    ArrayList<WebSearchBean> wsbs = (ArrayList<WebSearchBean>)object;
                    mWebSearchBean = wsbs;
                    searchWebAppByKeyword(mWebSearchBean);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        };
        WebSearchRequestTask wsrt = new WebSearchRequestTask(context, keyword);
        if (mCurrentTask != null) {
            mCurrentTask.getHttpAsyncTask().cancel(true);
            if (mResultWebApps != null)
                mResultWebApps.clear();
        }
        wsrt.setCallBackListener(cbl);
        wsrt.execute();
        mCurrentTask = wsrt;
    }

    /**
     * Reruns both searches for the current trimmed keyword without the typing delay; an empty
     * keyword does nothing.
     */
    void doSearch() {
        String mKeyword = mKeywordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(mKeyword)) {
            return;
        }
        {
            // 本地搜索
            Message msg = mHandler.obtainMessage(MSG_SEARCH_START);
            msg.obj = mKeyword;
            msg.sendToTarget();
        }
        // The local search replaces the list, online results too: they come again, as when typing.
        if (NetUtil.getNetworkType(mContext) != NetUtil.NETWORK_UNAVAILABLE) {
            Message msgweb = mHandler.obtainMessage(MSG_WEBSEARCH_START);
            msgweb.obj = mKeyword;
            msgweb.sendToTarget();
        }

    }

    /**
     * Sets up the ImageFetcher that getView uses to load online app icons, with a memory cache of
     * a quarter of the app's memory plus a cache in IMAGE_CACHE_DIR.
     */
    private void initCache() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext,
                IMAGE_CACHE_DIR);

        // Set memory cache to 25% of app memory
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageFetcher = new ImageFetcher(mContext, Utils.dipValue2PxValue(0f),
                Utils.dipValue2PxValue(0f));
        mImageFetcher.addImageCache(cacheParams);

    }

    /**
     * One list row of any kind. Local rows use name, icon and intent; web rows use the web fields.
     * id holds the DownloadManager id, -1 when nothing is downloading, or DOWNLOAD_INSTALLED.
     * installflag is -1 or DOWNLOAD_TO_INSTALL, and loadtext is the download button's label.
     */
    class SearchAppInfo {
        public String name = null;
        public String pkgName = null;
        public String className = null;
        public Drawable icon = null;
        public Intent intent = null;
        /**
         * Earliest match position of the keyword in the label, -1 when not found; used by the
         * ranking bonus.
         */
        public int index = -1;
        public int callcount = 0;
        /**
         * Sort key, set from the launch count after any bonus; higher sorts first.
         */
        public int order = -1;
        public int type = -1;
        public String webname = null;
        public String webicon = null;
        public String webdownload = null;
        public String webdescription = null;
        public String webpackagename = null;
        public String websize = null;
        public float webscore = 0.0f;
        public String webdocid = null;
        long id = -1;
        public String loadtext = null;
        public boolean updateflag = false;
        public int installflag = -1;

        public SearchAppInfo() {
        }

        /**
         * Leaves websize, webscore, webdocid, installflag and callcount at their defaults; callers
         * set them after construction.
         */
        public SearchAppInfo(int _type, String _name, String _pkgName,
                String _className, Drawable _icon, Intent _intent,
                String _webname, String _webicon, String _webdownload,
                String _webdescription, String _webpackgename, long _id,
                String _loadtext, boolean _updateflag) {
            super();
            type = _type;
            name = _name;
            pkgName = _pkgName;
            className = _className;
            icon = _icon;
            intent = _intent;
            webname = _webname;
            webicon = _webicon;
            webdownload = _webdownload;
            webdescription = _webdescription;
            webpackagename = _webpackgename;
            id = _id;
            loadtext = _loadtext;
            updateflag = _updateflag;
        }

        /**
         * Keeps type, intent, id and flags, so a cleaned row still counts in the receivers' id
         * checks; with webname null it is no longer saved by onSaveInstanceState.
         */
        public void cleanup() {
            icon = null;
            name = null;
            pkgName = null;
            className = null;
            webname = null;
            webicon = null;
            webdownload = null;
            webdescription = null;
            webpackagename = null;
            websize = null;
            webscore = 0.0f;
        }
    }

    /**
     * Orders rows by order, highest first, and returns 0 on ties.
     */
    class searhchComparator implements Comparator<Object> {
        public int compare(Object lhs, Object rhs) {
            if (((SearchAppInfo)lhs).order < ((SearchAppInfo)rhs).order) {
                return 1;
            } else if (((SearchAppInfo)lhs).order > ((SearchAppInfo)rhs).order) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Holds local rows, then a header, then web rows, in one list. addLocalList replaces the rows
     * and addWebList appends, so local results must arrive before web results to appear together.
     */
    @SuppressLint("ResourceAsColor")
    class AdapterAppList extends BaseAdapter {

        ArrayList<SearchAppInfo> items = new ArrayList<SearchAppInfo>();
        LayoutInflater inflater = null;
        int lastCount = -1;

        public AdapterAppList() {
            inflater = (LayoutInflater)mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Caches a row's child views; type records which layout the row was inflated from.
         */
        class ViewItemsHolder {
            ImageView app_icon;
            TextView app_name;
            TextView app_action;
            ImageView webapp_icon;
            TextView webapp_name;
            TextView webapp_size;
            RatingBar webapp_score;
            TextView webapp_download;
            TextView item_header;
            int type = -1;
        }

        /**
         * Clears first, so each local result replaces every earlier row, web rows included; null
         * entries are skipped.
         */
        public void addLocalList(ArrayList<SearchAppInfo> list) {
            items.clear();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    SearchAppInfo info = list.get(i);
                    if (info != null) {
                        items.add(info);
                    }
                }
            }
        }

        public void addWebList(ArrayList<SearchAppInfo> list) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    SearchAppInfo info = list.get(i);
                    if (info != null) {
                        items.add(info);
                    }
                }
            }
            lastCount = items.size();
        }

        /**
         * Returns 0 once clearup has nulled the items.
         */
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                lastCount = items.size();
                return lastCount;
            }
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void clearup() {
            items.clear();
            items = null;
        }

        /**
         * The adapter keeps the default of one view type, so ListView may offer a recycled row
         * from another layout; a row is reused only when its holder type equals the item's type,
         * otherwise the matching layout is inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItemsHolder vh = null;

            SearchAppInfo item = (SearchAppInfo)getItem(position);

            if (convertView != null
                    && (convertView == null || ((ViewItemsHolder)convertView
                            .getTag()).type == item.type)) {
                vh = (ViewItemsHolder)convertView.getTag();
            } else {
                switch (item.type) {
                    case ITEM_TYPE_LOCAL:
                        vh = new ViewItemsHolder();
                        convertView = inflater.inflate(
                                R.layout.uhome_search_list_item, null);
                        vh.app_icon = (ImageView)convertView
                                .findViewById(R.id.app_icon);
                        vh.app_name = (TextView)convertView
                                .findViewById(R.id.app_name);
                        vh.app_action = (TextView)convertView
                                .findViewById(R.id.app_action);
                        convertView.setTag(vh);
                        break;
                    case ITEM_TYPE_NET:
                        vh = new ViewItemsHolder();
                        convertView = inflater.inflate(
                                R.layout.uhome_websearch_list_item, null);
                        vh.webapp_name = (TextView)convertView
                                .findViewById(R.id.app_name);
                        vh.webapp_size = (TextView)convertView
                                .findViewById(R.id.app_size);
                        vh.webapp_icon = (ImageView)convertView
                                .findViewById(R.id.app_icon);
                        vh.webapp_download = (TextView)convertView
                                .findViewById(R.id.app_download);
                        vh.webapp_score = (RatingBar)convertView
                                .findViewById(R.id.ratingbar);

                        // The download listener is attached once per inflated row and reads its
                        // SearchAppInfo from the button's tag, so it acts on whichever item the
                        // row shows after recycling.
                        mWebSearch_app_download = (TextView)convertView
                                .findViewById(R.id.app_download);

                        mWebSearch_app_download
                                .setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // With no network the dialog shows and nothing else
                                        // changes.
                                        if (NetUtil
                                                .getNetworkType(mContext) != NetUtil.NETWORK_UNAVAILABLE) {
                                            if (v.getTag(itmeid) instanceof SearchAppInfo) {
                                                // id -1 means no download yet: a download starts,
                                                // and the label becomes "cancel" on success or stays
                                                // "download" on failure, after doDownload has shown
                                                // its error dialog.
                                                if (((SearchAppInfo)v.getTag(itmeid)).id == -1) {
                                                    ((SearchAppInfo)v.getTag(itmeid)).id = doDownload(
                                                            ((SearchAppInfo)v
                                                                    .getTag(itmeid)).webdownload,
                                                            ((SearchAppInfo)v
                                                                    .getTag(itmeid)).webname);
                                                    // Download Error Message
                                                    if (((SearchAppInfo)v
                                                            .getTag(itmeid)).id != -1) {
                                                        Toast
                                                                .makeText(
                                                                        getApplicationContext(),
                                                                        mContext
                                                                                .getString(R.string.start_download)
                                                                                + ((SearchAppInfo)v
                                                                                        .getTag(itmeid)).webname,
                                                                        Toast.LENGTH_SHORT)
                                                                .show();
                                                        ((SearchAppInfo)v
                                                                .getTag(itmeid)).loadtext = mContext
                                                                .getString(R.string.cancel);
                                                        ((TextView)v)
                                                                .setText(mContext
                                                                        .getString(R.string.cancel));
                                                    } else {
                                                        ((SearchAppInfo)v
                                                                .getTag(itmeid)).loadtext = mContext
                                                                .getString(R.string.download);
                                                        ((TextView)v)
                                                                .setText(mContext
                                                                        .getString(R.string.download));
                                                    }
                                                } else {
                                                    // With a download already known: a finished one
                                                    // opens the installer, an installed package disables
                                                    // the button, and anything else is a running
                                                    // download that is cancelled.
                                                    if (((SearchAppInfo)v
                                                            .getTag(itmeid)).installflag == DOWNLOAD_TO_INSTALL) {
                                                        OpenApkInsatallUi(((SearchAppInfo)v
                                                                .getTag(itmeid)).id);
                                                    } else if (((SearchAppInfo)v
                                                            .getTag(itmeid)).id == DOWNLOAD_INSTALLED) {
                                                        ((TextView)v)
                                                                .setClickable(false);
                                                        ((TextView)v)
                                                                .setEnabled(false);
                                                    } else {
                                                        Toast
                                                                .makeText(
                                                                        getApplicationContext(),
                                                                        mContext
                                                                                .getString(R.string.cancel_download)
                                                                                + ((SearchAppInfo)v
                                                                                        .getTag(itmeid)).webname,
                                                                        Toast.LENGTH_SHORT)
                                                                .show();
                                                        // Cancelling restores the label that
                                                        // searchWebAppByKeyword chose, "update" or
                                                        // "download", removes the download from
                                                        // DownloadManager and sets id back to -1.
                                                        if (((SearchAppInfo)v
                                                                .getTag(itmeid)).updateflag) {
                                                            ((SearchAppInfo)v
                                                                    .getTag(itmeid)).loadtext = mContext
                                                                    .getString(R.string.update);
                                                            ((TextView)v)
                                                                    .setText(mContext
                                                                            .getString(R.string.update));
                                                        } else {
                                                            ((SearchAppInfo)v
                                                                    .getTag(itmeid)).loadtext = mContext
                                                                    .getString(R.string.download);
                                                            ((TextView)v)
                                                                    .setText(mContext
                                                                            .getString(R.string.download));
                                                        }
                                                        downloadManager
                                                                .remove(((SearchAppInfo)v
                                                                        .getTag(itmeid)).id);
                                                        ((SearchAppInfo)v
                                                                .getTag(itmeid)).id = -1;
                                                    }

                                                }
                                            }
                                        } else {
                                            showDialog(DIALOG_NO_AVAILABLE_NETWORK);
                                        }
                                    }
                                });
                        convertView.setTag(vh);
                        break;
                    // Header rows only inflate their layout; nothing is bound to them below.
                    case ITEM_TYPE_HEADER:
                        vh = new ViewItemsHolder();
                        convertView = inflater.inflate(
                                R.layout.uhome_websearch_header, null);
                        vh.item_header = (TextView)findViewById(R.id.search_app_net_textview);
                        convertView.setTag(vh);
                        break;
                    default:
                        break;
                }
            }
            // Local rows show icon and name. Web rows show name, size, star rating and label, and
            // their icon loads through mImageFetcher.
            if (item.type == ITEM_TYPE_LOCAL) {
                vh.app_icon.setImageDrawable(item.icon);
                vh.app_name.setText(item.name);
            } else if (item.type == ITEM_TYPE_NET) {
                vh.webapp_name.setText(item.webname);
                vh.webapp_size.setText(item.websize);

                vh.webapp_score.setRating(item.webscore);
                mImageFetcher.loadImage(item.webicon, vh.webapp_icon);
                vh.webapp_download.setText(item.loadtext);
                // A recycled row acts on the item it shows now.
                vh.webapp_download.setTag(itmeid, item);
            }

            // Records the type on the holder so the next reuse check can compare it.
            vh.type = item.type;
            return convertView;
        }

    }

    /**
     * Looks up a download by id and starts the package installer on the downloaded file only if
     * its status is successful; an unknown id or any other status does nothing. The cursor is
     * closed on every path.
     */
    void OpenApkInsatallUi(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);

        if ((cursor == null) || (cursor.getCount() == 0)) {
            if (cursor != null)
                cursor.close();
            return;
        }
        if (cursor.moveToFirst()) {
            int columnIndex = cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == cursor
                    .getInt(columnIndex)) {
                String uriString = cursor
                        .getString(cursor
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Intent installIntent = new Intent();
                Uri data = Uri.parse(uriString);
                // The intent is started from mContext with a new-task flag.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setData(data);
                installIntent
                        .setAction("android.intent.action.INSTALL_PACKAGE");
                mContext.startActivity(installIntent);
            }
        }
        cursor.close();
    }

    /**
     * Enqueues a download of url into the public Downloads folder, under .Uhome/WebApp, as name
     * plus ".apk", and returns its id or -1. The name keeps only its last path segment, so "a/b"
     * gives "b.apk" and null gives "null.apk". Storage that is not mounted, or any exception,
     * shows the device-error dialog and returns -1.
     */
    public long doDownload(String url, String name) {

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        String downloadPath = "/.Uhome/WebApp/";

        String downloadFileName = new File(String.valueOf(name)).getName() + ".apk";
        // Since Android 10 the download manager only writes under a standard public folder.
        String publicDir = Environment.DIRECTORY_DOWNLOADS;
        long id = -1;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            try {
                File fileDir = new File(Environment
                        .getExternalStoragePublicDirectory(publicDir) + downloadPath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                File file = new File(fileDir, downloadFileName);
                // Deletes any earlier file with the same name before enqueueing.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }

                request.setDestinationInExternalPublicDir(publicDir,
                        downloadPath + downloadFileName);
                // The download may use mobile data or Wi-Fi.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                id = downloadManager.enqueue(request);
                // Only when an extra prefilled the keyword is the id stored in a private
                // preferences file under "update_download_id"; commit writes synchronously.
                if (sinaWeiboName != null) {
                    SharedPreferences share = getSharedPreferences(
                            "com.thundersotf.uhome.update_preferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    editor.putLong("update_download_id", id);
                    editor.commit();
                }
            } catch (Exception e) {
                id = -1;
                showDialog(DIALOG_DEVICE_ERROR);
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
        } else {
            showDialog(DIALOG_DEVICE_ERROR);
        }
        return id;
    }

    /**
     * Builds the dialogs shown through showDialog; the Activity keeps each created dialog and
     * reuses it for later calls with the same id. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DEVICE_ERROR:
                dialog = new AlertDialog.Builder(mContext).setTitle(
                        R.string.download_error)
                        .setMessage(R.string.msg_dl_device_error)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Acknowledging the device error sets the activity result
                                        // to RESULT_OK.
                                        setResult(RESULT_OK);
                                    }
                                })
                        .create();
                break;
            case DIALOG_NETWORK_INTERRUPT:
                dialog = new AlertDialog.Builder(this).setCancelable(false)
                        .setMessage(R.string.msg_network_interrupt)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .create();
                break;
            case DIALOG_NO_AVAILABLE_NETWORK:
                dialog = new AlertDialog.Builder(this).setCancelable(false)
                        .setMessage(R.string.msg_network_link_timeout)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .create();
                break;
        }
        return dialog;
    }

    /**
     * On a download-complete broadcast, the row with that id gets the install label and
     * DOWNLOAD_TO_INSTALL, so its next click installs. Other rows with a positive id that are not
     * ready to install get the "cancel" label. The list refreshes even when the id is not
     * positive.
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get complete download id
            long completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownloadId > 0) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof SearchAppInfo) {
                        if (((SearchAppInfo)adapter.getItem(i)).id == completeDownloadId) {
                            ((SearchAppInfo)adapter.getItem(i)).loadtext = mContext
                                    .getString(R.string.smart_app_install);
                            ((SearchAppInfo)adapter.getItem(i)).installflag = DOWNLOAD_TO_INSTALL;
                        } else if (((SearchAppInfo)adapter.getItem(i)).id > 0
                                && ((SearchAppInfo)adapter.getItem(i)).installflag != DOWNLOAD_TO_INSTALL) {
                            ((SearchAppInfo)adapter.getItem(i)).loadtext = mContext
                                    .getString(R.string.cancel);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Acts only when there is no active network: every row with a positive id, whatever its
     * installflag, has its download removed, its label reset to "update" or "download" and its id
     * set to -1. The interrupt dialog shows only if at least one row was reset.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean loadflag = false;
            ConnectivityManager connectivityManager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetInfo == null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof SearchAppInfo) {
                        if (((SearchAppInfo)adapter.getItem(i)).id > 0) {
                            loadflag = true;
                            if (((SearchAppInfo)adapter.getItem(i)).updateflag) {
                                ((SearchAppInfo)adapter.getItem(i)).loadtext = mContext
                                        .getString(R.string.update);
                            } else {
                                ((SearchAppInfo)adapter.getItem(i)).loadtext = mContext
                                        .getString(R.string.download);
                            }
                            downloadManager
                                    .remove(((SearchAppInfo)adapter.getItem(i)).id);
                            ((SearchAppInfo)adapter.getItem(i)).id = -1;
                        }
                    }
                }
                if (loadflag) {
                    showDialog(DIALOG_NETWORK_INTERRUPT);
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * On a package install, rows whose package matches the broadcast's "package:" data string get
     * the "installed" label and id DOWNLOAD_INSTALLED. PACKAGE_REMOVED is received too, but only
     * refreshes the list.
     */
    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                String packageName = intent.getDataString();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (((SearchAppInfo)adapter.getItem(i)).webpackagename != null) {
                        if (("package:" + ((SearchAppInfo)adapter.getItem(i)).webpackagename)
                                .equals(packageName)) {
                            ((SearchAppInfo)adapter.getItem(i)).loadtext = mContext
                                    .getString(R.string.installed);
                            ((SearchAppInfo)adapter.getItem(i)).id = DOWNLOAD_INSTALLED;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the package manager knows the name. GET_UNINSTALLED_PACKAGES also finds
     * packages that were uninstalled while their data was kept. Null or "" returns false without a
     * lookup.
     */
    public boolean existPackage(String packageName) {
        boolean ret = false;
        if (packageName == null || "".equals(packageName))
            return ret;
        try {
            PackageManager pm = getPackageManager();
            pm.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            ret = true;
        } catch (PackageManager.NameNotFoundException ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Scans all installed packages for the name and returns its versionCode, or 0 when it is not
     * found.
     */
    public int checkVesionCode(String packageName) {
        PackageInfo packageInfo = null;
        int version = 0;
        List<PackageInfo> pakageInfos = getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < pakageInfos.size(); i++) {
            packageInfo = pakageInfos.get(i);
            if (packageInfo.packageName.equals(packageName)) {
                version = packageInfo.versionCode;
                break;
            }
        }
        return version;
    }

    /**
     * Saves the state of each web row with a download under way or ready to install, meaning id
     * neither -1 nor DOWNLOAD_INSTALLED; the j-th such row uses the j-th key names. The count is
     * written after each web row, so once the loop passes the last web row the key holds the final
     * count. With no web rows the key is absent, onCreate reads 0 and restores nothing.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int j = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SearchAppInfo) {
                if (((SearchAppInfo)adapter.getItem(i)).webname != null) {
                    if (((SearchAppInfo)adapter.getItem(i)).id != -1
                            && ((SearchAppInfo)adapter.getItem(i)).id != DOWNLOAD_INSTALLED) {
                        // A key name for each download, also past the first five.
                        if (j == webAppId.size()) {
                            webAppId.add("WEBAPP_SEARCH_DOWNLOAD_ID" + j);
                            webAppLoadText.add("WEBAPP_SEARCH_LOADTEXT" + j);
                            webAppUpdateFlag.add("WEBAPP_SEARCH_UPDATE_FLAG" + j);
                            webAppInstallFlag.add("WEBAPP_SEARCH__INSTALL_FLAG" + j);
                            webAppDocid.add("WEBAPP_SEARCH__DOCID" + j);
                        }
                        outState.putLong(webAppId.get(j),
                                ((SearchAppInfo)adapter.getItem(i)).id);
                        outState.putString(webAppLoadText.get(j),
                                ((SearchAppInfo)adapter.getItem(i)).loadtext);
                        outState.putBoolean(webAppUpdateFlag.get(j),
                                ((SearchAppInfo)adapter.getItem(i)).updateflag);
                        outState.putInt(webAppInstallFlag.get(j),
                                ((SearchAppInfo)adapter.getItem(i)).installflag);
                        outState.putString(webAppDocid.get(j),
                                ((SearchAppInfo)adapter.getItem(i)).webdocid);
                        j++;
                    }
                    outState.putInt(WEBAPP_STATE_CHANGE_NUM, j);
                }
            }
        }

    }

    /**
     * Runs after onCreate has already read the saved values, so it only raises the flag that lets
     * the next web answer match rows to them by document id.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        screenDirectionChange = true;
    }
}
