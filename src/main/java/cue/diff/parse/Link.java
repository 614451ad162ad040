/*
 * Finds HTML anchor tags in a string with a regular expression and returns each tag's href value
 * and inner text as Link objects, in document order.
 */
package cue.diff.parse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link {

	public String name, url;
	
	/**
	 * Group 1 captures the double-quoted href value and group 2 the inner text; the reluctant
	 * quantifiers stop at the first closing quote and the first closing a tag. Matching is
	 * case-sensitive and '.' does not cross line breaks, so "<A HREF" or a link split over lines
	 * is not found.
	 */
	private static final String linkPatternTemplate = "<\\s*a\\s+.*?href\\s*=\\s*\"(.*?)\".*?>(.*?)<\\s*/a\\s*>";  

	/*  <a  href=url123 otherstuff>link name</a>  */
	
	private static final Pattern linkPattern = Pattern.compile( linkPatternTemplate );   
	
	public Link( String name, String url) {
	
		this.name = name;
		this.url = url;
	
	}

	public static Link[] extractFrom( String input ) {
		
		Matcher m = linkPattern.matcher( input );
		
		ArrayList links = new ArrayList();
		Link l;
		
		while( m.find() ) {
			
			l = new Link( m.group(2), m.group(1) );	//get 1st capturing group(url) and 2nd capturing group(name)
			links.add( l );
		}
		
		return (Link[]) links.toArray( new Link[ links.size() ] );		
	} 

	/**
	 * For the sample, the second link's name is " wow <b>cool</b>", with its nested tag kept, and
	 * its url is test2.com.
	 */
	public static void main(String[] args) {
		
		String test = "bla blah <a href=\"testurl.com\">link-contents</a> blah blah <a href = \"test2.com\" class=\"bug\"> wow <b>cool</b></a> hm";
		
		System.out.println( "Test string: " + test );
		
		Link[] links = Link.extractFrom( test );
		
		System.out.println( "Total links extracted: " + links.length );
		
		for ( int i=0; i<links.length; i++) {
			System.out.println(links[i]);
		}
	}
	
	public String toString() {
		
		return "name=" + name + " and url=" + url; 
		
	}
	
	public String getLinkURL() {
		return url;
	}
}
