/*
 * Checks the dialer item and its call log page against call-log and contact rows added in setUp
 * and in the tests. The item shows the two latest entries with a contact name or number, a time
 * for today or a month-day for older calls, and the call type; tapping one dials. The page lists
 * grouped calls newest first, with call and message buttons. Both follow log changes after a
 * delayed refresh, so the tests idle the looper two seconds after adding calls. Lower-level checks
 * cover CallLogGroupBuilder runs, special number labels and a query overtaken by a newer one.
 */
package com.ixtanex.uhome.barui.layout.userlayout.dialer;

import static com.ixtanex.uhome.barui.BarScreen.texts;
import static com.ixtanex.uhome.barui.layout.userlayout.camera.CameraTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    /**
     * One minute in milliseconds, for call times relative to now.
     */
    private static final long MINUTE = 60000;
    /**
     * Three numbers in different formats; the contacts in setUp store two of them with other
     * spacing, so a name showing means the lookup matched across formatting.
     */
    private static final String ANNA = "13800138000";
    private static final String SHOP = "+86 21 5555 0100";
    private static final String BEN = "010-65529988";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.addContact("Anna Li", "138 0013 8000");
        StandIns.addContact("Ben Wu", "010-6552 9988");
    }

    /** Today at the given hour and minute. */
    private static long today(int hour, int minute) {
        // Keeps the current seconds and milliseconds, so calls set to different minutes differ by
        // exactly those minutes; the shown HH:mm is unaffected.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    /** Lets the call-log observer's delayed refresh run. */
    private static void afterTheLogChanged() {
        // Runs main-looper tasks due within the next two seconds, long enough for the refresh in
        // these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** One of the two calls on the dialer item (1 the left, 2 the right). */
    private static CallLogIconView slot(BarScreen screen, int id) {
        return (CallLogIconView) screen.item("dialer").findViewById(id);
    }

    /** The call type that a slot shows over the caller's picture. */
    private static int typeShown(CallLogIconView slot) {
        // Relies on the slot's first child being a FrameLayout whose second child is the type
        // icon.
        ImageView type = (ImageView) ((FrameLayout) slot.getChildAt(0)).getChildAt(1);
        return shadowOf(type.getDrawable()).getCreatedFromResId();
    }

    private static Intent tapSlot(BarScreen screen, int id) {
        screen.tap(BarScreen.center(slot(screen, id)));
        // Null when the tap started no activity.
        return shadowOf(screen.app).getNextStartedActivity();
    }

    /** Opens the call log page as a user does, by a right swipe on the dialer item. */
    private static ListView openCallLog(BarScreen screen, int rows) {
        CallLogFullScreenView page = screen.launcher.getCallLogFullScreenView();
        screen.swipe(screen.center("dialer"), screen.bar().getWidth() / 2, 0);
        assertTrue(page.isOpen());
        // The list is the third child of the page's first child.
        ListView list = (ListView) ((ViewGroup) page.getChildAt(0)).getChildAt(2);
        waitForRows(list, rows);
        return list;
    }

    /** Waits, a bounded while, for the page's query to bring the list this many rows. */
    private static void waitForRows(ListView list, int rows) {
        // At most 300 rounds of 20 ms looper time plus 10 ms real sleep, until the adapter has the
        // expected count and the list has children that need no further layout.
        for (int i = 0; i < 300 && (list.getAdapter().getCount() != rows
                || list.getChildCount() == 0 || list.isLayoutRequested()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** The texts of the rows that the list shows. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void theDialerItemShowsTheTwoLatestCallsOrNoCallLogAndFollowsTheLog() {
        BarScreen screen = new BarScreen();
        assertEquals(Arrays.asList("Recent calls", "No calls yet"), texts(screen.item("dialer")));

        // Noon yesterday, so that call shows as month-day (MM-dd), while today's show as HH:mm.
        long yesterday = today(12, 0) - 24 * 60 * MINUTE;
        StandIns.addCall(BEN, Calls.INCOMING_TYPE, yesterday);
        StandIns.addCall(ANNA, Calls.MISSED_TYPE, today(0, 10));
        afterTheLogChanged();
        String day = new SimpleDateFormat("MM-dd", Locale.US).format(new Date(yesterday));
        // Newest first: the missed call at 00:10 on the left and yesterday's call on the right,
        // both with contact names.
        assertEquals(Arrays.asList("Recent calls", "Anna Li", "00:10", "Ben Wu", day),
                texts(screen.item("dialer")));

        StandIns.addCall(ANNA, Calls.MISSED_TYPE, today(0, 20));
        StandIns.addCall(SHOP, Calls.OUTGOING_TYPE, today(0, 30));
        afterTheLogChanged();
        // Anna's two missed calls are one entry; Ben's older call no longer fits.
        assertEquals(Arrays.asList("Recent calls", SHOP, "00:30", "Anna Li", "00:20"),
                texts(screen.item("dialer")));
        // Slot 1 holds the newest entry, the outgoing call, and slot 2 the run of missed calls.
        assertEquals(R.drawable.ts_bar_call_outgoing, typeShown(slot(screen, 1)));
        assertEquals(R.drawable.ts_bar_call_missed, typeShown(slot(screen, 2)));
    }

    @Test
    public void tappingACallDialsItsNumberButAnEmptySlotOrAPrivateCallerDialsNothing() {
        StandIns.addCall(ANNA, Calls.MISSED_TYPE, today(0, 10));
        BarScreen screen = new BarScreen();

        Intent dial = tapSlot(screen, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with the number as stored in the log, not the contact's spacing, and the
        // call log page stays closed.
        assertEquals("tel:" + ANNA, dial.getDataString());
        assertFalse(screen.launcher.getCallLogFullScreenView().isOpen());

        // With one call the second slot is empty, so tapping it starts nothing.
        assertNull(tapSlot(screen, 2));
        screen.launcher.onBackPressed();
        BarScreen.settle();

        // "-2" shows as "Private number", and tapping it starts nothing.
        StandIns.addCall("-2", Calls.INCOMING_TYPE, today(0, 20));
        afterTheLogChanged();
        assertEquals(Arrays.asList("Recent calls", "Private number", "00:20", "Anna Li", "00:10"),
                texts(screen.item("dialer")));
        assertNull(tapSlot(screen, 1));
    }

    @Test
    public void theCallLogListsEveryCallNewestFirstGroupingRunsOfOneNumberAndFollowsTheLog() {
        long now = System.currentTimeMillis();
        // Trace, newest first: SHOP incoming (5 min) and outgoing (12 min) form one group of 2
        // although the types differ. ANNA incoming (30) stands alone because the next call is
        // missed, and the two missed calls (40, 45) group. The private call ends the list. A group
        // row shows its newest call's time.
        StandIns.addCall("-2", Calls.INCOMING_TYPE, now - 2 * 24 * 60 * MINUTE);
        StandIns.addCall(ANNA, Calls.MISSED_TYPE, now - 45 * MINUTE);
        StandIns.addCall(ANNA, Calls.MISSED_TYPE, now - 40 * MINUTE);
        StandIns.addCall(ANNA, Calls.INCOMING_TYPE, now - 30 * MINUTE);
        StandIns.addCall(SHOP, Calls.OUTGOING_TYPE, now - 12 * MINUTE);
        StandIns.addCall(SHOP, Calls.INCOMING_TYPE, now - 5 * MINUTE);
        BarScreen screen = new BarScreen();
        ListView list = openCallLog(screen, 4);

        assertEquals(Arrays.asList(
                Arrays.asList(SHOP, "(2)", "5 min. ago"),
                Arrays.asList("Anna Li", ANNA, "30 min. ago"),
                Arrays.asList("Anna Li", "(2)", ANNA, "40 min. ago"),
                Arrays.asList("Private number", "2 days ago")), rows(list));

        // A new call comes first, in the row that showed the group before it.
        StandIns.addCall(BEN, Calls.OUTGOING_TYPE, System.currentTimeMillis());
        afterTheLogChanged();
        // The refresh queries again: 5 rows, with the new call first and the SHOP group moved down
        // one.
        waitForRows(list, 5);
        assertEquals(Arrays.asList("Ben Wu", BEN, "0 min. ago"), rows(list).get(0));
        assertEquals(Arrays.asList(SHOP, "(2)", "5 min. ago"), rows(list).get(1));
    }

    @Test
    public void theCallLogsButtonsCallOrTextTheNumberAndAPrivateCallerHasNone() throws Exception {
        long now = System.currentTimeMillis();
        StandIns.addCall("-2", Calls.INCOMING_TYPE, now - 10 * MINUTE);
        StandIns.addCall(ANNA, Calls.MISSED_TYPE, now - 5 * MINUTE);
        BarScreen screen = new BarScreen();
        ListView list = openCallLog(screen, 2);

        View annasRow = list.getChildAt(0);
        // The page's call button starts ACTION_CALL, unlike the item's ACTION_DIAL, with a tel:
        // URI.
        screen.tap(BarScreen.center(annasRow.findViewById(CallLogFullScreenView.CALL_TOUCH_ID)));
        Intent call = shadowOf(screen.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ANNA, call.getDataString());

        // The buttons take one tap a second.
        Thread.sleep(1100);
        screen.tap(BarScreen.center(
                annasRow.findViewById(CallLogFullScreenView.SEND_MSG_TOUCH_ID)));
        Intent text = shadowOf(screen.app).getNextStartedActivity();
        // The message button starts ACTION_SENDTO with an smsto: URI.
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:" + ANNA, text.getDataString());

        View privateRow = list.getChildAt(1);
        assertEquals(Arrays.asList("Private number", "10 min. ago"), texts(privateRow));
        // A private caller's row hides both buttons.
        assertEquals(View.GONE, privateRow.findViewById(R.id.send_msg).getVisibility());
        assertEquals(View.GONE, privateRow.findViewById(R.id.call).getVisibility());

        // A swipe on a button that the system cancels ends as one let go: the page slides closed.
        CallLogFullScreenView page = screen.launcher.getCallLogFullScreenView();
        int[] at = BarScreen.center(annasRow.findViewById(CallLogFullScreenView.CALL_TOUCH_ID));
        // The swipe ends with ACTION_CANCEL instead of ACTION_UP; the page still treats it as a
        // release and slides closed.
        screen.swipe(at, -page.getWidth() / 2, 0, MotionEvent.ACTION_CANCEL);
        assertFalse(page.isOpen());
    }

    @Test
    public void aCallLogQueryThatANewerOneOvertakesClosesItsCursor() throws Exception {
        StandIns.addCall(ANNA, Calls.MISSED_TYPE, System.currentTimeMillis());
        BarScreen screen = new BarScreen();
        // queried tells the test that the slow query holds its cursor; goOn keeps that query
        // waiting until the second update has been made.
        final CountDownLatch queried = new CountDownLatch(1);
        final CountDownLatch goOn = new CountDownLatch(1);
        final List<Cursor> cursors = new ArrayList<>();
        // The first refresh is still reading the log when the next change asks for another.
        GetCallLog slow = new GetCallLog(mContext) {
            @Override
            public Cursor getAllCallLog(Context context) {
                cursors.add(super.getAllCallLog(context));
                queried.countDown();
                // Loops so that an interrupt while waiting does not end the hold early.
                while (goOn.getCount() > 0) {
                    try {
                        goOn.await();
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts the task; it goes on as a running query does
                    }
                }
                // Returns the first cursor, which the test expects to see closed.
                return cursors.get(0);
            }
        };
        CallLogFullScreenView page = screen.launcher.getCallLogFullScreenView();
        // Starts the slow refresh, then waits until it is inside the query.
        page.updateCallLog(screen.launcher, slow);
        assertTrue(queried.await(10, TimeUnit.SECONDS));
        // A second update with a plain GetCallLog overtakes the first; once released, the first
        // must close its cursor rather than leave it open.
        page.updateCallLog(screen.launcher, new GetCallLog(screen.launcher));
        goOn.countDown();
        waitFor(() -> cursors.get(0).isClosed());
    }

    @Test
    public void runsOfOneNumberGroupWhileTheTypesMatchIncomingAndOutgoingAlike() {
        MatrixCursor log = new MatrixCursor(new String[] {Calls.NUMBER, Calls.TYPE});
        // Trace: rows 0-1, ANNA voicemail twice, form a group of 2. Row 2, ANNA incoming, breaks
        // the run by type, and rows 3 and 4 stand alone. Rows 5-7, SHOP outgoing, incoming,
        // outgoing, form one group of 3, as incoming and outgoing group together. Single calls are
        // not reported, and neither group is expanded.
        Object[][] calls = {{ANNA, Calls.VOICEMAIL_TYPE}, {ANNA, Calls.VOICEMAIL_TYPE},
            {ANNA, Calls.INCOMING_TYPE}, {BEN, Calls.OUTGOING_TYPE}, {ANNA, Calls.MISSED_TYPE},
            {SHOP, Calls.OUTGOING_TYPE}, {SHOP, Calls.INCOMING_TYPE}, {SHOP, Calls.OUTGOING_TYPE}};
        for (Object[] call : calls) {
            log.addRow(call);
        }
        final List<String> groups = new ArrayList<>();
        new CallLogGroupBuilder(new CallLogGroupBuilder.GroupCreator() {
            public void addGroup(int cursorPosition, int size, boolean expanded) {
                groups.add(cursorPosition + "+" + size + (expanded ? " expanded" : ""));
            }
        }).addGroups(log);
        assertEquals(Arrays.asList("0+2", "5+3"), groups);
    }

    @Test
    public void specialNumbersAreNotNormalAndShowAsUnknownPrivateOrPayphone() {
        // The parenthesized form also counts as normal, and normal numbers get an empty label.
        for (String number : new String[] {ANNA, SHOP, BEN, "(010) 6552-9988"}) {
            assertTrue(number, Utils.isNormalPhoneNumber(number));
            assertEquals("", GetCallLog.getErrorNumber(mContext, number));
        }
        // These negative codes are not normal numbers and get the labels Unknown, Private number
        // and Payphone.
        String[][] special = {{"-1", "Unknown"}, {"-2", "Private number"}, {"-3", "Payphone"}};
        for (String[] number : special) {
            assertFalse(number[0], Utils.isNormalPhoneNumber(number[0]));
            assertEquals(number[1], GetCallLog.getErrorNumber(mContext, number[0]));
        }
        // Empty and null are not normal numbers either.
        assertFalse(Utils.isNormalPhoneNumber(""));
        assertFalse(Utils.isNormalPhoneNumber(null));
    }
}
