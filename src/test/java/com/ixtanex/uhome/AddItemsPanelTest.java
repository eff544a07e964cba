/*
 * Robolectric checks of the launcher's add panel, reached through the edit entry of the launcher
 * menu. The panel's widget tab puts a widget on the screen that is shown, its wallpaper tab sets
 * the system wallpaper, and its effect tab saves the page transition effect. A last test checks
 * the blurred glass behind the panel. Each test starts a launcher with the helpers shared from
 * LauncherMenuTest, opens the panel, then clicks items found by their label. The Looper is run
 * with idle() between steps so that posted work and animations finish before the checks.
 */
package com.ixtanex.uhome;

import static com.ixtanex.uhome.LauncherMenuTest.choose;
import static com.ixtanex.uhome.LauncherMenuTest.idle;
import static com.ixtanex.uhome.LauncherMenuTest.startOnHomeScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.preference.PreferencesProvider;
import com.ixtanex.uhome.theme.WallpaperShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The add panel and the blurred glass behind it; the transition effects. */
@RunWith(RobolectricTestRunner.class)
public class AddItemsPanelTest {
    /**
     * Every test expects two home screens, so that screen indexes 0 and 1 and the halfway scroll
     * between them exist.
     */
    @Before
    public void setUp() {
        PreferencesProvider.Interface.Homescreen.setNumberHomescreens(
                RuntimeEnvironment.getApplication(), 2);
    }

    /** The add panel's item with this label, or null. */
    private static TextView item(Launcher launcher, String label) {
        return find((ViewGroup) launcher.findViewById(R.id.items_view), label);
    }

