import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet War in MicroEmulator's Headless host inside the test JVM, with the
 * JAD's properties plus the given overrides ("Key: value"), and drives it with key codes.
 * The emulator's own MIDlet class loader is used (the MIDlet reads its resources through it), so
 * tests read the MIDlet's static state by reflection (get). Surefire forks a JVM per test class. A
 * test may start War again after setting display to null; MicroEmulator keeps the first start's
 * record-store home, so later starts see the same record stores.
 */
final class Emulator
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, CLEAR = -8;

	static DisplayAccess display;

	static void start( String... overrides ) throws Exception
	{
		// record stores of this run only
		System.setProperty( "user.home", Files.createTempDirectory( "war-home" ).toString() );
		File jad = File.createTempFile( "war", ".jad" );
		jad.deleteOnExit();
		StringBuilder text = new StringBuilder();
		for ( String line : Files.readAllLines( Paths.get( "src/main/jad/War.jad" ) ) )
		{
			boolean replaced = false;
			for ( String o : overrides )
				replaced |= line.startsWith( o.substring( 0, o.indexOf( ':' ) + 1 ) );
			if ( !replaced )
				text.append( line ).append( '\n' );
		}
		for ( String o : overrides )
			text.append( o ).append( '\n' );
		try ( FileWriter w = new FileWriter( jad ) )
		{
			w.write( text.toString() );
		}
		Headless.main( new String[] { "--logCallLocation", "false", "--rms", "file",
				"--resizableDevice", "480", "320", "--propertiesjad", jad.getPath(), "War" } );
		for ( int i = 0; i < 200 && display == null; i++ )
		{
			if ( MIDletBridge.getMIDletAccess() != null )
			{
				DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
				if ( da != null && da.getCurrent() != null )
					display = da;
			}
			Thread.sleep( 50 );
		}
		if ( display == null )
			throw new IllegalStateException( "War did not start" );
	}

	/** A static field of a MIDlet class, as the running MIDlet sees it. */
	static Object get( String className, String field ) throws Exception
	{
		ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		java.lang.reflect.Field f = Class.forName( className, true, loader ).getDeclaredField( field );
		f.setAccessible( true );
		return f.get( null );
	}

	/** The shell's state (GameFlow.state). */
	static int state() throws Exception
	{
		return ( ( Integer )get( "GameFlow", "state" ) ).intValue();
	}

	/** The engine's current state (GameEngine.screenId). */
	static int screen() throws Exception
	{
		return ( ( Integer )get( "GameEngine", "screenId" ) ).intValue();
	}

	/** A field of a MIDlet object, read by reflection. */
	static Object member( Object o, String field ) throws Exception
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField( field );
		f.setAccessible( true );
		return f.get( o );
	}

	/** Presses and releases one key, then lets a few frames run. */
	static void key( int code ) throws InterruptedException
	{
		display.keyPressed( code );
		Thread.sleep( 120 );
		display.keyReleased( code );
		Thread.sleep( 200 );
	}

	/** Waits until the condition holds, at most the given time; returns whether it held. */
	static boolean waitFor( Condition c, long millis ) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while ( System.currentTimeMillis() < end )
		{
			if ( c.holds() )
				return true;
			Thread.sleep( 50 );
		}
		return c.holds();
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	private Emulator()
	{
	}
}
