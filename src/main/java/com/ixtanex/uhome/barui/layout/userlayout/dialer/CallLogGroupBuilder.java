/*
 * Walks a call-log cursor once, in its order, and splits it into runs of next-to-next rows that
 * share a number and whose types GetCallLog.isCallTypeSame accepts as the same. Each run of two or
 * more rows goes to the GroupCreator as its start position and size, always unexpanded.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.database.Cursor;
import android.provider.CallLog.Calls;

/**
 * Finds the runs of calls of one number whose types match, and reports each run of more than one
 * call as a group.
 */
public class CallLogGroupBuilder {
    /** Receives the groups found. */
    public interface GroupCreator {
        void addGroup(int cursorPosition, int size, boolean expanded);
    }

    private final GroupCreator mGroupCreator;

    public CallLogGroupBuilder(GroupCreator groupCreator) {
        mGroupCreator = groupCreator;
    }

    /**
     * Moves the cursor itself and leaves it on its last row, so callers must re-position it before
     * reading.
     */
    public void addGroups(Cursor cursor) {
        int count = cursor.getCount();
        if (count == 0) {
            return;
        }
        int numberColumn = cursor.getColumnIndex(Calls.NUMBER);
        int typeColumn = cursor.getColumnIndex(Calls.TYPE);
        int groupStart = 0;
        cursor.moveToFirst();
        String groupNumber = cursor.getString(numberColumn);
        int groupType = cursor.getInt(typeColumn);
        for (int i = 1; i < count; i++) {
            cursor.moveToPosition(i);
            String number = cursor.getString(numberColumn);
            int type = cursor.getInt(typeColumn);
            // A run whose number is null never matches, so every call without a number stands
            // alone.
            boolean same = groupNumber != null && groupNumber.equals(number)
                    && GetCallLog.isCallTypeSame(groupType, type);
            if (!same) {
                addGroup(groupStart, i - groupStart);
                groupStart = i;
                groupNumber = number;
                groupType = type;
            }
        }
        // The loop closes runs only when a new one starts, so the last run is closed here. For
        // example, the numbers A, A, B, A report one group (0, 2) and leave B and the final A
        // standalone.
        addGroup(groupStart, count - groupStart);
    }

    private void addGroup(int start, int size) {
        if (size > 1) {
            mGroupCreator.addGroup(start, size, false);
        }
    }
}
