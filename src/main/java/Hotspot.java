/**
 * Screen regions that pass touches to the engine: kind 0 regions set or clear the engine flag
 * numbered by index and queue it as pending, while kind 1 regions hand events to the engine's
 * button handler.
 */
public class Hotspot {

    private int shape;
    private int kind;
    private int index;
    private int x, y;
    private int width, radius;
    // Changed through setPressed, which keeps the engine flag in sync.
    private boolean pressed;

    public static void setPressed(Hotspot h, boolean newValue) {
        h.pressed = newValue;
        if (h.kind == 0) {
            int slot = h.index;
            if (newValue) {
                GameEngine.addFlag(slot);
            } else if (GameEngine.hasFlag(slot)) {
                GameEngine.resetInput(slot);
            }
        }
    }

    public static boolean containsPoint(Hotspot h, int x2, int y2) {
        if (h.shape == 1) {
            int dx = x2 - h.x;
            int dy = y2 - h.y;
            // The radius field is the bound on the squared distance.
            return dx * dx + dy * dy < h.radius;
        }
        // Other shapes are rectangles using radius as height, with left and top edges inside and
        // right and bottom edges outside.
        return x2 >= h.x && x2 < h.x + h.width && y2 >= h.y && y2 < h.y + h.radius;
    }

    public static void handleEvent(Hotspot h, int type) {
        switch (h.kind) {
            case 0:
                if (type == 0) {
                    GameEngine.addPending(h.index);
                }
                break;

            case 1:
                GameEngine.onButtonEvent(h, type, h.index);
                break;
        }
    }

}
