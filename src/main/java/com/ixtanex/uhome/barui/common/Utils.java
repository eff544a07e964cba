/*
 * Static helpers for the bar, plus touch and mode state that views in other classes set and read
 * through paired accessors. Pixel sizes come from dp through the application's screen density, or
 * the system's when that is not positive. Swipe tests compare a finger's start and end points
 * against dp slops: FullScreenView uses isLeftScroll to decide when a drag begins, and it writes
 * isFullScreenViewShow as its page opens and closes. The remaining methods cover item sizing,
 * storage checks, date and call-time text, phone-number filtering, the soft keyboard, in-app
 * broadcasts, vibration and writing bytes to a file.
 */
package com.ixtanex.uhome.barui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers and the shared touch state of the bar.
 */
public class Utils {
    /** Swipes shorter than this (dp) are not scrolls; smaller ones count for the small swipes. */
    private static final int SCROLL_SLOP_DP = 30;
    private static final int SMALL_SCROLL_SLOP_DP = 10;
    /**
     * Used by isNotMove with strict comparisons on both axes: at density 2 this is 16 px, so a
     * finger that moved 15 px sideways and 3 px down has still not moved.
     */
    private static final int NOT_MOVE_SLOP_DP = 8;
    /** Below this much free space (bytes) a bar item is not installed. */
    private static final long MIN_FREE_SPACE = 1024 * 1024;
    /** Bar items that fill one screen height. */
    private static final int ITEMS_PER_SCREEN = 4;

    /**
     * Both paths are built once, when the class loads, from the external storage directory of that
     * moment.
     */
    public static final String FIND_PHOTO_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/DCIM/Camera";
    public static final String FIND_PHOTO_PATH_MY_PHOTO = Environment.getExternalStorageDirectory()
            .getPath() + "/MyPhoto";

    /** True while an item's full-screen page is shown. */
    public static boolean isFullScreenViewShow = false;

    /** Set when the transition-effect items of the add panel show which effect is chosen. */
    public static boolean EFFEFECT_FLAG = false;
    /** Effect icons, in the order of Workspace.TransitionEffect. */
    public static int[] effect_normal = {R.drawable.effect_standard_normal,
            R.drawable.effect_tablet_normal, R.drawable.effect_rotateup_normal,
            R.drawable.effect_rotatedown_normal, R.drawable.effect_cubein_normal,
            R.drawable.effect_cubeout_normal, R.drawable.effect_stack_normal,
            R.drawable.effect_accordion_normal};
    /**
     * Parallel to effect_normal: the same index gives the same effect's selected icon, so the two
     * arrays must keep the same length and order.
     */
    public static int[] effect_press = {R.drawable.effect_standard_selected,
            R.drawable.effect_tablet_selected, R.drawable.effect_rotateup_selected,
            R.drawable.effect_rotatedown_selected, R.drawable.effect_cubein_selected,
            R.drawable.effect_cubeout_selected, R.drawable.effect_stack_selected,
            R.drawable.effect_accordion_selected};

    /** true is the normal mode; false is the edit mode (badges, drag, add button). */
    private static boolean sIsLockListView = true;
    /**
     * Nothing in this class changes these flags by itself; callers set and clear them through the
     * accessors below.
     */
    private static boolean sBarIsLeftScroll = false;
    private static boolean sBarIsRightScroll = false;
    /**
     * -1 means no view was touched.
     */
    private static int sLastTouchViewId = -1;
    private static int sLastSaveNoteViewId = -1;

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel: 7 dp at density 1.5
     * is 10.5 + 0.5, which gives 11.
     */
    public static int dipValue2PxValue(float dipValue) {
        return (int) (dipValue * density() + 0.5f);
    }

    /**
     * Unlike dipValue2PxValue this truncates, and it follows the user's font scale through the
     * display metrics.
     */
    public static int sp2px(Context context, int spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
    }

