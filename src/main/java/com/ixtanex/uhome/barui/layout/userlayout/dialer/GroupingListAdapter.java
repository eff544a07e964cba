/*
 * Maps a cursor to list rows, folding each group of rows into one row. changeCursor runs the
 * subclass's addGroups, which calls addGroup back for each group. It then merges those groups with
 * the cursor rows into mPositions, one {cursor position, size} pair per list row. getView moves
 * the cursor to a row's pair and binds it as a group view or a standalone view.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanex.uhome.R;

import java.util.ArrayList;

/**
 * A list over a cursor in which runs of rows show as one group row. Rows that no group holds
 * show alone.
 */
public abstract class GroupingListAdapter extends BaseAdapter {
    private final Context mContext;
    private Cursor mCursor;
    /** Per list position: the cursor position, and the group size (1 for a standalone row). */
    private final ArrayList<int[]> mPositions = new ArrayList<int[]>();
    /**
     * Holds the {start, size} pairs as addGroup received them. The expanded flag is not kept, so
     * getView always binds groups unexpanded.
     */
    private final ArrayList<int[]> mGroups = new ArrayList<int[]>();

    public GroupingListAdapter(Context context) {
        mContext = context;
    }

    /** Finds the groups of the cursor, calling addGroup for each. */
    protected abstract void addGroups(Cursor cursor);

    protected abstract void bindStandAloneView(View view, Context context, Cursor cursor);

    protected abstract void bindGroupView(View view, Context context, Cursor cursor, int groupSize,
            boolean expanded);

    /**
     * Groups must arrive in rising cursor position and must not overlap, because changeCursor
     * matches them against the rows one after another.
     */
    public void addGroup(int cursorPosition, int size, boolean expanded) {
        mGroups.add(new int[] {cursorPosition, size});
    }

    /**
     * The adapter owns the cursor: the previous one is closed here, so callers must not use it
     * afterwards. Passing the current cursor again does nothing and does not rebuild the groups.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        mGroups.clear();
        mPositions.clear();
        if (cursor != null) {
            addGroups(cursor);
            int group = 0;
            for (int i = 0; i < cursor.getCount(); i++) {
                // For example, 5 rows with one group {1, 3} give the list rows {0,1}, {1,3} and
                // {4,1}. Skipping size − 1 rows, plus the loop's own step, lands on row 4.
                if (group < mGroups.size() && mGroups.get(group)[0] == i) {
                    mPositions.add(new int[] {i, mGroups.get(group)[1]});
                    i += mGroups.get(group)[1] - 1;
                    group++;
                } else {
                    mPositions.add(new int[] {i, 1});
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPositions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the adapter's own cursor, moved to the row's first cursor position. Any later
        // move of that cursor changes what the caller reads.
        if (mCursor == null || !mCursor.moveToPosition(mPositions.get(position)[0])) {
            return null;
        }
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.ts_bar_call_log, parent, false);
            // The tag keeps the looked-up child views with the row, so a recycled row needs no new
            // searches.
            view.setTag(new ItemViews(view));
        }
        int[] entry = mPositions.get(position);
        mCursor.moveToPosition(entry[0]);
        // A size above 1 means a folded group, whose first call sits at the cursor position.
        if (entry[1] > 1) {
            bindGroupView(view, mContext, mCursor, entry[1], false);
        } else {
            bindStandAloneView(view, mContext, mCursor);
        }
        return view;
    }
}
