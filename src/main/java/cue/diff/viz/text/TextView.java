/*
 * Scrolling text pane that keeps a vertical scroll bar in step with the current token of a shared
 * DisplayInfo. createTextView picks the HTML or plain-text subclass from the content type, and
 * subclasses supply the text component, the line count and the reloading of data and colors. The
 * view listens to the display from construction until dispose. Moving the bar sets the display's
 * token, display events move the bar back, and a flag stops the second from feeding into the
 * first.
 */
package cue.diff.viz.text;

import cue.diff.viz.DisplayConstants;
import cue.diff.viz.DisplayEvent;
import cue.diff.viz.DisplayInfo;
import cue.diff.viz.DisplayListener;
import cue.diff.viz.HFScrollBarUI;
import cue.historyflow.api.ContentType;
import cue.historyflow.api.IDocumentHistory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public abstract class TextView extends JPanel
implements DisplayListener
{
	/**
	 * A missing history counts as plain text; any other type, including a null from getType,
	 * raises a RuntimeException.
	 */
	public static TextView createTextView(DisplayInfo display)
	{
		IDocumentHistory history = display.getHistory();
		ContentType type = history == null ? ContentType.PLAINTEXT : history.getType();
		if (type == ContentType.HTML)
			return new HtmlTextView(display);
		else if (type == ContentType.PLAINTEXT)
			return new PlainTextView(display);
		else
			throw new RuntimeException("Unknown content type "+type);
	}

	/* display size properties */

	/** return number of lines in content */
	protected abstract int getLineCount();

	/** update internal representation on a data change */
	protected abstract void handleNewData();

	/** retrieve the Component which is used to display actual text content */
	protected abstract JComponent getTextPanel();

	/* internal data model and view impl */
	protected final DisplayInfo display;
	private final JScrollBar scroller;
	private final JComponent textPanel;
	private int currentLineIndex;

	protected TextView(DisplayInfo display)
	{
		this.display = display;
		display.addListener(this);

		setBackground(DisplayConstants.backgroundColor);
		setForeground(DisplayConstants.foregroundColor);
		setLayout(new BorderLayout());

		scroller = new JScrollBar(JScrollBar.VERTICAL);
		scroller.setUI(new HFScrollBarUI());
		scroller.setMinimum(0);
		// Minimum 0, extent 1 and a maximum equal to the line count give one scroll value per
		// line, from 0 to lineCount-1.
		scroller.getModel().setExtent(1);
	    add(scroller, BorderLayout.EAST);

		// This call happens during superclass construction, so a subclass's getTextPanel runs
		// before that subclass's field initializers and constructor body.
		textPanel = getTextPanel();
		textPanel.setBackground(DisplayConstants.backgroundColor);
		textPanel.setForeground(DisplayConstants.foregroundColor);
		add(textPanel, BorderLayout.CENTER);

		scroller.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				currentLineIndex = e.getValue();
				if (reactingToTokenChange) {
					repaint();
				} else {
					display.setCurrentTokenIndex(lineIndexToTokenIndex(currentLineIndex));
				}
			}
		});
		setPreferredSize(new Dimension(350, 100));
	}

	public void dispose()
	{
		display.removeListener(this);
	}

	protected int getTopLine()
	{
		return currentLineIndex;
	}

	public void displayChanged(DisplayEvent e)
	{
		// a text position change only moves the current token; everything else reloads the data
		if (e.type == DisplayEvent.TEXT_POSITION_CHANGE) {
			reactToTokenIndexChange();
		} else {
			// Any event other than a version selection or text position change also reloads colors
			// before the data is reloaded.
			if (e.type != DisplayEvent.VERSION_SELECTION_CHANGE) handleColorChange();
			handleNewData();
			// The maximum is set after reloading and before resyncing, so the new position is not
			// clamped to the old line count.
			scroller.setMaximum(getLineCount());
			reactToTokenIndexChange();
		}
	}

	protected abstract void handleColorChange();

	private transient boolean reactingToTokenChange = false;
	private void reactToTokenIndexChange()
	{
		reactingToTokenChange = true;
		try {
			final int currentTokenIndex = display.getCurrentTokenIndex();
			// Move the bar only when its line maps to another token; setValue then fires the
			// listener, which under the flag only records the line and repaints.
			if (lineIndexToTokenIndex(scroller.getValue()) != currentTokenIndex) {
				scroller.setValue(tokenIndexToLineIndex(currentTokenIndex));
			}
			repaint(0);
		} finally {
			reactingToTokenChange = false;
		}
	}

	public void goTop()
	{
		scroller.setValue(0);
	}
	public void goBottom()
	{
		scroller.setValue(scroller.getMaximum());
	}
	public void pageUp()
	{
		scroll(-1 * scroller.getBlockIncrement());
	}
	public void pageDown()
	{
		scroll(1 * scroller.getBlockIncrement());
	}

	protected int tokenIndexToLineIndex(int tokenIndex) { return tokenIndex; }

	protected int lineIndexToTokenIndex(int lineIndex) { return lineIndex; }

	/**
	 * Targets outside the range are clamped to the first or last line, and the listener then
	 * stores the matching token in the display.
	 */
	public void scroll(int delta)
	{
		scroller.setValue(currentLineIndex + delta);
	}
}
