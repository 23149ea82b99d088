package com.renvaza.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides utility methods for filesystem related things.
 */
public final class FileSystemHelper {

    private FileSystemHelper() {
	// prevents instantiation
    }

    /**
     * Builds a ClassPath String representation by appending the client workdir with the system properties classpath.
     * 
     * @return ClassPath String representation, never null ...
     */
    public static String buildClassPath() {
	// Working directory comes first, so it is searched before class path entries, e.g. "/work" +
	// ":" + "/lib/a.jar" gives "/work:/lib/a.jar" on Unix.
	return System.getProperty("user.dir") + System.getProperty("path.separator")
		+ System.getProperty("java.class.path");
    }

    /**
     * Searches the class path for the given file.
     * 
     * @param filename
     *            Filename to search for.
     * @return File if found in classpath or null otherwise.
     * @see #buildClassPath()
     * @see FileSystemHelper#findFile(java.lang.String, java.lang.String)
     * */
    public static File findFile(String filename) {
	return findFile(buildClassPath(), filename);
    }

    /**
     * Searches the PATH for the given file.
     * 
     * @param filename
     *            Filename to search for.
     * @return File if found in PATH or null otherwise.
     * @see FileSystemHelper#findFile(java.lang.String, java.lang.String)
     * */
    public static File findFileInPath(String filename) {
	return findFile(System.getenv("PATH"), filename);
    }

    /**
     * Searches the given path variable for the given file.
     * 
     * @param pathVar
     *            Pathvariable to be tokenizes, using predefined path.separator.
     * @param filename
     *            Filename to search for.
     * @return File if found in path or null otherwise.
     * */
    public static File findFile(String pathVar, String filename) {
	String pathSep = System.getProperty("path.separator");
	String fileSep = System.getProperty("file.separator");

	// StringTokenizer skips empty entries, so "a::b" yields only "a" and "b"; a null pathVar, such
	// as an unset PATH, is not handled here.
	StringTokenizer st = new StringTokenizer(pathVar, pathSep);
	while (st.hasMoreTokens()) {
	    String path = st.nextToken();
	    // append filename
	    path = path + fileSep + filename;
	    File f = new File(path);
	    // The first entry in path order wins, and exists() is true for a directory too, so a
	    // directory with that name is returned as well.
	    if (f.exists()) {
		return f;
	    }
	}
	return null;
    }

    /**
     * Deletes the given direcory and all its files.<br>
     * This is done recursively.
     * 
     * @param dir
     *            The directory to delete.
     * @return True is successfully deleted or false on failure.
     */
    public static boolean deleteDir(File dir) {
	// Children are deleted before their parent because File.delete only removes empty directories;
	// the first failure stops the walk and leaves a partial deletion behind.
	if (dir.isDirectory()) {
	    File[] content = dir.listFiles();
	    for (File current : content) {
		boolean deleted = deleteDir(current);
		if (!deleted) {
		    return false;
		}
	    }
	}

	return dir.delete();
    }

    public static boolean clearDirContent(File dir) {
	// An empty exclusion list means every entry in the directory is deleted.
	return clearDirContent(dir, new ArrayList<>());
    }

    /**
     * Deletes the content of the given directory.
     * 
     * @param dir
     *            The directory which cotent shall be deleted.
     * @param excludedPatterns
     *            regular expressions of file names which shall not be deleted
     * @return True is successful.
     */
    public static boolean clearDirContent(File dir, List<String> excludedPatterns) {
	if (!dir.isDirectory()) {
	    throw new IllegalArgumentException(dir.getAbsolutePath() + " is not a folder.");
	}

	File[] content = dir.listFiles();
	for (File current : content) {
	    String name = current.getName();
	    // Pattern.matches needs the whole name to match, e.g. ".*\\.log" keeps "a.log" but not
	    // "a.log.1"; a kept entry is kept with all of its content.
	    if (!matchesOneOfThePatterns(name, excludedPatterns)) {
		boolean deleted = deleteDir(current);
		if (!deleted) {
		    return false;
		}
	    }
	}

	return true;
    }

