package cue.diff.viz.scale;

import cue.diff.data.DiffVersion;

/**
 * Provides the x-axis scale in the history flow
 */

public interface VersionScale {

    /**
     * @param diffVersion
     * @return a value from 0 to 1, this value should reflect the x-scale position
     */
    public abstract double scale(DiffVersion diffVersion);

}
