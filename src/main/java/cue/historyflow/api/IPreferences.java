/*
 * Stores the directory last used for saving or opening history files.
 */
package cue.historyflow.api;

import java.io.File;

public interface IPreferences
{
	String getLastSaveDir();
	void setLastSaveDir(File path);
}
