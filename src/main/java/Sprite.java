/*
 * Plays and draws a multi-part animated sprite from GameEngine's per-type tables. startSequence
 * loads a sequence's frame durations and their total. advance moves elapsed time forward or
 * backward through the frames, wrapping when looping or stopping at the end. renderFrame walks the
 * current frame's parts and shapes and, depending on the pass, draws them, hit-tests a point or
 * grows a bounding box. paint, hitTest and computeBounds first load static buffers (paintGraphics,
 * hitArea, boundsResult) that renderFrame reads.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Animated sprite whose frames and parts come from the archetype tables GameEngine loads
 * (loadArchetypeCharacter) for typeId. Time uses the same units as frameDurations.
 */
public final class Sprite
{
	int typeId;
	/**
	 * Picks the shape remap row in bytesGrid3; the animation frame itself is frameCursor.
	 */
	int frameIndex;
	int sequenceIndex;
	/**
	 * Bit 2 mirrors x, bit 1 mirrors y, bit 4 swaps the axes after mirroring.
	 */
	int transform;
	int offsetX;
	int offsetY;
	private int[] frameDurations;
	private boolean looping;
	private int direction;
	/**
	 * Runs from 0 to totalDuration; frameStart and frameEnd bound the current frame in the
	 * direction of travel, so frameEnd < frameStart when reversed.
	 */
	private int elapsed;
	private int frameStart;
	private int frameEnd;
	private int frameCount;
	private int frameCursor;
	private int totalDuration;
	private static Graphics paintGraphics;
	private static int[] hitArea;
	public static int[] boundsResult;
	private static short[][] vertexBuffer;
	
	public Sprite()
	{
		this( 0, 0 );
	}
	
	public Sprite( int type, int frame )
	{
		int frameValue = frame;
		int typeValue = type;
		Sprite self = this;
		self.typeId = typeValue;
		self.frameIndex = frameValue;
	}
	
	public final void setFrameIndex( int index )
	{
		frameIndex = index;
	}
	
	public final void setOffset( int x, int y )
	{
		offsetX = x;
		offsetY = y;
	}
	
	public final void play( int sequence, boolean loop )
	{
		// Keeps the current transform.
		startSequence( sequence, loop, transform );
	}
	
	public final void startSequence( int sequence, boolean loop, int transform )
	{
		sequenceIndex = sequence;
		
		frameDurations = GameEngine.intsCube3[ typeId ][ sequenceIndex ];
		frameCount = frameDurations.length;
		totalDuration = 0;
		for ( int i = 0; i < frameCount; i++ )
			totalDuration += frameDurations[ i ];
		
		looping = loop;
		// Rewinds to the first frame playing forward.
		setDirection( 1 );
		
		this.transform = transform;
	}
	
	public final boolean advance( int amount )
	{
		if ( isFinished() || amount == 0 )
			return false;
		
		// e.g. durations {2, 3}, looping, elapsed 4 in frame 1 (2..5), advance 3: 7 passes 5 on
		// the last frame, wraps to 2, frame 0 ends at 2, so it steps to frame 1 (2..5) and stops.
		elapsed += direction * amount;
		
		while ( true )
		{
			// Keeps stepping while elapsed has reached or passed frameEnd in the travel direction.
			if ( ( direction <= 0 || elapsed < frameEnd ) && ( direction >= 0 || elapsed > frameEnd ) )
				break;
			if ( frameCursor == ( ( direction > 0 ) ? frameCount - 1 : 0 ) )
			{
				if ( !looping )
				{
					elapsed = ( direction > 0 ) ? totalDuration : 0;
					// A non-looping sequence clamps to its end; this is the only path that returns
					// true.
					return true;
				}
				elapsed -= direction * totalDuration;
				
				initBoundary( direction );
			} else
			{
				frameCursor += direction;
				frameStart = frameEnd;
				frameEnd += direction * frameDurations[ frameCursor ];
			}
		}
		
		return false;
	}
	
	public final void paint( Graphics g, int x, int y )
	{
		// The offset is raised only for this draw and restored afterwards.
		offsetX += x;
		offsetY += y;
		
		Graphics target = g;
		Sprite self = this;
		paintGraphics = target;
		
		self.renderFrame( 0 );
		
		paintGraphics = null;
		
		offsetX -= x;
		offsetY -= y;
	}
	
