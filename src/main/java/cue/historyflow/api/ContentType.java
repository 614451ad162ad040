/*
 * Fixed set of two content types, HTML and Plaintext, compared by identity. getInstance maps the
 * exact, case-sensitive name back to its constant, and readResolve does the same after
 * deserialization so == checks keep working.
 */
package cue.historyflow.api;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class ContentType implements Serializable
{
	public static final ContentType HTML = new ContentType("HTML");
	public static final ContentType PLAINTEXT = new ContentType("Plaintext");

	public static ContentType getInstance(String typeString)
	{
		if (typeString.equals(HTML.name))
			return HTML;
		else if (typeString.equals(PLAINTEXT.name))
			return PLAINTEXT;
		else
			throw new RuntimeException("Cannot construct ContentType "+typeString);
	}

	private final String name;

	private ContentType(String name)
	{
		this.name = name;
	}

	public String toString() { return name; }

	private static final long serialVersionUID = -824022207004348035L;
	/**
	 * Returns the shared constant in place of the deserialized copy; an unknown name fails the
	 * read with InvalidObjectException.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		if (name.equals(HTML.name))
			return HTML;
		else if (name.equals(PLAINTEXT.name))
			return PLAINTEXT;
		else
			throw new InvalidObjectException("Cannot restore ContentType with name "+name);
	}
}
