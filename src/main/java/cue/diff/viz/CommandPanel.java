/*
 * Builds the header strip: the loaded history's shortened name and source on the left, then five
 * color-mode buttons and two spacing radio buttons at fixed positions. Each button's listener
 * pushes its choice into the shared DisplayInfo. The Action objects from the getters call doClick
 * on a button, so a keyboard shortcut takes the same path as a mouse click. The panel listens to
 * the display only to repaint when a new history is loaded.
 */
package cue.diff.viz;

import cue.diff.viz.scale.DateScale;
import cue.diff.viz.scale.OrderScale;
import cue.diff.viz.scale.VersionScale;
import cue.historyflow.api.IDocumentHistory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Panel that displays header information and various toggle buttons.
 */
public class CommandPanel extends JPanel implements DisplayListener {
    private final static Color LABEL_COLOR = new Color(240, 240, 240);

    private final static Font LABEL_FONT =
        new Font(DisplayConstants.bold.getName(), Font.BOLD, 12);

    private final static int VERTICAL_OFFSET = 11;

    private final DisplayInfo display;

    /**
     * Space versions by date.
     */
    private final JRadioButton spaceByDateButton;

    /**
     * Space versions evenly (by order).
     */
    private final JRadioButton spaceEvenlyButton;

    private final JButton groupModeButton;

    private final JButton individualModeButton;

    private final JButton recentChangesModeButton;

    private final JButton ageModeButton;

    private final JButton linksModeButton;

    public CommandPanel(DisplayInfo displayInfo) {
        display = displayInfo;
        display.addListener(this);
        this.setLayout(null);
        this.setBackground(DisplayConstants.COMMAND_BG);

        final JLabel spaceLabel = new JLabel("SPACING");
        final JLabel modeLabel = new JLabel("COLOR");

        final ButtonGroup modeGroup = new ButtonGroup();

        groupModeButton = makeModeButton(modeGroup, "group_mode",
                                         ColorMode.GROUP);

        individualModeButton =
            makeModeButton(modeGroup, "individual_mode",
                           ColorMode.INDIVIDUAL_AUTHOR);

        recentChangesModeButton =
            makeModeButton(modeGroup, "recent_change_mode",
                           ColorMode.RECENT_CHANGES);

        ageModeButton = makeModeButton(modeGroup, "age_mode", ColorMode.AGE);

        linksModeButton = makeModeButton(modeGroup, "links_mode",
                                         ColorMode.LINKS);

        // This marks the group button as selected without firing its action listener, so it sets
        // only the button's look, not the display's color mode.
        modeGroup.setSelected(groupModeButton.getModel(), true);

        final ButtonGroup spacingGroup = new ButtonGroup();

        // Each scale object is created once here and handed to the display on every click of its
        // button.
        spaceByDateButton = makeScaleButton(spacingGroup, "date",
                                            new DateScale(display));

        spaceEvenlyButton = makeScaleButton(spacingGroup, "version",
                                            new OrderScale(display));

        // doClick runs the listener, so the display starts with order-based spacing and the radio
        // button shows as chosen.
        spaceEvenlyButton.doClick();

        // The mode buttons sit 110 pixels apart from x 225, and the spacing controls follow from x
        // 810.
        modeLabel.setBounds(170, 17, 70, 25);
        groupModeButton.setBounds(225, 11, 109, 35);
        individualModeButton.setBounds(335, 11, 110, 35);
        recentChangesModeButton.setBounds(445, 11, 110, 35);
        ageModeButton.setBounds(555, 11, 110, 35);
        linksModeButton.setBounds(665, 11, 110, 35);

        spaceLabel.setBounds(810, 17, 100, 25);
        spaceByDateButton.setBounds(874, 14, 50, 30);
        spaceEvenlyButton.setBounds(924, 14, 100, 30);

        modeLabel.setFont(LABEL_FONT);
        modeLabel.setForeground(LABEL_COLOR);

        spaceLabel.setFont(LABEL_FONT);
        spaceLabel.setForeground(LABEL_COLOR);

        groupModeButton.setToolTipText("(1) Displays contributions from " +
            "all authors in different colors");

        individualModeButton.setToolTipText("(2) Highlights the " +
            "contributions of a single author throughout all versions");

        recentChangesModeButton.setToolTipText("(3) Highlights the " +
            "new text content in each version");

        ageModeButton.setToolTipText("(4) Shows the persistence of " +
            "different contributions over time");

        linksModeButton.setToolTipText("(5) Shows the placement of links on "
            + "this page and how long they persist");

        spaceByDateButton.setToolTipText("(d) Horizontal " +
                                         "spacing corresponds to revision " +
                                         "date.");

        spaceEvenlyButton.setToolTipText("(v) Each revision gets equal " +
                                         "horizontal spacing.");

        this.add(modeLabel);
        this.add(groupModeButton);
        this.add(individualModeButton);
        this.add(recentChangesModeButton);
        this.add(ageModeButton);
        this.add(linksModeButton);

        this.add(spaceLabel);
        this.add(spaceByDateButton);
        this.add(spaceEvenlyButton);
    }

