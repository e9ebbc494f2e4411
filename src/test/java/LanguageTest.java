import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** With Glu-Locale set to multi, the language screen comes first and its choice selects the locale. */
public class LanguageTest
{
	@Test
	public void languageScreenListsTheLocalesAndSelectsOne() throws Exception
	{
		Emulator.start( "Glu-Locale: multi" );
		assertTrue( Emulator.waitFor( () -> ( ( Integer )Emulator.get( "GameFlow", "state" ) ).intValue() == 4, 10000 ) );
		assertEquals( 2, ( ( String[] )Emulator.get( "Strings", "names" ) ).length );
		Thread.sleep( 1000 ); // the list is laid out on the state's first frames
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertTrue( Emulator.waitFor( () -> ( ( Integer )Emulator.get( "GameFlow", "state" ) ).intValue() == 24, 10000 ) );
		assertEquals( 1, ( ( Integer )Emulator.get( "Strings", "currentIndex" ) ).intValue() );
	}
}
