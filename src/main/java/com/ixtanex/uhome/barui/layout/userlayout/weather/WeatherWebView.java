package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtanex.uhome.barui.common.BaseWebView;

public class WeatherWebView extends BaseWebView {
	private boolean mNeedRefreshWebHomePage = false;
	private ReloadCallback mReloadCallback = null;
	
	public WeatherWebView(Context context) {
		super(context);
		// A link or a redirect takes the page off its home page: the bar refreshes, and the page
		// goes home again when it is next opened (dealwithCurrentPage).
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadCallBack();
				return false;
			}
		});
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
