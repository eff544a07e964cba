/*
 * Builds the wallpaper listing URLs for a page number, with the small-picture variant adding the
 * icon flag.
 */
package com.ixtanex.uhome.wallpaper;

public class Config {
	
	public static final String LIGHTLAUNCHER_KEYWORD = "lightlauncher";
	
	public static final String WALLPAPER_URL = "http://store.example/wallpaper/?keyword=";
	public static final String WEB_SMALL_PIC_URL = "&icon=1";
	
	/**
	 * 最多显示多少张图片
	 */
	public static final int MAX_WEB_PIC_NUMBER = 32;
	public static final int WEB_PIC_SHOW_NUMBER = 4;
	public static final int WEB_PIC_FIRST_SHOW_NUMBER = WEB_PIC_SHOW_NUMBER;
	
	
	
	/**
	 * For pagenum 2 the result ends in ?keyword=lightlauncher&flag=2.
	 */
	public static String getWallpaperUrl(int pagenum)
	{
		String ret;
		ret = WALLPAPER_URL + LIGHTLAUNCHER_KEYWORD;
		ret += "&flag=" + pagenum;
		
		return ret;
	}
	
	/**
	 * Same as getWallpaperUrl with &icon=1 appended, so page 2 ends in &flag=2&icon=1.
	 */
	public static String getSmallWallpaperUrl(int pagenum)
	{
		String ret;
		ret = WALLPAPER_URL + LIGHTLAUNCHER_KEYWORD;
		ret += "&flag=" + pagenum;
		ret += WEB_SMALL_PIC_URL;
		return ret;
	}
}
