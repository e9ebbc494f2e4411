/*
 * Holds a five-entry high-score table plus a count. load and save read and write them in the same
 * order: the count, then five name/score pairs. resetDefaults fills scores 50 down to 10 named
 * defaultName plus 1..5 and leaves count unchanged; if defaultName is null, the names start with
 * "null".
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Settings
{
	private static int[] bestScores = new int[ 5 ];
	private static String[] bestNames = new String[ 5 ];
	private static int count = 0;
	public static String defaultName;
	
	public static void load( DataInputStream stream ) throws IOException
	{
		count = stream.readInt();
		for ( int i = 0; i < 5; i++ )
		{
			// Name comes before score in each pair; save writes the same order.
			bestNames[ i ] = stream.readUTF();
			bestScores[ i ] = stream.readInt();
		}
	}
	
	public static void save( DataOutputStream stream ) throws IOException
	{
		stream.writeInt( count );
		for ( int i = 0; i < 5; i++ )
		{
			stream.writeUTF( bestNames[ i ] );
			stream.writeInt( bestScores[ i ] );
		}
	}
	
	public static void resetDefaults()
	{
		for ( int i = 0; i < 5; i++ )
		{
			bestScores[ i ] = 50 - i * 10;
			bestNames[ i ] = defaultName + " " + ( i + 1 );
		}
	}
}
