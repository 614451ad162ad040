/*
 * Snapshot of a document history. The versions array is cloned on construction and on every
 * getVersions call, so neither the caller's array nor a returned one can change the stored order,
 * while the IVersion objects themselves are shared. The copy constructor reads each getter of
 * another history once, so later calls do not reach the source's getters.
 */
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
		this.name = name;
		this.source = source;
		this.versions = versions.clone();
		this.type = type;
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
		return versions.clone();
	}

	public ContentType getType()
	{
		return type;
	}
}
