/*
 * Supplies a fixed one-version HTML history that the plugin manager tests find through a plugin
 * jar's PluginClass entry. getHistory cleans a built-in page with W3CHtmlCleaner, uses the cleaned
 * body as the version content and the title as the history name, and wraps any cleaning failure in
 * DocumentProviderException.
 */
package cue.historyflow.plugin;

import cue.historyflow.api.ContentType;
import cue.historyflow.api.DocumentProviderException;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IHistoryProvider;
import cue.historyflow.api.IPreferences;
import cue.historyflow.api.IProgressDisplay;
import cue.historyflow.api.IVersion;
import cue.historyflow.api.impl.DocumentHistoryImpl;
import cue.historyflow.api.impl.VersionImpl;
import cue.historyflow.util.HtmlInfo;
import cue.historyflow.util.W3CHtmlCleaner;
import cue.historyflow.util.W3cDomException;

import java.util.Date;

/**
 * A provider as a plugin jar names it: one page, cleaned by W3CHtmlCleaner.
 */
public class SampleProvider implements IHistoryProvider {

    public IDocumentHistory getHistory(IPreferences prefs, IProgressDisplay progress)
    throws DocumentProviderException {
        progress.setMessage("Fetching the sample");
        try {
            HtmlInfo page = W3CHtmlCleaner.clean(
                "<html><head><title>Sample</title></head><body><p>One page.</p></body></html>");
            VersionImpl version = new VersionImpl();
            version.setAuthor("Sam");
            version.setDate(new Date(0));
            version.setContent(page.html);
            // The history name is the cleaned page's title, "Sample" here, and its source is the
            // fixed text "sample".
            return new DocumentHistoryImpl(page.title, "sample", new IVersion[] { version },
                ContentType.HTML);
        } catch (W3cDomException e) {
            throw new DocumentProviderException(e);
        }
    }

    public String getActionText() {
        return "Sample provider...";
    }
}
