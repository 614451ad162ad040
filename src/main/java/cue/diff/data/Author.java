/*
 * Tracks one edit author: a name, a revision count, a screen rectangle and a hue. Authors with no
 * name or an IP-like name count as anonymous. They can be ordered by name ignoring case, or by
 * revision count with the largest first.
 */
package cue.diff.data;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Represents an author of an edit.
 */
public class Author implements Comparable, Serializable {

	private String _name;
	private int revisionCount;
	private Rectangle screenRect;
	private float hue;

	public Author( String name ) {

		_name = name;
		revisionCount = 0;
		screenRect = new Rectangle();

	}
	
	private static final Pattern IP = Pattern.compile( "^\\d+(\\.\\d+){3}$" );
	
	public static boolean isAnonymous( String name ) {
		
		// Null and empty names count as anonymous, as well as IP-shaped ones.
		return name == null || name.length() == 0 || IP.matcher( name ).matches();

	}
	
	public boolean isAnonymous() {
		
		return isAnonymous( _name );
		
	}

	public int getNumRevisions() {

		return revisionCount;

	}

	public String getName() {

		return _name;

	}
	
	public void addRevision() {
		
		revisionCount += 1;
		
	}

	/**
	 * Throws ClassCastException if the argument is not an Author, and NullPointerException if
	 * either name is null.
	 */
	public int compareTo( Object anotherAuthor ) {

		return _name.compareToIgnoreCase( ((Author) anotherAuthor)._name );

	}
	
	public void setBounds( int x, int y, int width, int height ) {

		screenRect.setBounds( x, y, width, height );
		
	}
	
	public Rectangle getBounds() {

		// Returns a copy, so callers cannot move the stored rectangle.
		return new Rectangle( screenRect );
		
	}
	
	private static class RevisionComparator implements Comparator {

		RevisionComparator() {
			
		}
		
		/**
		 * An author a with 7 revisions and b with 3 gives 3 - 7 = -4, so a sorts first.
		 */
		public int compare(Object a, Object b) {
			
			final int aI = ((Author)a).getNumRevisions();
			final int bI = ((Author)b).getNumRevisions();
			
			/*
			 * For revisions, compare so that Authors with the larger number of revisions come first.
			 */
			return bI - aI;
			
		}
		
	}
	
	public static Comparator getRevisionComparator() {
		
		return new RevisionComparator();
		
	}

	public float getHue() {
	
		return hue;
	
	}

	public void setHue( float hue ) {
	
		this.hue = hue;
	
	}

}
