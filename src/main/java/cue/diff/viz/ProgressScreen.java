package cue.diff.viz;

import cue.historyflow.api.IProgressDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * A progress window that shows a message and a spinner over an image
 * while a task runs in its own thread.
 */
@SuppressWarnings({"serial", "OverridableMethodCallInConstructor"})
public class ProgressScreen extends JWindow implements IProgressDisplay {

    /**
     * The thread that runs the task.
     */
    private final Thread taskThread;

    /**
     * Background color, and text color, i.e. a dark gray background with white text.
     */
    private static final Color BG_COLOR, FG_COLOR;

    /**
     * Our custom component, the progess panel.
     */
    private final ProgressPanel panel;

    /**
     * The background image, which is static,
     * and provides a background for the message being drawn on it.
     */
    private final ImageIcon image;

    /**
     * Initialize static colors.
     */
    static {
        BG_COLOR = new Color(0x505050);
        FG_COLOR = Color.white;
    }

    /**
     * Construct a new progress window.
     *
     * @param parent
     *            the parent frame
     * @param image
     *            the background image
     * @param task
     *            the work being done
     */
    public ProgressScreen(JFrame parent, ImageIcon image, final ProgressTask task) {
        // The owner frame is what positionAndShow centers on and what getOwningFrame casts back to
        // JFrame.
        super(parent);
        this.image = image;

        // create a new Thread that will perform the work.
        this.taskThread = new Thread(new Runnable() {
            // this is the method that the Thread will call when it runs.
            public void run() {
                // The finally block closes the window and stops the spinner even when the task
                // throws.
                try {
                    // invoke the operation, passing this in as the context.
                    task.run(ProgressScreen.this);
                } finally {
                    // when finished, we need to exit the user interface.
                    stop();
                }
            }
        }, "Progress Task Runner");

        // add a cancel button
        JButton b = new JButton("Cancel");
        // Cancel goes through stop(), which only interrupts the task thread; the task has to check
        // for interruption to actually end early.
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ProgressScreen.this.stop();
            }
        });
        // The button is handed to the panel, which adds it and places it in the bottom-right
        // corner only when the animation starts.
        this.panel = new ProgressPanel(b);

        // layout the window
        getContentPane().setLayout(new BorderLayout());
        // An empty message keeps drawString from getting null if a frame is painted before the
        // first setMessage call.
        panel.message = "";
        panel.image = image;
        getContentPane().add(panel);

        // set the colors
        panel.setBackground(BG_COLOR);
        panel.setForeground(FG_COLOR);
        panel.setLayout(new BorderLayout());
        setBackground(new Color(0xfffff3));
    }

    /**
     * Get the owning frame for this window.
     */
    public JFrame getOwningFrame() {
        return (JFrame) getOwner();
    }

    /**
     * Start the task in its separate thread of control.
     */
    public void start() {
        // The window is not shown here; it first appears when the task calls setMessage.
        taskThread.start();
    }

    /**
     * This method is called when the window and its thread
     * and the task are all supposed to go away.
     */
    private void stop() {
        // This can run twice, once from Cancel and once from the task's finally block, so every
        // step must tolerate a repeat.
        panel.stop();
        dispose();
        // The isInterrupted check keeps a second call from interrupting again, but the flag is
        // cleared if the task catches the interruption.
        if (taskThread != null && ! taskThread.isInterrupted()) {
            taskThread.interrupt();
        }
    }

    /**
     * Set the current message.
     * This method is called by the task.
     */
    public void setMessage(String message) {
        // show ourselves if we aren't already
        if (!isVisible()) {
            // Showing the window lazily means a task that never sets a message never shows a
            // window.
            positionAndShow();
        }
        // start the animation
        if (!panel.isRunning()) {
            // The panel is started only after the window is visible, because start() places the
            // cancel button from the panel's current size.
            panel.start();
        }
        // change the message
        panel.message = message;
    }

    /**
     * Centers this window over its owner and shows it.
     */
    private void positionAndShow() {
        int sw = image.getIconWidth();
        // The window is the image plus a strip below it for the message, spinner and button.
        int sh = image.getIconHeight() + ProgressPanel.bottomMargin;
        Rectangle r = (getOwner()).getBounds();
        // Centering example: an owner at x=100 with width 800 and an image 400 wide gives x = 100
        // + (800 - 400) / 2 = 300.
        setBounds(r.x + (r.width - sw) / 2, r.y + (r.height - sh) / 2, sw, sh);
        setVisible(true);
    }

    /**
     * We show progress using an animation that extends AnimationJPanel.
     * All the animation smarts is in this object only.
     */
    private static class ProgressPanel extends AnimationJPanel {

        /** The message being displayed. */
        String message;

        /** The background image. */
        ImageIcon image;

        /** Height for bottom status bar **/
        static final int bottomMargin = 30;

        /** to cancel, close up shop **/
        private JComponent widget;

        /**
         * Creates a new, though dormant, ProgressPanel.
         */
        public ProgressPanel(JComponent widget) {
            super(20);
            // With a null layout, the widget gets no position until start() calls setBounds on it.
            setLayout(null);
            this.widget = widget;
        }

        /**
         * Starts and runs the animation.
         */
        public synchronized void start() {
            Dimension d = widget.getPreferredSize();
            add(widget);
            // This is 2 pixels in from the right and bottom edges, so the panel must already have
            // its final size.
            widget.setBounds(getWidth() - d.width - 2, getHeight() - d.height - 2, d.width, d.height);
            super.start();
        }

        /**
         * Draw a frame of the animation.
         */
        protected void paint(Graphics g, int w, int h, long counter) {
            // The status bar takes up the bottom bottomMargin pixels of the panel.
            int y = h - bottomMargin;

            // draw the image,
            g.drawImage(image.getImage(), 0, 0, null);

            // fill in the bottom bar area,
            g.setColor(getBackground());
            g.fillRect(0, y, w, bottomMargin);

            // draw the message with a shadow, anti-aliasing off.
            g.setColor(getForeground());
            antiAlias(g, false);
            // The text begins bottomMargin pixels from the left, which leaves room for the spinner
            // drawn at x=5.
            int mx = bottomMargin;
            g.setColor(Color.black);
            // The black copy is drawn 1 pixel down and to the right of the white one, which makes
            // the shadow.
            g.drawString(message, mx + 1, h - 9);
            g.setColor(Color.white);
            g.drawString(message, mx, h - 10);

            // turn anti-aliasing back on, and draw the spinner!
            antiAlias(g, true);
            // The angle moves 5 degrees per tick and repeats every 72 ticks, so counter 80 gives
            // 400 % 360 = 40.
            int angle = (int) ((counter * 5) % 360);
            int aw = 16;
            g.setColor(Color.gray);
            g.fillOval(5, y + 5, aw, aw);
            g.setColor(getForeground());
            // The filled half-circle turning over the gray disc is what makes the spinner.
            g.fillArc(5, y + 5, aw, aw, angle, 180);

            // draw a border on the frame, to set off the image.
            g.setColor(Color.gray);
            g.drawRect(0, 0, w - 1, h - 1);
        }

        /**
         * Turns anti-aliasing on or off.
         */
        void antiAlias(Graphics g, boolean on) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }
}
