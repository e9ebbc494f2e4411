import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules a turn rests on, called as the engine calls them (ArmyCalculator = UnitGroup statics,
 * Rules, GameState): reinforcements, continent bonus, placement/attack/move codes, cards,
 * objectives, elimination and the saved game.
 */
public class RulesTest
{
	private GameState gs;

	@Before
	public void setUp()
	{
		// A Soldier asks for its status sprite (archetype 3); the rules need no pictures, so that
		// archetype counts as loaded.
		GameEngine.flagsA = new boolean[23];
		GameEngine.flagsA[3] = true;
		GameEngine.flagsGrid = new boolean[23][];
		GameEngine.flagsGrid[3] = new boolean[] { true };
		gs = GameState.getInstance();
		gs.reset();
		gs.count = 3;
		gs.targets = new int[] { 0, 1, 2 };
		gs.weights = new int[] { 0, 1, 0 };
		gs.offsets = new int[3];
	}

	private static Soldier unit( int owner, int continent, int armies, Soldier... peers )
	{
		Soldier s = new Soldier();
		s.typeIndex = owner;
		s.colorIndex = (byte) continent;
		s.health = armies;
		s.peers = peers;
		return s;
	}

	@Test
	public void reinforcementsAreHalfTheTerritoriesAtLeastThreePlusContinentBonuses()
	{
		gs.counts[0][2] = 4;
		assertEquals( 3, UnitGroup.minBonus( gs, 0 ) );
		gs.counts[0][2] = 0;
		gs.counts[0][5] = 12; // all of continent 5 (+7)
		gs.counts[0][0] = 4; // all of continent 0 (+2)
		gs.counts[0][1] = 8; // continent 1 lacks one territory
		assertEquals( 12, UnitGroup.minBonus( gs, 0 ) );
		assertTrue( Rules.ownsContinent( 0, 5 ) );
		assertFalse( Rules.ownsContinent( 0, 1 ) );
		assertEquals( 9, UnitGroup.sumWeights( 0 ) );
		assertEquals( 21, UnitGroup.getTotal( gs, 0 ) );
		gs.done = true; // a set was traded this turn: its value is added
		gs.round = 3;
		assertEquals( 21 + 8, UnitGroup.getTotal( gs, 0 ) );
	}

	@Test
	public void placementAttackAndMoveChecksReturnTheirCodes()
	{
		Soldier a = unit( 0, 0, 3 ), enemy = unit( 1, 0, 1 ), weak = unit( 0, 1, 1 ), inner = unit( 0, 1, 2 );
		Soldier far = unit( 1, 0, 4 ), raider = unit( 0, 0, 2, enemy ), back = unit( 0, 1, 3, inner );
		a.peers = new Soldier[] { enemy, weak, inner };
		enemy.peers = new Soldier[] { a, raider };
		weak.peers = new Soldier[] { a };
		inner.peers = new Soldier[] { a, back };
		// placement
		assertEquals( -6, UnitGroup.validateUnit( null, 0 ) );
		assertEquals( -7, UnitGroup.validateUnit( enemy, 0 ) );
		assertEquals( 0, UnitGroup.validateUnit( a, 0 ) );
		assertEquals( -17, UnitGroup.validateType( (byte) 1, a, 0 ) );
		assertEquals( 0, UnitGroup.validateType( (byte) 0, a, 0 ) );
		// attack from, attack target
		assertEquals( -8, UnitGroup.validateSplit( enemy, 0 ) );
		assertEquals( -9, UnitGroup.validateSplit( weak, 0 ) );
		assertEquals( -10, UnitGroup.validateSplit( inner, 0 ) );
		assertEquals( 0, UnitGroup.validateSplit( a, 0 ) );
		assertEquals( 2, UnitGroup.checkMerge( a, a, 0 ) );
		assertEquals( 1, UnitGroup.checkMerge( a, raider, 0 ) );
		assertEquals( -11, UnitGroup.checkMerge( a, far, 0 ) );
		assertEquals( 0, UnitGroup.checkMerge( a, enemy, 0 ) );
		// move from, move target
		assertEquals( -12, UnitGroup.validateExtract( enemy, 0 ) );
		assertEquals( -13, UnitGroup.validateExtract( weak, 0 ) );
		a.spare = 2; // armies that arrived this turn stay
		assertEquals( -14, UnitGroup.validateExtract( a, 0 ) );
		a.spare = 0;
		assertEquals( -15, UnitGroup.validateExtract( raider, 0 ) );
		assertEquals( 0, UnitGroup.validateExtract( a, 0 ) );
		assertEquals( 4, UnitGroup.checkTransfer( a, a, 0 ) );
		assertEquals( -16, UnitGroup.checkTransfer( a, enemy, 0 ) );
		assertEquals( 0, UnitGroup.checkTransfer( a, inner, 0 ) );
		assertEquals( 3, UnitGroup.checkTransfer( a, back, 0 ) );
	}

