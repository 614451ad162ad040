/*
 * Contract for building a Diff that maps indices between two object arrays.
 */
package cue.diff;

public interface DiffAlgorithm {

	public Diff createDiff( Object[] s0, Object[] s1 );
	
}
