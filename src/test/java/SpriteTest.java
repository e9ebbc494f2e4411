import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The engine's animations run on Sprite, which reads the archetype tables GameEngine's loader
 * fills; a one-shot animation must report its end, which popups and turn steps wait for.
 */
public class SpriteTest
{
	@Test
	public void oneShotAnimationOfAnEngineArchetypeEnds()
	{
		// Archetype 20, animation 0: frames of 20 and 30 (the loader stores ten times the file value).
		GameEngine.intsCube3 = new int[23][][];
		GameEngine.shortsCube3 = new short[23][][];
		GameEngine.intsCube3[20] = new int[][] { { 20, 30 } };
		GameEngine.shortsCube3[20] = new short[][] { { 0, 1 } };
		Sprite s = new Sprite(20, 0);
		s.play(0, false);
		assertEquals(50, s.getTotalDuration());
		assertFalse(s.advance(25));
		assertFalse(s.isFinished());
		assertTrue(s.advance(25));
		assertTrue(s.isFinished());
	}
}
