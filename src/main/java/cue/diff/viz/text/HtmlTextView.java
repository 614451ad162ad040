package cue.diff.viz.text;

import cue.diff.data.DiffVersion;
import cue.diff.data.Token;
import cue.diff.viz.ColorMode;
import cue.diff.viz.DisplayConstants;
import cue.diff.viz.DisplayInfo;
import cue.diff.viz.DisplayListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A display that shows the version text formatted as simple HTML.
 *
 * Whew, this is filled with hacks.
 *
 */

@SuppressWarnings("serial")
class HtmlTextView extends TextView implements DisplayListener {

	/**
	 * The data being displayed.
	 */
	private transient IndexedTextLayout[] lines;

	/**
	 * The paragraphs of the most recently laid out version.
	 */
	private transient Paragraph[] paragraphs;

	/**
	 * Laid-out lines are kept per version in linesCache until the colors change or the view is
	 * disposed.
	 */
	HtmlTextView(DisplayInfo display) {
		super(display);
	}

	/**
	 * Laid out lines, per version.
	 */
	private final Map linesCache = new HashMap();

	protected void handleNewData() {

		// no data? we are blank
		DiffVersion d = display.getSelectedVersion();
		if (d == null) {
			lines = null;
			return;
		}

		/*
		 * pre-process and translates each token into a tag type, which is then
		 * used to format each line.
		 */

		if (linesCache.containsKey(d)) {
			// A cache hit leaves paragraphs pointing at whichever version was last laid out, not
			// this one.
			lines = (IndexedTextLayout[]) linesCache.get(d);
		} else {
			
			// The steps must run in order: typed tokens, then paragraphs, then attributed strings,
			// then layouts, then merged lines; each step fills in fields the next one reads.
			TypedToken[] tt = createTypedTokens(d.tokens);
			
			paragraphs = createParagraphs(tt);
	
			createAttributedStrings(paragraphs);
	
			createLayouts(paragraphs);
			
			lines = mergeLines(paragraphs);
			
			linesCache.put(d, lines);
		}
	}

	@Override
	protected void handleColorChange() {
		// The cached layouts have colors baked into their attributed strings, so they are thrown
		// away to pick up new colors.
		linesCache.clear();
	}
	
	public void dispose() {
		super.dispose();
		linesCache.clear();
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

	protected int tokenIndexToLineIndex(int tokenIndex) {
		if (tokenIndex == 0 || lines == null)
			return 0;
		for (int i = 0; i < lines.length; i++)
			if (lines[i] != null && lines[i].index >= tokenIndex)
				return i;
		// If no line reaches the given token index, this returns the last line.
		return lines.length - 1;
	}

	protected int lineIndexToTokenIndex(int lineIndex) {
		if (lines == null)
			return 0;
		for (; lineIndex < lines.length; lineIndex++)
			if (lines[lineIndex] != null && lines[lineIndex].index >= 0)
				return lines[lineIndex].index;
		// If no later line carries a token index, this returns the last token of the selected
		// version.
		return display.getSelectedVersion().tokens.length - 1;
	}

	/**
	 * The panel that understands how to display HTML text.
	 */
	private static class TextPanel extends JComponent {

		/**
		 * The parent has the data of course.
		 */
		final HtmlTextView view;

		/**
		 * Creates a new panel.
		 */
		public TextPanel(HtmlTextView view) {
			this.view = view;
			setOpaque(false);
			// The panel clears its own background each time it paints, even though it is not
			// opaque.
			setDoubleBuffered(false);
		}

		/**
		 * Paints the lines, using simple text capabilities.
		 */
		public void paintComponent(Graphics g) {
			int w = getSize().width;
			int h = getSize().height;

			// clear the background
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);

			// wait for the data...
			if (view.lines == null)
				return;

			// draw the lines
			int i = Math.max(0, view.getTopLine()), x = 20, y = 30;
			for (; y < h && i < view.lines.length; i++) {
				IndexedTextLayout line = view.lines[i];
				if (line == null) {
					y += 10;
				} else {
					line.text.draw((Graphics2D) g, x, y);
					y += (line.text.getAscent() + line.text.getDescent() + line.text
							.getLeading());
				}
			}
		}
	}

