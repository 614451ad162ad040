package cue.diff.viz;

import java.io.Serializable;

/**
 * The type of color the user wishes to display granularity of differences
 * and overlap in content.
 */
public class ColorMode implements Serializable {
    /**
     * Modes are compared by identity (==), as AuthorPanel does. Only RECENT_CHANGES and LINKS have
     * showRecentChanges set.
     */
    public final static ColorMode AGE = new ColorMode(false);

    public final static ColorMode INDIVIDUAL_AUTHOR = new ColorMode(false);

    public final static ColorMode RECENT_CHANGES = new ColorMode(true);

    public final static ColorMode GROUP = new ColorMode(false);

    public final static ColorMode LINKS = new ColorMode(true);

    public final boolean showRecentChanges;

    /**
     * Package-private, so no code outside this package can create further modes.
     */
    ColorMode(boolean showRecentChanges) {
        this.showRecentChanges = showRecentChanges;
    }
}
