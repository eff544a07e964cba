/*
 * Drives the daily lottery from the launcher's smart-app widget into LotteryDetailActivity, and
 * also feeds server replies straight into CommunicateForServer. The tests read state from three
 * places: the lottery_complete flag in the default shared preferences, the widget's action flag in
 * the smart-app database, and the server's record of which device id took part, queried over HTTP.
 * Each test sets a fresh device id so that the server record starts empty, and tearDown deletes
 * the downloaded pictures. The reply tests pass a JSON array to downloadJson and then call
 * downloadDataFinished, checking which lottery is kept, which pictures exist and how many show
 * broadcasts were sent.
 */
package com.ixtanex.uhome.lottery;

import static com.ixtanex.uhome.update.UpdateTesting.setNetwork;
import static com.ixtanex.uhome.update.UpdateTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.USearchApp;
import com.ixtanex.uhome.smart.Contants;
import com.ixtanex.uhome.smart.SmartAppManager;
import com.ixtanex.uhome.smart.Util;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The daily lottery: the widget shows it, join shares it to Weibo; the reply's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryTest {
    /**
     * Base URL that tookPart queries and under which item builds its picture links.
     */
    private static final String SERVER = "http://appstore.example/lottery/";
    /** The lottery of stubs/data/lottery. */
    private static final String ID = "1";

    private Context mContext;
    /**
     * Device id reported through the TelephonyManager shadow and sent as the imei query parameter.
     */
    private String mImei;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        mContext = RuntimeEnvironment.getApplication();
        // The server remembers who took part, so each test is a phone of its own.
        mImei = "test-" + System.nanoTime();
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(mImei);
    }

    @After
    public void tearDown() {
        // The whole LOTTERY_PIC_PATH folder is deleted, so pictures from one test are not found by
        // the next.
        Util.deleteFile(new File(LotteryCommon.LOTTERY_PIC_PATH));
    }

    private static String label(Launcher launcher) {
        return ((TextView) launcher.findViewById(R.id.uwidget_smart_app_bottom)).getText().toString();
    }

    /** Starts the launcher and waits until its widget offers today's lottery. */
    private ActivityController<Launcher> startWithLottery() throws Exception {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        String lottery = mContext.getString(R.string.lottery_notice_bar);
        // The tests wait for the widget's bottom label to read lottery_notice_bar before they
        // touch the widget.
        waitFor(() -> lottery.equals(label(controller.get())));
        return controller;
    }

    private static LotteryDetailActivity tapWidget(Launcher launcher) {
        launcher.findViewById(R.id.uwidget_smart_app).performClick();
        // The click must start LotteryDetailActivity; the same intent is then used to build and
        // set up that activity, because Robolectric only records a started activity and does not
        // launch it.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LotteryDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LotteryDetailActivity.class, intent).setup().get();
    }

    private boolean doneToday() {
        // Reads lottery_complete from the file named com.ixtanex.uhome_preferences; the flag
        // counts as false when it is absent.
        return mContext.getSharedPreferences("com.ixtanex.uhome_preferences", Context.MODE_PRIVATE)
                .getBoolean("lottery_complete", false);
    }

    private int widgetAction() {
        return SmartAppManager.getInstance(mContext).getSmartDBManager()
                .getSmartAppInfoBySmartID(Launcher.SMART_APP_WIDGET_ID).getAction_flag();
    }

    /** Whether the server has this phone down as having taken part. */
    private boolean tookPart() {
        // The body only has to contain isParticipated set to the string true, and any I/O error
        // fails the test as an AssertionError.
        try (InputStream in = new URL(SERVER + "?imei=" + mImei + "&weibo=0").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .contains("\"isParticipated\":\"true\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Shows the notice dialog by Back and presses one of its buttons. */
    private static void backAndPress(LotteryDetailActivity activity, int button) {
        // Back shows the notice dialog; in these tests the positive button is Later and the
        // negative button is Never.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysLotteryComesToTheWidgetAndJoiningSharesItToWeiboAndReportsIt() throws Exception {
        ComponentName weibo = StandIns.installApp(LotteryDetailActivity.WEIBO_PACKAGE,
                "com.sina.weibo.ComposerDispatchActivity", "Weibo", 0);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("image/*");
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(weibo, share);
        ActivityController<Launcher> launcher = startWithLottery();
        File sharePic = new File(Environment.getExternalStorageDirectory(),
                LotteryCommon.LOTTERY_PIC2_PATH + ID + "/" + LotteryCommon.LOTTERY_PIC2_NAME);
        // Both pictures must be on disk before the widget is tapped: the detail picture under
        // LOTTERY_PIC_PATH and the share picture under external storage.
        assertTrue(new File(LotteryCommon.LOTTERY_PIC_PATH + ID + "/" + LotteryCommon.LOTTERY_PIC_NAME).isFile());
        assertTrue(sharePic.isFile());

        LotteryDetailActivity activity = tapWidget(launcher.get());
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.lottery_background)).getDrawable();
        // A width of 300 identifies the shown bitmap as the lottery.png named in the message.
        assertEquals("stubs/data/lottery/lottery.png", 300, picture.getBitmap().getWidth());

        activity.findViewById(R.id.lottery_join).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(weibo, shared.getComponent());
        assertEquals(Uri.fromFile(sharePic), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("I joined today's uhome lottery!", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Joining starts a share with the share picture's file Uri and the text, finishes the
        // activity and marks today done. The server's record is then polled, because it is not
        // there at once.
        assertTrue(activity.isFinishing());
        assertTrue(doneToday());
        waitFor(this::tookPart);

        // After a pause and a resume, the widget label is back to the smart_app string.
        launcher.pause().resume();
        assertEquals(mContext.getString(R.string.smart_app), label(launcher.get()));
    }

    @Test
    public void withoutWeiboJoinOffersItsDownloadLaterClosesNeverClosesForToday() throws Exception {
        ActivityController<Launcher> launcher = startWithLottery();
        LotteryDetailActivity activity = tapWidget(launcher.get());
        activity.findViewById(R.id.lottery_join).performClick();
        // With no WEIBO_PACKAGE app installed, join shows this dialog instead of sharing.
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.lottery_sina_message),
                shadowOf(download).getMessage().toString());
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The positive button starts USearchApp with the sina_weibo extra, and the widget action
        // stays ACTION_LOTTERY.
        assertEquals(USearchApp.class.getName(), search.getComponent().getClassName());
        assertEquals("xinlangweibo", search.getStringExtra("sina_weibo"));
        assertEquals("the widget keeps the lottery", Contants.ACTION_LOTTERY, widgetAction());

        // With Later, the activity finishes but today is not marked done; the widget action
        // reverts to ACTION_DEFAULT and the launcher keeps its mCommunicateForServer.
        backAndPress(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue("Later closes", activity.isFinishing());
        assertFalse(doneToday());
        assertEquals(Contants.ACTION_DEFAULT, widgetAction());
        assertNotNull(launcher.get().mCommunicateForServer);

        // This activity is built without an intent; Never marks today done and clears the
        // launcher's mCommunicateForServer.
        LotteryDetailActivity again = Robolectric.buildActivity(LotteryDetailActivity.class).setup().get();
        backAndPress(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue("Never closes", again.isFinishing());
        assertTrue(doneToday());
        assertNull(launcher.get().mCommunicateForServer);
    }

    @Test
    public void neverWithoutALauncherClosesForToday() {
        // No Launcher is built in this test, and Never still finishes the activity and marks today
        // done.
        LotteryDetailActivity activity = Robolectric.buildActivity(LotteryDetailActivity.class).setup().get();
        backAndPress(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(doneToday());
    }

    /** A lottery as the server sends it, with pictures from the stand-in server. */
    private static String item(String id, String participated, String sharePic) {
        // For example, item("2", "true", "lottery.png") gives lotteryId 2, isParticipated true,
        // sharePic at SERVER plus lottery.png, sharePic2 at SERVER plus share.png, and shareText
        // t2.
        return "{\"lotteryId\":\"" + id + "\",\"isParticipated\":\"" + participated
                + "\",\"sharePic\":\"" + SERVER + sharePic + "\",\"sharePic2\":\"" + SERVER
                + "share.png\",\"shareApp\":\"weibo\",\"shareText\":\"t" + id + "\"}";
    }

    /** A lottery object that asks the server nothing by itself, given the reply. */
    private CommunicateForServer reply(String... items) throws Exception {
        // downloadJson reports whether a lottery was accepted; downloadDataFinished(true) and the
        // idle let the object finish, including any show broadcast, before the test looks.
        CommunicateForServer lottery = new CommunicateForServer(mContext, 0);
        boolean accepted = lottery.downloadJson(new JSONArray("[" + String.join(",", items) + "]"));
        lottery.downloadDataFinished(true);
        shadowOf(Looper.getMainLooper()).idle();
        return accepted ? lottery : null;
    }

    private int showBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Counts every show-lottery broadcast sent so far in the test, whatever sent it.
            count += LotteryCommon.BROADCAST_SHOW_LOTTERY_OF_SMARTAPP.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theReplyOffersTheFirstJoinableLotteryWithItsPicturesElseTodayIsDone() throws Exception {
        setNetwork(mContext, -1);
        // Three replies are rejected: an id of "null", a lottery already taken part in, and an id
        // with ".." segments that would point outside LOTTERY_PIC_PATH. None of them creates that
        // folder or sends a broadcast, and afterwards today is marked done.
        assertNull(reply("{\"lotteryId\":\"null\"}"));
        assertNull(reply(item("2", "true", "lottery.png")));
        assertNull("an id that leaves the lottery folder",
                reply(item("../../../x", "false", "lottery.png")));
        assertFalse(new File(LotteryCommon.LOTTERY_PIC_PATH + "../../../x").exists());
        assertEquals(0, showBroadcasts());
        assertTrue(doneToday());

        // Clearing the preferences resets lottery_complete, so the next reply starts from not
        // done.
        mContext.getSharedPreferences("com.ixtanex.uhome_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        // The first item's picture does not exist on the server; exactly one show broadcast
        // follows, and today stays not done.
        CommunicateForServer lottery = reply(item("3", "false", "missing.png"),
                item(ID, "false", "lottery.png"), "{\"lotteryId\":\"null\"}");
        assertEquals("a lottery without its pictures is passed over; a later item changes nothing",
                ID, lottery.getLotteryId());
        assertEquals("t" + ID, lottery.getShareText());
        assertTrue(new File(lottery.getLotteryPicFile()).isFile());
        assertEquals(1, showBroadcasts());
        assertFalse(doneToday());
    }
}
