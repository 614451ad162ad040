/*
 * Checked exception for a history file that cannot be read or parsed; load wraps parser and I/O
 * failures in it.
 */
package cue.historyflow.io;

public class HistoryDocumentException extends Exception
{

	public HistoryDocumentException()
	{
		super();
	}

	public HistoryDocumentException(String message)
	{
		super(message);
	}

	public HistoryDocumentException(Throwable cause)
	{
		super(cause);
	}

	public HistoryDocumentException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
