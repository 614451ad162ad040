/*
 * Supplies a document history, using stored preferences and a progress display.
 */
package cue.historyflow.api;

public interface IHistoryProvider
{
	public IDocumentHistory getHistory(IPreferences prefs, IProgressDisplay progress)
	throws DocumentProviderException;
	public String getActionText();
}
