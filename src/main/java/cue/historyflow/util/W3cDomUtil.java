package cue.historyflow.util;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides utility methods for working with W3C documents.
 */
public class W3cDomUtil {

    /**
     * Parses the given java.io.InputStream, and attempts to return an
     * org.w3c.dom.Document. Returns null if parsing fails.
     * @param in The stream to parse.
     */
    public static Document asDocument(final InputStream in) {
    	try {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		// External entities are never resolved.
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		Document doc = factory.newDocumentBuilder().parse(in);
    		return doc;
    	}
    	catch(Exception e) {
    		// Any failure is printed and turned into a null result, so callers must check for
    		// null.
    		System.err.println(e);
    		return null;
    	}
    }

    /**
     * Converts the given node to an XML String. The return value for
     * an unformed or invalid document is undefined.
     * @param n A Node.
     * @return A String.
     */
    public static String asXml(final Node n) {
    	try {
    		StringWriter writer = new StringWriter();
    		Transformer transformer = TransformerFactory.newInstance().newTransformer();
    		// Characters outside ISO-8859-1 are written as character references by the serializer.
    		transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
    		transformer.transform(new DOMSource(n), new StreamResult(writer));

    		return writer.toString();
    	}
    	catch (TransformerFactoryConfigurationError e) {
    		throw new RuntimeException(e);
    	}
    	catch (TransformerException e) {
    		throw new RuntimeException(e);
    	}
    }

    /**
     * Detaches the given node from the DOM so it is no longer in the
     * tree whose root has the given node's parent.
     * @param n A Node.
     */
    public static void detach(final Node n) {
        // Attributes have no parent node, so they are removed through their owner element instead.
        if (n instanceof Attr) {
        	Attr attr = (Attr) n;
        	attr.getOwnerElement().removeAttributeNode(attr);
        } else {
        	// Throws NullPointerException if the node is already detached or is a document root.
        	n.getParentNode().removeChild(n);
        }
    }

    /**
     * Checks to see if the given node contains nothing but text as its children.
     * @param n A Node.
     * @return A boolean.
     */
    public static boolean isTextOnly(final Node n) {
    	NodeList nodes = n.getChildNodes();
    	// A node with no children counts as text-only.
    	for (int i=0; i<nodes.getLength(); i++) {
    		Node child = nodes.item(i);
    		if (!isTextNode(child)) {
    			return false;
    		}
    	}

    	return true;
    }

    /**
     * Returns true if the given node, considered a tree or a sub-tree, has
     * text anywhere in it.
     * @param n A Node.
     * @return A boolean.
     */
    public static boolean hasText(final Node n) {
        if (n == null) {
            return false;
        } 

        if (isTextNode(n)) {
            // Whitespace-only text counts as no text, e.g. "  \n" is false.
            if (n.getNodeValue() == null || n.getNodeValue().trim().length() == 0) {
                return false;
            }

            return true;
        }

        NodeList kids = n.getChildNodes();
        for (int i=0; i < kids.getLength(); i++) {
            if (hasText(kids.item(i))) {
                return true;
            }
        }
        
        // We get here => the tree's root's not a text node, and none of
        // the root's descendants contain text, so there is no text in the
        // tree.
        return false;
    }
    
    
    /**
     * Returns true if the given node is a text node.
     * @param n A Node.
     * @return A boolean.
     */
    public static boolean isTextNode(final Node n) {
    	// CDATA sections count as text as well as plain text nodes.
    	if (n != null && ((n.getNodeType() == Node.TEXT_NODE) || (n.getNodeType() == Node.CDATA_SECTION_NODE))) {
    		return true;
    	}
    	
    	return false;
    }

    /**
     * This utility returns the text, if any, under the given node. This is really the
     * text itself such as in the case of a document object model Text Node, or the
     * concatenation of the text from all of its children. Returns an empty string
     * when no text node is found.
     * 
     * @param n
     *            Any document object model node.
     * @return The trimmed (whitespac'd discounted) text as a string.
     */
    public static String getTextTrim(Node n) {
        if (n == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        appendTrimmedText(n, sb);
        return sb.toString();
    }

    /**
     * Appends the whitespace-normalized text under the given node to the buffer.
     * @param n The node to read text from.
     * @param sb The buffer to append to.
     */
    private static void appendTrimmedText(final Node n, final StringBuffer sb) {
        if (isTextNode(n)) {
            // StringTokenizer splits on whitespace, so "  a \n b " appends "a b"; text from
            // separate nodes is joined with no space between them.
            StringTokenizer tokenizer = new StringTokenizer(n.getNodeValue());
            while (tokenizer.hasMoreTokens()) {
                sb.append(tokenizer.nextToken());
                if (tokenizer.hasMoreTokens()) {
                    sb.append(" ");
                }
            }
            return;
        }

        NodeList kids = n.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            appendTrimmedText(kids.item(i), sb);
        }
    }
}
