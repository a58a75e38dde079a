package com.zalralix.gator.common;

import com.zalralix.gator.interfaces.RepresentationException;

/** Class to pack strings into Gator format, and unpack them
 *
 * The need for this arises from the desire to include database IDs in the Gator
 * query strings. In order for this to work, the IDs may not contain the
 * characters ":", ";", ",", or "%".
 **/
public class Packer 
{
	// Make sure that these strings do not contain the character which they alias
	private static final String PERCENT0 = "%0" ;
	private static final String PERCENT1 = "%1" ;
	private static final String PERCENT2 = "%2" ;
	private static final String PERCENT3 = "%3" ;
	
	/**
	 * Each reserved character becomes '%' plus one digit. '%' is escaped as well, so unpacking is
	 * unambiguous. Example: "a:b%c" becomes "a%0b%3c".
	 */
	public static String	convertToPacked(
		String input
	) {
		StringBuffer packedBuffer = new StringBuffer() ;
		int count = input.length() ;
		for ( int i=0; i<count; i++ ) {
			char x = input.charAt(i) ;
			switch ( x) {
				case ':':
					packedBuffer.append(PERCENT0) ;
					break ;
				case ';':
					packedBuffer.append(PERCENT1) ;
					break ;
				case ',':
					packedBuffer.append(PERCENT2) ;
					break ;
				case '%':
					packedBuffer.append(PERCENT3) ;
					break ;
				default:
					packedBuffer.append(x) ;
			}
		}
		return packedBuffer.toString() ;
	}
	
	/**
	 * Reverses convertToPacked. '%' followed by anything other than 0 to 3 throws
	 * RepresentationException.
	 */
	public static String	convertFromPacked(
		String input
	) throws
		RepresentationException
	{
		StringBuffer unpackedBuffer = new StringBuffer() ;
		int count = input.length() ;
		int i = 0 ;
		while ( i< count ) {
			char x = input.charAt(i) ;
			if ( x== '%' ) {
				i++ ;
				if ( i>= count ) {
					throw new RepresentationException("Illegal representation") ;
				}
				// Consumes the '%' and the digit after it, so the loop moves forward two
				// characters.
				char y = input.charAt(i++) ;
				switch (y) {
					case '0':
						unpackedBuffer.append(':') ;
						break ;
					case '1':
						unpackedBuffer.append(';') ;
						break ;
					case '2':
						unpackedBuffer.append(',') ;
						break ;
					case '3':
						unpackedBuffer.append('%') ;
						break ;
					default:
						throw new RepresentationException("Illegal representation") ;
				}
			}
			else {
				unpackedBuffer.append(x) ;
				i++ ;
			}
		}
		return unpackedBuffer.toString() ;
	}
}
