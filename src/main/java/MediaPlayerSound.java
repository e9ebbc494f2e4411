/*
 * Plays id-keyed sound resources through MIDP Player objects, with static state shared by every
 * instance. onRouteStart may prebuild and cache a Player per id; onRouteEnd stops the current
 * sound through onPause, then starts the cached Player or a new one. Under
 * GameMain.createPlayerEveryTime nothing is cached and each Player is closed once stopped.
 * onShowAlert passes a URI to platformRequest and may end the MIDlet, depending on
 * GameMain.platReqMode.
 */
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final
class MediaPlayerSound extends PlatformBridge {
	private static Player currentPlayer = null;
	/**
	 * Maps Integer id to Player; built lazily and never created in create-every-time mode.
	 */
	private static Hashtable playerCache = null;

	public final void
	onRouteStart(int i) {
		if (GameMain.createPlayerEveryTime) {
			return;
		}
		if (i == 0) {
			return;
		}
		if (playerCache == null) {
			playerCache = new Hashtable();
		}
		Integer integer = new Integer(i);
		if (playerCache.get(integer) == null) {
			Player player = createPlayer(i);
			if (player == null) {
				return;
			}
			playerCache.put(integer, player);
			// The Player now holds the sound, so any copy Strings keeps under this id is dropped.
			Strings.uncache(i);
		}
	}

	private static Player
	createPlayer(int i) {
		Player player = null;
		int kind = i & 0x1F000000;
		String mimeType;
		if (kind == 184549376) {
			mimeType = "audio/midi";
		} else if (kind == 167772160) {
			mimeType = "audio/mpeg";
		} else {
			mimeType = "audio/x-wav";
		}
		try {
			player = Manager.createPlayer(Strings.openStream(i), mimeType);
		} catch (Exception e) {
		}
		return player;
	}

	public final void
	onRouteEnd(int i) {
		if (!enabled) {
			return;
		}
		if (i == 0) {
			return;
		}

		int routeIndex = i;
		MediaPlayerSound self = this;
		if (enabled && routeIndex != 0) {
			self.onPause();
			Player player = null;
			if (!GameMain.createPlayerEveryTime && playerCache != null) {
				Integer key = new Integer(routeIndex);
				player = (Player) playerCache.get(key);
			}
			if (player == null) {
				player = createPlayer(routeIndex);
			}
			currentPlayer = player;
			try {
				player.start();
			} catch (Exception e) {
			}
		}
	}

	public final void
	onPause() {
		Player player;
		if ((player = currentPlayer) == null) {
			return;
		}
		try {
			player.stop();
			player.deallocate();
		} catch (Exception e) {
		}
		// Cached Players are only deallocated so they can start again; per-call ones are closed.
		if (GameMain.createPlayerEveryTime) {
			player.close();
		}
		currentPlayer = null;
	}

	public final void
	onResume() {
		if (GameMain.createPlayerEveryTime) {
			return;
		}
		if (playerCache == null) {
			return;
		}
		Integer integer = new Integer(184549772);
		Player player;
		// Drops and closes the cached Player for one fixed id, so a later route rebuilds it.
		if ((player = (Player) playerCache.remove(integer)) != null) {
			player.close();
		}
	}

	public final void
	onShowAlert(MIDlet midlet, String uri) {
		try {
			// Mode 1 hands the URI to GameMain.startThread code 2; mode 2 exits after a 100 ms
			// pause; mode 3 starts code 3 and keeps running; modes other than 1 to 4 request and
			// then exit.
			if (GameMain.platReqMode == 1) {
				GameMain.startThread(2, new Object[] { uri });
			} else if (GameMain.platReqMode == 2) {
				midlet.platformRequest(uri);
				CharSearch.sleep(100L);
				midlet.notifyDestroyed();
			} else if (GameMain.platReqMode == 3) {
				GameMain.startThread(3, null);
				midlet.platformRequest(uri);
			} else {
				//only exit when the platform request reports that it must exit first
				if (GameMain.platReqMode == 4) {
					if (midlet.platformRequest(uri)) {
						midlet.notifyDestroyed();
					}
				} else {
					midlet.platformRequest(uri);
					midlet.notifyDestroyed();
				}
			}
		} catch (Exception e) {
		}
	}
}
