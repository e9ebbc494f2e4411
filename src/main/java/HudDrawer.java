/*
 * Static HUD helpers that load sprites in steps through loadStage(0..7) and drop them all in
 * release. A grid of item slots, with phase rows of five slots each, holds icons loaded from
 * stringIds. It is filled by addSlotItem and removeSlotItem and painted by drawLabeledSlot and
 * drawSlotIcons. The other draw methods paint sub-regions of the loaded sprites and need their
 * stage loaded first, for example stage 6 before slot calls and stage 7 before drawLabeledSlot.
 * The message and prompt state is set by the show methods and cleared by the clear methods and by
 * release.
 */
import javax.microedition.lcdui.Graphics;

public final class HudDrawer
{

    /**
     * Indexed together with labels by drawColorTag's value, so valid values are 0 to 5.
     */
    private static int colors[] =
    {
        0x3cb134, 0xbdaa00, 0xa50096, 0x008ee2, 0xd00022, 0xf87d00
    };
    private static String labels[] =
    {
        "+2", "+5", "+3", "+5", "+2", "+7"
    };
    /**
     * Parallel grids: slotIds[row][j] is the item id whose icon sits in slotIcons[row][j]; a null
     * icon marks a free slot.
     */
    private static Sprite2 slotIcons[][];
    private static int slotIds[][];
    private static Sprite2 cornerIcon;
    public static Sprite2 panelIcon;
    private static Sprite2 titleIcon;
    private static Sprite2 messageIcon;
    public static String messageText;
    public static Sprite2 typeIcon;
    public static Sprite2 frameIcon;
    private static Sprite2 hintIcon;
    public static String promptText;
    public static int promptId;
    private static Sprite2 stripIcon;
    private static Sprite slotFrame;

    /**
     * Each call loads one piece of HUD state; a stage number outside 0 to 7 does nothing.
     */
    public static void loadStage(int i)
    {
        if(i == 0)
        {
            cornerIcon = new Sprite2(Strings.loadBytes(570818974));
            panelIcon = new Sprite2(Strings.loadBytes(570819091));
            return;
        }
        if(i == 1)
        {
            stripIcon = new Sprite2(Strings.loadBytes(570818991));
            return;
        }
        if(i == 2)
        {
            titleIcon = new Sprite2(Strings.loadBytes(570818898));
            return;
        }
        if(i == 3)
            return;
        if(i == 4)
        {
            // In multiplayer (dirty), typeIcon stays null, so drawTypeIcon must not be called until stage 4
            // runs again outside multiplayer.
            if(GameState.getInstance().dirty)
            {
                typeIcon = null;
                return;
            }
            int j = -1;
            switch(GameState.getInstance().targets[0])
            {
            case 1: // '\001'
                j = 570819140;
                break;
            case 4: // '\004'
                j = 570819202;
                break;
            case 2: // '\002'
                j = 570818958;
                break;
            case 3: // '\003'
                j = 570819083;
                break;
            case 5: // '\005'
                j = 570819144;
                break;
            case 0: // '\0'
                j = 570818859;
                break;
            }
            // Ids outside 0..5 leave j at -1, which is passed on unchanged to Strings.loadBytes.
            typeIcon = new Sprite2(Strings.loadBytes(j));
            return;
        }
        if(i == 5)
        {
            frameIcon = new Sprite2(Strings.loadBytes(570819090));
            return;
        }
        if(i == 6)
        {
            // The row count comes from GameState's phase at load time, and each row holds five
            // slots. All ids start at 0 and all icons start null.
            slotIcons = new Sprite2[GameState.getInstance().phase][5];
            slotIds = new int[GameState.getInstance().phase][5];
            return;
        }
        if(i == 7)
        {
            // Config data set (11, 0) is prepared only if it is not yet visible, before the slot
            // frame sprite is built on it.
            if(!ConfigDataLoader.isVisible(11, 0))
                ConfigDataLoader.prepare(11, 0);
            slotFrame = new Sprite(11, 0);
        }
    }

    public static void release()
    {
        // The config data is released only when it is loaded and visible, mirroring the check in
        // stage 7.
        if(ConfigDataLoader.isLoaded() && ConfigDataLoader.isVisible(11, 0))
            ConfigDataLoader.release(11, 0);
        cornerIcon = null;
        panelIcon = null;
        stripIcon = null;
        titleIcon = null;
        frameIcon = null;
        typeIcon = null;
        slotFrame = null;
        slotIcons = null;
        slotIds = null;
        clearPrompt();
        clearMessage();
    }

