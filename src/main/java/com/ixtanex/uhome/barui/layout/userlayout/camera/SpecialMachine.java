/*
 * Answers model-specific camera questions; every check here returns false, so callers take the
 * generic path on any model.
 */
package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.os.Build;

/**
 * The camera quirks of particular phone models; a generic device has none.
 */
public class SpecialMachine {
    /**
     * The device's model name; public and not final, so it can be reassigned.
     */
    public static String sModelName = Build.MODEL;

    /**
     * None of the checks takes input or reads sModelName.
     */
    public static boolean isFrontVerticalDataMirror() {
        return false;
    }

    public static boolean isFrontAllDataMirror() {
        return false;
    }

    public static boolean isLandScapeFrontVerticalDataMirror() {
        return false;
    }

    public static boolean isRefreshSurfaceTexture() {
        return false;
    }

    public static boolean isNeedStopBeforeStartPreview() {
        return false;
    }

    public static boolean isSetParamInvalid() {
        return false;
    }

    public static boolean isFrontSetParamInvalid() {
        return false;
    }

    public static boolean isMustSaveToMyPhoto() {
        return false;
    }

    public static boolean isCloseCameraWhenScreenLocked() {
        return false;
    }
}
