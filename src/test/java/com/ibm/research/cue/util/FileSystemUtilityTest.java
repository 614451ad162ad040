/*
 * Exercises the file-system helpers against real files in a JUnit temporary folder: copying,
 * comparing and removing directory trees, zip extraction that refuses entries leaving the target,
 * MD5 digests, file-name and extension helpers, relative paths and containment, temporary files,
 * URL and stream reading, combinable file filters and the POSIX provider's java.io emulation. Each
 * test builds its own files through the write helper, and the rule gives every test a fresh
 * folder, so tests share no files.
 */
package com.ibm.research.cue.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent directories are created first, so names such as "sub/b.gif" work; Files.write uses
     * the platform's default charset and replaces any older content of the file.
     */
    private File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        FileSystemUtility.mkdirs(f.getParentFile());
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void copiesComparesAndRemovesTrees() throws IOException {
        File from = tmp.newFolder("from");
        File to = tmp.newFolder("to");
        // The mix of CRLF and LF matters later, when the same text with other line endings must
        // still compare as identical.
        write(from, "a.txt", "one\r\ntwo\n");
        File gif = write(from, "sub/b.gif", "GIF89a");

        FileSystemUtility.copyFiles(from, to);

        assertTrue(FileSystemUtility.directoryContentsAreIdentical(from, to, FileFilterConstants.ALL));
        // Copying keeps the modification time, checked here on the file in the sub directory.
        assertEquals(gif.lastModified(), new File(to, "sub/b.gif").lastModified());
        write(to, "a.txt", "one\ntwo");
        assertTrue("line endings are ignored in text", FileSystemUtility.directoryContentsAreIdentical(from, to, FileFilterConstants.ALL));
        // A changed byte in the gif makes the trees differ.
        write(to, "sub/b.gif", "GIF89b");
        assertFalse(FileSystemUtility.directoryContentsAreIdentical(from, to, FileFilterConstants.ALL));
        // An extra empty file on one side also makes them differ, so the comparison looks at which
        // files exist, not only at the names both sides share.
        write(to, "c.txt", "");
        assertFalse(FileSystemUtility.directoryContentsAreIdentical(from, to, FileFilterConstants.ALL));
        // With ANY_FILE the flattened list holds the three files but not the directory sub; sets
        // are compared because this test fixes no order.
        assertEquals(new HashSet<>(Arrays.asList(new File(to, "a.txt"), new File(to, "c.txt"), new File(to, "sub/b.gif"))),
            new HashSet<>(Arrays.asList(FileSystemUtility.flattenFileList(FileSystemUtility.ANY_FILE, new File[] { to }))));

        FileSystemUtility.rm(to);
        assertFalse(to.exists());
        // Removing a tree that no longer exists must not throw.
        FileSystemUtility.rm(to);
    }

    @Test
    public void extractsZipsButNoEntryOutsideTheTarget() throws IOException {
        File zip = tmp.newFile("a.zip");
        File target = tmp.newFolder("out");
        // The zip holds a normal entry first and then an empty one whose name climbs out of the
        // target with "..".
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("d/x.txt"));
        out.write("x".getBytes());
        out.putNextEntry(new ZipEntry("../out2/evil.txt"));
        out.close();

        try {
            // Extraction must fail with an IOException naming the bad entry, while the entry
            // before it has already been written, as the next checks show.
            FileSystemUtility.extractZipFile(zip, target);
            throw new AssertionError("extracted outside the target");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("../out2/evil.txt"));
        }
        assertEquals("x", FileSystemUtility.getText(Files.newInputStream(new File(target, "d/x.txt").toPath())));
        // Nothing may appear beside the target, where the ".." entry would have landed.
        assertFalse(new File(tmp.getRoot(), "out2").exists());
    }

    @Test
    public void md5OfFilesAndStreams() throws IOException {
        File f = write(tmp.getRoot(), "abc.txt", "abc");
        // The digest is read as a positive BigInteger and printed as 32 hex digits, leading zeros
        // kept by the format, then compared with the known MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new BigInteger(1, FileSystemUtility.getMD5(f))));
        // The stream overload must give the same bytes as the file overload for the same content.
        assertArrayEquals(FileSystemUtility.getMD5(f), FileSystemUtility.getMD5(new ByteArrayInputStream("abc".getBytes())));
    }

    @Test
    public void fileNameHelpers() {
        // Only the last extension is removed or returned, so "a.tar.gz" gives "a.tar" and "gz"; a
        // dot in a directory name is ignored, and a name without a dot has an empty extension.
        assertEquals("a.tar", FileSystemUtility.getFilenameWithoutExtension("a.tar.gz"));
        assertEquals("gz", FileSystemUtility.getFileExtension(new File("d.x/a.tar.gz")));
        assertEquals("", FileSystemUtility.getFileExtension("README"));
        // The extension is accepted with or without its leading dot; a name already ending in it
        // is kept, a different last extension is replaced ("x.txt" becomes "x.hfl.gz"), and the
        // File overload keeps the parent directory.
        assertEquals("x.hfl.gz", FileSystemUtility.normalizeExtension("x.hfl.gz", "hfl.gz"));
        assertEquals("x.hfl.gz", FileSystemUtility.normalizeExtension("x.txt", ".hfl.gz"));
        assertEquals(new File("d", "copy.hfl.gz"), FileSystemUtility.normalizeExtension(new File("d", "copy"), ".hfl.gz"));
    }

    @Test
    public void relativePathsAndContainment() throws IOException {
        File base = tmp.newFolder("a", "b");
        File file = new File(base, "c/d.txt");

        assertEquals("c/d.txt", FileSystemUtility.getRelativePath(file, base));
        // Both must be rejected: a sibling whose path merely starts with the base's text ("b" plus
        // "c" gives "bc"), and the base itself, so the check works on path elements rather than a
        // string prefix.
        for (File outside : new File[] { new File(base.getPath() + "c", "d.txt"), base }) {
            try {
                FileSystemUtility.getRelativePath(outside, base);
                throw new AssertionError(outside + " is not inside");
            } catch (IOException expected) {
            }
        }
        assertTrue(FileSystemUtility.contains(base, file));
        // Containment is strict, so a directory does not contain itself, and the container comes
        // first among the arguments.
        assertFalse(FileSystemUtility.contains(base, base));
        assertFalse(FileSystemUtility.contains(file, base));
    }

    @Test
    public void tempFilesAndDirectories() throws IOException {
        File plain = write(tmp.getRoot(), "plain.txt", "p");
        File odd = write(tmp.getRoot(), "my file&co.txt", "o");

        // A file whose name needs no change comes back as the very same object, with no copy made.
        assertSame(plain, FileSystemUtility.copyToTempFileIfNecessary(plain));
        File copy = FileSystemUtility.copyToTempFileIfNecessary(odd);
        // The space becomes "_" and "&" becomes "_and_" in the copy's name, which keeps that base
        // as prefix and the extension as suffix; the content is unchanged.
        assertTrue(copy.getName(), copy.getName().startsWith("my_file_and_co") && copy.getName().endsWith(".txt"));
        assertTrue(FileSystemUtility.fileContentsAreIdentical(odd, copy));
        // The extension is given without a dot, and the file is created, named after the source's
        // base name.
        File ext = FileSystemUtility.createTempFileFrom(plain, "gz");
        assertTrue(ext.getName().startsWith("plain") && ext.getName().endsWith(".gz") && ext.isFile());
        File dir = FileSystemUtility.createTempDir();
        assertTrue(dir.isDirectory());
        // The new directory lies directly inside getTempDir.
        assertEquals(FileSystemUtility.getTempDir(), dir.getParentFile());
        FileSystemUtility.rm(dir);
    }

    @Test
    public void urlsAndText() throws IOException {
        // A file URL with an unencoded space maps to the path with the space; any other protocol
        // gives IllegalArgumentException.
        assertEquals(new File("/tmp/x y"), FileSystemUtility.toFile(new URL("file:/tmp/x y")));
        try {
            FileSystemUtility.toFile(new URL("http://localhost/x"));
            throw new AssertionError("not a file");
        } catch (IllegalArgumentException expected) {
        }
        // getText turns CRLF into LF and drops the final line break, while getString returns the
        // characters as they are.
        assertEquals("a\nb", FileSystemUtility.getText(new ByteArrayInputStream("a\r\nb\n".getBytes())));
        assertEquals("a\r\nb\n", FileSystemUtility.getString(new ByteArrayInputStream("a\r\nb\n".getBytes())));
    }

    @Test
    public void filtersCombine() throws IOException {
        // A directory named like an image shows which filters look at the kind of file and which
        // only at the name.
        File dir = tmp.newFolder("pics.png");
        GenericFileFilter images = FileFilterConstants.IMAGES;
        GenericFileFilter imageFiles = GenericFileFilter.and(images, FileFilterConstants.FILES);

        // IMAGES matches "JPE" regardless of case and accepts the directory pics.png, so only the
        // combination with FILES keeps the directory out.
        assertTrue(images.accept(new File("x.JPE")) && images.accept(dir) && !imageFiles.accept(dir));
        assertTrue(GenericFileFilter.or(FileFilterConstants.PDF, FileFilterConstants.TXT).accept(new File("a.txt")));
        // HTML accepts s.css, so its negation rejects it.
        assertFalse(GenericFileFilter.not(FileFilterConstants.HTML).accept(new File("s.css")));
        // HTML_D passes the directory that HTML rejects.
        assertTrue(FileFilterConstants.HTML_D.accept(dir) && !FileFilterConstants.HTML.accept(dir));
        assertTrue(FileFilterConstants.NO_DOT.accept(dir) && !FileFilterConstants.NO_DOT.accept(new File(".git")));
        // The combined description joins the parts' descriptions with "and" inside parentheses.
        assertEquals("(Image Files and Files)", imageFiles.getSwingFilter().getDescription());
        // The root holds the folder pics.png, so it contains a directory, while the empty pics.png
        // holds nothing of any type.
        assertTrue(FileSystemUtility.directoryContainsFilesOfType(tmp.getRoot(), FileFilterConstants.DIRECTORIES));
        assertFalse(FileSystemUtility.directoryContainsFilesOfType(dir, FileFilterConstants.ALL));
    }

    @Test
    public void posixProviderEmulatesWithJavaIo() throws IOException {
        File dir = new File(tmp.getRoot(), "x/y");

        // NATIVE is false here, so the calls below take the java.io path.
        assertFalse(POSIXProvider.NATIVE);
        POSIXProvider.mkdirs(dir);
        assertTrue(dir.isDirectory());
        // mkdirs on an existing directory succeeds in both helpers, while a single mkdir on it and
        // unlink of a missing file must each throw IOException.
        FileSystemUtility.mkdirs(dir);
        for (File f : new File[] { dir, new File(dir, "missing") }) {
            try {
                if (f.exists()) POSIXProvider.mkdir(f); else POSIXProvider.unlink(f);
                throw new AssertionError(f.getPath());
            } catch (IOException expected) {
            }
        }
        // rmdir removes only the leaf y; the root still holds x, as the last check shows.
        POSIXProvider.rmdir(dir);
        assertFalse(dir.exists());
        assertNotEquals(0, tmp.getRoot().list().length);
    }
}
