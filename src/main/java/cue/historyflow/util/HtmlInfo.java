package cue.historyflow.util;

/**
 * Immutable pair of cleaned body markup and document title; either field may be null.
 */
public class HtmlInfo {

	public final String html;
	public final String title;

	/**
	 * Construct an HtmlInfo object from raw html text and a title. No sanity 
	 * checks are performed.
	 * 
	 * @param html The raw html text.
	 * @param title The title of the HTML document.
	 */
	public HtmlInfo(final String html, final String title) {
		this.html = html;
		this.title = title;
	}
}
