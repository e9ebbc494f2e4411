/*
 * Routes pause, resume, two int events and alerts to one instance picked by GameMain.soundManager:
 * 0, 1 and 2 each select a different subclass, and any other value leaves none. Each static entry
 * point forwards to that instance when it exists. When it does not, the entry point only tries to
 * create it, unless soundManager is -1, and the triggering call is dropped.
 */
import javax.microedition.midlet.MIDlet;

public abstract class PlatformBridge {
    public static boolean enabled = true;
    public static boolean ready = true;

    private static PlatformBridge instance = null;
    
    static {
    	// Runs when the class is first used, so GameMain.soundManager must already be set for an
    	// instance to be made here.
    	createInstance();
    }

    private static void createInstance() {
        if (GameMain.soundManager == 0) {
        	instance = new MediaPlayerSound();
        }
        else if (GameMain.soundManager == 1) {
        	instance = new SoundPlayer();
        }
        else if (GameMain.soundManager == 2) {
        	instance = new SamsungClipSound();
        }
    }

    public static void routeEvent(int ArrayMIDlets) {
        if (instance == null) {
            if (GameMain.soundManager != -1) {
            	createInstance();
            }
        }
        else
            instance.onRouteStart(ArrayMIDlets);
    }

    public static void routeEventAlt(int ArrayMIDlets) {
        if (instance == null) {
            if (GameMain.soundManager != -1) {
            	createInstance();
            }
        }
        else
            instance.onRouteEnd(ArrayMIDlets);
    }

    public static void pause() {
        if (instance == null) {
            if (GameMain.soundManager != -1) {
            	createInstance();
            }
        }
        else
            instance.onPause();
    }

    /**
     * Creates the instance if needed without forwarding anything, so a later event is not lost to
     * lazy creation.
     */
    public static void ensureCreated() {
        if (instance == null && GameMain.soundManager != -1)
        	createInstance();
    }

    public static void resume() {
        if (instance == null) {
            if (GameMain.soundManager != -1) {
            	createInstance();
            }
        }
        else
            instance.onResume();
    }

    public static void showAlert(MIDlet midlet, String msg) {
        if (instance == null) {
            if (GameMain.soundManager != -1) {
            	createInstance();
            }
        }
        else
            instance.onShowAlert(midlet, msg);
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onRouteStart(int ArrayMIDlets);

    public abstract void onRouteEnd(int ArrayMIDlets);

    public abstract void onShowAlert(MIDlet midlet, String msg);
}
