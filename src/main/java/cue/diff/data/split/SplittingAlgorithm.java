/*
 * Splits document content into string pieces, choosing the splitter by content type: HTML and
 * plain text each get their own, and any other type raises a RuntimeException.
 */
package cue.diff.data.split;

import cue.historyflow.api.ContentType;

public abstract class SplittingAlgorithm {

	public abstract String[] split( String str );

	public static SplittingAlgorithm getSplittingAlgorithm( ContentType type ) {

		if (type == ContentType.HTML) {
			return new HtmlSplitter();
		} else if( type == ContentType.PLAINTEXT ) {
			return new LineSplitter();
		} else {
			throw new RuntimeException( new StringBuffer( "Unknown type " ).append( type ).toString() );
		}

	}
	
}
