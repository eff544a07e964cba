/*
 * Exercises the bar's weather item from end to end: the time and date texts driven by broadcasts,
 * the weather request and its faces, the refresh triggers, the full-screen web page, and the
 * mapping from status to picture. Requests run as AsyncTasks on a PausedExecutorService, so
 * nothing is answered until answer() drains that executor together with the main looper. The city
 * comes from the system property LocationClient.CITY_PROPERTY, and the clock from SystemClock with
 * the default zone forced to UTC. Refresh checks call later() before a trigger so that the item's
 * gap between requests has passed.
 */
package com.ixtanex.uhome.barui.layout.userlayout.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.StandIns;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.common.BaseWebView;
import com.ixtanex.uhome.barui.common.WebOrWgtFullScreenLayout;
import com.ixtanex.uhome.update.UpdateTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The weather item as the start creates it, with the stand-in weather server and location. The
 * wall clock that the item reads is the test's clock (the two classes that read it are
 * instrumented), set to Friday 2024-01-05 09:07:30 UTC; the requests wait for answer().
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {
        "com.ixtanex.uhome.barui.layout.userlayout.weather.WeatherView",
        "com.ixtanex.uhome.barui.layout.userlayout.weather.ToolUtils"})
public class WeatherTest {
    private static final long NOW = 1704445650000L;
    // DAY is 24 × 3600 × 1000 = 86,400,000 ms; adding it to NOW moves the clock forward one
    // calendar day.
    private static final long DAY = 24 * 3600 * 1000L;

