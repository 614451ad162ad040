/*
 * Draws a history-flow chart of document versions. Each version is a vertical line placed by
 * display.getX, and each token that survives into the next version is a filled band from its span
 * in one version to its span in the next. The bands are drawn once into a cached ARGB image:
 * renderBackground sizes the image and draws date labels on the calling thread, then a daemon
 * thread runs doRenderBackground to add the bands version by version, repainting as it goes.
 * paintComponent copies that image and then draws the live overlay. Mouse clicks and drags pick
 * the version and token, and DisplayInfo events decide whether only the overlay or the whole image
 * is redrawn.
 */
package cue.diff.viz;

import cue.diff.Diff;
import cue.diff.data.DiffVersion;
import cue.diff.data.Token;
import cue.diff.data.VersionDiffManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import javax.swing.JComponent;

public class HistoryPanel extends JComponent implements DisplayListener {
    private static final Color VERTICAL_LINE_COLOR  = new Color(250, 250, 250, 70);
    private static final Color TRANSLUCENT_BLACK    = new Color(0, 0, 0, 175);
    private static final Color TRANSPARENT_WHITE    = new Color(250, 250, 250, 120);
    /**
     * Alpha below 255 lets the bands beneath show through; orange marks links that
     * DisplayInfo.isInternalLink accepts, white marks the others.
     */
    private static final Color TRANSPARENT_ORANGE = new Color(250, 180,     1, 120);
    /**
     * MONTHS and YEARS label the first and last versions' dates under the chart; DAYS labels the
     * selected version's date in the overlay.
     */
    private static final DateFormat MONTHS   = new SimpleDateFormat("MMMMMMMM");
    private static final DateFormat DAYS     = new SimpleDateFormat("dd MMM HH:mm");
    private static final DateFormat YEARS    = new SimpleDateFormat("yyyy");
    private final DisplayInfo display;
    /**
     * Null means the image must be rebuilt on the next paint; it is volatile because the rendering
     * thread reads it while the event thread may clear or replace it.
     */
    private transient volatile BufferedImage background = null;
    /**
     * Set by the first click or drag; until then paintComponent shows a tip and the overlay leaves
     * out the author, comment and date.
     */
    private boolean userKnowsToClick = false;

    /**
     * Guards replacing the image and drawing into or copying out of it, so a paint never copies a
     * version's bands half drawn.
     */
    private final Object backgroundLock = "Stinkhorn";
    /**
     * The daemon thread currently filling the image, if any; renderBackground interrupts it before
     * starting another.
     */
    private Thread renderingThread = null;

