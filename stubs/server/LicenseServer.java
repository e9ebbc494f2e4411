// Stand-in for the licence server that LicenseCanvas asks (MRC-Server in the JAD): a server this
// project can't have. It listens on this machine's loopback only and refuses every request with
// HTTP 403, so the licence check always goes through the code's own grace-run and refusal logic.
// Usage: java -cp target/classes server.LicenseServer [port]   (port 0 or none: any free port)
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LicenseServer implements Runnable
{
	private final ServerSocket socket;

	public LicenseServer( int port ) throws IOException
	{
		socket = new ServerSocket( port, 50, InetAddress.getLoopbackAddress() );
	}

	/** The URL to put in MRC-Server; the client appends its query to it. */
	public String url()
	{
		return "http://127.0.0.1:" + socket.getLocalPort() + "/check?";
	}

	public void run()
	{
		while ( !socket.isClosed() )
		{
			try
			{
				Socket s = socket.accept();
				try
				{
					BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream(), "ISO-8859-1" ) );
					String line = in.readLine();
					System.out.println( "licence request refused: " + line );
					while ( line != null && line.length() > 0 )
						line = in.readLine();
					OutputStream out = s.getOutputStream();
					out.write( "HTTP/1.0 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes( "ISO-8859-1" ) );
					out.flush();
				}
				finally
				{
					s.close();
				}
			}
			catch ( IOException e )
			{
			}
		}
	}

	public void close() throws IOException
	{
		socket.close();
	}

	public static void main( String[] args ) throws IOException
	{
		LicenseServer server = new LicenseServer( args.length > 0 ? Integer.parseInt( args[0] ) : 0 );
		System.out.println( "MRC-Server: " + server.url() );
		server.run();
	}
}
