/*
 * Drives the whole window as a user would: main starts it, menu entries are clicked and file
 * dialogs answered through the Dialogs helper, and key, mouse and wheel events are dispatched to
 * its panels on the event thread. Helpers build small histories, find parts of the window, wait
 * for loads to finish and count coloured pixels to see that something was drawn. Tests share the
 * window preferences and a plugins folder in the working directory, which closeWindows removes
 * after each test together with the open windows.
 */
package cue.diff.viz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.research.cue.util.FileSystemUtility;

import cue.diff.data.Author;
import cue.diff.viz.text.TextView;
import cue.historyflow.api.ContentType;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IVersion;
import cue.historyflow.api.impl.DocumentHistoryImpl;
import cue.historyflow.api.impl.VersionImpl;
import cue.historyflow.io.HistorySerializing;
import cue.historyflow.plugin.DocumentHistoryPluginManagerTest;
import cue.historyflow.plugin.SampleProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.tidy.Tidy;

/**
 * The window as its users use it: started as main starts it, menus clicked, files chosen in its
 * dialogs, keys and mouse events sent to its parts.
 */
public class HistoryGUITest {

    /**
     * The example history is found under the build's base directory, given by the basedir system
     * property.
     */
    static final File EXAMPLE = new File(System.getProperty("basedir"), "examples/Tea.hfl.gz");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        for (Frame f : Frame.getFrames())
            if (f instanceof HistoryGUI)
                f.dispose();
        FileSystemUtility.rm(new File("plugins"));
    }

    static HistoryGUI start() throws Exception {
        // Forces the first-start set-up on every start; the first test shows what that set-up
        // changes.
        System.setProperty("historyflow.forceinit", "true");
        HistoryGUI.main(new String[0]);
        // main is expected to have shown the window by the time it returns; otherwise the test
        // fails with "no window".
        for (Frame f : Frame.getFrames())
            if (f instanceof HistoryGUI && f.isShowing())
                return (HistoryGUI) f;
        throw new AssertionError("no window");
    }

    static <T extends Component> T part(HistoryGUI gui, Class<T> type) {
        return Dialogs.find(gui.getContentPane(), type);
    }

    static DisplayInfo display(HistoryGUI gui) {
        return part(gui, HistoryPanel.class).getDisplayInfo();
    }

    static JScrollBar textScroller(HistoryGUI gui) {
        // The first scroll bar inside the current text view, the one whose value the scrolling
        // keys and the wheel change below.
        return Dialogs.find(gui.currentTextView, JScrollBar.class);
    }

    static IDocumentHistory load(HistoryGUI gui, File file) throws Exception {
        final DisplayInfo display = display(gui);
        // The history shown before is kept so the wait can tell when a new one is set; the wait
        // also needs the text view, version 0 selected and no progress window left.
        final IDocumentHistory before = display.getHistory();
        Dialogs.click(gui, "File", "Load saved history...");
        Dialogs.chooseFile(file);
        Dialogs.waitFor("the history", () -> display.getHistory() != before
            && gui.currentTextView != null && display.getSelectedIndex() == 0 && !loading());
        return display.getHistory();
    }

    /** True while a progress window is open: it closes once its task has set the history. */
    static boolean loading() {
        // A progress window counts until it is disposed, even while it is hidden.
        for (Window w : Window.getWindows())
            if (w instanceof ProgressScreen && w.isDisplayable())
                return true;
        return false;
    }

    static void key(HistoryGUI gui, int keyCode, int modifiers) throws Exception {
        final Component target = part(gui, HistoryPanel.class);
        // The key goes straight to the history panel, and invokeAndWait returns once it is
        // handled, so the next check already sees its effect.
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(new KeyEvent(target,
            KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    static void mouse(final Component target, final MouseEvent event) throws Exception {
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(event));
    }

    static MouseEvent mouse(Component target, int id, int x, int y) {
        // Button 1 held, one click and no popup trigger.
        return new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
            x, y, 1, false, MouseEvent.BUTTON1);
    }

    static IDocumentHistory history(ContentType type, String[] authors, String[] contents) {
        IVersion[] versions = new IVersion[contents.length];
        for (int i = 0; i < contents.length; i++) {
            VersionImpl v = new VersionImpl();
            v.setAuthor(authors[i]);
            // Versions lie one day apart in milliseconds, starting one day after the epoch, so
            // they are evenly spaced in time.
            v.setDate(new Date(86400000L * (i + 1)));
            v.setContent(contents[i]);
            versions[i] = v;
        }
        return new DocumentHistoryImpl("Page", "source", versions, type);
    }

    static int colouredPixels(Component c) {
        // Paints the component into an RGB image and counts pixels whose channels differ, so gray,
        // black and white count as nothing drawn.
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) {
                Color p = new Color(image.getRGB(x, y));
                if (p.getRed() != p.getGreen() || p.getGreen() != p.getBlue())
                    n++;
            }
        return n;
    }

    @Test
    public void startShowsTheWindowAndPointsTheFileDialogsAtExamples() throws Exception {
        // Another folder is set first, so the check below shows that the start replaced it.
        HistoryflowPrefs.getInstance().setLastSaveDir(tmp.getRoot());

        HistoryGUI gui = start();

        assertEquals("File", gui.getJMenuBar().getMenu(0).getText());
        assertEquals("Help", gui.getJMenuBar().getMenu(1).getText());
        for (Class<?> type : new Class[] { CommandPanel.class, AuthorPanel.class, HistoryPanel.class, TextView.class })
            assertNotNull(type.getName(), part(gui, type.asSubclass(Component.class)));
        // The forced first start points the file dialogs at examples and records the current
        // build.
        assertEquals(new File("examples").getAbsolutePath(), HistoryflowPrefs.getInstance().getLastSaveDir());
        assertEquals(BuildVersion.BUILD_VERSION, HistoryflowPrefs.getInstance().getLastBuild());

        // the set-up runs once a build: a later start keeps the folder last used
        gui.dispose();
        HistoryflowPrefs.getInstance().setLastSaveDir(tmp.getRoot());
        // Without forcing, and with this build already recorded, main keeps the folder set just
        // before.
        System.setProperty("historyflow.forceinit", "false");
        HistoryGUI.main(new String[0]);
        assertEquals(tmp.getRoot().getAbsolutePath(), HistoryflowPrefs.getInstance().getLastSaveDir());
    }

    @Test
    public void loadShowsTheFlowsAuthorsTitleAndText() throws Exception {
        HistoryGUI gui = start();

        load(gui, EXAMPLE);

        assertEquals("\"Tea\" from http://wiki.example.org/wiki/Tea", gui.getTitle());
        List<String> names = new ArrayList<>();
        for (Author a : display(gui).getAuthors())
            names.add(a.getName());
        assertEquals(3, names.size());
        assertFalse("an IP address is anonymous", names.contains("192.0.2.15"));
        assertEquals("HtmlTextView", gui.currentTextView.getClass().getSimpleName());
        // The text is long enough for its scroll range to exceed one.
        assertTrue(textScroller(gui).getMaximum() > 1);
        final HistoryPanel flows = part(gui, HistoryPanel.class);
        // The flows are painted some time later, so the test waits until enough coloured pixels
        // appear instead of checking once.
        Dialogs.waitFor("the flows", () -> colouredPixels(flows) > 5000);
    }

    @Test
    public void aFileThatIsNoHistoryCantLoadAndCancelKeepsWhatIsShown() throws Exception {
        HistoryGUI gui = start();
        IDocumentHistory shown = load(gui, EXAMPLE);
        File bad = tmp.newFile("notes.hfl.gz");
        // A file with the usual name but content that is no history.
        Files.write(bad.toPath(), "not a history".getBytes());

        Dialogs.click(gui, "File", "Load saved history...");
        Dialogs.chooseFile(bad);
        // The failure is reported in a message dialog whose title starts with "Can't Load";
        // closeMessage puts the title first.
        assertTrue(Dialogs.closeMessage().startsWith("Can't Load"));

        Dialogs.click(gui, "File", "Load saved history...");
        // Cancelling opens no message within half a second and leaves the very same history object
        // shown.
        Dialogs.chooseFile(null);
        assertFalse(Dialogs.messageShows(500));
        assertSame(shown, display(gui).getHistory());
    }

    @Test
    public void saveWritesHflGzThatLoadsBackTheSame() throws Exception {
        HistoryGUI gui = start();
        IDocumentHistory shown = load(gui, EXAMPLE);

        Dialogs.click(gui, "File", "Save current history...");
        // The chosen name has no extension; the saved file gets .hfl.gz added to it.
        Dialogs.chooseFile(new File(tmp.getRoot(), "copy"));
        File saved = new File(tmp.getRoot(), "copy.hfl.gz");
        IDocumentHistory reloaded = load(gui, saved);

        assertEquals(shown.getName(), reloaded.getName());
        assertEquals(shown.getSource(), reloaded.getSource());
        assertSame(shown.getType(), reloaded.getType());
        // The version arrays are compared element by element with the versions' equals.
        assertArrayEquals(shown.getVersions(), reloaded.getVersions());
        assertEquals(shown.getVersions()[1].getAuthor(), reloaded.getVersions()[1].getAuthor());
    }

    @Test
    public void exitClosesTheWindow() throws Exception {
        final HistoryGUI gui = start();

        Dialogs.click(gui, "File", "Exit");

        // Exit runs later on the event thread, so the test waits until the window is disposed.
        Dialogs.waitFor("the window to close", () -> !gui.isDisplayable());
    }

    @Test
    public void helpMenuShowsTheBuildAndOpensItsPages() throws Exception {
        HistoryGUI gui = start();

        Dialogs.click(gui, "Help", "About Historyflow...");
        // The About message names the current build.
        assertTrue(Dialogs.closeMessage().contains("Build " + BuildVersion.BUILD_VERSION));
        // classes that run without the properties file fall back to a text of their own
        File classes = tmp.newFolder("cue", "diff", "viz");
        // A loader with a null parent sees only this folder, which holds the class file alone.
        Files.copy(new File(BuildVersion.class.getResource("BuildVersion.class").toURI()).toPath(),
            new File(classes, "BuildVersion.class").toPath());
        ClassLoader bare = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }, null);
        assertEquals("unknown version", bare.loadClass(BuildVersion.class.getName()).getField("BUILD_VERSION").get(null));

        // The help page must exist under the base directory; each help entry passes when no error
        // message opens within 1.5 seconds.
        assertTrue(new File(System.getProperty("basedir"), "help/index-help.html").isFile());
        Dialogs.click(gui, "Help", "Help with history flow application");
        assertFalse("Cannot launch browser", Dialogs.messageShows(1500));
        Dialogs.click(gui, "Help", "Evaluate history flow on alphaWorks");
        assertFalse("Cannot launch browser", Dialogs.messageShows(1500));
    }

    @Test
    public void pluginProvidersAndJTidyInstallation() throws Exception {
        // Writes a sample plugin jar whose provider needs JTidy, as the first check below shows.
        DocumentHistoryPluginManagerTest.writePlugin("sample-plugin.jar", SampleProvider.class.getName(), true);
        // A zip named like the JTidy distribution, holding the Tidy jar this test runs with at
        // build/Tidy.jar inside its top folder.
        File distribution = tmp.newFile("jtidy-04aug2000r7-dev.zip");
        File tidyJar = new File(Tidy.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(distribution));
        zip.putNextEntry(new ZipEntry("jtidy-04aug2000r7-dev/build/Tidy.jar"));
        Files.copy(tidyJar.toPath(), zip);
        zip.close();
        HistoryGUI gui = start();
        assertNull("the plugin needs JTidy", Dialogs.menuItem(gui, "File", "Sample provider..."));

        Dialogs.click(gui, "File", "Install JTidy...");
        Dialogs.chooseFile(distribution);

        assertTrue(Dialogs.closeMessage().contains("JTidy successfully installed"));
        // The installer copies the jar into plugins/Tidy.jar unchanged and takes the install entry
        // off the menu.
        assertTrue(FileSystemUtility.fileContentsAreIdentical(tidyJar, new File("plugins/Tidy.jar")));
        assertNull(Dialogs.menuItem(gui, "File", "Install JTidy..."));

        gui.dispose();
        // After a fresh start the provider's entry is in the File menu, and clicking it loads the
        // plugin's history.
        gui = start();
        Dialogs.click(gui, "File", "Sample provider...");
        final DisplayInfo display = display(gui);
        Dialogs.waitFor("the plugin's history", () -> display.getHistory() != null && !loading());
        assertEquals("Sample", display.getHistory().getName());
        assertTrue(display.getHistory().getVersions()[0].getContent().contains("<p>One page.</p>"));
    }

    @Test
    public void aZipWithoutTidyIsNotInstalled() throws Exception {
        // A distribution without the Tidy.jar entry is refused with a message naming the zip, and
        // the install entry stays.
        File distribution = tmp.newFile("jtidy-04aug2000r7-dev.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(distribution));
        zip.putNextEntry(new ZipEntry("README"));
        zip.close();
        FileSystemUtility.mkdirs(new File("plugins"));
        HistoryGUI gui = start();

        Dialogs.click(gui, "File", "Install JTidy...");
        Dialogs.chooseFile(distribution);

        assertEquals("HistoryFlow Error: Unable to install JTidy: Cannot find the Tidy.jar entry in "
            + distribution.getName(), Dialogs.closeMessage());
        assertNotNull(Dialogs.menuItem(gui, "File", "Install JTidy..."));
    }

    @Test
    public void modeKeysAndButtonsChooseTheColourMode() throws Exception {
        HistoryGUI gui = start();
        load(gui, EXAMPLE);
        DisplayInfo display = display(gui);
        List<JButton> buttons = new ArrayList<>();
        for (Component c : part(gui, CommandPanel.class).getComponents())
            if (c instanceof JButton)
                buttons.add((JButton) c);
        // The five mode buttons are taken to come first among the command panel's buttons in this
        // order, matching keys 1 to 5.
        ColorMode[] modes = { ColorMode.GROUP, ColorMode.INDIVIDUAL_AUTHOR, ColorMode.RECENT_CHANGES,
            ColorMode.AGE, ColorMode.LINKS };

        // Going from key 5 down to key 1 makes every key change the mode, and ending on GROUP
        // means the click on AGE then has to change it too.
        for (int i = modes.length - 1; i >= 0; i--) {
            key(gui, KeyEvent.VK_1 + i, 0);
            assertSame(modes[i], display.getColorMode());
            assertTrue(buttons.get(i).isSelected());
        }
        final AbstractButton age = buttons.get(3);
        // Clicking a mode button selects its mode and unselects the others, as the first button
        // shows.
        SwingUtilities.invokeAndWait(age::doClick);
        assertSame(ColorMode.AGE, display.getColorMode());
        assertFalse(buttons.get(0).isSelected());
    }

    @Test
    public void spacingKeysSpaceTheVersionsByDateOrEvenly() throws Exception {
        HistoryGUI gui = start();
        load(gui, EXAMPLE);
        DisplayInfo display = display(gui);
        final JRadioButton[] buttons = new JRadioButton[2];
        for (Component c : part(gui, CommandPanel.class).getComponents())
            if (c instanceof JRadioButton)
                buttons[((JRadioButton) c).getText().equals("date") ? 0 : 1] = (JRadioButton) c;
        final IVersion[] versions = display.getHistory().getVersions();
        final double first = versions[0].getDate().getTime();
        // Where version 2 falls between the first and the fifth version when spaced by date, as a
        // fraction of their time span.
        final double byDate = (versions[2].getDate().getTime() - first) / (versions[4].getDate().getTime() - first);

        // Evenly spaced, version 2 of the example's five sits at 0.5; D switches to spacing by
        // date and V back.
        assertEquals(0.5, display.scale(display.getDiffManager().diffVersions[2]), 1e-9);
        key(gui, KeyEvent.VK_D, 0);
        assertEquals(byDate, display.scale(display.getDiffManager().diffVersions[2]), 1e-9);
        assertTrue(buttons[0].isSelected());
        key(gui, KeyEvent.VK_V, 0);
        assertEquals(0.5, display.scale(display.getDiffManager().diffVersions[2]), 1e-9);
        assertTrue(buttons[1].isSelected());
    }

    /**
     * Clicks the component, then presses the key, which the event queue hands to the part that
     * has the focus.
     */
    static void press(Component target, int keyCode) throws Exception {
        // The key is posted rather than dispatched, so it goes through focus handling; callers
        // wait for its effect.
        mouse(target, mouse(target, MouseEvent.MOUSE_PRESSED, 5, 5));
        mouse(target, mouse(target, MouseEvent.MOUSE_RELEASED, 5, 5));
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(target,
            KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void arrowsStepTheVersionsAfterAClickOnASpacingOrSortButton() throws Exception {
        HistoryGUI gui = start();
        load(gui, EXAMPLE);
        DisplayInfo display = display(gui);
        JRadioButton date = null;
        for (Component c : part(gui, CommandPanel.class).getComponents())
            if (c instanceof JRadioButton && ((JRadioButton) c).getText().equals("date"))
                date = (JRadioButton) c;
        // A click in the window gives it the focus, as a user's does; centred once more first,
        // the window knows where it stands on the screen.
        SwingUtilities.invokeAndWait(() -> gui.setLocationRelativeTo(null));
        // waitForIdle lets the recentring settle before the panel's screen position is read; the
        // point 60 right and 40 down from its corner is clicked with the real mouse.
        Robot robot = new Robot();
        robot.waitForIdle();
        Point corner = part(gui, CommandPanel.class).getLocationOnScreen();
        robot.mouseMove(corner.x + 60, corner.y + 40);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Dialogs.waitFor("the window's focus", gui::isFocused);

        // After a click on the date button, the right arrow steps to version 1 and date stays
        // selected; the same arrow works after a click in the author list.
        press(date, KeyEvent.VK_RIGHT);
        Dialogs.waitFor("the next version", () -> display.getSelectedIndex() == 1);
        assertTrue(date.isSelected());
        press(part(gui, AuthorPanel.class).getComponent(0), KeyEvent.VK_RIGHT);
        Dialogs.waitFor("the version after", () -> display.getSelectedIndex() == 2);
    }

    @Test
    public void clicksDragsAndKeysSelectVersionsAndScrollTheText() throws Exception {
        HistoryGUI gui = start();
        load(gui, EXAMPLE);
        DisplayInfo display = display(gui);
        HistoryPanel flows = part(gui, HistoryPanel.class);
        int w = flows.getWidth();

        // A press 3 pixels right of version 3's x near the top selects it with token 0, and a drag
        // to version 4 near the bottom selects the last token, so the height picks the token.
        mouse(flows, mouse(flows, MouseEvent.MOUSE_PRESSED, display.getX(w, display.getDiffManager().diffVersions[3]) + 3, 25));
        assertEquals(3, display.getSelectedIndex());
        assertEquals(0, display.getCurrentTokenIndex());
        mouse(flows, mouse(flows, MouseEvent.MOUSE_DRAGGED, display.getX(w, display.getDiffManager().diffVersions[4]), flows.getHeight() - 25));
        assertEquals(4, display.getSelectedIndex());
        assertEquals(display.getSelectedVersion().tokens.length - 1, display.getCurrentTokenIndex());

        key(gui, KeyEvent.VK_LEFT, 0);
        assertEquals(3, display.getSelectedIndex());
        // Plain arrows step one version; Ctrl with Shift and Left reaches version 0 from 3, and
        // Ctrl with Right reaches version 4 from 1.
        key(gui, KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals(0, display.getSelectedIndex());
        key(gui, KeyEvent.VK_RIGHT, 0);
        assertEquals(1, display.getSelectedIndex());
        key(gui, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        assertEquals(4, display.getSelectedIndex());

        JScrollBar text = textScroller(gui);
        // Home, Down, Ctrl+Down and Ctrl+Shift+Up move the text to 0, 1, 6 and back to 0: a plain
        // step is one, the Ctrl step five.
        key(gui, KeyEvent.VK_HOME, 0);
        assertEquals(0, text.getValue());
        key(gui, KeyEvent.VK_DOWN, 0);
        assertEquals(1, text.getValue());
        key(gui, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        assertEquals(6, text.getValue());
        key(gui, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals(0, text.getValue());
        // Scroll amount 1 and wheel rotation 2 move the text from 0 to 2.
        mouse(flows, new MouseWheelEvent(flows, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 5, 5,
            0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2));
        assertEquals(2, text.getValue());
        key(gui, KeyEvent.VK_END, 0);
        // End goes to the maximum minus one; Page Up goes back by the block increment but not
        // below 0, and Page Down returns to the end.
        assertEquals(text.getMaximum() - 1, text.getValue());
        key(gui, KeyEvent.VK_PAGE_UP, 0);
        assertEquals(Math.max(0, text.getMaximum() - 1 - text.getBlockIncrement()), text.getValue());
        key(gui, KeyEvent.VK_PAGE_DOWN, 0);
        assertEquals(text.getMaximum() - 1, text.getValue());

        // an empty version from a provider that gives no author
        IVersion[] versions = history(ContentType.HTML, new String[] { "amy", "", "amy" },
            new String[] { "<p>One.</p>", "", "<p>One.</p><p>Two.</p>" }).getVersions();
        // Version 1 is empty and its author null; selecting it, stepping on with Right and
        // painting the flows must all still work, leaving the token index at 0.
        versions[1] = new VersionImpl(versions[1]) { public String getAuthor() { return null; } };
        gui.setDocumentHistory(new DocumentHistoryImpl("Page", "source", versions, ContentType.HTML));
        mouse(flows, mouse(flows, MouseEvent.MOUSE_PRESSED, display.getX(w, display.getDiffManager().diffVersions[1]), 25));
        assertEquals(1, display.getSelectedIndex());
        key(gui, KeyEvent.VK_RIGHT, 0);
        assertEquals(0, display.getCurrentTokenIndex());
        assertTrue(colouredPixels(flows) > 0);
    }

    @Test
    public void authorListSortsAndPicksTheAuthor() throws Exception {
        HistoryGUI gui = start();
        gui.setDocumentHistory(history(ContentType.PLAINTEXT, new String[] { "zed", "amy", "zed" },
            new String[] { "one line", "one line\ntwo lines", "one line\ntwo lines\nthree" }));
        DisplayInfo display = display(gui);
        AuthorPanel list = part(gui, AuthorPanel.class);
        Author amy = null, zed = null;
        for (Author a : display.getAuthors())
            if (a.getName().equals("amy")) amy = a; else zed = a;
        JButton alpha = null, byRevisions = null;
        for (Component c : list.getComponents())
            if ("ALPHA".equals(((JButton) c).getActionCommand())) alpha = (JButton) c; else byRevisions = (JButton) c;

        // Sorting moves the authors' bounds, so their y order shows the list order; zed has two
        // revisions to amy's one.
        assertTrue(amy.getBounds().y < zed.getBounds().y);
        SwingUtilities.invokeAndWait(byRevisions::doClick);
        assertTrue(zed.getBounds().y < amy.getBounds().y);
        SwingUtilities.invokeAndWait(alpha::doClick);
        assertTrue(amy.getBounds().y < zed.getBounds().y);

        // Key 2 chooses the individual-author mode, in which a press on an author's row selects
        // that author, drawn in white while the others are gray.
        key(gui, KeyEvent.VK_2, 0);
        mouse(list, mouse(list, MouseEvent.MOUSE_PRESSED, 20, zed.getBounds().y + 5));
        assertSame(zed, display.getSelectedAuthor());
        assertEquals(Color.white, list.getAuthorTextColor(zed));
        assertEquals(Color.gray, list.getAuthorTextColor(amy));
    }

    @Test
    public void textViewsFollowTheContentType() throws Exception {
        HistoryGUI gui = start();

        gui.setDocumentHistory(history(ContentType.PLAINTEXT, new String[] { "amy" },
            new String[] { "first\nsecond\n\nfourth\n" }));
        assertEquals("PlainTextView", gui.currentTextView.getClass().getSimpleName());
        // Four lines, the empty third among them, with no line after the last break, give a scroll
        // maximum of 4.
        assertEquals(4, textScroller(gui).getMaximum());

        gui.setDocumentHistory(history(ContentType.HTML, new String[] { "amy" },
            new String[] { "<h1>Tea</h1><p>One <b>two</b> <i>three</i>. <a href=\"/x\">Four</a>.</p><p><img src=\"t.png\"/></p>" }));
        assertEquals("HtmlTextView", gui.currentTextView.getClass().getSimpleName());
        assertEquals(5, textScroller(gui).getMaximum());

        // closing body and html tags leave the font of the last paragraph as it is
        int[] pixels = new int[2];
        for (int i = 0; i < 2; i++) {
            // The same page with and without closing body and html tags, shown as two equal
            // versions, must paint the same number of coloured pixels.
            String page = "<p>Tea is hot.</p><p>Tea is good." + (i == 0 ? "" : "</body></html>");
            gui.setDocumentHistory(history(ContentType.HTML, new String[] { "amy", "amy" }, new String[] { page, page }));
            pixels[i] = colouredPixels(gui.currentTextView);
        }
        assertEquals(pixels[0], pixels[1]);
    }

    @Test
    public void anotherProgramEmbedsTheWindowWithoutMenus() throws Exception {
        // create builds the window for use inside another program: it has no menu bar, yet setting
        // a history still sets the title and selects version 0.
        HistoryGUI gui = HistoryGUI.create();

        gui.setDocumentHistory(history(ContentType.PLAINTEXT, new String[] { "amy" }, new String[] { "text" }));

        assertNull(gui.getJMenuBar());
        assertEquals("\"Page\" from source", gui.getTitle());
        assertEquals(0, display(gui).getSelectedIndex());
    }
}
