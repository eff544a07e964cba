/*
 * Fetches weather data for one city through an HttpAsyncTask, with this object as that task's
 * listener. execute resolves the city's URL, and generateURL hands that URL back to the task.
 * WeatherPullParser turns the HTTP response into a result for that city. Results and error status
 * codes are passed on to the CallBackListener when one is set.
 */
package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;

import org.apache.http.HttpResponse;

public class WeatherRequestTask implements HttpTaskLisenter {
	HttpAsyncTask httpTask;
	Context mContext;
	CallBackListener listener;
	String url;
	String mCityName;

	public WeatherRequestTask(Context context, String cityName) {
		mContext = context;
		httpTask = new HttpAsyncTask(mContext);
		mCityName = cityName;
	}

	public void execute() {
		// The URL is resolved here rather than in the constructor, so generateURL returns null
		// until execute has run.
		url = ToolUtils.getUrlByProvince(mCityName);
		httpTask.setHttpTaskListener(this);
		httpTask.execute(HttpAsyncTask.METHOD_GET);
	}

	@Override
	public String generateURL() {
		return url;
	}

	@Override
	public void onTaskError(int status) {
		if (listener != null) {
			listener.onError(status);
		}
	}

	@Override
	public Object onDealReceivedResponse(HttpResponse response) throws Exception {
		return WeatherPullParser.parse(response, mCityName);
	}

	@Override
	public void onTaskCompleted(Object result) {
		if (listener != null) {
			listener.callBack(result);
		}
	}
	
	public void setCallBackListener(CallBackListener listener) {
		this.listener = listener;
	}

}
