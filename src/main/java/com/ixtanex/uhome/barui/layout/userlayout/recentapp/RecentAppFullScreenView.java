package com.ixtanex.uhome.barui.layout.userlayout.recentapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;

import com.ixtanex.uhome.barui.common.FullScreenView;

/**
 * The recent-apps item's full-screen page: the recent or most used apps, and the switch between
 * the two.
 */
public class RecentAppFullScreenView extends FullScreenView {
    private static final String TAG = "RecentAppFullScreenView";

    public RecentAppFullScreenView(Context context) {
        this(context, null);
    }

    public RecentAppFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentAppFullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void refreshList() {
        // TODO(#9)
    }

    /** Starts intent in a new task; a missing activity is logged, not thrown. */
    public static void startActivitySafely(Context context, Intent intent, String tag) {
        if (intent == null) {
            return;
        }
        try {
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Unable to launch " + tag + " intent=" + intent, e);
        }
    }
}
