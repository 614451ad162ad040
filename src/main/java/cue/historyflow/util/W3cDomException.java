package cue.historyflow.util;

/**
 * Represents an error encountered with the W3C DOM APIs specified in
 * package org.w3c.dom.
 */
public class W3cDomException extends Exception {

    /**
     * Fixed version id for serialization compatibility.
     */
    private static final long serialVersionUID = 4049074960360420405L;

    /**
     * Constructor for W3cDomException.
     */
    public W3cDomException() {
        // Wraps failures from DOM parsing such as parser configuration and SAX errors.
        super();
    }

    public W3cDomException(String message) {
        super(message);
    }

    public W3cDomException(Throwable cause) {
        super(cause);
    }

    public W3cDomException(String message, Throwable cause) {
        super(message, cause);
    }
}
