/*
 * Keeps a process-wide Context and turns icon keys and folder names into bitmaps and folder ids.
 * getInstance stores the context and, on first call only, loads a name-to-id properties file from
 * assets. getIconByName asks the preference provider for an icon file name, then takes a themed
 * bitmap from ThemeUtil or decodes a density-specific PNG from assets. Every static method reads
 * mContext, and getFolderIdByName reads mFolderPreProps, so getInstance must run first.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.ixtanex.uhome.preference.PreferencesProvider;
import com.ixtanex.uhome.theme.ThemeUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UThemeResource {
	private static UThemeResource sInstance = null;
	/**
	 * Filled from the theme_folder_mapping.txt asset; its values are what getFolderIdByName
	 * returns.
	 */
	private static Properties mFolderPreProps = null;
	private static Context mContext = null;
	private static final String THEME_FOLDER_MAPPING = "theme_folder_mapping.txt";
	public final String FOLDER_ID_1 = "1";
	public final String FOLDER_ID_2 = "2";

	public static synchronized UThemeResource getInstance(Context context) {
		// The context is replaced on every call, even when the instance already exists, so the
		// static helpers always use the most recent caller's context.
		UThemeResource.mContext = context;
		if (sInstance == null) {
			sInstance = new UThemeResource();
			// init
			initIconRecourceProperties();

		}
		return sInstance;
	}

	/**
	 * Returns null when the key has no icon name or the name does not end in "png". On a
	 * non-default theme it also returns null for any name other than the four handled below.
	 */
	public static Bitmap getIconByName(String key, int densityDpi) {
		String iconName = PreferencesProvider.Interface.Icons
				.getPreBuildIcon(mContext, key);
		Bitmap bitmap = null;
		if (iconName != null) {
			if (iconName.endsWith("png")) {
				// On a non-default theme the asset folders are never read, so only these four
				// names give a bitmap.
				if (!ThemeUtil.currentThemeIsDefault(mContext)) {
					if (iconName.equals("icon4_dialer.png")) {
						bitmap = ThemeUtil.getDialerIcon(mContext);
					} else if (iconName.equals("icon4_contacts.png")) {
						bitmap = ThemeUtil.getContatcIcon(mContext);
					} else if (iconName.equals("icon4_messaging.png")) {
						bitmap = ThemeUtil.getMmsIcon(mContext);
					} else if (iconName.equals("icon4_browser.png")) {
						bitmap = ThemeUtil.getBrowserIcon(mContext);
					}
				} else {
					// DENSITY_XHIGH is 320, so 240 dpi reads from "hdpi/", while 320 or 480 dpi
					// read from "xhdpi/".
					String prePath = densityDpi < DisplayMetrics.DENSITY_XHIGH ? "hdpi/" : "xhdpi/";
					BufferedInputStream bi = getAssetInputStream(prePath + iconName);
					bitmap = BitmapFactory.decodeStream(bi);
					if (bi != null) {
						try {
							bi.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * Returns null for a name the mapping file does not contain.
	 */
	public static String getFolderIdByName(String name) {
		return mFolderPreProps.getProperty(name);
	}

	/**
	 * Loads into the existing Properties object, so keys read again overwrite earlier values and
	 * keys missing from the file stay. A read error is only logged.
	 */
	public static synchronized void initIconRecourceProperties() {

		if (mFolderPreProps == null) {
			mFolderPreProps = new Properties();
		}
		BufferedInputStream bi = getAssetInputStream(THEME_FOLDER_MAPPING);
		try {
			mFolderPreProps.load(bi);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bi != null) {
				try {
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the asset cannot be opened, after logging the error. Otherwise the caller
	 * owns the stream and must close it, as both callers above do.
	 */
	public static BufferedInputStream getAssetInputStream(String name) {
		AssetManager am = mContext.getAssets();
		InputStream in;
		BufferedInputStream bi = null;
		try {
			in = am.open(name);
			bi = new BufferedInputStream(in);
		} catch (IOException e) {

			e.printStackTrace();
		}
		return bi;
	}
}
