import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import server.LicenseServer;

/**
 * The licence check (Glu-Mrc-Enabled) against the refusing stand-in: the first start is the grace
 * run and the game starts; the second start shows "Access Denied", which a pause and resume keep,
 * and its OK ends the MIDlet.
 */
public class LicenceTest
{
	static Object get( String field ) throws Exception
	{
		return Emulator.get( "LicenseCanvas", field );
	}

	@Test
	public void refusedLicenceGivesOneGraceRunThenAccessDenied() throws Exception
	{
		LicenseServer server = new LicenseServer( 0 );
		new Thread( server ).start();
		String[] jad = { "Glu-Mrc-Enabled: true", "MRC-Server: " + server.url(), "Glu-Mrc-Game-Id: 1",
				"Glu-Mrc-Grace-Runs-Allowed: 1" };

		// first start: the refusal counts as a failure within the grace runs, so the game starts
		Emulator.start( jad );
		assertTrue( "game started", Emulator.waitFor( () -> Emulator.display.getCurrent() == Emulator.get( "War", "canvas" ), 15000 ) );
		assertEquals( Boolean.TRUE, get( "blocked" ) );
		assertEquals( 1, get( "failCount" ) );
		MIDletBridge.getMIDletAccess().destroyApp( true );

		// second start (MicroEmulator keeps the first start's record stores), with war_3: the second failure passes the grace runs
		Emulator.display = null;
		Emulator.start( jad );
		assertTrue( "access denied", Emulator.waitFor( () -> "Access Denied".equals( Emulator.display.getCurrent().getTitle() ), 15000 ) );
		assertEquals( 2, get( "failCount" ) );
		Displayable form = Emulator.display.getCurrent();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Thread.sleep( 500 );
		assertEquals( "resume keeps the refusal", form, Emulator.display.getCurrent() );
		assertEquals( 2, ( ( Integer )Emulator.get( "GameFlow", "state" ) ).intValue() );
		Emulator.display.commandAction( ( ( CommandUI )Emulator.display.getCurrentUI().getCommandsUI().elementAt( 0 ) ).getCommand(), form );
		assertTrue( "MIDlet ended", Emulator.waitFor( () -> MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals( "War" ), 5000 ) );
		server.close();
	}
}
