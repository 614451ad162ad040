package cue.historyflow.util;

/**
 * Combines field values into a hash code, one field at a time.
 */
public class HashCodeUtil {

	private static final int PRIME = 37;

	/**
	 * Folds the hash of the given object into the seed; a null object counts as 0.
	 */
	public static int hash(int seed, Object o) {
		// Int arithmetic wraps on overflow. Order matters: folding a then b gives another result
		// than b then a.
		return PRIME * seed + (o == null ? 0 : o.hashCode());
	}

	private HashCodeUtil() {}
}
