package com.ixtanex.uhome.smart;

import android.content.Context;

/**
 * The ts_smartapp table of the recommended apps.
 */
public class SmartDBManager {
    private final Context mContext;

    SmartDBManager(Context context) {
        mContext = context;
    }

    public SmartAppInfo getSmartAppInfoBySmartID(int smartID) {
        // TODO(#14)
        return null;
    }

    public String getFileNameBySmartID(int smartID) {
        // TODO(#14)
        return null;
    }

    public void updateActionNextBySmartID(int smartID, int action) {
        // TODO(#14)
    }

    public void deleteSmartAppInfoBySmartID(int smartID) {
        // TODO(#14)
    }
}
