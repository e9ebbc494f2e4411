/*
 * A full-screen canvas shows a status message while deciding whether the game may run. validate
 * reads a stored record from save slot 3 holding a blocked flag, a run count and a fail count. It
 * asks a server over HTTP only when the record is blocked, on a first run, or when runCount has
 * reached checkFrequency. It then maps the reply onto the counters, writes the record back and
 * returns the status. checkServer builds the query URL and makes up to three attempts. The
 * constructor reads its tuning values from application properties and makes itself the current
 * display.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LicenseCanvas extends Canvas {
	private byte clientId;
	private String baseUrl;
	private int gameId;
	private String userId;
	private String version;
	private static War midlet;

	private int width;
	private int height;
	private String message;

	/**
	 * Runs between server checks, default 10; a non-numeric property value makes parseInt throw in
	 * the constructor.
	 */
	private int checkFrequency = 10;
	private int status = 0;
	private static boolean blocked = false;
	private static int runCount = 0;
	private static int failCount = 0;
	private static boolean firstRun = false;
	/**
	 * Blocked replies tolerated before status stays -1, applied only while featureFlags[2] is off.
	 */
	private static int graceRuns = 1;

	public LicenseCanvas(String baseUrl, int gameId, byte clientId, String userId, String version, War midlet) {

		this.baseUrl = baseUrl;
		this.gameId = gameId;
		this.clientId = clientId;
		this.userId = userId;
		this.version = version;
		LicenseCanvas.midlet = midlet;

		super.setFullScreenMode(true);

		width = getWidth();
		height = getHeight();
		
		message = "";
		String val;

		if ((val = GameMain.getProperty("Glu-Mrc-Check-Frequency", null)) != null) {
			checkFrequency = Integer.parseInt(val);
		}

		String runs;
		if ((runs = GameMain.getProperty("Glu-Mrc-Grace-Runs-Allowed", null)) != null) {
			graceRuns = Integer.parseInt(runs);
		}

		War.setDisplay(this);
	}

	/**
	 * Returns 0 to allow play, 1 to recheck next run, -1 when blocked, or another checkServer
	 * code.
	 */
	public int validate() {
		if (version.equals("128")) { // demo
			showMessage("Validating Demo...");
		} else {
			showMessage("Validating License...");
		}

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			firstRun = false;
			// With no record, firstRun forces a check. A read failure is ignored, leaving the
			// counters as they were.
			if (SaveStore.hasRecords(3)) {
				byte[] data = SaveStore.loadRecord(3);
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				blocked = dis.readInt() != 0;
				runCount = dis.readInt();
				failCount = dis.readInt();
				dis.close();
				bais.close();
			} else {
				blocked = false;
				runCount = 0;
				firstRun = true;
				failCount = 0;
			}
		} catch (Exception e) {

		}

		status = 0;
		// Example: with checkFrequency 10, runCount 3 just becomes 4, while runCount 10 triggers a
		// check.
		boolean check = (blocked || firstRun || runCount >= checkFrequency);
			
		if (!check) {
			runCount ++;
		} else {
			status = checkServer();
			switch (status) {
				case 0: // OK
					blocked = false;
					runCount = 1;
					break;
				case 1: // check again on the next run
					// A runCount above checkFrequency forces a check on the next run.
					runCount = checkFrequency + 1;
					break;
				// Example: with graceRuns 1, a first failure gives failCount 1 and status 0, and a
				// second keeps -1. blocked stays true either way, so the next run checks again.
				case -1: // BLOCKED
					blocked = true;		
					if (!GameMain.featureFlags[2]) {
						failCount++;
						if (failCount > graceRuns) {
							blocked = true;
						} else {
							status = 0;
						}
					}

					break;
				// With featureFlags[2] off, an error still allows play and resets the count; with
				// it on, an error is treated as blocked.
				default: // ERROR
					if (!GameMain.featureFlags[2]) {
						blocked = false;
						runCount = 1;
					} else {
						blocked = true;
						status = -1;
					}
			}
		}

		// The three ints are written in the order validate reads them; a write failure is ignored.
		try {
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(blocked ? 1 : 0);
			dos.writeInt(runCount);
			dos.writeInt(failCount);
			byte[] data = baos.toByteArray();
			baos.close();
			SaveStore.saveRecord(3, data);
		} catch (Exception e) {

		}

		return status;
	}
	
	/**
	 * Returns 0, 1 or 2 from the first response byte, and 2 for code '3' followed by 6001 or 6002.
	 * Returns -1 after three non-OK replies or three exceptions.
	 */
	private int checkServer() {
		HttpConnection c = null;
		InputStream httpInputStream = null;
		int attemps = 0;
		// The demo parameter is added only when featureFlags 1 and 2 are both set.
		String demo = (GameMain.featureFlags[2] && GameMain.featureFlags[1] ? "type=demo&": "");
		String addUrl = "";
		if (GameMain.mrcUrlAppend != null) {
			addUrl = GameMain.mrcUrlAppend;
		}
		// up to three attempts; connection and stream are closed after each one
		while (true) {
			try {
				String url = baseUrl + demo + "uid=" + userId + "&cid=" + clientId + "&gid=" + gameId + "&ver="
						+ version + addUrl;
				c = (HttpConnection) Connector.open(url);
				c.setRequestMethod(HttpConnection.GET);
				c.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
				c.setRequestProperty("Content-Type", "application/octet-stream");
				c.setRequestProperty("Connection", "close");

				int rc = c.getResponseCode();
				// Each non-200 reply counts as an attempt; the third returns -1.
				if (rc != HttpConnection.HTTP_OK) {
					attemps++;
					if (attemps <= 2) {
						continue;
					} else {
						return -1;
					}
				}

				httpInputStream = c.openInputStream();
				// A single read may fill fewer than the six bytes.
				byte[] responseBytes = new byte[6];
				httpInputStream.read(responseBytes);

		        switch (responseBytes[0]) {
		            case '0':
		                return 0;
	
		            case '1':
		                return 1;
	
		            case '2':
		                return 2;
	
		            case '3': // followed by a numeric code
		                // The digits from index 2 on are parsed as a number; a parse failure goes
		                // to the exception path and is retried.
		                switch (Integer.parseInt(new String(responseBytes, 2, (responseBytes.length - 2)))) {
	                        case 6001:
	                        case 6002:
		                        return 2;
	                    }
	                    break;
	            }
				
				// An unrecognized reply is retried with version set to "2.0", then gives 2.
				attemps ++;
				if (attemps <= 2) {
					version = "2.0";
					continue;
				}
				return 2;
				
			} catch (Exception e) {
				attemps++;
				if (attemps > 2) {
					try {
						if (c != null) {
							c.close();
						}
						if (httpInputStream != null) {
							httpInputStream.close();
						}
						return -1;
					} catch (Exception e1) {
						return 2;
					}
				} 
			
			} finally {
				// This runs after every attempt, including continue and return; if closing throws,
				// returning 2 here replaces any other result.
				try {
					if (c != null) {
						c.close();
					}
					if (httpInputStream != null) {
						httpInputStream.close();
					}
				} catch (Exception e) {
					return 2;
				}
			}
		}
	}
	
	private void showMessage(String msg) {
		message = msg;
		repaint();
		serviceRepaints();
	}

	public void showNotify() {

	}

	/**
	 * Draws the current message in white, centred on a black screen.
	 */
	public void paint(Graphics g) {
    	g.setColor(0);
    	g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		int x, y;
		x = width >> 1;
		y = height >> 1;
		g.drawString(message, x, y, Graphics.HCENTER | Graphics.BASELINE);
	}

	protected void sizeChanged(int w, int h) {
    	width = w;
    	height = h;
	}
	
}
