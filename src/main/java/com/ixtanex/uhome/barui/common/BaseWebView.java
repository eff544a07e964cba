package com.ixtanex.uhome.barui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web page of a web bar item.
 */
public class BaseWebView extends WebView {
    /** Loads the page from webUrl. */
    public static final int TYPE_WEB = 0;
    /** Loads the local index.html of an unzipped wgt. */
    public static final int TYPE_WGT = 1;

    private String mUrl;
    private boolean mSupportSlide;
    private int mWebViewType = TYPE_WEB;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void setWebViewType(int type) {
        mWebViewType = type;
    }

    public void reLoad() {
        if (mUrl != null) {
            loadUrl(mUrl);
        }
    }
}