	// figures out about lines, wrapping, indenting, and fonts.

	IndexedTextLayout[] mergeLines(Paragraph[] p) {

		List list = new ArrayList();

		// Empty layouts are dropped. A null gap follows a paragraph with space 2, but only when
		// the previous entry is not already a gap, so gaps never stack.
		for (int i = 0; i < p.length; i++) {
			for (int j = 0; j < p[i].lines.length; j++)
				if (p[i].lines[j].text.getCharacterCount() > 0)
					list.add(p[i].lines[j]);

			int n = list.size();
			if (p[i].space > 1 && (n == 0 || list.get(n - 1) != null))
				list.add(null);
		}
		return (IndexedTextLayout[]) list.toArray(new IndexedTextLayout[list
				.size()]);
	}

	void createLayouts(Paragraph[] p) {

		// The null transform, with anti-aliasing and fractional metrics off, matches the way the
		// panel draws the text.
		FontRenderContext frc = new FontRenderContext(null, false, false);

		for (int i = 0; i < p.length; i++) {
			if (p[i].as != null) {
				AttributedCharacterIterator aci = p[i].as.getIterator();
				// A second iterator is needed because the measurer advances aci.
				AttributedCharacterIterator tokenIter = p[i].as.getIterator();

				LineBreakMeasurer m = new LineBreakMeasurer(aci, frc);
				ArrayList list = new ArrayList();
				// Lines wrap at a fixed width of 300, whatever the panel's width is.
				int w = 300;

				while (m.getPosition() < aci.getEndIndex()) {
					TextLayout t = m.nextLayout(w);
					// The line is tagged with the token under its last character, which is what
					// tokenIndexToLineIndex compares against.
					tokenIter.setIndex(m.getPosition() - 1);
					TypedToken tt = (TypedToken) tokenIter
							.getAttribute(TOKEN_ATTRIBUTE);
					int tindex = -1;
					if (tt != null)
						tindex = tt.index;

					list.add(new IndexedTextLayout(tindex, t));
				}
				p[i].lines = (IndexedTextLayout[]) list
						.toArray(new IndexedTextLayout[list.size()]);
			} else
				p[i].lines = new IndexedTextLayout[0];
		}
	}

	// Types of tokens are classified as follows.

	// attribute that links each character back to its typed token
	static final TokenAttribute TOKEN_ATTRIBUTE = new TokenAttribute();

	// the value of a non-HTML token
	static final int PLAIN = 0;

	// the value of an HTML token, unknown
	static final int UNKNOWN = 1;

	// P or DIV tag
	static final int P = 2;

	// BR tag
	static final int BR = 3;

	// other recognized tags
	static final int LI = 4;
	/**
	 * The numbers are only tag codes, and the gaps between them have no meaning.
	 */
	static final int A = 5;
	static final int EM = 8;
	static final int STRONG = 9;
	static final int H = 0xa;
	static final int TD = 0xb;
	static final int IMG = 0xc;

	static class TokenAttribute extends AttributedCharacterIterator.Attribute {
		TokenAttribute() {
			super("token");
		}
	}

	/**
	 * Builds the attributed string of each paragraph, applying colors,
	 * fonts and link underlines.
	 */

