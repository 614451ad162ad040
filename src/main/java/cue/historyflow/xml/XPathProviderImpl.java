/*
 * Implements the provider by binding reflectively to the static methods of an XPathAPI class: the
 * JDK-internal copy when java.version starts with "1.5", the org.apache one otherwise. The
 * constructor looks up all four Method handles once. Each query then invokes its handle with a
 * null receiver and wraps any failure in XPathException.
 */
package cue.historyflow.xml;

import java.lang.reflect.Method;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * XPathProvider.getInstance instantiates this class by name through its no-argument constructor.
 */
class XPathProviderImpl extends XPathProvider {
    private final Method eval;
    private final Method selectNodeIterator;
    private final Method selectSingleNode;
    private final Method selectNodeList;

    XPathProviderImpl() {
        try {
            // Any java.version not starting with "1.5" selects org.apache.xpath.XPathAPI, which
            // must then be on the classpath.
            Class xpathapi =
                    Class
                            .forName(System.getProperty("java.version")
                                    .startsWith("1.5") ? "com.sun.org.apache.xpath.internal.XPathAPI"
                                    : "org.apache.xpath.XPathAPI");
            // Each lookup needs the exact parameter types (Node, String); a missing method throws
            // NoSuchMethodException.
            eval =
                    xpathapi.getMethod("eval", new Class[] { Node.class, String.class });
            selectNodeIterator =
                    xpathapi.getMethod("selectNodeIterator",
                            new Class[] {
                                    Node.class, String.class });
            selectSingleNode =
                    xpathapi.getMethod("selectSingleNode",
                            new Class[] {
                                    Node.class, String.class });
            selectNodeList =
                    xpathapi.getMethod("selectNodeList",
                            new Class[] {
                                    Node.class, String.class });
        } catch (Exception cnfex) {
            // A missing class or method becomes an unchecked exception, which reaches the caller
            // of getInstance.
            throw new RuntimeException(cnfex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cue.historyflow.xml.XPathProvider#eval(org.w3c.dom.Node,
     *      java.lang.String)
     */
    public Object eval(Node node, String xpath) throws XPathException {
        try {
            // The receiver is null because the XPathAPI methods are static; errors raised inside
            // the XPath call come back wrapped in InvocationTargetException.
            return eval.invoke(null, new Object[] { node, xpath });
        } catch (Exception iae) {
            throw new XPathException(iae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cue.historyflow.xml.XPathProvider#selectNodeIterator(org.w3c.dom.Node,
     *      java.lang.String)
     */
    public NodeIterator selectNodeIterator(Node node, String xpath)
            throws XPathException {
        // The cast runs outside the helper's try block, so a wrong result type escapes as
        // ClassCastException rather than XPathException.
        return (NodeIterator) invoke(selectNodeIterator, node, xpath);
    }

    /**
     * Shared invocation path that turns every reflective or evaluation exception into an
     * XPathException.
     */
    private Object invoke(Method m, Node node, String xpath)
            throws XPathException {
        try {
            return m.invoke(null, new Object[] { node, xpath });
        } catch (Exception iae) {
            throw new XPathException(iae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cue.historyflow.xml.XPathProvider#selectNodeList(org.w3c.dom.Node,
     *      java.lang.String)
     */
    public NodeList selectNodeList(Node node, String xpath)
            throws XPathException {
        try {
            // Here the cast is inside the try block, so a wrong result type is also reported as
            // XPathException.
            return (NodeList) selectNodeList.invoke(null, new Object[] { node,
                    xpath });
        } catch (Exception iae) {
            throw new XPathException(iae);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cue.historyflow.xml.XPathProvider#selectSingleNode(org.w3c.dom.Node,
     *      java.lang.String)
     */
    public Node selectSingleNode(Node node, String xpath) throws XPathException {
        try {
            // A cast failure here is likewise wrapped as XPathException.
            return (Node) selectSingleNode.invoke(null, new Object[] { node,
                    xpath });
        } catch (Exception iae) {
            throw new XPathException(iae);
        }
    }
}