    public static boolean isAbsoluteFilename(String filename) {
	// Only three forms count as absolute: a leading "/", a leading "\\\\" (UNC), or a drive letter
	// followed by ":\\"; "C:/x" and "C:" return false.
	if ((filename == null) || (filename.length() == 0)) {
	    return false;
	}

	if (filename.startsWith("/")) {
	    // UNIX absolute path without file protocol
	    return true;
	}
	if (filename.startsWith("\\\\")) {
	    // WINDOWS absolute path without file protocol
	    return true;
	}

	// toUpperCase lets lower-case drive letters count, e.g. "c:\\tmp" is absolute.
	char ch = filename.toUpperCase().charAt(0);
	if (filename.length() < 3) {
	    // too short for a drive letter path
	    return false;
	}
	String tok = filename.substring(1, 3);
	if ((ch >= 'A') && (ch <= 'Z') && tok.equals(":\\")) {
	    // WINDOWS absolute path without file protocol
	    return true;
	}

	// not absolute
	return false;
    }

    private static boolean matchesOneOfThePatterns(String in, List<String> regexes) {
	for (String regex : regexes) {
	    // Each regex is compiled on every call; an invalid one throws PatternSyntaxException.
	    if (Pattern.matches(regex, in)) {
		return true;
	    }
	}

	return false;
    }

    public static void copyFile(File sourceLocation, File targetLocation) throws IOException {
	copyFile(sourceLocation, targetLocation, null);
    }

