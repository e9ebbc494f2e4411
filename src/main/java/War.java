/*
 * MIDlet entry point. The constructor registers the MIDlet with GameMain, creates the canvas and
 * loads config. startApp runs LicenseScreen on its own thread the first time if featureFlags[1] is
 * set; otherwise it shows the current display and starts the game when that display is the canvas.
 * run does the work chosen by GameMain.threadSlot while GameMain.frameMode is raised.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class War extends MIDlet implements Runnable
{
	private static boolean started = false;
	private static GameCanvas canvas;
	private static Displayable currentDisplay;
	
	public War()
	{
		GameMain.midlet = this;
		currentDisplay = canvas = GameMain.createCanvas();
		
		GameMain.loadConfig( true );
	}
	
	public void destroyApp( boolean unconditional )
	{
		GameMain.gameThread = null;
	}
	
	public void pauseApp()
	{
		GameMain.pauseGame( true );
	}
	
	public static void setDisplay( Displayable disp )
	{
		// null is ignored; setCurrent is called only when a different display is showing.
		if ( disp == null )
			return;
		
		currentDisplay = disp;
		if ( GameMain.display.getCurrent() != disp )
			GameMain.display.setCurrent( disp );
	}
	
	public void startApp()
	{
		if ( GameMain.featureFlags[ 1 ] && !started )
		{
			new Thread( new LicenseScreen( this ) ).start();
			// The license thread starts only once; later startApp calls take the normal path.
			started = true;
			
			return;
		}
		
		setDisplay( currentDisplay );
		if ( currentDisplay == canvas )
			GameMain.startGame();
	}
	
	public void run()
	{
		GameMain.frameMode++;
		try
		{
			switch ( GameMain.threadSlot )
			{
				case 0:
					GameFlow.init();
					break;
				case 2:
					platformRequest( ( String )GameMain.threadArgs[ 0 ] );
					// Waits 100 ms between the platform request and destroying the MIDlet.
					CharSearch.sleep( 100L );
					notifyDestroyed();
					break;
				case 3:
					notifyDestroyed();
					break;
			}
		}
		catch ( Exception e )
		{
		}
		
		// Exceptions are swallowed, so frameMode and the threads entry are restored on every path.
		GameMain.frameMode--;
		GameMain.threads[ GameMain.threadSlot ] = null;
	}
	
	static GameCanvas getCanvas()
	{
		return canvas;
	}
}
