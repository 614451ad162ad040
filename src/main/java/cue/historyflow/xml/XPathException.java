package cue.historyflow.xml;

/**
 * Raised when an XPath expression cannot be evaluated; the cause holds the underlying error.
 */
public class XPathException extends Exception {

    public XPathException(Throwable cause) {
        // Throwable(Throwable) takes the cause's toString as the message.
        super(cause);
    }
}
