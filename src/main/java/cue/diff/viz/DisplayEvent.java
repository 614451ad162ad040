package cue.diff.viz;

/**
 * Object used to let {@link DisplayListener}s react
 * to changes in the {@link cue.diff.viz.DisplayInfo}.
 */
public class DisplayEvent {
    /**
     * Constant for event triggered when a new history is loaded.
     */
    public static final int HISTORY_CHANGE = 0;

    /**
     * Constant for event triggered when the user selects a new version.
     */
    public static final int VERSION_SELECTION_CHANGE = 1;

    /**
     * Constant for event triggered when the scale mode is switched.
     */
    public static final int SCALE_CHANGE = 2;

    /**
     * Constant for event triggered when the color mode is switched.
     */
    public static final int COLOR_CHANGE = 3;

    /**
     * Constant for event triggered when the author highlight is changed.
     */
    public static final int AUTHOR_MODE_CHANGE = 4;

    /**
     * Constant for event triggered when the selected author is changed.
     */
    public static final int AUTHOR_CHANGE = 5;

    /**
     * Constant for event signalling that the text positions are available.
     */
    public static final int TEXT_POSITION_CHANGE = 6;

    /**
     * The display info which changed.
     */
    public final DisplayInfo displayInfo;

    /**
     * Indicate the type of event, {@link cue.diff.viz.DisplayEvent#HISTORY_CHANGE}
     * <br>{@link cue.diff.viz.DisplayEvent#VERSION_SELECTION_CHANGE}
     * <br>{@link cue.diff.viz.DisplayEvent#SCALE_CHANGE}
     * <br>{@link cue.diff.viz.DisplayEvent#COLOR_CHANGE}
     * <br>{@link cue.diff.viz.DisplayEvent#AUTHOR_MODE_CHANGE}
     * <br>{@link cue.diff.viz.DisplayEvent#AUTHOR_CHANGE}
     * <br>{@link cue.diff.viz.DisplayEvent#TEXT_POSITION_CHANGE}
     */
    public final int type;

    /**
     * Package-private, so events can only be created in this package. The type is not checked
     * against the constants above, and listeners compare it with ==, so any value other than 0 to
     * 6 matches no handler.
     */
    DisplayEvent(final DisplayInfo displayInfo, final int type) {
        this.displayInfo = displayInfo;
        this.type = type;
    }
}
