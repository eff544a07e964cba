/*
 * Runs one app search for a keyword through HttpAsyncTask as its listener: it supplies the URL,
 * parses the response body with WebSearchPullParser and forwards the result or error code to an
 * optional CallBackListener.
 */
package com.ixtanex.uhome.websearch;

import android.content.Context;

import com.ixtanex.uhome.barui.layout.userlayout.weather.CallBackListener;
import com.ixtanex.uhome.barui.layout.userlayout.weather.HttpAsyncTask;
import com.ixtanex.uhome.barui.layout.userlayout.weather.HttpTaskLisenter;

import org.apache.http.HttpResponse;

public class WebSearchRequestTask implements HttpTaskLisenter
{
	// 搜索关键字
	String mkeyword = null;
	Context mContext;

	// 异步搜索请求任务
	HttpAsyncTask httpTask;

	CallBackListener listener;

	public WebSearchRequestTask(Context context, String keyword)
	{
		mContext = context;
		httpTask = new HttpAsyncTask(mContext);
		mkeyword = keyword;
	}

	/**
	 * Set the callback listener before calling this; results or errors arriving while it is null
	 * are dropped.
	 */
	public void execute()
	{
		httpTask.setHttpTaskListener(this);
		httpTask.execute(Config.GET);

	}

	@Override
	public String generateURL()
	{
		return Config.getUrl(mkeyword, Config.ITEMS);
	}

	@Override
	public void onTaskError(int error)
	{
		if (listener != null)
		{
			listener.onError(error);
		}
	}

	@Override
	public Object onDealReceivedResponse(HttpResponse response) throws Exception
	{
		// Returns the parser's list, or null for malformed XML, as the task result; exceptions
		// from getContent leave this method.
		return WebSearchPullParser.parse(response.getEntity().getContent());
	}

	@Override
	public void onTaskCompleted(Object result)
	{
		if (listener != null)
		{
			listener.callBack(result);
		}
	}

	public void setCallBackListener(CallBackListener listener)
	{
		this.listener = listener;
	}

	public HttpAsyncTask getHttpAsyncTask()
	{
		return httpTask;
	}

}
