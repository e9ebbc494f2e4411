/*
 * Starts War once in MicroEmulator and drives its main menu with keys, checking the state id the
 * shell reaches after each step. Because the tests run in name order and share that one run, each
 * test begins at the main menu (state 18) where the previous test left it, with the menu focus
 * still on the last item opened. So each later test presses DOWN only once: from settings (two
 * DOWNs from the top) to instructions, then to about, then to exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The shell's jobs, driven by keys through War's own start, in one emulator run. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ShellTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		Emulator.start();
		assertTrue( "sound prompt", Emulator.waitFor( () -> Emulator.state() == 24, 10000 ) );
		// This first FIRE answers the prompt in state 24; the loop then presses FIRE, at most 30
		// times, until state 18 appears.
		Emulator.key( Emulator.FIRE );
		for ( int i = 0; i < 30 && Emulator.state() != 18; i++ )
			Emulator.key( Emulator.FIRE );
	}

	@Test
	public void a_bootReachesMainMenu() throws Exception
	{
		assertEquals( 18, Emulator.state() );
	}

	@Test
	public void b_settingsToggleSoundAndSaveOnLeaving() throws Exception
	{
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( 19, Emulator.state() );
		boolean before = ( Boolean )Emulator.get( "PlatformBridge", "enabled" );
		Emulator.key( Emulator.FIRE );
		assertNotEquals( before, Emulator.get( "PlatformBridge", "enabled" ) );
		// SOFT2 leaves settings, and the next assertion shows that leaving stores the settings in
		// the record store war_0.
		Emulator.key( Emulator.SOFT2 );
		assertEquals( 18, Emulator.state() );
		assertTrue( "war_0 written", java.util.Arrays.asList( javax.microedition.rms.RecordStore.listRecordStores() ).contains( "war_0" ) );
	}

	@Test
	public void ba_aKeyReleasedBeforeTheNextFrameStillCounts() throws Exception
	{
		int focus = focus();
		// Press and release come with no wait between them, so both can arrive before the next
		// frame, and the move must still count.
		Emulator.display.keyPressed( Emulator.DOWN );
		Emulator.display.keyReleased( Emulator.DOWN );
		assertTrue( Emulator.waitFor( () -> focus() == focus + 1, 1000 ) );
		Emulator.key( Emulator.UP );
		assertEquals( focus, focus() );
	}

	/** The main menu's focused item. */
	private static int focus() throws Exception
	{
		// Element 3 of the int array at position 1 of currentForm holds the focus index.
		return ( ( int[] )( ( Object[] )Emulator.get( "GameFlow", "currentForm" ) )[1] )[3];
	}

	@Test
	public void c_instructionsOpenEachPageAndComeBack() throws Exception
	{
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( 21, Emulator.state() );
		int[] pages = { 38, 37, 39, 40, 41 };
		for ( int i = 0; i < pages.length; i++ )
		{
			if ( i > 0 )
				Emulator.key( Emulator.DOWN );
			Emulator.key( Emulator.FIRE );
			assertEquals( pages[i], Emulator.state() );
			Emulator.key( Emulator.SOFT2 );
			assertEquals( 21, Emulator.state() );
		}
		Emulator.key( Emulator.SOFT2 );
		assertEquals( 18, Emulator.state() );
	}

	@Test
	public void d_aboutShowsTheVersion() throws Exception
	{
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( 22, Emulator.state() );
		String text = ( String )( ( Object[] )Emulator.get( "GameEngine", "itemObjects" ) )[0];
		assertTrue( text, text.contains( "1.0.0" ) );
		Emulator.key( Emulator.SOFT2 );
		assertEquals( 18, Emulator.state() );
	}

	@Test
	public void e_exitAsksThenEndsTheMidlet() throws Exception
	{
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( 24, Emulator.state() );
		// DOWN then FIRE picks the prompt's second choice, and the MIDlet should then end.
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertTrue( Emulator.waitFor( () -> !( MIDletBridge.getCurrentMIDlet().getClass().getName().equals( "War" ) ), 5000 ) );
	}
}
