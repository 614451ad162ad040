/*
 * Checks the splitters chosen by content type: HTML is cut into "<", tag body, ">" and sentences,
 * with the white space after each sentence as a piece of its own, and plain text into lines.
 */
package cue.diff.data.split;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cue.historyflow.api.ContentType;

import org.junit.Test;

public class SplittingAlgorithmTest {

    private static final SplittingAlgorithm HTML = SplittingAlgorithm.getSplittingAlgorithm(ContentType.HTML);

    @Test
    public void htmlSplitsIntoTagsAndSentences() {
        assertArrayEquals(new String[] { "<", "p class=\"x\"", ">", "One.", " ", "Two!", "  ", "Three?", " ", "four",
            "<", "a href=\"/w\"", ">", "link", "<", "/a", ">", "<", "/p", ">", "tail." },
            HTML.split("<p class=\"x\">One. Two!  Three? four<a href=\"/w\">link</a></p>tail."));
    }

    @Test
    public void htmlPiecesGiveTheContentBack() {
        // A "<" with no ">" opens a tag that runs to the end, so " b. c" stays one piece and
        // nothing is lost.
        String[] pieces = HTML.split("a < b. c");
        assertArrayEquals(new String[] { "a ", "<", " b. c" }, pieces);
        // Empty input gives no pieces, and an empty tag gives "<" and ">" with nothing between
        // them.
        assertEquals(0, HTML.split("").length);
        assertArrayEquals(new String[] { "<", ">", "x" }, HTML.split("<>x"));
    }

    @Test
    public void plainTextSplitsIntoLinesWithoutTheirBreaks() {
        // All three kinds of break are handled; a blank line stays as an empty string, while the
        // trailing break leaves no empty last line because String.split drops trailing empty
        // strings.
        assertArrayEquals(new String[] { "a", "b", "", "c", "d" },
            SplittingAlgorithm.getSplittingAlgorithm(ContentType.PLAINTEXT).split("a\r\nb\n\nc\rd\n"));
    }
}
