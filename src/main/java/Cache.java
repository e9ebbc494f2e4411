/*
 * Draws HUD pieces with lcdui Graphics: a black top bar, bordered text boxes, framed panels,
 * highlight rectangles and four icon buttons cut from one sheet. loadSheet must run before
 * drawIconButton, which draws through that shared sheet. drawIconButton records pointer hover. It
 * also counts pointer-down calls against four hint bits in hintFlags, drawing a pressed image
 * while a bit is set. The show methods set a bit and reload its counter to 3. The bit clears on
 * the third counted call.
 */
import javax.microedition.lcdui.Graphics;

public final class Cache
{
	/**
	 * Sheet used by drawIconButton; null until loadSheet runs.
	 */
	private static Sprite2 sprite;
	/**
	 * Reset at the start of each drawIconButton call and returned as its result.
	 */
	private static boolean hovered;
	/**
	 * Set during drawIconButton when the icon's hint bit is live; it selects the pressed overlay.
	 */
	private static boolean active;
	/**
	 * Source rectangles {x, y, width, height} in the sheet for icons 0..3; pressedRects below uses
	 * the same order for the pressed look.
	 */
	private static int[][] frameRects;
	private static int[][] pressedRects;
	/**
	 * Bits 1, 2, 4 and 8 belong to icons 0, 3, 1 and 2 in that order.
	 */
	public static int hintFlags;
	/**
	 * Entries 0..3 pair with bits 1, 2, 4 and 8 and count the pointer-down calls left before the
	 * bit clears.
	 */
	private static byte[] hintCounters;
	
	static
	{
		hovered = false;
		active = false;
		
		frameRects = new int[][] {
				{ 0, 0, 7, 11 },
				{ 7, 0, 11, 7 },
				{ 7, 7, 11, 7 },
				{ 18, 0, 7, 11 } };
		
		pressedRects = new int[][] {
				{ 25, 0, 7, 11 },
				{ 32, 0, 11, 7 },
				{ 32, 7, 11, 7 },
				{ 43, 0, 7, 11 } };
		
		hintFlags = 0;
		hintCounters = new byte[] { 3, 3, 3, 3 };
	}
	
	public static final void loadSheet()
	{
		// Loads once; later calls keep the existing sheet.
		if ( sprite == null )
			sprite = new Sprite2( Strings.loadBytes( 33554891 ) );
	}
	
	public static void drawTopBar( Graphics g, Sprite2 s, int x, int width )
	{
		g.setColor( 0 );
		// The bar is 13 px tall, with its separator line at y 11.
		g.fillRect( x, 0, width, 13 );
		g.setColor( 5263405 );
		g.drawLine( x, 11, x + width, 11 );
		// Draws from the sprite passed in, not the cached sheet; anchor 20 is TOP | LEFT.
		s.drawSubRegion( g, 0, 0, 2, 13, x - 2, 0, 20 );
	}
	
	public static boolean drawTextBox( Graphics g, int x, int y, int width, int height, String text, boolean canMenu, boolean flag )
	{
		if ( g == null )
			return false;
		
		// Text centre sits 2 px right of the box middle, e.g. x 10, width 60 gives tx2 42.
		int tx2 = x + ( width >> 1 ) + 2;
		int ty2 = y + ( height >> 1 );
		if ( flag )
		{
			g.setColor( 12517633 );
			g.fillRect( x + 2, y, width - 4, height );
		}
		else
			g.setColor( 1578775 );
		
		// canMenu wins for the inner border colour; otherwise flag makes it white, and with
		// neither it keeps the dark colour set above.
		if ( canMenu )
			g.setColor( 16776960 );
		else if ( flag )
			g.setColor( 16777215 );
		
		// Inner border lies 1 px inside the black outer border; both are inset 2 px horizontally.
		g.drawRect( x + 2 + 1, y + 1, width - 4 - 2, height - 2 );
		g.setColor( 0 );
		g.drawRect( x + 2, y, width - 4, height );
		GameFlow.canvas.drawStringAligned( g, text, tx2, ty2, 3 );
		
		// Returns false on every path.
		return false;
	}
	
	public static void drawFrame( Graphics g, int x, int y, int width, int height )
	{
		g.setColor( 2368291 );
		g.fillRect( x, y, width, height );
		
		g.setColor( 13485973 );
		g.drawRect( x + 1, y + 1, width - 3, height - 3 );
		
		g.setColor( 0 );
		// Black shadow along the bottom and right edges, one pixel outside the area fillRect
		// covered.
		g.drawLine( x + 1, y + height, x + width, y + height );
		g.drawLine( x + width, y + 1, x + width, y + height );
	}
	
	public final static void drawHighlight( Graphics g, int x, int y, int width, int height, boolean isSelected )
	{
		if ( isSelected )
			g.setColor( 16776960 );
		else
			g.setColor( 16777215 );
		
		g.drawRect( x, y, width, height );
	}
	
