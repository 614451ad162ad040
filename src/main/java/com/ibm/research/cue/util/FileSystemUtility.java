package com.ibm.research.cue.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility class for performing operations related to files and classification.
 * 
 */
public class FileSystemUtility {

  /** Maximum length of a normalized file name. */
  public static final int MAX_FILENAME_LENGTH = 20;

  /** No one needs to create this - it just houses static methods. 
   */
  private FileSystemUtility() {}

  /**
	 * FileFilter that returns true for any file; this can be used when all
	 * files are needed.
	 */
  public static final FileFilter ANY_FILE = new FileFilter() {
    public boolean accept(File f) {
      return true;
    }
  };

  /** A shared zero-length array of File to avoid re-creating one each time.
  	A zero-length array has no elements that could be written to, so sharing
  	it is safe.
  */
  private static final File[] EMPTY_DIRECTORY = new File[0];

  /** Creates a list of all files in the given directory that match the filter.
   * Guarantees a non-null result array even when directory.listFiles()
   * return null.
   */
  public static File[] safeList(File directory, FileFilter filter) {
    File[] list = directory.listFiles(filter);
    // listFiles returns null when the path is not a directory or cannot be read; callers can loop
    // over the result without a null check.
    return (list == null ? EMPTY_DIRECTORY : list);
  }

  /** Creates a list of all files in the given directory.
   * Guarantees a non-null result array even when directory.listFiles()
   * return null.
   */
  public static File[] safeList(File directory) {
    File[] list = directory.listFiles();
    return (list == null ? EMPTY_DIRECTORY : list);
  }

  /**
   * Returns a list of non-directory files (recursively) from the list
   * <code>files</code>. For any element of <code>files</code> that is a
   * non-directory, that element is added to the resulting list (if it matches
   * <code>filter</code>). For any element that is a directory, the directory
   * list from the filter is computed and this routine is performed on that
   * array.
   * 
   * @param filter
   *            a filter for the files to accept
   * @param files
   *            a list of files and directories
   */
  public static File[] flattenFileList(FileFilter filter, File[] files) {
    // A set drops files reached twice, for example when one entry of files lies inside a directory
    // that is also listed. The order of the result follows the HashSet and is not sorted.
    Set fileSet = new HashSet();
    for (int i = 0; i < files.length; i++) {
      addFileToSet(filter, files[i], fileSet);
    }
    return (File[]) fileSet.toArray(new File[0]);
  }

  private static void addFileToSet(FileFilter filter, File f, Set set) {
    // The filter is tested on directories too, so a filter that rejects directories stops the
    // descent and yields only the top-level files that it accepts.
    if (!filter.accept(f)) {
      return;
    }
    if (f.isDirectory()) {
      // Contents are listed without the filter; each child is tested once it is visited.
      File[] kids = safeList(f);
      for (int i = 0; i < kids.length; i++) {
        addFileToSet(filter, kids[i], set);
      }
    } else {
      set.add(f);
    }
  }

  /** Gets the relative path fron the given dir to file.  Always uses 
   * unix separators.
   */
  public static String getRelativePath(File file, File baseDir)
    throws IOException {
    // Both paths are canonical, so "..", symbolic links and differing letter case on Windows do
    // not change the prefix test.
    String basePath = baseDir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The prefix ends in a separator, so a sibling such as /a/bc is not taken to lie in /a/b.
    if (filePath.startsWith(basePath + File.separator)) {
      // The +1 skips the separator after the base. For base /a and file /a/b/c.txt the result is
      // "b/c.txt".
      return filePath.substring(basePath.length() + 1).replace('\\', '/');
    } else {
      throw new IOException(file + " not in " + baseDir);
    }
  }

  /** 
   * Returns <code>true</code> if <code>dir</code> exists, is a directory,
   * and directly contains at least one file or directory that matches
   * <code>filter</code>.
   */
  public static boolean directoryContainsFilesOfType(
    File dir,
    FileFilter filter) {
    // The single & still evaluates both calls; once exists() is false, isDirectory() is also
    // false, so the result is the same.
    if (dir.exists() & dir.isDirectory()) {
      // do top-level (non-recursive) search for files of type
      if (safeList(dir, filter).length > 0) {
        return true;
      }
    } else {
      // file is not a directory or otherwise doesn't exist
      return false;
    }

    // By default return false
    return false;
  }