    private static float density() {
        float density = LauncherApplication.getScreenDensity();
        return density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean isDeviceLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static LauncherApplication getApplication(Context context) {
        return (LauncherApplication) context.getApplicationContext();
    }

    public static boolean getIsLockListView() {
        return sIsLockListView;
    }

    public static void setIsLockListView(boolean lock) {
        sIsLockListView = lock;
    }

    public static boolean getBarIsLeftScroll() {
        return sBarIsLeftScroll;
    }

    public static void setBarIsLeftScroll(boolean leftScroll) {
        sBarIsLeftScroll = leftScroll;
    }

    public static boolean getBarIsRightScroll() {
        return sBarIsRightScroll;
    }

    public static void setBarIsRightScroll(boolean rightScroll) {
        sBarIsRightScroll = rightScroll;
    }

    public static int getLastTouchViewId() {
        return sLastTouchViewId;
    }

    public static void setLastTouchViewId(int id) {
        sLastTouchViewId = id;
    }

    public static void setLastSaveNoteViewId(int id) {
        sLastSaveNoteViewId = id;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isLeftScroll(int startX, int startY, int endX, int endY) {
        return isHorizontalScroll(startX, startY, endX, endY, SCROLL_SLOP_DP) && endX < startX;
    }

    public static boolean isRightScroll(int startX, int startY, int endX, int endY) {
        return isHorizontalScroll(startX, startY, endX, endY, SCROLL_SLOP_DP) && endX > startX;
    }

    public static boolean isSmallLeftScroll(int startX, int startY, int endX, int endY) {
        return isHorizontalScroll(startX, startY, endX, endY, SMALL_SCROLL_SLOP_DP) && endX < startX;
    }

    public static boolean isSmallRightScroll(int startX, int startY, int endX, int endY) {
        return isHorizontalScroll(startX, startY, endX, endY, SMALL_SCROLL_SLOP_DP) && endX > startX;
    }

    /**
     * The horizontal distance must beat both the slop in pixels and the vertical distance. At
     * density 2 the 30 dp slop is 60 px: a move of 70 px left and 20 px down passes, while 70 px
     * left and 80 px down does not, and equal distances fail.
     */
    private static boolean isHorizontalScroll(int startX, int startY, int endX, int endY, int slopDp) {
        int dx = Math.abs(endX - startX);
        return dx > dipValue2PxValue(slopDp) && dx > Math.abs(endY - startY);
    }

    public static boolean isNotMove(int startX, int startY, int endX, int endY) {
        int slop = dipValue2PxValue(NOT_MOVE_SLOP_DP);
        return Math.abs(endX - startX) < slop && Math.abs(endY - startY) < slop;
    }

    /** An item fills the screen width in portrait and half of it in landscape. */
    public static int getItemWidth(int screenWidth, boolean isLandscape) {
        // Integer division drops an odd pixel: a landscape width of 1081 gives 540.
        return isLandscape ? screenWidth / 2 : screenWidth;
    }

    /** Four items fill the height that the bar list has below the status bar. */
    public static int getItmeHeight(Context context, boolean isLargeScreen) {
        // A 16 dp margin is also removed. For a height of 1920, a status bar of 60 and density 3,
        // this is 1920 - 60 - 48 = 1812, so each item is 453 px high.
        int height = Launcher.getScreenHeight() - Launcher.getStatusBarHeight()
                - dipValue2PxValue(16);
        return height / ITEMS_PER_SCREEN;
    }

    /** The smallest view group id from 7 on that no bar item holds. */
    public static int getCanEmployBarItemId() {
        // Scans upward until delIcon has no entry for the id, so ids below 7 are never returned.
        // With entries at 7, 8 and 10 the result is 9.
        int id = 7;
        while (UninstallView.delIcon.get(id) != null) {
            id++;
        }
        return id;
    }

    public static boolean checkSdCardAndSpace(Context context) {
        // The checks run in order, and the first one that fails shows its own message, so at most
        // one toast appears.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(context, R.string.has_no_sd, Toast.LENGTH_SHORT).show();
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // getAvailableBytes counts the space that this app may use, and the threshold is 1 MiB.
        if (stat.getAvailableBytes() < MIN_FREE_SPACE) {
            Toast.makeText(context, R.string.out_of_space, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** "yyyy-MM-dd HH:mm": the date in the first ten characters, then a space and the time. */
    public static String nowDateAndTimeString() {
        // A formatter is made on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII, so the date always fills the first ten characters.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    public static String dayForWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so 1 is February. The time of day stays at the present time,
        // and a day past the month's end rolls into the next month.
        calendar.set(year, month, day);
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    /** The time of day for a call of today, the date for an older one. */
    public static String callTimeToString(long time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Compares calendar days in the default time zone, so a call made one minute before
        // midnight shows MM-dd one minute later.
        boolean today = day.format(new Date(time))
                .equals(day.format(new Date(getCurrentTimeMillis())));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.US).format(new Date(time));
    }

    public static CharSequence getRelativeTimeSpanString(long time, long now) {
        // Resolution is one minute, and the text is abbreviated.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /** Private, unknown and payphone callers come as negative numbers or empty. */
    public static boolean isNormalPhoneNumber(String number) {
        // A leading "-" is rejected before any parsing. Spaces, parentheses and hyphens are
        // stripped before the global-number check, so "+1 (20) 30-40" is tested as "+1203040".
        return number != null && number.length() > 0 && !number.startsWith("-")
                && PhoneNumberUtils.isGlobalPhoneNumber(number.replaceAll("[ ()-]", ""));
    }

    public static void openInputMethod(Context context, View view, boolean force) {
        // Focus comes first, because the keyboard attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, force ? InputMethodManager.SHOW_FORCED
                : InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInputMethod(Context context, boolean force) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the activity's focused view, or else from the launcher's
        // decor view. With neither, nothing is hidden. HIDE_NOT_ALWAYS leaves a keyboard that was
        // shown with SHOW_FORCED open, while 0 hides it in any case.
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus == null) {
            focus = ((LauncherApplication) context.getApplicationContext()).getLauncher() != null
                    ? ((LauncherApplication) context.getApplicationContext()).getLauncher()
                            .getWindow().getDecorView() : null;
        }
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    force ? 0 : InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void sendBroadcast(Context context, String action) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    public static void startVibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Skips silently when the device has no vibrator service.
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /** Writes data to dir/name, making dir first; returns the file's path, or null. */
    public static String saveImage(String dir, String name, byte[] data) {
        File folder = new File(dir);
        // The mkdirs result is ignored: if the folder cannot be made, the stream below throws and
        // null is returned.
        folder.mkdirs();
        File file = new File(folder, name);
        // FileOutputStream truncates any existing file of that name, and try-with-resources closes
        // it even when the write fails, which can leave a partial file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }
}
