/*
 * Drives the home screen's recent-app bar item through BarScreen: it launches installed apps
 * through the launcher and reads back which app names the bar and its full-screen page show. The
 * helpers walk the view tree depth-first to collect RecentAppItem slots and visible TextViews.
 * backHome pauses and then resumes the launcher activity, and every check of the bar's order comes
 * after such a call. The first test covers the recent order, a tap on a slot, the page, and
 * switching between recent and most-used modes. The second test takes the item off the bar in edit
 * mode, adds it back from StorePane, and checks that it still records launches.
 */
package com.ixtanex.uhome.barui.layout.userlayout.recentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.StorePane;
import com.ixtanex.uhome.preference.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentAppViewTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The package comes from the lower-cased name: "Atlas" gives com.example.atlas with main class
     * com.example.atlas.Main, and the ComponentName that StandIns.installApp returns is handed
     * back.
     */
    private static ComponentName install(String name) {
        String pkg = "com.example." + name.toLowerCase();
        return StandIns.installApp(pkg, pkg + ".Main", name, 0);
    }

    /** The views of a type under root, in drawing order. */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A matching view is returned without searching its children, so matches nested inside a
        // match are not collected; otherwise children are visited in index order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The names on the app slots, blank slots left out. */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<String>();
        for (RecentAppItem item : find(root, RecentAppItem.class)) {
            // Slots that are hidden or hold no intent count as blank; the label of each kept slot
            // is the first TextView found inside it in tree order.
            if (item.isShown() && item.getIntent() != null) {
                names.add(find(item, TextView.class).get(0).getText().toString());
            }
        }
        return names;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (TextView text : find(root, TextView.class)) {
            // isShown also requires every ancestor to be visible, so text inside a hidden parent
            // is left out.
            if (text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The launched app is left: the home screen pauses and resumes. */
    private static void backHome(BarScreen screen) {
        // The pause comes before the resume, as when the user returns from the launched app;
        // BarScreen.settle runs before the test reads the bar again.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(screen.launcher);
        instrumentation.callActivityOnResume(screen.launcher);
        BarScreen.settle();
    }

    @Test
    public void theBarShowsFourAppsLaunchesThemAndThePageSwitchesTheModeForBoth() {
        // The order is saved before BarScreen is built, so the bar is created with recentapp among
        // its items.
        PreferencesProvider.Interface.BarUiItem.saveBarItemOrder(mContext, "bar_item_Order",
                "recentapp,weather,camera,note,dialer,flashlight,com.ixtanex.picture.zipai,"
                        + "com.ixtanex.game.aixiaochu");
        List<ComponentName> apps = new ArrayList<ComponentName>();
        for (String name : new String[] {"Atlas", "Beacon", "Compass", "Dune", "Ember"}) {
            apps.add(install(name));
        }
        BarScreen screen = new BarScreen();
        RecentAppView bar = (RecentAppView) screen.item("recentapp");
        // With nothing launched yet, the bar shows the has_not_recent_apps text.
        assertTrue(texts(bar).contains(mContext.getString(R.string.has_not_recent_apps)));

        // Ember is launched three times, Atlas twice, then the others once each.
        int[] launches = {4, 4, 4, 0, 0, 1, 2, 3};
        // The indices refer to apps, where 0 is Atlas, 1 Beacon, 2 Compass, 3 Dune and 4 Ember.
        // The newest launch is Dune, then Compass, Beacon and Atlas, so the four slots read newest
        // first and Ember, launched earliest, drops off.
        for (int app : launches) {
            screen.launcher.startActivitySafely(new Intent(Intent.ACTION_MAIN)
                    .setComponent(apps.get(app)), "test");
        }
        backHome(screen);
        assertEquals(Arrays.asList("Dune", "Compass", "Beacon", "Atlas"), names(bar));

        // A tap on the second app launches it; back home, it comes first.
        shadowOf(screen.launcher).clearNextStartedActivities();
        // Index 1 is the second slot, which holds Compass in the order just asserted.
        RecentAppItem compass = find(bar, RecentAppItem.class).get(1);
        screen.tap(BarScreen.center(compass));
        // Because the queue was cleared above, this is the activity that the tap started and not
        // one left over from the earlier launches.
        Intent started = shadowOf(screen.launcher).getNextStartedActivity();
        assertEquals(apps.get(2), started.getComponent());
        backHome(screen);
        // Compass moves to the front, and the other three keep their relative order.
        assertEquals(Arrays.asList("Compass", "Dune", "Beacon", "Atlas"), names(bar));

        // The page opens on a tap beside the apps and shows all of them; most used switches both.
        RecentAppFullScreenView page = screen.launcher.getRecentAppFullScreenView();
        // The tap lands a third of the bar's height above its centre, away from the app slots.
        screen.tap(new int[] {BarScreen.center(bar)[0], BarScreen.center(bar)[1]
                - bar.getHeight() / 3});
        assertTrue(page.isOpen());
        // The page lists all five apps, while the bar shows only four.
        assertEquals(Arrays.asList("Compass", "Dune", "Beacon", "Atlas", "Ember"), names(page));
        page.findViewById(R.id.mode_most).performClick();
        BarScreen.settle();
        // Switching to most-used stores mode 1 in preferences.
        assertEquals(1, PreferencesProvider.Interface.RecentAppBar.getRecentAppMode(mContext));
        // Compass and Atlas were launched twice: the later launch first.
        assertEquals(Arrays.asList("Ember", "Compass", "Atlas", "Dune", "Beacon"), names(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mode_most_indicator).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.mode_recent_indicator).getVisibility());
        // The launch counts are Ember 3, Compass 2 (once from the loop, once from the tap), Atlas
        // 2, Dune 1 and Beacon 1. The tie between Dune and Beacon also goes to the later launch,
        // Dune, and the bar shows the first four of the page's order.
        assertEquals(Arrays.asList("Ember", "Compass", "Atlas", "Dune"), names(bar));
        assertTrue(texts(bar).contains(mContext.getString(R.string.recentapps_bymost)));

        // An app on the page launches too.
        GridView grid = find(page, GridView.class).get(0);
        // Position 4 in most-used order is Beacon, so the click is expected to start apps.get(1).
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(apps.get(1), shadowOf(screen.launcher).getNextStartedActivity().getComponent());

        page.findViewById(R.id.mode_recent).performClick();
        BarScreen.settle();
        // Back in recent mode, the Beacon launch just made puts Beacon first, ahead of Compass,
        // Dune and Atlas.
        assertEquals(Arrays.asList("Beacon", "Compass", "Dune", "Atlas"), names(bar));
        assertTrue(texts(bar).contains(mContext.getString(R.string.recentapps)));
    }

    @Test
    public void anItemRemovedAndAddedAgainFollowsTheLaunches() throws Exception {
        StandIns.start();
        ComponentName atlas = install("Atlas");
        BarScreen screen = new BarScreen();
        // The item is taken off in edit mode and then added back from the store through the row
        // labelled with the recentapps string.
        screen.edit();
        BarScreen.remove(5);
        StorePane store = new StorePane(screen);
        store.open();
        store.row(mContext.getString(R.string.recentapps)).performClick();
        BarScreen.settle();

        screen.launcher.startActivitySafely(new Intent(Intent.ACTION_MAIN).setComponent(atlas), "test");
        backHome(screen);
        // screen.item is looked up again after the item is re-added, and that item records the
        // single Atlas launch.
        assertEquals(Arrays.asList("Atlas"), names(screen.item("recentapp")));
    }
}
