/*
 * Holds one split piece of text, its start offset in the version's concatenated text, and whether
 * it is long enough to display.
 */
package cue.diff.data;

public class Token {

	public final String  string;
	public final int     length;
	public final int     start;
	public final boolean isDisplayable;

	public Token( String string, int start ) {
		this.string = string;
		this.start = start;
		this.length = string.length();
		this.isDisplayable = isDisplayable( string );
	}

	/**
	 * Only strings of three or more characters count as displayable.
	 */
	private static final boolean isDisplayable( String token ) {

		if (token.length() > 2) {
			return true;
		} else {
			return false;
		}
		
	}

}
