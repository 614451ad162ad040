/*
 * Shared colors and Verdana fonts for the visualisation panels; as interface fields they are
 * implicitly public, static and final, so callers read them as DisplayConstants members.
 * monthColor is the same object as foregroundColor, gray.
 */
package cue.diff.viz;

import java.awt.Color;
import java.awt.Font;

public interface DisplayConstants {
    /**
     * Background color for most items.
     */
    Color backgroundColor = Color.black;

    /**
     * Foreground color for most items.
     */
    Color foregroundColor = Color.gray;

    Font font = new Font("Verdana", Font.PLAIN, 11);

    Font bold = new Font("Verdana", Font.BOLD, 11);

    Font italic = new Font("Verdana", Font.ITALIC, 11);

    Font header = new Font("Verdana", Font.BOLD, 14);

    Color textBackgroundColor = Color.gray;

    Color focusColor = Color.orange;

    Color monthColor = foregroundColor;

    Color yearColor = Color.white;

    Color unknownAuthorColor = Color.gray;

    Color textAuthorHighlight = Color.getHSBColor(0.16f, 0.2f, 1.0f);

    Color COMMAND_BG = new Color(40, 40, 40);
}