    /**
     * Draws the slot background frame, the item icons (except for value 3), then an overlay frame,
     * and finally a short text label.
     */
    public static final void drawLabeledSlot(Graphics g, int value, int code, int textId, boolean active, int y, int x)
    {
        // Values other than 0 to 3 leave frame at -1 for play; active makes no difference for
        // value 3.
        int frame = -1;
        if(value == 0)
        {
            if(active)
                frame = 4;
            else
                frame = 0;
        } else
        if(value == 2)
        {
            if(active)
                frame = 5;
            else
                frame = 1;
        } else
        if(value == 1)
        {
            if(active)
                frame = 6;
            else
                frame = 2;
        } else
        if(value == 3)
            frame = 3;
        // Frame 8 is painted first as the background, so the icons and the overlay frame end up on
        // top of it.
        slotFrame.play(8, false);
        slotFrame.paint(g, y, x);
        if(value != 3)
            drawSlotIcons(g, GameEngine.currentPlayer, code, y, x);
        slotFrame.play(frame, false);
        slotFrame.paint(g, y, x);
        y++;
        // The label is placed one unit further along the first coordinate and 13 back along the
        // second.
        x = (x - 20) + 7;
        String label;
        // Labels longer than 3 chars are cut and given a dot. For example, "ab c" becomes "ab "
        // and is trimmed to "ab.".
        if((label = Strings.loadString(textId)).length() > 3)
            label = (new StringBuffer()).append(label.substring(0, 3).trim()).append(".").toString();
        GameFlow.canvas.drawStringAligned(g, label, y, x, 3);
    }

    public static void drawSlotIcons(Graphics g, int row, int itemId, int i, int ii)
    {
        // Every slot in the row holding itemId is drawn; an id stored without an icon is skipped.
        for(int j = 0; j < 5; j++)
            if(slotIds[row][j] == itemId && slotIcons[row][j] != null)
                slotIcons[row][j].drawWithTransform(g, i, ii + 5, 3, 0);

    }

    public static void addSlotItem(int row, int itemId)
    {
        // Item ids index stringIds, so only 0 to 41 are accepted; others are ignored.
        if(itemId < 0 || itemId >= stringIds.length)
            return;
        // Only occupied slots count as duplicates, so an item already shown in the row is not
        // added twice.
        for(int i = 0; i < 5; i++)
            if(slotIcons[row][i] != null && slotIds[row][i] == itemId)
                return;

        // The item goes in the first free slot; if all five are taken, it is dropped.
        for(int j = 0; j < 5; j++)
            if(slotIcons[row][j] == null)
            {
                slotIds[row][j] = itemId;
                slotIcons[row][j] = new Sprite2(Strings.loadBytes(stringIds[itemId]));
                return;
            }

    }

    public static void removeSlotItem(int row, int itemId)
    {
        // Clears every matching slot. Removing id 0 also matches never-used slots, which are
        // already null.
        for(int i = 0; i < 5; i++)
            if(slotIds[row][i] == itemId)
            {
                slotIds[row][i] = -1;
                slotIcons[row][i] = null;
            }

    }

    public static final void drawPanel(Graphics g, int y, int x)
    {
        panelIcon.drawSubRegion(g, 6, 7, 4, 6, y, x, 20);
    }

    public static final void drawHeaderBar(Graphics g, int y, int x)
    {
        panelIcon.drawSubRegion(g, 2, 7, 4, 6, y, x, 20);
    }

    public static final void drawFooter(Graphics g, int u)
    {
        // Returns quietly when there is no Graphics to draw on.
        if(g == null)
            return;
        panelIcon.drawSubRegion(g, 2, 0, 6, 7, u, 2, 20);
    }

    public static final void drawCorner(Graphics g, int x, int y)
    {
        cornerIcon.drawSubRegion(g, 0, 0, 11, 9, x, y, 6);
    }

    public static final void drawSmallIcon(Graphics g, int x, int y, int u, int v)
    {
        // titleIcon is a grid of 4×5 cells; for example, cell (3, 2) is read from x 12, y 10.
        titleIcon.drawSubRegion(g, x << 2, y * 5, 4, 5, u, v, 20);
    }