	public final static boolean drawIconButton( Graphics g, int icon, int drawX, int drawY, int anchor, boolean pointerDown, int x, int y )
	{
		hovered = false;
		active = false;
		
		// Icons 4..7 map onto 0..3 (icon - 4), e.g. 7 becomes 3.
		if ( icon > 3 )
		{
			icon -= 3;
			icon--;
		}
		
		// Horizontal anchoring: LEFT (0x4) keeps x, HCENTER (0x1) shifts by half the width, RIGHT
		// (0x8) by the full width; e.g. icon 1 (width 11) centred moves 5 px left.
		if ( ( anchor & 0x4 ) == 0 )
		{
			if ( ( anchor & 0x1 ) != 0 )
				drawX -= frameRects[ icon ][ 2 ] >> 1;
			else if ( ( anchor & 0x8 ) != 0 )
				drawX -= frameRects[ icon ][ 2 ];
		}
		
		// Same for vertical: TOP (0x10), VCENTER (0x2) and BOTTOM (0x20) against the icon height.
		if ( ( anchor & 0x10 ) == 0 )
		{
			if ( ( anchor & 0x2 ) != 0 )
				drawY -= frameRects[ icon ][ 3 ] >> 1;
			else if ( ( anchor & 0x20 ) != 0 )
				drawY -= frameRects[ icon ][ 3 ];
		}
		
		int srcX = frameRects[ icon ][ 0 ];
		int srcY = frameRects[ icon ][ 1 ];
		int srcW = frameRects[ icon ][ 2 ];
		int srcH = frameRects[ icon ][ 3 ];
		// The pointer is tested as a 1x1 rectangle at (x, y).
		if ( GameEngine.rectsIntersect( drawX, drawY, srcW, srcH, x, y, 1, 1 ) )
			hovered = true;
		
		// A position of (-10, -10) after anchoring skips the draw but still runs the hover and
		// hint logic.
		if ( drawX != -10 || drawY != -10 )
			sprite.drawSubRegion( g, srcX, srcY, srcW, srcH, drawX, drawY, 20 );
		
		if ( pointerDown )
		{
			if ( icon == 0 && ( hintFlags & 1 ) != 0 )
			{
				active = true;
				hintCounters[ 0 ] = ( byte )( hintCounters[ 0 ] - 1 );
				if ( hintCounters[ 0 ] <= 0 )
				{
					hintCounters[ 0 ] = 3;
					// -2 is ~1 and clears bit 1; -3, -5 and -9 below clear bits 2, 4 and 8 the
					// same way.
					hintFlags &= -2;
				}
			}
			else if ( icon == 3 && ( hintFlags & 2 ) != 0 )
			{
				active = true;
				hintCounters[ 1 ] = ( byte )( hintCounters[ 1 ] - 1 );
				if ( hintCounters[ 1 ] <= 0 )
				{
					hintCounters[ 1 ] = 3;
					hintFlags &= -3;
				}
			}
			else if ( icon == 1 && ( hintFlags & 4 ) != 0 )
			{
				active = true;
				hintCounters[ 2 ] = ( byte )( hintCounters[ 2 ] - 1 );
				if ( hintCounters[ 2 ] <= 0 )
				{
					hintCounters[ 2 ] = 3;
					hintFlags &= -5;
				}
			}
			else if ( icon == 2 && ( hintFlags & 0x8 ) != 0 )
			{
				active = true;
				hintCounters[ 3 ] = ( byte )( hintCounters[ 3 ] - 1 );
				if ( hintCounters[ 3 ] <= 0 )
				{
					hintCounters[ 3 ] = 3;
					hintFlags &= -9;
				}
			}
		}
		
		if ( active )
		{
			int pressedX = pressedRects[ icon ][ 0 ];
			int pressedY = pressedRects[ icon ][ 1 ];
			int pressedW = pressedRects[ icon ][ 2 ];
			int pressedH = pressedRects[ icon ][ 3 ];
			
			// The pressed frame is drawn over the normal one at the same spot, including on the
			// call that clears the bit.
			sprite.drawSubRegion( g, pressedX, pressedY, pressedW, pressedH, drawX, drawY, 20 );
		}
		
		return hovered;
	}
	
	public final static void showLeftHint()
	{
		hintFlags |= 1;
		hintCounters[ 0 ] = 3;
	}
	
	public static final void showRightHint()
	{
		hintFlags |= 2;
		hintCounters[ 1 ] = 3;
	}
	
	public static void showUpHint()
	{
		hintFlags |= 4;
		hintCounters[ 2 ] = 3;
	}
	
	public static void showDownHint()
	{
		hintFlags |= 8;
		hintCounters[ 3 ] = 3;
	}
	
	public final static void clearLeftHint()
	{
		// Sets the bit with counter 0, so the next pointer-down call on icon 0 draws the pressed
		// frame once, then 0 - 1 = -1 <= 0 clears the bit.
		hintFlags |= 1;
		hintCounters[ 0 ] = 0;
	}
	
	public static final void clearRightHint()
	{
		hintFlags |= 2;
		hintCounters[ 1 ] = 0;
	}
}
