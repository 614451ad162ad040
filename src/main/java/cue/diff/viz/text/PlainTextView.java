package cue.diff.viz.text;

import cue.diff.data.DiffVersion;
import cue.diff.data.Token;
import cue.diff.viz.DisplayInfo;
import cue.diff.viz.DisplayListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * A display that shows the version text, one line per line.
 *
 */

@SuppressWarnings("serial")
class PlainTextView extends TextView implements DisplayListener {

    /**
     * This font is set on the text panel, and the line spacing is taken from its metrics.
     */
    private static final Font FONT = new Font("Courier New", Font.PLAIN, 12);

    /**
     * A mutex guarding the lines while they are filled in and painted.
     */
    private final Object mutex = "Samson and Delilah";

    /**
     * The data being displayed.
     */
    private transient LineOfText[] lines = null;

    private static class LineOfText {

        /**
         * The text of this line, never null.
         */
        public final String line;

        /**
         * The color of this line.
         */
        public final Color color;

        public LineOfText(String line, Color color) {
            // Each tab is replaced by four spaces, so tabs have a fixed width when drawn.
            this.line = line.replaceAll("\t", "    ");
            this.color = color;
        }
        
    }

    PlainTextView(DisplayInfo display) {
        super(display);
    }

    protected int getLineCount() {
        return (lines == null ? 0 : lines.length);
    }

    /**
     * Create a panel to display the lines.
     */
    protected JComponent getTextPanel() {
        return new TextPanel(this);
    }

    protected void handleNewData() {

        // no data? we are blank
        DiffVersion d = display.getSelectedVersion();
        if (d == null) {
            lines = null;
            return;
        }

        // store the new data
        Token[] tokens = d.tokens;
        // The array is published and filled under the mutex, which painting takes before it
        // reads the entries.
        synchronized (mutex) {
            lines = new LineOfText[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                Token token = tokens[i];
                // Each token becomes one displayed line.
                lines[i] = new LineOfText(token.string, display.getTextColor(token));
            }
        }
    }

    /**
     * The colors are taken when the data is loaded, so a color change shows only after the next
     * handleNewData.
     */
    protected void handleColorChange() {
    }
    
    /**
     * The panel that understands how to display unformatted text.
     */
    static class TextPanel extends JComponent {

        /**
         * The parent has the data of course.
         */
        final PlainTextView view;

        /**
         * Creates a new panel.
         */
        TextPanel(PlainTextView view) {
            this.view = view;
            setFont(FONT);
        }

        /**
         * Paints the lines, using simple text capabilities.
         */
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics;
            int w = getSize().width;
            int h = getSize().height;

            // clear the background
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);

            // wait for the data...
            if (view.lines == null)
                return;

            // draw the lines
            int fontHeight = g.getFontMetrics().getHeight();
            synchronized (view.mutex) {
                // Negative top-line indices are skipped but still take up vertical space, so the
                // first line drawn moves down.
                for (int y = 30, i = view.getTopLine(); y < h && i < view.lines.length; y += fontHeight, i++) {
                    if (i < 0)
                        continue;
                    g.setColor(view.lines[i].color);
                    g.drawString(view.lines[i].line, 20, y);
                }
            }
        }
    }
}
