/*
 * Checks that HistorySerializing.save and load carry a document history through bytes and back,
 * keeping name, source, content type and the fields of each version. It also feeds load hand-built
 * gzip-compressed XML to check UTF-8 letters and non-breaking spaces in version content. Input
 * that is not gzip, or gzip that is not such XML, must raise HistoryDocumentException.
 */
package cue.historyflow.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cue.historyflow.api.ContentType;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IVersion;
import cue.historyflow.api.impl.DocumentHistoryImpl;
import cue.historyflow.api.impl.VersionImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class HistorySerializingTest {

    /**
     * Collects what save writes in memory, so load can read it back without any file.
     */
    private static byte[] save(IDocumentHistory history) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HistorySerializing.save(history, out);
        return out.toByteArray();
    }

    /**
     * Every version gets the name "Page"; the date is given in milliseconds since the epoch.
     */
    private static IVersion version(String author, String comment, long date, String content) {
        VersionImpl v = new VersionImpl();
        v.setAuthor(author);
        v.setComment(comment);
        v.setName("Page");
        v.setDate(new Date(date));
        v.setContent(content);
        return v;
    }

    @Test
    public void savedHistoryLoadsBackTheSame() throws Exception {
        IVersion[] versions = {
            version("amy", "first", 1081234567891L, "<p>Fish &amp; chips, in UTF-8</p>"),
            version("10.0.0.7", "", 1091234567000L, "<p>Fish &amp; chips. <b>Peas</b> & more</p>") };
        IDocumentHistory history = new DocumentHistoryImpl("Page", "http://h/Page", versions, ContentType.HTML);

        IDocumentHistory loaded = HistorySerializing.load(new ByteArrayInputStream(save(history)));

        assertEquals("Page", loaded.getName());
        assertEquals("http://h/Page", loaded.getSource());
        assertSame(ContentType.HTML, loaded.getType());
        // assertArrayEquals compares the two arrays element by element with equals, so every
        // version must match in order.
        assertArrayEquals(versions, loaded.getVersions());
        // An author written as a dotted number must come back unchanged as a string.
        assertEquals("10.0.0.7", loaded.getVersions()[1].getAuthor());
    }

    @Test
    public void contentBeyondAsciiLoadsWholeAndNonBreakingSpacesAsSpaces() throws Exception {
        IDocumentHistory history = new DocumentHistoryImpl("Page", "here",
            new IVersion[] { version("amy", "", 0, "caf\u00e9 \u20ac5 ok") }, ContentType.PLAINTEXT);
        assertEquals("caf\u00e9 \u20ac5 ok",
            HistorySerializing.load(new ByteArrayInputStream(save(history))).getVersions()[0].getContent());

        // Builds the stored form by hand as gzip around UTF-8 XML, with a DocumentHistory root and
        // a version element holding its content in CDATA, which load accepts.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(raw);
        gzip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DocumentHistory name=\"n\" source=\"s\" type=\"Plaintext\">"
            + "<version author=\"a\" comment=\"\" date=\"20040101000000000\" name=\"n\"><![CDATA[a\u00a0b \u0141\u00f3d\u017a]]></version>"
            + "</DocumentHistory>").getBytes("UTF-8"));
        gzip.close();
        // The U+00A0 inside the CDATA is expected back as a plain space, while the letters beyond
        // ASCII stay as written.
        assertEquals("a b \u0141\u00f3d\u017a", HistorySerializing.load(new ByteArrayInputStream(raw.toByteArray())).getVersions()[0].getContent());
    }

    @Test
    public void whatIsNoSavedHistoryCannotLoad() throws Exception {
        ByteArrayOutputStream notXml = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(notXml);
        gzip.write("just words".getBytes());
        gzip.close();
        // The first input is not gzip at all; the second is gzip of plain words, not XML.
        for (byte[] bytes : new byte[][] { "not gzip".getBytes(), notXml.toByteArray() }) {
            try {
                HistorySerializing.load(new ByteArrayInputStream(bytes));
                // Reaching here means load accepted the bytes; this AssertionError is not caught
                // below, so the test fails.
                throw new AssertionError("loaded " + new String(bytes));
            } catch (HistoryDocumentException expected) {
            }
        }
    }
}
