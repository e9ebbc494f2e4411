/*
 * Full-screen lcdui canvas that only forwards platform callbacks. Pointer events go to GameEngine,
 * keys and commands go to Input, and painting, the run loop, size changes and visibility changes
 * go to GameMain.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
	public GameCanvas()
	{
		setFullScreenMode( true );
	}
	
	/**
	 * Pointer events go to the engine's touch handlers, which latch them for the next frame.
	 */
	public final void pointerDragged( int x, int y )
	{
		GameEngine.pointerDragged( x, y );
	}
	
	public final void pointerReleased( int x, int y )
	{
		GameEngine.pointerReleased( x, y );
	}
	
	public final void pointerPressed( int x, int y )
	{
		GameEngine.pointerPressed( x, y );
	}
	
	public final void hideNotify()
	{
		// While GameMain.ignoreNotify is set, hiding and showing neither pause nor restart the
		// game.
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
		// Press and release share one handler; the boolean tells them apart.
		Input.onKey( keyCode, true );
	}
	
	public final void keyReleased( int keyCode )
	{
		Input.onKey( keyCode, false );
	}
	
	public final void run()
	{
		// The thread stays here until GameMain.runGameLoop returns.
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
