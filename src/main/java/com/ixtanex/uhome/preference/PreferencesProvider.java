/*
 * Reads and writes launcher settings through Android SharedPreferences, using static helpers
 * grouped into nested classes by screen area. Every accessor except the digit-clock pair opens the
 * file named by PREFERENCES_KEY in private mode. The class holds no state, and each call reopens
 * the preferences itself. Each setter calls commit, so a getter called afterwards sees the new
 * value. Getters fall back either to a fixed default or to one the caller passes, and several
 * parse the stored text into integers, pixel sizes or enum constants.
 */
package com.ixtanex.uhome.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtanex.uhome.AppsCustomizePagedView;
import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.Workspace;
import com.ixtanex.uhome.barui.layout.userlayout.camera.CameraManager;

/**
 * Static accessors for the launcher's shared preferences.
 */
public final class PreferencesProvider {
    /**
     * The key that Preferences.changedPreference sets and the Launcher reads and clears when it
     * resumes; no accessor in this class reads or writes it.
     */
    public static final String PREFERENCES_CHANGED = "preferences_changed";
    /**
     * Name of the preferences file that every accessor here except the digit-clock pair opens.
     * SelectBarPhotoPreference opens the same file directly, so keys read there and here share one
     * namespace.
     */
    public static final String PREFERENCES_KEY = "com.ixtanex.uhome_preferences";

    /**
     * Uses its own preferences file, not PREFERENCES_KEY.
     * commit() writes synchronously and its boolean result is ignored.
     */
    public static void setDigitClockWdigetNumber(Context context, int number){
        SharedPreferences share = context.getSharedPreferences("uhome_digit_clock_widget_number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("digit_clock_number", number);
        editor.commit();
    }

    /**
     * Reads the same separate file as the setter and returns 0 when nothing has been stored yet.
     */
    public static int getDigitClockWdigetNumber(Context context){
        SharedPreferences share = context.getSharedPreferences("uhome_digit_clock_widget_number", Context.MODE_PRIVATE);
        return share.getInt("digit_clock_number", 0);
    }

    /**
     * The nested classes only group accessors by screen area; they hold no state and all use the
     * same file and key namespace.
     */
    public static class Interface {
        public static class Homescreen {
            /**
             * The value is stored as text and parsed with Integer.valueOf, so both the stored
             * value and the caller's barBackground default must be decimal integer text. For
             * example, an unset key with default "2" yields 2, while non-numeric text throws
             * NumberFormatException.
             */
            public static int getBarUIBgIndex (Context context, String barBackground) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return Integer.valueOf(sharedPreferences.getString("ui_homescreen_barui_background", barBackground));
            }
            /**
             * Falls back to a single screen when no count has been stored.
             */
            public static int getNumberHomescreens(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getInt("ui_homescreen_screens", 1);
            }

            public static void setNumberHomescreens(Context context, int screens) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("ui_homescreen_screens", screens);
                editor.commit();
            }

            /**
             * Unlike the screen count, the fallback here comes from the caller.
             */
            public static int getDefaultHomescreen(Context context, int def) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getInt("ui_homescreen_default_screen", def);
            }
            
