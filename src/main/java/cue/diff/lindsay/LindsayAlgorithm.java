/*
 * Builds a diff by anchoring on elements that occur exactly once in each sequence, then extending
 * each anchor forward and backward over runs of equal elements. A symbol table counts occurrences
 * on each side and remembers the last position, which for a unique element is its only position.
 */
package cue.diff.lindsay;

import cue.diff.BasicDiff;
import cue.diff.Diff;
import cue.diff.DiffAlgorithm;

import java.util.HashMap;

public class LindsayAlgorithm implements DiffAlgorithm {

	public LindsayAlgorithm() {}

	/**
	 * Returns an object that describes similarities between its two argument sequences
	 */
	public Diff createDiff( Object[] s0, Object[] s1 ) {

		final int n0 = s0.length;
		final int n1 = s1.length;

		final BasicDiff diff = new BasicDiff( n0, n1 );
		final SymbolTable table = new SymbolTable();

		table.note( s0, 0 );
		table.note( s1, 1 );
		
		for( int i = 0 ; i < n0 ; ++i ) {
			
			// Never null here, since every element of s0 was noted.
			final Symbol s = table.get( s0[i] );

			// Skipping elements already matched avoids redoing a run found from an earlier anchor.
			if( s.isUnambiguousMatch() && diff.firstToSecond( i ) == Diff.NO_CORRESPONDENCE ) {
				
				final int p0 = s.index[0];
				final int p1 = s.index[1];
				diff.setCorrespondence( p0, p1 );

				int j0 = p0;
				int j1 = p1;
				// For s0 = [a,x,b] and s1 = [a,x,c] with a unique on each side, the anchor 0↔0
				// extends to 1↔1 and stops at b versus c.
				while( ++j0 < n0 &&
					   ++j1 < n1 &&
					   s0[j0].equals( s1[j1] ) ) {

					diff.setCorrespondence( j0, j1 );

				}
								   
				j0 = p0;
				j1 = p1;
				// Extends backward from the anchor the same way, stopping at index 0 or at the
				// first unequal pair.
				while( --j0 >= 0 &&
					   --j1 >= 0 &&
					   s0[j0].equals( s1[j1] ) ) {

					diff.setCorrespondence( j0, j1 );

				}
								   
			}

		}
		   
		return diff;

	}

	private static class SymbolTable {
		
		SymbolTable() {}

		HashMap symbols = new HashMap();

		void note( Object[] array, int which ) {
			for( int i = 0 ; i < array.length ; ++i ) {
				note( array[i], which, i );
			}
		}

		/**
		 * Elements are keyed by equals and hashCode, so equal objects share one Symbol.
		 */
		void note( Object what, int which, int where ) {
			Symbol s = (Symbol) symbols.get( what );

			if( s == null ) {
				s = new Symbol();
				symbols.put( what, s );
			}

			s.note( which, where );
		}

		Symbol get( Object what ) {
			return (Symbol)symbols.get( what );
		}

	}

	private static class Symbol {

		int[] count;
		int[] index;

		Symbol() {
			count = new int[2];
			index = new int[2];
		}

		void note( int which, int where ) {
			count[which]++;
			// Keeps the last position seen; this is only meaningful when the count is 1.
			index[which] = where;
		}

		boolean isUnambiguousMatch() {
			// An element is an anchor only if it appears exactly once in each sequence.
			if( count[0] == 1 && count[1] == 1 ) {
				return true;
			} else {
				return false;
			}
		}

	}

}
