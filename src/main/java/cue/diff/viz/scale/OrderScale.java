package cue.diff.viz.scale;

import cue.diff.data.DiffVersion;
import cue.diff.viz.DisplayInfo;

/**
 * Scale difference graph so it runs sequentially, from one version to the next.
 *
 */

public class OrderScale implements VersionScale {

    private final DisplayInfo displayInfo;

    public OrderScale(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    public double scale(DiffVersion diffVersion) {
        // With a single version the divisor is 0, giving NaN. With n versions the index i maps to
        // i/(n-1).
        return (double) displayInfo.getIndex(diffVersion) / (displayInfo.getDiffManager().diffVersions.length - 1);
    }

}
