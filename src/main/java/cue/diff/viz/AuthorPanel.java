/*
 * Draws the authors as a column of 15-pixel rows, each with a color marker, the name and a
 * right-aligned revision count, and lets the user select an author by pressing or dragging over a
 * row. A history change from the shared DisplayInfo reloads the authors, sorts them by name and
 * stores each row's bounds on its Author. The two buttons re-sort by name or by revision count.
 * Rows are painted by array index, but hit testing and the focus outline use the stored bounds, so
 * setAuthorLocation must run after every sort.
 */
package cue.diff.viz;

import cue.diff.data.Author;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The author names down the left side of the screen.
 */

public class AuthorPanel extends JComponent
    implements DisplayListener, ActionListener {

    /**
     * The height of each cell.
     */
    private static final int CELL_HEIGHT = 15;

    /**
     * Number of pixels from left that text should start.
     */
    private final static int HORIZONTAL_LABEL_OFFSET = 10;

    /**
     * The list of authors.
     */
    private transient Author[] authors;

    /**
     * The display this panel is tied to.
     */
    private final DisplayInfo display;

    /**
     * Sort the list alphabetically.
     */
    private final JButton alphaButton;

    /**
     * Sort the list numerically.
     */
    private final JButton numButton;

    /**
     * Until the first HISTORY_CHANGE arrives, authors is null and painting, layout and clicks do
     * nothing.
     */
    public AuthorPanel(DisplayInfo display) {
        this.display = display;
        display.addListener(this);

        // With no layout manager the buttons keep the fixed bounds set below, spanning y 10 to 34,
        // just above the first row at y 37.
        this.setLayout(null);
        this.setBackground(new Color(30, 30, 30));
        this.setForeground(DisplayConstants.foregroundColor);

        // Make the buttons for toggling between numeric and alpha sort.

        final ImageIcon alphaButtonIcon = icon("alpha_button.gif");

        final ImageIcon numButtonIcon = icon("num_button.gif");

        alphaButton = new JButton(alphaButtonIcon);
        numButton = new JButton(numButtonIcon);

        // A focused button would let the scroll pane around this panel take the arrow and page
        // keys that the window binds.
        alphaButton.setFocusable(false);
        numButton.setFocusable(false);

        alphaButton.setBorder(null);
        numButton.setBorder(null);

        numButton.setBackground(DisplayConstants.backgroundColor);
        alphaButton.setBackground(DisplayConstants.backgroundColor);

        alphaButton.setBounds(5, 10, 48, 24);
        numButton.setBounds(62, 10, 48, 24);

        alphaButton.setActionCommand("ALPHA");
        alphaButton.setToolTipText("Sort in alphabetical order");

        numButton.setActionCommand("NUMERIC");

        alphaButton.addActionListener(this);

        numButton.setToolTipText("Sort by number of posts");
        numButton.addActionListener(this);

        this.add(alphaButton);
        this.add(numButton);

        // Pressing and dragging both go through trackMouse, so the selection follows the pointer
        // while the mouse button is held.
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                trackMouse(e.getX(), e.getY());
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                trackMouse(e.getX(), e.getY());
            }
        });
    }

    private boolean isAuthorMode() {
        if (display.getColorMode() == ColorMode.INDIVIDUAL_AUTHOR)
            return true;
        else
            return false;
    }

    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        if (authors == null)
            return;

        final Author currentAuthor = display.getSelectedAuthor();

        // For row 2 the marker spans y 71 to 78 and the text baseline is y 80, inside the bounds
        // 67 to 82 that setAuthorLocation gives that row.
        for (int i = 0; i < authors.length; i++) {
            final Author author = authors[i];

            final Rectangle aRect = authors[i].getBounds();

            g.setColor(display.getAuthorLabelColor(author));
            g.fillRect(3, i * CELL_HEIGHT + 41, 3, 7);
            g.setColor(getAuthorTextColor(author));
            g.drawString(author.getName(), HORIZONTAL_LABEL_OFFSET,
                         i * CELL_HEIGHT + 50);

            final String num = Integer.toString(author.getNumRevisions());

            final int numStrLength = g.getFontMetrics().stringWidth(num);

            g.drawString(num, getWidth() - 3 - numStrLength,
                         i * CELL_HEIGHT + 50);

            // The outline needs the very same Author object as the selection, whereas
            // getAuthorTextColor matches authors by name.
            if (isAuthorMode() && (author == currentAuthor)) {
                g.setColor(DisplayConstants.focusColor);
                g.drawRect(aRect.x, aRect.y, aRect.width, aRect.height);
            }
        }
    }

    /**
     * Outside individual-author mode every name is white; inside it only a name equal to the
     * selected author's is white, and all are gray when nothing is selected or either author is
     * anonymous.
     */
    public Color getAuthorTextColor(Author author) {
        if (!isAuthorMode())
            return Color.white;

        final Author selected = display.getSelectedAuthor();

        if ((selected != null) && !author.isAnonymous() &&
            !selected.isAnonymous()) {
            if (selected.getName().equals(author.getName()))
                return Color.white;
        }
        return Color.gray;
    }

    /**
     * Height is a 40-pixel header plus 15 pixels per author, so 10 authors ask for 140 by 190.
     */
    public Dimension getPreferredSize() {
        int y = 40;

        if (authors != null)
            y = Math.max(y, 40 + authors.length * CELL_HEIGHT);

        return new Dimension(140, y);
    }

    private void setNumericOrder() {
        if (authors != null)
            Arrays.sort(authors, Author.getRevisionComparator());
    }

    /**
     * Sorts in place by Author's natural ordering.
     */
    private void setAlphaOrder() {
        if (authors != null)
            Arrays.sort(authors);
    }

    /**
     * Selects the first author whose stored bounds contain the point; a press outside every row,
     * such as on the header, leaves the selection unchanged but still repaints.
     */
    final void trackMouse(int x, int y) {
        if (authors == null)
            return;
        for (int i = 0; i < authors.length; i++) {
            if (authors[i].getBounds().contains(x, y)) {
                display.setSelectedAuthor(authors[i]);
                break;
            }
        }
        repaint();
    }

    /**
     * The re-layout after sorting is required because bounds follow array positions; without it a
     * click would select the author who used to occupy that row.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ALPHA"))
            setAlphaOrder();
        else if (e.getActionCommand().equals("NUMERIC"))
            setNumericOrder();
        setAuthorLocation();
        repaint();
    }

    /**
     * Each row takes the panel's width at the moment of the call, minus one, so the focus outline
     * stays inside the component.
     */
    private void setAuthorLocation() {
        if (authors == null)
            return;
        for (int i = 0; i < authors.length; i++)
            authors[i].setBounds(0, i * CELL_HEIGHT + 37,
                                 getSize().width - 1, CELL_HEIGHT);
    }

    /**
     * Text position changes are dropped without a repaint; every other event repaints, since
     * selection and color mode change the drawing.
     */
    public void displayChanged(DisplayEvent event) {
        if (event.type == DisplayEvent.TEXT_POSITION_CHANGE)
            return;
        if (event.type == DisplayEvent.HISTORY_CHANGE) {
            authors = display.getAuthors();
            setAlphaOrder();
            setAuthorLocation();
        }
        repaint();
    }

    /**
     * Loads an image from the img folder next to this class.
     */
    ImageIcon icon(final String name) {
        return new ImageIcon(AuthorPanel.class.getResource("img/" + name));
    }
}
