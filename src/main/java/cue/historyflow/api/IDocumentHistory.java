package cue.historyflow.api;

/**
 * Read-only view of a document and its versions.
 */
public interface IDocumentHistory
{
	/** return a representative name for this document */
	public String getName();

	/** return a textual description of this document's source */
	public String getSource();

	/** get the array of document versions in this history */
	public IVersion[] getVersions();

	/** get the content type of the document */
	public ContentType getType();
}