	public final void computeBounds()
	{
		// Slots hold minX, minY, maxX, maxY, width and height; the extreme seeds let the first
		// shape set them.
		boundsResult[ 0 ] = 2147483647;
		boundsResult[ 1 ] = 2147483647;
		boundsResult[ 2 ] = -2147483648;
		boundsResult[ 3 ] = -2147483648;
		
		renderFrame( 2 );
		
		boundsResult[ 4 ] = ( boundsResult[ 2 ] - boundsResult[ 0 ] );
		boundsResult[ 5 ] = ( boundsResult[ 3 ] - boundsResult[ 1 ] );
	}
	
	public final int hitTest( int x, int y )
	{
		hitArea[ 0 ] = x;
		hitArea[ 1 ] = y;
		hitArea[ 2 ] = 1;
		hitArea[ 3 ] = 1;
		// -1 means no hit; with a 1x1 probe the last overlapping shape in walk order wins.
		hitArea[ 4 ] = -1;
		
		renderFrame( 1 );
		
		return hitArea[ 4 ];
	}
	
	public final void resetCurrent()
	{
		setDirection( direction );
	}
	
	public final void reverse()
	{
		// Swapping the bounds lets time run back from the same point.
		int tmp = frameStart;
		frameStart = frameEnd;
		frameEnd = tmp;
		direction = -direction;
	}
	
	public final boolean isLooping()
	{
		return looping;
	}
	
	public final boolean isFinished()
	{
		// elapsed equals frameEnd on the final frame only after advance clamps it.
		return ( !looping ) && ( frameCursor == ( ( direction > 0 ) ? frameCount - 1 : 0 ) ) && ( elapsed == frameEnd );
	}
	
	/**
	 * Jumps a non-looping sequence to its last frame, so isFinished turns true.
	 */
	public final void finish()
	{
		advance( totalDuration );
	}
	
	public final int getTotalDuration()
	{
		return totalDuration;
	}
	
