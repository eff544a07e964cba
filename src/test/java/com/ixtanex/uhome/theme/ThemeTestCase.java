/*
 * Base class for the theme tests. setUp() stores the application in mContext and makes AsyncTasks
 * run on an inline executor. tearDown() removes PKG's files. list() and find() locate views in an
 * activity's window.
 */
package com.ixtanex.uhome.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The theme tests' frame: AsyncTasks finish their background part before the next line, and the
 * theme files that a test writes outside the sandbox are removed afterwards.
 */
public abstract class ThemeTestCase {
    static final String PKG = "com.test.theme.blue";
    Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Background parts run on the calling thread, but results are still posted to the main
        // looper, so tests idle it after starting a task.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() {
        ThemePackages.remove(PKG);
    }

    static ListView list(ThemeActivity activity) {
        // Idles first so that work the activity posted, such as loading its rows, is done before
        // the ListView is read.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Searches depth-first in pre-order and returns the first view of the type, or null when there
     * is none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
