/*
 * Checks what W3CHtmlCleaner.clean returns for small pages: the title text, and the body markup
 * with scripts, comments, embedded objects, styles, layout-only elements and most attributes
 * removed and whitespace collapsed, with entities turned into the characters they name.
 */
package cue.historyflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class W3CHtmlCleanerTest {

    @Test
    public void cleanKeepsTheBodyWithItsLinksAndTheTitle() throws Exception {
        HtmlInfo info = W3CHtmlCleaner.clean("<html><head><title>Tea</title></head><body>\n"
            + "<script>var x = 1;</script><!-- a note -->\n"
            + "<p class=\"intro\" id=\"p1\">Tea&nbsp;is   a\n drink. <a href=\"/wiki/Coffee\" title=\"C\">coffee</a></p>\n"
            + "<p><a href=\"javascript:history.back()\">Back</a><iframe src=\"map.html\">map</iframe>"
            + "<object data=\"clip.swf\">clip</object><embed src=\"a.swf\"><style>p { color: red }</style></p>\n"
            + "<div> <span>  </span> </div><table><tr><td><br></td></tr></table><p>End.</p></body></html>");

        assertEquals("Tea", info.title);
        assertTrue(info.html, info.html.contains("<body><p>Tea"));
        assertTrue(info.html, info.html.contains("a drink. <a href=\"/wiki/Coffee\""));
        // Only an ordinary link keeps its href; the javascript link loses it and gains
        // shape="rect", and the empty div, span and table vanish.
        assertTrue(info.html, info.html.endsWith("coffee</a></p><p><a shape=\"rect\">Back</a></p><p>End.</p></body>"));
        for (String gone : new String[] { "script", "note", "javascript", "map", "clip", "a.swf", "color", "class=", "id=", "title=", "div", "span", "table", "\n", "  " })
            assertFalse(gone + " in " + info.html, info.html.contains(gone));
    }

    @Test
    public void entitiesAndAccentedLettersComeOutAsCharacters() throws Exception {
        HtmlInfo info = W3CHtmlCleaner.clean("<html><head><title>T&eacute;a&nbsp;été</title></head>"
            + "<body><p>Tea&nbsp;is caf&eacute; &copy; été.</p></body></html>");

        // &nbsp; becomes U+00A0 in both title and body, not a plain space.
        assertEquals("Téa\u00a0été", info.title);
        assertTrue(info.html, info.html.contains("<p>Tea\u00a0is café © été.</p>"));
    }
}
