/*
 * Same play, pause and alert flow as the MIDP Player bridge, but with Samsung AudioClip objects
 * built from bytes fully loaded through Strings. Clips are cached per id whenever onRouteStart
 * runs, with no create-every-time mode, and onRouteEnd stops any current clip before playing the
 * cached or a newly built one.
 */
import com.samsung.util.AudioClip;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final
class SamsungClipSound extends PlatformBridge {
	private static AudioClip currentClip = null;
	private static Hashtable clipCache = null;

	public final void
	onRouteStart(int i) {
		if (i == 0) {
			return;
		}
		if (clipCache == null) {
			clipCache = new Hashtable();
		}
		Integer integer = new Integer(i);
		if (clipCache.get(integer) == null) {
			AudioClip clip = createClip(i);
			if (clip != null) {
				clipCache.put(integer, clip);
			}
			// Strings' copy of the bytes is dropped even if clip creation failed, so a retry
			// reloads them.
			Strings.uncache(i);
		}
	}

	private static AudioClip
	createClip(int i) {
		AudioClip clip = null;
		int format;
		// Type bits pick the AudioClip format code, defaulting to 1.
		int kind = i & 0x1F000000;
		if (kind == 184549376) {
			format = 3;
		} else if (kind == 201326592) {
			format = 2;
		} else {
			format = 1;
		}
		try {
			byte[] arr = Strings.loadBytes(i);
			// A null array from loadBytes throws here, and any exception leaves the clip null.
			clip = new AudioClip(format, arr, 0, arr.length);
		} catch (Exception e) {
		}
		return clip;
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
		SamsungClipSound self = this;
		if (enabled && routeIndex != 0) {
			self.onPause();
			AudioClip clip = null;
			if (clipCache != null) {
				clip = (AudioClip) clipCache.get(new Integer(routeIndex));
			}
			if (clip == null) {
				clip = createClip(routeIndex);
			}
			currentClip = clip;
			try {
				clip.play(1, 5);
			} catch (Exception e) {
			}
		}
	}

	public final void
	onPause() {
		if (currentClip == null) {
			return;
		}
		try {
			currentClip.stop();
		} catch (Exception e) {
		}
		currentClip = null;
	}

	public final void
	onResume() {
		if (clipCache == null) {
			return;
		}
		// Only forgets the cached clip for this fixed id; it is neither stopped nor released.
		clipCache.remove(new Integer(184549772));
	}

	public final void
	onShowAlert(MIDlet midlet, String uri) {
		try {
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
