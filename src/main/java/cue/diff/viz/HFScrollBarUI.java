/*
 * Gives Swing's basic scroll bar the program's dark colours: the track and thumb colours replace
 * the look-and-feel defaults, and both arrow buttons are drawn in the same colours.
 */
package cue.diff.viz;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar drawn in the program's dark colours, for the author list and the text view.
 */
public class HFScrollBarUI extends BasicScrollBarUI {

    protected void configureScrollBarColors() {
        // The basic defaults are loaded first, so the assignments below override them rather than
        // being overwritten by them.
        super.configureScrollBarColors();
        trackColor = DisplayConstants.backgroundColor;
        trackHighlightColor = DisplayConstants.COMMAND_BG;
        thumbColor = DisplayConstants.COMMAND_BG;
        thumbHighlightColor = DisplayConstants.foregroundColor;
        thumbLightShadowColor = DisplayConstants.COMMAND_BG;
        thumbDarkShadowColor = DisplayConstants.backgroundColor;
    }

    protected JButton createDecreaseButton(int orientation) {
        return createArrowButton(orientation);
    }

    protected JButton createIncreaseButton(int orientation) {
        return createArrowButton(orientation);
    }

    /**
     * Shared by both ends, so the decrease and increase buttons look alike; the orientation only
     * decides which way the arrow points.
     */
    private static JButton createArrowButton(int orientation) {
        return new BasicArrowButton(orientation, DisplayConstants.COMMAND_BG,
                                    DisplayConstants.COMMAND_BG,
                                    DisplayConstants.foregroundColor,
                                    DisplayConstants.backgroundColor);
    }
}
