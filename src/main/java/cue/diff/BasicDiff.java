package cue.diff;

import java.util.Arrays;

/**
 * An implementation of {@linkplain Diff} that is optimized for lookup from LHS to RHS. The
 * lookups are fast, but the description is potentially wasteful. Other implementations
 * might be preferable for sparser diffs.
 */
public class BasicDiff implements Diff {

	/**
	 * Each entry holds the matched index on the other side, or -1 (NO_CORRESPONDENCE) when there
	 * is none.
	 */
	int[] firstToSecond;
	int[] secondToFirst;
	
	public BasicDiff( int firstLen, int secondLen ) {
		
		firstToSecond = new int[firstLen];
		secondToFirst = new int[secondLen];
		
		// Start with every element unmatched.
		Arrays.fill( firstToSecond, NO_CORRESPONDENCE );
		Arrays.fill( secondToFirst, NO_CORRESPONDENCE );
		
	}
	
	public void setCorrespondence( final int firstIndex, final int secondIndex ) {
		
		// Either index may be NO_CORRESPONDENCE; only the real side is recorded, so a one-sided
		// mapping is allowed.
		if (firstIndex != NO_CORRESPONDENCE) firstToSecond[firstIndex] = secondIndex;
		if (secondIndex != NO_CORRESPONDENCE) secondToFirst[secondIndex] = firstIndex;
		
	}
	
	/**
	 * @see cue.diff.Diff#firstToSecond(int)
	 */
	public int firstToSecond( int indexInFirst ) {
		
		return firstToSecond[indexInFirst];
		
	}

	/**
	 * @see cue.diff.Diff#secondToFirst(int)
	 */
	public int secondToFirst( int indexInSecond ) {

		return secondToFirst[indexInSecond];
		
	}

}
