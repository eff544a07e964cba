package com.ixtanex.uhome.barui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.UninstallView;
import com.ixtanex.uhome.barui.layout.BarUiLayout;
import com.ixtanex.uhome.barui.layout.DragListAdapter;
import com.ixtanex.uhome.barui.layout.DragListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Launcher as the start creates it, and a finger on its screen. */
public final class BarScreen {
    public final Launcher launcher;
    public final LauncherApplication app;
    private final View mRoot;
    private long mDownTime;

    public BarScreen() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        app = (LauncherApplication) launcher.getApplication();
        mRoot = launcher.getWindow().getDecorView();
        settle();
    }

    public BarUiLayout bar() {
        return app.getBarUiLayout();
    }

    public DragListView list() {
        return app.getDragListView();
    }

    public DragListAdapter adapter() {
        return (DragListAdapter) list().getAdapter();
    }

    /** The items' names, top to bottom. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            names.add(((BaseFrameLayout) adapter().getViewGroup(i)).getAppName());
        }
        return names;
    }

    public BaseFrameLayout item(String name) {
        return (BaseFrameLayout) adapter().getViewGroup(names().indexOf(name));
    }

    /** The texts that a view shows, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The middle of a view, in screen coordinates. */
    public static int[] center(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new int[] {xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2};
    }

    public int[] center(String name) {
        return center(item(name));
    }

    /** The button that opens the store pane. */
    public View addButton() {
        for (int i = 0; i < bar().getChildCount(); i++) {
            if (bar().getChildAt(i) instanceof ImageView) {
                return bar().getChildAt(i);
            }
        }
        return null;
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent ev = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
        mRoot.dispatchTouchEvent(ev);
        ev.recycle();
    }

    public void tap(int[] at) {
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        settle();
    }

    /** Presses until the long press, and keeps the finger down. */
    public void longPress(int[] at) {
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Long-presses the weather item into the bar's edit mode and lifts the finger. */
    public void edit() {
        longPress(center("weather"));
        touch(MotionEvent.ACTION_UP, 0, 0);
    }

    /** Moves the finger by dx, dy in ten steps, from a press already down at from. */
    public void drag(int[] from, int dx, int dy) {
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(MotionEvent.ACTION_MOVE, from[0] + dx * i / 10, from[1] + dy * i / 10);
        }
    }

    public void swipe(int[] from, int dx, int dy) {
        swipe(from, dx, dy, MotionEvent.ACTION_UP);
    }

    /** A swipe that ends with endAction: UP when let go, CANCEL when the system takes it. */
    public void swipe(int[] from, int dx, int dy, int endAction) {
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        drag(from, dx, dy);
        touch(endAction, from[0] + dx, from[1] + dy);
        settle();
    }

    /** Clicks the delete badge of a view group and confirms. */
    public static void remove(int groupId) {
        UninstallView.delIcon.get(groupId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets what moves by itself come to rest: the bar's auto-scroll thread posts a step to the
     * main looper about every millisecond until the bar reaches an end.
     */
    public static void settle() {
        for (int i = 0; i < 10000 && BarUiLayout.isAutoSroll; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
