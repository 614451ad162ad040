/*
 * Builds and runs the main Swing window for browsing a document's version history: a command bar
 * on top, and below it an author list, a history panel and a text view side by side, all built
 * around one shared DisplayInfo. Loading goes through HistoryProviderAction, which runs a provider
 * under a ProgressScreen and passes the result to setDocumentHistory, which swaps in a fresh
 * TextView and selects the first version. The frame listens to the display so that a history
 * change retitles the window. Key bindings and wheel events on the visualization panel are routed
 * to display skip actions, command panel actions or the current text view. main does first-run
 * setup and sets the look and feel before building the frame with menus, while create builds it
 * without menus.
 */
package cue.diff.viz;

import com.ibm.research.cue.platform.PlatformUtil;
import com.ibm.research.cue.util.FileSystemUtility;

import cue.diff.data.DiffVersion;
import cue.diff.viz.text.TextView;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IHistoryProvider;
import cue.historyflow.api.IProgressDisplay;
import cue.historyflow.io.HistorySerializingGUI;
import cue.historyflow.plugin.DocumentHistoryPluginManager;
import cue.historyflow.plugin.GetTidy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class HistoryGUI extends JFrame implements DisplayListener, MouseWheelListener {

	/**
	 * System property read by setupFirstTime; the value "true" in any letter case reruns setup
	 * even when the stored build matches the current one.
	 */
	private static final String ENV_FORCEINIT = "historyflow.forceinit";
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp\n" +
		"5747-SM3(c)Copyright Example Corp 1992, 1993 All Rights Reserved.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure" +
		" restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Initial frame size, and also the floor that enforceMinimumSize keeps when it is enabled.
	 */
	static final Dimension MINIMUM_SIZE = new Dimension(1000, 700);

	/**
	 * Every panel built in the constructor receives this same instance, so a selection or mode
	 * change made in one panel reaches the others through its listeners.
	 */
	private final DisplayInfo display = new DisplayInfo();
	/**
	 * Fixed parent for the text view, so setDocumentHistory can replace the view without touching
	 * the outer layout.
	 */
	private final Container textViewContainer = new JPanel(new BorderLayout());
	/**
	 * The text view now shown; it is null only while setDocumentHistory swaps views, which is why
	 * the key and wheel handlers check for null first.
	 */
	transient TextView currentTextView = null;
	private final CommandPanel commandPanel = new CommandPanel(display);

	private HistoryGUI() {
		this(false);
	}

	/**
	 * main passes true to get the File and Help menus and create passes false. The splash is shown
	 * before any panel is built and is removed once the frame is visible.
	 */
	private HistoryGUI(boolean showMenus) {
		super("HistoryFlow");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		final JWindow splash = showSplashscreen(this);

		// Registered before any history is loaded, so every later HISTORY_CHANGE reaches
		// displayChanged and updates the title.
		display.addListener(this);

		if (showMenus) {
			JMenuBar menuBar = new JMenuBar();
			setJMenuBar(menuBar);
			menuBar.add(makeFileMenu());
			menuBar.add(makeHelpMenu());
		}

		final JPanel historyGui = new JPanel(new BorderLayout());

		final JPanel visualizationPanel = new JPanel(new BorderLayout());
		visualizationPanel.setBackground(Color.black);

		final JScrollPane authorScroller =
			new JScrollPane(
				new AuthorPanel(display),
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		authorScroller.getVerticalScrollBar().setUI(new HFScrollBarUI());
		authorScroller.getViewport().setBackground(Color.black);
		authorScroller.setBorder(BorderFactory.createEmptyBorder());

		visualizationPanel.add(authorScroller, BorderLayout.WEST);

		visualizationPanel.add(new HistoryPanel(display), BorderLayout.CENTER);
		// The first text view is built before any history exists; setDocumentHistory replaces it
		// when data arrives.
		textViewContainer.add(currentTextView = TextView.createTextView(display));
		visualizationPanel.add(textViewContainer, BorderLayout.EAST);

		historyGui.add(visualizationPanel, BorderLayout.CENTER);
		historyGui.add(commandPanel, BorderLayout.NORTH);

		getContentPane().add(historyGui);

		setSize(MINIMUM_SIZE.width, MINIMUM_SIZE.height);

		setLocationRelativeTo(null);
		setVisible(true);

		// The splash may already be gone through a click or the closer thread, so it is disposed
		// only if still showing.
		if (splash.isShowing()) {
			splash.dispose();
		}

		// Key bindings use WHEN_IN_FOCUSED_WINDOW, so they fire whichever child of the window has
		// focus.
		visualizationPanel.addMouseWheelListener(this);
		addKeyActions(visualizationPanel);

		// Only the exact lowercase "true" enables the floor, unlike the forceinit property, which
		// ignores case.
		if ("true".equals(System.getProperty("historyflow.enforceminimumsize"))) {
			enforceMinimumSize();
		}
	}

	/**
	 * Each dimension is raised separately after every resize; for example, a drag to 800x900 is
	 * set back to 1000x900.
	 */
	private void enforceMinimumSize() {
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Dimension size = new Dimension();
				getSize(size);
				size.width = Math.max(size.width, MINIMUM_SIZE.width);
				size.height = Math.max(size.height, MINIMUM_SIZE.height);
				setSize(size);
			}
		});
	}

	/**
	 * Left and right skip through versions by 1, 5 or 10 with no modifier, Ctrl or Ctrl+Shift. Up
	 * and down scroll the text view by the same steps. Home, End, Page Up and Page Down move
	 * within the text view, and D and V trigger command panel actions.
	 */
	private void addKeyActions(JPanel panel) {
		final int NONE = 0;
		final int CTRL = InputEvent.CTRL_DOWN_MASK;
		final int SHIFT = InputEvent.SHIFT_DOWN_MASK;

		addKeyAction(panel, display.getSkipAction(1), KeyEvent.VK_RIGHT, NONE);
		addKeyAction(panel, display.getSkipAction(5), KeyEvent.VK_RIGHT, CTRL);
		addKeyAction(
			panel,
			display.getSkipAction(10),
			KeyEvent.VK_RIGHT,
			CTRL | SHIFT);

		addKeyAction(panel, display.getSkipAction(-1), KeyEvent.VK_LEFT, NONE);
		addKeyAction(panel, display.getSkipAction(-5), KeyEvent.VK_LEFT, CTRL);
		addKeyAction(
			panel,
			display.getSkipAction(-10),
			KeyEvent.VK_LEFT,
			CTRL | SHIFT);

		addKeyAction(panel, new ScrollAction(this, 1), KeyEvent.VK_DOWN, NONE);
		addKeyAction(
			panel,
			new ScrollAction(this, 5),
			KeyEvent.VK_DOWN,
			CTRL);
		addKeyAction(
			panel,
			new ScrollAction(this, 10),
			KeyEvent.VK_DOWN,
			CTRL | SHIFT);

		addKeyAction(panel, new ScrollAction(this, -1), KeyEvent.VK_UP, NONE);
		addKeyAction(panel, new ScrollAction(this, -5), KeyEvent.VK_UP, CTRL);
		addKeyAction(
			panel,
			new ScrollAction(this, -10),
			KeyEvent.VK_UP,
			CTRL | SHIFT);

		addKeyAction(panel, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (currentTextView != null)
					currentTextView.goTop();
			}
		}, KeyEvent.VK_HOME, NONE);
		addKeyAction(panel, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (currentTextView != null)
					currentTextView.goBottom();
			}
		}, KeyEvent.VK_END, NONE);
		addKeyAction(panel, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (currentTextView != null)
					currentTextView.pageDown();
			}
		}, KeyEvent.VK_PAGE_DOWN, NONE);
		addKeyAction(panel, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (currentTextView != null)
					currentTextView.pageUp();
			}
		}, KeyEvent.VK_PAGE_UP, NONE);

		addKeyAction(
			panel,
			commandPanel.getDateAction(),
			KeyEvent.VK_D,
			NONE);
		addKeyAction(
			panel,
			commandPanel.getVersionAction(),
			KeyEvent.VK_V,
			NONE);

		final Action[] modeActions = commandPanel.getModeActions();
		// Modes take digit keys in array order, so the first mode is key 1 and the third is key 3.
		for (int i = 0; i < modeActions.length; i++) {
			addKeyAction(
				panel,
				modeActions[i],
				KeyEvent.VK_1 + i,
				NONE);
		}
	}

	/**
	 * The action map key is the action's hash code as a string, so one action bound to several
	 * keystrokes shares a single entry. The input map links each keystroke to that key.
	 */
	private static void addKeyAction(
		JComponent component,
		final Action action,
		int vk,
		int modifiers) {
		final InputMap inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		final ActionMap actionMap = component.getActionMap();
		final String key = String.valueOf(action.hashCode());
		actionMap.put(key, action);
		inputMap.put(KeyStroke.getKeyStroke(vk, modifiers), key);
	}

	/**
	 * Scrolls by a fixed delta. It reads gui.currentTextView on each call, so it keeps working
	 * after setDocumentHistory replaces the view.
	 */
	private static class ScrollAction extends AbstractAction {
		private final int delta;
		final HistoryGUI gui;
		public ScrollAction(HistoryGUI gui, int delta) {
			this.gui = gui;
			this.delta = delta;
		}

		public void actionPerformed(ActionEvent e) {
			if (gui.currentTextView != null)
				gui.currentTextView.scroll(delta);
		}
	}

	/**
	 * Only unit scrolls are handled. Units are multiplied by 1, by 5 with Ctrl, or by 10 with
	 * Ctrl+Shift, so three units with Ctrl scroll 15. Shift alone still gives 1.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (currentTextView == null)
			return;

		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			currentTextView.scroll(
				(e.isControlDown() ? (e.isShiftDown() ? 10 : 5) : 1) * e.getUnitsToScroll());
		}
	}

	/**
	 * Does nothing while no history is loaded.
	 */
	final void saveCurrentHistory() {
		IDocumentHistory history = display.getHistory();
		if (history != null)
			HistorySerializingGUI.saveDocumentHistory(history, this);
	}

	/**
	 * A saved history goes through the same progress screen and setDocumentHistory path as the
	 * plugin providers. The null event is never read by actionPerformed.
	 */
	final void loadDocumentHistory() {
		final IHistoryProvider historyProvider =
			HistorySerializingGUI.getLoadingHistoryProvider();
		new HistoryProviderAction(this, historyProvider).actionPerformed(null);
	}

	private JMenu makeFileMenu() {
		final JMenu fileMenu = new JMenu("File");
		populateFileMenu(fileMenu);
		return fileMenu;
	}

	/**
	 * Entries are built in order: save, load, one per provider, the JTidy install entry only while
	 * JTidy is missing, then Exit.
	 */
	final void populateFileMenu(final JMenu fileMenu) {
		//cleared first so the JTidy action can repopulate this same menu
		fileMenu.removeAll();

		fileMenu.add(new JMenuItem(new AbstractAction("Save current history...") {
			public void actionPerformed(ActionEvent e) {
				saveCurrentHistory();
			}
		}));

		fileMenu.add(new JMenuItem(new AbstractAction("Load saved history...") {
			public void actionPerformed(ActionEvent e) {
				loadDocumentHistory();
			}
		}));

		fileMenu.add(new JSeparator());

		// One entry per available provider, each labelled with that provider's action text.
		final IHistoryProvider[] providers =
			DocumentHistoryPluginManager.getAvailableProviders();
		for (int i = 0; i < providers.length; i++)
			fileMenu.add(new JMenuItem(new HistoryProviderAction(this, providers[i])));

		fileMenu.add(new JSeparator());

		if (!DocumentHistoryPluginManager.hasJTidy()) {
			fileMenu.add(new JMenuItem(new AbstractAction("Install JTidy...") {
				public void actionPerformed(ActionEvent e) {
					try {
						GetTidy.installTidy();
					} catch (IOException ex) {
						alert("Unable to install JTidy: " + ex.getMessage());
					}
					// The menu is rebuilt whether or not the install succeeded, so the install
					// entry disappears once JTidy is detected.
					populateFileMenu(fileMenu);

					if (DocumentHistoryPluginManager.hasJTidy())
						JOptionPane.showMessageDialog(
							HistoryGUI.this,
							"JTidy successfully installed."
								+ " Please exit and restart this application.");
				}
			}));
			fileMenu.add(new JSeparator());
		}

		fileMenu.add(new JMenuItem(new AbstractAction("Exit") {
			public void actionPerformed(ActionEvent e) {
				// Exit only disposes this frame and does not call System.exit.
				dispose();
			}
		}));

	}

	/**
	 * Runs one provider in a progress task and shows its result; the menu label comes from the
	 * provider's action text.
	 */
	static class HistoryProviderAction extends AbstractAction {
		final IHistoryProvider provider;
		final HistoryGUI gui;

		public HistoryProviderAction(HistoryGUI gui, IHistoryProvider provider) {
			super(provider.getActionText());
			this.gui = gui;
			this.provider = provider;
		}

		public void actionPerformed(ActionEvent e) {
			final ProgressTask task = new ProgressTask() {
				public void run(IProgressDisplay progress) {
					try {
						final IDocumentHistory history =
							provider.getHistory(HistoryflowPrefs.getInstance(), progress);

						// A null history is taken as nothing to load, and the current view stays
						// as it is.
						if (history == null)
							return;

						progress.setMessage("Rendering...");
						gui.setDocumentHistory(history);
					} catch (Throwable error) {
						error.printStackTrace(System.err);

						String message = error.getMessage();

						alert(message);
					}
				}
			};

			// The image is looked up relative to the ProgressScreen class, not this one.
			final ImageIcon image = new ImageIcon(ProgressScreen.class.getResource("img/splash.gif"));

			new ProgressScreen(gui, image, task).start();
		}
	}

	private JMenu makeHelpMenu() {
		final JMenu helpMenu = new JMenu("Help");
		helpMenu.add(new JMenuItem(new AboutAction()));
		helpMenu.add(new JSeparator());
		// Each help entry has its own try, so a failure building one URL is printed and skips only
		// that entry.
		try {
			helpMenu.add(
				new JMenuItem(
					new LaunchUrlAction(
						"Help with history flow application",
						new File("help/index-help.html").getCanonicalFile().toURL())));
		} catch (IOException e) {
			System.err.println(e);
		}

		try {
			helpMenu.add(
				new JMenuItem(
					new LaunchUrlAction(
						"Evaluate history flow on alphaWorks",
						new URL("https://downloads.example/eval/historyflow"))));
		} catch (IOException e) {
			System.err.println(e);
		}

		return helpMenu;
	}

	/**
	 * Shows the file as a page in a non-modal 600x600 dialog placed at (50,50); if loading fails,
	 * a fallback message is shown instead.
	 */
	void openHelpBox(String fileName) {
		JDialog dialog = new JDialog(this, "Help");
		JEditorPane textPane = new JEditorPane();
		try {
			textPane.setPage(new File(fileName).toURL());
		} catch (IOException e) {
			textPane.setText("Unable to load help");
			e.printStackTrace();
		}

		dialog.setBounds(50, 50, 600, 600);
		dialog.getContentPane().setLayout(new GridLayout(1, 1));
		dialog.getContentPane().add(new JScrollPane(textPane));
		dialog.setVisible(true);
	}

	/**
	 * The old view is removed and disposed before the display gets the new history. The new view
	 * is built from the updated display and sent HISTORY_CHANGE directly because it is created
	 * after setHistory has run. validate then lays out the container again.
	 */
	public void setDocumentHistory(IDocumentHistory documentHistory) {
		if (currentTextView != null) {
			textViewContainer.remove(currentTextView);
			currentTextView.dispose();
			currentTextView = null;
		}
		display.setHistory(documentHistory);
		textViewContainer.add(currentTextView = TextView.createTextView(display));
		currentTextView.displayChanged(new DisplayEvent(display, DisplayEvent.HISTORY_CHANGE));
		textViewContainer.validate();

		// select the first version after this has been loaded
		DiffVersion[] versions = display.getDiffManager().diffVersions;
		// Nothing is selected when the diff manager has a null or empty versions array.
		if (versions != null && versions.length > 0)
			display.setSelectedVersion(versions[0], 0);
	}

	/**
	 * Sets the title to the history's quoted name and its source, or to "No data" when the history
	 * is null.
	 */
	public void displayChanged(DisplayEvent e) {
		// Only a history change updates the title; other display events leave it unchanged.
		if (e.type == DisplayEvent.HISTORY_CHANGE) {
			IDocumentHistory history = e.displayInfo.getHistory();

			if (history == null)
				setTitle("No data");
			else
				setTitle("\"" + history.getName() + "\" from " + history.getSource());
		}
	}

	/**
	 * For embedding: no menus, no first-run setup, and the frame keeps DISPOSE_ON_CLOSE, so
	 * closing it does not end the process.
	 */
	public static HistoryGUI create() {
		setLAF();

		return new HistoryGUI(false);
	}

	/**
	 * Setup runs before the look and feel is set. EXIT_ON_CLOSE is set after construction, so
	 * closing this window ends the process.
	 */
	public static void main(String s[]) throws Exception {
		setupFirstTime();

		setLAF();

		final HistoryGUI historyGUI = new HistoryGUI(true);
		historyGUI.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Returns early when the stored last build equals the current build, unless forced. Otherwise
	 * it records the build, clears the first-run flag and sets the last save directory to the
	 * examples folder. On Mac, examples are first copied to "History Flow/examples" under the
	 * user's home, and that copy is used.
	 */
	private static void setupFirstTime() throws IOException {
		boolean forceInitialize =
			"true".equalsIgnoreCase(System.getProperty(ENV_FORCEINIT));

		HistoryflowPrefs prefs = HistoryflowPrefs.getInstance();

		if (prefs.getLastBuild().equals(BuildVersion.BUILD_VERSION)
			&& !forceInitialize)
			return; //nothing to do

		System.err.println("Setting up first time run.");

		prefs.setFirstRun(false);
		prefs.setLastBuild(BuildVersion.BUILD_VERSION);

		//on Mac, copy files in examples directory over to "History Flow" dir
		File examples = new File("examples");

		if (PlatformUtil.isMac()) {
			File home = new File(System.getProperty("user.home"));
			File hfhome = new File(home, "History Flow");
			File dest = new File(hfhome, "examples");

			FileSystemUtility.mkdirs(dest);
			FileSystemUtility.copyFiles(examples, dest);

			examples = dest;
		}

		prefs.setLastSaveDir(examples);
	}

	/**
	 * The splash is shown through invokeAndWait, and any failure there is ignored. A click
	 * dismisses it, and a background thread disposes it after 5 seconds if it is still visible. It
	 * is returned so the constructor can dispose it.
	 */
	private static JWindow showSplashscreen(final Frame parent) {
		final ImageIcon splash =
			new ImageIcon(HistoryGUI.class.getResource("img/splash.gif"));

		final JWindow splashWindow = new JWindow(parent);
		Container contentPane = splashWindow.getContentPane();

		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JComponent() {
			protected void paintComponent(Graphics g) {
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				// The image is drawn 2 pixels in, which matches the 4 pixels added in
				// getPreferredSize: a 2-pixel white margin on each side.
				g.drawImage(splash.getImage(), 2, 2, this);
			}

			public Dimension getPreferredSize() {
				return new Dimension(
					splash.getIconWidth() + 4,
					splash.getIconHeight() + 4);
			}
		});
		splashWindow.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				splashWindow.dispose();
			}
		});

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					splashWindow.pack();
					splashWindow.setLocationRelativeTo(null);
					splashWindow.setVisible(true);
				}
			});
		} catch (Exception e) {
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
				if (splashWindow.isVisible()) {
					splashWindow.dispose();
				}
			}
		}, "Splash Closer").start();

		return splashWindow;
	}

	/**
	 * On failure the error is printed and the default look and feel stays.
	 */
	public static void setLAF() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}

		catch (Exception e) {
			System.err.println(e);
		}
	}

	private static class AboutAction extends AbstractAction {
		public AboutAction() {
			super("About Historyflow...");
		}

		/**
		 * Shows the build number along with the running JVM vendor and version.
		 */
		public void actionPerformed(ActionEvent e) {
			JOptionPane.showMessageDialog(
				null,
				"Licensed Materials - Property of Example Corp" + "\n\n"
					+ "5747-SM3" + "\n\n"
					+ "(c) Copyright Example Corp. 2004 All Rights Reserved" + "\n\n\n"
					+ "Build " + BuildVersion.BUILD_VERSION + "\n"
					+ System.getProperty("java.vendor") + " "
					+ System.getProperty("java.version"));
		}
	}

	/**
	 * Static with a null parent, so nested actions and the progress task can call it without a
	 * frame reference.
	 */
	static void alert(String message) {
		JOptionPane.showMessageDialog(
			null,
			message,
			"HistoryFlow Error",
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Opens its URL through the platform helper when chosen.
	 */
	private static class LaunchUrlAction extends AbstractAction {
		private final URL url;
		public LaunchUrlAction(String actionText, URL url) {
			super(actionText);
			this.url = url;
		}

		public void actionPerformed(ActionEvent e) {
			PlatformUtil.showUrl(url);
		}
	}

}
