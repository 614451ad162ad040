/*
 * Provides one shared XPath evaluator behind four query methods, each taking a context node and an
 * expression. getInstance loads the implementation class by name on its first call and caches it
 * in a static field; later calls return that cached object.
 */
package cue.historyflow.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

public abstract class XPathProvider {

    private static XPathProvider instance;

    public static XPathProvider getInstance() {
        String classname = "cue.historyflow.xml.XPathProviderImpl";
        if (instance == null) {
            try {
                instance = (XPathProvider) Class.forName(classname)
                        .newInstance();
            } catch (Exception e) {
                // Any loading or construction failure is rethrown unchecked, and instance stays
                // null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }

        return instance;
    }

    public abstract Object eval(Node context, String xpath)
            throws XPathException;

    public abstract NodeIterator selectNodeIterator(Node context, String xpath)
            throws XPathException;

    public abstract NodeList selectNodeList(Node context, String xpath)
            throws XPathException;

    public abstract Node selectSingleNode(Node context, String xpath)
            throws XPathException;
}
