package cue.diff;

/**
 * A mapping between indices in two sequences. Describes what elements from one sequence
 * correspond to which elements in another sequence, if any.
 */
public interface Diff {

	/**
	 * A flag value denoting that a given element has no corresponding partner.
	 */
	public static final int NO_CORRESPONDENCE = -1;

	/**
	 * Returns the index of the corresponding element from the right-hand side.
	 * 
	 * @param indexInFirst
	 * 		the index of an element from the left-hand side. Must be smaller than the
	 * 		size of the left-hand side.
	 * @return
	 * 		the index of a corresponding element on the right-hand side, or {@linkplain #NO_CORRESPONDENCE}
	 * 		if no equivalent element from the RHS exists.
	 */
	public int firstToSecond( final int indexInFirst );
	
	/**
	 * Returns the index of the corresponding element from the left-hand side.
	 * 
	 * @param indexInSecond
	 * 		the index of an element from the right-hand side. Must be smaller than the
	 * 		size of the right-hand side.
	 * @return
	 * 		the index of a corresponding element on the left-hand side, or {@linkplain #NO_CORRESPONDENCE}
	 * 		if no equivalent element from the LHS exists.
	 */
	public int secondToFirst( final int indexInSecond );
	
}
