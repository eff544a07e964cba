/*
 * Static, process-wide list of theme downloads that ThemeDownloadRecevier matches and removes.
 */
package com.ixtanex.uhome.theme;

import java.util.ArrayList;
import java.util.List;

public class ThemeDownloadManager {
	public static List<ThemeDownloadInfo> sThemeDownloadInfos = new ArrayList<ThemeDownloadInfo>();
}
