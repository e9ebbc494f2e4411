/*
 * Plays sounds by id through the com.sprintpcs.media Clip and Player classes. Unless
 * GameMain.createPlayerEveryTime is set, onRouteStart builds a clip once and keeps it in a
 * Hashtable keyed by id. onRouteEnd stops playback and plays the cached clip, building one when
 * none is cached.
 */
import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class SoundPlayer extends PlatformBridge
{
	private static Hashtable clips;
	
	private static Clip createClip( int soundId )
	{
		Clip clip = null;
		String mimeType;
		// Ids whose masked top bits equal this value load as QCELP audio; all others load as MIDI.
		if ( ( soundId & 0x1F000000 ) == 234881024 )
			mimeType = "audio/vnd.qcelp";
		else
			mimeType = "audio/midi";
		
		try
		{
			// Any failure in loading or building the clip leaves null.
			byte[] data = Strings.loadBytes( soundId );
			clip = new Clip( data, mimeType, 1, 0 );
		}
		catch ( Exception e )
		{
		}
		
		return clip;
	}
	
	public final void onRouteStart( int soundId )
	{
		if ( GameMain.createPlayerEveryTime )
			return;
		
		if ( soundId != 0 )
		{
			if ( clips == null )
				clips = new Hashtable();
			
			Integer key = new Integer( soundId );
			if ( clips.get( key ) == null )
			{
				Clip clip = createClip( soundId );
				if ( clip != null )
					clips.put( key, clip );
				
				// Runs whether or not the clip was built, once per id that was not yet cached.
				Strings.uncache( soundId );
			}
		}
	}
	
	public final void onRouteEnd( int soundId )
	{
		if ( !enabled )
			return;
		
		if ( soundId == 0 )
			return;
		
		int i = soundId;
		if ( !enabled )
			return;
		if ( soundId == 0 )
			return;
		
		// Stops whatever is playing before the new clip starts.
		Player.stop();
		
		Object clip = null;
		if ( !GameMain.createPlayerEveryTime )
		{
			if ( clips != null )
				clip = ( Clip )clips.get( new Integer( i ) );
		}
		if ( clip == null )
			clip = createClip( i );
		
		Player.play( ( Clip )clip, 0 );
	}
	
	public final void onPause()
	{
		Player.stop();
	}
	
	public final void onResume()
	{
		if ( clips == null )
			return;
		
		// Drops this one cached id, so its next play builds a fresh clip.
		clips.remove( new Integer( 184549772 ) );
	}
	
	public final void onShowAlert( MIDlet midlet, String uri )
	{
		try
		{
			// The exit URI is set before the MIDlet is destroyed; exceptions are ignored.
			com.sprintpcs.util.System.setExitURI( uri );
			midlet.notifyDestroyed();
		}
		catch ( Exception e )
		{
		}
	}
}
