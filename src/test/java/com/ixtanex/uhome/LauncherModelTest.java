/*
 * Robolectric checks of two static LauncherModel services: searching installed apps by a key, and
 * recording launches to produce counts and recent-app lists. setUp installs three apps with one
 * Chinese and two other labels, so that a key can match a label, initials or a full reading. The
 * helpers turn the results into component names or labels in the order returned, so the assertions
 * check order as well as content.
 */
package com.ixtanex.uhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
    private Context mContext;
    private ComponentName mWeixin;
    private ComponentName mBank;
    private ComponentName mCamera;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Each app's main activity is named after its package plus ".Main".
        mWeixin = install("com.example.weixin", "微信");
        mBank = install("com.example.bank", "重庆银行");
        mCamera = install("com.example.camera", "Camera");
    }

    private static ComponentName install(String packageName, String label) {
        return StandIns.installApp(packageName, packageName + ".Main", label, 0);
    }

    private List<ComponentName> search(String key) {
        List<ComponentName> found = new ArrayList<ComponentName>();
        // The results keep the model's order; an empty list means that no app matched.
        for (LauncherModel.SearchLocalAppInfo app : LauncherModel.searchAppBykey(mContext, key)) {
            found.add(app.compname);
        }
        return found;
    }

    @Test
    public void searchMatchesTheLabelTheInitialsAndTheFullPinyinOfEveryReading() {
        // The key " CAM " is expected to be trimmed and matched without regard to case. An empty
        // key, and the letters "xw" in the reversed order, match nothing.
        assertEquals(Arrays.asList(mCamera), search(" CAM "));
        assertEquals(Arrays.asList(mWeixin), search("wx"));
        assertEquals(Arrays.asList(mWeixin), search("WeiXin"));
        assertEquals(Arrays.asList(mBank), search("银行"));
        // 重 reads zhong and chong: both match.
        assertEquals(Arrays.asList(mBank), search("zqyh"));
        assertEquals(Arrays.asList(mBank), search("chongqing"));
        assertEquals(Arrays.asList(), search("xw"));
        assertEquals(Arrays.asList(), search(""));
    }

    @Test
    public void theLaunchRecordGivesTheCountsAndBothOrdersOfTheRecentApps() {
        // A started launcher is needed because the recent-app lists are built from its model.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent weixin = new Intent(Intent.ACTION_MAIN).setComponent(mWeixin);
        LauncherModel.recordLaunch(mContext, weixin);
        LauncherModel.recordLaunch(mContext, weixin);
        // Without a component the record goes to the activity that the intent resolves to.
        LauncherModel.recordLaunch(mContext, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mCamera.getPackageName()));
        // An intent that resolves to no activity is expected to be recorded against no app, which
        // is why the bank's count stays 0.
        LauncherModel.recordLaunch(mContext, new Intent("no.such.action"));

        assertEquals(2, LauncherModel.searchAppBykey(mContext, "wx").get(0).callcount);
        assertEquals(1, LauncherModel.searchAppBykey(mContext, "camera").get(0).callcount);
        assertEquals(0, LauncherModel.searchAppBykey(mContext, "银行").get(0).callcount);
        // After the calls above the Chinese-labelled app has 2 launches and Camera has 1, with
        // Camera launched last. Mode 0 puts Camera first, and mode 1 puts the app with 2 launches
        // first.
        assertEquals(Arrays.asList("Camera", "微信"), names(launcher, 0));
        assertEquals(Arrays.asList("微信", "Camera"), names(launcher, 1));

        // An app removed since drops out; the recent apps' intents start the apps.
        shadowOf(mContext.getPackageManager()).removePackage(mCamera.getPackageName());
        // Once Camera's package is removed, the list keeps the one remaining app. Its intent
        // carries ACTION_MAIN and that app's component.
        ArrayList<LauncherModel.SearchAppInfo> recent = LauncherModel.getRecentAppList(
                launcher.getModel(), launcher, 0);
        assertEquals(1, recent.size());
        assertEquals(mWeixin, recent.get(0).intent.getComponent());
        assertEquals(Intent.ACTION_MAIN, recent.get(0).intent.getAction());
    }

    private static List<String> names(Launcher launcher, int mode) {
        List<String> names = new ArrayList<String>();
        for (LauncherModel.SearchAppInfo app : LauncherModel.getRecentAppList(launcher.getModel(),
                launcher, mode)) {
            names.add(app.name);
        }
        return names;
    }
}
