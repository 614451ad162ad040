/*
 * Mutable IVersion whose strings default to "" and whose date stays null until set. Dates are
 * cloned on the way in and out, so callers cannot change the stored date. Equality accepts any
 * IVersion and compares comment, name, date and content but not author, and hashCode combines the
 * same four fields, so equal VersionImpls hash alike.
 */
package cue.historyflow.api.impl;

import cue.historyflow.api.IVersion;
import cue.historyflow.util.HashCodeUtil;

import java.io.Serializable;
import java.util.Date;

public class VersionImpl implements Serializable, IVersion {
	
	public VersionImpl() {
	
	}
	
	/**
	 * Copying through the setters turns a null author into "" and clones the date, which must be
	 * non-null here.
	 */
	public VersionImpl(IVersion v) {
		setName(v.getName());
		setAuthor(v.getAuthor());
		setComment(v.getComment());
		setContent(v.getContent());
		setDate(v.getDate());
	}
	
	/* do these object represent the same (or equal) Object? */
	static boolean same(final Object a, final Object b)
	{
		// Two nulls count as equal, while a null and a non-null do not.
		return a == b || (a != null && a.equals(b));
	}
	
	/* instance data */
	private static final long serialVersionUID = 3531227230404140657L;
	private String name = "", author = "";
	private Date date;
	private String content = "";
	private String comment = "";
	
	public void setName(final String name) { 
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	/** setAuthor requires a value; use "" if author is unknown or irrelevant */ 
	public void setAuthor(String author) { 
		if (author == null) author = "";
		this.author = author;
	}                           
	public String getAuthor() {
		return author;
	}
	
	public void setDate(final Date date) {
		this.date = (Date) date.clone();
	}
	public Date getDate() {
		return (Date) date.clone();
	}
	
	public void setContent(final String content) { 
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	
	public void setComment(final String comment) { 
		this.comment = comment;
	}
	public String getComment() {
		return comment;
	}
	
	public boolean equals(final Object o)
	{
		if (o == null) return false;
		if (o == this) return true;
		if (!(o instanceof IVersion)) return false;
		IVersion v = (IVersion) o;
		if (same(comment, v.getComment())
				&& same(name, v.getName())
				&& same(date, v.getDate()) 
				&& same(content, v.getContent()))
			return true;
		return false;
	}
	
	/* Forced by overriding equals; implement as per Joshua Bloch's "Effective Java" */
	public int hashCode()
	{
		int result = 23;
		result = HashCodeUtil.hash(result, comment);
		result = HashCodeUtil.hash(result, name);
		result = HashCodeUtil.hash(result, date);
		result = HashCodeUtil.hash(result, content);
		return result;
	}
	
	public String toString() {
		// Shows the content's length rather than the content itself.
		return "Version[Date="+date+" Author=\""+author+"\" Name=\""+name+"\" Comment=\""+comment+"\" + Content length="+(content == null ? 0 : content.length())+"]";
	}
}
