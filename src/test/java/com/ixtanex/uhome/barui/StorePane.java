package com.ixtanex.uhome.barui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.layout.AddBarItemViewLayout;
import com.ixtanex.uhome.barui.layout.Html5BarItemDataAdapter;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The bar store's pane on a BarScreen, and the store stand-in's switch. */
public final class StorePane {
    /** While this file exists the store stand-in answers with server errors. */
    public static final File STORE_DOWN = new File("stubs/data/store/DOWN");

    private final BarScreen mScreen;

    public StorePane(BarScreen screen) {
        mScreen = screen;
    }

    public AddBarItemViewLayout pane() {
        return mScreen.launcher.getAddBarItemView();
    }

    public ListView list() {
        return (ListView) child(pane(), ListView.class, null);
    }

    public Html5BarItemDataAdapter adapter() {
        return (Html5BarItemDataAdapter) list().getAdapter();
    }

    /** The text that shows in place of the list when the store cannot be reached. */
    public TextView networkError() {
        return (TextView) child(pane(), TextView.class,
                pane().getContext().getString(R.string.network_link_error));
    }

    /** Long-presses the bar into its edit mode, taps the add button and waits for the page. */
    public void open() {
        if (!mScreen.addButton().isShown()) {
            mScreen.edit();
        }
        mScreen.addButton().performClick();
        waitForPage();
    }

    /**
     * Waits until the pages asked for so far have come and the rows show them: the requests go
     * out from the main thread, one after the other on AsyncTask's serial executor, so a task
     * sent after them ends after them.
     */
    public void waitForPage() {
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done.set(true);
            }
        }.execute();
        waitFor("the store's page", done::get);
        BarScreen.settle();
    }

    /** The names of the items that the store lists. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        if (adapter().getBarOrThemeInfoList() != null) {
            for (BarOrThemeInfo info : adapter().getBarOrThemeInfoList()) {
                names.add(info.barName);
            }
        }
        return names;
    }

    /** Scrolls the list to the item named so and returns its row. */
    public View row(String name) {
        list().setSelection(names().indexOf(name));
        BarScreen.settle();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            TextView title = row.findViewById(R.id.text);
            if (title != null && name.contentEquals(title.getText())) {
                return row;
            }
        }
        fail("no row " + name);
        return null;
    }

    public String status(String name) {
        return ((TextView) row(name).findViewById(R.id.install_status)).getText().toString();
    }

    /** The colour of the row's icon (below its word), once the icon has loaded. */
    public int iconColor(String name, int expected) {
        ImageView icon = row(name).findViewById(R.id.icon);
        waitFor("the icon of " + name, () -> fillColor(icon) == expected);
        return fillColor(icon);
    }

    /** The colour of the picture that the view shows, at the middle of its bottom edge (below its word). */
    public static int fillColor(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return Color.TRANSPARENT;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 2);
    }

    /** Idles the main looper until done holds, for at most ten seconds: the work runs on other threads. */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("waited in vain for " + what);
    }

    private static View child(ViewGroup group, Class<?> type, String hint) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && (hint == null
                    || hint.contentEquals(((TextView) child).getHint()))) {
                return child;
            }
        }
        return null;
    }
}
