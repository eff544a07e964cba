/*
 * Dialog-style activity that shows the downloaded lottery picture and lets the user join by
 * sharing it, or put the lottery off. It reads the lottery through the Launcher's
 * mCommunicateForServer, so it depends on that object having finished its download. Joining sends
 * an ACTION_SEND intent to the WEIBO_PACKAGE app, with the second image (or its URL) and the share
 * text. Closing or pressing back opens a notice dialog that offers later or never. Both the join
 * path and the notice choices record the action in the egg_info preferences and the smart-app
 * database.
 */
package com.ixtanex.uhome.lottery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.USearchApp;
import com.ixtanex.uhome.Utilities;
import com.ixtanex.uhome.smart.Contants;
import com.ixtanex.uhome.smart.SmartAppManager;
import com.ixtanex.uhome.theme.ThemeUtil;

import java.io.File;
import java.util.List;

public class LotteryDetailActivity extends Activity implements
        View.OnClickListener {
    public static final String DOWNLOAD_URL = "http://app.sina.com.cn/appdetail.php?appID=84560&";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    private ImageView closeDeatilWindow;
    private ImageView joinLottery;
    int screenWidth;
    int screenHeight;
    private ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_detail_activity);
        initLotteryDetailActivity();
        initcomponents();
    }

    /**
     * Sizes the window to 90% of the screen width and 70% of its height, centred horizontally with
     * no dimming behind it. For example, a 1080x1920 screen gives a 972x1344 window. Touches
     * outside the window do not close it.
     */
    private void initLotteryDetailActivity() {
        setFinishOnTouchOutside(false);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        WindowManager.LayoutParams params = this.getWindow()
                .getAttributes();
        params.height = (int) (screenHeight * 0.7);
        params.width = (int) (screenWidth * 0.9);
        params.alpha = 1.0f;
        params.dimAmount = 0.0f;
        this.getWindow().setAttributes(params);
        this.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void initcomponents() {
        closeDeatilWindow = (ImageView) findViewById(R.id.lottery_close);
        closeDeatilWindow.setOnClickListener(this);

        joinLottery = (ImageView) findViewById(R.id.lottery_join);
        joinLottery.setOnClickListener(this);

        background = (ImageView) findViewById(R.id.lottery_background);
        Launcher launch = ((LauncherApplication) getApplicationContext())
                .getLauncher();
        // Without a launcher or lottery object, the background keeps whatever the layout defines.
        if (launch!=null&&launch.mCommunicateForServer!=null) {
            String picPath = launch.mCommunicateForServer.getLotteryPicFile()  ;
            Bitmap bitmap = ThemeUtil.getBitmapFromPath(picPath);
            background.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lottery_close:
            showLotteryNoticeDialog();
            break;
        case R.id.lottery_join:
            setModeltAndFinishActivity(true);
            share();
            break;
        default:
            break;
        }
    }

    /**
     * Writes the model flag as action_start_by_hand and the current time as last_used_time, then
     * resets the smart-app widget's next action to ACTION_DEFAULT. It does not close the activity;
     * callers call finish() themselves.
     */
    private void setModeltAndFinishActivity(boolean model) {
        SharedPreferences spf = getSharedPreferences("egg_info", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = spf.edit();
        mEditor.putBoolean("action_start_by_hand", model);
        mEditor.putLong("last_used_time", System.currentTimeMillis());
        mEditor.commit();
        // the later time to reget lottery will not in
        SmartAppManager.getInstance(this).getSmartDBManager()
                .updateActionNextBySmartID(Launcher.SMART_APP_WIDGET_ID, Contants.ACTION_DEFAULT);

    }

    private void share() {
       
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.setType("image/*");
        Launcher launch = ((LauncherApplication) getApplicationContext()).getLauncher();
        if (launch!=null&&launch.mCommunicateForServer!=null) {
            String picPath = Environment.getExternalStorageDirectory().getPath() + 
                    launch.mCommunicateForServer.getLotteryPic2File();
            String weiboContent = launch.mCommunicateForServer.getShareText();
            // If the saved second image exists it is attached as a file URI. Otherwise its remote
            // URL is appended to the text, so the share still carries a link to the picture.
            File file = new File(picPath);
            if (file != null && file.exists()) {
    
                Uri uri = Uri.fromFile(file);
                mIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }else{
                weiboContent += launch.mCommunicateForServer.getSharePic2();
            }
            mIntent.putExtra(Intent.EXTRA_TEXT,weiboContent);
            // Only an activity from WEIBO_PACKAGE that can handle this intent is accepted, and the
            // first match is used.
            List<ResolveInfo> mResolveInfos = getPackageManager()
                    .queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = WEIBO_PACKAGE;
            ResolveInfo mResInfo = null;
            for (ResolveInfo ri : mResolveInfos) {
                String pkgName = ri.activityInfo.applicationInfo.packageName;
                if (packageName.equals(pkgName)) {
                    mResInfo = ri;
                    break;
                }
            }
    
            // When that app is missing, the widget's next action is set to ACTION_LOTTERY and the
            // user is offered an install through USearchApp. Cancelling falls back to the notice
            // dialog. The activity stays open and today is not marked as done.
            if (mResInfo == null) {
    
                SmartAppManager.getInstance(this).getSmartDBManager()
                        .updateActionNextBySmartID(Launcher.SMART_APP_WIDGET_ID, Contants.ACTION_LOTTERY);
                AlertDialog downloadDialog = new AlertDialog.Builder(this,
                        R.style.LightDialog).setTitle(
                        getString(R.string.lottery_sina_title)).setMessage(
                        getString(R.string.lottery_sina_message)).setPositiveButton(
                        android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent downloadIntent = new Intent(
                                        LotteryDetailActivity.this, USearchApp.class);
                                downloadIntent.putExtra("sina_weibo", "xinlangweibo");
                                // The install screen is not started while
                                // Utilities.isMonkeyRunning reports true.
                                if (!Utilities.isMonkeyRunning()) {
  
                                    startActivity(downloadIntent);
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showLotteryNoticeDialog();
                            }
                        }).create();
                downloadDialog.setCancelable(false);
                downloadDialog.show();
                return;
            }
            // Marks today as complete locally and reports the share to the server with flag 1,
            // then launches the target app by its explicit class name.
            LotteryCommon.setTodayLotteryFlag(this);
            LotteryCommon.setLotteryOfToday(this);
            mIntent.setClassName(packageName,mResInfo.activityInfo.name);
            startActivity(mIntent);
            finish();
        }else{
            // With no lottery object there is nothing to share, so the activity just closes.
            finish();
            return;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its two buttons.
     */
    private void showLotteryNoticeDialog() {
        AlertDialog noticeDialog = new AlertDialog.Builder(this,
                R.style.LightDialog).setTitle(
                        getString(R.string.lottery_sina_title)).setMessage(
                        getString(R.string.lottery_dailog_message)).setPositiveButton(
                        getString(R.string.lottery_notice_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Later: records the hand-started flag and closes without marking
                                // today as complete, so getLotteryOfToday can still start a query
                                // today.
                                setModeltAndFinishActivity(true);
                                finish();
                            }
                        }).setNegativeButton(
                        getString(R.string.lottery_notice_never),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Never: drops the launcher's lottery object, reports to the
                                // server with flag 1 and marks today as complete, so
                                // getLotteryOfToday returns null for the rest of the day.
                                Launcher launcher = ((LauncherApplication) getApplicationContext()).getLauncher();
                                if (launcher != null && launcher.mCommunicateForServer != null) {
                                    launcher.mCommunicateForServer = null;
                                }
                                LotteryCommon.setLotteryOfToday(LotteryDetailActivity.this);
                                LotteryCommon.setTodayLotteryFlag(LotteryDetailActivity.this);
                                setModeltAndFinishActivity(true);
                                finish();

                            }
                        }).create();
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    @Override
    public void onBackPressed() {
        showLotteryNoticeDialog();
    }
}