	@Test
	public void setsAreThreeEqualOrThreeDifferentShapesOrHoldAJokerAndRiseInValue()
	{
		// cards 0, 2, 3 are circles, 1 a triangle, 9 a square, 42 a joker
		assertTrue( UnitGroup.isValidSet( 0, 2, 3 ) );
		assertTrue( UnitGroup.isValidSet( 0, 1, 9 ) );
		assertTrue( UnitGroup.isValidSet( 0, 2, 42 ) );
		assertFalse( UnitGroup.isValidSet( 0, 2, 1 ) );
		GameEngine.initGrid( 3 ); // a new deck: no set traded yet
		int[] values = { 4, 6, 8, 10, 12, 15, 25, 30 };
		for ( int i = 0; i < values.length; i++ )
		{
			assertEquals( values[i], UnitGroup.getCost() );
			gs.round++; // as claimTriple does after taking the value
			assertEquals( values[i], UnitGroup.getCapacity() );
		}
	}

	@Test
	public void aNewDeckHoldsEveryCardCodeOnce()
	{
		for ( int deal = 0; deal < 20; deal++ ) // the codes are random, so several deals
		{
			GameEngine.initGrid( 3 );
			boolean[] seen = new boolean[GameEngine.cardCount];
			for ( int card = 0; card < GameEngine.cardCount; card++ )
			{
				assertFalse( seen[gs.grid[card][0]] );
				seen[gs.grid[card][0]] = true;
			}
		}
	}

	@Test
	public void objectivesAreCompleteWhenTheirTargetIsMet()
	{
		gs.offsets = new int[] { 2, 6, 12 };
		gs.counts[0][3] = 20;
		gs.counts[1][1] = 9;
		gs.counts[1][4] = 3;
		assertTrue( Rules.hasWon( 0 ) ); // colour 2 owns nothing left: destroyed
		assertFalse( Rules.hasWon( 2 ) );
		assertFalse( Rules.hasWon( 1 ) ); // continent 4 not whole
		gs.counts[1][4] = 4;
		assertTrue( Rules.hasWon( 1 ) ); // continents 1 and 4
		gs.counts[2][0] = 23;
		assertFalse( Rules.hasWon( 2 ) );
		gs.counts[2][5] = 1;
		assertTrue( Rules.hasWon( 2 ) ); // 24 territories
		gs.offsets[2] = 13; // 18 territories with at least 2 armies each
		gs.units = new UnitGroup( 18 );
		for ( int i = 0; i < 18; i++ )
			gs.units.units[i] = unit( 2, 0, 2 );
		assertTrue( Rules.hasWon( 2 ) );
		gs.units.units[5].health = 1;
		assertFalse( Rules.hasWon( 2 ) );
	}

	@Test
	public void eliminationHandsTheCardsOverAndDisplacesTheVictimsDestroyObjective()
	{
		gs.offsets = new int[] { 12, 6, 1 }; // player 2 must destroy colour 1
		GameEngine.initGrid( 3 );
		GameEngine.allocateSlot( 1 );
		GameEngine.allocateSlot( 1 );
		Rules.eliminatePlayer( 1, 0 );
		assertEquals( 2, GameEngine.countOccupied( 0 ) );
		assertEquals( 0, GameEngine.countOccupied( 1 ) );
		assertEquals( 15, gs.offsets[2] ); // displaced: now 24 territories
		assertTrue( gs.pending[2] ); // the human is told
		assertFalse( gs.pending[1] );
	}

	@Test
	public void aDealGivesEveryPlayerHisShareWhenTheHumansObjectiveIsHisOwnColour()
	{
		gs.step = 1;
		gs.offsets = new int[] { 0, 6, 7 }; // the human is to destroy colour 0, his own
		UnitGroup board = new UnitGroup( 42 );
		for ( int i = 0; i < 42; i++ )
			board.units[i] = new Soldier()
			{
				// a board without its pictures: a dealt territory only takes its owner
				public void reassignType( int owner )
				{
					typeIndex = owner;
				}

				public void refresh()
				{
				}
			};
		new Tables().distribute( gs.targets, board );
		int[] held = new int[3];
		for ( int i = 0; i < 42; i++ )
			held[board.units[i].typeIndex]++;
		assertArrayEquals( new int[] { 14, 14, 14 }, held );
	}

	@Test
	public void aSavedGameLoadsBackTheSameMatch() throws Exception
	{
		gs.ids = new int[] { 0, 1, 2 };
		gs.locked = new boolean[3];
		gs.visible = new boolean[3];
		gs.offsets = new int[] { 3, 7, 13 };
		gs.units = new UnitGroup( 0 ); // territories need their sprites: not covered here
		GameEngine.initGrid( 3 );
		int card = GameEngine.allocateSlot( 2 );
		gs.limit = 9;
		gs.stance = 4;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		gs.save( new DataOutputStream( bytes ), 140 );
		gs.reset();
		gs.units = new UnitGroup( 0 );
		assertEquals( 140, gs.load( new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) ) );
		assertArrayEquals( new int[] { 0, 1, 2 }, gs.targets );
		assertArrayEquals( new int[] { 3, 7, 13 }, gs.offsets );
		assertEquals( card, gs.levels[2][0] );
		assertEquals( 2, gs.grid[card][1] );
		assertEquals( 4, gs.stance );
		assertEquals( 9, gs.limit );
	}
}
