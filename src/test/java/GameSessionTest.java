import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * A single-player game with the tutorial on, in one emulator run: tutorial popups, the pause menu,
 * and the save at the turn change restored by "continue". The cheat keys (status map, 7 8 9, then
 * 4) end the human's first turn without touch input.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameSessionTest
{
	static int get( String className, String field ) throws Exception
	{
		return ( ( Integer )Emulator.get( className, field ) ).intValue();
	}

	static boolean placing() throws Exception
	{
		return Emulator.screen() == 142 || Emulator.screen() == 150;
	}

	/** Owners and armies of every territory, the current player, objectives and cards. */
	static String snapshot() throws Exception
	{
		Object game = Emulator.get( "GameState", "instance" );
		StringBuilder s = new StringBuilder( "player " + get( "GameEngine", "currentPlayer" ) );
		for ( Object t : ( Object[] )Emulator.member( Emulator.member( game, "units" ), "units" ) )
			s.append( ' ' ).append( Emulator.member( t, "typeIndex" ) ).append( '/' ).append( Emulator.member( t, "health" ) );
		s.append( " objectives " ).append( java.util.Arrays.toString( ( int[] )Emulator.member( game, "offsets" ) ) );
		s.append( " cards " ).append( java.util.Arrays.deepToString( ( int[][] )Emulator.member( game, "levels" ) ) );
		return s.toString();
	}

	@BeforeClass
	public static void newGameWithTutorial() throws Exception
	{
		Emulator.start( "Glu-Cheats-Enable: true" );
		assertTrue( "sound prompt", Emulator.waitFor( () -> get( "GameFlow", "state" ) == 24, 10000 ) );
		for ( int i = 0; i < 30 && get( "GameFlow", "state" ) != 18; i++ )
			Emulator.key( Emulator.FIRE );
		Emulator.key( Emulator.FIRE );
		assertEquals( 36, get( "GameFlow", "state" ) );
		// second row: tutorial on
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.RIGHT );
		Emulator.key( Emulator.FIRE );
		Emulator.key( Emulator.FIRE );
	}

	@Test
	public void a_tutorialPopupsOnFirstUse() throws Exception
	{
		StringBuilder seen = new StringBuilder( " " );
		for ( int i = 0; i < 30 && !placing(); i++ )
		{
			Emulator.waitFor( () -> Emulator.screen() != 100 && Emulator.screen() != 117, 5000 );
			seen.append( Emulator.screen() ).append( ' ' );
			Emulator.key( Emulator.FIRE );
		}
		assertTrue( "placement", placing() );
		assertTrue( "welcome" + seen, seen.indexOf( " 164 " ) >= 0 );
		assertTrue( "welcome marked as seen", ( ( boolean[] )Emulator.get( "Flags", "flags" ) )[0] );
	}

	@Test
	public void b_menuKeyPausesAndResumes() throws Exception
	{
		int inGame = Emulator.screen();
		Emulator.key( Emulator.SOFT2 );
		assertEquals( "pause menu", 23, get( "GameFlow", "state" ) );
		// settings open and come back to the pause menu
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( 19, get( "GameFlow", "state" ) );
		Emulator.key( Emulator.SOFT2 );
		assertEquals( 23, get( "GameFlow", "state" ) );
		Emulator.key( Emulator.UP );
		Emulator.key( Emulator.FIRE );
		assertEquals( "resumed", inGame, Emulator.screen() );
		assertFalse( ( Boolean )Emulator.get( "GameEngine", "isPaused" ) );
	}

	@Test
	public void c_saveAtTurnChangeAndContinue() throws Exception
	{
		boolean[] flags = ( boolean[] )Emulator.get( "Flags", "flags" );
		assertFalse( "status map not used yet", flags[2] );
		// the first look at the status map explains it
		Emulator.key( '0' );
		assertTrue( Emulator.waitFor( () -> Emulator.screen() == 170, 3000 ) );
		assertTrue( "status map marked as seen", flags[2] );
		for ( int i = 0; i < 5 && Emulator.screen() != 141; i++ )
			Emulator.key( Emulator.FIRE );
		assertEquals( 141, Emulator.screen() );
		// the arrows scroll the status map within its art's size
		for ( int i = 0; i < 8; i++ )
			Emulator.key( Emulator.DOWN );
		int scroll = get( "GameEngine", "animTick" );
		assertTrue( "map scroll " + scroll, scroll > 0 && scroll < get( "GameEngine", "barHeight" ) );
		// cheats on the status map: 7 8 9 opens the cheat strip, 4 ends the attack round
		Emulator.key( '7' );
		Emulator.key( '8' );
		Emulator.key( '9' );
		Emulator.key( '4' );
		for ( int i = 0; i < 10 && Emulator.screen() != 195; i++ )
			Emulator.key( Emulator.FIRE );
		assertEquals( "saving", 195, Emulator.screen() );
		String saved = snapshot();
		assertEquals( "next player", 1, get( "GameEngine", "currentPlayer" ) );

		// pause, "main menu", yes
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Thread.sleep( 300 );
		assertEquals( 23, get( "GameFlow", "state" ) );
		for ( int i = 0; i < 3; i++ )
			Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( 24, get( "GameFlow", "state" ) );
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( 18, get( "GameFlow", "state" ) );

		// Play offers new / continue
		Emulator.key( Emulator.FIRE );
		assertEquals( 43, get( "GameFlow", "state" ) );
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertTrue( "restored", Emulator.waitFor( () -> get( "GameFlow", "state" ) != 100, 20000 ) );
		assertEquals( saved, snapshot() );
		assertTrue( "tutorial flags restored", ( ( boolean[] )Emulator.get( "Flags", "flags" ) )[2] );
	}
}