	private void renderFrame( int pass )
	{
		// Parts and their shapes are walked last to first.
		short row = GameEngine.shortsCube3[ typeId ][ sequenceIndex ][ frameCursor ];
		
		for ( int ei = GameEngine.bytesGrid2[ typeId ][ row ] - 1; ei >= 0; ei-- )
		{
			short extraRow = GameEngine.shortsCube2[ typeId ][ row ][ ei ];
			// Packed offsets keep x in the high 16 bits and y in the low 16, e.g. 0x0003FFFE gives
			// x 3 and y -2.
			int extraX = GameEngine.intsCube2[ typeId ][ row ][ ei ] >> 16;
			short extraY = ( short )GameEngine.intsCube2[ typeId ][ row ][ ei ];
			
			for ( int si = GameEngine.bytesGrid[ typeId ][ extraRow ] - 1; si >= 0; si-- )
			{
				short spriteId = GameEngine.shortsCube[ typeId ][ extraRow ][ si ];
				
				short[][] vertices;
				
				byte mask;
				// The remap table for frameIndex is binary-searched, so shortsGrid rows must be
				// sorted; a match swaps the shape for its pair in shortsGrid2.
				if ( ( mask = GameEngine.bytesGrid3[ typeId ][ frameIndex ] ) != -1 )
				{
					short[] haystack = GameEngine.shortsGrid[ mask ];
					short needle = spriteId;
					int lo = 0, hi = haystack.length - 1, found = -1;
					for ( int mid; lo <= hi; )
					{
						int midVal = haystack[ mid = ( lo + hi ) >> 1 ];
						if ( midVal == needle )
						{
							found = mid;
							break;
						}
						if ( needle < midVal )
							hi = mid - 1;
						else if ( needle > midVal )
							lo = mid + 1;
					}
					
					int index = found;
					if ( index == -1 )
					{
						setVertex( vertexBuffer[ 0 ], spriteId );
						vertices = vertexBuffer;
					} else
					{
						short second = GameEngine.shortsGrid2[ mask ][ index ];
						setVertex( vertexBuffer[ 0 ], second );
						vertices = vertexBuffer;
					}
				} else
				{
					setVertex( vertexBuffer[ 0 ], spriteId );
					vertices = vertexBuffer;
				}
				
				// vertexBuffer has one entry with zero offsets, so this runs once per shape.
				for ( int vi = 0; vi < vertices.length; vi++ )
				{
					short shapeId = vertices[ vi ][ 0 ];
					int packedValue = GameEngine.intsCube[ typeId ][ extraRow ][ si ];
					int px = extraX + ( packedValue >> 16 ) + vertices[ vi ][ 1 ];
					int py = extraY + ( short )packedValue + vertices[ vi ][ 2 ];
					int packed;
					// spritePosition gives the width in the high 16 bits, read unsigned, and the height
					// in the low 16.
					int w = ( packed = GameEngine.spritePosition( shapeId ) ) >>> 16;
					int h = packed & 0xFFFF;
					
					// e.g. px 3, w 5 becomes -8, mirroring the shape about the origin.
					if ( ( transform & 0x2 ) != 0 )
						px = -( px + w );
					if ( ( transform & 0x1 ) != 0 )
						py = -( py + h );
					if ( ( transform & 0x4 ) != 0 )
					{
						int tmp = px;
						px = py;
						py = tmp;
						int tmp2 = w;
						w = h;
						h = tmp2;
					}
					int x2 = px + offsetX, y2 = py + offsetY;
					if ( pass == 0 )
					{
						if ( GameEngine.isImageSprite( shapeId ) )
						{
							Sprite2 sprite = GameEngine.getSlotImage( shapeId, false );
							Graphics g = paintGraphics;
							int flags = transform;
							byte kind = GameEngine.getSlotFlag( shapeId );
							// Combines the slot flag with the transform; when kind >> 2 is 1, the
							// x and y flip bits trade places before the XOR.
							int mirror = kind ^ ( ( flags & 0x4 | flags << ( kind >> 2 ) & 0x2 | flags >> ( kind >> 2 ) & 0x1 ) );
							int yy = y2;
							int xx = x2;
							sprite.drawWithTransform( g, x2, yy, 20, mirror );
						} else
						{
							int color;
							// Shapes that are not image entries are solid rectangles, coloured
							// from intsC at shapeId - 1540. A colour of -1 draws nothing.
							if ( ( color = GameEngine.intsC[ shapeId - 1540 ] ) != -1 )
							{
								paintGraphics.setColor( color );
								paintGraphics.fillRect( x2, y2, w, h );
							}
						}
					} else if ( pass == 1 )
					{
						int hx = hitArea[ 0 ], hy = hitArea[ 1 ], hw = hitArea[ 2 ], hh = hitArea[ 3 ];
						// Overlap test between the probe and the shape rectangle.
						if ( ( hx + hw ) > x2 && hx < ( x2 + w ) && ( hy + hh ) > y2 && hy < ( y2 + h ) )
							hitArea[ 4 ] = shapeId;
					} else
					{
						boundsResult[ 0 ] = ( ( x2 < boundsResult[ 0 ] ) ? x2 : boundsResult[ 0 ] );
						boundsResult[ 2 ] = ( ( x2 + w < boundsResult[ 2 ] ) ? boundsResult[ 2 ] : ( x2 + w ) );
						boundsResult[ 1 ] = ( ( y2 < boundsResult[ 1 ] ) ? y2 : boundsResult[ 1 ] );
						boundsResult[ 3 ] = ( ( y2 + h < boundsResult[ 3 ] ) ? boundsResult[ 3 ] : ( y2 + h ) );
					}
				}
			}
		}
	}
	
	private void setDirection( int dir )
	{
		initBoundary( dir );
		elapsed = frameStart;
		direction = dir;
	}
	
	private void initBoundary( int dir )
	{
		// Forward starts at the first frame, backward at the last; e.g. durations {2, 3} backward
		// gives start 5, end 2.
		if ( dir == 1 )
		{
			frameCursor = 0;
			frameStart = 0;
			frameEnd = frameDurations[ 0 ];
		} else
		{
			frameCursor = frameCount - 1;
			frameStart = totalDuration;
			frameEnd = totalDuration - frameDurations[ frameCount - 1 ];
		}
	}
	
	private static void setVertex( short[] vertex, short value )
	{
		vertex[ 0 ] = value;
		vertex[ 1 ] = 0;
		vertex[ 2 ] = 0;
	}
	
	static
	{
		// Single shared buffers for all sprites.
		vertexBuffer = new short[ 1 ][ 3 ];
		hitArea = new int[ 5 ];
		boundsResult = new int[ 6 ];
	}
}
