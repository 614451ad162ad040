package com.ibm.research.cue.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Provides access to some POSIX-like file functions, either through a
	native library or by emulation with java.io.File.
*/
public class POSIXProvider {
	 // True when the native library was loaded; otherwise the
	 // java.io.File methods are used.
static boolean NATIVE;
static {
	// The library is chosen by OS name; every platform other than Windows and Mac OS X always uses
	// emulation.
	String os = System.getProperty("os.name").toLowerCase();
	File lib = null;
	if (os.startsWith("win")) {
		String fileName = "com.ibm.research.cue.POSIXProvider.dll";
		// A copy under native-libs is preferred over one in the working directory; both paths are
		// relative to the working directory.
		lib = new File("native-libs" + File.separator + fileName);
		if (!lib.exists()) {
			lib = new File(fileName);
		}
	} else if (os.indexOf("mac os x") != -1) {
		lib = new File("libPOSIXProvider.dylib");
	}
	// For easy regression-testing of pure Java code.
	boolean noposix = (System.getProperty("com.ibm.research.cue.NOPOSIX") != null);
	if (noposix || lib == null || !lib.exists()) {
		System.err.println("POSIXProvider in emulation mode.");
		NATIVE = false;
	} else {
		System.err.println("Loading " + lib);
		// A library file that exists but fails to load throws UnsatisfiedLinkError while the class
		// is being initialized, and the code never falls back to emulation.
		System.load(lib.getAbsolutePath());
		NATIVE = true;
	}
}
	public static void unlink(File f) throws IOException {
		if (NATIVE) _unlink(f.getAbsolutePath());
		else if (!f.delete()) throw new IOException("Could not delete " + f);
	}
	public static void rmdir(File f) throws IOException {
		if (NATIVE) _rmdir(f.getAbsolutePath());
		else if (!f.delete()) throw new IOException("Could not delete " + f);
	}
	public static void mkdir(File f) throws IOException {
		if (NATIVE) _mkdir(f.getAbsolutePath());
		else if (!f.mkdir()) throw new IOException("Could not create directory " + f);
	}
	public static void mkdirs(File f) throws IOException {
		if (f == null) throw new NullPointerException("File is null.");
		if (NATIVE) {
			// The native path builds each missing ancestor itself, because no native mkdirs is
			// declared.
			_mkdirs(f);
		}
		else if (!f.mkdirs()) throw new IOException("Could not create directory "  + f);
	}

	private static void _mkdirs(File f) throws IOException {
		if (f.isDirectory()) return;
		
		f = f.getAbsoluteFile();
		
		// Form an array of all of the inexistent dirs, 
		// working our way up from f until we hit an existing dir.
		List v = new ArrayList();
		v.add(f);
		// The loop stops at the first ancestor that is a directory or at the root; if an ancestor
		// exists but is a file, it is added to the list and rejected below.
		while (f.getParentFile() != null 
			&& !f.getParentFile().isDirectory()) {
			f = f.getParentFile();
				v.add(f);
		}
		// Reverse the array so we can go from highest
		// level to deepest, and mkdir each of those
		
		Collections.reverse(v);
		
		Iterator i = v.iterator();
		while (i.hasNext()) {
			File ff = (File) i.next();
			// A path that exists but is not a directory cannot be created here, so this fails
			// before calling _mkdir.
			if (ff.exists()) 
				throw new IOException(ff.getAbsolutePath() 
						+ " already exists and is not a directory.");
					
			_mkdir(ff.getAbsolutePath());
		}
	}

	 private static native void _unlink(String path) throws IOException;
	 private static native void _rmdir(String path) throws IOException;
	 private static native void _mkdir(String path) throws IOException;
}