    public static void copyFile(File sourceLocation, File targetLocation, List<String> excludedPatterns)
	    throws IOException {
	boolean checkNames = false;
	// A null or empty list turns off name checks; otherwise the patterns are tested against the
	// bare name at every level, never against the path.
	if (excludedPatterns != null && !excludedPatterns.isEmpty()) {
	    checkNames = true;
	}

	if (sourceLocation.isDirectory()) {
	    if (!targetLocation.exists()) {
		// mkdir creates only the last level, so the target's parent has to exist; existing target
		// files are overwritten.
		targetLocation.mkdir();
	    }

	    String[] children = sourceLocation.list();
	    for (String child : children) {
		if (!checkNames || !matchesOneOfThePatterns(child, excludedPatterns)) {
		    copyFile(new File(sourceLocation, child), new File(targetLocation, child), excludedPatterns);
		}
	    }
	} else {

	    try (InputStream in = new FileInputStream(sourceLocation);
		    OutputStream out = new FileOutputStream(targetLocation)) {
		// Copy the bits from instream to outstream
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
		    out.write(buf, 0, len);
		}
	    }

	}
    }

    public static void copySingleFile(File source, File dest) throws IOException {
	InputStream is = new FileInputStream(source);
	// The stream opened here is closed by copyResourceToFile.
	copyResourceToFile(is, dest);
    }

    /**
     * Copies a given resource (from jar or filesystem) to the given file.
     * 
     * @param sourceStream
     *            to the resource which should be copied
     * @param dest
     *            the file to which the resource should be copied.
     * @throws IOException
     */
    public static void copyResourceToFile(InputStream sourceStream, File dest) throws IOException {
	// The caller's sourceStream is closed here too, so it cannot be reused after this call.
	OutputStream os = null;
	try {
	    os = new FileOutputStream(dest);
	    byte[] buffer = new byte[1024];
	    int length;
	    while ((length = sourceStream.read(buffer)) > 0) {
		os.write(buffer, 0, length);
	    }
	} finally {
	    if (sourceStream != null) {
		sourceStream.close();
	    }
	    if (os != null) {
		os.close();
	    }
	}
    }

    public static File createTempDirDeleteOnExit(String name) throws IOException {
	Path tempDir = Files.createTempDirectory(name);
	// deleteOnExit removes the directory at exit only if it is empty by then; name is used as a
	// prefix, not the full name.
	tempDir.toFile().deleteOnExit();
	return tempDir.toFile();
    }

    public static File createTempFileDeleteOnExit(String name, String extension) throws IOException {
	// name is the prefix and extension the suffix; a null extension gives ".tmp".
	Path tempFile = Files.createTempFile(name, extension);
	tempFile.toFile().deleteOnExit();
	return tempFile.toFile();
    }

    /**
     * @param url
     * @return returns an array with 4 fixed positions
     *         <ul>
     *         <li>full path without filename</li>
     *         <li>fullname including extension</li>
     *         <li>filename w/o extension</li>
     *         <li>extension w/o filename</li>
     *         </ul>
     */
    public static String[] getFileInfo(String url) {
	// Example: "/a/b/report.tar.gz" gives {"/a/b", "report.tar.gz", "report.tar", "gz"}; "README"
	// gives an empty extension, ".bashrc" an empty base name, and "x.txt" an empty folder.
	String[] result = new String[4];
	String fileName = new File(url).getName();
	int dot = fileName.lastIndexOf('.');
	Path p = Paths.get(url);
	Path folder = p.getParent();
	result[0] = null == folder ? "" : folder.toString();
	result[1] = fileName;
	result[2] = (dot == -1) ? fileName : fileName.substring(0, dot);
	result[3] = (dot == -1) ? "" : fileName.substring(dot + 1);
	return result;
    }

    /**
     * 
     * @param dir
     *            Directory to check for existence / create if necessary
     * @param createItIfDoesNotExists
     *            whether the directory shall be created if it is missing
     * @return true if the directory exists afterwards
     */
    public static boolean checkFolderExistsOrCreateIt(File dir, boolean createItIfDoesNotExists) {
	if (dir == null) {
	    return false;
	}
	try {
	    // If a regular file is at this path, mkdirs fails and false is returned.
	    if (createItIfDoesNotExists && (!dir.exists() || !dir.isDirectory())) {
		boolean created = dir.mkdirs();
		if (!created) {
		    return created;
		}
	    }
	    return dir.exists() && dir.isDirectory();
	} catch (Exception e) {
	    return false;
	}
    }

    /**
     * Deletes the given file.
     * 
     * @param fullFilePath
     *            String representing the full file path including the file name. If null, nothing is deleted.
     * @return true if the file was deleted false otherwise.
     */
    public static boolean deleteFile(String fullFilePath) {
	if (fullFilePath != null) {
	    // Every call requests a garbage collection before deleting, even when the file does not
	    // exist.
	    System.gc();
	    File file = new File(fullFilePath);
	    if (file.exists()) {
		return file.delete();
	    }
	}
	// we can never have deleted the file, as the name was not valid or
	// the file was not found at the given location.
	return false;
    }

    /**
     * Keeps the first maxRemainFileNo matching files in sorted order and deletes the rest; e.g.
     * log1..log5 ascending with 2 keeps log1 and log2, descending keeps log5 and log4; 0 deletes
     * every match.
     */
    public static void clearExceedingFiles(final String location, final Pattern fileNamePattern,
	    final Comparator<String> fileSorter, final boolean ascending, final int maxRemainFileNo) throws IOException {
	Objects.requireNonNull(location);
	Objects.requireNonNull(fileNamePattern);
	Objects.requireNonNull(fileSorter);
	if (maxRemainFileNo < 0) {
	    throw new IllegalArgumentException("maxRemainFileNo must be positive");
	}
	File dir = new File(location);
	if (!dir.exists() || !dir.isDirectory()) {
	    throw new IllegalArgumentException("invalid location; not a folder or doesn't exist");
	}
	// get files
	List<File> files = Arrays.asList(dir.listFiles(new PatternFileNameFilter(fileNamePattern)));
	files.sort(Comparator.comparing(File::getName, fileSorter));
	if (!ascending) {
	    Collections.reverse(files);
	}
	if (files.size() > maxRemainFileNo) {
	    for (int i = maxRemainFileNo; i < files.size(); i++) {
		// The first IOException, e.g. for a non-empty directory whose name matches, stops the loop
		// and leaves the later files in place.
		Files.deleteIfExists(files.get(i).toPath());
	    }
	}
    }

    static class PatternFileNameFilter implements FilenameFilter {

	private final Pattern pattern;

	/**
	 * The matcher is replaced on each accept call, so one instance should not be shared between
	 * threads.
	 */
	private Matcher matcher;

	/**
	 * Creates a file name filter with the given pattern.
	 * 
	 * @param fileNamePattern
	 *            the pattern to use
	 */
	public PatternFileNameFilter(final Pattern fileNamePattern) {
	    pattern = Objects.requireNonNull(fileNamePattern);
	}

	@Override
	public boolean accept(final File dir, final String name) {
	    matcher = pattern.matcher(name);
	    return matcher.matches();
	}

    }
}
