package com.ixtanex.uhome.smart;

/**
 * Installs an APK without asking, which only a system app may do.
 */
public class SmartPackageInstaller {
    /** True when the APK was installed; an ordinary app is refused, so false. */
    public boolean InstallAPK(String apkPath) {
        // TODO(#14)
        return false;
    }
}
