package com.ixtanex.uhome.barui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixtanex.uhome.barui.layout.userlayout.weather.WeatherWebView;

/**
 * The full-screen page that shows a web bar item's page.
 */
public class WebOrWgtFullScreenLayout extends FullScreenView {
    private BaseWebView mMainView;

    public WebOrWgtFullScreenLayout(Context context) {
        this(context, null);
    }

    public WebOrWgtFullScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebOrWgtFullScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows webView as the page, in place of the one shown before. */
    public void setMainView(BaseWebView webView) {
        if (mMainView == webView) {
            return;
        }
        if (mMainView != null) {
            removeView(mMainView);
        }
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        mMainView = webView;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The weather page shows its home page from the top each time it is opened. */
    @Override
    protected void onOpen() {
        if (mMainView instanceof WeatherWebView) {
            ((WeatherWebView) mMainView).dealwithCurrentPage();
        }
    }
}
