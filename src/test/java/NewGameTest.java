import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game started from the main menu through War's own start reaches the first placement. */
public class NewGameTest
{
	static Object get( String className, String field ) throws Exception
	{
		return Emulator.get( className, field );
	}

	static int getInt( String className, String field ) throws Exception
	{
		return ( ( Integer )get( className, field ) ).intValue();
	}

	/** A field of an object of the MIDlet's classes. */
	@Test
	public void newGameDealsTheMapAndOpensThePlacement() throws Exception
	{
		Emulator.start();
		assertTrue( "sound prompt", Emulator.waitFor( () -> getInt( "GameFlow", "state" ) == 24, 10000 ) );
		for ( int i = 0; i < 30 && getInt( "GameFlow", "state" ) != 18; i++ )
			Emulator.key( Emulator.FIRE );
		Emulator.key( Emulator.FIRE );
		assertEquals( "new game configuration", 36, getInt( "GameFlow", "state" ) );
		Object game = get( "GameState", "instance" );
		// one computer player fewer than the default 3
		Emulator.key( Emulator.LEFT );
		int opponents = ( ( Integer )Emulator.member( game, "count" ) ).intValue();
		assertEquals( 2, opponents );
		Emulator.key( Emulator.FIRE );
		assertEquals( "choose army", 35, getInt( "GameFlow", "state" ) );
		// the next army, once it has slid in, is the one that plays
		Emulator.key( Emulator.RIGHT );
		Thread.sleep( 1500 );
		Emulator.key( Emulator.FIRE );
		assertEquals( "army picked", ( ( int[] )get( "GameEngine", "keyOrder" ) )[1], ( ( Integer )Emulator.member( get( "GameState", "instance" ), "selected" ) ).intValue() );
		// the objective, the deployment notice and the army summary, then the first placement
		int[] stops = { 140, 152, 160 };
		for ( int i = 0; i < stops.length; i++ )
		{
			int stop = stops[i];
			assertTrue( "state " + stop, Emulator.waitFor( () -> getInt( "GameEngine", "screenId" ) == stop, 20000 ) );
			Emulator.key( Emulator.FIRE );
		}
		// placement on a territory of the player's choice (142), or first in a continent held (150)
		assertTrue( "placement prompt", Emulator.waitFor( () -> getInt( "GameEngine", "screenId" ) == 142 || getInt( "GameEngine", "screenId" ) == 150, 10000 ) );
		assertEquals( "first player", 0, getInt( "GameEngine", "currentPlayer" ) );

		int players = ( ( Integer )Emulator.member( game, "count" ) ).intValue();
		assertEquals( "the human joins the computer players", opponents + 1, players );
		Object[] territories = ( Object[] )Emulator.member( Emulator.member( game, "units" ), "units" );
		assertEquals( 42, territories.length );
		int[] owned = new int[players];
		for ( int i = 0; i < territories.length; i++ )
		{
			int owner = ( ( Integer )Emulator.member( territories[i], "typeIndex" ) ).intValue();
			assertTrue( "owner " + owner, owner >= 0 && owner < players );
			owned[owner]++;
			assertEquals( "one army on each territory", 1, ( ( Integer )Emulator.member( territories[i], "health" ) ).intValue() );
		}
		for ( int p = 0; p < players; p++ )
			assertEquals( "territories of player " + p, 42 / players, owned[p] );
		// reinforcements: half the territories held, at least 3
		assertEquals( Math.max( owned[0] / 2, 3 ), ( ( Integer )Emulator.member( game, "limit" ) ).intValue() );
	}
}
