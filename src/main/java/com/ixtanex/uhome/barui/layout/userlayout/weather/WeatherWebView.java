package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;

import com.ixtanex.uhome.barui.common.BaseWebView;

public class WeatherWebView extends BaseWebView {
	private boolean mNeedRefreshWebHomePage = false;
	private ReloadCallback mReloadCallback = null;
	
	public WeatherWebView(Context context) {
		super(context);
	}

	public ReloadCallback getReloadCallback() {
		return mReloadCallback;
	}

	public void setReloadCallback(ReloadCallback mReloadCallback) {
		this.mReloadCallback = mReloadCallback;
	}
	
	@Override
	public void reLoad() {
		doLoadCallBack();
		super.reLoad();
	}

	private void doLoadCallBack() {
		if (mReloadCallback != null) {
			mReloadCallback.reloadCallback();
		}
	}
	
	public void loadCallBack() {
		doLoadCallBack();
		mNeedRefreshWebHomePage = true;
	}
	
	public void dealwithCurrentPage() {
		if (mNeedRefreshWebHomePage) {
			mNeedRefreshWebHomePage = false;
			reLoad();
		} else {
			scrollTo(0, 0);
		}
	}
}
