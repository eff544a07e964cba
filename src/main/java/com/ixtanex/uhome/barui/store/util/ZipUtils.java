/*
 * Unpacks a zip archive into a folder. loadunZipFile walks every entry, refuses any whose
 * canonical path falls outside the folder, creates the folders it needs and streams each file
 * entry to disk through copy. The archive is closed whether or not extraction finishes, and files
 * written before a failure stay on disk.
 */
package com.ixtanex.uhome.barui.store.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips the wgt packages of the bar store.
 */
public class ZipUtils {
    /** Unzips zipPath into outDir; throws when it cannot, or when an entry leaves outDir. */
    public static void loadunZipFile(String zipPath, String outDir) throws IOException {
        File dir = new File(outDir);
        String base = dir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // Both sides end in a separator, so outDir itself passes and a sibling whose name
                // only starts with it does not: with base /data/out/, the entry ../out2/x resolves
                // to /data/out2/x/ and is refused.
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Entry outside " + outDir + ": " + entry.getName());
                }
                File parent = entry.isDirectory() ? target : target.getParentFile();
                // The isDirectory check comes first because mkdirs returns false for a folder that
                // already exists.
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                if (!entry.isDirectory()) {
                    copy(zip.getInputStream(entry), target);
                }
            }
        } finally {
            zip.close();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
