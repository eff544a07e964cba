/*
 * Builds file paths for a theme's assets under the app's private theme folder, loads the images
 * found there as bitmaps, and sets up a theme on the device. Most asset paths are THEME_LOCAL_PATH
 * plus the theme name, a subfolder, and the density folder named by Utilities.getDpiName for
 * Launcher.getDeviceDpi(). The lookup helpers build such a path and decode it with decodeStream.
 * Applying a theme starts the Apply task, which sets the wallpaper off the UI thread and then
 * finishes the details screen; the static isApplyRunning flag and the apply field track that task.
 * Installing runs CopyFileToData, which copies an unpacked package folder into private storage,
 * records the result in the theme list database and broadcasts on success.
 */
package com.ixtanex.uhome.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.Utilities;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeUtil {
    private static final String TAG = "Light launcher ThemeUtil";

    public static final String THEME_DETAIL  = "theme_detail";
    public static final String THEME_ICON_BACKGROUND_NAME     = "icon_background.png";
    public static final String THEME_HOTSEAT_BACKGROUND_NAME  = "hotseat_bg_panel.png";
    public static final String THEME_PREVIEW_INDEX_NAME = "theme_index.png";

    public static final String THEME_INDEX = "themeIndex/";
    public static final String HTML_BAR_BG_PATH= "bar/html";
    public static final String LOCAL_BAR_ICON_PATH = "bar/local/icon/";
    public static final String LOCAL_BAR_BG_PATH = "bar/local/bg/";
    public static final String ICON_DIR_NAME = "/icon";
    public static final String PREVIEW_DIR_NAME = "preview/";
    public static final String WALLPAPER_DIR_NAME = "wallpaper/";
    public static final String WALLPAPER_NAME     = "default_wallpaper.jpg";
    public static final String PHOTO_EXTENSION = ".png";

    public static final String DEFAULT_THEME = "theme_default";

    public static final String ACTION_THEME_PKG_COPY_COMPLETED = "theme_pkg_copy_completed";
    public static final String ACTION_INFO_PKG_NAME            = "pkgName";
    public static final String THEME_SHAREDPREFERENCES         = "theme";

    public static final String THEME_DIALER_ICON_NAME = "com.android.contacts.activities.TwelveKeyDialer";
    public static final String THEME_CONTACT_ICON_NAME = "com.android.contacts";
    public static final String THEME_MMS_ICON_NAME = "com.android.mms";
    public static final String THEME_BROWSER_ICON_NAME = "com.android.browser";

    public static final String THEME_LOCAL_PATH     = "/data/data/com.ixtanex.uhome/theme/";
    /**
     * Evaluated once when the class loads, from the external storage directory at that moment.
     */
    public static final String THEME_SD_CORD_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()+"/.Uhome/theme";
    public static final String THEME_PKG_SAVE_PATH     = THEME_SD_CORD_SAVE_PATH + "/pkg/";
    public static final String THEME_WALLPAPER_SAVE_PATH = THEME_SD_CORD_SAVE_PATH + "/";
    public static final String NEED_RETSET_THEME__WALLPAPER = "need_reset_theme_wallpaper";

    public static final String CURRENT_THEME_NAME = "current_theme_name";

    /**
     * These values match the two cases of getBarBgSavePath: 0 selects the local background folder
     * and 1 the html one.
     */
    public static int BAR_RESOURCE_LOCAL_TYPE = 0;
    public static int BAR_RESOURCE_HTML_TYPE = 1;

    /**
     * Set inside Apply.doInBackground and cleared in Apply.onPostExecute. ApplyTheme checks it
     * before starting a new task.
     */
    private static boolean isApplyRunning = false;

    /**
     * DEFAULT_THEME is returned when no theme has been stored.
     */
    public static String getCurrentThemeName(Context c){
        return c.getSharedPreferences(THEME_SHAREDPREFERENCES, Context.MODE_PRIVATE).getString(CURRENT_THEME_NAME, DEFAULT_THEME);
    }

    /**
     * Compares with equals, so the result is true both when the stored name is DEFAULT_THEME and
     * when nothing has been stored.
     */
    public static boolean currentThemeIsDefault(Context c){
        return getCurrentThemeName(c).equals(DEFAULT_THEME);
    }

    public static Bitmap getDialerIcon(Context ctx) {
        // Reads <icon path>/com.android.contacts.activities.TwelveKeyDialer.png for the current
        // theme. getShortcutInfoPackageName also returns this name for dialer activities, so both
        // paths load the same file.
        return getBitmapFromPath(new StringBuilder()
                .append(getIconPath(getCurrentThemeName(ctx)))
                .append(THEME_DIALER_ICON_NAME).append(".png").toString());
    }

    public static Bitmap getContatcIcon(Context ctx) {
        return getBitmapFromPath(new StringBuilder()
                .append(getIconPath(getCurrentThemeName(ctx)))
                .append(THEME_CONTACT_ICON_NAME).append(".png").toString());
    }

    public static Bitmap getMmsIcon(Context ctx) {

        return getBitmapFromPath(new StringBuilder()
                .append(getIconPath(getCurrentThemeName(ctx)))
                .append(THEME_MMS_ICON_NAME).append(".png").toString());
    }

    public static Bitmap getBrowserIcon(Context ctx) {
        return getBitmapFromPath(new StringBuilder()
                .append(getIconPath(getCurrentThemeName(ctx)))
                .append(THEME_BROWSER_ICON_NAME).append(".png").toString());
    }

     /**
      * For example, type 0, theme "t1" and photo "a.png" read
      * /data/data/com.ixtanex.uhome/theme/t1/bar/local/bg/<dpi>/a.png. The decoded bitmap is then
      * wrapped by Utilities.bitmapToDrawable.
      */
     public static Drawable getThemePhotoForBarBg(Context ctx, int resource_type , String theme_name, String photo_name){
        String path = getBarBgSavePath(resource_type,theme_name);
        Bitmap b = getBitmapFromPath(new StringBuilder().append(path).append(photo_name).toString());
        return Utilities.bitmapToDrawable(ctx,b);
    }

    public static Bitmap getThemePhotoForBarIcon(Context ctx, String theme_name, String photo_name){
        String path = getBarIconSavePath(theme_name);
        return getBitmapFromPath(new StringBuilder().append(path).append(photo_name).toString());
    }

    public static Bitmap decodeStream(InputStream is) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // These options mark the bitmap purgeable so Android may drop its pixel memory and decode
        // it again from the shared input. Every loader here except getBitmapFromFilePath decodes
        // through this method.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * For theme "t1", type 0 gives /data/data/com.ixtanex.uhome/theme/t1/bar/local/bg/<dpi>/ and
     * type 1 gives .../t1/bar/html/<dpi>/. Any other type leaves path null. The result ends with
     * "/", so callers append a bare file name.
     */
    public static String getBarBgSavePath(int photo_type, String theme_name) {
        String path = null;
        switch(photo_type){
            case 0: //local file
                path = new StringBuilder().append(ThemeUtil.THEME_LOCAL_PATH).append(theme_name).append("/").append(ThemeUtil.LOCAL_BAR_BG_PATH).append(Utilities.getDpiName(Launcher.getDeviceDpi()))
                .append("/").toString();
                break;
            case 1:
                path = new StringBuilder().append(ThemeUtil.THEME_LOCAL_PATH).append(theme_name).append("/").append(ThemeUtil.HTML_BAR_BG_PATH).append("/").append(Utilities.getDpiName(Launcher.getDeviceDpi()))
                .append("/").toString();
                break;
        }
        return path;
    }

    public static String getBarIconSavePath(String theme_name) {
        return new StringBuilder().append(ThemeUtil.THEME_LOCAL_PATH).append(theme_name).append("/").append(LOCAL_BAR_ICON_PATH)
                               .append(Utilities.getDpiName(Launcher.getDeviceDpi())).append("/").toString();
    }

    /**
     * Decodes the bundled R.raw.default_wallpaper. Any exception is logged and gives null.
     */
    private static Bitmap getfaultThemeWallpaper(Context ctx){
        InputStream is;
        Bitmap b = null;
        try {
            is = ctx.getResources().openRawResource(R.raw.default_wallpaper);
            b = decodeStream(is);
            is.close();
        } catch (Exception e) {
             Log.e(TAG, "getfaultThemeWallpaper", e);
        }
        return b;
    }

    /**
     * The default theme uses the bundled raw wallpaper. Other themes read
     * <THEME_LOCAL_PATH><name>/wallpaper/ plus WALLPAPER_NAME from private storage. A failure to
     * open or close that file propagates as an exception to setThemeWallPaper.
     */
    private static Bitmap getWallpager(Context ctx, String theme_name) throws IOException {
        Bitmap b = null;
        InputStream is = null;

        if(theme_name.equals(DEFAULT_THEME)){
            b = getfaultThemeWallpaper(ctx);
        }else{
            File f  =  new File(new StringBuilder().append(ThemeUtil.THEME_LOCAL_PATH).append(theme_name).append("/").append(WALLPAPER_DIR_NAME)
                            .append("/").append(WALLPAPER_NAME).toString());
            // A missing file throws, so no wallpaper is set.
            is = new FileInputStream(f);
            b =  decodeStream(is);
            is.close();
        }

        return b;
    }


    /**
     * Maps each file in the theme's density icon folder to its name without the last
     * PHOTO_EXTENSION.length() (four) characters. For example, "com.android.mms.png" becomes the
     * key "com.android.mms". Returns null when the folder cannot be listed, for instance when it
     * does not exist.
     */
    public static HashMap<String,String> getIconFileName(String theme_name){
        HashMap<String,String> iconfileList = new HashMap<String,String>();

        String iconDir = new StringBuilder().append(ThemeUtil.THEME_LOCAL_PATH).append(theme_name).append(ICON_DIR_NAME)
                            .append("/").append(Utilities.getDpiName(Launcher.getDeviceDpi()))
                            .append("/").toString();
        File file = new File(iconDir);

        if(file != null){
            File[] currentFiles = file.listFiles();

            if(currentFiles != null){
                for(int i=0; i < currentFiles.length; i++){
                    String fileName = currentFiles[i].getName();
                    // Cuts exactly four characters whatever the real extension is, so a ".jpg"
                    // file loses ".jpg" just as a ".png" file loses ".png".
                    String key = fileName.substring(0,fileName.length() - PHOTO_EXTENSION.length());
                    iconfileList.put(key, fileName);
                }
            }else{
                iconfileList = null;
            }
        }else{
            iconfileList = null;
        }

        return iconfileList;
    }

    /**
     * A missing file is only printed, and decoding then runs on a null stream. closeStream
     * tolerates that null.
     */
    public static Bitmap getBitmapFromPath(String path) {
        File f = new File(path);
        InputStream is = null;
        try {
            is = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap b = decodeStream(is);
        closeStream(is);
        return b;
    }

    public static Bitmap getBitmapFromFilePath(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at half width and half height, a quarter of the pixels. For example, a 1080x1920
        // file becomes 540x960. It does not use the purgeable options of decodeStream.
        opts.inSampleSize = 2;
        Bitmap b = BitmapFactory.decodeStream(fis, null, opts);
        closeStream(fis);
        return b;
    }

    /**
     * Same folder that getIconFileName lists. Returns <THEME_LOCAL_PATH><theme>/icon/<dpi>/.
     */
    public static String getIconPath(String theme_name){
        return new StringBuilder().append(ThemeUtil.THEME_LOCAL_PATH).append(theme_name).append(ICON_DIR_NAME)
                .append("/").append(Utilities.getDpiName(Launcher.getDeviceDpi()))
                .append("/").toString();
    }

    /**
     * app_pkg_name is appended as given, so the caller must include the extension, e.g.
     * "com.android.mms.png".
     */
    public static Bitmap getIconBitmap(String theme_name, String app_pkg_name){
        File f = new File(new StringBuilder().append(getIconPath(theme_name)).append(app_pkg_name).toString());
        InputStream is = null;
        try {
            is = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap b = decodeStream(is);
        closeStream(is);
        return b;
    }

    /** Closes a stream that may be null; a failure to close is only logged. */
    private static void closeStream(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pulls the package from the "cmp=" token of an intent's string form. For example, "...
     * cmp=com.android.mms/.ui.ConversationList ..." is split on spaces, the token is split on "/"
     * into "cmp=com.android.mms" and ".ui.ConversationList", and the first part without its
     * four-character prefix gives "com.android.mms". Returns null when the input is empty or has
     * no "cmp=" token.
     */
    public static String getShortcutInfoPackageName(String intent_str){
        String app_pkg_name = null;
        if(intent_str == null || intent_str.length() == 0){
            return app_pkg_name;
        }

        String cmp_flag = "cmp=";
        int cmp_flag_len = cmp_flag.length();
        String[] intent_array = intent_str.split(" ");
        String[] name_compontnts = null;

        if(intent_array == null || intent_array.length == 0){
            return app_pkg_name;
        }
        for(int i= 0; i < intent_array.length; i++){
            String component = intent_array[i];
            if(component.startsWith(cmp_flag)){
                name_compontnts = component.split("/");
                if(name_compontnts == null || name_compontnts.length== 0 ){
                    return app_pkg_name;
                }else{
                    // Only the first "cmp=" token is used, because the loop breaks after it.
                    app_pkg_name = name_compontnts[0].substring(cmp_flag_len, name_compontnts[0].length());
                    String activityName = name_compontnts[1];

                    //dialer activities of the contacts app use the dialer icon.
                    if(app_pkg_name.equals("com.android.contacts")){
                        Log.e(TAG, "activityName = "+ activityName);
                        // Only these three activity names of the contacts package are switched to
                        // THEME_DIALER_ICON_NAME. Every other contacts activity keeps
                        // "com.android.contacts".
                        if(activityName.equals(".activities.DialtactsActivity") ||
                                activityName.equals(".activities.DialerPeopleActivity") ||
                                activityName.equals(".activities.TwelveKeyDialer")) {
                            app_pkg_name = THEME_DIALER_ICON_NAME;
                        }
                    }

                    break;
                }
            }
        }

        return app_pkg_name;
    }

    /**
     * Lists the paths of the regular files directly inside Path and does not descend into
     * subfolders. Returns null when Path cannot be listed or when any entry is unreadable, even if
     * the other entries were fine.
     */
    public static List<String> getFiles(String Path){
        List<String> lFilePath = new ArrayList<String>();
        File[] currentFiles;
        File root    =   new  File(Path);

        if(( currentFiles   =    root.listFiles())  !=   null){
            for (int i  =   0;i   <  currentFiles.length;i ++){
                File f = currentFiles[i];
                if(!f.canRead()){
                    return null;
                }
                if (f.isFile()){
                        lFilePath.add(f.getPath());
                }
            }
            return lFilePath;
        }

        return null;
    }

    /**
     * Blocking call that decodes and sets the wallpaper, so it runs from Apply.doInBackground
     * rather than on the UI thread. The elapsed time is only logged.
     */
    public static void setThemeWallPaper(Context ctx, String theme_name) throws IOException {
        long start, end = 0;
        start = System.currentTimeMillis();

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(ctx);
        Bitmap b = getWallpager(ctx,theme_name);
        wallpaperManager.setBitmap(b);

        end = System.currentTimeMillis();
        Log.d(TAG, "Set wallpaper total time = "+(end - start));
    }

    public static boolean getIsApplyRunning(){
        return isApplyRunning;
    }


    /**
     * With enable false it sets the flag that asks the running Launcher to restart. With enable
     * true it finishes ctx, which must then be a ThemeDetailsActivity or the cast fails.
     */
    public static void restartLauncher(Context ctx, boolean enable){
        if(!enable){
            ((LauncherApplication) (ctx.getApplicationContext()))
                    .getLauncher().setIsNeedRestartLauncherFlag(true);
        }else{
            ((ThemeDetailsActivity)ctx).finish();
        }
    }

    private static Apply apply;

    /**
     * Does nothing while an apply is flagged as running. Otherwise it cancels any task still held
     * in apply and starts a new one for theme_name. Apply finishes ctx through
     * restartLauncher(ctx, true), so ctx must be a ThemeDetailsActivity.
     */
    public static void ApplyTheme(Context ctx, String theme_name){
        if(isApplyRunning == false){
            if(apply != null){
                apply.cancel(true);
                apply = null;
            }
            apply = new Apply(ctx, theme_name);
            apply.execute();
        }

        return;
    }

    static class Apply extends AsyncTask<Void /* doInBackground args type */, Void/*progress type */, Boolean/*return type */>{

        String themeName;
        Context context;

        public Apply(Context context, String themeName){
            this.themeName = themeName;
            this.context = context;
        }

        /**
         * Returns false on any exception, and also on OutOfMemoryError, which a large wallpaper
         * bitmap can cause. In both cases onPostExecute still runs.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ret = false;
            try{
                isApplyRunning = true;
                ThemeUtil.setThemeWallPaper(context, themeName);
            }catch(Exception e){
                e.printStackTrace();
                return ret;
            }catch(OutOfMemoryError e){
                return ret;
            }

            ret = true;
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread and clears the flag whether or not the wallpaper was set.
            // NEED_RETSET_THEME__WALLPAPER is set to false only on success, but the screen is
            // finished in either case.
            isApplyRunning = false;
            if(result){
                context.getSharedPreferences(THEME_SHAREDPREFERENCES, Context.MODE_PRIVATE).edit().
                    putBoolean(NEED_RETSET_THEME__WALLPAPER, false).commit();
            }

            ThemeUtil.restartLauncher(context, true);
        }

    }

    /**
     * Copies <src><pkg> to <dst><pkg> in the background. onPostExecute then records the outcome
     * for pkgName in the theme list database.
     */
    static class CopyFileToData extends AsyncTask<Void /* doInBackground args type */, Void/*progress type */, Boolean/*return type */>{
        String src = "";
        String dst = "";
        Context context = null;
        String pkgName = "";
        ThemeListItemDatabase db = null;

        public CopyFileToData(Context ctx, String src, String dst, String pkg_name){
            this.src = src + pkg_name;
            this.dst = dst + pkg_name;
            this.context = ctx;
            this.pkgName = pkg_name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ret = false;
            try{
                // A package that did not unzip leaves no source folder, and copy returns -1.
                ret = ThemeUtil.copy(src, dst, true) == 0;
            }catch(Exception e){
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result){
            // Only a complete copy makes the theme applicable; a failed one goes back to default.
            updateThemeStatus(result ? ThemeListItemDatabase.THEME_STATUS_CAN_APPLY : ThemeListItemDatabase.THEME_STATUS_DEFAULT);
            if(!result){
                return;
            }
            //Send the update broadcast to launcher.
            Intent intent = new Intent(ThemeUtil.ACTION_THEME_PKG_COPY_COMPLETED);
            intent.putExtra(ThemeUtil.ACTION_INFO_PKG_NAME, pkgName);
            context.sendBroadcast(intent);
        }

        /**
         * Opens the application's ThemeListItemDatabase, writes the status for pkgName and closes
         * it. The finally block closes it again after an SQLException too.
         */
        private void updateThemeStatus(int status) {
            db = ((LauncherApplication)context.getApplicationContext()).getThemeListItemDatabase();

            try {
                if(db != null){
                    db.open();
                    db.update(pkgName, status);
                    db.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }finally{
                if(db != null){
                    db.close();
                }
            }
        }
    }

    /**
     * Copies a single file in 1 KB chunks. Returns 0 on success and -1 on any exception, such as a
     * missing source or an unwritable target. The finally block closes both streams on every path,
     * even after they were closed on success.
     */
    public static int copySdcardFile(String fromFile, String toFile){
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            int ret = 0;

            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            return ret;

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                return -1;
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        } finally {
            closeStream(fosfrom);
            closeStream(fosto);
        }

        return -1;
    }

    /**
     * Recursive copy of a directory tree. Only the top-level call passes root = true, so a missing
     * source returns -1 only at that level. A nested file or folder that fails to copy also
     * gives -1.
     */
    public static int copy(String fromFile, String toFile, boolean root){
        int ret = 0;
        File f = new File(fromFile);
        if(!f.exists() && root){
            ret = -1;
        }else{
            File[] currentFiles = f.listFiles();
            File targetDir = new File(toFile);
            if(!targetDir.exists()){
                targetDir.mkdirs();
            }

            // Each entry is copied even after an earlier one failed, and any failure turns ret
            // into -1. Directories recurse with root false, and files go through copySdcardFile.
            for(int j = 0; j < currentFiles.length; j++){
                if(currentFiles[j].isDirectory()){
                    String stemp = currentFiles[j].getName();
                    // Skips folders whose names end in "dpi" but differ from the device's density
                    // folder, so only one density's assets are copied. Folders not ending in "dpi"
                    // are always copied.
                    if(stemp.endsWith("dpi") && !stemp.equals(Utilities.getDpiName(Launcher.getDeviceDpi()))){
                        continue;
                    }else if(ThemeUtil.copy(currentFiles[j].getPath() + "/",
                                toFile  + "/" + currentFiles[j].getName() + "/", false) != 0){
                        ret = -1;
                    }
                }else if(ThemeUtil.copySdcardFile(currentFiles[j].getPath(),
                            toFile + "/" + currentFiles[j].getName()) != 0){
                    ret = -1;
                }
            }
        }

        return ret;
    }

}