    public HistoryPanel(DisplayInfo displayInfo) {
        display = displayInfo;

        setDoubleBuffered(false);
        setOpaque(false);
        setBackground(DisplayConstants.backgroundColor);
        setForeground(DisplayConstants.foregroundColor);
        setMinimumSize(new Dimension(400, 100));
        setPreferredSize(new Dimension(400, 100));

        // A press and every drag event both reselect, so dragging scrubs through versions and text
        // positions.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                handleMouseDown(e);
            } } );

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                handleMouseDown(e);
            } } );

        // Registers for display events, so selection, author and mode changes reach
        // displayChanged.
        display.addListener(this);
    }

    /**
     * Returns an empty array, not null, when there is no display or no manager; otherwise it
     * returns the manager's own array field.
     */
    private DiffVersion[] getDiffVersions() {
        if (display == null || display.getDiffManager() == null)
            return new DiffVersion[0];

        return display.getDiffManager().diffVersions;
    }

    /**
     * Maps a mouse point to a version and token with two nearest-match binary searches: x against
     * each version's display.getX position, then y, scaled to a character offset, against the
     * chosen version's token start offsets. Both searches rely on positions rising with the array
     * index.
     */
    void handleMouseDown(MouseEvent e) {
        userKnowsToClick = true;

        final int w = getWidth();
        final int h = getHeight();
        final int x = e.getX();

        final DiffVersion[] diffVersions = getDiffVersions();
        if (diffVersions.length == 0) return;

        // binary search to optimize
        DiffVersion newFocus = diffVersions[0];
        int dist = x;
        // lo and hi start one outside the array so every index can be probed, and the loop stops
        // once they are adjacent. With versions at x 20, 200 and 380 and a click at 250, index 1
        // is 50 away and becomes the focus, lo moves to 1, index 2 is 130 away so the focus stays,
        // hi moves to 2 and the search ends.
        int lo = -1, hi = diffVersions.length;
        do {
            final int index = (lo+hi)/2;
            final int indexLoc = display.getX(w, diffVersions[index]);
            final int distance = Math.abs(x - indexLoc);

            if (distance < dist) {
                newFocus = diffVersions[index];
                dist = distance;
            }

            if (x > indexLoc) {
                lo = index;
            }
            else {
                hi = index;
            }
        } while ( Math.abs(hi-lo) >= 2 );

        int tokenIndex = 0;

        // The text area runs from 25 pixels below the top to 25 above the bottom. With h 100, a
        // click at y 50 gives 0.5, and a maxLength of 1000 gives character 500; clicks outside
        // that band pick the first or last token.
        double textPosition = ((e.getY()-25) / (h-50.0)) ;
        int charIndex = (int) (textPosition * display.maxLength);

        // binary search to optimize
        tokenIndex = (newFocus.tokens.length);
        // When there are tokens, the first probe always replaces the starting index, since every
        // distance is below Integer.MAX_VALUE; with none, the index stays at the length, 0.
        int charDist = Integer.MAX_VALUE;
        lo = -1;
        hi = tokenIndex;
        // A version without tokens is not searched.
        while ( Math.abs(hi-lo) >= 2 ) {
            final int index = (lo+hi)/2;
            final int indexLoc = newFocus.tokens[index].start;
            final int distance = Math.abs(charIndex - indexLoc);

            if (distance < charDist) {
                tokenIndex = index;
                charDist = distance;
            }

            if (charIndex > indexLoc) {
                lo = index;
            }
            else {
                hi = index;
            }
        }

        display.setSelectedVersion(newFocus, tokenIndex);
    }

    void diffChange(DiffVersion d) {
        display.setSelectedVersion(d);
    }

    /** renders the colors and lines */
    void renderHistoryflow() {
        // Only drops the image; the rebuild happens in the next paintComponent, which finds
        // background null.
        background = null;
        repaint();
    }


    /**
     * Replaces the cached image with a blank one the size of the component and starts filling it.
     * When the component has no area, background is left unchanged.
     */
    private void renderBackground() {
        final int w = getWidth();
        final int h = getHeight();
        if (w > 0 && h > 0) {
            synchronized(backgroundLock) {
                // Stops the previous renderer before swapping images; because doRenderBackground
                // draws each version under this lock, the swap waits for any version in progress.
                if (renderingThread != null) {
                    renderingThread.interrupt();
                    renderingThread = null;
                }

                background = null;
                background = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            }

            // Labels and the empty-state prompt are drawn on the calling thread, so they appear at
            // once; only the bands are left to the background thread.
            final Graphics2D g = (Graphics2D) background.getGraphics();
            g.setColor(DisplayConstants.backgroundColor);
            g.fillRect(0,0,w,h);
            antialias_on(g);
            drawLabels(g);

            if (getDiffVersions() == null || getDiffVersions().length == 0) {
                g.setFont(getFont().deriveFont(Font.BOLD, 14.0f));
                g.setColor(Color.white);
                g.drawString("Use the File menu to load or create a visualization.", 50, 50);
                g.dispose();
                return;
            }
            g.dispose();

            renderingThread = new Thread(new Runnable() { public void run() { doRenderBackground(); } }, "Background Renderer");
            // As a daemon, this thread does not keep the JVM running at exit.
            renderingThread.setDaemon(true);
            renderingThread.start();
        }


    }

    /**
     * Smooths polygon edges for the bands; text antialiasing stays off in both modes.
     */
    private void antialias_on(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Used for author bars, link ticks and the crosshair, so each one-pixel line stays crisp.
     */
    private void antialias_off(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Draws the bands for each pair of neighbouring versions into the image taken from background.
     * Interrupts are checked before each version, and Thread.sleep also throws on interrupt, so a
     * replaced renderer stops within one version; the finally block still disposes the graphics
     * and repaints.
     */
    private void doRenderBackground() {
        // A thread replaced before it started does nothing. The image is read once, as a display
        // event may clear the field at any time.
        final BufferedImage image = background;
        if (image == null || Thread.interrupted()) return;


        final DiffVersion[] diffVersions = getDiffVersions();

        final Graphics2D g = (Graphics2D) image.getGraphics();
        try {
            final int w = getWidth();
            final int h = getHeight();

            final boolean modeRecent = display.getColorMode() == ColorMode.RECENT_CHANGES;
            final boolean modeLinks = display.getColorMode() == ColorMode.LINKS;
            DiffVersion d, d2;
            double current;
            int x, x2, y1, y2;
            final VersionDiffManager diffManager = display.getDiffManager();
            Diff diff;
            Token t, u;
            final Polygon poly = new Polygon();

            for (int i = 0; i < diffVersions.length -1; i++) {
                if (Thread.interrupted()) return;
                d = diffVersions[i];
                diff = diffManager.getDiffToNext(d);
                if (diff == null) continue;
                current = display.scale(d);
                // Places the version inside 20-pixel margins: with w 400 and a scale of 0.5, x is
                // 20 + 360 * 0.5 = 200.
                x = (int) (20 + (w-40) * current);
                d2 = (diffVersions[i+1]);
                // Held for all tokens of one version, so paintComponent copies the image only
                // between versions.
                synchronized(backgroundLock) {
                    for(int j = 0; j < d.tokens.length; j++) {
                        t  = d.tokens[j];
                        final boolean isFirstUse = (diffManager.getFirstUse(t) == d);
                        // NO_CORRESPONDENCE: the token does not carry over into the next version.
                        final int nextLocationOfToken = diff.firstToSecond(j);
                        y1 = display.getY(h, t.start);
                        y2 = display.getY(h, t.start + t.length);

                        if (nextLocationOfToken != Diff.NO_CORRESPONDENCE) {
                            u = d2.tokens[nextLocationOfToken];
                            if (u.isDisplayable) {
                                g.setColor(display.getColor(current, t));
                                // The corners run down the token's span at x and back up the
                                // matching token's span at x2, so the band slants when the token
                                // moves.
                                poly.reset();
                                poly.addPoint(x, y1);
                                poly.addPoint(x, y2);
                                x2 = display.getX(w, d2);
                                poly.addPoint(x2, display.getY(h, u.start+u.length));
                                poly.addPoint(x2, display.getY(h, u.start));
                                antialias_on(g);
                                g.fillPolygon(poly);

                                // In link mode, tokens containing href also get a line along the
                                // band's top edge and, at their first use, a 3-by-3 tick from x-2
                                // to x.
                                if (modeLinks && t.string.indexOf("href") != -1) {
                                    final boolean internal = DisplayInfo.isInternalLink(t.string);
                                    g.setColor(internal ? TRANSPARENT_ORANGE : TRANSPARENT_WHITE);
                                    g.drawLine(x, y1, x2, display.getY(h, u.start));
                                    if (isFirstUse) {
                                        antialias_off(g);
                                        g.setColor(internal ? Color.orange : Color.white);
                                        for (int dx = -2; dx <= 0; dx++)
                                            g.drawLine(x + dx, y1, x + dx, y1 + 2);
                                    }
                                }
                            }
                        }

                        // An author bar marks new text: every first use in recent-changes mode,
                        // and otherwise only first uses that vanish in the next version. It is
                        // skipped for the first token, for any token right after a "<" token, and
                        // for tokens that are not displayable.
                        if (isFirstUse && (modeRecent || nextLocationOfToken == Diff.NO_CORRESPONDENCE)) {
                            if (j > 0 && !d.tokens[j-1].string.equals("<")) {
                                if (t.isDisplayable) {
                                    if (modeLinks)
                                        g.setColor(display.getDeselectedColor(0, d.version.getAuthor()));
                                    else
                                        g.setColor(display.getAuthorLabelColor(d.version.getAuthor()));
                                    antialias_off(g);
                                    // Three one-pixel columns from x-2 to x make each bar 3 pixels
                                    // wide over the token's full height.
                                    for (int dx = -2; dx <= 0; dx++)
                                        g.drawLine(x+dx, y1, x+dx, y2);
                                }
                            }
                        }
                    }
                }

                // Every third version the panel repaints and the thread pauses 50 ms, so the chart
                // fills in visibly and the event thread can take the lock between versions.
                if (i % 3 == 0) {
                    repaint();
                    Thread.sleep(50);
                }
            }
        }
        catch (InterruptedException killed) {
        }
        finally {
            g.dispose();
            repaint();
        }
    }

    /**
     * Draws month names at h-25 and years at h-10 for the first and last versions, the right-hand
     * pair ending 15 pixels from the edge, then a faint line per version from its first token down
     * to h-50. Needs at least two versions; versions without tokens get no line.
     */
    private void drawLabels(Graphics g) {
        DiffVersion[] diffVersions = getDiffVersions();
        if (diffVersions == null  || diffVersions.length < 2) return;
        final Date first = diffVersions[0].version.getDate();
        final Date last = diffVersions[diffVersions.length-1].version.getDate();

        g.setColor(DisplayConstants.monthColor);

        g.drawString(MONTHS.format(first), 20, getHeight()-25);

        String endMonth = MONTHS.format(last);
        int endMonthLength = g.getFontMetrics().stringWidth(endMonth);
        int w = getWidth();
        g.drawString(endMonth, w-endMonthLength-15, getHeight()-25);

        g.setColor(DisplayConstants.yearColor);

        String year = YEARS.format(first);
        g.drawString(year, 17, getHeight()-10);

        String endYear = YEARS.format(last);
        int endYearLength = g.getFontMetrics().stringWidth(endYear);
        g.drawString(endYear, w-endYearLength-15, getHeight()-10);


        DiffVersion d;
        for (int i = 0; i < diffVersions.length; i++) {
            d = diffVersions[i];
            if (d.tokens.length == 0) continue;

            g.setColor(VERTICAL_LINE_COLOR);
            final int x =  display.getX(w, d);
            g.drawLine(x, display.getY(getHeight(), d.tokens[0].start), x, getHeight()-50);
        }
    }

    /**
     * Rebuilds when the image is missing or the component was resized; background can still be
     * null afterwards when the component has no area, and then nothing is drawn.
     */
    protected void paintComponent(Graphics g) {
        if (background == null || background.getWidth() != getWidth() || background.getHeight() != getHeight()) renderBackground();
        if (background == null) return;

        synchronized(backgroundLock) {
            g.drawImage(background, 0,0, getWidth(), getHeight(), this);
        }

        // A negative token index means no selection, so neither the overlay nor the tip is drawn.
        if (display.currentTokenIndex < 0) return;

        if (display.getSelectedVersion() != null && display.maxLength > 0)
            drawFocusOverlay(g, display.getSelectedVersion());

        final DiffVersion[] diffVersions = getDiffVersions();
        if (!userKnowsToClick && diffVersions != null && diffVersions.length > 0) {
            g.setColor(DisplayConstants.focusColor);
            g.setFont(DisplayConstants.bold);
            final int x = display.getX(getWidth(), diffVersions[0]);
            g.drawString("Tip: Click (and drag) in the history flow for more...", x, 17);
        }
    }

    /**
     * Draws the crosshair, then, once the user has clicked, the author and comment at the top and
     * a boxed date at the bottom, and finally a dot under every version by the selected author.
     */
    private void drawFocusOverlay(Graphics g, DiffVersion focus) {
        if (focus.tokens == null) return;
        int ci = display.currentTokenIndex;

        if (ci >= focus.tokens.length) return;
        Token token = focus.tokens[ci];
        if (token == null) return;


        antialias_off(((Graphics2D) g));
        final int h = getHeight();
        final int w = getWidth();
        final int h0 = h-50;

        final int x = display.getX(w, focus);
        final int ts = token.start;
        // Same mapping as the mouse code, in integer steps: with h 100, h0 is 50, so a token
        // starting at 500 of maxLength 1000 sits at 25 + 25000 / 1000 = 50.
        final int y = 25+h0*ts/display.maxLength;

        // Background-coloured lines one pixel off the focus lines outline them against the bands.
        g.setColor(DisplayConstants.backgroundColor);
        g.drawLine(x+1,0,x+1,h-50);
        g.drawLine(0,y+1,w,y+1);
        g.drawLine(0,y-1,w,y-1);

        g.setColor(DisplayConstants.focusColor);
        g.drawLine(x,0,x,h-50);
        g.drawLine(0,y,w,y);

        final DiffVersion[] diffVersions = getDiffVersions();

        if (userKnowsToClick) {
            String author = focus.version.getAuthor();
            final Color authorColor = display.getBrightColor(author);

            if (author == null) author = "";

            final Color commentColor = Color.lightGray;

            String comment = null;
            if (focus.version.getComment() != null && focus.version.getComment().length() > 0)
                comment = new StringBuffer("\"").append(focus.version.getComment()).append('"').toString();

            String total = comment == null ? author : new StringBuffer(author).append(" ").append(comment).toString();

            final FontMetrics fm = g.getFontMetrics();
            final int commentLength = fm.stringWidth(total);
            // The label goes right of the crosshair when it fits, else ends 5 pixels left of it,
            // else starts at 2. With width 400, x 350 and a 100-pixel label, 450 exceeds 400, so
            // it starts at 245.
            if (commentLength + x > getWidth()) {
                if (x - commentLength - 5 < 0) drawTwoStrings(g, 2, 15, author, comment, authorColor, commentColor);
                else drawTwoStrings(g, x - commentLength - 5, 15, author, comment, authorColor, commentColor);
            }
            else
                drawTwoStrings(g, x + 2, 15, author, comment, authorColor, commentColor);

            // Display timestamp
            if (focus.version.getDate() != null)
            {
                final String origDate = focus.version.getDate().toString();
                final String month = DAYS.format(focus.version.getDate());
                // Date.toString ends with the four-digit year, so its last four characters give
                // the year.
                final String year = origDate.substring(origDate.length()-4, origDate.length());

                final int monthWidth = fm.stringWidth(month);

                // The date is centred on the crosshair but kept at least 6 pixels from the left
                // and 8 from the right, so its box stays inside the panel.
                int textLeft = x-monthWidth/2;
                if (textLeft < 6)
                    textLeft = 6;

                if (textLeft + monthWidth + 8 > w)
                    textLeft = w - monthWidth - 8;

                final Rectangle br = new Rectangle();
                br.x = textLeft - 6;
                br.width = monthWidth+12;
                br.y = h - 27 - fm.getAscent();
                br.height = 27 + fm.getDescent() + 3;
                g.setColor(TRANSLUCENT_BLACK);
                g.fillRoundRect(br.x, br.y, br.width, br.height, 8, 8);
                g.setColor(Color.gray);
                g.drawRoundRect(br.x, br.y, br.width, br.height, 8, 8);

                g.setColor(Color.gray.brighter());
                g.drawString(year, textLeft+(monthWidth - fm.stringWidth(year))/2, h-25);
                g.drawString(month, textLeft, h - 10);
            }
        }


        // Matching uses Objects.equals, so versions with no author match a selected version with
        // no author too.
        if (diffVersions != null) {
            final String currentAuthor = display.getSelectedVersion().version.getAuthor();
            g.setColor(display.getBrightColor(currentAuthor));
            for (int i = 0; i < diffVersions.length; i++)
                if (Objects.equals(diffVersions[i].version.getAuthor(), currentAuthor))
                    g.fillOval(display.getX(getWidth(), diffVersions[i]),getHeight()-45,3,3);
        }
    }

    /**
     * The second string starts 2 pixels after the first one's width in the current font; a null
     * second draws only the first.
     */
    void drawTwoStrings(Graphics g, int x, int y, String first, String second, Color firstColor, Color secondColor) {
        g.setColor(firstColor);
        g.drawString(first, x, y);
        if (second != null) {
            g.setColor(secondColor);
            g.drawString(second, x + g.getFontMetrics().stringWidth(first) + 2, y);
        }
    }

    public void displayChanged(DisplayEvent event) {
        // These event types only need the overlay redrawn. An author change needs new flows only
        // in individual-author mode; any other type rebuilds the flows.
        if (event.type == DisplayEvent.VERSION_SELECTION_CHANGE || event.type == DisplayEvent.TEXT_POSITION_CHANGE) {
            repaint();
        }
        else if (event.type == DisplayEvent.AUTHOR_CHANGE) {
            if (event.displayInfo.getColorMode() == ColorMode.INDIVIDUAL_AUTHOR)
                renderHistoryflow();
            else repaint();
        }
        else {
            renderHistoryflow();
        }
    }

    public DisplayInfo getDisplayInfo() {
        return display;
    }
}
