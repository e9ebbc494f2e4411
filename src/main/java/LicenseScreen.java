/*
 * Runs a check through LicenseCanvas, built from GameMain's settings and the War game. Depending
 * on its result and on GameMain.featureFlags[2], it either starts the game on the War canvas or
 * shows an "Access Denied" form whose OK command calls notifyDestroyed on the game.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class LicenseScreen
        implements Runnable, CommandListener {

    private Form form;
    private War game = null;
    private Command okCommand;

    public LicenseScreen(War game) {
        this.game = game;
    }

    public final void run() {
        int result = (new LicenseCanvas(GameMain.mrcServer, GameMain.mrcGameId, GameMain.carrierId, GameMain.carrierDeviceId, GameMain.defaultVersion, game)).validate();
        // Any result other than 1 or -1 clears featureFlags[2] and starts at once. For 1 or -1,
        // the game starts only if featureFlags[2] is already set.
        if (result != 1 && result != -1) {
            GameMain.featureFlags[2] = false;
            War.setDisplay(War.getCanvas());
            GameMain.startGame();
            return;
        }
        if (GameMain.featureFlags[2]) {
            War.setDisplay(War.getCanvas());
            GameMain.startGame();
            return;
        }
        form = new Form("Access Denied");
        form.append("License expired");
        okCommand = new Command("OK", 1, 1);
        form.addCommand(okCommand);
        form.setCommandListener(this);
        War.setDisplay(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            game.notifyDestroyed();
        }
    }
}
