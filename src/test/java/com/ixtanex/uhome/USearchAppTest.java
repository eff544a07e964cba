/*
 * Checks the app-search activity under Robolectric. Local results come from packages installed
 * through StandIns.installApp. Online results come from the servers that StandIns.start brings up,
 * and they follow a header row that rows reports as "-". Every check reads the list back through
 * the adapter, building each row afresh, so it sees what getView binds for the current data.
 * Download buttons are checked against the shadowed DownloadManager, and a process death is
 * imitated by clearing the activity's static lists before restoring from a saved Bundle.
 */
package com.ixtanex.uhome;

import static com.ixtanex.uhome.update.UpdateTesting.setNetwork;
import static com.ixtanex.uhome.update.UpdateTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixtanex.uhome.websearch.WebSearchBean;
import com.ixtanex.uhome.websearch.WebSearchPullParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class USearchAppTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the servers and content providers are up and storage is
        // mounted before any activity starts its online search.
        StandIns.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static ComponentName install(String packageName, String label) {
        // Flags of 0 make it a downloaded app whose only launchable activity is packageName.Main,
        // so the returned component is what a tap on its row must start.
        return StandIns.installApp(packageName, packageName + ".Main", label, 0);
    }

    /** An installed package at that version, with nothing to launch. */
    private void installPackage(String packageName, int versionCode) {
        // Only the package name and versionCode are set, and no activity or launcher filter is
        // added. The online test installs quicknote at 2 and noteboard at 5, then expects Update
        // and Installed on their rows.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    private static void type(USearchApp search, String text) {
        EditText box = search.findViewById(R.id.search_app_key_word);
        // Each character is appended as its own edit, as a keyboard would make them, so every
        // change to the box is seen separately.
        for (char c : text.toCharArray()) {
            box.getText().append(c);
        }
        // Idling runs whatever those edits posted to the main looper, so the list is filtered
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(USearchApp search) {
        return search.findViewById(R.id.search_app_listview);
    }

    /** Each row's name, the online results' header as "-". */
    private static List<String> rows(USearchApp search) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list(search).getAdapter();
        // A null adapter, before any search has run, gives an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView name = row(search, i).findViewById(R.id.app_name);
            names.add(name == null ? "-" : name.getText().toString());
        }
        return names;
    }

    private static View row(USearchApp search, int position) {
        // A null convertView forces a new view, so the caller sees only that position's binding;
        // the recycling test passes its own view instead.
        return list(search).getAdapter().getView(position, null, list(search));
    }

    @Test
    public void anOnlineResultLackingATagHasNoneNotThePreviousResults() throws Exception {
        // B has no size or icon tags, so the parser must leave those fields null rather than carry
        // over A's values.
        String xml = "<result><apps><app><sname>A</sname><size>1</size><icon>a.png</icon>"
                + "<score>80</score></app><app><sname>B</sname><score>60</score></app></apps></result>";
        List<WebSearchBean> found = WebSearchPullParser.parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("B", found.get(1).mName);
        assertNull(found.get(1).mSize);
        assertNull(found.get(1).mIcon);
    }

    @Test
    public void typingANameOrItsPinyinListsTheAppsAndTappingOneLaunchesIt() {
        setNetwork(mContext, -1);
        ComponentName weixin = install("com.example.weixin", "微信");
        install("com.example.messages", "信息");
        install("com.example.calc", "Calculator");
        USearchApp search = Robolectric.buildActivity(USearchApp.class).setup().get();

        type(search, "wx");
        assertEquals(Arrays.asList("微信"), rows(search));
        // These characters raise the danger toast, and the box must still read "wx", so they are
        // dropped rather than appended.
        type(search, "'?");
        assertEquals(mContext.getString(R.string.search_keyword_danger),
                ShadowToast.getTextOfLatestToast());
        assertEquals("wx", ((EditText) search.findViewById(R.id.search_app_key_word))
                .getText().toString());

        search.findViewById(R.id.search_app_clear).performClick();
        type(search, "xin");
        // 信息 starts with xin; 微信 only holds it.
        assertEquals(Arrays.asList("信息", "微信"), rows(search));
        // Position 1 is the second row, the first installed app, so the started component must
        // equal the one its install returned.
        list(search).performItemClick(null, 1, 1);
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(weixin, started.getComponent());

        // Launched once, 微信 now comes first for a word that starts neither name.
        search.findViewById(R.id.search_app_clear).performClick();
        type(search, "in");
        assertEquals(Arrays.asList("微信", "信息"), rows(search));

        search.findViewById(R.id.search_app_clear).performClick();
        // "zz" matches nothing, so the list is empty and the result line shows a count of 0 with
        // the word.
        type(search, "zz");
        assertEquals(Arrays.asList(), rows(search));
        TextView result = search.findViewById(R.id.search_app_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(mContext.getString(R.string.search_app_result, 0, "zz"),
                result.getText().toString());
        Spanned text = (Spanned) result.getText();
        // The first background span of the result line must cover exactly the typed word.
        BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals("zz", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark))
                .toString());
    }

    @Test
    public void aNameThatStartsWithAnyReadingOfTheKeyComesBeforeMoreLaunchedOnes() {
        setNetwork(mContext, -1);
        ComponentName metro = install("com.example.metro", "Shanghai Metro");
        ComponentName hangout = install("com.example.hangout", "Hangout");
        install("com.example.walker", "行者");
        // The launches are recorded before buildActivity, so their counts are already in place for
        // the activity's first search.
        for (int i = 0; i < 3; i++) {
            LauncherModel.recordLaunch(mContext, new Intent().setComponent(metro));
        }
        LauncherModel.recordLaunch(mContext, new Intent().setComponent(hangout));
        USearchApp search = Robolectric.buildActivity(USearchApp.class).setup().get();

        // 行 reads xing, hang and heng.
        type(search, "hang");
        // Shanghai Metro only contains "hang", so it comes after both names that start with a
        // reading of it, despite its three launches.
        assertEquals(Arrays.asList("Hangout", "行者", "Shanghai Metro"), rows(search));
        search.findViewById(R.id.search_app_clear).performClick();
        type(search, "行");
        // Typing the character itself matches only the name that holds it.
        assertEquals(Arrays.asList("行者"), rows(search));
    }

    /** Types the word and waits for the online results after the header. */
    private static USearchApp searchOnline(ActivityController<USearchApp> controller, String word)
            throws InterruptedException {
        // setup runs the whole launch lifecycle before the typing.
        USearchApp search = controller.setup().get();
        type(search, word);
        // The one-second idle lets a search posted with a delay of up to a second fire. waitFor
        // then polls until the header row shows, since the results come back off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(search).contains("-"));
        return search;
    }

    private static TextView button(USearchApp search, String name) {
        // indexOf counts the header row too, so the position matches the adapter's; the name must
        // already be listed.
        int position = rows(search).indexOf(name);
        return row(search, position).findViewById(R.id.app_download);
    }

    private static long downloadId(USearchApp search, String name) {
        // The row's SearchAppInfo holds the id of its download, which is later used to look up the
        // DownloadManager request.
        return ((USearchApp.SearchAppInfo) list(search).getAdapter()
                .getItem(rows(search).indexOf(name))).id;
    }

    @Test
    public void onlineResultsDownloadCancelInstallAndFollowThePackageAdded() throws Exception {
        installPackage("com.example.quicknote", 2);
        installPackage("com.example.noteboard", 5);
        USearchApp search = searchOnline(Robolectric.buildActivity(USearchApp.class), "note");
        // The online tab searches again: the online results come back after the local ones.
        search.findViewById(R.id.search_app_net).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> rows(search).contains("-"));

        // The stand-in store holds six "note" apps; the search asks for five.
        assertEquals(Arrays.asList("-", "Quick Note", "Note Board", "Sticky Notes", "Photo Notes",
                "Voice Notes"), rows(search));
        // Row 0 is the header, so row 1 is Quick Note, the first online result.
        View quick = row(search, 1);
        assertEquals("2.4M", ((TextView) quick.findViewById(R.id.app_size)).getText().toString());
        assertEquals(4.0f, ((RatingBar) quick.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals(mContext.getString(R.string.update), button(search, "Quick Note").getText());
        assertEquals(mContext.getString(R.string.installed), button(search, "Note Board").getText());
        assertEquals(mContext.getString(R.string.download), button(search, "Sticky Notes").getText());

        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first click enqueues one request and turns the button to Cancel. The second click
        // removes the request, leaving a count of 0 and the button back at Download.
        button(search, "Sticky Notes").performClick();
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(mContext.getString(R.string.cancel), button(search, "Sticky Notes").getText());
        button(search, "Sticky Notes").performClick();
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertEquals(mContext.getString(R.string.download), button(search, "Sticky Notes").getText());

        button(search, "Sticky Notes").performClick();
        // The id is read after the third click because that click enqueues the request it
        // identifies.
        long id = downloadId(search, "Sticky Notes");
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://m.baidu.com/apps/com.example.stickynotes.apk",
                shadowOf(request).getUri().toString());
        // The request is marked successful and DOWNLOAD_COMPLETE is broadcast with its id; only
        // then does the button offer install.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        mContext.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mContext.getString(R.string.smart_app_install),
                button(search, "Sticky Notes").getText());
        button(search, "Sticky Notes").performClick();
        Intent install = shadowOf(search).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The install intent must point at the request's destination, the file the download wrote.
        assertEquals(shadowOf(request).getDestination(), install.getData());

        // A PACKAGE_ADDED broadcast for the downloaded package turns its button to Installed
        // without a new search.
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.stickynotes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mContext.getString(R.string.installed), button(search, "Sticky Notes").getText());
    }

    /** Saves the state, ends the activity and restores it in a new process, online results in. */
    private static USearchApp restoreInANewProcess(ActivityController<USearchApp> controller)
            throws InterruptedException {
        Bundle saved = new Bundle();
        // The state is saved before pause, stop and destroy, and this Bundle is all that the
        // restored activity receives.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // A new process: the activity's static lists are empty.
        USearchApp.webAppId.clear();
        USearchApp.webAppLoadText.clear();
        USearchApp.webAppUpdateFlag.clear();
        USearchApp.webAppInstallFlag.clear();
        USearchApp.webAppDocid.clear();
        // setup(saved) hands the Bundle to creation and to restoreInstanceState. The restored
        // activity must then search again, hence the wait for the header.
        USearchApp restored = Robolectric.buildActivity(USearchApp.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(restored).contains("-"));
        return restored;
    }

    @Test
    public void aRecycledRowAndARestoreAfterProcessDeathKeepTheirDownloads() throws Exception {
        ActivityController<USearchApp> controller = Robolectric.buildActivity(USearchApp.class);
        USearchApp search = searchOnline(controller, "note");
        ListAdapter adapter = list(search).getAdapter();
        // The row first built for Quick Note now shows Photo Notes.
        View recycled = adapter.getView(4, row(search, 1), list(search));
        // The click on the recycled view must start Photo Notes' download, not Quick Note's, as
        // the request URL below confirms.
        recycled.findViewById(R.id.app_download).performClick();
        assertEquals(mContext.getString(R.string.cancel), button(search, "Photo Notes").getText());
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://m.baidu.com/apps/com.example.photonotes.apk", shadowOf(shadowOf(dm)
                .getRequest(downloadId(search, "Photo Notes"))).getUri().toString());

        USearchApp restored = restoreInANewProcess(controller);
        // After the restore, Photo Notes is still downloading, while Quick Note, never clicked,
        // offers Download.
        assertEquals(mContext.getString(R.string.cancel), button(restored, "Photo Notes").getText());
        assertEquals(mContext.getString(R.string.download), button(restored, "Quick Note").getText());
    }

    @Test
    public void moreThanFiveDownloadsAreSavedAndRestored() throws Exception {
        ActivityController<USearchApp> controller = Robolectric.buildActivity(USearchApp.class);
        USearchApp search = controller.setup().get();
        type(search, "note");
        // The online tab within a second of typing: both searches list their five.
        search.findViewById(R.id.search_app_net).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first wait ends at the online tab's header. The one-second idle then fires the
        // search started by typing, and the second wait holds until a second header follows the
        // first.
        waitFor(() -> rows(search).contains("-"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(search).lastIndexOf("-") > rows(search).indexOf("-"));
        // Positions 1 to 5 are the first block's five apps. Position 6 is the second header and 7
        // is the first app after it, which makes six downloads in all.
        for (int i : new int[] {1, 2, 3, 4, 5, 7}) {
            row(search, i).findViewById(R.id.app_download).performClick();
        }
        // Position 7 is the second block's Quick Note, clicked last. After the restore, Quick
        // Note's row must carry this sixth id, so more than five downloads survive.
        long sixth = ((USearchApp.SearchAppInfo) list(search).getAdapter().getItem(7)).id;
        USearchApp restored = restoreInANewProcess(controller);
        assertEquals(sixth, downloadId(restored, "Quick Note"));
        assertEquals(mContext.getString(R.string.cancel), button(restored, "Voice Notes").getText());
    }

    @Test
    public void backBeforeTheOnlineResultsComeLeavesQuietly() throws Exception {
        // Back within a second of typing, and Back while the online search runs.
        for (int wait : new int[] {0, 1}) {
            ActivityController<USearchApp> controller = Robolectric.buildActivity(USearchApp.class);
            USearchApp search = controller.setup().get();
            type(search, "note");
            // With a wait of 0, the activity is destroyed before the delayed search fires; with a
            // wait of 1, the search has started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(wait));
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The test passes only when no search task exists, or when its HTTP task reaches
            // FINISHED after the activity is gone.
            waitFor(() -> search.mCurrentTask == null || search.mCurrentTask.getHttpAsyncTask()
                    .getStatus() == AsyncTask.Status.FINISHED);
        }
    }
}
