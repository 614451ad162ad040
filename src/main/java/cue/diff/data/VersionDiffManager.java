/*
 * Splits every version of a document history into tokens and diffs each version against the next.
 * It also records, for each distinct string, the first version that contains it. The constructor
 * does all of this up front; getDiffToNext and getFirstUse then only look up the stored results.
 * Strings are pooled, so equal sentences share one instance.
 */
package cue.diff.data;

import cue.diff.Diff;
import cue.diff.DiffAlgorithm;
import cue.diff.data.split.SplittingAlgorithm;
import cue.diff.lindsay.LindsayAlgorithm;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IVersion;

import java.util.HashMap;
import java.util.Map;

public class VersionDiffManager {

	/**
	 * Shared by all managers; LindsayAlgorithm keeps no per-call fields.
	 */
	private static final DiffAlgorithm diffMaker = new LindsayAlgorithm();

	public final DiffVersion[] diffVersions;

	private final StringPool stringPool = new StringPool();
	/**
	 * Keyed by the earlier DiffVersion of each adjacent pair, so the last version has no entry.
	 */
	private final Map        diffTable = new HashMap();
	/**
	 * Maps a pooled string to the index of the earliest version containing it.
	 */
	private final Map        firstUseTable = new HashMap();

	public VersionDiffManager( IDocumentHistory history ) {

		final IVersion[] versions = history.getVersions();
		final SplittingAlgorithm splitter = SplittingAlgorithm.getSplittingAlgorithm( history.getType() );
		
		diffVersions = new DiffVersion[versions.length];

		String[] sentences;

		// Version 0 is split before the loop, so iteration 0 tokenizes it without building a diff.
		if( versions.length > 0 ) {
			sentences = splitter.split( versions[0].getContent() );
		} else {
			sentences = new String[0];
		}

		for( int i = 0 ; i < versions.length ; ++i ) {

			String[] newSentences;

			if( i > 0 ) {
				newSentences = splitter.split( versions[i].getContent() );
				diffTable.put( diffVersions[i-1],
							   diffMaker.createDiff( sentences, newSentences ) );
				sentences = newSentences;
			} 

			final Token[] tokens = new Token[sentences.length];
			int totalLength = 0;
			final Integer indexObject = new Integer( i );

			for( int j = 0 ; j < sentences.length ; ++j ) {
				// Start offsets accumulate: sentences of lengths 4 and 6 start at 0 and 4, giving
				// a total of 10.
				final String string = stringPool.getString( sentences[j] );
				tokens[j] = new Token( string, totalLength );
				totalLength += string.length();
				// Versions are visited in order, so keeping only the first put records the
				// earliest version.
				if( ! firstUseTable.containsKey( string ) ) {
					firstUseTable.put( string, indexObject );
				}
			}

			diffVersions[i] = new DiffVersion( versions[i], tokens, totalLength );

		}

	}

	public DiffVersion getFirstUse( Token t ) {
		final Integer integer = (Integer) firstUseTable.get( t.string );
		if( integer != null ) {
			return diffVersions[ integer.intValue() ];
		} else {
			// Reached only for a token whose string never appeared in this history.
			throw new RuntimeException( new StringBuffer( "No first use for token " ).append( t ).toString() );
		}
	}

	public Diff getDiffToNext( DiffVersion v ) {
		// Returns null for the last version or for a DiffVersion from another manager.
		return (Diff)diffTable.get( v );
	}
	
}
