package cue.diff.data.split;

/**
 * Splits plain text into its lines, without their line breaks.
 */
public class LineSplitter extends SplittingAlgorithm {

	public String[] split( String str ) {

		// "\r\n" is tried first, so it counts as one break. String.split drops trailing empty
		// strings, so a final break adds no empty line.
		return str.split( "\r\n|\r|\n" );

	}

}
