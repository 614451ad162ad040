package cue.historyflow.api.impl;

import cue.historyflow.api.ContentType;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IVersion;

import java.io.Serializable;

/** view of the history of a single document */
public class DocumentHistoryImpl
implements IDocumentHistory, Serializable
{
	private static final long serialVersionUID = 8171363540691637573L;

	private final String name, source;
	private final IVersion[] versions;
	private final ContentType type;

	public DocumentHistoryImpl(String name, String source, IVersion[] versions, ContentType type)
	{
		try {
			this.name = name;
			this.source = source;
			// Keeps a copy so later changes to the caller's array do not change this history.
			this.versions = (IVersion[]) versions.clone();
			this.type = type;
		} catch (Throwable t) {throw rethrow(t);}
	}

	public DocumentHistoryImpl(IDocumentHistory src)
	{
		this(src.getName(), src.getSource(), src.getVersions(), src.getType());
	}

	public String getName()
	{
		return name;
	}

	public String getSource()
	{
		return source;
	}

	public IVersion[] getVersions()
	{
		try {
			// Hands out a copy so callers cannot replace entries in the stored array.
			return (IVersion[]) versions.clone();
		} catch (Throwable t) {throw rethrow(t);}
	}

	public ContentType getType()
	{
		return type;
	}

	/** rethrows the given throwable without declaring it */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
