/*
 * Checks DisplayInfo's text colours in three colour modes and how selecting a shorter version
 * limits the current token index.
 */
package cue.diff.viz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cue.diff.data.Token;
import cue.historyflow.api.ContentType;

import java.awt.Color;

import org.junit.Test;

public class DisplayInfoTest {

    /**
     * Gray means equal red, green and blue; the checks use it to tell anonymous text from text by
     * a named author.
     */
    private static boolean isGray(Color c) {
        return c.getRed() == c.getGreen() && c.getGreen() == c.getBlue();
    }

    @Test
    public void coloursFollowTheAuthorsAndTheMode() {
        DisplayInfo display = new DisplayInfo();
        display.setHistory(HistoryGUITest.history(ContentType.PLAINTEXT, new String[] { "amy", "10.0.0.1", "bob" },
            new String[] { "amy line", "amy line\nanon line", "amy line\nanon line\nbob line" }));
        Token[] tokens = display.getSelectedVersion().tokens;

        assertEquals(2, display.getSelectedIndex());
        // Two authors remain because the author given as a numeric address is anonymous, and that
        // line's text is gray.
        assertEquals(2, display.getAuthors().length);
        assertEquals(true, isGray(display.getTextColor(tokens[1])));
        assertEquals(false, isGray(display.getTextColor(tokens[0])));
        assertNotEquals(display.getTextColor(tokens[0]), display.getTextColor(tokens[2]));

        // In RECENT_CHANGES the line of the latest change, by bob, takes his bright colour, and
        // older text turns gray.
        display.setColorMode(ColorMode.RECENT_CHANGES);
        assertEquals(display.getBrightColor("bob"), display.getTextColor(tokens[2]));
        assertEquals(Color.gray, display.getTextColor(tokens[0]));

        display.setColorMode(ColorMode.INDIVIDUAL_AUTHOR);
        // The author order is not fixed here, so amy is looked up by name; her line is coloured
        // and bob's is gray.
        display.setSelectedAuthor(display.getAuthors()[0].getName().equals("amy")
            ? display.getAuthors()[0] : display.getAuthors()[1]);
        assertEquals(false, isGray(display.getTextColor(tokens[0])));
        assertEquals(Color.gray, display.getTextColor(tokens[2]));
    }

    @Test
    public void aShorterVersionTakesTheTokenIndexWithinItsTokens() {
        DisplayInfo display = new DisplayInfo();
        display.setHistory(HistoryGUITest.history(ContentType.PLAINTEXT, new String[] { "amy", "amy" },
            new String[] { "one", "one\ntwo\nthree" }));
        display.setCurrentTokenIndex(2);

        // Index 2 lies past the one token of version 0, so it ends up at 0, the only index that
        // version has.
        display.setSelectedVersion(display.getDiffManager().diffVersions[0]);

        assertEquals(0, display.getCurrentTokenIndex());
    }
}
