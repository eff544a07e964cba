/*
 * Holds the child views of one call-log row. They are looked up once by id, when
 * GroupingListAdapter inflates the row, and then stay in the row's tag.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.R;

/**
 * The views of one call-log row, kept as the row's tag.
 */
public class ItemViews {
    public final ImageView callTypeView;
    public final TextView callerName;
    public final TextView callNumber;
    public final TextView callTime;
    public final TextView sameCallCnt;
    public final ImageView sendMsg;
    public final ImageView call;

    /**
     * Only code in the dialer package can create it. Any id that the row's layout lacks leaves its
     * field null.
     */
    ItemViews(View row) {
        callTypeView = (ImageView) row.findViewById(R.id.callType);
        callerName = (TextView) row.findViewById(R.id.callerName);
        callNumber = (TextView) row.findViewById(R.id.callNumber);
        callTime = (TextView) row.findViewById(R.id.callTime);
        sameCallCnt = (TextView) row.findViewById(R.id.sameCallCount);
        sendMsg = (ImageView) row.findViewById(R.id.send_msg);
        call = (ImageView) row.findViewById(R.id.call);
    }
}
