// Stand-in for the Samsung handset sound API's AudioClip (no registry serves it), written from
// SamsungClipSound's calls: the clip's bytes are handed on to MIDP's javax.microedition.media.
// Format 3 is the MIDI type in SamsungClipSound; the other formats play as WAV.
package com.samsung.util;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioClip
{
	private final byte[] data;
	private final String mimeType;
	private Player player;

	public AudioClip( int format, byte[] buffer, int offset, int length )
	{
		data = new byte[length];
		java.lang.System.arraycopy( buffer, offset, data, 0, length );
		mimeType = format == 3 ? "audio/midi" : "audio/x-wav";
	}

	public void play( int loops, int volume )
	{
		stop();
		try
		{
			player = Manager.createPlayer( new ByteArrayInputStream( data ), mimeType );
			player.realize();
			player.setLoopCount( loops );
			VolumeControl vc = ( VolumeControl )player.getControl( "VolumeControl" );
			if ( vc != null )
				vc.setLevel( volume * 20 );
			player.start();
		}
		catch ( Exception e )
		{
			player = null;
		}
	}

	public void stop()
	{
		if ( player == null )
			return;
		try
		{
			player.close();
		}
		catch ( Exception e )
		{
		}
		player = null;
	}
}
