/*
 * Reads exactly len bytes, throwing EOFException if the stream ends first, and stores a short high
 * byte first at offset and offset+1.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ByteWriter {
	public static byte[] readBytes(DataInputStream dis, int len)
			throws IOException {
		byte[] arr = new byte[len];
		dis.readFully(arr);
		return arr;
	}

	public static short writeShort(byte[] arr, int offset,
								   short val) {
		arr[offset] = (byte) (val >> 8);
		arr[offset + 1] = (byte) val;
		return val;
	}
}
