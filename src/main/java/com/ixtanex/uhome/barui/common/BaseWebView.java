package com.ixtanex.uhome.barui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web page of a web bar item. The page runs its scripts and opens its links in this view.
 */
public class BaseWebView extends WebView {
    /** Loads the page from webUrl. */
    public static final int TYPE_WEB = 0;
    /** Loads the local index.html of an unzipped wgt. */
    public static final int TYPE_WGT = 1;

    private String mUrl;
    private boolean mSupportSlide;
    private int mWebViewType;

    public BaseWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebViewType(TYPE_WEB);
    }

    public void setLoadUrl(String url) {
        mUrl = url;
        loadUrl(url);
    }

    /** Whether the page keeps horizontal swipes instead of closing on them. */
    public void setIsSurpportSlide(boolean supportSlide) {
        mSupportSlide = supportSlide;
    }

    public boolean isSurpportSlide() {
        return mSupportSlide;
    }

    /** Only a wgt's page, which is a local file, may read files. */
    public void setWebViewType(int type) {
        mWebViewType = type;
        getSettings().setAllowFileAccess(mWebViewType == TYPE_WGT);
    }

    public void reLoad() {
        if (mUrl != null) {
            loadUrl(mUrl);
        }
    }
}
