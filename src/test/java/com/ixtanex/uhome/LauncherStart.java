package com.ixtanex.uhome;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the Launcher under Robolectric as the host, writes the screen to
 * target/launcher.png and prints the texts that the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    private static final int WALLPAPER_COLOR = 0xFF2B3A4A;
    /** Where the location stand-in says the phone is, unless -Duhome.location.city says (README). */
    private static final String CITY = "北京";

    @Test
    public void start() throws Exception {
        StandIns.start();
        StandIns.installDeviceApps();
        StandIns.makeRecommendedApp();
        if (System.getProperty(LocationClient.CITY_PROPERTY) == null) {
            System.setProperty(LocationClient.CITY_PROPERTY, CITY);
        }
        StandIns.fillPhone();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Two seconds, in which the answers to the background requests (the weather) come back.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View root = launcher.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The system draws the wallpaper behind the launcher's window.
        canvas.drawColor(WALLPAPER_COLOR);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launcher.png");
        System.out.println("Home screens: " + launcher.getWorkspaceScreenCount()
                + ", current: " + launcher.getCurrentWorkspaceScreen());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
