/*
 * Tests the update check's scheduling and notices by sending broadcasts to the application. Alarms
 * are read from Robolectric's AlarmManager shadow and notices from its NotificationManager shadow.
 * send() delivers one broadcast and takes the next scheduled alarm out of the shadow, so each call
 * sees only what that broadcast armed. check() sends the AUTO_CHECK_VERSION action, waits for the
 * re-armed alarm and reports whether a notice was posted. alarm_time, pre_alarm_time and
 * pre_version_code in the update preferences drive every case.
 */
package com.ixtanex.uhome.update.autoupdate;

import static com.ixtanex.uhome.update.UpdateTesting.SERVER_VERSION;
import static com.ixtanex.uhome.update.UpdateTesting.prefs;
import static com.ixtanex.uhome.update.UpdateTesting.setNetwork;
import static com.ixtanex.uhome.update.UpdateTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.update.activity.DownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;


@RunWith(RobolectricTestRunner.class)
public class AutoUpdateReceiverTest {
    private static final long MINUTE = 60000L;
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * MINUTE;

    private Application mApp;
    private AlarmManager mAlarms;
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        mApp = RuntimeEnvironment.getApplication();
        mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends a broadcast as the system does; returns the alarm it set, or null. */
    private ScheduledAlarm send(String action) {
        mApp.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mAlarms).getNextScheduledAlarm();
    }

    private static void assertAround(long expected, long actual) {
        // Allows 2 s, because the expected and actual times are computed at slightly different
        // moments.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 2000);
    }

    /**
     * The same time of day one day later; Calendar carries over month and year ends.
     */
    private static long tomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    @Test
    public void bootArmsTheCheckWhichNotifiesAndTheNoticeOpensTheNotes() throws Exception {
        // Robolectric's default network is mobile data, so boot arms the check.
        ScheduledAlarm alarm = send(Intent.ACTION_BOOT_COMPLETED);
        // Fires the alarm's PendingIntent as AlarmManager would.
        alarm.operation.send();
        waitFor(() -> shadowOf(mNotifications).size() == 1);

        Notification notice = shadowOf(mNotifications).getNotification(1001);
        assertEquals(R.drawable.ic_launcher_home, notice.icon);
        // The intent inside the notice's content PendingIntent opens the screen, as a tap would.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, open)
                .setup().get();
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.info))
                .getLastLoadDataWithBaseURL().data.contains("The bar opens faster."));
        assertTrue(activity.findViewById(R.id.btn_download).isEnabled());
    }

    @Test
    public void theDailyCheckIsArmedByTheRules() {
        // With no active network, boot arms nothing.
        setNetwork(mApp, -1);
        assertNull(send(Intent.ACTION_BOOT_COMPLETED));

        // First time: within five minutes, remembered.
        setNetwork(mApp, ConnectivityManager.TYPE_MOBILE);
        long now = System.currentTimeMillis();
        ScheduledAlarm first = send(Intent.ACTION_BOOT_COMPLETED);
        // The first alarm falls between now and five minutes later, with 1 s of slack.
        assertTrue(first.triggerAtTime >= now && first.triggerAtTime <= now + 5 * MINUTE + 1000);
        assertEquals(first.triggerAtTime, prefs(mApp).getLong("alarm_time", 0));

        // Missed: in five seconds, the saved time kept.
        long missed = System.currentTimeMillis() - 1000;
        // A time already past makes a connectivity change arm the check 5 s out and keep the saved
        // time.
        prefs(mApp).edit().putLong("alarm_time", missed).commit();
        assertAround(System.currentTimeMillis() + 5000,
                send(ConnectivityManager.CONNECTIVITY_ACTION).triggerAtTime);
        assertEquals(missed, prefs(mApp).getLong("alarm_time", 0));

        // More than a day away (the clock went back): tomorrow, remembered.
        prefs(mApp).edit().putLong("alarm_time", System.currentTimeMillis() + 3 * DAY).commit();
        // A saved time three days ahead is more than a day away, so the check moves to tomorrow,
        // about now + 86,400,000 ms.
        ScheduledAlarm tomorrow = send(Intent.ACTION_DATE_CHANGED);
        assertAround(tomorrow(), tomorrow.triggerAtTime);
        assertEquals(tomorrow.triggerAtTime, prefs(mApp).getLong("alarm_time", 0));

        // Within a day: the armed alarm stands.
        assertNull(send(Intent.ACTION_DATE_CHANGED));
    }

    /** Runs the check; true when it posted the notice. It re-arms for tomorrow either way. */
    private boolean check() throws InterruptedException {
        // Clears old notices, so a count of one means this check posted.
        mNotifications.cancelAll();
        mApp.sendBroadcast(new Intent("android.intent.action.AUTO_CHECK_VERSION"));
        // Peeks so the alarm stays for the next line. The check re-arms whether it notifies or
        // not, so waiting on the alarm covers both outcomes.
        waitFor(() -> shadowOf(mAlarms).peekNextScheduledAlarm() != null);
        assertAround(tomorrow(), shadowOf(mAlarms).getNextScheduledAlarm().triggerAtTime);
        return shadowOf(mNotifications).size() == 1;
    }

    @Test
    public void theNoticeComesOnceAWeekPerVersionOrAtOnceForANewerOne() throws Exception {
        // Same version, notified a day ago: inside the week, no notice.
        prefs(mApp).edit().putInt("pre_version_code", SERVER_VERSION)
                .putLong("pre_alarm_time", System.currentTimeMillis() - DAY).commit();
        assertFalse(check());

        // Eight days ago is past the week, so the notice comes and pre_alarm_time moves to now.
        prefs(mApp).edit().putLong("pre_alarm_time", System.currentTimeMillis() - 8 * DAY).commit();
        assertTrue(check());
        assertAround(System.currentTimeMillis(), prefs(mApp).getLong("pre_alarm_time", 0));
        // A notice was just posted, so none follows.
        assertFalse(check());

        // An older saved version makes a newer one known, so the notice comes despite
        // pre_alarm_time being now.
        prefs(mApp).edit().putInt("pre_version_code", SERVER_VERSION - 1).commit();
        assertTrue(check());
    }

    @Test
    public void aServerErrorLeavesTheCheckDueSoTheNextConnectionRetries() throws Exception {
        long due = System.currentTimeMillis() - 1000;
        prefs(mApp).edit().putLong("alarm_time", due).commit();
        File broken = new File("stubs/data/update/broken.apk");
        try {
            // The empty broken.apk makes the server fail, so no notice is posted.
            new FileOutputStream(broken).close();
            assertFalse(check());
        } finally {
            broken.delete();
        }
        // alarm_time stays in the past, so the next connectivity change treats the check as missed
        // and arms it 5 s out.
        assertEquals(due, prefs(mApp).getLong("alarm_time", 0));
    }
}
