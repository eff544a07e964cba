package com.ixtanex.uhome;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Application icons drawn at the launcher's icon size, kept by component.
 */
public class IconCache {
    private final Context mContext;
    private final PackageManager mPackageManager;
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<ComponentName, Bitmap>();
    private Bitmap mDefaultIcon;

    public IconCache(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
    }

    /** The icon of the activity that the intent resolves to, or the default icon. */
    public synchronized Bitmap getIcon(Intent intent) {
        ResolveInfo info = intent == null ? null : mPackageManager.resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return getDefaultIcon();
        }
        ComponentName component = new ComponentName(info.activityInfo.packageName,
                info.activityInfo.name);
        Bitmap icon = mCache.get(component);
        if (icon == null) {
            icon = Utilities.createIconBitmap(info.loadIcon(mPackageManager), mContext);
            mCache.put(component, icon);
        }
        return icon;
    }

    /** Forgets the icons of a package, so that they are loaded again. */
    public synchronized void remove(String packageName) {
        mCache.keySet().removeIf(component -> component.getPackageName().equals(packageName));
    }

    public synchronized void flush() {
        mCache.clear();
    }

    private Bitmap getDefaultIcon() {
        if (mDefaultIcon == null) {
            Drawable d = mPackageManager.getDefaultActivityIcon();
            mDefaultIcon = Utilities.createIconBitmap(d, mContext);
        }
        return mDefaultIcon;
    }
}
