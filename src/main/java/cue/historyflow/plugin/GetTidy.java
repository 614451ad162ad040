/*
 * Lets the user pick the JTidy distribution zip in a file chooser that opens at the home
 * directory, then copies its build Tidy.jar entry to plugins/Tidy.jar, the path hasJTidy checks.
 */
package cue.historyflow.plugin;

import com.ibm.research.cue.util.FileSystemUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Helps a user get Tidy.jar and install it into the plugins directory.
 */
public class GetTidy {

	public static void installTidy() throws IOException {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.home"));
		chooser.setFileFilter(new FileFilter() { 
			public boolean accept(File f) {
				return f.isDirectory() ||
					(f.getName().equals("jtidy-04aug2000r7-dev.zip"));
			}

			public String getDescription() {
				return "The JTidy distribution";
			}
		});
		// With the accept-all option removed, this filter is the only one the dialog offers.
		chooser.setAcceptAllFileFilterUsed(false);
		int result = chooser.showOpenDialog(null);
		// Cancelling or closing the dialog returns without touching the plugins directory.
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File distro = chooser.getSelectedFile();
		ZipFile zip = new ZipFile(distro);
		try {
			ZipEntry entry = zip.getEntry("jtidy-04aug2000r7-dev/build/Tidy.jar");
			// If the zip lacks the entry, nothing is written.
			if (entry == null) {
				throw new IOException("Cannot find the Tidy.jar entry in " + distro.getName());
			}
			InputStream input = zip.getInputStream(entry);
			FileSystemUtility.copyInputStreamToFile(input, new File("plugins/Tidy.jar"));
		} finally {
			// The finally block closes the zip even when the entry is missing or the copy throws.
			zip.close();
		}
	}

	private GetTidy() {
		super();
	}
}
