/*
 * Robolectric tests that drive the launcher's settings screen (Preferences) through its list rows
 * and dialogs, then check what reaches the shared preferences file, the launcher screen, the media
 * store and the package manager. The helpers row and tap find a row by its preference key, scroll
 * to it and click it, then idle the main looper so the screen's posted work finishes before a test
 * asserts. tapInDialog and dialogTitle act on whatever dialog was shown last, so they must follow
 * the tap that opens it. mPrefs is opened in setUp on the file named by PREFERENCES_KEY, so tests
 * can read what the screen saved.
 */
package com.ixtanex.uhome.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.LauncherMummy;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.Workspace;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraUtils;
import com.ixtanex.uhome.update.UpdateTesting;
import com.ixtanex.uhome.update.activity.DownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private Context mContext;
    /**
     * Opened under PreferencesProvider.PREFERENCES_KEY in private mode so that assertions read the
     * same values the settings screen writes.
     */
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = mContext.getSharedPreferences(PreferencesProvider.PREFERENCES_KEY,
                Context.MODE_PRIVATE);
    }

    /** Starts the settings screen as the system does. */
    private static Preferences start() {
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // preference list is built and attached before a test looks for rows.
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    /** Scrolls the list to the row of key and returns the row's view. */
    private static View row(Preferences activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // Walks the adapter by position and skips any item that is not a Preference, such as an
        // item without a key of the kind asked for; the first Preference whose key matches wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.setSelection(i);
                // setSelection only asks the list to scroll, so the main looper is idled briefly
                // to let that layout happen before the row's child view is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // List children are numbered from the first visible row, not from the adapter: a
                // row at adapter position 12 with row 9 first on screen is child 3.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // A key with no row fails the test at once instead of returning null to the caller.
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of key. */
    private static void tap(Preferences activity, String key) {
        View view = row(activity, key);
        ListView list = activity.getListView();
        int position = list.getPositionForView(view);
        // performItemClick goes through the list's item-click path with the row's position and id,
        // which is how a finger tap on a preference row reaches the preference.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        // Idling runs anything the click posted, such as a dialog being shown or a preference
        // being saved, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Preferences activity, String key) {
        return ((CheckBoxPreference) activity.findPreference(key)).isChecked();
    }

    /** Taps a button of the shown dialog. */
    private static Dialog tapInDialog(int buttonId) {
        // Uses the most recently shown dialog, so this must be called after the tap that opened
        // it; with no dialog shown this lookup fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String dialogTitle() {
        // Reads the title view with id R.id.title inside the dialog's own layout rather than a
        // platform dialog title.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText()
                .toString();
    }

    /** Makes this launcher the phone's preferred home, as the system's chooser would. */
    private void makeDefaultHome(String packageName) {
        // A filter for MAIN with both HOME and DEFAULT categories is what a home-screen launch
        // intent resolves against.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // The component is built as the package name plus ".Launcher", so passing another package
        // registers some other home as preferred.
        mContext.getPackageManager().addPreferredActivity(home,
                IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(packageName, packageName + ".Launcher"));
    }

    /** The labels that the icons of the home screens show. */
    private static String labels(Launcher launcher) {
        StringBuilder labels = new StringBuilder();
        // Concatenates the text of every TextView child on every workspace screen; an empty result
        // means no icon on any screen shows a label.
        for (int s = 0; s < launcher.getWorkspace().getChildCount(); s++) {
            ViewGroup screen = (ViewGroup) launcher.getWorkspace().getChildAt(s);
            for (int i = 0; i < screen.getChildCount(); i++) {
                if (screen.getChildAt(i) instanceof TextView) {
                    labels.append(((TextView) screen.getChildAt(i)).getText());
                }
            }
        }
        return labels.toString();
    }

    @Test
    public void togglingASettingSavesItAndTheLauncherFollowsWhenItResumes() {
        StandIns.installDeviceApps();
        // The launcher is set up and then paused and stopped, so the settings change happens while
        // it is in the background, as it would for a user.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = home.get();
        View dots = launcher.findViewById(R.id.paged_view_indicator);
        View bar = ((LauncherApplication) launcher.getApplication()).getBarUiLayout();
        // The label and the bar are checked before any settings change so the later checks show a
        // real change.
        assertTrue(labels(launcher).contains("Phone"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        home.pause().stop();

        ActivityController<Preferences> screen = Robolectric.buildActivity(Preferences.class).setup();
        Preferences settings = screen.get();
        // Each tap flips one checkbox; the bar list key is reached through its Preferences
        // constant.
        tap(settings, "ui_homescreen_general_hide_icon_labels");
        tap(settings, "ui_homescreen_indicator_enable");
        tap(settings, "ui_homescreen_scrolling_fade_adjacent_screens");
        tap(settings, Preferences.PRE_SHOW_OR_HIDDEN_BAR_LIST);
        assertTrue(mPrefs.getBoolean("ui_homescreen_general_hide_icon_labels", false));
        assertFalse(mPrefs.getBoolean("ui_homescreen_indicator_enable", true));
        // PREFERENCES_CHANGED is the flag the screen raises on a change so the launcher knows to
        // reload when it comes back.
        assertTrue(mPrefs.getBoolean(PreferencesProvider.PREFERENCES_CHANGED, false));
        settings.finish();
        screen.pause().stop().destroy();
        // Once the screen is destroyed its static instance must be cleared, so a finished settings
        // screen is not held in memory.
        assertNull("the screen left is let go", Preferences.instance);

        // Restarting and resuming the same launcher object is where it must pick up the saved
        // settings.
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", labels(launcher));
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        Workspace workspace = launcher.getWorkspace();
        assertFalse(workspace.mAutoAddedStart);
        workspace.scrollTo(workspace.getWidth() / 4, 0);
        // Scrolling a quarter of a screen width to the right leaves the neighbouring screen at
        // alpha 0.25, which shows the fade of adjacent screens is on: 1080 / 4 = 270 pixels
        // scrolled gives 0.25.
        assertEquals(0.25f, workspace.getChildAt(1).getAlpha(), 0.01f);
        // The launcher removes the changed flag once it has applied the settings, so the next
        // resume does not reload again.
        assertFalse(mPrefs.contains(PreferencesProvider.PREFERENCES_CHANGED));
    }

    @Test
    public void choosingTheBarPhotoSavesAndShowsItsPathAndClearingForgetsIt() throws Exception {
        // A real temporary file gives a path that can be checked as text on the row and in the
        // saved photo info.
        File photo = File.createTempFile("bar", ".jpg");
        photo.deleteOnExit();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        // The orientation of 90 written here is expected back as the saved photo's rotation.
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        Uri picked = mContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Preferences settings = start();
        // performClick on the row view runs the row's own click handler, which starts the image
        // picker for a result.
        row(settings, Preferences.BAR_CAMERA_SELECT_PHOTO).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The request code 400 is the one the screen uses for the photo pick; a different code
        // would not be matched when the result comes back.
        assertEquals(400, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // Feeds back the inserted media URI as the picker's answer, as if the user chose that
        // photo.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // The row is fetched again after the result so the view read is the one shown now.
        View barPhoto = row(settings, Preferences.BAR_CAMERA_SELECT_PHOTO);
        TextView shown = barPhoto.findViewById(R.id.selected_path);
        assertEquals(photo.getPath(), shown.getText().toString());
        assertEquals(photo.getPath(), CameraUtils.getSelectedPhotoInfo(mContext).getPhotoPath());
        assertEquals(90, CameraUtils.getSelectedPhotoInfo(mContext).getPhotoRotation());
        // The saved photo id is the numeric last segment of the content URI from the insert.
        assertEquals(Integer.parseInt(picked.getLastPathSegment()),
                CameraUtils.getSelectedPhotoInfo(mContext).getPhotoId());

        // The clear button lives inside the row; the same TextView is then expected to show the
        // no-photo text, so clearing updates the row in place.
        barPhoto.findViewById(R.id.clear_saved_record).performClick();
        assertNull(CameraUtils.getSelectedPhotoInfo(mContext));
        assertEquals(mContext.getString(R.string.bar_camera_no_select_photo),
                shown.getText().toString());
    }

    /** The checkboxes that restore resets: those on by default, and those off. */
    private static final String[] ON = {"ui_homescreen_general_search_default",
        "ui_homescreen_general_resize_any_widget", "ui_homescreen_indicator_enable",
        "bar_ui_camera_photo", "smart_app_cellulardata_allow", "smart_app_3g_link_warning",
        "smart_app_warning_tone"};
    /**
     * OFF lists the checkboxes that restore sets to false; together with ON they are every
     * checkbox the restore test expects to reset.
     */
    private static final String[] OFF = {"ui_homescreen_general_desktop_default",
        "ui_homescreen_general_hide_icon_labels", "ui_homescreen_scrolling_fade_adjacent_screens",
        "bar_ui_camera_sound", "bar_ui_flash_screen_lock", "ui_homescreen_show_or_hide_bar_list"};

    @Test
    public void restoreAsksThenResetsEveryHomeScreenCheckbox() {
        // Every ON key is stored as false and every OFF key as true, the opposite of what restore
        // should produce, so each reset is visible.
        SharedPreferences.Editor changed = mPrefs.edit();
        for (String key : ON) {
            changed.putBoolean(key, false);
        }
        for (String key : OFF) {
            changed.putBoolean(key, true);
        }
        // commit writes at once, so the values are on disk before the screen starts and reads
        // them.
        changed.commit();
        Preferences settings = start();
        // Turned on and off again: the launcher's flag is off.
        tap(settings, "ui_homescreen_general_resize_any_widget");
        // Two taps bring the box back to false, and the launcher's static flag must follow each
        // change rather than only the first.
        tap(settings, "ui_homescreen_general_resize_any_widget");
        assertFalse(Workspace.sResizeAnyWidget);

        tap(settings, "ui_homescreen_general_restore_desktop_setting");
        assertEquals(mContext.getString(R.string.restore_desktop_title), dialogTitle());
        // Showing the restore dialog alone changes nothing: the first ON key is still false until
        // the dialog's OK is tapped.
        assertFalse(mPrefs.getBoolean(ON[0], true));
        tapInDialog(R.id.btn_ok);
        for (String key : ON) {
            // The key is the failure message, so a failing run names the checkbox that was not
            // reset.
            assertTrue(key, checked(settings, key) && mPrefs.getBoolean(key, false));
        }
        for (String key : OFF) {
            // Reading with a default of true means a key restore left unset also fails, so restore
            // must write false for each OFF key.
            assertFalse(key, checked(settings, key) || mPrefs.getBoolean(key, true));
        }
        assertTrue(mPrefs.getBoolean(PreferencesProvider.PREFERENCES_CHANGED, false));
        // Restore must also switch the launcher's resize-any-widget flag back on, not only the
        // stored value.
        assertTrue(Workspace.sResizeAnyWidget);
    }

    @Test
    public void defaultDesktopOffersToSetOrToCancelAsTheDefaultHomeIs() {
        // Not the default home: the box is off, a tap offers to set it and opens the home chooser.
        Preferences settings = start();
        // With no preferred home set for this package, the box starts unchecked.
        assertFalse(checked(settings, "ui_homescreen_general_desktop_default"));
        tap(settings, "ui_homescreen_general_desktop_default");
        assertEquals(mContext.getString(R.string.default_desktop), dialogTitle());
        // The box stays unchecked while the dialog is open; only the outcome of the dialog may
        // change it.
        assertFalse(checked(settings, "ui_homescreen_general_desktop_default"));
        tapInDialog(R.id.btn_ok);
        // OK starts a MAIN intent with the HOME category, which lets the system offer its home
        // chooser.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // The LauncherMummy component is expected disabled after OK.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mContext.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(mContext, LauncherMummy.class)));

        // The default home: the box is on, a tap offers to cancel, and cancelling clears it.
        makeDefaultHome(mContext.getPackageName());
        // A fresh screen is started because the box reflects the preferred home only as the screen
        // reads it on start.
        settings = start();
        assertTrue(checked(settings, "ui_homescreen_general_desktop_default"));
        tap(settings, "ui_homescreen_general_desktop_default");
        assertEquals(mContext.getString(R.string.cancel_default_desktop_title), dialogTitle());
        // On the default home a tap asks to cancel but leaves the box on until OK.
        assertTrue(checked(settings, "ui_homescreen_general_desktop_default"));
        tapInDialog(R.id.btn_ok);
        assertFalse(checked(settings, "ui_homescreen_general_desktop_default"));
        // Cancelling clears the box and shows the cancelled toast, with the string resource name
        // used as it stands.
        assertEquals(mContext.getString(R.string.cancelde_default_setting),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultDesktopIsCheckedOnlyWhenThisPackageIsThePreferredHome() {
        String uhome = mContext.getPackageName();
        // Another package being the preferred home must leave this screen's box off.
        makeDefaultHome("org.example.home");
        assertFalse(checked(start(), "ui_homescreen_general_desktop_default"));

        // Preferred for another intent than home.
        mContext.getPackageManager().addPreferredActivity(new IntentFilter(Intent.ACTION_MAIN),
                IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName(uhome, uhome + ".Launcher"));
        // A preferred activity for MAIN without the HOME category does not count: the check needs
        // the home filter, not just this package.
        assertFalse(checked(start(), "ui_homescreen_general_desktop_default"));

        makeDefaultHome(uhome);
        // Only the full home filter pointing at this package turns the box on.
        assertTrue(checked(start(), "ui_homescreen_general_desktop_default"));
    }

    @Test
    public void updateOpensTheUpdateScreenWithANetworkAndTellsWithoutOne() {
        Preferences settings = start();
        // With the network as set up, the update row starts DownloadActivity.
        tap(settings, "application_update");
        assertEquals(new ComponentName(mContext, DownloadActivity.class),
                shadowOf(settings).getNextStartedActivity().getComponent());

        // After setNetwork is given -1, the tap must start nothing and show the no-network toast
        // instead.
        UpdateTesting.setNetwork(mContext, -1);
        tap(settings, "application_update");
        // getNextStartedActivity removes what it returns, so the earlier check already took the
        // first intent and null here means the second tap started nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(mContext.getString(R.string.msg_no_available_network),
                ShadowToast.getTextOfLatestToast());
    }
}
