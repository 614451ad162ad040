/*
 * Maps a version to its share of the time from the first to the last of the diff manager's
 * versions, so the first date gives 0 and the last gives 1.
 */
package cue.diff.viz.scale;

import cue.diff.data.DiffVersion;
import cue.diff.viz.DisplayInfo;

/**
 * Scale difference graph using dates, stretching from the first delta to the last.
 *
 */

public class DateScale implements VersionScale {

    private final DisplayInfo displayInfo;

    public DateScale(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    public double scale(DiffVersion diffVersion) {
        DiffVersion[] diffVersions = displayInfo.getDiffManager().diffVersions;
        long first = diffVersions[0].version.getDate().getTime();
        long last = diffVersions[diffVersions.length - 1].version.getDate().getTime();
        // Example: first at 1000 ms, last at 5000 and this version at 2000 give 1000 / 4000 =
        // 0.25.
        double elapsed = diffVersion.version.getDate().getTime() - first;
        return elapsed / (last - first);
    }
}