    private JButton makeModeButton(final ButtonGroup group,
                                   final String imageBase,
                                   final ColorMode mode) {
        // Icon names are built from imageBase, as in group_mode.gif and group_mode_selected.gif;
        // the selected icon also serves for rollover and press, so hovering previews the chosen
        // look.
        final JButton b = new JButton(icon(imageBase + ".gif"));

        final ImageIcon selectedIcon = icon(imageBase + "_selected.gif");

        b.setSelectedIcon(selectedIcon);
        b.setRolloverIcon(selectedIcon);
        b.setPressedIcon(selectedIcon);
        b.setRolloverSelectedIcon(selectedIcon);

        b.setBorderPainted(false);

        b.setUI(new BasicButtonUI());

        // The group selection is set by hand because a click does not select a plain JButton the
        // way it does a radio button; the group then clears the previously chosen mode button.
        b.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                group.setSelected(b.getModel(), true);
                display.setColorMode(mode);
            }
        });
        group.add(b);
        b.setBackground(DisplayConstants.COMMAND_BG);
        b.setForeground(Color.gray);

        return b;
    }

    private JRadioButton makeScaleButton(final ButtonGroup group,
                                         final String text,
                                         final VersionScale scale) {
        final JRadioButton b = new JRadioButton(text);
        // A focused radio button would take the arrow keys that the window binds.
        b.setFocusable(false);
        group.add(b);
        b.setBackground(DisplayConstants.COMMAND_BG);
        b.setForeground(Color.gray);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                display.setVersionScale(scale);
            }
        });
        return b;
    }

    public Action getDateAction() {
        return new ClickAction(spaceByDateButton);
    }

    public Action getVersionAction() {
        return new ClickAction(spaceEvenlyButton);
    }

    /**
     * The order here, group, individual, recent changes, age, links, matches the numbers 1 to 5 in
     * the tooltips.
     */
    public Action[] getModeActions() {
        return new Action[] {
            new ClickAction(groupModeButton),
            new ClickAction(individualModeButton),
            new ClickAction(recentChangesModeButton),
            new ClickAction(ageModeButton), new ClickAction(linksModeButton) };
    }

    /**
     * Delegates to doClick so that an action fired from the keyboard shows the press and runs the
     * button's listeners just as a mouse click does.
     */
    private static class ClickAction extends AbstractAction {
        private final AbstractButton b;

        ClickAction(AbstractButton b) {
            this.b = b;
        }

        public void actionPerformed(ActionEvent e) {
            b.doClick();
        }
    }

    /**
     * The name goes on the baseline at y 24 and the source on the one at y 40; nothing is drawn
     * until a history is loaded.
     */
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.WHITE);
        g.setFont(LABEL_FONT);

        final IDocumentHistory history = display.getHistory();

        if (history != null) {
            g.drawString("\"" + shortenURL(history.getName()) + '"', 5,
                         VERTICAL_OFFSET + 13);

            String source = history.getSource();

            if (source.startsWith("http://"))
                source = source.substring(7);

            g.drawString(shorten(source), 5, 16 + VERTICAL_OFFSET + 13);
        }

        g.setColor(DisplayConstants.COMMAND_BG);
        g.drawLine(0, getSize().height - 2, getSize().width, getSize().height
                   - 2);
    }

    /**
     * Loads an image from the img folder next to this class.
     */
    private static ImageIcon icon(final String name) {
        return new ImageIcon(CommandPanel.class.getResource("img/" + name));
    }

    /**
     * Strings shorter than 16 characters are returned whole; longer ones become their last
     * slash-separated piece, so the 19-character a/b/Some_Title_Here becomes Some_Title_Here, and
     * a trailing slash is ignored.
     */
    private static String shortenURL(String s) {
        if (s.length() < 16)
            return s;
        final StringTokenizer tokenizer = new StringTokenizer(s, "/");

        String result = s;

        while (tokenizer.hasMoreTokens())
            result = tokenizer.nextToken();

        return result;
    }

    /**
     * Strings of 16 or more characters keep their first 14 and gain three dots, so a 30-character
     * source prints as 17 characters.
     */
    private static String shorten(String s) {
        if (s.length() < 16)
            return s;
        return s.substring(0, 14) + "...";
    }

    /**
     * Height is 11 plus 49, or 60 pixels, which covers the second text line at y 40 and the mode
     * buttons ending at y 46.
     */
    public Dimension getPreferredSize() {
        return new Dimension(500, VERTICAL_OFFSET + 49);
    }

    /**
     * This panel paints only the history's name and source, so other display events need no
     * repaint here.
     */
    public void displayChanged(DisplayEvent e) {
        if (e.type == DisplayEvent.HISTORY_CHANGE)
            repaint();
    }
}
