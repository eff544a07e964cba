package com.ixtanex.uhome.smart;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ixtanex.uhome.update.utils.UpdateUtil;

/**
 * The smart-app widget's data: the recommended app and its files.
 */
public class SmartAppManager {
    private static SmartAppManager sInstance;

    private final Context mContext;
    private final SmartDBManager mSmartDBManager;

    private SmartAppManager(Context context) {
        mContext = context.getApplicationContext();
        mSmartDBManager = new SmartDBManager(mContext);
    }

    /** The manager of the running application; a new application gets a new one. */
    public static synchronized SmartAppManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SmartAppManager(context);
        }
        return sInstance;
    }

    public SmartDBManager getSmartDBManager() {
        return mSmartDBManager;
    }

    /** The icon of the APK at apkPath, or null when that is no APK. */
    public Drawable getAppIcon(String apkPath) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        // The icon is read from the archive itself, which is not installed.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo.loadIcon(pm);
    }

    /** Records the app's version at which the user removed the smart-app widget. */
    public void setSmartVersionCode() {
        mContext.getSharedPreferences(Contants.EGG_PREF, Context.MODE_PRIVATE).edit()
                .putInt(Contants.SMART_VERSION_CODE, UpdateUtil.getVersion(mContext)).commit();
    }
}
