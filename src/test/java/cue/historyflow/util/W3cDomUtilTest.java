/*
 * Tests parse XML bytes into a DOM with W3cDomUtil, query it through the shared XPathProvider
 * instance, and check the text helpers on the selected nodes. They then detach nodes and compare
 * the serialized output. A second test checks that malformed XML yields null and that a malformed
 * expression throws XPathException.
 */
package cue.historyflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cue.historyflow.xml.XPathException;
import cue.historyflow.xml.XPathProvider;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class W3cDomUtilTest {

    /**
     * Uses the platform default charset, which is enough for these ASCII-only inputs.
     */
    private static Document parse(String xml) {
        return W3cDomUtil.asDocument(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    public void xpathFindsTheNodesTheSerializerAndCleanerWorkOn() throws Exception {
        // Covers an attribute, whitespace-padded text, an element child, an empty element and a
        // CDATA section.
        Document doc = parse("<r a=\"1\"><e> x \n y </e><f><br/></f><g/><h><![CDATA[data]]></h></r>");
        XPathProvider xpath = XPathProvider.getInstance();
        Node e = xpath.selectSingleNode(doc, "/r/e");
        Node f = xpath.selectSingleNode(doc, "/r/f");
        Node g = xpath.selectSingleNode(doc, "/r/g");

        assertEquals(4, xpath.selectNodeList(doc, "/r/*").getLength());
        assertEquals("1", xpath.eval(doc, "string(/r/@a)").toString());
        assertEquals("g", xpath.selectNodeIterator(doc, "//g").nextNode().getNodeName());
        // Inner whitespace is collapsed as well as trimmed, so " x \n y " becomes "x y".
        assertEquals("x y", W3cDomUtil.getTextTrim(e));
        assertTrue(W3cDomUtil.isTextOnly(e) && W3cDomUtil.hasText(e));
        // An empty element counts as text-only but has no text.
        assertTrue(W3cDomUtil.isTextOnly(g) && !W3cDomUtil.hasText(g));
        assertFalse(W3cDomUtil.isTextOnly(f));
        assertTrue(W3cDomUtil.hasText(xpath.selectSingleNode(doc, "/r/h")));

        W3cDomUtil.detach(xpath.selectSingleNode(doc, "/r/@a"));
        W3cDomUtil.detach(e);
        W3cDomUtil.detach(g);
        // endsWith skips any declaration before the root; the detached attribute leaves a bare
        // "<r>".
        assertTrue(W3cDomUtil.asXml(doc).endsWith("<r><f><br/></f><h><![CDATA[data]]></h></r>"));
    }

    @Test
    public void badInputAndBadExpressionsFail() {
        // An unclosed root gives null rather than an exception.
        assertNull(W3cDomUtil.asDocument(new ByteArrayInputStream("<r>".getBytes())));
        try {
            XPathProvider.getInstance().selectNodeList(parse("<r/>"), "/r/[");
            // AssertionError escapes the XPathException handler, so the test fails if evaluation
            // succeeds.
            throw new AssertionError("bad expression evaluated");
        } catch (XPathException expected) {
        }
    }
}