    /**
     * Searches depth first, in child order, and returns the first TextView whose text equals the
     * label exactly, or null. A match found in a nested group is searched for a second time to
     * return it, which costs a repeated walk but gives the same view. The label must not be null,
     * because label.equals is called on it.
     */
    private static TextView find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, label) != null) {
                return find((ViewGroup) child, label);
            }
        }
        return null;
    }

    /**
     * The tab is clicked only after the menu's edit entry has opened the panel; the final idle()
     * lets the tab switch settle before the caller looks up items.
     */
    private static Launcher openPanel(int tab) {
        Launcher launcher = startOnHomeScreens().launcher;
        choose(launcher, R.id.uhome_menu_edit);
        launcher.findViewById(tab).performClick();
        idle();
        return launcher;
    }

    /** A widget provider installed on the phone, width×height pixels at least. */
    private static AppWidgetProviderInfo installWidget(String label, int width, int height) {
        // Every call installs the same app package; only the provider class differs, since the
        // width is added to its name. For example, widths 150 and 2000 give ".Widget150" and
        // ".Widget2000", so two widgets in one test stay apart only if their widths differ.
        Context context = RuntimeEnvironment.getApplication();
        ComponentName app = StandIns.installApp("org.example.clock", "org.example.clock.Main",
                "Clock", 0);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app.getPackageName(), app.getPackageName() + ".Widget" + width);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = app.getPackageName();
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = label;
        // The application info comes from resolving the installed app's main activity, so the app
        // must be installed before this line runs.
        info.providerInfo.applicationInfo = context.getPackageManager()
                .resolveActivity(new Intent().setComponent(app), 0).activityInfo.applicationInfo;
        // The minimum size is in pixels, and the launcher turns it into cells; a size larger than
        // the screen, as in the "Wall" widget, leaves it no room.
        info.minWidth = width;
        info.minHeight = height;
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
        return info;
    }

    /** The widget on the home screen other than the smart-app widget, or null. */
    private static LauncherAppWidgetInfo widgetOn(Launcher launcher, int screenIndex) {
        // The smart-app widget is skipped by its id, so only a widget added by the test is
        // returned. The first matching child in the screen's order wins.
        ViewGroup screen = launcher.getWorkspace().getScreen(screenIndex);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getTag() instanceof LauncherAppWidgetInfo
                    && ((LauncherAppWidgetInfo) screen.getChildAt(i).getTag()).appWidgetId
                            != Launcher.SMART_APP_WIDGET_ID) {
                return (LauncherAppWidgetInfo) screen.getChildAt(i).getTag();
            }
        }
        return null;
    }

    /**
     * Binding is allowed beforehand, so the click adds the widget at once and no bind request is
     * sent to the user. Snapping to page 1 first shows that the target is the screen in view
     * rather than screen 0.
     */
    @Test
    public void aWidgetFromThePanelGoesOnTheShownScreen() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = installWidget("Big clock", 150, 60);
        shadowOf(AppWidgetManager.getInstance(context)).setAllowedToBindAppWidgets(true);

        Launcher launcher = startOnHomeScreens().launcher;
        launcher.getWorkspace().snapToPage(1);
        idle();
        choose(launcher, R.id.uhome_menu_edit);
        item(launcher, "Big clock").performClick();
        idle();

        assertNull("the panel closes", launcher.findViewById(R.id.items_view));
        LauncherAppWidgetInfo widget = widgetOn(launcher, 1);
        assertNotNull(widget);
        assertEquals(info.provider, AppWidgetManager.getInstance(context)
                .getAppWidgetInfo(widget.appWidgetId).provider);
        // A minimum width of 150 pixels is expected to take two cells.
        assertEquals(2, widget.spanX);
        // The stored favorites row is looked up by the widget id, to show that the screen index
        // was also saved to the database and not only placed in the view.
        try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, LauncherSettings.Favorites.APPWIDGET_ID + "=?",
                new String[] {String.valueOf(widget.appWidgetId)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN)));
        }
    }

    @Test
    public void aWidgetWaitsForTheUserToLetTheLauncherBindItAndNeedsRoom() {
        // Binding is not allowed here, so the first click must send ACTION_APPWIDGET_BIND and add
        // nothing until the result comes back.
        AppWidgetProviderInfo info = installWidget("Big clock", 150, 60);
        installWidget("Wall", 2000, 2000);
        Launcher launcher = openPanel(R.id.add_widget);
        item(launcher, "Big clock").performClick();
        ShadowActivity.IntentForResult ask = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.intent.getAction());
        assertNull("nothing before the answer", widgetOn(launcher, 0));
        // The user allows it: the system binds the widget and answers.
        int appWidgetId = ask.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The shadow binds the id to the provider before the result is delivered, because the
        // launcher reads the binding when the OK answer arrives.
        shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(appWidgetId, info.provider);
        shadowOf(launcher).receiveResult(ask.intent, Activity.RESULT_OK, ask.intent);
        idle();
        assertEquals(appWidgetId, widgetOn(launcher, 0).appWidgetId);

        // This time binding is allowed, so the only thing that stops the 2000×2000 widget is the
        // lack of room. The reset before the click makes the latest toast the one that this click
        // raised.
        shadowOf(AppWidgetManager.getInstance(launcher)).setAllowedToBindAppWidgets(true);
        choose(launcher, R.id.uhome_menu_edit);
        ShadowToast.reset();
        item(launcher, "Wall").performClick();
        idle();
        assertEquals(launcher.getString(R.string.msg_not_add_widget), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWallpaperFromThePanelBecomesTheSystemWallpaper() {
        Launcher launcher = openPanel(R.id.add_wallpaper);
        TextView green = item(launcher, "Green");
        green.performClick();
        // The "Green" item is expected to set the drawable wallpaper2 as a resource wallpaper and
        // to mark itself as selected at once, with no idle in between.
        assertTrue(WallpaperManager.getInstance(launcher).hasResourceWallpaper(R.drawable.wallpaper2));
        assertTrue("the chosen one is marked", green.isSelected());
    }

    @Test
    public void anEffectFromThePanelIsSavedMarkedAndThePagesMoveWithIt() {
        Launcher launcher = openPanel(R.id.add_effect);
        assertTrue("the effect in use is marked", item(launcher, "Standard").isSelected());
        item(launcher, "Cube in").performClick();
        // "Standard" is passed as the default, so the check passes only if "CubeIn" was actually
        // stored.
        assertEquals("CubeIn", PreferencesProvider.Interface.Homescreen.Scrolling
                .getTransitionEffectValue(launcher, "Standard"));
        assertTrue(item(launcher, "Cube in").isSelected());
        assertFalse(item(launcher, "Standard").isSelected());

        Workspace workspace = launcher.getWorkspace();
        // Half a page width sits halfway between pages 0 and 1, where Cube in is expected to turn
        // page 0 by 45 degrees.
        workspace.scrollTo(workspace.getWidth() / 2, 0);
        assertEquals(45f, workspace.getChildAt(0).getRotationY(), 0.01f);

        // A launcher started afterwards reads it back.
        Workspace again = startOnHomeScreens().launcher.getWorkspace();
        // A second launcher applies the saved effect at the same halfway scroll: page 0 at +45 and
        // page 1 at -45 degrees.
        again.scrollTo(again.getWidth() / 2, 0);
        assertEquals(45f, again.getChildAt(0).getRotationY(), 0.01f);
        assertEquals(-45f, again.getChildAt(1).getRotationY(), 0.01f);
    }

    @Test
    public void aFlingOnTheOnlyPageOfAShorterTabStaysThere() {
        // The effect tab is opened first and then the wallpaper tab, so the swipe runs on a tab
        // reached by switching from another one.
        BarScreen screen = startOnHomeScreens();
        Launcher launcher = screen.launcher;
        choose(launcher, R.id.uhome_menu_edit);
        launcher.findViewById(R.id.add_effect).performClick();
        launcher.findViewById(R.id.add_wallpaper).performClick();
        idle();
        View items = launcher.findViewById(R.id.items_view);
        // A swipe to the left by half the panel's width would move to a next page if there were
        // one. With both arrows still invisible, the wallpaper tab keeps a single page and the
        // fling leaves it in place.
        screen.swipe(BarScreen.center(items), -items.getWidth() / 2, 0);
        idle();
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.arrow_right).getVisibility());
    }

    @Test
    public void eachEffectTurnsMovesOrSqueezesThePagesAsItsNameSays() {
        // Each effect name is written to the preferences and then taken in with
        // readTransitionEffect, without restarting the launcher. The same workspace is then
        // scrolled to the halfway point for every effect.
        Workspace workspace = startOnHomeScreens().launcher.getWorkspace();
        int w = workspace.getWidth();
        // Half way from the first screen to the second: the first is half gone to the left.
        for (Workspace.TransitionEffect effect : Workspace.TransitionEffect.values()) {
            PreferencesProvider.Interface.Homescreen.Scrolling.setTransitionEffect(workspace.getContext(),
                    effect.name());
            workspace.readTransitionEffect();
            workspace.scrollTo(w / 2, 0);
            View left = workspace.getChildAt(0);
            View right = workspace.getChildAt(1);
            String name = effect.name();
            switch (effect) {
                case Standard:
                    // Standard must leave the pages untransformed: the rotations and the
                    // translation add up to zero, and the scales multiply to one.
                    assertEquals(name, 0f, left.getRotationY() + left.getRotation() + left.getTranslationX(), 0f);
                    assertEquals(name, 1f, left.getScaleX() * left.getScaleY(), 0f);
                    break;
                case Tablet:
                    // At the halfway point the tablet effect is expected to tilt the two pages by
                    // opposite angles of 6.25 degrees.
                    assertEquals(name, -6.25f, left.getRotationY(), 0.01f);
                    assertEquals(name, 6.25f, right.getRotationY(), 0.01f);
                    break;
                case RotateUp:
                case RotateDown:
                    float sign = effect == Workspace.TransitionEffect.RotateUp ? -1f : 1f;
                    // The two rotate effects turn in opposite directions. The pivot is the bottom
                    // edge (the page height) for RotateUp and the top edge (0) for RotateDown.
                    assertEquals(name, sign * 6.25f, left.getRotation(), 0.01f);
                    assertEquals(name, effect == Workspace.TransitionEffect.RotateUp ? left.getHeight() : 0f,
                            left.getPivotY(), 0f);
                    break;
                case CubeIn:
                case CubeOut:
                    float turn = effect == Workspace.TransitionEffect.CubeIn ? 45f : -45f;
                    assertEquals(name, turn, left.getRotationY(), 0.01f);
                    assertEquals(name, -turn, right.getRotationY(), 0.01f);
                    // The pivots meet at the shared edge: the right edge of page 0 (x = w) and the
                    // left edge of page 1 (x = 0).
                    assertEquals("they turn about their common edge", w, left.getPivotX(), 0f);
                    assertEquals(name, 0f, right.getPivotX(), 0f);
                    break;
                case Stack:
                    // Half a page has been scrolled, so a translation of w/2 undoes the scroll and
                    // page 0 appears fixed in place while it shrinks to 0.9 and fades to half
                    // opacity.
                    assertEquals("the page going away stays in place", w / 2f, left.getTranslationX(), 0f);
                    assertEquals(name, 0.9f, left.getScaleX(), 0.001f);
                    assertEquals(name, 0.5f, left.getAlpha(), 0.001f);
                    assertEquals(name, 0f, right.getTranslationX(), 0f);
                    break;
                case Accordion:
                    // Both pages are squeezed horizontally to half width at the midpoint, while
                    // their height keeps its full scale.
                    assertEquals(name, 0.5f, left.getScaleX(), 0.001f);
                    assertEquals(name, 0.5f, right.getScaleX(), 0.001f);
                    assertEquals(name, 1f, left.getScaleY(), 0f);
                    break;
            }
        }
    }

    /**
     * The wallpaper shadow supplies the bitmap set below, and native graphics give real pixel
     * values to sample.
     */
    @Test
    @Config(shadows = WallpaperShadow.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePanelOpensOverTheBlurredWallpaperOfTheShownScreen() throws Exception {
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // The wallpaper is red and twice the screen width, so the glass must crop it to the part
        // behind the shown screen; its width is checked against the screen width.
        Bitmap wallpaper = Bitmap.createBitmap(2 * w, h, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.RED);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);

        Launcher launcher = openPanel(R.id.add_widget);
        Bitmap glass = ((BitmapDrawable) ((ImageView) launcher.findViewById(R.id.fadeview))
                .getDrawable()).getBitmap();
        assertEquals(w, glass.getWidth());
        // Under the panel, at the bottom left, where no icon is near: the red wallpaper.
        int pixel = glass.getPixel(2, glass.getHeight() - 4);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60
                && Color.alpha(pixel) > 200);
        // Far above the panel the home screen shows through.
        assertEquals(0, Color.alpha(glass.getPixel(2, 100)));
    }
}
