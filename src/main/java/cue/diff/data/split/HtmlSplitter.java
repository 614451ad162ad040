package cue.diff.data.split;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits HTML into tags and sentences: "<" and ">" are pieces of their own, all between them is
 * one piece, and the text between tags is cut after ".", "!" or "?"; the white space that follows
 * such a sentence is a piece of its own. The pieces put together give the content back.
 */
public class HtmlSplitter extends SplittingAlgorithm {

	public String[] split( String str ) {

		final List pieces = new ArrayList();
		final int n = str.length();
		int i = 0;

		while( i < n ) {
			int end;
			if( str.charAt( i ) == '<' ) {
				pieces.add( "<" );
				// The increment skips the "<", so the tag text starts after it; with no ">" left,
				// the rest of the input is tag text and no ">" piece follows.
				end = str.indexOf( '>', ++i );
				if( end == -1 ) {
					end = n;
				}
				// "<>" gives no empty piece between its brackets.
				if( end > i ) {
					pieces.add( str.substring( i, end ) );
				}
				if( end < n ) {
					pieces.add( ">" );
					++end;
				}
			} else {
				end = i;
				while( end < n && str.charAt( end ) != '<' ) {
					// The post-increment keeps the mark in its sentence: "One. Two" gives "One."
					// and then " ".
					if( ".!?".indexOf( str.charAt( end++ ) ) != -1 ) {
						break;
					}
				}
				pieces.add( str.substring( i, end ) );
				i = end;
				// Only white space right after a sentence becomes a piece of its own; text before
				// a tag keeps its trailing spaces.
				while( end < n && Character.isWhitespace( str.charAt( end ) ) ) {
					++end;
				}
				if( end > i ) {
					pieces.add( str.substring( i, end ) );
				}
			}
			i = end;
		}

		return (String[]) pieces.toArray( new String[pieces.size()] );

	}

}
