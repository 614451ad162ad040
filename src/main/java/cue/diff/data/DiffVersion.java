/*
 * Pairs a version with its tokens and their summed character length; the token array is cloned, so
 * later changes to the caller's array do not show here.
 */
package cue.diff.data;

import cue.historyflow.api.IVersion;

public class DiffVersion {

	public final IVersion       version;
	public final Token[] tokens;
	public final int     length;

	public DiffVersion( IVersion version, Token[] tokens, int length ) {
		this.version = version;
		this.tokens = tokens.clone();
		this.length = length;
	}

	public String toString() {
		return new StringBuffer( "DiffVersion " ).append( version.getDate() ).toString();
	}

}