    public static final int typeIconId(int t)
    {
        int typ = -1;
        // Two-step map from the target type to an icon id. For example, type 4 gives typ 1 and id
        // 43; any unknown type gives id 0.
        if(GameState.getInstance().targets[t] == 0)
            typ = 5;
        else
        if(GameState.getInstance().targets[t] == 2)
            typ = 3;
        else
        if(GameState.getInstance().targets[t] == 1)
            typ = 0;
        else
        if(GameState.getInstance().targets[t] == 4)
            typ = 1;
        else
        if(GameState.getInstance().targets[t] == 3)
            typ = 2;
        else
        if(GameState.getInstance().targets[t] == 5)
            typ = 4;
        int id = 0;
        if(typ == 0)
            id = 28;
        else
        if(typ == 1)
            id = 43;
        else
        if(typ == 2)
            id = 31;
        else
        if(typ == 3)
            id = 45;
        else
        if(typ == 4)
            id = 44;
        else
        if(typ == 5)
            id = 34;
        return id;
    }

    public static final void drawTypeIcon(Graphics g, int iconId, int x, int y)
    {
        typeIcon.drawWithTransform(g, iconId, x, y, 0);
    }

    public static final void drawColorSwatch(Graphics g, int iconId, int x, int y)
    {
        int w = 8;
        int h = 14;
        // Fills an 8×14 black box and draws a light top and right edge and a dark bottom and left
        // edge. It then fills a 4×11 inset with highlightColors[iconId].
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(0xcdc795);
        g.drawLine(x + 1, y, (x + w) - 2, y);
        g.drawLine((x + w) - 2, y, (x + w) - 2, (y + h) - 3);
        g.setColor(0x5a5b29);
        g.drawLine(x + 1, (y + h) - 2, (x + w) - 2, (y + h) - 2);
        g.drawLine(x + 1, y + 1, x + 1, (y + h) - 2);
        g.setColor(GameTile.highlightColors[iconId]);
        g.fillRect(x + 2, y + 1, w / 2, h - 3);
    }

    public static void drawStrip(Graphics g, int value, int y)
    {
        // Frames are 12 pixels wide and lie side by side; for example, value 2 reads from x 24.
        stripIcon.drawSubRegion(g, value * 12, 0, 12, 11, y, 0, 20);
    }

    public static void drawColorTag(Graphics g, int value, int u, int v)
    {
        g.setColor(colors[value]);
        g.fillRect(u, v + 1, 14, 12);
        GameFlow.canvas.drawStringAligned(g, labels[value], u + 1, v + 1, 20);
    }

    public static final void showMessage(String s)
    {
        // Runs the collector before allocating the new message image.
        System.gc();
        messageIcon = new Sprite2(Strings.loadBytes(570819002));
        messageText = s;
    }

    public static final void clearMessage()
    {
        messageText = null;
        messageIcon = null;
    }

    public static final void drawMessage(Graphics g, int y, int x)
    {
        if(messageIcon != null)
            messageIcon.drawAt(g, y, x);
    }

    public static final void showPrompt(int id, boolean flag)
    {
        System.gc();
        hintIcon = new Sprite2(Strings.loadBytes(570818856));
        // With flag set, the id is replaced by 5 and the alternative prompt string is used.
        if(flag)
        {
            id = 5;
            promptText = Strings.loadString(570360180);
        } else
        {
            promptText = Strings.loadString(570360397);
        }
        promptId = id;
    }

    public static final void clearPrompt()
    {
        promptId = -1;
        promptText = null;
        hintIcon = null;
    }

    public static final void setPromptId(int ii)
    {
        promptId = ii;
    }

    /**
     * Resets only the id, keeping promptText and hintIcon; clearPrompt resets all three.
     */
    public static final void resetPromptId()
    {
        promptId = -1;
    }

    public static final void drawPrompt(Graphics g, int y, int x)
    {
        if(hintIcon != null)
            hintIcon.drawAt(g, y, x);
    }

    /**
     * Resource ids of the item icons, indexed by item id in addSlotItem; there are 42 entries.
     */
    private static int stringIds[] =
    {
        570819129, 570818874, 570818860, 570819102, 570818942, 570819116, 570819146, 570818905,
        570819185, 570819153, 570819198, 570819036, 570819166, 570819106, 570819078, 570819066, 570818995,
        570818947, 570818871, 570818990, 570818896, 570818940, 570818834, 570819101, 570819105, 570819197,
        570819034, 570819114, 570819194, 570819094, 570818836, 570818899, 570819170, 570819072, 570819076,
        570819141, 570818938, 570819068, 570818853, 570819060, 570819069, 570818955
    };

}
