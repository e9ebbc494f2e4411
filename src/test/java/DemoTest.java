import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * Demo mode with a play limit of 2: each start counts one play in war_2 when a game is chosen, the
 * third start's Play shows the expired screen, whose select leaves through the demo URL.
 */
public class DemoTest
{
	static final String URL = "http://127.0.0.1/upgrade";

	/** Starts War in demo mode (MicroEmulator keeps the first start's record stores) and chooses Play. */
	static void startAndPlay() throws Exception
	{
		Emulator.display = null;
		Emulator.start( "Glu-Demo-Enabled: true", "Glu-Demo-URL: " + URL, "Glu-Demo-Play-Limit: 2" );
		assertTrue( "sound prompt", Emulator.waitFor( () -> Emulator.state() == 24, 10000 ) );
		for ( int i = 0; i < 30 && Emulator.state() != 18; i++ )
			Emulator.key( Emulator.FIRE );
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
	}

	@Test
	public void thirdPlayShowsExpiredScreenAndLeavesThroughDemoUrl() throws Exception
	{
		for ( int left = 1; left >= 0; left-- )
		{
			startAndPlay();
			assertEquals( "demo info", 25, Emulator.state() );
			Emulator.key( Emulator.FIRE );
			Emulator.key( Emulator.FIRE );
			assertEquals( 35, Emulator.state() );
			Emulator.key( Emulator.FIRE );
			assertEquals( left, Emulator.get( "GameMain", "demoPlaysLeft" ) );
			MIDletBridge.getMIDletAccess().destroyApp( true );
		}
		startAndPlay();
		assertEquals( "demo expired", 27, Emulator.state() );
		StringBuffer opened = new StringBuffer();
		Message.addListener( ( level, title, text, e ) -> opened.append( text ) );
		Emulator.key( Emulator.FIRE );
		assertTrue( "demo URL opened", Emulator.waitFor( () -> opened.indexOf( URL ) >= 0, 5000 ) );
	}
}
