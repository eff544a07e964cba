package com.ixtanex.uhome.barui.layout.userlayout.recentapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One app of the recent-apps item: its icon over a one-line label.
 */
public class RecentAppItem extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mLabel;
    private Intent mIntent;

    public RecentAppItem(Context context, int itemHeight) {
        super(context);
        // TODO(#9): the search issue finishes the layout.
        mIcon = new ImageView(context);
        mLabel = new TextView(context);
        addView(mIcon);
        addView(mLabel);
    }

    public void setTextColor(int color) {
        mLabel.setTextColor(color);
    }

    public void setImageViewRsc(Bitmap icon) {
        mIcon.setImageBitmap(icon);
    }

    public void setNameAndIntent(String name, Intent intent) {
        mLabel.setText(name);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