  /**
   * Efficiently copies one <tt>InputStream</tt> into a file specified
   * by the passed in <tt>File</tt>.
   * 
   * @param in <tt>InputStream</tt> to copy
   * @param dest file to copy to
   */
  public static void copyInputStreamToFile(InputStream in, File dest)
    throws IOException {
    try {
      // If the FileOutputStream cannot be opened, the outer finally still closes in. Both streams
      // are closed in every outcome.
      OutputStream out = new FileOutputStream(dest);
      try {
        // Transfer bytes from in to out
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /**
   * Efficiently copy contents of a file to an OutputStream
   * 
   * @param in the file to read from
   * @param out the stream to write to
   * @throws IOException
   */
  public static void copyFileToOutputStream(File in, OutputStream out)
    throws IOException {
    // The FileInputStream created here is closed by the callee, as is out.
    copyInputStreamToOutputStream(new FileInputStream(in), out);
  }

  /**
   * Efficiently copies one <tt>InputStream</tt> into another
   * <code>OutputStream</code>, until the pointer hits EOF and leaves
   * <code>in</code> at EOF. Closes both input and output streams.
   * 
   * @param in input stream to read bytes from
   * @param out output stream to write bytes to
   * @throws IOException
   */
  public static void copyInputStreamToOutputStream(InputStream in, OutputStream out)
    throws IOException {
    try {
      try {
        // Transfer bytes from in to out
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
      } finally {
        // out is closed before in. An exception from out.close() still lets the outer finally
        // close in, but it replaces any exception thrown earlier by the copy.
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /**
   * Efficiently copies one <tt>File</tt> to another
   * <code>dest</code>. The output file will have the same last modified date as the <tt>src</tt>
   * 
   * @param src file to read bytes from
   * @param dest file to write bytes to
   * @throws IOException
   */
  public static void copyFileToFile(File src, File dest) throws IOException {
    // The timestamp is set only after the copy has closed dest, so no later write can change it.
    // The boolean result of setLastModified is not checked.
    copyInputStreamToFile(new FileInputStream(src), dest);
    dest.setLastModified(src.lastModified());
  }

	/** Copies files from one dir to another the simple way -- using basic java 
	  	methods.
	*/
  public static void copyFiles(File fromDir, File toDir)
    throws IOException, FileNotFoundException {
    
		copyFiles(fromDir, toDir, FileFilterConstants.ALL);
  }

  public static void copyFiles(File fromDir, File toDir, FileFilter filter) 
  	throws IOException {
    
  	// Both directories must already exist; toDir is not created at the top level, although
  	// subdirectories are created below.
  	if (!fromDir.isDirectory()) {
      throw new IllegalArgumentException(
        fromDir.getAbsoluteFile() + " is not a directory.");
    }
    if (!toDir.isDirectory()) {
      throw new IllegalArgumentException(
        toDir.getAbsoluteFile() + " is not a directory.");
    }
    if (filter == null) {
      filter = FileFilterConstants.ALL;
    }
    
    File[] files = safeList(fromDir, filter);
    for (int i = 0; i < files.length; i++) {
      File originalFile = files[i];
      // Only the name is kept, so the tree below fromDir is mirrored under toDir, and existing
      // files with the same name are overwritten.
      File newFile = new File(toDir, originalFile.getName());

      // The filter decides which subdirectories get copied as well as which files, since safeList
      // applies it to every entry.
      if (originalFile.isDirectory()) {
        mkdirs(newFile);
        copyFiles(originalFile, newFile, filter);
      } else {
        copyFileToFile(originalFile, newFile);
      }
    }
  }

 
  /** Like unix's "rm".
   */
  public static void rm(File f) throws IOException {

    // A missing path is a no-op, not an error, which also covers an entry removed while the tree
    // is being walked.
    if (!f.exists())
      return;

    // Children are removed first because rmdir only succeeds on an empty directory.
    if (f.isDirectory()) {
      File[] kids = safeList(f);
      for (int i = 0; i < kids.length; i++) {
        rm(kids[i]);
      }
    }
    deleteFileOrEmptyDirectory(f);
  }

  private static void deleteFileOrEmptyDirectory(File f)
    throws IOException {
    if (f.isDirectory()) {
      // This goes through POSIXProvider so the native rmdir and unlink are used when the library
      // is loaded.
      POSIXProvider.rmdir(f);
    } else {
      POSIXProvider.unlink(f);
    }
  }

  /**
   * Generates the MD5 of a file
   * 
   * @param f The file
   * @throws IOException if anything goes wrong
   */
  public static byte[] getMD5(File f) throws IOException {
    FileInputStream in = new FileInputStream(f);
    try {
      return getMD5(in);
    } finally {
      in.close();
    }
  }

  /**
   * Generates the MD5 of a stream
   * 
   * @param in The stream - not closed after reading
   * @throws IOException if anything goes wrong
   */
  public static byte[] getMD5(InputStream in) throws IOException {
    MessageDigest md5 = null;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform is required to provide MD5, so this path should not occur; it is
      // turned into an unchecked exception so callers need not declare it.
      throw new RuntimeException(e.toString());
    }
    byte[] buf = new byte[1024];
    int n;
    while ((n = in.read(buf)) != -1) {
      md5.update(buf, 0, n);
    }
    return md5.digest();
  }

  /** Returns a copy of <tt>files</tt> sorted by file name.
   * 
   * @param files an array to sort, can't be null
   * @return a sorted copy of the array
   */
  private static File[] sortFiles(File[] files) {
    File[] result = new File[files.length];
    // The copy is sorted so the caller's array, possibly from listFiles, keeps its order.
    System.arraycopy(files, 0, result, 0, files.length);
    Arrays.sort(result, fileNameSortComparator);
    return result;
  }
  
  /**
   * Checks to see whether the contents of two directory trees are identical.
   * Only checks non-file-system info (e.g., permissions are not checked).
   * Checks to matching file names, then contents, then directories.  Prints
   * a diagnostic to stderr when it returns false.
   */
  public static boolean directoryContentsAreIdentical(
    File f1,
    File f2,
    FileFilter filter)
    throws IOException {

    if (!(f1.exists() && f2.exists())) {
      System.err.println("Dirs do not both exist: [" + f1.getAbsolutePath() + "] [" + f2.getAbsolutePath() + "]");
      return false;
    }

    if (f1.isDirectory() && f2.isDirectory()) {
    	
      // Both listings are sorted by name so that entries at the same index can be paired when
      // compared.
      File[] k1 = sortFiles(safeList(f1, filter));
      File[] k2 = sortFiles(safeList(f2, filter));
      if (k1.length != k2.length) {
        System.err.println("Directories have diff. numbers of files: " 
        	+ "[" + f1.getAbsolutePath() + "] has " + k1.length + " files" 
        	+ " [" + f2.getAbsolutePath() + "] has " + k2.length + " files" );
        
        // Prints the two sorted listings side by side, one pair per line; the shorter side stays
        // blank once it runs out.
        for (int i = 0; i < Math.max(k2.length, k1.length); i++) {
        	if (i < k1.length) {
        		System.err.print(k1[i]);
        	}
        	System.err.print(" ");
        	if (i < k2.length) {
        		System.err.print(k2[i]);
        	}
        	System.err.println();
        }
        
        
        
        return false;
      }

      // recursively check all kids
      for (int i = 0; i < k1.length; i++) {
        // Entries are paired by position, and filesAreIdentical rejects a pair whose names differ.
        // Because both lists are sorted, one extra name on either side is reported as a name
        // mismatch.
        if (!filesAreIdentical(k1[i], k2[i], filter)) {
          return false;
        }
      }
      return true;
    } else {
      System.err.println("One or both files are not dirs: [" 
      		+ f1.getAbsolutePath() + "] [" + f2.getAbsolutePath() + "]");
      return false;
    }

  }
  /** Compares two files, including directories.
   */
  private static boolean filesAreIdentical(File f1, File f2, FileFilter filter)
    throws IOException {
    if (!(f1.exists() && f2.exists())) {
      System.err.println("Files do not both exist: [" 
      	+ f1.getAbsolutePath() + "] [" + f2.getAbsolutePath() +"]");
      return false;
    }
    // Only the last path component is compared, not the full path.
    if (!f1.getName().equals(f2.getName())) {
      System.err.println("Files have different names: [" 
      	+ f1.getAbsolutePath() + "] [" + f2.getAbsolutePath() +"]");
      return false;
    }

    if (f1.isDirectory() && f2.isDirectory()) {
      // Directory pairs recurse through directoryContentsAreIdentical, which calls back into this
      // method.
      return directoryContentsAreIdentical(f1, f2, filter);

    } else if (!f1.isDirectory() && !f2.isDirectory()) {
      if (!fileContentsAreIdentical(f1, f2)) {
        System.err.println("File contents are different: [" 
        	+ f1.getAbsolutePath() + "] [" + f2.getAbsolutePath() +"]");
        return false;
      }
      return true;
    }
    System.err.println("One is a directory, the other isn't: [" 
    	+ f1.getAbsolutePath() + "] [" + f2.getAbsolutePath() +"]");
    return false;
  }
  
  // extensions that hold files that are not plaintext.
  private static final Set BINARY_FILES = new HashSet();
  static {
    // Entries keep the leading dot because fileContentsAreIdentical prepends one before the
    // lookup.
    BINARY_FILES.add(".jpg");
    BINARY_FILES.add(".jpeg");
    BINARY_FILES.add(".png");
    BINARY_FILES.add(".gif");

    BINARY_FILES.add(".au");
    BINARY_FILES.add(".wav");

    BINARY_FILES.add(".zip");
    BINARY_FILES.add(".gz");
    BINARY_FILES.add(".tgz"); // a tarball compressed with gzip
  }

  /** Compares two files where the underlying type of file is specified by extension.
   */
  public static boolean fileContentsAreIdentical(File f1, File f2)
    throws IOException {

    // Only f1's extension decides the comparison mode; it is lowercased so ".JPG" matches ".jpg".
    String extension = getFileExtension(f1).toLowerCase();
    // BINARY_FILES entries include the leading "."
    return BINARY_FILES.contains("." + extension)
      ? binaryEquals(f1, f2)
      : textwiseEquals(f1, f2);
  }

  /**
   * Compares two files at a byte level; only for binary data.
   */
  static boolean binaryEquals(File f1, File f2) throws IOException {
    // Each file is reduced to its MD5 digest, and the two digests are compared.
    return MessageDigest.isEqual(getMD5(f1), getMD5(f2));
  }

  /** Compares lines in two files. Also ignores line endings.
   */
  private static boolean textwiseEquals(File f1, File f2)
    throws IOException {

    // Both files are read with the platform default charset, and readLine strips \n, \r and \r\n.
    // As a result "a\r\nb" equals "a\nb", and a missing final newline is also ignored.
    BufferedReader r1 = new BufferedReader(new FileReader(f1));

    try {
      BufferedReader r2 = new BufferedReader(new FileReader(f2));
      try {
        while (true) {
          String s1 = r1.readLine();
          String s2 = r2.readLine();
          // Reaching the end of one file ends the loop; the files are equal only if both ended
          // together, meaning both readLine calls returned null.
          if (s1 == null || s2 == null) {
            return (s1 == s2);
          }
          if (!s1.equals(s2)) {
            return false;
          }
        }
      } finally {
        r2.close();
      }
    } finally {
      r1.close();
    }
  }

  // //////////////////////////////////////////////////////////////////////////
  // STRING UTILITIES FOR FILE NAMES
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Gets the name of the file, without the extension
   * @param f the File
   * @return the filename up to the last occurrence of ".", or the entire
   * file name if there is no ".", or throws a NullPointerException if
   * f is null
   */
  public static String getFilenameWithoutExtension(File f) {
    return getFilenameWithoutExtension(f.getName());
  }

  /**
   * Gets filename without extension
   * @param fileName the file name
   * @return the filename up to the last occurrence of ".", or the entire
   * file name if there is no "." or throws a NullPointerException if
   * fileName is null
   */
  public static String getFilenameWithoutExtension(String fileName) {
    // lastIndexOf means only the final suffix is removed: "a.tar.gz" gives "a.tar". A leading dot
    // counts too, so ".cfg" gives "".
    int extensionIndex = fileName.lastIndexOf(".");
    if (extensionIndex == -1)
      return fileName;
    return fileName.substring(0, extensionIndex);
  }

  /**
   * Gets the extension of the file with the given name. Does not include
   * the ".". If there is no extension, return the empty string.
   * 
   * @param filename the String name of the file
   * @return the extension or throws a NullPointerException if filename is null
   */
  public static String getFileExtension(String filename) {
    int extensionIndex = filename.lastIndexOf(".");
    if (extensionIndex == -1)
      return "";
    // For "a.tar.gz" the result is "gz". A trailing dot, as in "a.", gives "".
    return filename.substring(extensionIndex + 1);
  }

  /**
   * Gets the extension of the file with the given name. Does not include
   * the ".". If there is no extension, return the empty string.
   * 
   * @param file the file (must not be null)
   * @return the extension or throws a NullPointerException if filename is null
   */
  public static String getFileExtension(File file) {
    return getFileExtension(file.getName());
  }

  /** Comparator that sorts Files by their names.*/
  static final Comparator fileNameSortComparator = new Comparator() {
    public int compare(Object first, Object second) {
      File f = (File) first;
      File g = (File) second;
      // The comparison is case-sensitive by UTF-16 code units, so "B" sorts before "a".
      return f.getName().compareTo(g.getName());
    }
  };

  /*
   * These strings are changed out of any file names by normalizeFileName.
   * Replacements are applied in order, so "%20" must come before "%".
   */
  static final String[][] FIX_FILE_NAME_STRINGS =
    new String[][] {
      new String[] { " ", "_" },
        new String[] { "%20", "_" },
        new String[] { "%", "_pct_" },

        new String[] { "?", "_qst_" },
        new String[] { ",", "_cma_" },
        new String[] { "&", "_and_" }
  };

  /** Rewrites a file name to be portable to many modern file systems: replaces
   * problematic substrings, pads names shorter than 3 characters and truncates
   * names to 20 characters.
   * @param name The name of the file to rewrite
   * @return the normalized name
   */
  private static String normalizeFileName(String name) {
    String newName = name;
    // Each rule runs over the output of the one before. " " and "%20" become "_" before the lone
    // "%" rule, so "%20" never turns into "_pct_20".
    for (int i = 0; i < FIX_FILE_NAME_STRINGS.length; i++) {
      String[] fix = FIX_FILE_NAME_STRINGS[i];
      newName = replace(newName, fix[0], fix[1]);
    }
    // The padding is there because File.createTempFile rejects prefixes shorter than three
    // characters; for example "ab" becomes "ab___".
    if (newName.length() < 3) {
      newName += "___";
    }
    // For example "a b%c" gives "a_b_pct_c", which is 9 characters and is kept as it is.
    if (newName.length() > MAX_FILENAME_LENGTH) {
      newName = newName.substring(0, MAX_FILENAME_LENGTH);
    }

    return newName;
  }

  /**
   * Copies the file to a new temp file. The file that exists
   * prior to <code>copyToTempFile</code> remains in place.
   * 
   * @param file the file to copy, not null
   * @throws IOException if the copying fails.
   * @return the File
   */
  public static File copyToTempFile(File file) throws IOException {
    File newFile = createTempFileFrom(file);
    copyFileToFile(file, newFile);

    return newFile;
  }

  /**
   * Copies the file to a new temp file if its name is changed by the normalize file name
   * function.
   * @param file the File
   * @return the new temp file, or <code>file</code> if no copy was needed
   * @throws IOException if the copying fails
   */
  public static File copyToTempFileIfNecessary(File file) throws IOException {
    // createTempFileIfNecessary returns the same File object when the name needs no change, so
    // equals tells the copy case from the pass-through case.
    File newFile = createTempFileIfNecessary(file);

    if (!newFile.equals(file)) {
      copyFileToFile(file, newFile);
    }

    return newFile;
  }
  /*
   * Caches the mapping between urls and Files so that they aren't re-derived.
   */
  private static final Map fileCache = new HashMap();
  /**
   * Gets a File object from a URL.
   * @param url
   * @return a File whose absolute path is the same as <code>url</code>'s
   * path (!), without evaluating any slashes or anything.
   */
  public static File toFile(URL url) {
    // there are probably much better ways to keep the cache fresh, but this is easy.
    if (fileCache.size() > 100) {
      clearURLtoFileCache();
    }
    File file = (File) fileCache.get(url);
    if (file == null) {
      // toFileInternal throws for a null or non-file URL, so only successful results are ever
      // cached.
      file = toFileInternal(url);
      if (file != null) {
        fileCache.put(url, file);
      }
    }

    return file;
  }

  /**
   * Clears the mappings used by toFile.
   */
  public static void clearURLtoFileCache() {
    fileCache.clear();
  }

  /**
   * Gets a File object from a URL.
   * @param url url, not null
   * @return a File whose absolute path is the same as <code>url</code>'s
   * path (!), without evaluating any slashes or anything.
   * @throws IllegalArgumentException if the URL is null or does not have the "file" protocol
   */
  private static File toFileInternal(URL url) {
    if (url == null || !"file".equals(url.getProtocol())) {
      throw new IllegalArgumentException(
        "cannot construct file from null or non-file url \"" + url + "\"");
    }

    // url.getPath() keeps percent-escapes, so a space stays "%20" in the resulting path.
    return new File(url.getPath());
  }

  /** Returns true if an only if the container directory contains the
   * contained file directly or in a subdirectory.
	@param container	The container to check
	@param contained	The contained to check
	@return	true	only if the container directory contains the given contained
   */

  public static boolean contains(File container, File contained) {
    // Only absolute forms are compared, with no canonicalization, so ".." segments or symbolic
    // links can change the answer. A file never counts as containing itself.
    container = container.getAbsoluteFile();
    File abs = contained.getAbsoluteFile();
    File parent = abs;
    do {
      // The loop climbs one parent per step until it reaches the root, where getParentFile returns
      // null and equals(null) is false.
      if (container.equals(parent = parent.getParentFile())) {
        return true;
      }
    } while (parent != null);
    return false;
  }

  /** Convenience method that loads the contents of a stream
   * into a string using the default encoding.
   * @param in The stream to read
   * @return the stream's contents
   */
  public static String getString(InputStream in) throws IOException {
    StringBuffer contents = new StringBuffer();
    Reader reader = new BufferedReader(new InputStreamReader(in));
    char[] buf = new char[1024];
    int n;
    try {
      while ((n = reader.read(buf)) != -1) {
        contents.append(buf, 0, n);
      }
    } finally {
      reader.close();
    }
    return contents.toString();
  }
  
	/**
	 * Gets the text contained in the given stream.
	 * Has the following characteristics:
	 * 1. Assumes streams being encoded using the default character set on this computer.
	 * 2. Line endings in the result are \n.
	 * @param in the stream, not null
	 * @return the String contents of in
	 * @throws IOException if an I/O errors occurs
	 */
	public static String getText(InputStream in) throws IOException {
		return getText(new InputStreamReader(in));
	}
	
	/**
	 * Convenience method for decoding the contents of a stream 
	 * @param r reader to get contents from
	 * @return String representation of r with "\n" for new-lines
	 * @throws IOException if an I/O errors occurs
	 */
	private static String getText(Reader r) throws IOException {
		BufferedReader reader = new BufferedReader(r);
		StringBuffer sb = new StringBuffer(1024);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			// This drops the "\n" added after the last line, so "a\nb\n" and "a\nb" both give
			// "a\nb".
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			return sb.toString();
		} finally {
			reader.close();
		}
	}
  /* 
   * Return a copy of original with all occurrences of find replaced by replace.
   */
  private static String replace(String source, String find, String replace) {
    StringBuffer b = new StringBuffer();
    int copied = 0;
    int loc;
    // Searching resumes after the previous match, so replacement text is never searched again. An
    // empty find would loop forever because copied never advances.
    while (-1 != (loc = source.indexOf(find, copied))) {
      b.append(source.substring(copied, loc)).append(replace);
      copied = loc + find.length();
    }
    b.append(source.substring(copied));

    return b.toString();
  }

  /**
   * Creates a new temp file from an existing file, giving it the same extension as
   * the original file and an automatically generated prefix. You probably want to
   * copy the original file to the new file after using this.
   * <p>
   * Note that the temp file created is deleted on exit from the VM.
   * 
   * @param file the original file
   * @throws IOException if something goes wrong
   * @return the new temp <code>File</code>
   */
  public static File createTempFileFrom(File file) throws IOException {
    return createTempFileFrom(file, getFileExtension(file));
  }

  /**
   * Creates a new temp file from an existing file, giving it an automatically
   * generated prefix and a new extension. You probably want to copy the original
   * file to the new file after using this.
   * Note that the temp file created is deleted on exit from the VM.
   * 
   * @param file the original file
   * @param extension the new extension for the temp file
   * @throws IOException
   * @return the new temp <code>File</code>
   */
  public static File createTempFileFrom(File file, String extension)
    throws IOException {
    // The normalized name becomes the temp prefix, so a name longer than 20 characters keeps only
    // its first 20.
    String name = normalizeFileName(getFilenameWithoutExtension(file));

    // createTempFile takes the suffix as given, so the dot is added here. An empty extension
    // therefore yields a bare ".".
    if (!extension.startsWith(".")) {
      extension = "." + extension;
    }
    File tmp = File.createTempFile(name, extension);
    tmp.deleteOnExit();
    return tmp;
  }

  /**
   * Creates a new temp file from an existing file, giving it the same extension 
   * as the original file and an automatically generated prefix if the name
   * has to be changed to fix illegal characters, otherwise just gives back
   * the original file.  You probably want to copy the original file to the new file 
   * after using this.
   * Note that the temp file created is deleted on exit from the VM.
   *
   *@param file the original file
   * @throws IOException if something goes wrong
   * @return the new temp <code>File</code>, or the original file if its
   * name needs no normalization
   */
  public static File createTempFileIfNecessary(File file) throws IOException {
    File result = file;

    String filename = getFilenameWithoutExtension(file);
    String name = normalizeFileName(filename);

    // A temp file is made only when normalization changes the stem. Its suffix always gets a dot,
    // even when the file has no extension.
    if (!name.equals(filename)) {
      result =
        File.createTempFile(name, "." + FileSystemUtility.getFileExtension(file));
      result.deleteOnExit();
    }

    return result;
  }
  
  /** Creates the directory and any missing parents through POSIXProvider.
   * Does nothing if the directory already exists.
   */

  public static void mkdirs(File f) throws IOException {
    // The check means an existing directory skips the provider call, because the emulated mkdirs
    // returns false for a directory that already exists and would throw.
    if (f.exists() && f.isDirectory()) return;

    POSIXProvider.mkdirs(f);
  }
  
  /** Creates the directory through POSIXProvider.
   */

  public static void mkdir(File f) throws IOException {
  	POSIXProvider.mkdir(f);
  }

  private static File TEMP = null;
  /** Returns java.io.tmpdir guaranteed to be in canonical form (file.getCanonicalPath())
   * @return the java.io.tmpdir directiory in canonical form
   */
  public static File getTempDir() {
    // This lazy initialization is not synchronized; a race only repeats the same computation.
    if (TEMP == null) {
      File tempFile = new File(System.getProperty("java.io.tmpdir"));
      try {
        TEMP = tempFile.getCanonicalFile();
      } catch (IOException e) {
        System.err.println("Could not get canonical path for " + tempFile);
        // The absolute path is the fallback, so a usable directory is still returned even if it is
        // not canonical.
        TEMP = tempFile.getAbsoluteFile();
      }
    }
    return TEMP;
  }

  private static String getTempName() throws IOException {
    // The name comes from a unique temp file that is deleted at once; another process could take
    // the same name before createTempDir uses it.
    File file = File.createTempFile("_tmp", "tmp");
    String name = file.getName();
    file.delete();
    return name;
  }

  public static File createTempDir() throws IOException {
    File tmp = new File(getTempDir(), getTempName());
    FileSystemUtility.mkdirs(tmp);

    return tmp;
  }
  
  /** Expands a zip file to a destination directory.
  @param zipFile 	The zip file to expand
  @param destDir	The destination directory into which to expand the zipFile.
  */
	public static void extractZipFile(File zipFile, File destDir) 
		throws FileNotFoundException, IOException  {
	
		final int BUFFER = 2048;
		
    ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
    try {
      // The destination is made canonical once so each entry's canonical path can be checked by
      // prefix against it.
      String destPath = destDir.getCanonicalPath();
      ZipEntry entry;
      while ((entry = zin.getNextEntry()) != null) {
          
      	File resource = new File(destDir, entry.getName());
        // reject entries that would end up outside destDir
        String resourcePath = resource.getCanonicalPath();
        // The path must equal destPath or begin with destPath plus a separator. Comparing on the
        // separator stops a sibling such as "/out2" from matching "/out".
        if (!resourcePath.equals(destPath)
          && !resourcePath.startsWith(destPath + File.separator)) {
          throw new IOException("Zip entry outside destination directory: " + entry.getName());
        }
        File parent = resource.getParentFile();
        if (!parent.exists()) {
          // Parents are created even for file entries, because archives may list a file before its
          // directory entry, or leave the directory entry out.
          mkdirs(parent);
        }
        if(entry.isDirectory()) {
          mkdirs(resource);
        } else {
          BufferedOutputStream dest = 
            new BufferedOutputStream(new FileOutputStream(resource), BUFFER);
          try {
            byte[] data = new byte[BUFFER];
            int count;
            // zin.read returns -1 at the end of the current entry, not the whole archive, so each
            // file gets only its own bytes.
            while ((count = zin.read(data, 0, BUFFER)) != -1) {
              dest.write(data, 0, count);
            }
            dest.flush();
          } finally {
            dest.close();
          }
        }
      }
    } finally {
    	zin.close();
    }
	}
	
	/**
  	Given a file and an extension, if the given file already ends with the given
  	extension, returns file.  Otherwise, returns a new file with name equal to the
  	original file up to the last "." (including it) and with the given extension.  If the given
  	file has no extension, the given extension is added to the file.
  	@param file			The file to normalize
  	@param extension	The extension
  	@return	a file that ends with the given extension
	 */
	public static File normalizeExtension(File file, String extension) {
		// A null parent, for a bare name, keeps the result relative in the same way as the input.
		return new File(file.getParentFile(), normalizeExtension(file.getName(), extension));	
	}
	
	/**
  	Given a file name and an extension, if the file name already ends with the given
  	extension, returns the name.  Otherwise, returns a new file name with name equal 
  	to the original name up to the last "." (including it) and with the given 
  	extension.  If the given file name has no extension, the given extension is 
  	added to the file name.
  	@param name			The file name to normalize
  	@param extension	The extension, maybe with a leading '.'
  	@return	a file name that ends with the given extension
	 */
	public static String normalizeExtension(String name, String extension) {
		if (name == null) throw new NullPointerException("name is null");
		if (extension == null) throw new NullPointerException("extension is null");
		if (!extension.startsWith(".")) {
			extension = "." + extension;
		}
		// The match is case-sensitive, so "x.TXT" with "txt" becomes "x.txt".
		if (name.endsWith(extension)) return name;
		return getFilenameWithoutExtension(name) + extension;
	}
}
