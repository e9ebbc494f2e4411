/*
 * Draws dotted paths from a selected unit to each unit listed in its cachedBounds that passes a
 * merge check (mode 0) or transfer check (mode 1). beginSelection and beginTargeting store the
 * mode and index, or cancel if GameEngine.actionBusy is set. drawTargets runs per frame, reads
 * that state and calls drawPath, which steps in fixed point and stamps a small HUD glyph at each
 * dot.
 */
import javax.microedition.lcdui.Graphics;

public final class Renderer
{
	/**
	 * 18 px between dots, in FixedMath's fixed-point format.
	 */
	private static final int DOT_SPACING = FixedMath.toFixed( 18 );
	/**
	 * 0 tests with checkMerge, 1 with checkTransfer; any other value leaves canMerge false, so
	 * nothing is drawn.
	 */
	private static int mode;
	private static boolean active;
	/**
	 * -1 when nothing is selected; drawTargets reads it only while active is true.
	 */
	private static int selectedIndex;
	
	public static void clearSelection()
	{
		active = false;
		selectedIndex = -1;
	}
	
	public static void resetTarget()
	{
		active = false;
		selectedIndex = -1;
	}
	
	public static void beginSelection( int mode, int selectedIndex )
	{
		if ( GameEngine.actionBusy )
		{
			cancel();
			return;
		}
		
		active = true;
		Renderer.mode = mode;
		Renderer.selectedIndex = selectedIndex;
	}
	
	public static void beginTargeting( int mode, int selectedIndex )
	{
		if ( GameEngine.actionBusy )
		{
			cancel();
			return;
		}
		
		active = true;
		Renderer.mode = mode;
		Renderer.selectedIndex = selectedIndex;
	}
	
	public static void cancel()
	{
		active = false;
		selectedIndex = -1;
	}
	
	public static void drawTargets( Graphics g, int offsetX, int offsetY )
	{
		// A busy action hides the paths even if a selection is still stored.
		if ( active && !GameEngine.actionBusy )
		{
			UnitGroup board = GameEngine.territories;
			int count = board.units[ selectedIndex ].cachedBounds.length;
			boolean canMerge = false;
			for ( int k = 0; k < count; k++ )
			{
				int j = board.units[ selectedIndex ].cachedBounds[ k ];
				if ( mode == 0 )
					canMerge = UnitGroup.checkMerge( board.units[ selectedIndex ], board.units[ j ], GameEngine.currentPlayer ) == 0;
				else if ( mode == 1 )
					canMerge = UnitGroup.checkTransfer( board.units[ selectedIndex ], board.units[ j ], GameEngine.currentPlayer ) == 0;
				
				// Kind 3 targets get style 1 (drawHeaderBar), other non-zero kinds style 0
				// (drawPanel), and kind 0 gets no path.
				if ( canMerge && board.units[ j ].kind == 3 )
					drawPath( g, 1, selectedIndex, j, offsetX, offsetY );
				else if ( canMerge && board.units[ j ].kind != 0 )
					drawPath( g, 0, selectedIndex, j, offsetX, offsetY );
			}
			return;
		}
	}
	
	private static void drawPath( Graphics g, int style, int selectedIndex, int targetIndex, int offsetX, int offsetY )
	{
		UnitGroup board = GameEngine.territories;
		
		int offsetXFixed = FixedMath.toFixed( offsetX );
		int offsetYFixed = FixedMath.toFixed( offsetY );
		int fromXFixed = FixedMath.toFixed( board.units[ selectedIndex ].originX );
		int fromYFixed = FixedMath.toFixed( board.units[ selectedIndex ].originY );
		int toXFixed = FixedMath.toFixed( board.units[ targetIndex ].originX );
		int toYFixed = FixedMath.toFixed( board.units[ targetIndex ].originY );
		
		// Ensure the line always goes "forward" (top to bottom).
		if ( toYFixed < fromYFixed )
		{
			int tmp = fromXFixed;
			fromXFixed = toXFixed;
			toXFixed = tmp;
			
			tmp = fromYFixed;
			fromYFixed = toYFixed;
			toYFixed = tmp;
		}
		
		// After the swap toY >= fromY, so the Y branch below never steps upward.
		int dy = FixedMath.absolute( toYFixed - fromYFixed );
		
		// Adjust horizontal coordinates.
		int[] adjusted = GameEngine.wrapPoint( FixedMath.roundFixed( fromXFixed ), FixedMath.roundFixed( toXFixed ) );
		// wrapPoint works on whole pixels, so x is rounded out of fixed point and converted back,
		// dropping any fraction.
		fromXFixed = FixedMath.toFixed( adjusted[ 0 ] );
		toXFixed = FixedMath.toFixed( adjusted[ 1 ] );
		int dx = FixedMath.absolute( toXFixed - fromXFixed );
		
		// Number of dots along the line, at least 5.
		int steps = FixedMath.ceilFixed( FixedMath.divideFixed( dx + dy, DOT_SPACING ) );
		// e.g. dx + dy of 45 px gives 45 / 18 = 2.5, rounded up to 3, then raised to 5.
		if ( steps < 5 )
			steps = 5;
		
		int stepFixed = FixedMath.toFixed( steps );
		// Deltas are magnitudes; the direction tests below pick the sign.
		int deltaX = FixedMath.divideFixed( dx, stepFixed );
		int deltaY = FixedMath.divideFixed( dy, stepFixed );
		
		int currentX = fromXFixed;
		int currentY = fromYFixed;
		
		// Loop through segments and draw a dot at each position.
		for ( int i = 0; i < steps; i++ )
		{
			// World to screen by subtracting the view offset before rounding.
			int screenX = FixedMath.roundFixed( currentX - offsetXFixed );
			int screenY = FixedMath.roundFixed( currentY - offsetYFixed );
			
			if ( style == 1 )
				HudDrawer.drawHeaderBar( g, screenX - 2, screenY - 3 );
			else
				HudDrawer.drawPanel( g, screenX - 2, screenY - 3 );
			
			if ( toXFixed > fromXFixed )
			{
				currentX += deltaX;
				// Clamping keeps fixed-point rounding from overshooting the end point.
				if ( currentX > toXFixed )
					currentX = toXFixed;
			} else
			{
				currentX -= deltaX;
				if ( currentX < toXFixed )
					currentX = toXFixed;
			}
			
			if ( toYFixed > fromYFixed )
			{
				currentY += deltaY;
				if ( currentY > toYFixed )
					currentY = toYFixed;
			} else
			{
				currentY -= deltaY;
				if ( currentY < toYFixed )
					currentY = toYFixed;
			}
		}
	}
}