    private final Context mContext = RuntimeEnvironment.getApplication();
    // Holds every AsyncTask the item starts until runAll is called, so a test can look at the item
    // both before and after an answer.
    private final PausedExecutorService mRequests = new PausedExecutorService();
    // Keeps the previous default zone for tearDown, because TimeZone.setDefault affects the whole
    // JVM and would leak into later tests.
    private TimeZone mZone;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // This must happen before any BarScreen is built, so the item's first request lands on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(mRequests);
        mZone = TimeZone.getDefault();
        // With UTC, the shown time and date follow NOW directly, whatever the host's zone is.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(NOW);
        // Sets the city the item is located in; tests change or clear this property to move the
        // phone or leave it without a city.
        System.setProperty(LocationClient.CITY_PROPERTY, "北京");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps a city set by one test from reaching the next.
        System.clearProperty(LocationClient.CITY_PROPERTY);
        TimeZone.setDefault(mZone);
    }

    /** Lets the requests made so far, and those that their answers make, be answered. */
    private void answer() {
        // Idling the looper delivers the results of finished tasks, and those may start further
        // requests; the loop stops only when a pass runs no queued task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (mRequests.runAll() > 0);
    }

    /** Waits out the item's ten seconds between two weather requests. */
    private static void later() {
        // Eleven seconds is one more than the item's ten-second gap, so the next trigger is not
        // turned away as too soon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    private void broadcast(String action) {
        mContext.sendBroadcast(new Intent(action));
        // Idling runs the main-thread receivers before the test reads any text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WeatherView weather(BarScreen screen) {
        return (WeatherView) screen.item("weather");
    }

    /** The item's face: the layout that holds the time, the date and the weather. */
    private static ViewGroup face(WeatherView weather) {
        // The face is child 0 of child 0 of the item; its own child 0 holds the three texts, with
        // the time at index 0, the date at 1 and the weather at 2.
        return (ViewGroup) ((ViewGroup) weather.getChildAt(0)).getChildAt(0);
    }

    /** The drawable that the face shows behind its texts. */
    private static int background(WeatherView weather) {
        // getCreatedFromResId gives the resource id the background was loaded from, so tests
        // compare it with R.drawable ids.
        return shadowOf(face(weather).getBackground()).getCreatedFromResId();
    }

    private static TextView text(WeatherView weather, int i) {
        return (TextView) ((ViewGroup) face(weather).getChildAt(0)).getChildAt(i);
    }

    /** The time, the date and the weather that the item shows. */
    private static List<String> texts(WeatherView weather) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            texts.add(text(weather, i).getText().toString());
        }
        return texts;
    }

    private static String shownWeather(WeatherView weather) {
        return text(weather, 2).getText().toString();
    }

    @Test
    public void theItemShowsTheTimeAndDateAsTheClockTicksAndATapOnTheTimeOpensTheAlarmClock() {
        BarScreen screen = new BarScreen();
        WeatherView weather = weather(screen);
        answer();
        // After answer(), the weather text reads the city, then the status, then the high~low
        // range.
        assertEquals(Arrays.asList("09:07", "Fri, Jan 5", "北京 多云 31℃~20℃"), texts(weather));

        // Idling the paused looper for a minute also advances SystemClock, so the tick renders
        // 09:08.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        broadcast(Intent.ACTION_TIME_TICK);
        assertEquals("09:08", text(weather, 0).getText().toString());
        // For the date, the clock is set one DAY ahead directly, and only the DATE_CHANGED
        // broadcast updates the date text.
        SystemClock.setCurrentTimeMillis(NOW + DAY);
        broadcast(Intent.ACTION_DATE_CHANGED);
        assertEquals("Sat, Jan 6", text(weather, 1).getText().toString());

        // A tap at the centre of the time text starts SET_ALARM, and the full-screen web layout
        // stays closed.
        screen.tap(BarScreen.center(text(weather, 0)));
        Intent alarmClock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.SET_ALARM", alarmClock.getAction());
        assertFalse(screen.launcher.getWebOrWgtFullScreenLayout().isOpen());
    }

    @Test
    public void theClockStopsWhileTheScreenIsOffAndCatchesUpWhenItComesOn() {
        BarScreen screen = new BarScreen();
        WeatherView weather = weather(screen);
        // While the screen is off, a tick leaves the text at 09:07 even though a minute has
        // passed; SCREEN_ON alone brings the time up to date.
        broadcast(Intent.ACTION_SCREEN_OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        broadcast(Intent.ACTION_TIME_TICK);
        assertEquals("09:07", text(weather, 0).getText().toString());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals("09:08", text(weather, 0).getText().toString());
    }

    @Test
    public void theItemShowsTheLoadingFaceThenTheCitysWeatherWithItsPicture() {
        WeatherView weather = weather(new BarScreen());
        // Before any answer, the weather text is empty and the loading drawable is shown.
        assertEquals("", shownWeather(weather));
        assertEquals(R.drawable.weather_loading, background(weather));
        answer();
        assertEquals("北京 多云 31℃~20℃", shownWeather(weather));
        assertEquals(R.drawable.weather_duoyun, background(weather));
    }

    @Test
    public void noNetworkNoCityOrAnUnknownOneShowTheErrorFaceAndAConnectivityChangeRetries() {
        // With no network, the first request ends on the error face.
        UpdateTesting.setNetwork(mContext, -1);
        WeatherView weather = weather(new BarScreen());
        answer();
        assertEquals(R.drawable.weather_error, background(weather));

        UpdateTesting.setNetwork(mContext, ConnectivityManager.TYPE_WIFI);
        // later() comes before the connectivity broadcast so that the retry does not fall inside
        // the request gap.
        later();
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        answer();
        assertEquals("北京 多云 31℃~20℃", shownWeather(weather));

        // An unknown city leaves the weather text empty and shows the error face; a cleared
        // property, meaning no city, also gives the error face.
        System.setProperty(LocationClient.CITY_PROPERTY, "Atlantis");
        // Each case builds a new BarScreen, so the new item's first request uses the property just
        // set.
        weather = weather(new BarScreen());
        answer();
        assertEquals("", shownWeather(weather));
        assertEquals(R.drawable.weather_error, background(weather));

        System.clearProperty(LocationClient.CITY_PROPERTY);
        weather = weather(new BarScreen());
        answer();
        assertEquals(R.drawable.weather_error, background(weather));
    }

    @Test
    public void theUpdateAlarmAndADateChangeRefreshTheWeather() {
        WeatherView weather = weather(new BarScreen());
        answer();
        System.setProperty(LocationClient.CITY_PROPERTY, "上海");
        later();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        // The update alarm repeats every 4 × 3600 × 1000 = 14,400,000 ms; firing it by hand starts
        // a request for the city now set.
        ShadowAlarmManager.ScheduledAlarm update = alarms.peekNextScheduledAlarm();
        assertEquals(4 * 3600 * 1000L, update.getIntervalMs());
        alarms.fireAlarm(update);
        answer();
        assertEquals("上海 小雨 21℃~16℃", shownWeather(weather));
        assertEquals(R.drawable.weather_baoyu, background(weather));

        System.setProperty(LocationClient.CITY_PROPERTY, "哈尔滨");
        // Both the new city and the clock one DAY ahead are set before the broadcast, so the
        // refresh it triggers asks for the new city.
        SystemClock.setCurrentTimeMillis(NOW + DAY);
        broadcast(Intent.ACTION_DATE_CHANGED);
        answer();
        assertEquals("哈尔滨 小雪 -5℃~-15℃", shownWeather(weather));
        assertEquals(R.drawable.weather_baoxue, background(weather));
    }

    @Test
    public void theWeatherPageOpensFullScreenAndGoingHomeAfterALinkRefreshesTheItem() {
        BarScreen screen = new BarScreen();
        WeatherView weather = weather(screen);
        answer();
        BaseWebView page = weather.getWebView();
        WebOrWgtFullScreenLayout layout = screen.launcher.getWebOrWgtFullScreenLayout();
        int[] rightHalf = BarScreen.center(text(weather, 0));
        // The point keeps the time text's height but moves x to three quarters of the screen
        // width, inside the right half, which opens the web page instead of the alarm clock.
        rightHalf[0] = Launcher.getScreenWidth() * 3 / 4;

        screen.tap(rightHalf);
        assertTrue(layout.isOpen());
        assertSame(layout, page.getParent());
        // The open layout spans the full screen width and has the item's web view as its child.
        assertEquals(Launcher.getScreenWidth(), layout.getWidth());
        assertEquals(WeatherView.WEB_URL_VALUE, shadowOf(page).getLastLoadedUrl());

        // The user follows a link on the page and closes it; meanwhile the phone went to Shanghai.
        String other = "http://m.sohu.com/weather/other";
        // false means the page's client lets the web view follow the link itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
        page.loadUrl(other);
        // Back closes the full-screen layout; later() then clears the request gap before the next
        // tap.
        screen.launcher.onBackPressed();
        BarScreen.settle();
        System.setProperty(LocationClient.CITY_PROPERTY, "上海");
        later();

        screen.tap(rightHalf);
        // Reopening loads WEB_URL_VALUE again instead of the followed link, and after answer() the
        // item shows the city that was set while the page was closed.
        assertEquals(WeatherView.WEB_URL_VALUE, shadowOf(page).getLastLoadedUrl());
        answer();
        assertEquals("上海 小雨 21℃~16℃", shownWeather(weather));
    }

    @Test
    public void thePictureFollowsTheStatusOrElseTheEnglishOne() {
        WeatherView weather = weather(new BarScreen());
        // Snow before rain, haze before fog; no status but an English one; neither.
        String[][] cases = {
            {"雨夹雪", null}, {"雷阵雨", null}, {"霾", null}, {"大雾", null}, {"多云转晴", null},
            {"阴", null}, {"晴", null}, {"", "Light Snow"}, {null, "Freezing Rain"},
            {null, "Haze"}, {null, "Fog"}, {null, "Partly Cloudy"}, {null, "Overcast"},
            {null, "Sunny"}, {null, null},
        };
        // pictures[i] is the expected drawable for cases[i]. The status is checked first; an empty
        // or null status falls back to the English one, and when both are null the error drawable
        // is shown.
        int[] pictures = {
            R.drawable.weather_baoxue, R.drawable.weather_baoyu, R.drawable.weather_wumai,
            R.drawable.weather_wu, R.drawable.weather_duoyun, R.drawable.weather_yintian,
            R.drawable.weather_qingtian, R.drawable.weather_baoxue, R.drawable.weather_baoyu,
            R.drawable.weather_wumai, R.drawable.weather_wu, R.drawable.weather_duoyun,
            R.drawable.weather_yintian, R.drawable.weather_qingtian, R.drawable.weather_error,
        };
        for (int i = 0; i < cases.length; i++) {
            weather.updateImgByStatus(cases[i][0], cases[i][1]);
            // The message names the failing pair, for example "null/Fog".
            assertEquals(cases[i][0] + "/" + cases[i][1], pictures[i], background(weather));
        }
        // A status that names no picture: unknown weather while the item holds some, else error.
        weather.updateImgByStatus("沙尘暴", null);
        assertEquals(R.drawable.weather_error, background(weather));
        // The calls before and after answer() differ only in whether weather data has arrived; the
        // English-only Sandstorm case also ends on the unknown drawable.
        answer();
        weather.updateImgByStatus("沙尘暴", null);
        assertEquals(R.drawable.weather_unknown, background(weather));
        weather.updateImgByStatus(null, "Sandstorm");
        assertEquals(R.drawable.weather_unknown, background(weather));
    }
}