	void createAttributedStrings(Paragraph[] p) {

		for (int i = 0; i < p.length; i++) {
			// append all displayable tokens
			StringBuffer b = new StringBuffer();
			int size = p[i].typedTokens.size();
			for (int j = 0; j < size; j++) {
				TypedToken t = p[i].getTypedToken(j);
				if (!t.isDisplayable())
					continue;
				b.append(t.getString());
			}
			// A paragraph with no displayable text keeps as null, and createLayouts gives it zero
			// lines.
			if (b.length() == 0)
				continue;

			// create the string
			String s = b.toString();
			int strlen = s.length();
			p[i].as = new AttributedString(s);
			p[i].as.addAttribute(TextAttribute.FOREGROUND, Color.gray);
			p[i].as.addAttribute(TextAttribute.FONT, DisplayConstants.font);

			// before drawing, isolate the syntax and predecessor information
			int header = 0;
			int bold = 0;
			int italic = 0;
			int underline = 0;
			int index = 0;
			boolean linkWasInternal = false;
			boolean linkWasAnchor = false;
			for (int j = 0; j < size; j++) {

				TypedToken t = p[i].getTypedToken(j);
				if (t.isDisplayable()) {
					int len = t.getString().length();
					// Only tokens longer than 2 characters get their own text color; shorter ones
					// stay gray.
					if (len > 2) {
						Color c = display.getTextColor(t.token);
						p[i].as.addAttribute(TextAttribute.FOREGROUND, c,
								index, index + len);
					}
					// The span reaches one character past the token, but never past the end of the
					// string.
					p[i].as.addAttribute(TOKEN_ATTRIBUTE, t, index, Math.min(
							strlen, index + len + 1));
					index += len;
					continue;
				}
				if (t.type == UNKNOWN)
					continue;

				// detect off tags; I can give preference to the one after. oh
				// well
				if (t.off && index > 0) {
					try {
						switch (t.type) {
						case H:
							p[i].as.addAttribute(TextAttribute.FONT,
									DisplayConstants.header, header, index);
							break;
						case STRONG:
							p[i].as.addAttribute(TextAttribute.FONT,
									DisplayConstants.bold, bold, index);
							break;
						case EM:
							p[i].as.addAttribute(TextAttribute.FONT,
									DisplayConstants.italic, italic, index);
							break;
						case A:

							// named anchors are not links
							if (linkWasAnchor) {
								break;
							}

                            p[i].as.addAttribute(TextAttribute.UNDERLINE,
									TextAttribute.UNDERLINE_ON, underline,
									index);

							if (display.getColorMode() == ColorMode.LINKS) {

								Color internalLinkColor = null;
								Color externalLinkColor = null;

								// After the first time, link colors get alpha 0x78, which makes
								// them translucent.
								if (display.is_isFirstTime()) {
									internalLinkColor = Color.orange;
									externalLinkColor = Color.white;
								} else {
									internalLinkColor = new Color(250, 180, 1,
											0x78);
									externalLinkColor = new Color(250, 250,
											250, 0x78);
								}

								p[i].as
										.addAttribute(
												TextAttribute.FOREGROUND,
												(linkWasInternal ? internalLinkColor
														: externalLinkColor),
												underline, index);
							}
							break;
						}

					} catch (Exception x) {
					}
				}
				// we are on a stack-like looking process,
				// and so we store the low-level data
				else {
					switch (t.type) {
					case H:
						header = index;
						break;
					case STRONG:
						bold = index;
						break;
					case EM:
						italic = index;
						break;
					case A:
						underline = index;
						linkWasInternal = t.isInternalLink;
						linkWasAnchor = t.isAnchor;
						break;
					}
				}
			}
		}
	}

	boolean isFirstTime() {
		return false;
	}

	/**
	 * The first step in creating an attributed string is
	 * splitting the typed tokens into paragraphs.
	 */

	Paragraph[] createParagraphs(TypedToken[] t) {
		ArrayList paragraphs = new ArrayList();
		// Tokens before the first break go into an initial paragraph that has space 0.
		Paragraph p = new Paragraph();
		paragraphs.add(p);
		for (int i = 0; i < t.length; i++) {
			int space = t[i].getParagraphSpace();

			// create a new paragraph if needed
			if (space > 0) {
				// The break tag itself becomes the first token of the new paragraph, so later tags
				// close and open within that paragraph.
				p = new Paragraph();
				paragraphs.add(p);
				p.space = space;
			}
			p.typedTokens.add(t[i]);
		}
		return (Paragraph[]) paragraphs.toArray(new Paragraph[paragraphs.size()]);
	}

