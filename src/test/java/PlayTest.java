import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game against three computer players through War's own start, in one emulator run. A map
 * territory is chosen as the engine reads a touch (pointerX, pointerY and pointerPressed for one
 * frame); the popups are answered with keys.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class PlayTest
{
	static int base, enemy, summaries;

	static void set( Object o, String field, int value ) throws Exception
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField( field );
		f.setAccessible( true );
		f.setInt( o, value );
	}

	static int get( String className, String field ) throws Exception
	{
		return ( ( Integer )Emulator.get( className, field ) ).intValue();
	}

	static Object game() throws Exception
	{
		return Emulator.get( "GameState", "instance" );
	}

	static int limit() throws Exception
	{
		return ( ( Integer )Emulator.member( game(), "limit" ) ).intValue();
	}

	static Object territory( int i ) throws Exception
	{
		return ( ( Object[] )Emulator.member( Emulator.member( game(), "units" ), "units" ) )[i];
	}

	static int owner( int i ) throws Exception
	{
		return ( ( Integer )Emulator.member( territory( i ), "typeIndex" ) ).intValue();
	}

	static int armies( int i ) throws Exception
	{
		return ( ( Integer )Emulator.member( territory( i ), "health" ) ).intValue();
	}

	/** Where a territory is on the 480-wide screen: its copy of the 480-wide map that wraps. */
	static int screenX( int i ) throws Exception
	{
		int x = ( ( Integer )Emulator.member( territory( i ), "originX" ) ).intValue() - get( "GameEngine", "wheelUnits" );
		return ( x % 480 + 480 ) % 480;
	}

	static int screenY( int i ) throws Exception
	{
		return ( ( Integer )Emulator.member( territory( i ), "originY" ) ).intValue() - get( "GameEngine", "colCounter" );
	}

	static boolean onScreen( int i ) throws Exception
	{
		int x = screenX( i ), y = screenY( i );
		return x > 0 && y > 20 && y < 180; // above the HUD buttons
	}

	/** One touch on a territory, through the phone's touch screen, after scrolling it into view with the arrows. */
	static void tap( int i ) throws Exception
	{
		for ( int k = 0; k < 40 && !onScreen( i ); k++ )
			Emulator.key( screenX( i ) <= 0 ? Emulator.LEFT : screenY( i ) <= 20 ? Emulator.UP : Emulator.DOWN );
		Thread.sleep( 300 );
		int x = screenX( i ), y = screenY( i ), from = Emulator.screen();
		Emulator.display.pointerPressed( x, y );
		Thread.sleep( 120 );
		Emulator.display.pointerReleased( x, y );
		Emulator.waitFor( () -> Emulator.screen() != from, 3000 );
		Thread.sleep( 200 );
	}

	static void await( int... states ) throws Exception
	{
		boolean reached = Emulator.waitFor( () -> {
			for ( int s : states )
				if ( Emulator.screen() == s )
					return true;
			return false;
		}, 30000 );
		assertTrue( "state " + java.util.Arrays.toString( states ) + ", is " + Emulator.screen() + waiting(), reached );
	}

	/** What a state waiting for its animation waits for. */
	static String waiting() throws Exception
	{
		return " (shell " + Emulator.state() + ", dice " + Emulator.get( "GameEngine", "_battleActive" ) + ") for " + Emulator.get( "GameEngine", "defaultState" ) + ", camera target " + Emulator.get( "GameEngine", "cameraX" ) + "," + Emulator.get( "GameEngine", "cameraY" ) + " at " + get( "GameEngine", "wheelUnits" ) + "," + get( "GameEngine", "colCounter" ) + " reached " + Emulator.get( "GameEngine", "isAnimRunning" ) + ", hud " + Emulator.get( "HudPanel", "layoutType" ) + "/" + Emulator.get( "HudPanel", "pendingLayout" );
	}

	/** Places every army to place on the base, or on another own territory once the base is lost: select (118/142), then the popup's two rows; Fire skips a warning (103). */
	static void placeAll() throws Exception
	{
		for ( int i = 0; i < 80 && java.util.Arrays.binarySearch( new int[] { 103, 117, 118, 119, 142, 143, 147, 148, 150, 151 }, Emulator.screen() ) >= 0; i++ )
			placeStep();
	}

	/** One step of a placement: a tap in a selection state, else Fire. */
	static void placeStep() throws Exception
	{
		int s = Emulator.screen();
		if ( s == 118 || s == 142 )
			tap( owner( base ) == 0 ? base : ownOther( false ) ); // the computer players may take the base
		else if ( s == 147 || s == 150 )
			tap( ownOther( true ) );
		else
			Emulator.key( Emulator.FIRE );
	}

	/** A territory of the human's other than the base, one on the screen if there is one; of the continent whose bonus is placed if ofContinent. */
	static int ownOther( boolean ofContinent ) throws Exception
	{
		int at = -1;
		for ( int t = 0; t < 42; t++ )
			if ( owner( t ) == 0 && t != base && ( at == -1 || onScreen( t ) ) && ( !ofContinent || ( ( Byte )Emulator.member( territory( t ), "colorIndex" ) ).intValue() == ( ( Byte )Emulator.member( game(), "stance" ) ).intValue() ) )
				at = t;
		return at;
	}

	@BeforeClass
	public static void newGame() throws Exception
	{
		Emulator.start();
		assertTrue( "sound prompt", Emulator.waitFor( () -> get( "GameFlow", "state" ) == 24, 10000 ) );
		// without sound: this machine has no audio line, and each sound would only try to open one
		Emulator.key( Emulator.RIGHT );
		for ( int i = 0; i < 30 && get( "GameFlow", "state" ) != 18; i++ )
			Emulator.key( Emulator.FIRE );
		for ( int i = 0; i < 3; i++ )
			Emulator.key( Emulator.FIRE );
		int[] stops = { 140, 160 };
		for ( int stop : stops )
		{
			await( stop );
			Emulator.key( Emulator.FIRE );
		}
		// a deal that gives the human a whole continent places its bonus first
		await( 142, 150 );
		for ( int i = 0; i < 60 && Emulator.screen() != 142; i++ )
			placeStep();
		await( 142 );
		// a territory of the human with an enemy neighbour, both on the screen
		for ( int i = 0; i < 42 && base == 0; i++ )
			if ( owner( i ) == 0 && onScreen( i ) )
				for ( int n : ( int[] )Emulator.member( territory( i ), "cachedBounds" ) )
					if ( owner( n ) != 0 && onScreen( n ) && base == 0 )
					{
						base = i;
						enemy = n;
					}
		assertNotEquals( "a base next to an enemy", 0, enemy );
	}

	@Test
	public void a_firstRoundPlacementAndReinforcements() throws Exception
	{
		int before = armies( base ), toPlace = limit();
		placeAll();
		assertEquals( "first round armies on the base", before + toPlace, armies( base ) );
		// the computer players place theirs, then the human's turn: alert, summary, reinforcements
		for ( int i = 0; i < 40 && Emulator.screen() != 118 && Emulator.screen() != 147; i++ )
		{
			if ( Emulator.screen() == 104 || Emulator.screen() == 105 || Emulator.screen() == 101 )
				Emulator.key( Emulator.FIRE );
			Thread.sleep( 300 );
		}
		await( 118, 147 );
		int owned = 0;
		for ( int i = 0; i < 42; i++ )
			if ( owner( i ) == 0 )
				owned++;
		assertTrue( "territories/2, at least 3", limit() >= Math.max( owned / 2, 3 ) );
		before = armies( base );
		toPlace = limit();
		placeAll();
		assertEquals( before + toPlace, armies( base ) );
		await( 107 );
	}

	@Test
	public void b_attackUntilConqueredThenOccupy() throws Exception
	{
		// the weakest enemy neighbour, now that the computer players have placed theirs
		for ( int n : ( int[] )Emulator.member( territory( base ), "cachedBounds" ) )
			if ( owner( n ) != 0 && onScreen( n ) && armies( n ) < armies( enemy ) )
				enemy = n;
		// a round of dice takes some 20 turns of this loop, and the defender may hold out for several
		for ( int i = 0; i < 300 && Emulator.screen() != 114; i++ )
		{
			int s = Emulator.screen();
			if ( s == 107 )
				tap( base );
			else if ( s == 108 )
				tap( enemy );
			else if ( s == 109 || s == 113 )
				Emulator.key( Emulator.FIRE );
			else
				Thread.sleep( 200 );
		}
		await( 114 );
		int before = armies( base );
		assertEquals( "conquered territory emptied", 0, armies( enemy ) );
		Emulator.key( Emulator.FIRE );
		await( 107 );
		int moved = get( "OptionMenu", "chosen" );
		assertTrue( moved >= 1 && moved <= 3 );
		assertEquals( "owner", 0, owner( enemy ) );
		assertEquals( moved, armies( enemy ) );
		assertEquals( before - moved, armies( base ) );
	}

	@Test
	public void c_moveBetweenOwnNeighbours() throws Exception
	{
		Emulator.key( Emulator.SOFT1 );
		await( 120 );
		int from = armies( base ) > 1 ? base : enemy, to = from == base ? enemy : base;
		int a = armies( from ), b = armies( to );
		tap( from );
		await( 121 );
		tap( to );
		await( 122 );
		assertEquals( "movable armies", a - 1, ( ( Integer )Emulator.member( game(), "moveLimit" ) ).intValue() );
		Emulator.key( Emulator.FIRE );
		Emulator.key( Emulator.FIRE );
		await( 120 );
		assertEquals( a + b, armies( from ) + armies( to ) );
		assertTrue( armies( to ) > b );
	}

	@Test
	public void d_cardAfterAConquestAndComputerTurns() throws Exception
	{
		Emulator.key( Emulator.SOFT1 );
		assertEquals( "card dealt to the human", 0, ( ( int[][] )Emulator.member( game(), "grid" ) )[( ( int[][] )Emulator.member( game(), "levels" ) )[0][0]][1] );
		// the computer players play; the human confirms attacks on him and their summaries
		computerTurns( 105, 126 );
		assertTrue( "computer turn summary", summaries > 0 );
		assertEquals( "back to the human, state " + Emulator.screen(), 0, get( "GameEngine", "currentPlayer" ) );
	}

	/** Plays the computer turns until the human's turn reaches one of the states. */
	static void computerTurns( int... stop ) throws Exception
	{
		for ( int i = 0; i < 1000; i++ )
		{
			int s = Emulator.screen();
			if ( get( "GameEngine", "currentPlayer" ) == 0 && java.util.Arrays.binarySearch( stop, s ) >= 0 )
				return;
			if ( s == 138 && Emulator.get( "OptionMenu", "mode" ) != null )
				summaries++;
			if ( s == 138 || s == 145 || s == 104 || ( s == 105 || s == 106 ) && get( "GameEngine", "currentPlayer" ) == 0 )
				Emulator.key( Emulator.FIRE );
			Thread.sleep( 200 );
		}
		await( stop );
	}

	@Test
	public void e_cardExchangeOfThreeAlike() throws Exception
	{
		computerTurns( 118, 147 );
		placeAll();
		await( 107 );
		// three cards of one symbol from the deck into the human's hand
		int[][] deck = ( int[][] )Emulator.member( game(), "grid" ), hands = ( int[][] )Emulator.member( game(), "levels" );
		int[][] cards = ( int[][] )Emulator.get( "GameEngine", "resolveTargetState" );
		int[] set = new int[3];
		for ( int k = 0, n = 0; k < deck.length && n < 3; k++ )
			if ( deck[k][1] == -1 && cards[deck[k][0]][1] == 0 )
				set[n++] = k;
		for ( int n = 0, place = 0; n < 3; place++ )
			if ( hands[0][place] == -1 )
			{
				hands[0][place] = set[n];
				deck[set[n++]][1] = 0;
			}
		// to the move phase, which the alert 104 replaces when nothing can move
		Emulator.key( Emulator.SOFT1 );
		await( 120, 104 );
		if ( Emulator.screen() == 120 )
			Emulator.key( Emulator.SOFT1 );
		computerTurns( 126 );
		assertEquals( "exchange offered", -9, ( ( Byte )Emulator.get( "OptionMenu", "mode" ) ).intValue() );
		int before = limit(), cardsHeld = 0;
		for ( int c : hands[0] )
			cardsHeld += c == -1 ? 0 : 1;
		for ( int i = 0; i < 5 && Emulator.screen() == 126; i++ )
			Emulator.key( Emulator.FIRE );
		assertEquals( "sets traded", 1, ( ( Integer )Emulator.member( game(), "round" ) ).intValue() );
		assertTrue( "first set is worth 4", limit() >= before + 4 );
		int held = 0;
		for ( int c : ( ( int[][] )Emulator.member( game(), "levels" ) )[0] )
			held += c == -1 ? 0 : 1;
		assertEquals( "three cards given back", cardsHeld - 3, held );
	}

	@Test
	public void f_gameEndWhenTheObjectiveIsMet() throws Exception
	{
		computerTurns( 118, 147 );
		// every territory to the human, two armies at least (the objective may ask for 18 such)
		int[][] counts = ( int[][] )Emulator.member( game(), "counts" );
		int[] sizes = ( int[] )Emulator.get( "Tables", "slotCounts" );
		for ( int i = 0; i < 42; i++ )
		{
			set( territory( i ), "typeIndex", 0 );
			set( territory( i ), "health", Math.max( 2, armies( i ) ) );
		}
		for ( int p = 0; p < counts.length; p++ )
			for ( int c = 0; c < sizes.length; c++ )
				counts[p][c] = p == 0 ? sizes[c] : 0;
		placeAll();
		await( 153 );
		assertTrue( "the end message tells the human's win", Emulator.waitFor( () -> "You have won the war!".equals( Emulator.get( "HudPanel", "bottomLabel" ) ), 3000 ) );
		Emulator.key( Emulator.FIRE );
		await( 199 );
		Emulator.key( Emulator.FIRE );
		await( 158 );
		Emulator.key( Emulator.FIRE );
		assertTrue( "main menu", Emulator.waitFor( () -> get( "GameFlow", "state" ) == 18, 10000 ) );
	}
}
