/*
 * Holds one web wallpaper's small and large image URLs, its loaded bitmap, the view showing it and
 * its position number.
 */
package com.ixtanex.uhome.wallpaper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class WebWallpaperInfo {

	public String samllPicDownloadUrl = null;
	public String bigPicDownloadUrl = null;
	public Bitmap bitmap = null;
	public ImageView imageView = null;
	public int number = 0;
	public Boolean change = false;

	public WebWallpaperInfo() {

	}

	public WebWallpaperInfo(String surl, String burl, Bitmap bt, int num) {
		samllPicDownloadUrl = surl;
		bigPicDownloadUrl = burl;
		bitmap = bt;
		number = num;
	}

	/**
	 * Drops the URL, bitmap and view references but keeps number and change.
	 */
	public void cleanup() {
		samllPicDownloadUrl = null;
		bigPicDownloadUrl = null;
		bitmap = null;
		imageView = null;
	}

}
