/*
 * Shows one downloaded app's details in a window smaller than the screen, and lets the user
 * install the package, delete its downloaded file, or close. The record is chosen by the SMART_ID
 * intent extra. onCreate sizes the window and wires the three buttons. onResume reloads the record
 * from the database through SmartAppManager and fills the views. Install (when the non-market
 * setting is on) and delete both end in setModeltAndFinishActivity. That method stores a mode flag
 * and a timestamp in preferences, resets the record's next action to download, broadcasts the
 * smart ID, and finishes. smartID is assigned in refreshView and read by the install and finish
 * paths, so those paths rely on onResume having run.
 */
package com.ixtanex.uhome.smart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.layout.userlayout.camera.SpecialMachine;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class SmartAppActivity extends Activity {

    private Button mInstallButton;
    private Button mDeleteButton;
    private Button mCancleButton;
    private SmartAppInfo mSmartAppInfo;
    private ImageView mScreenShot1;
    private ImageView mScreenShot2;
    private ImageView mScreenShot3;
    private ImageView mScreenShot4;
    private TextView mAppName;
    private TextView mSummary;
    private TextView mDownloadCount;
    private TextView mSize;
    private ImageView mScore;
    private ImageView mAppIcon;
    /**
     * Taken from the launching intent in refreshView; it stays 0 when the extra is absent.
     */
    private int smartID;
    private SmartPackageInstaller mPackageInstaller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uhome_smart_install);
        initActivity();
        mPackageInstaller = new SmartPackageInstaller();
        mInstallButton = (Button) findViewById(R.id.smart_app_install);
        mInstallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If external storage is not mounted, nothing is installed, and the dialog's
                // confirm button only closes the activity.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    new AlertDialog.Builder(SmartAppActivity.this).setTitle(R.string.smart_app)
                            .setMessage(R.string.has_no_sd)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                } else {
                    // The setting is read with a default of 0. When it reads 1, installApp starts
                    // a background thread and the activity finishes at once in non-hand mode. For
                    // any other value, the system install screen opens for the stored file and
                    // this activity stays open.
                    if (Settings.System.getInt(getContentResolver(),
                            Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
                        installApp();
                        setModeltAndFinishActivity(false);
                    } else {
                        Intent apk = new Intent();
                        String uri = "file://" + getLastDownloadFileName();
                        
                        Uri data = Uri.parse(uri);
                        apk.setData(data);
                        apk.setAction("android.intent.action.INSTALL_PACKAGE");
                        startActivity(apk);
                    }
                }
            }
        });
        mDeleteButton = (Button) findViewById(R.id.smart_app_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the same path SmartAppBroadcastReceiver deletes after a package is
                // added: the package name under the hidden .Uhome folder in external storage.
                // Passing true records the hand-start mode.
                String filePath = Environment.getExternalStorageDirectory() + "/.Uhome/" + mSmartAppInfo.getPkg_name();
                Util.deleteFile(new File(filePath));
                setModeltAndFinishActivity(true);
            }
        });
        mCancleButton = (Button) findViewById(R.id.smart_app_close);
        mCancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing this way leaves the preferences, the database record and the broadcast
                // untouched.
                finish();
            }
        });
        mScore = (ImageView) findViewById(R.id.smart_app_grade);
        mDownloadCount = (TextView) findViewById(R.id.smart_app_download_count);
        mSize = (TextView) findViewById(R.id.smart_app_size);
        mAppIcon = (ImageView) findViewById(R.id.smart_app_icon);
        mSummary = (TextView) findViewById(R.id.smart_app_summary);
        // Lets a long description scroll inside its TextView instead of growing the window.
        mSummary.setMovementMethod(ScrollingMovementMethod.getInstance());

        mAppName = (TextView) findViewById(R.id.smart_app_name);
        mScreenShot1 = (ImageView) findViewById(R.id.smart_app_screen_shot1);
        mScreenShot2 = (ImageView) findViewById(R.id.smart_app_screen_shot2);
        mScreenShot3 = (ImageView) findViewById(R.id.smart_app_screen_shot3);
        mScreenShot4 = (ImageView) findViewById(R.id.smart_app_screen_shot4);
    }

    /**
     * 
     * @param model true表示START_BY_HAND
     */
    private void setModeltAndFinishActivity(boolean model) {
        // commit writes the flag and the current time synchronously, so both are saved before the
        // broadcast goes out and the activity finishes.
        SharedPreferences spf = getSharedPreferences(Contants.EGG_PREF, MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putBoolean(Contants.ACTION_START_BY_HAND, model);
        edit.putLong(Contants.LAST_USED_TIME, System.currentTimeMillis());
        edit.commit();
        // Resets the record's next action to ACTION_DEFAULT (0, download) for the current smartID.
        SmartAppManager.getInstance(this).getSmartDBManager()
                .updateActionNextBySmartID(smartID, Contants.ACTION_DEFAULT);
        // 通知label，恢复图标
        Intent notifyActionFinishIntent = new Intent();
        notifyActionFinishIntent.setAction(Contants.SMART_APP_ACTION_DOWNLOAD);
        // The broadcast carries smartID so a receiver can tell which record finished.
        notifyActionFinishIntent.putExtra(Contants.SMART_ID, smartID);
        sendBroadcast(notifyActionFinishIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the views are refilled on every resume, database changes made while the activity
        // was in the background show up when it returns.
        refreshView();
        /** Umeng Analytics **/
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /** Umeng Analytics **/
        MobclickAgent.onPause(this);
    }

    private void refreshView() {
        Intent intent = getIntent();
        if (intent != null) {
            // If there is no intent, smartID keeps its previous value. A missing extra gives 0.
            smartID = intent.getIntExtra(Contants.SMART_ID, 0);
        }

        mSmartAppInfo = SmartAppManager.getInstance(this).getSmartDBManager()
                .getSmartAppInfoBySmartID(smartID);
        // The icon comes from SmartAppManager keyed by the record's file name. The four
        // screenshots are decoded from the file paths stored in the record.
        mAppIcon.setImageDrawable(SmartAppManager.getInstance(this).getAppIcon(
                mSmartAppInfo.getFile_name()));
        mDownloadCount.setText(getDownloadCount(mSmartAppInfo.getDownload_count()));
        mSize.setText(getAppSize(mSmartAppInfo.getApp_size()));
        mSummary.setText(mSmartAppInfo.getApp_desc());
        mAppName.setText(mSmartAppInfo.getApp_name());
        mSummary.getText();
        mAppName.getText();
        mDownloadCount.getText();
        mSize.getText();
        mScore.setImageResource(getGradeResource(mSmartAppInfo.getScore()));
        mScreenShot1.setImageBitmap(Util.getBitmapFromFilePath(mSmartAppInfo.getScreen_shot1()));
        mScreenShot2.setImageBitmap(Util.getBitmapFromFilePath(mSmartAppInfo.getScreen_shot2()));
        mScreenShot3.setImageBitmap(Util.getBitmapFromFilePath(mSmartAppInfo.getScreen_shot3()));
        mScreenShot4.setImageBitmap(Util.getBitmapFromFilePath(mSmartAppInfo.getScreen_shot4()));
    }

    private String getDownloadCount(int count) {
        String result;
        int download_count = 0;
        // Counts under 100000 are shown in full with the download_count suffix, e.g. 5300 becomes
        // 5300 followed by that string. Larger counts map to a bucket: 100000–499999 to 10, up to
        // 999999 to 50, up to 4999999 to 100, up to 9999999 to 500, and anything higher to 1000.
        if (count < 100000) {
            result = count + getResources().getString(R.string.download_count);
            return result;
        } else if (count >= 100000 && count < 500000) {
            download_count = 10;
        } else if (count >= 500000 && count < 1000000) {
            download_count = 50;
        } else if (count >= 1000000 && count < 5000000) {
            download_count = 100;
        } else if (count >= 5000000 && count < 10000000) {
            download_count = 500;
        } else if (count >= 10000000 && count < 50000000) {
            download_count = 1000;
        } else {
            download_count = 1000;
        }

        // The check uses the locale's country code. CN and TW show the bucket as is; any other
        // country shows it times ten. For example, 750000 falls in bucket 50, which prints as 50
        // in CN and as 500 elsewhere.
        String language = getResources().getConfiguration().locale.getCountry();
        if (!(language.endsWith("CN") || language.endsWith("TW"))) {
            result = String.format(getResources().getString(R.string.download_count_big),
                    download_count * 10);
        } else {
            result = String.format(getResources().getString(R.string.download_count_big),
                    download_count);
        }

        return result;
    }

    private String getAppSize(int sizeTemp) {
        // Divides by 1024 twice and keeps two decimals. For example, 1572864 gives 1.5, which
        // prints as "1.50" inside the size string.
        float size = sizeTemp / 1024f / 1024f;
        DecimalFormat df = new DecimalFormat("0.00");
        return String.format(getResources().getString(R.string.size), df.format(size));
    }

    private int getGradeResource(int score) {
        // Only multiples of 5 from 0 to 50 have their own drawable. Any other value, such as 23 or
        // 60, keeps the smart_grade_50 default.
        int resourceID = R.drawable.smart_grade_50;
        switch (score) {
            case 0:
                resourceID = R.drawable.smart_grade_0;
                break;
            case 5:
                resourceID = R.drawable.smart_grade_05;
                break;
            case 10:
                resourceID = R.drawable.smart_grade_10;
                break;
            case 15:
                resourceID = R.drawable.smart_grade_15;
                break;
            case 20:
                resourceID = R.drawable.smart_grade_20;
                break;
            case 25:
                resourceID = R.drawable.smart_grade_25;
                break;
            case 30:
                resourceID = R.drawable.smart_grade_30;
                break;
            case 35:
                resourceID = R.drawable.smart_grade_35;
                break;
            case 40:
                resourceID = R.drawable.smart_grade_40;
                break;
            case 45:
                resourceID = R.drawable.smart_grade_45;
                break;
            case 50:
                resourceID = R.drawable.smart_grade_50;
                break;
        }

        return resourceID;
    }

    /**
     * 根据屏幕尺寸，设置activity宽度和长度
     */
    private void initActivity() {
        // Sets the window to 70% of the display height and 90% of its width, truncated to whole
        // pixels. An 800x480 display gives 560 by 432. The window is fully opaque, does not dim
        // what is behind it, and is centered horizontally.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        
        attrs.height = (int) (d.getHeight() * 0.7);
        attrs.width = (int) (d.getWidth() * 0.9);
        attrs.alpha = 1;
        attrs.dimAmount = 0;
        getWindow().setAttributes(attrs);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void installApp() {

        final String fileName = getLastDownloadFileName();
        // When no file name is stored for smartID, nothing happens, although the install click
        // still finishes the activity.
        if (fileName != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean isInstallSilentSuccess = false;
                    // Models listed in isSpecialMachine skip the silent InstallAPK attempt. For
                    // those models, or when InstallAPK returns false, the system install screen
                    // opens with the file URI instead.
                    if (!isSpecialMachine(SpecialMachine.sModelName)) {
                        isInstallSilentSuccess = mPackageInstaller.InstallAPK(fileName);
                    }
                    if (!isInstallSilentSuccess) {
                        Intent apk = new Intent();
                        String uri = "file://" + fileName;
                        Uri data = Uri.parse(uri);
                        apk.setData(data);
                        apk.setAction("android.intent.action.INSTALL_PACKAGE");
                        startActivity(apk);
                    }

                }
            }).start();

        }

    }

    /**
     * Judges whether the model must not install apks silently.
     * 
     * @param model
     * @return boolean
     */
    public boolean isSpecialMachine(String model) {
        // 把有问题的模组写在此处(别忘了做好注释)
        List<String> listRestMode = Arrays.asList("M031");
        // Matches the model string exactly, case-sensitively, against the list. A null model gives
        // false.
        if (listRestMode.contains(model)) {
            return true;
        }
        return false;
    }

    public String getLastDownloadFileName() {
        // Looks up the stored file name for the current smartID, so the result depends on
        // refreshView having set that ID.
        return SmartAppManager.getInstance(this).getSmartDBManager()
                .getFileNameBySmartID(smartID);
    }
}
