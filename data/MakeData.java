import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Writes the data files the program reads into src/main/resources (formats in the loaders:
 * Strings.loadArchive/loadIndex, BitmapFont.loadFontData, Tables.loadState, GameEngine's loader).
 * Run from the repository root: java data/MakeData.java
 * Texts come from data/strings.txt. Art is blank placeholder PNG of the size the code cuts.
 */
public class MakeData {
    static File out = new File("src/main/resources");
    static Hashtable texts = new Hashtable();
    static String[] locales = {"en", "English", "fr", "Français"};

    public static void main(String[] a) throws Exception {
        out.mkdirs();
        readTexts(new File("data/strings.txt"));
        shell();
        engine();
    }

    // ---- shell data: files "/" + hex key, no extension, read by Strings ----
    static void shell() throws IOException {
        int[] splash = {0x2e0, 0x2e1, 0x2e2, 0x2e3};
        int[] splashIds = new int[4];
        for (int i = 0; i < 4; i++) {
            put(hex(splash[i]), png(160, 100, 0xff203040 + i * 0x101010));
            splashIds[i] = 0x02000000 | splash[i];
        }
        // archive 23 (0x17): lists 0x100 splash images, 0x101 and 0x102 preloads, 0x105 index
        put("17", archive(new int[] {0x100, 0x101, 0x102, 0x105}, new byte[][] {
            ints(splashIds), ints(), ints(), index(new int[] {1, 2})}));
        for (int l = 0; l < 2; l++) {
            byte[][] e = strings('S', l, 0x100, 0x300);
            e[0x1bc - 0x100] = png(140, 30, 0xff604020);   // title image
            put(hex(l + 1), archive(0x100, e));
        }
        byte[][] font = font(new Font("DejaVu Sans", Font.BOLD, 11), 0xffffff);
        put("1a2", font[0]);
        put("225", font[1]);
        put("228", png(100, 30, 0xff405060));   // logo: cut at 38 and 50 px
        put("1c9", png(67, 10, 0));              // soft-key icons
        put("1cb", png(50, 14, 0));              // arrow icons
        put("184", midi(60));
        put("18c", midi(67));
        put("1c5", midi(72));
        put("119", board());
        put("182", layout());
        // archive 6: images of the shell's in-game classes (HudDrawer, Images, MenuScreen)
        int[] a6 = {0x112, 0x114, 0x125, 0x128, 0x12b, 0x12c, 0x12d, 0x137, 0x13a, 0x150, 0x152, 0x153,
            0x159, 0x17a, 0x17c, 0x17e, 0x183, 0x18b, 0x18e, 0x193, 0x19e, 0x1ae, 0x1af, 0x1b3, 0x1ba, 0x1c7,
            0x1da, 0x1dc, 0x1f4, 0x1f8, 0x1fa, 0x1fc, 0x1fd, 0x200, 0x204, 0x206, 0x20b, 0x212, 0x213, 0x216,
            0x21d, 0x21e, 0x221, 0x222, 0x22a, 0x22c, 0x239, 0x244, 0x245, 0x248, 0x24a, 0x251, 0x25e, 0x262,
            0x271, 0x27a, 0x27d, 0x27e, 0x282};
        byte[][] i6 = new byte[a6.length][];
        for (int i = 0; i < a6.length; i++) i6[i] = png(128, 64, 0);
        put("6", archive(a6, i6));
        put("284", spriteTable(11, 12, 113, 119, 13, 7));
        for (int g = 0; g < 13; g++) put(hex(0x285 + g), spriteGroup(119 + 6, 119, false));
    }

    // ---- engine data: same formats, files "/" + hex key + extension (".glu", sounds ".mid") ----
    static void engine() throws IOException {
        int[] splash = {0x2e0, 0x2e1, 0x2e2, 0x2e3};
        int[] splashIds = new int[4];
        for (int i = 0; i < 4; i++) {
            put(hex(splash[i]) + ".glu", png(160, 100, 0xff203040 + i * 0x101010));
            splashIds[i] = 0x02000000 | splash[i];
        }
        // archive 28 (0x1c): lists 0x100 splash images, 0x101 and 0x102 preloads, 0x105 index
        put("1c.glu", archive(new int[] {0x100, 0x101, 0x102, 0x105}, new byte[][] {
            ints(splashIds), ints(), ints(), index(new int[] {3, 4})}));
        for (int l = 0; l < 2; l++) {
            byte[][] e = strings('E', l, 0x100, 0x300);
            e[0x1cb - 0x100] = png(150, 60, 0);   // help text image
            put(hex(l + 3) + ".glu", archive(0x100, e));
        }
        // fonts (image key << 32 | metrics key): title 25d/188, menu 1af/232, small 1d7/197, and
        // 208/232 (the menu font's layout in a highlight colour)
        Font menu = new Font("DejaVu Sans", Font.BOLD, 11);
        byte[][] title = font(new Font("DejaVu Sans", Font.BOLD, 12), 0xffffff);
        byte[][] small = font(new Font("DejaVu Sans", Font.BOLD, 10), 0xffffff);
        byte[][] plainMenu = font(menu, 0xffffff);
        put("25d.glu", title[0]);
        put("188.glu", title[1]);
        put("1af.glu", plainMenu[0]);
        put("232.glu", plainMenu[1]);
        put("208.glu", font(menu, 0xffe080)[0]);
        put("1d7.glu", small[0]);
        put("197.glu", small[1]);
        put("236.glu", png(100, 30, 0xff405060));   // logo / splash
        int[][] plain = {{0x16b, 326, 46}, {0x1d9, 326, 46}, {0x22a, 124, 64}, {0x1db, 26, 60}};   // 0x1db: box frame 9-slice (helpItemA)
        for (int[] p : plain) put(hex(p[0]) + ".glu", png(p[1], p[2], 0));
        put("1a2.glu", png(54, 54, 0xff303840));   // the popups' box 9-slice (frameImage): solid, so their text reads over the map
        int[] sounds = {0x108, 0x113, 0x145, 0x180, 0x189, 0x18f, 0x192, 0x1bf, 0x1d4, 0x1f6, 0x209, 0x222, 0x22c};
        for (int i = 0; i < sounds.length; i++) put(hex(sounds[i]) + ".mid", midi(60 + i));
        // archive 2: images of the engine's groups and screens (w, h; default 128 x 64)
        int[] keys = {0x11e, 0x126, 0x128, 0x12b, 0x138, 0x14f, 0x151, 0x152, 0x158, 0x15b, 0x15c, 0x162,
            0x16e, 0x17c, 0x184, 0x18e, 0x194, 0x198, 0x19b, 0x19d, 0x1a1, 0x1a3, 0x1a6, 0x1ab, 0x1b1, 0x1b7,
            0x1b8, 0x1be, 0x1c4, 0x1c9, 0x1d6, 0x1e7, 0x1ed, 0x1ee, 0x1f9, 0x1fb, 0x210, 0x21b, 0x21c, 0x224,
            0x234, 0x242, 0x24b, 0x250, 0x252, 0x255, 0x256, 0x26b, 0x273, 0x282, 0x283, 0x287, 0x28d};
        byte[][] imgs = new byte[keys.length][];
        // 0x152: the difficulty pips, 9 x 8 cut at x 0 (filled, solid) and at x 9 (empty, clear)
        BufferedImage pips = new BufferedImage(18, 8, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < 8; j++) for (int x = 0; x < 9; x++) pips.setRGB(x, j, 0xffe0e0e0);
        for (int i = 0; i < keys.length; i++) {
            int[] wh = (int[]) IMG2.get(Integer.valueOf(keys[i]));
            if (wh == null) wh = new int[] {128, 64};
            // 0x252: the buttons and arrows, half opaque so that they show
            imgs[i] = keys[i] == 0x152 ? pngOf(pips) : png(wh[0], wh[1], keys[i] == 0x252 ? 0x80405060 : 0);
        }
        put("2.glu", archive(keys, imgs));
        put("28f.glu", spriteTable(46, 17, 1333, 1540, 22, 20));
        for (int a = 0; a < 23; a++) put(hex(0x290 + a) + ".glu", spriteGroup(1540 + 6, 1540, a == 15));
        // archetype 18: the objective screen's panel, whose width sets the objective text's wrap
        put(hex(0x290 + 18) + ".glu", spriteGroup(1540 + 7, 1540, false));
    }

    // sizes from the cuts the engine makes (drawSubRegion / drawRegion source rectangles)
    static final Hashtable IMG2 = new Hashtable();
    static {
        int[] v = {0x1ab, 70, 60, 0x1be, 156, 22, 0x16e, 168, 15, 0x224, 67, 20, 0x18e, 16, 16, 0x210, 7, 7, 0x1a1, 176, 15, 0x26b, 84, 10,
            0x19d, 77, 10, 0x151, 60, 42, 0x1f9, 64, 128, 0x1c4, 5, 7, 0x15b, 132, 21, 0x1e7, 71, 122,
            0x198, 128, 64, 0x128, 240, 320, 0x252, 208, 104, 0x1b8, 208, 56, 0x19b, 120, 14, 0x1d6, 78, 11,
            0x1fb, 100, 20, 0x255, 16, 16, 0x158, 16, 16, 0x14f, 16, 16, 0x234, 16, 16, 0x287, 16, 16,
            0x1b1, 16, 16, 0x1a6, 16, 16, 0x1b7, 16, 16, 0x162, 16, 16, 0x21b, 16, 16, 0x1a3, 16, 16,
            0x15c, 16, 16, 0x11e, 16, 16, 0x1ee, 16, 16, 0x273, 16, 16, 0x1ed, 16, 16};
        for (int i = 0; i < v.length; i += 3) IMG2.put(Integer.valueOf(v[i]), new int[] {v[i + 1], v[i + 2]});
    }

    // ---- sprite data: rectangles only (no bank images); marker rectangle recoloured per player ----
    static final int[] PLAYER = {0x0eff02, 0xff0000, 0x02d4ff, 0xf7bd00, 0xd8d8d8, 0xa89696};
    // engine rect 21 (the shell has 13): colour -1 (drawn as nothing), 480 x 400, the status map's art
    static final int MAP_RECT = 21;

    /**
     * Main sprite file (ConfigDataLoader.load, GameEngine.initData): p empty palettes; banks x short;
     * tints x {short image; byte -1}; slots x {short tint; byte kind}; rects x {int colour; short w;
     * short h} (ids slots..); maps x {short n; n x {short from; short to}}: map c < 6 turns the
     * marker (rect 6) into player colour c.
     */
    static byte[] spriteTable(int p, int banks, int tints, int slots, int rects, int maps) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i = 0; i < p; i++) d.writeShort(0);
        for (int i = 0; i < banks; i++) d.writeShort(100);
        for (int i = 0; i < tints; i++) { d.writeShort(0); d.writeByte(-1); }
        for (int i = 0; i < slots; i++) { d.writeShort(0); d.writeByte(0); }
        for (int i = 0; i < rects; i++) {
            d.writeInt(i < 6 ? PLAYER[i] : i == 6 ? 0x808080 : i == MAP_RECT ? -1 : 0x404040);
            d.writeShort(i == 7 ? 200 : i == MAP_RECT ? 480 : 12);
            d.writeShort(i == 7 ? 150 : i == MAP_RECT ? 400 : 12);
        }
        for (int i = 0; i < maps; i++) {
            d.writeShort(i < 6 ? 1 : 0);
            if (i < 6) { d.writeShort(slots + 6); d.writeShort(slots + i); }
        }
        return b.toByteArray();
    }

    /**
     * Group / archetype file: one layer (the marker rectangle, centred), one frame, 64 animations
     * of that frame (100 ms), 8 characters with an empty image mask of maskBits bits; character
     * c < 6 uses remap map c. With map, a second layer and frame (MAP_RECT at 0,0, the status map's
     * size) that animation 0 shows.
     */
    static byte[] spriteGroup(int shape, int maskBits, boolean map) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        boolean panel = shape == 1540 + 7;   // rect 7 is 200 x 150, the others 12 x 12
        int n = map ? 2 : 1;
        d.writeShort(n);
        d.writeByte(1);
        d.writeShort(shape);
        d.writeShort(panel ? -100 : -6);
        d.writeShort(panel ? -75 : -6);
        if (map) { d.writeByte(1); d.writeShort(1540 + MAP_RECT); d.writeShort(0); d.writeShort(0); }
        d.writeShort(n);
        for (int f = 0; f < n; f++) { d.writeByte(1); d.writeShort(f); d.writeShort(0); d.writeShort(0); }
        d.writeShort(64);
        for (int i = 0; i < 64; i++) { d.writeByte(1); d.writeShort(map && i == 0 ? 1 : 0); d.writeShort(10); }
        d.writeByte(8);
        for (int c = 0; c < 8; c++) {
            d.writeShort(maskBits);
            d.writeShort(0);
            d.write(new byte[(maskBits + 7) / 8]);
            d.writeByte(c < 6 ? c : -1);
        }
        return b.toByteArray();
    }

    // ---- map: 42 territories in the order of Tables.tileIds ----
    static final int[] KIND = {1, 1, 1, 3, 3, 5, 5, 5, 1, 1, 5, 1, 3, 5, 3, 3, 1, 5, 3, 1, 3, 5, 5, 5, 5, 1, 2, 5, 2, 5, 0, 2, 0, 4, 2, 4, 0, 4, 2, 2, 0, 4};
    // map position (pixels on a 480 x 400 map that wraps horizontally and scrolls up past the HUD)
    static final int[] POS = {
        180, 20, 20, 30, 70, 30, 215, 35, 225, 55, 370, 45, 440, 35, 300, 100, 60, 55, 100, 60,
        390, 30, 140, 55, 255, 60, 350, 35, 290, 50, 260, 30, 60, 85, 370, 95, 265, 80, 105, 90,
        225, 85, 320, 75, 385, 65, 325, 45, 430, 75, 75, 115, 270, 115, 385, 120, 235, 125, 345, 115,
        110, 135, 290, 145, 145, 160, 400, 150, 265, 165, 440, 150, 120, 210, 445, 195, 270, 200, 310, 195,
        110, 175, 410, 195,};
    // neighbour pairs by board index
    static final int[] LINKS = {
        1, 2, 1, 8, 1, 6, 2, 8, 2, 9, 2, 0, 8, 9, 8, 16, 9, 11, 9, 0, 9, 16, 9, 19, 11, 0, 11, 19,
        16, 19, 16, 25, 19, 25, 25, 30, 0, 3,
        30, 32, 30, 40, 32, 40, 32, 36, 40, 36, 32, 28,
        28, 26, 28, 31, 28, 34, 28, 20, 28, 18, 26, 31, 26, 18, 26, 7, 31, 34, 31, 38, 31, 39, 31, 7, 34, 38, 38, 39,
        3, 4, 3, 15, 4, 15, 4, 12, 4, 20, 15, 12, 15, 14, 12, 14, 12, 20, 12, 18, 20, 18, 18, 14, 18, 7, 14, 23, 14, 21, 14, 7,
        23, 13, 23, 17, 23, 21, 21, 17, 21, 29, 21, 7, 7, 29, 29, 17, 29, 27, 27, 17, 27, 33, 13, 10, 13, 5, 13, 22, 13, 17,
        10, 5, 10, 6, 5, 6, 5, 22, 22, 17, 22, 6, 22, 24, 6, 24,
        33, 35, 33, 41, 35, 41, 35, 37, 41, 37};

    static Vector[] neighbours() {
        Vector[] n = new Vector[42];
        for (int i = 0; i < 42; i++) n[i] = new Vector();
        for (int i = 0; i < LINKS.length; i += 2) {
            n[LINKS[i]].addElement(Integer.valueOf(LINKS[i + 1]));
            n[LINKS[i + 1]].addElement(Integer.valueOf(LINKS[i]));
        }
        return n;
    }

    /** Tables.loadState(1): int count; count x {byte group; byte kind; int x; int y; byte n; n x int}. */
    static byte[] board() throws IOException {
        Vector[] n = neighbours();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(42);
        for (int i = 0; i < 42; i++) {
            d.writeByte(i);
            d.writeByte(KIND[i]);
            d.writeInt(POS[2 * i]);
            d.writeInt(POS[2 * i + 1]);
            d.writeByte(n[i].size());
            for (int j = 0; j < n[i].size(); j++) d.writeInt(((Integer) n[i].elementAt(j)).intValue());
        }
        return b.toByteArray();
    }

    /** Tables.loadState(0): int w; int h; int; int; int speed; byte 6; 6 x {int x; int y} (groups 5,4,9,6,8,7). */
    static byte[] layout() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int[] v = {480, 400, 0, 0, 4};
        for (int x : v) d.writeInt(x);
        // continent labels in the order Tables.paint names its pieces: North America, South America, Europe, Africa, Asia, Oceania
        int[] p = {20, 10, 110, 120, 230, 20, 230, 100, 300, 20, 380, 160};
        d.writeByte(6);
        for (int x : p) d.writeInt(x);
        return b.toByteArray();
    }

    // ---- formats ----

    /** Index, entry 0x105: int 0 (no indirect ids); u8 count; count x {UTF name; UTF label; int archive}. */
    static byte[] index(int[] archives) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeByte(archives.length);
        for (int i = 0; i < archives.length; i++) {
            d.writeUTF(locales[2 * i]);
            d.writeUTF(locales[2 * i + 1]);
            d.writeInt(archives[i]);
        }
        return b.toByteArray();
    }

    /** Int list (type 5): short n; n x int. */
    static byte[] ints(int... v) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(v.length);
        for (int x : v) d.writeInt(x);
        return b.toByteArray();
    }

    /** Archive with implicit ids first, first+1, ... and int offsets. */
    static byte[] archive(int first, byte[][] e) throws IOException {
        return archive(first, null, e);
    }

    /** Archive with explicit ids and int offsets. */
    static byte[] archive(int[] ids, byte[][] e) throws IOException {
        return archive(0, ids, e);
    }

    /** u16 flags; u16 n; [u16 first]; n x {[u16 id]; int offset}; int end; data (offsets absolute). */
    static byte[] archive(int first, int[] ids, byte[][] e) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int n = e.length;
        d.writeShort(0x4000 | (ids == null ? 0x8000 : 0));
        d.writeShort(n);
        if (ids == null) d.writeShort(first);
        int pos = 4 + (ids == null ? 2 : 0) + n * (ids == null ? 4 : 6) + 4;
        for (int i = 0; i < n; i++) {
            if (ids != null) d.writeShort(ids[i]);
            d.writeInt(pos);
            pos += e[i].length;
        }
        d.writeInt(pos);
        for (byte[] x : e) d.write(x);
        return b.toByteArray();
    }

    /** UTF-8 texts of one set and locale for keys from..to-1; a key with no text gets "[key]". */
    static byte[][] strings(char set, int locale, int from, int to) throws IOException {
        byte[][] e = new byte[to - from][];
        for (int k = from; k < to; k++) {
            String[] t = (String[]) texts.get(set + hex(k));
            if (t != null && t[0].startsWith("=S ")) t = (String[]) texts.get("S" + t[0].substring(3));
            String s = t == null ? "[" + hex(k) + "]" : t[Math.min(locale, t.length - 1)];
            e[k - from] = s.getBytes("UTF-8");
        }
        return e;
    }

    static void readTexts(File f) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
        for (String l; (l = r.readLine()) != null;) {
            if (l.isEmpty() || l.startsWith("#")) continue;
            int s1 = l.indexOf(' '), s2 = l.indexOf(' ', s1 + 1);
            String[] t = l.substring(s2 + 1).split(" ~ ");
            for (int i = 0; i < t.length; i++) t[i] = t[i].replace("\\n", "\n").replace("\\s", " ");
            texts.put(l.substring(0, s1) + l.substring(s1 + 1, s2), t);
        }
        r.close();
    }

    /**
     * Bitmap font (BitmapFont.loadFontData): a glyph sheet PNG and its metrics: 4 unused bytes;
     * u8 baseline; u8 line height; s8 spacing; pad; u16 chars; u16 diacritics; UTF chars (sorted);
     * per char {s16 x; s16 y; s8 w; s8 h; s8 offX; s8 offY; s8 advance; pad}; UTF diacritics.
     */
    static byte[][] font(Font f, int rgb) throws IOException {
        StringBuilder cs = new StringBuilder();
        for (char c = 32; c < 127; c++) cs.append(c);
        for (char c = 0xa1; c <= 0xff; c++) cs.append(c);
        cs.append("\u0152\u0153\u010c\u010d\u0158\u0159\u016e\u016f\u017d\u017e\u20ac");
        char[] ch = cs.toString().toCharArray();
        Arrays.sort(ch);
        Graphics2D g0 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = g0.getFontMetrics(f);
        int asc = fm.getAscent(), lh = fm.getAscent() + fm.getDescent() + 1, sw = 256;
        int[] x = new int[ch.length], y = new int[ch.length];
        int cx = 0, cy = 0;
        for (int i = 0; i < ch.length; i++) {
            int w = fm.charWidth(ch[i]) + 1;
            if (cx + w > sw) { cx = 0; cy += lh; }
            x[i] = cx; y[i] = cy; cx += w;
        }
        BufferedImage img = new BufferedImage(sw, cy + lh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(f);
        for (int i = 0; i < ch.length; i++) {
            g.setColor(Color.BLACK);   // one-pixel shadow keeps the text readable on any background
            g.drawString(String.valueOf(ch[i]), x[i] + 1, y[i] + asc + 1);
            g.setColor(new Color(rgb));
            g.drawString(String.valueOf(ch[i]), x[i], y[i] + asc);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeByte(asc);
        d.writeByte(lh);
        d.writeByte(0);
        d.writeByte(0);
        d.writeShort(ch.length);
        d.writeShort(0);
        d.writeUTF(new String(ch));
        for (int i = 0; i < ch.length; i++) {
            d.writeShort(x[i]);
            d.writeShort(y[i]);
            d.writeByte(fm.charWidth(ch[i]) + 1);
            d.writeByte(lh);
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(fm.charWidth(ch[i]));
            d.writeByte(0);
        }
        d.writeUTF("");
        return new byte[][] {pngOf(img), b.toByteArray()};
    }

    /** Blank placeholder image of one colour (ARGB; 0 = transparent). */
    static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++) img.setRGB(i, j, argb);
        return pngOf(img);
    }

    static byte[] pngOf(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** A one-note MIDI file (format 0). */
    static byte[] midi(int note) {
        int[] v = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 15,
            0, 0xc0, 0, 0, 0x90, note, 100, 96, 0x80, note, 64, 0, 0xff, 0x2f, 0};
        byte[] m = new byte[v.length];
        for (int i = 0; i < v.length; i++) m[i] = (byte) v[i];
        return m;
    }

    static String hex(int k) {
        return Integer.toHexString(k);
    }

    static void put(String name, byte[] data) throws IOException {
        FileOutputStream o = new FileOutputStream(new File(out, name));
        o.write(data);
        o.close();
    }
}
