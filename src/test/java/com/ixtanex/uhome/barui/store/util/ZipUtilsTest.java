/*
 * Tests ZipUtils.loadunZipFile on zips built in a temporary folder. A good zip is unpacked with
 * its folder structure. A zip whose entry path climbs out of the target, or a file that is not a
 * zip at all, makes the call throw IOException.
 */
package com.ixtanex.uhome.barui.store.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** A zip of the entries named, each holding its own name. */
    private String zip(String... names) throws IOException {
        // Each entry holds its own name in UTF-8, so reading a file back shows which entry it came
        // from; names that end in "/" are folder entries.
        File file = mTmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        return file.getPath();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aWgtIsUnzippedWithItsFoldersAndABrokenZipOrAnEntryOutsideTheTargetIsRefused()
            throws IOException {
        File barout = mTmp.newFolder("barout");
        File target = new File(barout, "pkg");
        // The target pkg does not exist beforehand, so the call has to create it as well as its js
        // folder.
        ZipUtils.loadunZipFile(zip("index.html", "js/", "js/app.js"), target.getPath());
        assertEquals("index.html", read(new File(target, "index.html")));
        assertEquals("js/app.js", read(new File(target, "js/app.js")));

        // ../pkg-other/index.html resolves to a sibling of pkg inside barout; the assertion after
        // the throw checks that nothing was written there.
        String outside = zip("index.html", "../pkg-other/index.html");
        assertThrows(IOException.class, () -> ZipUtils.loadunZipFile(outside, target.getPath()));
        assertFalse(new File(barout, "pkg-other").exists());

        File broken = mTmp.newFile();
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // The file holds only the nine bytes of "not a zip", so reading it as a zip must fail with
        // IOException.
        assertThrows(IOException.class, () -> ZipUtils.loadunZipFile(broken.getPath(), target.getPath()));
    }
}
