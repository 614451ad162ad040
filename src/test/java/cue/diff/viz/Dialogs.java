package cue.diff.viz;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Uses the program's menus and answers the dialogs it opens, the way a user does.
 */
public final class Dialogs {

    /**
     * 20 seconds, in milliseconds.
     */
    private static final long TIMEOUT = 20000;

    private Dialogs() {}

    /** The first component of the given type below root, depth first. */
    public static <T extends Component> T find(Container root, Class<T> type) {
        // Depth first: a matching container is returned before anything inside it.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Waits until the condition holds, or fails. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked at least once, then every 50 ms until the deadline.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    private static <T extends Component> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Only showing dialogs are searched, so a chooser or pane inside the main frame is not
            // found.
            if (w instanceof Dialog && w.isShowing()) {
                T found = find(w, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Clicks an entry of the frame's menu bar on the event thread and returns at once. */
    public static void click(JFrame frame, String menu, String entry) {
        final JMenuItem item = menuItem(frame, menu, entry);
        if (item == null)
            throw new AssertionError("no menu entry " + menu + " > " + entry);
        // invokeLater, because the click may open a modal dialog that holds the event thread until
        // answered; waiting here would hang.
        SwingUtilities.invokeLater(item::doClick);
    }

    /** The entry of the frame's menu bar with the given text, or null. */
    public static JMenuItem menuItem(JFrame frame, String menu, String entry) {
        // The frame must have a menu bar.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu m = frame.getJMenuBar().getMenu(i);
            // getItem gives null for separators.
            for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && entry.equals(m.getItem(j).getText()))
                    return m.getItem(j);
            }
        }
        return null;
    }

    /**
     * Picks the file in the next file dialog, or cancels that dialog when file is null, and
     * returns once an event thread action that showed the dialog has finished.
     */
    public static void chooseFile(final File file) throws Exception {
        // Looked up again, because the condition keeps no result.
        waitFor("a file dialog", () -> showing(JFileChooser.class) != null);
        final JFileChooser chooser = showing(JFileChooser.class);
        // The selection is made on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        // Queued after the approval, so it returns only once the action that showed the dialog has
        // gone on and finished.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /**
     * Closes the next message dialog and returns its title and message once the event
     * thread has finished the action that opened it.
     */
    public static String closeMessage() throws Exception {
        waitFor("a message dialog", () -> showing(JOptionPane.class) != null);
        final JOptionPane pane = showing(JOptionPane.class);
        // The pane's window is the dialog whose title is reported.
        final Dialog dialog = (Dialog) SwingUtilities.getWindowAncestor(pane);
        // Read before the dialog closes.
        final String text = dialog.getTitle() + ": " + pane.getMessage();
        // Setting the value makes the option pane's dialog hide.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        // Hiding happens later on the event thread, so it is waited for.
        waitFor("the message dialog to close", () -> !dialog.isShowing());
        SwingUtilities.invokeAndWait(() -> {});
        return text;
    }

    /** True when a message dialog shows up within the given time. */
    public static boolean messageShows(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Used to show that no dialog appears: the test waits the whole time before getting false.
        while (System.currentTimeMillis() < end) {
            if (showing(JOptionPane.class) != null)
                return true;
            Thread.sleep(50);
        }
        return false;
    }
}
