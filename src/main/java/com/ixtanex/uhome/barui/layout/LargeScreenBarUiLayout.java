package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.common.BaseWebView;
import com.ixtanex.uhome.barui.common.FullScreenView;
import com.ixtanex.uhome.barui.common.WebOrWgtFullScreenLayout;

/**
 * On a large screen in landscape, the half beside the bar list that shows the chosen item: the
 * Launcher puts the items' full-screen pages in here, and a touch on the list shows the page of
 * the touched item's view group.
 */
public class LargeScreenBarUiLayout extends FrameLayout {
    /** Set when a touch on the list chose the item to show. */
    public boolean isTouchRightList = false;

    public LargeScreenBarUiLayout(Context context) {
        this(context, null);
    }

    public LargeScreenBarUiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page of the item with this view group id, in place of the one shown before. */
    public void setGroupViewId(int id) {
        FullScreenView shown = getPage(id);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FullScreenView && child != shown) {
                ((FullScreenView) child).showAtOnce(false);
            }
        }
        if (shown != null && shown.getParent() == this) {
            shown.showAtOnce(true);
        }
    }

    /** The page of a view group: the built-in items' own pages, or a web item's web page. */
    private FullScreenView getPage(int id) {
        Launcher launcher = ((LauncherApplication) getContext().getApplicationContext()).getLauncher();
        switch (id) {
            case 2:
                return launcher.getCameraFullScreenView();
            case 3:
                return launcher.getNoteFullScreenView();
            case 4:
                return launcher.getCallLogFullScreenView();
            case 5:
                return launcher.getRecentAppFullScreenView();
            case 6:
                return launcher.getFlashLightFullScreenView();
            default:
                BaseWebView webView = getWebView(id);
                if (webView == null) {
                    return null;
                }
                WebOrWgtFullScreenLayout web = launcher.getWebOrWgtFullScreenLayout();
                web.setMainView(webView);
                return web;
        }
    }

    /** The web view of the weather or a web item, read by reflection as the bar reads its items. */
    private BaseWebView getWebView(int id) {
        DragListAdapter adapter = (DragListAdapter) ((LauncherApplication) getContext()
                .getApplicationContext()).getDragListView().getAdapter();
        int position = adapter.getPositionOfViewGroupId(id);
        if (position < 0) {
            return null;
        }
        View item = adapter.getViewGroup(position);
        try {
            return (BaseWebView) item.getClass().getMethod("getWebView").invoke(item);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
