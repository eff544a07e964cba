package com.ixtanex.uhome.barui.store.util;

import java.io.IOException;

/**
 * Unzips the wgt packages of the bar store.
 */
public class ZipUtils {
    /** Unzips zipPath into outDir; throws when it cannot, or when an entry leaves outDir. */
    public static void loadunZipFile(String zipPath, String outDir) throws IOException {
        // TODO(#8)
        throw new IOException("not yet");
    }
}
