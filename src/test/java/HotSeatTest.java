import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Two humans and one computer player on one phone: each human sees only his own objective, the
 * end of a human's turn shows the hand-over summary before the next human plays, and the second
 * human's win ends the game as his and comes back to the main menu. The cheat keys (status map,
 * 7 8 9, then 4 or 1) end the first turn and win the second without touch input.
 */
public class HotSeatTest
{
	static int get( String className, String field ) throws Exception
	{
		return ( ( Integer )Emulator.get( className, field ) ).intValue();
	}

	static boolean revealed() throws Exception
	{
		return ( ( Boolean )Emulator.get( "GameEngine", "objectiveRevealed" ) ).booleanValue();
	}

	@Test
	public void objectivesAndTurnsHandOverBetweenHumans() throws Exception
	{
		Emulator.start( "Glu-Cheats-Enable: true" );
		assertTrue( "sound prompt", Emulator.waitFor( () -> get( "GameFlow", "state" ) == 24, 10000 ) );
		for ( int i = 0; i < 30 && get( "GameFlow", "state" ) != 18; i++ )
			Emulator.key( Emulator.FIRE );
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( "multiplayer set-up", 45, get( "GameFlow", "state" ) );
		// the first human takes the next army, as shown to him
		Emulator.key( Emulator.FIRE );
		Emulator.key( Emulator.RIGHT );
		Thread.sleep( 1500 );
		Emulator.key( Emulator.FIRE );
		assertEquals( "army picked", ( ( int[] )Emulator.get( "GameEngine", "keyOrder" ) )[1], ( ( int[] )Emulator.member( Emulator.get( "GameState", "instance" ), "cooldowns" ) )[0] );
		for ( int i = 0; i < 10 && get( "GameFlow", "state" ) < 100; i++ )
			Emulator.key( Emulator.FIRE );
		assertTrue( "objectives", Emulator.waitFor( () -> Emulator.screen() == 140, 20000 ) );

		// each human's objective stays hidden until he confirms, then the phone passes on
		for ( int human = 0; human < 2; human++ )
		{
			assertEquals( human, get( "GameEngine", "objectiveIndex" ) );
			assertFalse( "hidden from the others", revealed() );
			for ( int i = 0; i < 3 && !revealed(); i++ )
				Emulator.key( Emulator.FIRE );
			assertTrue( "shown to its owner", revealed() );
			Emulator.key( Emulator.FIRE );
		}
		assertTrue( "past the objectives", Emulator.waitFor( () -> Emulator.screen() != 140, 3000 ) );

		for ( int i = 0; i < 20 && Emulator.screen() != 147 && Emulator.screen() != 142 && Emulator.screen() != 150; i++ )
		{
			Emulator.waitFor( () -> Emulator.screen() != 117, 3000 );
			Emulator.key( Emulator.FIRE );
		}
		assertEquals( 0, get( "GameEngine", "currentPlayer" ) );
		Emulator.key( '0' );
		Emulator.key( '7' );
		Emulator.key( '8' );
		Emulator.key( '9' );
		Emulator.key( '4' );
		for ( int i = 0; i < 10 && Emulator.screen() != 196; i++ )
			Emulator.key( Emulator.FIRE );
		assertEquals( "turn summary for the hand-over", 196, Emulator.screen() );
		Emulator.key( Emulator.FIRE );
		assertTrue( "the second human plays", Emulator.waitFor( () -> get( "GameEngine", "currentPlayer" ) == 1 && Emulator.screen() != 117 && Emulator.screen() != 195, 5000 ) );
		int[] types = ( int[] )Emulator.member( Emulator.get( "GameState", "instance" ), "weights" );
		assertEquals( "human", 0, types[1] );

		for ( int i = 0; i < 10 && Emulator.screen() != 118 && Emulator.screen() != 147 && Emulator.screen() != 142; i++ )
			Emulator.key( Emulator.FIRE );
		Emulator.key( '0' );
		Emulator.key( '1' );
		assertEquals( "game end", 153, Emulator.screen() );
		assertEquals( "the second human's win", 1, get( "GameEngine", "selectedSlot" ) );
		for ( int i = 0; i < 10 && get( "GameFlow", "state" ) != 18; i++ )
		{
			Thread.sleep( 1000 );
			Emulator.key( Emulator.FIRE );
		}
		assertEquals( "main menu", 18, get( "GameFlow", "state" ) );
	}
}
