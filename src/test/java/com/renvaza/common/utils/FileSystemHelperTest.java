/*
 * Exercises FileSystemHelper on real files in a temporary folder. The tests cover searching,
 * clearing, copying, creating and deleting files and folders, classifying names as absolute,
 * splitting names, and pruning the files beyond a count.
 */
package com.renvaza.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemHelperTest {
    /**
     * JUnit injects a fresh temporary folder for each test and removes it afterwards.
     */
    @TempDir
    Path dir;

    private File file(String name, String content) throws IOException {
	Path path = dir.resolve(name);
	Files.createDirectories(path.getParent());
	return Files.write(path, content.getBytes()).toFile();
    }

    private String[] names(String folder) {
	// The listing is sorted so that assertions do not depend on the order the file system returns.
	String[] names = dir.resolve(folder).toFile().list();
	Arrays.sort(names);
	return names;
    }

    @Test
    void findsFilesOnAPathTheClassPathAndPath() throws IOException {
	File wanted = file("b/wanted.txt", "x");
	// Only b is created, so the search passes over the missing folder a and finds the file in b.
	String pathVar = dir.resolve("a") + File.pathSeparator + dir.resolve("b");
	assertEquals(wanted, FileSystemHelper.findFile(pathVar, "wanted.txt"));
	assertNull(FileSystemHelper.findFile(pathVar, "other.txt"));
	// These two checks need OpcUaServer.properties where findFile looks, and an executable named
	// sh on the PATH.
	assertNotNull(FileSystemHelper.findFile("OpcUaServer.properties"));
	assertNotNull(FileSystemHelper.findFileInPath("sh"));
    }

    @Test
    void deletesAndClearsFoldersKeepingExcludedNames() throws IOException {
	file("tree/keep.cfg", "k");
	file("tree/sub/deep.txt", "d");
	file("tree/top.txt", "t");
	// Exclusions are regular expressions matched against names: keep.cfg stays, while top.txt and
	// the sub folder are removed.
	assertTrue(FileSystemHelper.clearDirContent(dir.resolve("tree").toFile(), Arrays.asList(".*\\.cfg")));
	assertArrayEquals(new String[] { "keep.cfg" }, names("tree"));
	// Passing a plain file where a folder is expected throws IllegalArgumentException.
	assertThrows(IllegalArgumentException.class,
		() -> FileSystemHelper.clearDirContent(dir.resolve("tree/keep.cfg").toFile()));
	assertTrue(FileSystemHelper.deleteDir(dir.resolve("tree").toFile()));
	assertFalse(dir.resolve("tree").toFile().exists());
    }

    @Test
    void absoluteNamesAreUnixUncAndDriveLetterPaths() {
	assertTrue(FileSystemHelper.isAbsoluteFilename("/etc/hosts"));
	// Two leading backslashes make a UNC name absolute. A drive letter counts only with a
	// following backslash, so c:/temp and a bare C: are not absolute, and null gives false.
	assertTrue(FileSystemHelper.isAbsoluteFilename("\\\\server\\share"));
	assertTrue(FileSystemHelper.isAbsoluteFilename("c:\\temp"));
	assertFalse(FileSystemHelper.isAbsoluteFilename("c:/temp"));
	assertFalse(FileSystemHelper.isAbsoluteFilename("C:"));
	assertFalse(FileSystemHelper.isAbsoluteFilename("relative\\path"));
	assertFalse(FileSystemHelper.isAbsoluteFilename(null));
    }

    @Test
    void copiesFilesAndFoldersWithoutExcludedNames() throws IOException {
	file("src/a.txt", "a");
	file("src/skip.tmp", "s");
	file("src/sub/b.txt", "b");
	file("src/sub/c.tmp", "c");
	// The .tmp pattern applies in subfolders too, so both skip.tmp and sub/c.tmp are left out of
	// dst.
	FileSystemHelper.copyFile(dir.resolve("src").toFile(), dir.resolve("dst").toFile(), Arrays.asList(".*\\.tmp"));
	assertArrayEquals(new String[] { "a.txt", "sub" }, names("dst"));
	assertArrayEquals(new String[] { "b.txt" }, names("dst/sub"));
	FileSystemHelper.copySingleFile(dir.resolve("src/a.txt").toFile(), dir.resolve("single.txt").toFile());
	assertEquals("a", new String(Files.readAllBytes(dir.resolve("single.txt"))));
	FileSystemHelper.copyResourceToFile(new ByteArrayInputStream("r".getBytes()), dir.resolve("res.txt").toFile());
	assertEquals("r", new String(Files.readAllBytes(dir.resolve("res.txt"))));
    }

    @Test
    void createsAndDescribesFilesAndFolders() throws IOException {
	assertTrue(FileSystemHelper.createTempDirDeleteOnExit("fsh").isDirectory());
	assertTrue(FileSystemHelper.createTempFileDeleteOnExit("fsh", ".txt").getName().endsWith(".txt"));
	// The four parts are the folder, the full name, the name before the last dot and the
	// extension, so name.tar.gz gives name.tar and gz.
	assertArrayEquals(new String[] { "/a/b", "name.tar.gz", "name.tar", "gz" },
		FileSystemHelper.getFileInfo("/a/b/name.tar.gz"));
	assertArrayEquals(new String[] { "", "noext", "noext", "" }, FileSystemHelper.getFileInfo("noext"));
	File folder = dir.resolve("x/y").toFile();
	// Without the create flag a missing folder gives false; with it, the nested x/y is created.
	assertFalse(FileSystemHelper.checkFolderExistsOrCreateIt(folder, false));
	assertTrue(FileSystemHelper.checkFolderExistsOrCreateIt(folder, true));
	assertFalse(FileSystemHelper.checkFolderExistsOrCreateIt(file("plain", "p"), true));
	assertFalse(FileSystemHelper.checkFolderExistsOrCreateIt(null, true));
	assertTrue(FileSystemHelper.deleteFile(dir.resolve("plain").toString()));
	// The second delete fails because the file is already gone.
	assertFalse(FileSystemHelper.deleteFile(dir.resolve("plain").toString()));
	assertFalse(FileSystemHelper.deleteFile(null));
    }

    @Test
    void clearsTheFilesBeyondACountInTheGivenOrder() throws IOException {
	for (String name : new String[] { "log3", "log1", "log4", "log2", "other" }) {
	    file("logs/" + name, name);
	}
	String logs = dir.resolve("logs").toString();
	Pattern pattern = Pattern.compile("log\\d");
	// Four names match the pattern. Sorted by name, true keeps the first 3 (log1 to log3) and
	// deletes log4; other does not match, so it stays.
	FileSystemHelper.clearExceedingFiles(logs, pattern, Comparator.naturalOrder(), true, 3);
	assertArrayEquals(new String[] { "log1", "log2", "log3", "other" }, names("logs"));
	// False keeps the last files in the order: with count 1, only log3 of log1 to log3 survives.
	FileSystemHelper.clearExceedingFiles(logs, pattern, Comparator.naturalOrder(), false, 1);
	assertArrayEquals(new String[] { "log3", "other" }, names("logs"));
	// Orders by the number after the last dot, so log.10 sorts after log.2, unlike plain name
	// order.
	Comparator<String> byNumber = Comparator.comparingInt(name -> Integer.parseInt(name.substring(name.lastIndexOf('.') + 1)));
	for (String name : new String[] { "log.1", "log.2", "log.10" }) {
	    file("numbered/" + name, name);
	}
	String numbered = dir.resolve("numbered").toString();
	FileSystemHelper.clearExceedingFiles(numbered, Pattern.compile("log\\..*"), byNumber, true, 2);
	assertArrayEquals(new String[] { "log.1", "log.2" }, names("numbered"));
	file("numbered/log.10", "log.10");
	// False with count 2 keeps the two highest numbers, log.2 and log.10, and deletes log.1.
	// log.10 is listed first only because the names sort as strings.
	FileSystemHelper.clearExceedingFiles(numbered, Pattern.compile("log\\..*"), byNumber, false, 2);
	assertArrayEquals(new String[] { "log.10", "log.2" }, names("numbered"));
	assertThrows(IllegalArgumentException.class,
		() -> FileSystemHelper.clearExceedingFiles(logs, pattern, Comparator.naturalOrder(), true, -1));
	// A path that names the file other rather than a folder is rejected as well.
	assertThrows(IllegalArgumentException.class, () -> FileSystemHelper.clearExceedingFiles(logs + "/other",
		pattern, Comparator.naturalOrder(), true, 1));
    }
}
