/*
 * Plain holder for one smart app record, with a getter and setter for each field and a toString
 * for logging. SmartAppActivity reads a record from the database manager and turns the numeric
 * fields into display text. It also uses the path fields to load images and to locate the
 * downloaded package.
 */
package com.ixtanex.uhome.smart;

public class SmartAppInfo {
    private int id;// 应用ID
    /**
     * screen, cellx and celly are kept alongside view_id and are printed by toString; none of them
     * is read in the code shown.
     */
    private int screen;
    private int cellx;
    private int celly;
    private int view_id;
    private int action_flag;
    /**
     * SmartAppActivity divides this by 1024 twice to show it with two decimals.
     */
    private int app_size;
    /**
     * SmartAppActivity shows values under 100000 in full and maps larger ones to a bucket.
     */
    private int download_count;
    /**
     * Multiples of 5 from 0 to 50 have their own grade drawable; any other value displays as 50.
     */
    private int score;
    /**
     * Each screenshot field is a file path, which SmartAppActivity decodes into a bitmap.
     */
    private String screen_shot1;
    private String screen_shot2;
    private String screen_shot3;
    private String screen_shot4;
    private String app_name;
    private String app_desc;
    /**
     * SmartAppActivity uses this as the key for the app icon, and the database manager returns the
     * same column as the file to install.
     */
    private String file_name;// 包路径
    private String download_url;
    /**
     * Builds the path of the cached download under .Uhome, which is deleted both by the activity's
     * delete button and after the package is installed.
     */
    private String pkg_name;
    
    

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getApp_size() {
        return app_size;
    }

    public void setApp_size(int app_size) {
        this.app_size = app_size;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getScreen_shot1() {
        return screen_shot1;
    }

    public void setScreen_shot1(String screen_shot1) {
        this.screen_shot1 = screen_shot1;
    }

    public String getScreen_shot2() {
        return screen_shot2;
    }

    public void setScreen_shot2(String screen_shot2) {
        this.screen_shot2 = screen_shot2;
    }

    public String getScreen_shot3() {
        return screen_shot3;
    }

    public void setScreen_shot3(String screen_shot3) {
        this.screen_shot3 = screen_shot3;
    }

    public String getScreen_shot4() {
        return screen_shot4;
    }

    public void setScreen_shot4(String screen_shot4) {
       this.screen_shot4 = screen_shot4;
    }
    
    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
       this.screen = screen;
    }
    
    public int getCellx() {
        return cellx;
    }

    public void setCellx(int cellx) {
        this.cellx = cellx;
    }

    public int getCelly() {
        return celly;
    }

    public void setCelly(int celly) {
        this.celly = celly;
    }

    public int getView_id() {
        return view_id;
    }

    public void setView_id(int view_id) {
        this.view_id = view_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
    

    public int getAction_flag() {
        return action_flag;
    }

    public void setAction_flag(int action_flag) {
        this.action_flag = action_flag;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_desc() {
        return app_desc;
    }

    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    /**
     * 获取 download_url 实例变量
     * 
     * @return download_url
     */
    public String getDownload_url() {
        return download_url;
    }

    /**
     * 设置 download_url 实例变量
     *
     * @param download_url 赋值给 download_url 实例变量
     */
    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    @Override
    public String toString() {
        // Prints only id, placement, name, description, file name and action flag. It leaves out
        // view_id, size, download count, score, screenshots, URL and package name.
        return "SmartAppInfo [id=" + id + ", screen=" + screen + ", cellx=" + cellx + ", celly=" + celly + ", app_name=" + app_name + ", app_desc=" + app_desc + ", file_name=" + file_name + ", action_flag=" + action_flag + "]";
    }
}
