package cue.diff.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Uniquifies strings as they are loaded, so that any two strings known to be equivalent
 * are physically the same memory object. This lets Strings be compared with ==.
 */
class StringPool {

	/**
	 * Each key maps to itself, and the first instance stored is the one handed back for every
	 * equal string.
	 */
	private final Map stringPool;
	
	public StringPool() {
		
		stringPool = new HashMap();
		
	}

	public String getString( String string ) {

		String result = (String)stringPool.get( string );

		// A null argument would throw in a HashMap only on hashing; here a null key is simply
		// stored and returned.
		if( result == null ) {
			stringPool.put( string, string );
			result = string;
		}

		return result;

	}
	
}
