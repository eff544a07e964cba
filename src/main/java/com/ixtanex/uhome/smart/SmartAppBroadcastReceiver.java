/*
 * Handles package-added and package-removed broadcasts. When a package is added, it rebroadcasts
 * LOTTERY_SINA_INSTALLED if the package name matches a fixed value. It also increments a counter
 * in the egg_info preferences, records the package name, and deletes that package's cached
 * download under .Uhome. When a package is removed, it clears the recorded name.
 */
package com.ixtanex.uhome.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class SmartAppBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = Contants.LOG_TAG;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (packageName.equals("com.sina.weibo")) {
            	Log.e("devlog", "LotteryDetailActivity.WEIBO_PACKAGE");
                Intent sinaInstallIntent = new Intent(Contants.LOTTERY_SINA_INSTALLED);
                context.sendBroadcast(sinaInstallIntent);
            }
            mSharedPreferences = context.getSharedPreferences(Contants.EGG_PREF, Context.MODE_PRIVATE);
            int flag = mSharedPreferences.getInt(Contants.HAS_NEW_APP_FROM_SERVER_INSTALLED, 0);
            flag += 1;
            // The counter starts from a default of 0 and runs 1 to 99. Reaching 100 resets it to
            // 1, so after the first install it never reads 0 again.
            if (flag == 100) {
                flag = 1;
            }
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putString(Contants.LAST_INSTALL_PKG_NAME, packageName);
            edit.putInt(Contants.HAS_NEW_APP_FROM_SERVER_INSTALLED, flag);
            edit.commit();
            String filePath = Environment.getExternalStorageDirectory() + "/.Uhome/" + packageName;
            Util.deleteFile(new File(filePath));
            
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            mSharedPreferences = context.getSharedPreferences(Contants.EGG_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            // Clears the recorded name for any removed package, whether or not it was the last one
            // installed.
            edit.putString(Contants.LAST_INSTALL_PKG_NAME, null);
            edit.commit();
        }
    }
}
