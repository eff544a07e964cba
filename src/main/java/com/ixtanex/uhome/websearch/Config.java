/*
 * Builds the app-search GET URL for a keyword and result count.
 */
package com.ixtanex.uhome.websearch;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Config
{
	/**
	 * You can request "GET" or "POST"(not use). like type name.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	public static final String GET_WEB_SEARCH_URL = "http://m.baidu.com/api?action=search&from=YOUR_FROM_ID&token=YOUR_TOKEN&type=app&word=";
	/**
	 * 每次搜索请求的结果数
	 */
	public static final int ITEMS = 5;

	/**
	 * The keyword is UTF-8 URL-encoded, so "a b" with 5 items ends the URL in word=a+b&rn=5&pn=0,
	 * always asking for the first page.
	 */
	public static String getUrl(String keyword, int items)
	{
		String ret = GET_WEB_SEARCH_URL;
		try
		{
			ret += URLEncoder.encode(keyword, "UTF-8");
			ret += "&rn=" + items + "&pn=0";
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
}
