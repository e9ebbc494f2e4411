import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
	public GameCanvas()
	{
		// Full-screen mode lets GameMain paint the whole display.
		setFullScreenMode( true );
	}
	
	/**
	 * Pointer events are ignored. Input comes only from keys and commands.
	 */
	public final void pointerDragged( int x, int y )
	{
	}
	
	public final void pointerReleased( int x, int y )
	{
	}
	
	public final void pointerPressed( int x, int y )
	{
	}
	
	/**
	 * Hide and show pause and resume the game, unless GameMain.ignoreNotify is set, which lets the
	 * display change without toggling the game.
	 */
	public final void hideNotify()
	{
		if ( !GameMain.ignoreNotify )
			GameMain.pauseGame( true );
	}
	
	public final void showNotify()
	{
		if ( !GameMain.ignoreNotify )
			GameMain.startGame();
	}
	
	public final void keyPressed( int keyCode )
	{
		Input.onKey( keyCode, true );
	}
	
	public final void keyReleased( int keyCode )
	{
		Input.onKey( keyCode, false );
	}
	
	public final void run()
	{
		GameMain.runGameLoop();
	}
	
	public final void paint( Graphics g )
	{
		GameMain.paint( g );
	}
	
	public final void commandAction( Command cmd, Displayable d )
	{
		Input.onCommand( cmd );
	}
	
	public final void sizeChanged( int w, int h )
	{
		GameMain.setScreenSize( w, h );
	}
}
