package cue.historyflow.util;

import cue.historyflow.xml.XPathException;
import cue.historyflow.xml.XPathProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.tidy.Tidy;
import org.xml.sax.SAXException;

/**
 * Cleans up HTML so that it can be displayed cleanly.
 */
public class W3CHtmlCleaner {

    // List of tags that will be tested to see if they're needed:
    //======================================================================================
    private static final Set BLOCKS =
        Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] { 
                        "p",
                        "div",
                        "span",
                        "em",
                        "i",
                        "strong", 
                        "b", 
                        "table", 
                        "tr", 
                        "td", 
                        "th", 
                        "small",
                        "h1", 
                        "h2", 
                        "h3", 
                        "h4", 
                        "h5"
                      }
                )));
    //======================================================================================

    /**
     * A link target is kept when it is relative, or when its scheme is one of these; others, such
     * as javascript:, are dropped.
     */
    private static final Pattern SAFE_LINK =
        Pattern.compile("(?is)\\s*(https?|ftp|mailto):.*|[^:/?#]*([/?#].*)?");

    private static final Tidy TIDY;
    static {
        // One shared Tidy instance is configured once; getDocument resets its error writer per
        // call and holds the instance while it parses, so concurrent calls take turns.
        TIDY = new Tidy();
        TIDY.setQuiet(true);
        TIDY.setShowWarnings(false);
        // XHTML output lets the result be reparsed by a standard XML DocumentBuilder.
        TIDY.setXHTML(true);
        // A wrap length of 0 keeps Tidy from inserting line breaks into output.
        TIDY.setWraplen(0);
        TIDY.setDropFontTags(true);
        TIDY.setMakeClean(true);
        TIDY.setEncloseText(true);
        TIDY.setQuoteNbsp(true);
        TIDY.setTidyMark(false);
    }

    /**
     * Nodes marked during one visitAll pass, detached afterward so the walk never mutates the list
     * it iterates.
     */
    private final List toBeNuked = new ArrayList();

    /**
     * Cleans the given html text and returns the cleaned up body of the
     * document together with its title. An empty string is an acceptable
     * result.
     *
     * @param htmlText The html text to clean.
     * @return The cleaned html and the document title.
     */
    public static HtmlInfo clean(final String htmlText) 
        throws W3cDomException {
        try {
            final Document document = getDocument(htmlText);
            
            // A document with no body yields null here and the later passes fail on it.
            Element html = (Element) XPathProvider.getInstance().selectSingleNode(document, "//body");
            String title = XPathProvider.getInstance().eval(document, "//head/title/text()").toString();

            // First pass, remove the disallowed attributes and the unsafe link targets:
            // --------------------------------------------------------------------------
            detach(html, "//@*[name() != 'href']");
            NodeList links = XPathProvider.getInstance().selectNodeList(html, "//@href");
            for (int i = 0; i < links.getLength(); i++) {
                if (!SAFE_LINK.matcher(links.item(i).getNodeValue()).matches()) {
                    W3cDomUtil.detach(links.item(i));
                }
            }

            // Second pass, remove script tags and other active or embedded content:
            // ----------------------------------------------------------------------
            detach(html, "//script | //style | //iframe | //frame | //frameset | //object | //embed | //applet");

            // Third pass, remove comments:
            // --------------------------------
            detach(html, "//comment()");

            // Fourth pass, get rid of the cruft:
            W3CHtmlCleaner cleaner = new W3CHtmlCleaner();
            // Run through the doc, marking nodes for destruction:
            do {
                // Removing an empty child can leave its parent empty, so passes repeat until one
                // marks nothing; e.g. <div><p></p></div> needs two passes.
                cleaner.visitAll(html);
            } while (cleaner.nuke()); // then destroy the marked nodes and repeat.

            // Now, re-serialize the html and collapse its whitespace:
            String xml = W3cDomUtil.asXml(html);
            // Line breaks are dropped first, then remaining whitespace runs become one space.
            xml = xml.replaceAll("\\r|\\n", "");
            xml = xml.replaceAll("\\s+"   , " ");

            return new HtmlInfo(xml, title);
        } catch (XPathException e) {
            // XPath failures are treated as programming errors, not as bad input.
            throw new RuntimeException(e);
        }
    }

    private static void detach(Node contextNode, final String xpath) {
        NodeList nodes;

        try {
            nodes = XPathProvider.getInstance().selectNodeList(contextNode, xpath);
        } catch (XPathException e) {
            throw new RuntimeException(e);
        }

        // The node list is gathered before removal, so detaching items does not disturb indices.
        for (int i = 0; i < nodes.getLength(); i++) {
            W3cDomUtil.detach(nodes.item(i));
        }
    }
    
    // Walks the DOM depth-first.
    private void visitAll(Node n) {
        // Children are visited before their parent, so a parent's emptiness is judged on the tree
        // as it stands before removal.
        NodeList kids = n.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            visitAll(kids.item(i));
        }
        visit(n);
    }

    public static Document getDocument(final String htmlText) throws W3cDomException {
        // Tidy reads a byte a character: ISO-8859-1, with 128-159 taken as windows-1252 has them.
        InputStream in = new ByteArrayInputStream(htmlText.getBytes(Charset.forName("windows-1252")));
        try {
        	try {
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            synchronized (TIDY) {
	                // Sends Tidy's diagnostics to a discarded buffer.
	                TIDY.setErrout(new PrintWriter(new StringWriter()));
	                TIDY.parseDOM(in, out);
	            }
	            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	            Document document = docBuilder.parse(new ByteArrayInputStream(out.toByteArray()));
	            return document;
        	} 
        	catch (ParserConfigurationException e) {
            	throw new W3cDomException(e);
        	} 
        	catch (SAXException e) {
            	throw new W3cDomException(e);
        	} 
        	finally {
        		in.close();
        	}
        } catch (IOException e) {
			// Closing an in-memory stream is not expected to fail, so an IOException is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
    }

    /**
     * Detaches every marked node and clears the list; returns true only if something was removed,
     * which drives the repeat loop in clean.
     */
    public boolean nuke() {
        Iterator iter = toBeNuked.iterator();
        while (iter.hasNext()) {
            W3cDomUtil.detach((Node) iter.next());
        }
        
        int size = toBeNuked.size();
        toBeNuked.clear();
        
        if (size > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void visit(Node e) {
        String name = e.getNodeName();
        // Only tags in BLOCKS are candidates; all other elements, and text nodes, are never
        // marked.
        if (!(BLOCKS.contains(name))) {
            return;
        }

        boolean empty     = !e.hasChildNodes();
        boolean textOnly  = W3cDomUtil.isTextOnly(e);
        boolean hasText   = W3cDomUtil.hasText(e);

        // Tag can be removed if it:
        // - is an empty tag
        // - contains only text but no actual text content
        // - contains only <br> and no actual text content:
        if (empty || (textOnly && !hasText) || containsOnlyBrs(e)) {
            toBeNuked.add(e);
        }
    }

    /**
     * True also for a node with no children; whitespace-only text counts as no text.
     */
    private boolean containsOnlyBrs(Node e) {
        NodeList nodes = e.getChildNodes();
        for (int i=0; i<nodes.getLength(); i++) {
            Node n = nodes.item(i);
            String name = n.getNodeName();
            if (W3cDomUtil.isTextNode(n)) {
                String text = n.getNodeValue();
                if (text != null && text.trim().length() > 0) {
                    // Contains some text:
                    return false;
                }
            } else if (name != null && !name.equals("br")) {
                // Found some element other than <br>:
                return false;
            }
        }

        return true;
    }
}
