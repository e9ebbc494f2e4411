/*
 * Measures, draws and word-wraps text, either with a device Font or with a glyph atlas image plus
 * a metrics stream. loadFontData turns the metrics into per-glyph arrays and a sorted char-code
 * table. lookupGlyph maps a char to that table's signed index, and measureChar, drawCharSpan and
 * wrapText all work from it. When font is non-null, every measure and draw call goes to the Font
 * and the bitmap tables are not touched. The public draw methods differ only in the clip rectangle
 * and anchor bits they pass to drawCharSpan.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{

    /**
     * Atlas holding every main glyph; drawCharSpan draws the whole image and clips the output to a
     * single glyph's rectangle.
     */
    private Sprite2 glyphImage;
    private int glyphCount;
    /**
     * Char codes in ascending order, so they can be binary-searched. charIndex at the same
     * position holds 1 plus a main glyph index, or -1 minus an extra entry index.
     */
    private int charCodes[];
    private int charIndex[];
    /**
     * Source position of each main glyph inside glyphImage.
     */
    private short glyphX[];
    private short glyphY[];
    private byte glyphWidth[];
    private byte glyphHeight[];
    private byte glyphOffsetX[];
    private byte glyphOffsetY[];
    private byte glyphAdvance[];
    private byte extraAdvance[];
    /**
     * Pen advance used for an extra entry, both when measuring and when drawing.
     */
    private byte extraOffset[];
    private int baseline;
    private int lineHeight;
    /**
     * Signed gap added after every main glyph, both in measuring and in drawing.
     */
    private int spacing;
    private boolean shadow;
    /**
     * Used only on the Font path; the value 0xfffffe leaves the Graphics color unchanged.
     */
    private int color;
    private Font font;

    static
    {
        "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc".toCharArray();
    }

    public BitmapFont()
    {
        if(144116287587483648L == 0xffffff0000000000L)
        {
            // Font-backed setup: with font set, all measuring and drawing go to the device font,
            // and lineHeight is its height plus 2.
            Font f = Font.getFont(32, 5, 0);
            boolean sh = 0L != 0L;
            color = 0xa20300;
            shadow = sh;
            font = f;
            lineHeight = font.getHeight() + 2;
            baseline = font.getBaselinePosition();
            font.charWidth('W');
            return;
        } else
        {
            // Bitmap setup: the image bytes and the metrics stream come from fixed resource ids
            // and are parsed by loadFontData.
            loadFontData(ResourceLoader.loadResource(33554850), Strings.openStream(50332197));
            return;
        }
    }

    /**
     * An engine font: the glyph image id in the high 32 bits and the metrics id in the low 32
     * bits, both read through the engine's own loader.
     */
    public BitmapFont(long spec)
    {
        loadFontData(GameEngine.readResource((int)(spec >>> 32)), GameEngine.openStream((int)spec));
    }

    /**
     * Reads the metrics in strict stream order: header, counts, main glyph chars and records, then
     * extra chars and records. It then merges the two char lists into charCodes and charIndex.
     */
    private void loadFontData(byte[] image, DataInputStream metrics)
    {
        try
        {
            glyphImage = new Sprite2(image);
            DataInputStream dis;
            dis = new DataInputStream(metrics);
            // Four header bytes are not used, but they must be consumed so that the later reads
            // line up with the layout.
            dis.readUnsignedByte(); //skip
            dis.readUnsignedByte(); //skip
            dis.readUnsignedByte(); //skip
            dis.readUnsignedByte(); //skip
            baseline = dis.readUnsignedByte();
            lineHeight = dis.readUnsignedByte();
            spacing = dis.readByte();
            dis.readByte();
            int charCount = dis.readUnsignedShort();
            int diacritCount = dis.readUnsignedShort();
            this.glyphCount = charCount + diacritCount;
            charCodes = new int[glyphCount];
            charIndex = new int[glyphCount];
            glyphX = new short[charCount];
            glyphY = new short[charCount];
            glyphWidth = new byte[charCount];
            glyphHeight = new byte[charCount];
            glyphOffsetX = new byte[charCount];
            glyphOffsetY = new byte[charCount];
            glyphAdvance = new byte[charCount];
            extraAdvance = new byte[diacritCount];
            extraOffset = new byte[diacritCount];
            // The first UTF string lists the main glyph chars, one per record below. It needs at
            // least charCount chars in ascending order for the merge to stay sorted.
            char mainChars[] = dis.readUTF().toCharArray();
            for(int i = 0; i < charCount; i++)
            {
                // Each record is 8 bytes: two shorts for the atlas position, five signed metric
                // bytes and one unused byte.
                glyphX[i] = dis.readShort();
                glyphY[i] = dis.readShort();
                glyphWidth[i] = dis.readByte();
                glyphHeight[i] = dis.readByte();
                glyphOffsetX[i] = dis.readByte();
                glyphOffsetY[i] = dis.readByte();
                glyphAdvance[i] = dis.readByte();
                dis.readByte();
            }

            // The second UTF string lists the extra chars, each followed by two bytes, in the same
            // ascending order.
            char diacritChars[] = dis.readUTF().toCharArray();
            for(int i = 0; i < diacritCount; i++)
            {
                extraAdvance[i] = dis.readByte();
                extraOffset[i] = dis.readByte();
            }

            dis.close();
            int mIdx = 0;
            int dIdx = 0;
            // Two-way merge of the sorted lists; on equal chars the extra entry goes first.
            // Example: main "AC" and extra "B" give charCodes A,B,C and charIndex 1,-1,2.
            for(int i = 0; i < glyphCount; i++)
                if(dIdx == diacritCount || (mIdx < charCount && mainChars[mIdx] < diacritChars[dIdx]) ? true : false)
                {
                    charIndex[i] = mIdx + 1;
                    charCodes[i] = mainChars[mIdx++];
                } else
                {
                    charIndex[i] = -dIdx - 1;
                    charCodes[i] = diacritChars[dIdx++];
                }

        }
        catch(Exception exception)
        {
            // A read or image failure ends parsing silently, keeping whatever fields were already
            // set.
            return;
        }
    }

    /**
     * Returns the charIndex value (positive for a main glyph, negative for an extra entry) when
     * the search finds c, otherwise 0. A char with no entry therefore measures and draws as
     * nothing.
     */
    private int lookupGlyph(char c)
    {
        int idx;
        if((idx = CharSearch.binarySearch(charCodes, c, glyphCount - 1)) >= 0)
            return charIndex[idx];
        else
            return 0;
    }

    public final int getLineHeight()
    {
        return lineHeight;
    }

    public final int measureString(String s)
    {
        int len = s.length();
        // With no device font, the width is the sum of measureChar over every char.
        return font == null ? measureChars(s.toCharArray(), 0, len) : font.substringWidth(s, 0, len); 
    }

    public final int measureChar(char c)
    {
        if(font != null)
            return font.charWidth(c);
        // Control char 1 takes no width and control char 2 takes one pixel, matching how
        // drawCharSpan skips or advances for them.
        if(c == '\001')
            return 0;
        if(c == '\002')
            return 1;
        int width = 0;
        int lookup = lookupGlyph(c);
        // Example: a lookup of 3 gives glyphAdvance[2] + spacing, and a lookup of -2 gives
        // extraOffset[1].
        if(lookup > 0)
            width = glyphAdvance[lookup - 1] + spacing;
        else if(lookup < 0)
            width = extraOffset[-1 - lookup];
        return width;
    }

    public final int measureChars(char chars[], int start, int count)
    {
        int result = 0;
        int end = start + count;
        for(int ii = start; ii < end; ii++)
        {
            result += measureChar(chars[ii]);
        }

        return result;
    }

    public final void drawString(Graphics g, String s, int y, int x)
    {
        // Anchor 20 sets none of the bits that drawCharSpan tests, so the text is not shifted.
        drawCharSpan(g, s.toCharArray(), 0, s.length(), y, x, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
    }

    public final void drawStringAligned(Graphics g, String s, int y, int x, int anchor)
    {
        drawCharSpan(g, s.toCharArray(), 0, s.length(), y, x, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    public final void drawChars(Graphics g, char ch[], int y, int x)
    {
        // Anchor 17 includes bit 1, so the chars are centred horizontally on the given position.
        drawCharSpan(g, ch, 0, ch.length, y, x, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
    }

    public final void drawStringClipped(Graphics g, String s, int y, int x, int y2, int y3)
    {
        // The clip is passed explicitly with a fixed height of 14. Of anchor 6, drawCharSpan acts
        // only on bit 2, which centres the text vertically by half the lineHeight.
        drawCharSpan(g, s.toCharArray(), 0, s.length(), y, x, y2, 0, y3, 14, 6);
    }

    public final void drawCharSpan(Graphics g, char text[], int start, int count, int xPos, int yPos, int clipX, int clipY, int clipW, int clipH, int anchor)
    {
        // The caller's clip is saved here and restored after the catch, so an exception while
        // drawing still restores it.
        ClipStack.pushClip(g);
        try
        {
            if(font != null)
            {
                int textWidth = measureChars(text, start, count);
                // Font path: bit 1 centres and bit 8 right-aligns horizontally. Bits 0x20 and 0x40
                // are tested separately, so both can apply; bit 2 is used only when 0x40 is clear.
                if((anchor & 1) > 0)
                    xPos -= textWidth >> 1;
                else if((anchor & 8) > 0)
                    xPos -= textWidth;
                if((anchor & 0x20) > 0)
                    yPos -= lineHeight;
                if((anchor & 0x40) > 0)
                    yPos -= baseline;
                else if((anchor & 2) > 0)
                    yPos -= lineHeight >> 1;
                g.setFont(font);
                // With shadow on, a black copy is drawn one pixel down and right and the current
                // color is restored, so the color field is not applied.
                if(shadow)
                {
                    int savedColor = g.getColor();
                    g.setColor(0);
                    g.drawChars(text, start, count, xPos + 1, yPos + 1, 20);
                    g.setColor(savedColor);
                } else
                if(color != 0xfffffe)
                    g.setColor(color);
                g.drawChars(text, start, count, xPos, yPos, 20);
            } else
            {
                int textWidth = measureChars(text, start, count);
                if((anchor & 1) != 0)
                    xPos -= textWidth >> 1;
                else if((anchor & 8) != 0)
                    xPos -= textWidth;
                // Bitmap path: vertical bits are exclusive, checked in the order 0x20, 0x40, 2.
                if((anchor & 0x20) != 0)
                    yPos -= lineHeight;
                else if((anchor & 0x40) != 0)
                    yPos -= baseline;
                else if((anchor & 2) > 0)
                    yPos -= lineHeight >> 1;
                int end = start + count;
                for(int ii = start; ii < end; ii++)
                {
                    if(text[ii] == '\001')
                        continue;
                    if(text[ii] == '\002')
                    {
                        xPos++;
                        continue;
                    }
                    int gi;
                    if((gi = lookupGlyph(text[ii])) > 0)
                    {
                        gi--;
                        byte gw = glyphWidth[gi];
                        byte gh = glyphHeight[gi];
                        byte gox = glyphOffsetX[gi];
                        byte goy = glyphOffsetY[gi];
                        byte gadv = glyphAdvance[gi];
                        int gx = xPos + gox;
                        int gy = yPos + goy;
                        // Intersects the glyph box with the clip rectangle; a negative clipW or
                        // clipH means that axis is not limited.
                        int cx = Math.max(gx, clipX);
                        int cy = Math.max(gy, clipY);
                        int cw = clipW < 0 ? gx + gw - cx : Math.min(gx + gw, clipX + clipW) - cx;
                        int ch = clipH < 0 ? gy + gh - cy : Math.min(gy + gh, clipY + clipH) - cy;
                        if(cw > 0 && ch > 0)
                        {
                            g.setClip(cx, cy, cw, ch);
                            // The whole atlas is offset so that the glyph's source rectangle lands
                            // at (gx, gy). For example, xPos 10, gox 1 and glyphX 40 put the image
                            // at x -29, and the clip shows only x 11 to 11+gw.
                            glyphImage.drawAt(g, (xPos + gox) - glyphX[gi], (yPos + goy) - glyphY[gi]);
                        }
                        xPos += gadv + spacing;
                        continue;
                    }
                    // Extra entries draw nothing and only move the pen.
                    if(gi < 0)
                        xPos += extraOffset[-1 - gi];
                }
            }

        }
        catch(Exception exception1) { }
        ClipStack.popClip(g);
    }

    /**
     * Splits s into lines no wider than maxWidth. It returns {text, starts, lengths, widths}, with
     * each line's numbers stored as chars, so values must stay below 65536.
     */
    public final char[][] wrapText(String s, int maxWidth)
    {
        int ii = 0;
        int sw = 0;
        int sStart = 0;
        int lastSpace = 0;
        int len = s.length();
        StringBuffer startBuf = new StringBuffer(200);
        StringBuffer lenBuf = new StringBuffer(200);
        StringBuffer widthBuf = new StringBuffer(200);
        char text[] = s.toCharArray();
        while(ii < len) 
        {
            char c;
            switch(c = text[ii])
            {
            // Codes 11, 12 and 3 are dropped while a line is still empty. Later in the line they
            // become break points like a space, but are still measured.
            case 11: // '\013'
            case 12: // '\f'
            case 3: // '\003'
                if(sw == 0)
                {
                    ii++;
                    continue;
                }
                /* fall through */
            case 32: // ' '
                lastSpace = ii;
                break;

            // A newline ends the current line without being counted in its width, and the next
            // line starts after it.
            case 10: // '\n'
                startBuf.append((char)sStart);
                lenBuf.append((char)(ii - sStart));
                widthBuf.append((char)sw);
                sw = 0;
                ii++;
                lastSpace = ii;
                sStart = ii;
                continue;
            }
            int prev = sw;
            // Example with 6-pixel chars, maxWidth 20 and "ab cd": at 'c' the width reaches 24.
            // The line "ab" is stored with start 0, length 2 and recorded width 18. The space is
            // skipped, and the next line starts at 3 with a width of 6.
            if((sw += measureChar(c)) >= maxWidth)
            {
                startBuf.append((char)sStart);
                widthBuf.append((char)prev);
                // No break point since the line began: the break falls just before the current
                // char, which starts the new line.
                if(sStart == lastSpace)
                {
                    lenBuf.append((char)(ii - sStart));
                    lastSpace = ii;
                    sw = measureChar(c);
                } else
                {
                    lenBuf.append((char)(lastSpace - sStart));
                    // Only a real space is skipped; a break on code 11, 12 or 3 keeps that char at
                    // the start of the next line.
                    if(text[lastSpace] == ' ')
                        lastSpace++;
                    sw = measureChars(text, lastSpace, (ii + 1) - lastSpace);
                }
                sStart = lastSpace;
            }
            ii++;
        }
        // The remaining chars become the last line, and its width is measured again from scratch.
        if(len - sStart > 0)
        {
            startBuf.append((char)sStart);
            lenBuf.append((char)(len - sStart));
            widthBuf.append((char)measureChars(text, sStart, len - sStart));
        }
        return (new char[][] {
            text, startBuf.toString().toCharArray(), lenBuf.toString().toCharArray(), widthBuf.toString().toCharArray()
        });
    }

}
