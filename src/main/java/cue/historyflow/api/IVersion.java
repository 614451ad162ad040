/*
 * Read access to one document version's name, author, date, content and comment.
 */
package cue.historyflow.api;

import java.util.Date;

public interface IVersion {
	public String getName();
	public String getAuthor();
	public Date getDate();
	public String getContent();
	public String getComment();
}
