/*
 * Stores the last save directory, a first-run flag and a last build string in the user preferences
 * tree, behind a lazily created single instance.
 */
package cue.diff.viz;

import cue.historyflow.api.IPreferences;

import java.io.File;
import java.util.prefs.Preferences;

public class HistoryflowPrefs implements IPreferences
{
	private static final String PREF_LASTBUILD = "lastBuild";
	private static final String PREF_SAVEDIR = "lastSaveDir";
	private static final String PREF_FIRSTRUN = "firstRun";

	private final Preferences PREFS;

	private static HistoryflowPrefs INSTANCE;

    public static HistoryflowPrefs getInstance()
    {
        if(INSTANCE == null) INSTANCE = new HistoryflowPrefs();
        return INSTANCE;
    }

    private HistoryflowPrefs()
    {
        // The preferences node follows this class's package.
        PREFS = Preferences.userNodeForPackage(HistoryflowPrefs.class);
    }

	public String getLastSaveDir()
	{
        // Defaults apply while nothing is stored: "." here, true for first run and "00000" for the
        // build.
        return PREFS.get(PREF_SAVEDIR, ".");
	}

	public void setLastSaveDir(File file)
	{
		PREFS.put(PREF_SAVEDIR, file.getAbsolutePath());
	}

	public boolean isFirstRun()
	{
        return PREFS.getBoolean(PREF_FIRSTRUN, true);
	}

	public void setFirstRun(boolean isFirstRun)
	{
		PREFS.putBoolean(PREF_FIRSTRUN, isFirstRun);
	}

	public String getLastBuild()
	{
        return PREFS.get(PREF_LASTBUILD, "00000");
	}

	public void setLastBuild(String buildNumber)
	{
		PREFS.put(PREF_LASTBUILD, buildNumber);
	}
}