	TypedToken[] createTypedTokens(Token[] t) {
		ArrayList tokens = new ArrayList();
		boolean insideToken = false;

		for (int i = 0; i < t.length; i++) {

			String s = t[i].string;

			// loop until end on this html
			if (insideToken) {

				// end of token marker
				if (">".equals(s)) {
					insideToken = false;
				}
			}

			// token marker
			else if ("<".equals(s)) {
				insideToken = true;
				// Only the first token after "<" is classified. The rest of the tag is skipped up
				// to ">", and a "<" at the very end is dropped.
				if (i < t.length - 1) {
					tokens.add(new TypedToken(t[++i], i));
				}
			}

			// just add through...
			else {
				tokens.add(new TypedToken(PLAIN, t[i], i));
			}
		}
		return (TypedToken[]) tokens.toArray(new TypedToken[tokens.size()]);
	}

	/**
	 * A text layout together with the index of its last token.
	 */
	private static class IndexedTextLayout {
		final int index;

		final TextLayout text;

		IndexedTextLayout(int index, TextLayout text) {
			this.index = index;
			this.text = text;
		}
	}

	/**
	 * An extension to Token that describes the HTML type and "offness" -- is an
	 * end tag.
	 */
	private static class TypedToken {

		int type;

		boolean off;

		Token token;

		int index;

		boolean isInternalLink;

		boolean isAnchor;

		/**
		 * Determine the type and offness of html tokens.
		 */
		TypedToken(Token t, int index) {
			this.token = t;
			this.index = index;
			String s = t.string.toLowerCase();

			if (s.startsWith("/")) {
				off = true;
				s = s.substring(1);
			}

			// The checks are tried in order. Most are prefix matches, so "pre" counts as P; bold,
			// italic and heading tags must match the whole tag name, so "body", "html", "hr" or
			// "input" is not taken for one of them.
			String name = s.split("\\s")[0];
			if (s.startsWith("p") || s.startsWith("div"))
				type = P;

			else if (s.startsWith("br"))
				type = BR;

			else if (s.startsWith("li"))
				type = LI;

			else if (s.equals("a") || s.startsWith("a ")) {
				type = A;
				isAnchor = s.startsWith("a name");
				// The lowercased tag text, with the slash removed if there is one, is what gets
				// checked for an internal link.
				isInternalLink = DisplayInfo.isInternalLink(s);
			}
			
			else if (s.startsWith("img"))
				type = IMG;
			
			else if (name.equals("i") || name.equals("em"))
				type = EM;
			
			else if (name.equals("b") || name.equals("strong"))
				type = STRONG;
			
			else if (name.matches("h[1-6]"))
				type = H;

			else if (s.startsWith("td") || s.startsWith("th"))
				type = TD;

			else
				type = UNKNOWN;
		}

		TypedToken(int type, Token token, int index) {
			this.index = index;
			this.type = type;
			this.token = token;
		}

		int getParagraphSpace() {
			switch (type) {
			case P:
				return 2;
			case BR:
			case LI:
			case TD:
				return 1;
			default:
				return 0;
			}
		}

		/**
		 * This method is called to add text to the paragraphs.
		 */
		String getString() {
			return (type == IMG ? "[image]" : token.string);
		}

		boolean isDisplayable() {
			if (type == PLAIN || type == IMG)
				return true;
			return false;
		}
	}

	/**
	 * Each paragraph collects typed tokens and is converted individually to
	 * lines.
	 */
	private static class Paragraph {

		Paragraph() {
		}

		ArrayList typedTokens = new ArrayList();

		int space;

		IndexedTextLayout[] lines;

		AttributedString as;

		TypedToken getTypedToken(int i) {
			return (TypedToken) typedTokens.get(i);
		}
	}
}
