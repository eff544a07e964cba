/*
 * Shares the loaded pinyin table through a volatile static field, which stays null until
 * TsHanziToPinyinResource fills it. It also opens the asset stream that the load reads. The first
 * call opens resourceName and caches the stream; later calls return that same object, and a failed
 * open leaves null.
 */
package com.ixtanex.duoyinzi;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TsResourceHelper {
    public static volatile Properties unicode_pinyin_tab = null;
    private static BufferedInputStream bis = null;

    public static BufferedInputStream getTableInputStream(Context context, String resourceName) {
        AssetManager am = context.getAssets();
        if (bis == null) {
            try {
                InputStream is = am.open(resourceName);
                bis = new BufferedInputStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bis;
    }
}
