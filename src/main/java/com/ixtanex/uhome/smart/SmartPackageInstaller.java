package com.ixtanex.uhome.smart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Installs an APK without asking, which only a system app may do.
 */
public class SmartPackageInstaller {
    /**
     * True when the APK was installed. The package manager's own command does the install; an
     * ordinary app is refused (or finds no such command), so false.
     */
    public boolean InstallAPK(String apkPath) {
        try {
            Process process = new ProcessBuilder("pm", "install", "-r", apkPath)
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
            }
            return process.waitFor() == 0 && output.toString().contains("Success");
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
