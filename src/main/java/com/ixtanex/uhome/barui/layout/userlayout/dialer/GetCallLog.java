/*
 * Reads the device call log and contacts through the content resolver and offers two views of
 * recent calls. getAllCallLog copies every call row into an in-memory cursor and fills the
 * cached-name column from the static number-to-name map built by getAllNameAndNumber, matching
 * numbers with PhoneNumberUtils.compare. queryCallLog instead rebuilds the instance list
 * callInfoOfBar, newest first, and folds adjacent rows with the same number and a compatible call
 * type into one entry. It stops once QUERY_MAX_CALL_CNT entries exist, and each new entry gets a
 * name and caller photo from per-number contacts queries. numberForName and contactName are
 * static, so every instance shares them, and isContainsKey passes its match back through
 * contactName.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.ixtanex.uhome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GetCallLog {

    private static final String TAG = "Light launcher " + GetCallLog.class.getName();
    /**
     * Upper bound on distinct entries in callInfoOfBar; setCallInfo stops reading rows as soon as
     * the list reaches this size.
     */
    public static final int QUERY_MAX_CALL_CNT = 2;

    private static final String[] PHONE_NUMBER_NAME_KEY = { Phone.NUMBER, Phone.DISPLAY_NAME };

    /**
     * Newest calls first, so setCallInfo groups the latest calls and can stop early.
     */
    public static final String QUERY_ORDER = "date DESC";

    private static final int PRIVATENUM_ID = R.string.private_num;
    private static final int PAYPHONE_ID = R.string.payphone;
    private static final int UNKNOW_ID = R.string.unknown;

    public static final int INSERT_CALL_LOG_TO_LIST = 1;
    public static final int UPDATE_CALL_LOG_TO_LIST = 2;

    /**
     * Filled by getAllNameAndNumber with each raw contact number mapped to a display name; when a
     * number string repeats, the later name overwrites the earlier one.
     */
    private static HashMap<String, String> numberForName = new HashMap<String, String>();

    /**
     * Out-value of isContainsKey, set to the matched name on success; getAllCallLog resets it to
     * "" after each row.
     */
    private static String contactName = "";

    /**
     * Grouped recent calls, newest first, rebuilt by queryCallLog and handed out as-is by
     * getCallInfo.
     */
    private List<CallInfo> callInfoOfBar = new ArrayList<CallInfo>();

    private Context mContext = null;

    /**
     * This column order fixes the row layout getAllCallLog builds: 0 id, 1 date, 2 number, 3 type,
     * 4 name, 5 photo id.
     */
    private String[] CALLS_KEY = new String[] { Calls._ID, Calls.DATE, Calls.NUMBER, Calls.TYPE,
            Calls.CACHED_NAME, Calls.CACHED_PHOTO_ID };

    /**
     * One grouped call-log entry. sameCallCnt starts at 1 and rises for each following row merged
     * into it, and position is the running row index of its first row.
     */
    class CallInfo {
        private int sameCallCnt = 1;
        private int position = 0;
        private long date = 0L;
        private String name = "";
        private String number = "";
        private int type = -1;
        private long photo_id = -1L;
        private Bitmap callerPhoto = null;

        public void setSameCallCnt(int sameCallCnt) {
            this.sameCallCnt = sameCallCnt;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setPhotoId(long photo_id) {
            this.photo_id = photo_id;
        }

        public void setCallerPhoto(Bitmap callerPhoto) {
            this.callerPhoto = callerPhoto;
        }

        public int getSameCallCnt() {
            return sameCallCnt;
        }

        public int getPosition() {
            return position;
        }

        public long getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public int getType() {
            return type;
        }

        public long getPhotoId() {
            return photo_id;
        }

        public Bitmap getCallerPhoto() {
            return callerPhoto;
        }
    }

    public GetCallLog(Context context) {
        mContext = context;
    }

    /**
     * Returns null when there is no resolver, and the raw query cursor (null or empty) when there
     * are no rows; otherwise it returns a MatrixCursor copy. The caller must close whichever
     * cursor it receives.
     */
    public Cursor getAllCallLog(Context context) {
        if (null == context || null == context.getContentResolver()) {
            return null;
        }
        // Refreshes the static contact map before any row is matched against it.
        getAllNameAndNumber(context);

        Cursor c = null;
        try {
            c = context.getContentResolver().query(Calls.CONTENT_URI, CALLS_KEY, null, null,
                    QUERY_ORDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MatrixCursor cursor = new MatrixCursor(CALLS_KEY);
        if (null == c || 0 == c.getCount()) {
            // nothing to convert: hand back the raw query result
            return c;
        }

        long sTime = System.currentTimeMillis();

        Object[] tmpCall = null;
        // Per-call cache, so each number string that matches is looked up in the full contact map
        // only once; misses are not cached, so an unknown number is scanned again on every row.
        HashMap<String, String> foundNumberForName = new HashMap<String, String>();
        while (c.moveToNext()) {
            tmpCall = new Object[CALLS_KEY.length];
            tmpCall[0] = c.getInt(c.getColumnIndex(Calls._ID));
            tmpCall[1] = c.getLong(c.getColumnIndex(Calls.DATE));
            String number = c.getString(c.getColumnIndex(Calls.NUMBER));
            tmpCall[2] = number;
            tmpCall[3] = c.getInt(c.getColumnIndex(Calls.TYPE));
            String name = "";
            // Example: with three calls from the same number string, the first row scans
            // numberForName and caches the name, and the next two rows read it from
            // foundNumberForName.
            if (foundNumberForName.containsKey(number))
                name = foundNumberForName.get(number);
            else {
                if (isContainsKey(number)) {
                    name = contactName;
                    foundNumberForName.put(number, contactName);
                }
            }
            tmpCall[4] = name;
            tmpCall[5] = c.getLong(c.getColumnIndex(Calls.CACHED_PHOTO_ID));
            cursor.addRow(tmpCall);
            // Clears the shared out-value after each row.
            contactName = "";
        }
        long eTime = System.currentTimeMillis();
        Log.e(TAG, "Found name for number total time = " + (eTime - sTime));
        foundNumberForName.clear();
        // Only the provider cursor is closed here; the MatrixCursor copy goes back open.
        closeCursor(c);
        return cursor;
    }

    /**
     * Scans every contact number and stops at the first one that PhoneNumberUtils.compare treats
     * as equal. The name is delivered through contactName, not the return value, so callers must
     * read contactName right after a true result. If several keys match loosely, the HashMap
     * iteration order decides which one wins.
     */
    private boolean isContainsKey(String number) {
        if (null == numberForName || 0 == numberForName.size())
            return false;
        Iterator it = numberForName.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (PhoneNumberUtils.compare(key, number)) {
                contactName = numberForName.get(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the whole call log with all columns and counts rows whose type is missed and whose
     * "new" column is 1. Returns 0 when there is no context, resolver or cursor.
     */
    public int queryMissCallAndNotReadCnt() {
        Cursor c = null;
        int ret = 0;

        if ((mContext != null) && (null != mContext.getContentResolver())) {
            c = mContext.getContentResolver().query(Calls.CONTENT_URI, null, null, null, null);
        }

        if (c != null) {
            while (c.moveToNext()) {
                boolean isMissCall = (c.getInt(c.getColumnIndex(Calls.TYPE)) == Calls.MISSED_TYPE);
                boolean isNew = (c.getInt(c.getColumnIndex("new")) == 1);
                if (isMissCall && isNew) {
                    ret++;
                }
            }
            closeCursor(c);
        }
        return ret;
    }

    /**
     * A null query result leaves the previous list untouched, while an empty result clears it.
     */
    public void queryCallLog() {
        Cursor c = null;
        if ((mContext != null) && (null != mContext.getContentResolver())) {
            c = mContext.getContentResolver().query(Calls.CONTENT_URI, CALLS_KEY, null, null,
                    QUERY_ORDER);
        }
        if (c != null) {
            callInfoOfBar.clear();
            analyseQueryResult(c);
        }
    }

    private void analyseQueryResult(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            closeCursor(cursor);
            return;
        }

        setCallInfo(cursor, 0);
        closeCursor(cursor);
    }

    /**
     * Hands each row and its running index to initCallList until the list holds QUERY_MAX_CALL_CNT
     * entries. Example with a limit of 2 and rows A-incoming, A-outgoing, B-missed, C: entry A
     * gets count 2 at position 0, then entry B is added at position 2. The loop breaks there, so C
     * is never read.
     */
    private void setCallInfo(Cursor cursor, int position) {
        // moveToFirst ignores where the cursor was, so the scan always starts at the newest row.
        cursor.moveToFirst();
        int inPosition = position;

        ++inPosition;
        initCallList(cursor, position);
        if (callInfoOfBar.size() == QUERY_MAX_CALL_CNT) {
            return;
        }

        while (cursor.moveToNext()) {
            position = inPosition;
            ++inPosition;
            // A merged row never grows the list, so the size check is skipped for it.
            if (initCallList(cursor, position)) {
                continue;
            }
            if (callInfoOfBar.size() == QUERY_MAX_CALL_CNT) {
                break;
            }
        }

    }

    /**
     * Compares the row only with the last entry, so the same number separated by another call
     * starts a new entry. Returns true when the row was merged, raising that entry's count, and
     * false when a new entry was appended; each new entry costs extra contacts queries for its
     * name and photo.
     */
    private boolean initCallList(Cursor c, int position) {
        long date = c.getLong(c.getColumnIndex(Calls.DATE));
        String number = c.getString(c.getColumnIndex(Calls.NUMBER));
        int type = c.getInt(c.getColumnIndex(Calls.TYPE));
        long photoId = c.getLong(c.getColumnIndex(Calls.CACHED_PHOTO_ID));

        boolean isSameRecord = false;
        boolean add = false;

        if (callInfoOfBar.size() == 0) {
            isSameRecord = false;
            add = true;
        } else {
            int size = callInfoOfBar.size();
            CallInfo tmpCallInfo = callInfoOfBar.get(size - 1);
            String previousNumber = tmpCallInfo.getNumber();
            int previousType = tmpCallInfo.getType();
            // Numbers are compared as exact strings here, unlike the loose PhoneNumberUtils
            // matching used for names.
            if (previousNumber.equals(number) && isCallTypeSame(previousType, type))
                isSameRecord = true;

            if (isSameRecord) {
                add = false;
                tmpCallInfo.setSameCallCnt(tmpCallInfo.getSameCallCnt() + 1);
            } else
                add = true;
        }

        if (add) {
            CallInfo tmpCall = new CallInfo();
            tmpCall.setPosition(position);
            tmpCall.setDate(date);
            tmpCall.setNumber(number);
            tmpCall.setName(getNameFromNumber(mContext, number));
            tmpCall.setType(type);
            tmpCall.setPhotoId(photoId);
            tmpCall.setCallerPhoto(getCallerPhoto(mContext, photoId, number));
            callInfoOfBar.add(tmpCall);
        }
        return isSameRecord;
    }

    /**
     * here we will treat incoming call type and outgoing call type same.
     */
    public static boolean isCallTypeSame(int original, int current) {
        // Equal types always match; otherwise both must be incoming or outgoing. An incoming call
        // followed by an outgoing one therefore merges, while a missed call next to an incoming
        // one does not.
        return ((original == current) || ((original == Calls.INCOMING_TYPE || original == Calls.OUTGOING_TYPE) && (current == Calls.INCOMING_TYPE || current == Calls.OUTGOING_TYPE)));
    }

    /**
     * Returns the live list, not a copy, so a later queryCallLog changes what callers already
     * hold.
     */
    public List<CallInfo> getCallInfo() {
        return callInfoOfBar;
    }

    /**
     * Returns the photo id of the first contacts phone row that matches, or -1 on null input, no
     * match or any exception.
     */
    private Long getPhotoIdFromNumber(Context context, String number) {
        if (context == null || number == null)
            return -1L;

        Long photoid = -1L;
        Cursor cursor = null;

        try {
            String[] projection = {  Phone.PHOTO_ID };
            // Both placeholders take the same number, so a row matches either exactly or through
            // the provider's PHONE_NUMBERS_EQUAL comparison.
            String selection = Phone.NUMBER + " = ? OR PHONE_NUMBERS_EQUAL("
                    + Phone.NUMBER + ",?,0)";
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, selection,
                    new String[] { number, number }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    photoid = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return photoid;
    }

    /**
     * 根据电话号得到联系人姓名
     *
     * @return 联系人姓名
     */
    public static String getNameFromNumber(Context context, String number) {

        // Uses the same lookup as getPhotoIdFromNumber but reads the display name. Returns "" on
        // null input, no match or any exception.
        if (context == null || number == null)
            return "";

        String name = "";
        Cursor cursor = null;

        try {
            String[] projection = { Phone.DISPLAY_NAME };
            String selection = Phone.NUMBER + " = ? OR PHONE_NUMBERS_EQUAL("
                    + Phone.NUMBER + ",?,0)";
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, selection,
                    new String[] { number, number }, null);

            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return name;
    }

    /**
     * Replaces the static map only when the query yields rows; an empty or failed query keeps the
     * previous map.
     */
    private void getAllNameAndNumber(Context context) {
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_NUMBER_NAME_KEY,
                    null, null, null);
            if (cursor == null || 0 == cursor.getCount())
                return;

            if (null != numberForName) {
                numberForName.clear();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Object[] tmpData = new Object[PHONE_NUMBER_NAME_KEY.length];
                    tmpData[0] = cursor.getString(0);
                    tmpData[1] = cursor.getString(1);

                    // String.valueOf turns a null number or name into the text "null" instead of
                    // skipping the row.
                    numberForName.put(String.valueOf(tmpData[0]), String.valueOf(tmpData[1]));
                }
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Uses the given photo id when it is positive, otherwise looks one up by number, then decodes
     * the photo blob of that Data row. Returns null when no id is found, when the blob is null, or
     * when any step throws.
     */
    public Bitmap getCallerPhoto(Context context, long photoId, String number) {
        Cursor photoCursor = null;
        byte[] photoData = null;

        Bitmap callerPhoto = null;
        try {
            if(photoId <= 0)
                photoId = getPhotoIdFromNumber(context, number);

            if (photoId > 0) {
                String wherePhoto = Data._ID + " = " + photoId;
                String[] columns = { Photo.PHOTO };
                photoCursor = context.getContentResolver().query(Data.CONTENT_URI, columns, wherePhoto, null,
                        null);
                if (photoCursor.moveToFirst()) {
                    if (!photoCursor.isNull(0)) {
                        photoData = photoCursor.getBlob(0);
                        callerPhoto = BitmapFactory.decodeByteArray(photoData, 0, photoData.length,
                                null);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(photoCursor);
        }
        return callerPhoto;
    }

    /**
     * Null-safe and swallows errors, so finally blocks can call it unconditionally.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "GetCallLog closeCursor method exception.");
        }
    }

    /**
     * Maps the number strings "-1", "-2" and "-3" to the unknown, private and payphone labels; any
     * other number gives "".
     */
    public static String getErrorNumber(Context context, String number) {
        String errorNumber = "";
        if (number.equals("-1")) {
            errorNumber = context.getString(UNKNOW_ID);
        } else if (number.equals("-2")) {
            errorNumber = context.getString(PRIVATENUM_ID);
        } else if (number.equals("-3")) {
            errorNumber = context.getString(PAYPHONE_ID);
        }

        return errorNumber;
    }
}
