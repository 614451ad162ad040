/*
 * Checks that Link.extractFrom finds anchors with an href and keeps the inner markup of the link
 * text, and that main prints its sample's links.
 */
package cue.diff.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LinkTest {

    @Test
    public void extractsTheUrlAndTextOfEachLink() {
        // The third link's text runs over a line break and is not extracted, so two links come
        // back; spaces around "=" and other attributes before href are accepted.
        Link[] links = Link.extractFrom("x <a href=\"a.com\">A</a> y <a class=\"c\" href = \"b.com\"> <b>B</b></a> "
            + "<a href=\"c.com\">over\ntwo lines</a>");

        assertEquals(2, links.length);
        assertEquals("a.com", links[0].getLinkURL());
        assertEquals("A", links[0].name);
        assertEquals("b.com", links[1].url);
        assertEquals(" <b>B</b>", links[1].name);
    }

    @Test
    public void mainPrintsTheLinksOfItsSample() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Link.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Total links extracted: 2"));
        assertTrue(printed.toString().contains("name=link-contents and url=testurl.com"));
    }
}
