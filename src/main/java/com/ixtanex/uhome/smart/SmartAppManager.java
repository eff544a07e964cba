package com.ixtanex.uhome.smart;

import android.content.Context;
import android.graphics.drawable.Drawable;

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

    public static synchronized SmartAppManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmartAppManager(context);
        }
        return sInstance;
    }

    public SmartDBManager getSmartDBManager() {
        return mSmartDBManager;
    }

    /** The icon of the APK at apkPath. */
    public Drawable getAppIcon(String apkPath) {
        // TODO(#14)
        return null;
    }

    public void setSmartVersionCode() {
        // TODO(#14)
    }
}
