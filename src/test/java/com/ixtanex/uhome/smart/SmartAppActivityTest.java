/*
 * Robolectric tests for the screen the smart-app widget opens, which shows a recommended app's
 * details and offers to install or delete it. setUp mounts external storage, marks today's lottery
 * as done, prepares the recommended app's files and starts a launcher. tapWidget clicks the widget
 * on that launcher and builds the started SmartAppActivity from the intent the widget sent, so
 * each test reaches the screen the way a user would. The app's stored action flag and the
 * SMART_APP_ACTION_DOWNLOAD broadcast are read back to check what the buttons told the widget.
 */
package com.ixtanex.uhome.smart;

import static com.ixtanex.uhome.update.UpdateTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.lottery.LotteryCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** The recommended app of the smart-app widget: install or delete it, its download count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartAppActivityTest {
    private Context mContext;
    private File mFolder;
    /**
     * The launcher from setUp that every tapWidget call clicks; its widget text is read again
     * after an install.
     */
    private Launcher mLauncher;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Storage starts mounted; the install test unmounts it for one step and then mounts it
        // again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Today's lottery is done, so the widget offers the app.
        LotteryCommon.setTodayLotteryFlag(mContext);
        // The returned folder holds the recommended app's downloaded files; the delete step
        // expects it gone.
        mFolder = StandIns.makeRecommendedApp();
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Idling lets the launcher finish work it posted during setup, so the widget shows the app
        // before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the smart-app widget, as the user would, and starts the screen it asks for. */
    private SmartAppActivity tapWidget() {
        mLauncher.findViewById(R.id.uwidget_smart_app).performClick();
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        // Checking the component class makes sure the widget asked for this screen before it is
        // built from the same intent, extras included.
        assertEquals(SmartAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SmartAppActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int action() {
        // Reads the stored action flag of the smart-app widget's record from the database, so
        // tests see what a button saved.
        return SmartAppManager.getInstance(mContext).getSmartDBManager()
                .getSmartAppInfoBySmartID(Launcher.SMART_APP_WIDGET_ID).getAction_flag();
    }

    /** The last SMART_APP_ACTION_DOWNLOAD broadcast, or null. */
    private Intent actionBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        // Scans every broadcast sent so far and keeps the last matching one; it returns null when
        // none was sent.
        for (Intent intent : sent) {
            if (Contants.SMART_APP_ACTION_DOWNLOAD.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void theAppShowsThenInstallOrDeleteMarksTheActionAndTellsTheWidget() throws Exception {
        assertEquals("Star Notes", text(mLauncher, R.id.uwidget_smart_app_bottom));
        SmartAppActivity activity = tapWidget();
        assertEquals("Star Notes", text(activity, R.id.smart_app_name));
        assertEquals("Size: 2.34MB", text(activity, R.id.smart_app_size));
        assertEquals("100K+ downloads", text(activity, R.id.smart_app_download_count));
        // Drawables are compared by constant state, since two loads of the same resource are
        // separate objects.
        assertEquals(mContext.getDrawable(R.drawable.smart_grade_35).getConstantState(),
                ((ImageView) activity.findViewById(R.id.smart_app_grade)).getDrawable().getConstantState());
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.smart_app_icon)).getDrawable();
        assertEquals("the icon of the APK", 0xff2e7d32, icon.getBitmap().getPixel(24, 4));
        for (int id : new int[] {R.id.smart_app_screen_shot1, R.id.smart_app_screen_shot2,
                R.id.smart_app_screen_shot3, R.id.smart_app_screen_shot4}) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }

        // Without a storage card there is nothing to install from.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.smart_app_install).performClick();
        // With storage removed, the install button shows an alert with the has_no_sd message
        // instead of installing.
        AlertDialog noSd = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.has_no_sd), shadowOf(noSd).getMessage().toString());
        noSd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming that alert closes the screen.
        assertTrue(activity.isFinishing());

        // Installing: the silent install is refused to an ordinary app, so the installer starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.System.putInt(mContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        SmartAppActivity installing = tapWidget();
        installing.findViewById(R.id.smart_app_install).performClick();
        // The screen closes as soon as install is tapped, and the stored action goes back to
        // ACTION_DEFAULT.
        assertTrue(installing.isFinishing());
        assertEquals(Contants.ACTION_DEFAULT, action());
        // The broadcast carries the widget's smart id, so the widget can tell that its own record
        // changed.
        assertEquals(Launcher.SMART_APP_WIDGET_ID, actionBroadcast().getIntExtra(Contants.SMART_ID, 0));
        // The install runs on a thread of its own.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", installer.getAction());
        // The installer is given a file URI for the APK inside the folder from setUp.
        assertEquals("file://" + new File(mFolder, "StarNotes.apk").getPath(),
                installer.getData().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After the install the widget's label falls back to the generic smart_app string.
        assertEquals("the widget offers nothing now", mContext.getString(R.string.smart_app),
                text(mLauncher, R.id.uwidget_smart_app_bottom));

        // Deleting removes the downloaded files.
        SmartAppManager.getInstance(mContext).getSmartDBManager()
                .updateActionNextBySmartID(Launcher.SMART_APP_WIDGET_ID, Contants.ACTION_INSTALL);
        // The action is set to ACTION_INSTALL first, which the screen expects before the delete
        // button can be used.
        SmartAppActivity deleting = tapWidget();
        // Earlier broadcasts are cleared so actionBroadcast can only find the one the delete
        // sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        deleting.findViewById(R.id.smart_app_delete).performClick();
        // Delete removes the whole folder of downloaded files, not only the APK.
        assertFalse(mFolder.exists());
        assertTrue(deleting.isFinishing());
        assertEquals(Contants.ACTION_DEFAULT, action());
        assertEquals(Launcher.SMART_APP_WIDGET_ID, actionBroadcast().getIntExtra(Contants.SMART_ID, 0));
    }

    @Test
    public void theDownloadCountShowsItselfBelowAHundredThousandThenItsBucket() {
        // The record is read once and then rewritten for each case with only its download count
        // changed.
        SmartDBManager db = SmartAppManager.getInstance(mContext).getSmartDBManager();
        SmartAppInfo app = db.getSmartAppInfoBySmartID(Launcher.SMART_APP_WIDGET_ID);
        ActivityController<SmartAppActivity> controller = Robolectric.buildActivity(
                SmartAppActivity.class, new Intent().putExtra(Contants.SMART_ID, Launcher.SMART_APP_WIDGET_ID)).setup();
        int[][] cases = {{0, 0}, {99999, 0}, {100000, 100}, {499999, 100}, {500000, 500},
                {1000000, 1000}, {5000000, 5000}, {10000000, 10000}, {60000000, 10000}};
        for (int[] c : cases) {
            app.setDownload_count(c[0]);
            // The record is deleted and inserted again so the database holds exactly one row for
            // the widget id with the new count.
            db.deleteSmartAppInfoBySmartID(Launcher.SMART_APP_WIDGET_ID);
            db.insertSmartAppInfo(app);
            // Pausing and resuming the same screen makes it read the record again, which the test
            // relies on to show each new count.
            controller.pause().resume();
            // A bucket of 0 means the raw count is shown, as in 99999 giving "99999 downloads";
            // otherwise the bucket is shown, as in 499999 giving "100K+ downloads" and 60000000
            // staying at "10000K+ downloads", the top bucket.
            String expected = c[1] == 0 ? c[0] + " downloads" : c[1] + "K+ downloads";
            assertEquals("count " + c[0], expected,
                    text(controller.get(), R.id.smart_app_download_count));
        }
    }
}
