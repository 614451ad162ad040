/*
 * Checked exception that a history provider's getHistory may throw; its four constructors pass
 * message and cause straight to Exception.
 */
package cue.historyflow.api;

public class DocumentProviderException extends Exception
{
	private static final long serialVersionUID = -2055761255211301726L;

	public DocumentProviderException()
	{
		super();
	}

	public DocumentProviderException(String message)
	{
		super(message);
	}

	public DocumentProviderException(Throwable cause)
	{
		super(cause);
	}

	public DocumentProviderException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
