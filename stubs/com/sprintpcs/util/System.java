// Stand-in for the Sprint handset API's System (no registry serves it), written from SoundPlayer's
// call: the handset opens the exit URI after the MIDlet ends; here the URI is kept and printed.
package com.sprintpcs.util;

public class System
{
	private static String exitURI;

	public static void setExitURI( String uri )
	{
		exitURI = uri;
		java.lang.System.out.println( "exit URI: " + uri );
	}
}
