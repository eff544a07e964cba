/*
 * Pairs a DownloadManager download ID with the theme package it fetches; ThemeDownloadRecevier
 * matches a completed download's ID against it to find the theme's archive name.
 */
package com.ixtanex.uhome.theme;

public class ThemeDownloadInfo {
	private long download_ID;
	private String theme_pkg_name;
	
	public ThemeDownloadInfo(){}
	public ThemeDownloadInfo(long download_ID, String theme_pkg_name){
		this.download_ID = download_ID;
		this.theme_pkg_name = theme_pkg_name;
	}
	public long getDownload_ID() {
		return download_ID;
	}
	public String getTheme_pkg_name() {
		return theme_pkg_name;
	}
	public void setDownload_ID(long download_ID) {
		this.download_ID = download_ID;
	}
	public void setTheme_pkg_name(String theme_pkg_name) {
		this.theme_pkg_name = theme_pkg_name;
	}
	
}
