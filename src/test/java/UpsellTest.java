import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The upsell item (Glu-Upsell-Enabled, a URL, WAP type "push") confirms, then leaves through its URL. */
public class UpsellTest
{
	static final String URL = "http://127.0.0.1/full";

	@Test
	public void upsellItemConfirmsThenOpensItsUrl() throws Exception
	{
		Emulator.start( "Glu-Upsell-Enabled: true", "Glu-Upsell-URL: " + URL, "Glu-Wap-Type: push" );
		assertTrue( "sound prompt", Emulator.waitFor( () -> Emulator.state() == 24, 10000 ) );
		for ( int i = 0; i < 30 && Emulator.state() != 18; i++ )
			Emulator.key( Emulator.FIRE );
		// Play, Multiplayer, then the upsell item where Settings stands without it
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertEquals( "confirm", 24, Emulator.state() );
		StringBuffer opened = new StringBuffer();
		Message.addListener( ( level, title, text, e ) -> opened.append( text ) );
		Emulator.key( Emulator.DOWN );
		Emulator.key( Emulator.FIRE );
		assertTrue( "upsell URL opened", Emulator.waitFor( () -> opened.indexOf( URL ) >= 0, 5000 ) );
	}
}
