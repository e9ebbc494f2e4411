// Stand-in for the Sprint handset sound API's Player (no registry serves it), written from
// SoundPlayer's calls: one clip at a time, handed on to MIDP's javax.microedition.media.
package com.sprintpcs.media;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;

public class Player
{
	private static javax.microedition.media.Player current;

	public static synchronized void play( Clip clip, int repeat )
	{
		stop();
		try
		{
			current = Manager.createPlayer( new ByteArrayInputStream( clip.data ), clip.mimeType );
			current.setLoopCount( repeat + 1 );
			current.start();
		}
		catch ( Exception e )
		{
			current = null;
		}
	}

	public static synchronized void stop()
	{
		if ( current == null )
			return;
		try
		{
			current.close();
		}
		catch ( Exception e )
		{
		}
		current = null;
	}
}