            public static void setDefaultHomescreen(Context context, int screens) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("ui_homescreen_default_screen", screens);
                editor.commit();
            }

            /**
             * The grid is one string holding two numbers joined by a pipe, and this getter takes
             * the part after the pipe, so "4|5" stored returns 5. When the key is unset, the
             * default string "0|" + cellCountX puts the caller's value in that slot, so the
             * caller's number comes straight back.
             */
            public static int getCellCountX(Context context, int cellCountX) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                String s = sharedPreferences.getString("ui_homescreen_grid", "0|" + cellCountX);
                String[] data = s.split("\\|");
                try {
                    cellCountX = Integer.parseInt(data[1]);
                } catch (NumberFormatException e) {
                    // keep the supplied default
                }
                return cellCountX;
            }

            /**
             * Reads the same grid string as getCellCountX but takes the part before the pipe, so
             * "4|5" gives 4. The default string puts the caller's value in front, so an unset key
             * returns it unchanged.
             */
            public static int getCellCountY(Context context, int cellCountY) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                String s = sharedPreferences.getString("ui_homescreen_grid", cellCountY + "|0");
                String[] data = s.split("\\|");
                try {
                    cellCountY = Integer.parseInt(data[0]);
                } catch (NumberFormatException e) {
                    // keep the supplied default
                }
                return cellCountY;
            }

            /**
             * The stored value is a step count; multiplying it by 3 and the screen density gives
             * pixels, truncated by the int cast. For example, 2 steps at density 1.5 give 2 × 3 ×
             * 1.5 = 9 pixels, and an unset key gives 0.
             */
            public static int getScreenPaddingVertical(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                int paddings = sharedPreferences.getInt("ui_homescreen_screen_padding_vertical", 0);
                return (int)(paddings * 3.0F * LauncherApplication.getScreenDensity());
            }

            /**
             * Uses the same scaling as the vertical padding on a separate key: 3 steps at density
             * 2.0 give 18 pixels.
             */
            public static int getScreenPaddingHorizontal(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                int paddings = sharedPreferences.getInt("ui_homescreen_screen_padding_horizontal", 0);
                return (int)(paddings * 3.0F * LauncherApplication.getScreenDensity());
            }

            /**
             * Defaults to false, unlike showUHomeSearchBar, which reads a different key and
             * defaults to true.
             */
            public static boolean getShowSearchBar(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("ui_homescreen_general_search", false);
            }

            public static boolean showDefaultDesktop(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("ui_homescreen_general_desktop_default", true);
            }

            public static boolean showUHomeSearchBar(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("ui_homescreen_general_search_default", true);
            }
            
            public static boolean getResizeAnyWidget(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("ui_homescreen_general_resize_any_widget", true);
            }

            public static boolean getHideIconLabels(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("ui_homescreen_general_hide_icon_labels", false);
            }

            /**
             * These keys are separate from the Drawer.Indicator keys, so the homescreen and drawer
             * are set independently, though every flag in both defaults to true.
             */
            public static class Indicator {
                public static boolean getShowScrollingIndicator(Context context) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_homescreen_indicator_enable", true);
                }

                public static boolean getFadeScrollingIndicator(Context context) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_homescreen_indicator_fade", true);
                }

                public static boolean getShowDockDivider(Context context) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_homescreen_indicator_background", true);
                }
            }

            public static class Scrolling {
                public static boolean getScrollWallpaper(Context context) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_homescreen_scrolling_scroll_wallpaper", true);
                }

                /**
                 * Writes the key that getScrollWallpaper reads, and the commit finishes before
                 * this returns.
                 */
                public static void setScrollWallpaper(Context context, boolean check) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ui_homescreen_scrolling_scroll_wallpaper", check);
                    editor.commit();
                }

                /**
                 * Enum.valueOf turns the stored string into a constant, so it must match a
                 * constant name exactly, including case; an unknown name throws
                 * IllegalArgumentException. When nothing is stored, the caller's default goes
                 * through the same conversion.
                 */
                public static Workspace.TransitionEffect getTransitionEffect(Context context, String transitionEffect) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return Workspace.TransitionEffect.valueOf(sharedPreferences.getString("ui_homescreen_scrolling_transition_effect", transitionEffect));
                }

                /**
                 * Reads the same key as getTransitionEffect but returns the raw text, so there is
                 * no enum conversion and no exception for an unknown name.
                 */
                public static String getTransitionEffectValue(Context context, String transitionEffect) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getString("ui_homescreen_scrolling_transition_effect", transitionEffect);
                }

                /**
                 * Whatever string is stored here is later passed to
                 * Workspace.TransitionEffect.valueOf by getTransitionEffect, so it has to be a
                 * constant name for that read to succeed.
                 */
                public static void setTransitionEffect(Context context, String transitionEffect) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ui_homescreen_scrolling_transition_effect", transitionEffect);
                    editor.commit();
                }

                /**
                 * The caller supplies the default here; the drawer version has a fixed default of
                 * false instead.
                 */
                public static boolean getFadeInAdjacentScreens(Context context, boolean fadeInAdjacentScreens) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_homescreen_scrolling_fade_adjacent_screens", fadeInAdjacentScreens);
                }
            }
        }

        public static class Drawer {
            public static boolean getJoinWidgetsApps(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("ui_drawer_widgets_join_apps", true);
            }

            public static class Indicator {
                public static boolean getShowScrollingIndicator(Context context) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_drawer_indicator_enable", true);
                }

                public static boolean getFadeScrollingIndicator(Context context) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_drawer_indicator_fade", true);
                }
            }

            public static class Scrolling {
                /**
                 * Follows the same valueOf rule as the homescreen version, but against
                 * AppsCustomizePagedView.TransitionEffect and the drawer's own key.
                 */
                public static AppsCustomizePagedView.TransitionEffect getTransitionEffect(Context context, String transitionEffect) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return AppsCustomizePagedView.TransitionEffect.valueOf(sharedPreferences.getString("ui_drawer_scrolling_transition_effect", transitionEffect));
                }

                public static boolean getFadeInAdjacentScreens(Context context) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                    return sharedPreferences.getBoolean("ui_drawer_scrolling_fade_adjacent_screens", false);
                }
            }
        }

        public static class BarUiItem {
            /**
             * Splits a comma-joined list. When nothing is stored, splitting the empty string
             * yields a one-element array holding "" rather than an empty array. String.split drops
             * trailing empty entries, so "a,b," gives {"a", "b"}.
             */
            public static String[] getBarItemOrder(Context context){
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getString("bar_item_Order", "").split(",");
            }

            /**
             * Writes to whatever key saveItem names, not a fixed one; getBarItemOrder only reads
             * "bar_item_Order", so callers must pass that key for the order to be read back.
             */
            public static void saveBarItemOrder(Context context, String saveItem, String newItemOrder){
                SharedPreferences share = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putString(saveItem, newItemOrder);
                editor.commit();
            }
        }

        public static class RecentAppBar{
            /**
             * Returns mode 0 until setRecentAppMode has stored another value.
             */
            public static int getRecentAppMode(Context context){
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getInt("recentappmode", 0);
            }
            
            public static void setRecentAppMode(Context context, int setRecentMode){
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("recentappmode", setRecentMode);
                editor.commit();
            }
        }

        public static class Icons {
            /**
             * The component name itself is the key in the shared file, so icon choices sit beside
             * every other setting and could clash with a setting key of the same text. Returns
             * null when no icon has been chosen.
             */
            public static String getPreBuildIcon(Context context, String componentName) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getString(componentName, null);
            }

            /**
             * Stores iconName under the raw component name, which is the key getPreBuildIcon reads
             * back.
             */
            public static void SetPreBuildIcon(Context context, String componentName, String iconName) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(componentName, iconName);
                editor.commit();
            }
        }

        public static class Dock {
        }

        public static class General {
            /**
             * The caller supplies the default used when the orientation flag was never stored.
             */
            public static boolean getAutoRotate(Context context, boolean autoRotate) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("ui_general_orientation", autoRotate);
            }
            
            /**
             * Pairs with getFirstFavorateFlag on the same key.
             */
            public static void setFirstFavorateFlag(Context context, boolean check) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("flag_loadallapp_favo", check);
                editor.commit();
            }
            
            public static boolean getFirstFavorateFlag(Context context, boolean firstFlag) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("flag_loadallapp_favo", firstFlag);
           }

            /**
             * Returns the caller's needHide value until the flag is stored.
             */
            public static boolean getCanhideScrollingIndicator(Context context, boolean needHide) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("flag_hide_scrolling_indicator", needHide);
            }
        }

        /**
         * All three flags default to true when unset.
         */
        public static class SmartApp {
            public static boolean getWarningTone(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("smart_app_warning_tone", true);
            }

            public static boolean getCellularDataAllow(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("smart_app_cellulardata_allow", true);
            }

            public static boolean get3GLinkWarning(Context context) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                return sharedPreferences.getBoolean("smart_app_3g_link_warning", true);
            }
        }
    }

    public static class Application {
    }

    /**
     * The photo path, id, rotation and flash state each use their own key in the shared file. The
     * getters default to null or 0, except the flash mode.
     */
    public static class Camera {
        private static final String CUSTOM_PHOTO_PATH_KEY = "custom_photo_path";
        private static final String CUSTOM_PHOTO_ID_KEY = "custom_photo_id";
        private static final String CUSTOM_PHOTO_ROTATION_KEY = "custom_photo_rotation";
        private static final String CAMERA_FLASH_STATE_KEY = "camera_flash_state";

        /**
         * If a null path is passed, getCustomPhotoPath returns null afterwards, just as it does
         * when nothing was saved.
         */
        public static void setCustomPhotoPath(Context context, String photoPath) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CUSTOM_PHOTO_PATH_KEY, photoPath);
            editor.commit();
        }

        public static String getCustomPhotoPath(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getString(CUSTOM_PHOTO_PATH_KEY, null);
        }

        public static void setCustomPhotoId(Context context, int photoId) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(CUSTOM_PHOTO_ID_KEY, photoId);
            editor.commit();
        }

        public static int getCustomPhotoId(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getInt(CUSTOM_PHOTO_ID_KEY, 0);
        }

        public static void setCustomPhotoRotation(Context context, int photoRotation) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(CUSTOM_PHOTO_ROTATION_KEY, photoRotation);
            editor.commit();
        }

        public static int getCustomPhotoRotation(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getInt(CUSTOM_PHOTO_ROTATION_KEY, 0);
        }

        public static void setCameraFlashState(Context context, int state) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(CAMERA_FLASH_STATE_KEY, state);
            editor.commit();
        }

        /**
         * Reads the key written by setCameraFlashState. Returns CameraManager.FLASH_CLOSE until a
         * state has been saved.
         */
        public static int getCameraFlashMode(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getInt(CAMERA_FLASH_STATE_KEY, CameraManager.FLASH_CLOSE);
        }
        
        /**
         * Reads the flag that SelectBarPhotoPreference also checks directly, with the same default
         * of true.
         */
        public static boolean getCameraPhotoshow(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("bar_ui_camera_photo", true);
         }
    }
}
