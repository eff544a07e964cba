package com.ixtanex.uhome.barui.layout.userlayout.recentapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One app of the recent-apps item: its icon over a one-line label. Sizes come from itemHeight,
 * as in dialer/CallLogIconView: a square icon of half the height less 10px, a label row of a
 * sixth of it.
 */
public class RecentAppItem extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mLabel;
    private Intent mIntent;

    public RecentAppItem(Context context, int itemHeight) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mIcon, new LayoutParams(itemHeight / 2 - 10, itemHeight / 2 - 10));
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mLabel.setTextSize(11);
        mLabel.setEllipsize(TextUtils.TruncateAt.END);
        mLabel.setMaxLines(1);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, (itemHeight / 2) / 3));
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
