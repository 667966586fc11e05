/*
 * Runs FileUtil and ZipUtil on real files in a JUnit temporary folder: a small works tree is
 * written, read, copied, zipped, moved and deleted, and byte counts are formatted. Each test
 * builds its own subfolders under the rule's root, which JUnit removes afterwards.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class FileAndZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void worksFolderIsWrittenCopiedZippedAndDeleted() throws Exception {
        // The steps EditManager takes to pack a work for upload.
        String works = tmp.newFolder("works").getPath() + File.separator;
        // The text holds newlines, so the read-back below shows they survive a write, a copy and a
        // read.
        assertTrue(FileUtil.writeStringToFile("{\n\"a\": 1\n}", works + "data.json"));
        new File(works + "7/images").mkdirs();
        assertTrue(FileUtil.writeStringToFile("<svg>\n</svg>", works + "7/images/s.svg"));
        assertTrue(FileUtil.copyFile(works + "data.json", works + "7/data.json"));
        assertEquals("{\n\"a\": 1\n}", FileUtil.readStringFromFile(new File(works + "7/data.json")));

        String copy = tmp.getRoot().getPath() + "/copy";
        // The check looks two levels down, so the copy keeps the nested folders.
        assertTrue(FileUtil.copyDirectory(works, copy));
        assertTrue(FileUtil.isFileExist(copy + "/7/images/s.svg"));

        String zip = tmp.getRoot().getPath() + "/works.zip";
        // As the assertion below expects, entry names are relative to the zipped folder and only
        // files are listed, with no separate folder entries.
        ZipUtil.zipDirectoryContent(works, zip, true);
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                names.add(e.nextElement().getName());
            }
        }
        // ZipFile gives no fixed entry order, so the names are sorted before comparing.
        names.sort(null);
        assertEquals(List.of("7/data.json", "7/images/s.svg", "data.json"), names);

        assertTrue(FileUtil.deleteDirOrFile(works));
        assertFalse(FileUtil.isFileExist(works));
        // Deleting a path that is already gone still returns true, and reading a missing file
        // returns an empty string rather than throwing.
        assertTrue(FileUtil.deleteDirOrFile(works));
        assertEquals("", FileUtil.readStringFromFile(new File(works + "data.json")));
    }

    @Test
    public void movingAFolderLeavesOnlyTheCopy() throws Exception {
        String src = tmp.newFolder("unlogin").getPath();
        FileUtil.writeStringToFile("x", src + "/a.txt");
        String dst = tmp.getRoot().getPath() + "/user/9";
        // The destination's parent user folder does not exist yet; the move still succeeds.
        assertTrue(FileUtil.moveDirectory(src, dst));
        assertFalse(FileUtil.isFileExist(src));
        assertEquals("x", FileUtil.readStringFromFile(new File(dst + "/a.txt")));
        // The source here is a file, not a folder, and moving it returns false.
        assertFalse(FileUtil.moveDirectory(dst + "/a.txt", src));
    }

    @Test
    public void aMoveWhoseSubfolderCannotBeCopiedKeepsTheSource() throws Exception {
        String src = tmp.newFolder("unlogin2").getPath();
        new File(src + "/7/images").mkdirs();
        FileUtil.writeStringToFile("x", src + "/7/images/a.png");
        String dst = tmp.newFolder("user2").getPath();
        // A plain file named 7 in the destination is in the way of the source's 7 folder, so the
        // move fails and the source file stays.
        FileUtil.writeStringToFile("y", dst + "/7");
        assertFalse(FileUtil.moveDirectory(src, dst));
        assertEquals("x", FileUtil.readStringFromFile(new File(src + "/7/images/a.png")));
    }

    @Test
    public void sizesAreFormattedInBinaryUnits() {
        // 1536 / 1024 = 1.5, shown with two decimals; zero is shown with none.
        assertEquals("0B", FileUtil.formatFileSize(0));
        assertEquals("1.50KB", FileUtil.formatFileSize(1536));
        assertEquals("5.00MB", FileUtil.formatFileSize(5 * 1024 * 1024));
    }
}
