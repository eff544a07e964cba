/*
 * Settings screen for the launcher: it loads the preference tree from XML, styles the list and
 * action bar, and routes changes and clicks through the two listener methods. Changes to
 * display-related checkboxes set a shared "preferences_changed" flag, the widget-resize checkbox
 * writes a static Workspace field, and the camera checkbox turns the custom-photo row on or off.
 * Clicks start the update screen or open one of three managed dialogs built in onCreateDialog. The
 * default-home checkbox is kept in line with the package manager's preferred HOME activity on
 * every resume and before each default-desktop dialog opens.
 */
package com.ixtanex.uhome.preference;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.Utilities;
import com.ixtanex.uhome.Workspace;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraUtils;
import com.ixtanex.uhome.barui.layout.userlayout.camera.PhotoInfo;
import com.ixtanex.uhome.update.activity.DownloadActivity;
import com.ixtanex.uhome.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class Preferences extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = "Launcher.Preferences";

    /*dialog*/
    private static final int DIALOG_RSTORE_DESKTOP_SETTING = 0x102;
    private static final int DIALOG_SET_DEFAULT_DESKTOP = 0x112;
    private static final int DIALOG_CANCEL_DEFAULT_DESKTOP = 0x122;

    /* HomeScreen */
    private static final String PRE_SEARCH_DEFAULT = "ui_homescreen_general_search_default";
    private static final String PRE_CHANGE_WIDGET_SIZE = "ui_homescreen_general_resize_any_widget";
    private static final String PRE_HIDDEN_ICON_LABEL = "ui_homescreen_general_hide_icon_labels";
    private static final String PRE_INDICATOR_ENABLE = "ui_homescreen_indicator_enable";
    private static final String PRE_SCROLL_FADE = "ui_homescreen_scrolling_fade_adjacent_screens";
    private static final String PRE_DESKTOP_DEFAULT = "ui_homescreen_general_desktop_default";
    private static final String PRE_RESTORE_DESKTOP_SETTING = "ui_homescreen_general_restore_desktop_setting";

    /* Smart App */
    private static final String PRE_SMARTAPP_LILNK = "smart_app_cellulardata_allow";
    private static final String PRE_SMARTAPP_LILNK_WARNING = "smart_app_3g_link_warning";
    private static final String PRE_SMARTAPP_SOUND = "smart_app_warning_tone";

    /* Bar */
    public static final String BAR_FLASH_SCREEN_LOCK = "bar_ui_flash_screen_lock";
    public static final String BAR_CAMERA_SHOW = "bar_ui_camera_photo";
    public static final String BAR_CAMERA_SELECT_PHOTO = "bar_ui_select_photo";
    public static final String BAR_CAMERA_UI_SOUND = "bar_ui_camera_sound";
    public static final String PRE_SHOW_OR_HIDDEN_BAR_LIST = "ui_homescreen_show_or_hide_bar_list";

    /* System Update */
    private static final String PRE_SYSTEM_UPDATE = "application_update";

    /**
     * Auto-rotate setting read once in onCreate and used only by syncOrientation.
     */
    private boolean mAutoRotate;
    /**
     * Set in onCreate to the most recently created settings screen, and cleared when that screen
     * is destroyed.
     */
    public static Preferences instance = null;
    private static final String DEFAUTL_PACKGENAME = "com.ixtanex.uhome";

    /**
     * Holds the value from showDefaultDesktop at the last click on the default-home row; it
     * chooses which of the two default-desktop dialogs opens.
     */
    private boolean mDefaultDesktop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so the static reference is available while the screen is being
        // built.
        instance = this;

        addPreferencesFromResource(R.xml.preferences);

        // The version row is not stored; its title is built from the app name and version strings.
        Preference version = findPreference("application_version");
        version.setTitle(getString(R.string.application_name) + " "
                + getString(R.string.application_version));

        // list view
        int padding = (int) getResources().getDimension(R.dimen.preference_padding);
        getListView().setPadding(padding, 0, padding, padding);
        // A zero cache hint and a transparent selector keep the list from painting a solid color
        // behind rows while scrolling or when a row is pressed.
        getListView().setCacheColorHint(0);
        getListView().setSelector(android.R.color.transparent);
        getListView().setDividerHeight(0);
        getListView().setVerticalScrollBarEnabled(false);

        // action bar
        Drawable d = getResources().getDrawable(R.drawable.setting_titlebar);
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setBackgroundDrawable(d);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // Custom action bar view replaces title, logo and home icon, which are all turned off
        // above.
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionbarLayout);
        // The icon is looked up after setCustomView, since only then is it attached to the window;
        // tapping it closes the screen.
        ImageView iv = (ImageView) findViewById(R.id.icon);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // preference listeners
        findPreference(PRE_SEARCH_DEFAULT).setOnPreferenceChangeListener(this);
        findPreference(PRE_CHANGE_WIDGET_SIZE).setOnPreferenceChangeListener(this);
        findPreference(PRE_HIDDEN_ICON_LABEL).setOnPreferenceChangeListener(this);
        findPreference(PRE_INDICATOR_ENABLE).setOnPreferenceChangeListener(this);
        findPreference(PRE_SCROLL_FADE).setOnPreferenceChangeListener(this);
        findPreference(BAR_FLASH_SCREEN_LOCK).setOnPreferenceChangeListener(this);
        findPreference(BAR_CAMERA_SHOW).setOnPreferenceChangeListener(this);
        findPreference(PRE_SHOW_OR_HIDDEN_BAR_LIST).setOnPreferenceChangeListener(this);
        findPreference(PRE_SYSTEM_UPDATE).setOnPreferenceClickListener(this);
        findPreference(PRE_DESKTOP_DEFAULT).setOnPreferenceClickListener(this);
        findPreference(PRE_RESTORE_DESKTOP_SETTING).setOnPreferenceClickListener(this);

        // The resource default is used when no auto-rotate value is stored yet.
        mAutoRotate = PreferencesProvider.Interface.General.getAutoRotate(this,
                getResources().getBoolean(R.bool.config_defaultAutoRotate));
        syncOrientation();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because the preferred home app can be changed outside this
        // screen, so the stored checkbox value alone may be stale.
        if (checkdefaultDesktop()) {
            ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT)).setChecked(true);
        } else {
            ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT)).setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Both helpers cast the select-photo row to SelectBarPhotoPreference, so that key must map to
     * that class in the XML.
     */
    private void customPhotoEnabled() {
        SelectBarPhotoPreference preference = (SelectBarPhotoPreference) findPreference(BAR_CAMERA_SELECT_PHOTO);
        preference.customPhotoEnable();
    }

    private void customPhotoDisabled() {
        SelectBarPhotoPreference preference = (SelectBarPhotoPreference) findPreference(BAR_CAMERA_SELECT_PHOTO);
        preference.customPhotoDisable();
    }

    private void syncOrientation() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Rotation is left free when auto-rotate is on or when the device is in any non-normal UI
        // mode such as car, desk or television; otherwise the screen ignores the sensor.
        if (mAutoRotate || uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    /**
     * Sets a flag in the file named after the package with "_preferences", the name Android uses
     * for an app's default shared preferences; commit writes it before returning, so a reader
     * right after sees true.
     */
    public static void changedPreference(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.ixtanex.uhome_preferences", Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putBoolean("preferences_changed", true);
        editor.commit();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // Returning true at the end lets the framework store the new value for every key,
        // including those with no special handling here.
        final String key = preference.getKey();
        if (PRE_HIDDEN_ICON_LABEL.equals(key)
                || PRE_INDICATOR_ENABLE.equals(key)
                || PRE_SCROLL_FADE.equals(key)
                || PRE_RESTORE_DESKTOP_SETTING.equals(key)
                ||PRE_SHOW_OR_HIDDEN_BAR_LIST.equals(key)) {
            changedPreference(this);
        } else if (PRE_CHANGE_WIDGET_SIZE.equals(key)) {
            // The instanceof checks skip non-boolean values instead of failing the cast.
            if (objValue instanceof Boolean) {
                Workspace.sResizeAnyWidget = (Boolean) objValue;
            }
        } else if (BAR_CAMERA_SHOW.equals(key)) {
            if (objValue instanceof Boolean) {
                boolean isCheck = (Boolean) objValue;
                // Example: unchecking the camera row passes Boolean.FALSE, so the select-photo row
                // is disabled before the unchecked value is saved.
                if (isCheck) {
                    customPhotoEnabled();
                } else {
                    customPhotoDisabled();
                }
            }
        }

        return true;
    }

    /**
     * Resets every listed checkbox to its default. setChecked stores the value without calling
     * onPreferenceChange, so the static resize flag is reset here too; the custom-photo row reads
     * the stored value again when the list binds it. The single changedPreference call at the end
     * marks the whole reset.
     */
    public void restoreDesktopSetting() {
        ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT)).setChecked(false);
        // The checkbox is cleared first and then the preferred home is cleared, so on the next
        // resume checkdefaultDesktop also reports false and the row stays unchecked.
        Utilities.cleanDefaultHome(this);
        ((CheckBoxPreference) findPreference(PRE_SEARCH_DEFAULT)).setChecked(true);
        ((CheckBoxPreference) findPreference(PRE_CHANGE_WIDGET_SIZE)).setChecked(true);
        Workspace.sResizeAnyWidget = true;
        ((CheckBoxPreference) findPreference(PRE_HIDDEN_ICON_LABEL)).setChecked(false);
        ((CheckBoxPreference) findPreference(PRE_SCROLL_FADE)).setChecked(false);
        ((CheckBoxPreference) findPreference(PRE_INDICATOR_ENABLE)).setChecked(true);
        ((CheckBoxPreference) findPreference(BAR_CAMERA_UI_SOUND)).setChecked(false);
        ((CheckBoxPreference) findPreference(BAR_CAMERA_SHOW)).setChecked(true);
        ((CheckBoxPreference) findPreference(BAR_CAMERA_SHOW)).setChecked(true);
        // The summary is set by hand because setChecked does not refresh this text.
        findPreference(BAR_CAMERA_SHOW)
                .setSummary(R.string.bar_camera_photo_setting_summary_show);
        ((CheckBoxPreference) findPreference(BAR_FLASH_SCREEN_LOCK)).setChecked(false);
        ((CheckBoxPreference) findPreference(PRE_SMARTAPP_LILNK)).setChecked(true);
        ((CheckBoxPreference) findPreference(PRE_SMARTAPP_LILNK_WARNING)).setChecked(true);
        ((CheckBoxPreference) findPreference(PRE_SMARTAPP_SOUND)).setChecked(true);
        ((CheckBoxPreference) findPreference(PRE_SHOW_OR_HIDDEN_BAR_LIST)).setChecked(false);
        changedPreference(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // The row always returns false, so the framework's default click handling also runs
        // afterwards.
        if (PRE_SYSTEM_UPDATE.equals(preference.getKey())) {
            // NETWORK_UNAVAILABLE is treated as no connection, which shows a toast instead of
            // opening the download screen.
            if (NetUtil.getNetworkType(this) != NetUtil.NETWORK_UNAVAILABLE) {
                // An explicit class intent is used because the download screen belongs to this
                // app.
                Intent updateIntent = new Intent();
                updateIntent.setClass(this, DownloadActivity.class);
                startActivity(updateIntent);
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.msg_no_available_network),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (PRE_DESKTOP_DEFAULT.equals(preference.getKey())) {
            // Both branches sync the checkbox with the real preferred home first, because the
            // click has already toggled the stored value; only the dialog differs. Example: if
            // showDefaultDesktop returns false, the cancel dialog opens with Cancel and OK
            // buttons.
            mDefaultDesktop = PreferencesProvider.Interface.Homescreen
                    .showDefaultDesktop(this);
            if (!mDefaultDesktop) {
                if (checkdefaultDesktop()) {
                    ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT))
                            .setChecked(true);
                } else {
                    ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT))
                            .setChecked(false);
                }
                showDialog(Preferences.DIALOG_CANCEL_DEFAULT_DESKTOP);
            } else {
                if (checkdefaultDesktop()) {
                    ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT))
                            .setChecked(true);
                } else {
                    ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT))
                            .setChecked(false);
                }
                showDialog(Preferences.DIALOG_SET_DEFAULT_DESKTOP);
            }
        } else if (PRE_RESTORE_DESKTOP_SETTING.equals(preference.getKey())) {
            showDialog(Preferences.DIALOG_RSTORE_DESKTOP_SETTING);
        }
        // Returning false means the click is not marked as fully handled here.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data for request code 400 is handled; other requests and
        // cancelled picks are ignored.
        if (requestCode == 400 && resultCode == RESULT_OK
                && data != null) {
            Uri picUri = data.getData();
            PhotoInfo selectPhotoInfo = CameraUtils
                    .getPhotoInfoAccordingToUri(this, picUri);
            // A null PhotoInfo means the URI could not be resolved, so nothing is saved and the
            // row keeps its old message.
            if (selectPhotoInfo != null) {
                CameraUtils.saveSelectedPhotoInfo(this, selectPhotoInfo);
                SelectBarPhotoPreference preference = (SelectBarPhotoPreference) findPreference(BAR_CAMERA_SELECT_PHOTO);
                preference.setMessage(selectPhotoInfo.getPhotoPath());
            }
        }
    }

    /**
     * True only if a preferred activity for MAIN plus HOME belongs to this launcher's package;
     * returns false when there are no preferred activities at all.
     */
    private boolean checkdefaultDesktop() {
        boolean flag = false;
        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        List<ComponentName> cnList = new ArrayList<ComponentName>();
        // getPreferredActivities fills both lists in the same order, so index i in the filter list
        // belongs to index i in the component list.
        getPackageManager().getPreferredActivities(intentList, cnList, null);
        for (int i = 0; i < cnList.size(); i++) {
            IntentFilter dhIF = intentList.get(i);
            // A filter must have both MAIN and HOME to count; a preferred activity for some other
            // intent in the same package does not.
            if (dhIF.hasAction(Intent.ACTION_MAIN)
                    && dhIF.hasCategory(Intent.CATEGORY_HOME)) {
                // Only the package is compared, so any home activity from this package counts as
                // the default.
                if (cnList.get(i).getPackageName().equals(Preferences.DEFAUTL_PACKGENAME)) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and then reused by the activity, so the listeners
        // below are bound only once; dismissDialog hides the dialog while keeping it cached.
        Dialog currentDlg = null;
        LayoutInflater mFactory = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Title and body come from the same two layouts for all three dialogs; each case hides the
        // parts it does not use.
        View viewtitle = mFactory.inflate(R.layout.set_default_desktop_dlg_title, null);
        View view = mFactory.inflate(R.layout.set_default_desktop_dlg,
                (ViewGroup) findViewById(R.id.set_default_desktop));
        TextView tv = (TextView) viewtitle.findViewById(R.id.title);
        TextView tvdes = (TextView) view.findViewById(R.id.description);
        ImageView iv = (ImageView) view.findViewById(R.id.pic);
        ImageView iv_div = (ImageView) view.findViewById(R.id.divider_ok_no);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        Button btn_no = (Button) view.findViewById(R.id.btn_no);
        switch (id) {
            // Restore dialog: no picture and only an OK button; OK resets all settings and
            // dismisses.
            case DIALOG_RSTORE_DESKTOP_SETTING:
                tv.setText(R.string.restore_desktop_title);
                tvdes.setText(R.string.restore_desktop_message);

                int padding1 = (int) Preferences.this.getResources().getDimension(
                        R.dimen.home_menu_item_padding);
                // The right padding is zero, while the other sides use the menu item padding.
                tvdes.setPadding(padding1, padding1, 0, padding1);
                iv.setVisibility(View.GONE);
                btn_no.setVisibility(View.GONE);

                btn_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Preferences.this.restoreDesktopSetting();
                        // Dismissed by id so the cached dialog can be shown again later.
                        Preferences.this.dismissDialog(DIALOG_RSTORE_DESKTOP_SETTING);

                    }
                });

                currentDlg = new AlertDialog.Builder(Preferences.this).setCustomTitle(viewtitle)
                        .setView(view).create();
                break;
            // Set-default dialog: only OK is shown, and the divider between the buttons is hidden
            // since there is no second button.
            case DIALOG_SET_DEFAULT_DESKTOP:
                tv.setText(R.string.default_desktop);
                tvdes.setText(R.string.setting_default_desktop_message);
                btn_no.setVisibility(View.GONE);
                iv_div.setVisibility(View.GONE);
                btn_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current preferred home is cleared before the HOME intent is sent, so
                        // the intent is not routed straight to the old default.
                        Utilities.cleanDefaultHome(Preferences.this);
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        // NEW_TASK lets the HOME intent start outside this activity's task.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        Preferences.this.startActivity(i);
                        Preferences.this.dismissDialog(DIALOG_SET_DEFAULT_DESKTOP);
                    }
                });

                currentDlg = new AlertDialog.Builder(Preferences.this).setCustomTitle(viewtitle)
                        .setView(view).create();
                break;
            // Cancel dialog: both buttons are shown; OK clears the default and unchecks the row,
            // No checks the row again.
            case DIALOG_CANCEL_DEFAULT_DESKTOP:
                tv.setText(R.string.cancel_default_desktop_title);
                tvdes.setText(R.string.cancel_default_desktop_message);
                int padding2 = (int) Preferences.this.getResources().getDimension(
                        R.dimen.home_menu_item_padding);
                tvdes.setPadding(padding2, padding2, 0, padding2);
                iv.setVisibility(View.GONE);

                btn_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT))
                                .setChecked(false);
                        Utilities.cleanDefaultHome(Preferences.this);
                        Toast.makeText(getApplicationContext(), R.string.cancelde_default_setting,
                                Toast.LENGTH_SHORT).show();
                        Preferences.this.dismissDialog(DIALOG_CANCEL_DEFAULT_DESKTOP);
                    }
                });
                btn_no.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CheckBoxPreference) findPreference(PRE_DESKTOP_DEFAULT))
                                .setChecked(true);
                        Preferences.this.dismissDialog(DIALOG_CANCEL_DEFAULT_DESKTOP);
                    }
                });
                currentDlg = new AlertDialog.Builder(Preferences.this).setCustomTitle(viewtitle)
                        .setView(view).create();
                break;
        }
        // An unknown id falls through the switch and returns null, so no dialog is shown.
        return currentDlg;
    }
}
