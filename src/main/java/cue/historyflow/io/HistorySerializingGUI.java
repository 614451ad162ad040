/*
 * File dialogs around HistorySerializing. saveDocumentHistory asks for a target, remembers its
 * directory in the shared HistoryflowPrefs, makes sure the name ends in .hfl.gz and saves.
 * getLoadingHistoryProvider returns a provider that asks for a file, remembers its directory in
 * the preferences it is given and loads it. Both show failures as error dialogs instead of
 * throwing, and loading returns null on cancel or failure.
 */
package cue.historyflow.io;

import com.ibm.research.cue.util.FileSystemUtility;

import cue.diff.viz.HistoryflowPrefs;
import cue.historyflow.api.DocumentProviderException;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IHistoryProvider;
import cue.historyflow.api.IPreferences;
import cue.historyflow.api.IProgressDisplay;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class HistorySerializingGUI
{
	private static final String HISTORYFLOW_EXTENSION = ".hfl.gz";

	public static void saveDocumentHistory(IDocumentHistory history, Component parent)
	{
		JFileChooser c = new JFileChooser(HistoryflowPrefs.getInstance().getLastSaveDir());
		c.setFileFilter(new HistoryFileFilter());
		c.setAcceptAllFileFilterUsed(false);
		if (c.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File historyFile = FileSystemUtility.normalizeExtension(c.getSelectedFile(), HISTORYFLOW_EXTENSION);
		// The directory is stored before writing, so it is remembered even if the save fails.
		HistoryflowPrefs.getInstance().setLastSaveDir(historyFile.getParentFile());
		String name = historyFile.getName();
		// The check ignores case: "Notes.HFL.GZ" is kept, while "notes" becomes "notes.hfl.gz" in
		// the same directory.
		if (!name.toLowerCase().endsWith(HISTORYFLOW_EXTENSION)) {
			historyFile = new File(historyFile.getParentFile(), name+HISTORYFLOW_EXTENSION);
		}
		try {
			HistorySerializing.save(history, new FileOutputStream(historyFile));
		} catch (IOException e) {
			// This also catches a file that cannot be opened, since FileNotFoundException is an
			// IOException.
			JOptionPane.showMessageDialog(parent, e.getMessage(), "Can't Save", JOptionPane.ERROR_MESSAGE);
		}
	}

	private static class HistoryFileFilter extends FileFilter
	{
		public boolean accept(File f)
		{
			// Directories pass so the user can navigate, and file names match without regard to
			// case.
			if (!(f.isDirectory() || f.getName().toLowerCase().endsWith(HISTORYFLOW_EXTENSION)))
				return false;
			return true;
		}

		public String getDescription()
		{
			return "(*"+HISTORYFLOW_EXTENSION+") Historyflow Document";
		}
	}

	public static IHistoryProvider getLoadingHistoryProvider()
	{
		return new IHistoryProvider() {
			public IDocumentHistory getHistory(IPreferences prefs, IProgressDisplay progress)
			throws DocumentProviderException {
				Component parent = progress.getOwningFrame();
				JFileChooser c = new JFileChooser(prefs.getLastSaveDir());
				c.setFileFilter(new HistoryFileFilter());
				c.setAcceptAllFileFilterUsed(false);
				if (c.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
					return null;
				}
				File historyFile = c.getSelectedFile();
				prefs.setLastSaveDir(historyFile.getParentFile());
				progress.setMessage("Loading "+historyFile.getName());
				try {
					final InputStream in = new FileInputStream(historyFile);
					try {
						return HistorySerializing.load(in);
					} finally {
						// The stream is closed whether load returns or throws.
						in.close();
					}
				} catch (IOException e) {
					JOptionPane.showMessageDialog(parent, e.getMessage(), "Can't Load", JOptionPane.ERROR_MESSAGE);
				} catch (HistoryDocumentException e) {
					JOptionPane.showMessageDialog(parent, e.getMessage(), "Can't Load", JOptionPane.ERROR_MESSAGE);
				}
				// Reached after an error dialog, so callers see the same null as on cancel.
				return null;
			}
			public String getActionText() {
				return null;
			}
		};
	}
}
