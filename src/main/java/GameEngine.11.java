/*
 * Keeps the game's shared screen, sprite and input state in static fields, draws the HUD pieces
 * (badges, numbers, icons, panels, soft keys), and turns key, command and pointer events into bit
 * flags. Key presses go through mapKeyCode into two masks: buttonY2 for held keys and buttonState
 * for pending events. processPointer moves buttonState into buttonX2 once per call, and
 * hasPendingFlag reads it. applyInput chooses the two soft key labels and icon rows. drawSoftKeys
 * draws them and arms the pointer hit tests, which the next processPointer call uses once. Menu
 * and mode-screen sprites are built by the load methods and dropped by the matching release
 * methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * All members are static, so every caller shares one copy of this input and drawing state.
 */
public class GameEngine implements GameConstants {

   public static boolean active;
   public static int currentPlayer;
   public static int actionCode;
   public static Sprite2 background;
   public static boolean paused;
   public static Sprite2 aiScreen;
   public static int[] cellValues;
   public static boolean bottomBoxOpen = false;
   public static boolean cardTraded = false;
   public static int statRegion;
   public static boolean isTouchActive;
   public static Config mapView;
   public static boolean animating2;
   public static boolean cancelRequested;
   public static UnitGroup territories;
   public static int dragIndex;
   public static int retryCount;
   public static int coinCount;
   public static int bonusTotal;
   public static int targetIndex;
   public static int ammoCount;
   public static int bonusArmies;
   static boolean enabledFlag = true;
   public static int cursorDx;

   public static GameCanvas canvas;

   public static int screenHeight;
   public static int screenWidth;

   public static boolean cheatsEnabled;

   public static int difficultyLevel = 1;

   public static boolean fixKeyRelease;

   public static boolean isDemoMode = false;

   public static String orientation;

   public static boolean isBackEnabled = false;

   /**
    * Key code of the key now held while fixKeyRelease is on; -999 before any press and 0 after
    * that key is released.
    */
   public static int lastIndex = -999;

   /**
    * Time in milliseconds of the last press or repeat of the held key; onKeyRepeat uses it to
    * measure keyHoldTime.
    */
   public static long keyPressTime = -999L;

   /**
    * Interval between the last two repeats of the held key, or 500 after it is released.
    */
   public static long keyHoldTime = -999L;

   public static Sprite iconsA;

   public static Sprite iconsB;

   private static Sprite iconsC, iconsD, iconsE, iconsF, iconsG, iconsH,
   digitSprite, iconsI, screenG, iconsJ;

   public static Sprite frameBuffer;
   public static String menuTitle;
   public static Sprite[] counterSprites;
   private static Sprite screenI;
   public static Sprite footerPanel;
   public static String footerText;
   public static int menuIndex;

   private static Sprite panelSprite;
   private static Sprite panelTwo;
   private static Sprite cellSprite;

   private static Sprite2 badgeSprite;
   private static Sprite2 badgeSprite2;

   private static Sprite2 modeSprite;

   /**
    * Number drawn by the last drawNumber call; when the next call asks for the same value, the
    * cached digitBuffer is reused.
    */
   private static int lastNumber;
   /**
    * Ten slots of decimal digits, right-aligned, with -1 in the unused leading slots; drawNumber
    * reads and writes indices 0 to 9.
    */
   private static byte[] digitBuffer;

   /**
    * Rows of {srcX, srcY, width, height} in counterB, indexed by the soft key icon row held in
    * cursorX or cursorY2; row 6 is the alternate frame that drawSoftKeys shows for row 0 during
    * half of each blink cycle.
    */
   public static final int[][] buttonLayout = {
     {160, 0, 32, 30},
     {192, 0, 40, 32},
     {264, 0, 30, 36},
     {0, 0, 36, 30},
     {294, 0, 32, 36},
     {138, 0, 22, 30},
     {232, 0, 32, 30},
   };

   /**
    * Pending flags latched by processPointer for the current frame; hasPendingFlag tests this
    * mask.
    */
   public static int buttonX2;
   /**
    * Flags of keys pressed and not yet released; hasFlag tests this mask, and resetInput clears
    * it.
    */
   public static int buttonY2;
   /**
    * Pending flags collected by addPending since the last processPointer call, which copies them
    * to buttonX2 and then empties this field.
    */
   private static int buttonState;

   /**
    * buttonCount and buttonFocus are the horizontal offsets of the left and right soft key.
    * drawSoftKeys and processPointer both use them, so the drawing and the tap areas stay lined
    * up.
    */
   public static int leftSoftKeyCode,
   rightSoftKeyCode,
   backKeyCode,
   buttonCount,
   buttonFocus;
   public static boolean compactLabels;
   /**
    * Set by drawSoftKeys when the left or right soft key has been drawn, and cleared by
    * processPointer after one hit test, so a tap only counts on a key that was drawn since the
    * last test.
    */
   public static boolean isButtonEnabled,
   isButtonVisible;

   private static Command plusCommand;
   private static Command minusCommand;

   private static char[] charBufferA;
   private static char[] charBufferB;

   public static int charCount;

   public static char[] charsA, charsB, charsC, charsD, labelE,
   charsE,
   charsF;
   public static Sprite counterA, counterB, counterC;

   /**
    * Icon row in buttonLayout for the soft key chosen by the low mask bits, or -1 when that key
    * has no label.
    */
   private static int cursorX;
   /**
    * Icon row for the soft key chosen by the high mask bits, or -1 when that key has no label.
    */
   private static int cursorY2;

   /**
    * Frames left to show the pressed highlight. Index 0 belongs to the cursorX key and index 1 to
    * the cursorY2 key. A tap sets the count to 3, and each drawSoftKeys pass lowers it by one.
    */
   public static int[] cursorOffset = new int[]{
     0, 0
   };

   /**
    * Priorities given to the "+" and "-" commands; onCommand tells the commands apart by these
    * numbers, and initSoftKeys swaps them when compactLabels is set.
    */
   private static int plusPriority, minusPriority;

   public static boolean isScrollEnabled = true;

   // pairs of (incoming key code, replacement key code)
   public static int[] fontWidths = Defaults.emptyInts;

   public static int fontIndex;

   /**
    * Marks a soft key with no label; handleSoftKey compares against it by identity, so it has to
    * be this same array, not just any empty one.
    */
   private static final char[] emptyChars = new char[0];

   /**
    * Height of the soft key bar that drawSoftKeys reserves at the bottom of the screen; at 0
    * nothing is drawn.
    */
   public static int fontSpacing = 4;

   /**
    * Blink counter from 0 to 9 for the animated icon row 0; frames 5 to 9 show row 6 in place of
    * row 0.
    */
   public static int animFrame;

   /**
    * Low-bit part (mask & 85) of the last applyInput mask, compared by isStateA.
    */
   private static int fontAscent;
   /**
    * High-bit part (mask & 170) of the last applyInput mask, compared by isStateB.
    */
   private static int fontDescent;
   private static boolean inputActive;

   /**
    * Copies of the last low and high soft key bits, kept only while cheatMode is on, so
    * refreshInput can apply them again.
    */
   private static int fontWeight = 0,
   fontFlags = 0;
   private static boolean isFontItalic = false;

   public static boolean cheatMode = false;

   public static String[] menuLabels;

   /**
    * Screens 100 to 299 show the soft key bar only while input is active; screen 141 is an
    * exception in drawing and hit testing, and screen 32 never draws it.
    */
   public static int screenId = 2;

   public static BitmapFont font;

   public static int pointerX;
   public static int pointerY;

   public static boolean blinkFlag;

   /**
    * Frame choice: kind 0, 2 and 1 use frames 0, 1 and 2, or 4, 5 and 6 when selected, and kind 3
    * always uses frame 3. Any other kind passes -1 to play. The level overlay uses frame level + 5
    * and is skipped for kind 3.
    */
   public static final void drawBadge(Graphics graphics, int kind, int level, int slot, int nameId, boolean selected, int x, int y, int size) {
      int frame = -1;
      if (kind == 0) {
         if (selected) {
            frame = 4;
         } else {
            frame = 0;
         }
      } else if (kind == 2) {
         if (selected) {
            frame = 5;
         } else {
            frame = 1;
         }
      } else if (kind == 1) {
         if (selected) {
            frame = 6;
         } else {
            frame = 2;
         }
      } else if (kind == 3) {
         frame = 3;
      }

      badgeSprite.play(frame, false);
      badgeSprite.renderAt(graphics, x, y);
      if (kind != 3) {
         badgeSprite2.play(level + 5, false);
         badgeSprite2.renderAt(graphics, x, y);
      }

      int textX = x + 1;
      // The text baseline sits 22 pixels above y.
      int textY = y - 30 + 8;
      String name = readString(nameId);
      // Names longer than five characters are cut to five, trimmed and given a dot, so "Red  Army"
      // becomes "Red  ", then "Red", then "Red.".
      if (name.length() > 5) {
         String shortName = name.substring(0, 5).trim();
         name = shortName + ".";
      }

      font.drawString(graphics, name, textX, textY, 3);
   }

   public static final void drawLargeIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawRegion(graphics, 9, 0, 43, 60, 0, x, y, anchor);
   }

   public static final void drawTinyMarkA(Graphics graphics, int x, int y, int anchor) {
      iconsB.drawRegion(graphics, 56, 13, 4, 6, 0, x, y, anchor);
   }

   public static final void drawTinyMarkB(Graphics graphics, int x, int y, int anchor) {
      iconsB.drawRegion(graphics, 60, 13, 5, 7, 0, x, y, anchor);
   }

   public static final void drawMarker(Graphics graphics, int x, int y, int anchor) {
      // A null Graphics returns at once, before any sprite is used.
      if (graphics == null) {
         return;
      }

      iconsB.drawRegion(graphics, 56, 0, 11, 13, 0, x, y, anchor);
   }

   /**
    * Width comes from the digit count plus one slot for a minus sign, at 7 pixels each. Anchor bit
    * 1 centres horizontally and bit 8 right-aligns; bit 2 moves y up 5 and bit 32 moves it up the
    * full 10-pixel height. Example: -42 stores 4 and 2 in slots 8 and 9, counts 2 digits, and gets
    * width 21, so centring moves x left by 10.
    */
   public static final void drawNumber(Graphics graphics, int number, int x, int y, int anchor) {
      int digitWidth = 7;
      int digitHeight = 10;
      int drawX = x;
      int digitCount = 0;
      int pos;
      // A different number rebuilds the buffer. The same number only counts the digits already
      // stored, because the width has to be worked out again on every call.
      if (number != lastNumber) {
         lastNumber = number;
         pos = 9;
         int rest = Math.abs(number);

         // digits are stored right-aligned, unused leading slots hold -1
         do {
            digitBuffer[pos] = (byte)(rest % 10);
            rest /= 10;
            --pos;
            ++digitCount;
         } while (pos >= 0 && rest > 0);

         while (pos >= 0) {
            digitBuffer[pos] = -1;
            --pos;
         }
      } else {
         for (pos = 0; pos < 10; ++pos) {
            if (digitBuffer[pos] >= 0) {
               ++digitCount;
            }
         }
      }

      int totalWidth = (digitCount + (number < 0 ? 1 : 0)) * digitWidth;
      if ((anchor & 1) != 0) {
         drawX -= totalWidth >> 1;
      } else if ((anchor & 8) != 0) {
         drawX -= totalWidth;
      }

      if ((anchor & 2) != 0) {
         y -= 5;
      } else if ((anchor & 32) != 0) {
         y -= digitHeight;
      }

      if (number < 0) {
         // The minus sign is the 7-pixel cell at srcX 0, and digit d starts at srcX 7 + 7*d, so a
         // 3 is read from x 28.
         digitSprite.drawRegion(graphics, 0, 0, digitWidth, digitHeight, 0, drawX, y, 20);
         drawX += digitWidth;
      }

      for (int i = 0; i < 10; ++i) {
         byte digit = digitBuffer[i];
         if (digit != -1) {
            digitSprite.drawRegion(graphics, 7 + digit * digitWidth, 0, digitWidth, digitHeight, 0, drawX, y, 20);
            drawX += digitWidth;
         }
      }

   }

   public static final void drawSmallIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawRegion(graphics, 53, 0, 17, 18, 0, x, y, anchor);
   }

   public static final void drawEmblem(Graphics graphics, int x, int y, int anchor) {
      iconsC.drawRegionOrImage(graphics, x, y, anchor, 0);
   }

   public static final void drawDot(Graphics graphics, int x, int y, int anchor) {
      iconsD.drawRegion(graphics, 0, 0, 7, 7, 0, x, y, anchor);
   }

   public static final void drawTileRegion(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
      screenG.drawRegion(graphics, srcX, srcY, width, height, 0, x, y, anchor);
   }

   public static final void drawPointer(Graphics graphics, int x, int y, int anchor) {
      iconsJ.drawRegion(graphics, 0, 0, 5, 7, 0, x, y, anchor);
   }

   public static final void drawSmallGlyph(Graphics graphics, int column, int row, int x, int y, int anchor) {
      iconsI.drawRegion(graphics, column * 6, 7 * row, 6, 7, 0, x, y, anchor);
   }

   public static final void drawDigit(Graphics graphics, int index, int x, int y, int anchor) {
      iconsH.drawRegion(graphics, 7 * index, 0, 7, 10, 0, x, y, anchor);
   }

   /**
    * Slots 0 to 5 give widths of 51, 57, 57, 56, 57 and 44 pixels; a target value with no slot
    * gives -1 from slotIndex, and this method returns 0 for it.
    */
   public static final int getSlotWidth(int index) {
      int width = 0;
      int slot = slotIndex(index);
      if (slot == 0) {
         width = 51;
      } else if (slot == 1) {
         width = 57;
      } else if (slot == 2) {
         width = 57;
      } else if (slot == 3) {
         width = 56;
      } else if (slot == 4) {
         width = 57;
      } else if (slot == 5) {
         width = 44;
      }

      return width;
   }

   /**
    * Maps GameData targets[index] to a slot: 1 to 0, 4 to 1, 3 to 2, 2 to 3, 5 to 4 and 0 to 5;
    * any other value gives -1.
    */
   private static final int slotIndex(int index) {
      int slot = -1;
      if (GameData.getInstance().targets[index] != 0) {
         if (GameData.getInstance().targets[index] != 2) {
            if (GameData.getInstance().targets[index] == 1) {
               slot = 0;
            } else if (GameData.getInstance().targets[index] == 4) {
               slot = 1;
            } else if (GameData.getInstance().targets[index] == 3) {
               slot = 2;
            } else if (GameData.getInstance().targets[index] == 5) {
               slot = 4;
            }
         } else {
            slot = 3;
         }
      } else {
         slot = 5;
      }

      return slot;
   }

   /**
    * When useDefault is true the target lookup is skipped and counterSprites[0] is drawn.
    */
   public static final void drawCounter(Graphics graphics, int index, boolean useDefault, int x, int y, int anchor, int mode) {
      int slot = 0;
      if (!useDefault) {
         slot = slotIndex(index);
      }

      counterSprites[slot].drawRegionOrImage(graphics, x, y, anchor, mode);
   }

   /**
    * type picks srcX 0, 21 or 68 along the strip, and any other type reads from 0; the width
    * argument is also the source width, and the height is always 25.
    */
   public static final void drawTab(Graphics graphics, int type, int x, int y, int width, int anchor) {
      int srcX = 0;
      int srcY = 0;
      int srcWidth = width;
      int srcHeight = 25;
      int transform = 0;
      if (type == 0) {
         srcX = 0;
      } else if (type == 1) {
         srcX = 21;
      } else if (type == 2) {
         srcX = 68;
      }

      screenI.drawRegion(graphics, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
   }


   public static final void drawPanel(Graphics graphics, int x, int y, int anchor) {
      panelSprite.drawRegion(graphics, 0, 0, 71, 122, 0, x, y, anchor);
   }

   /**
    * Types 0 and 2 pass the same values except for the flags value, which is VCENTER for type 2.
    * Type 1 takes its second value from h, and any other type passes zeros.
    */
   public static final void drawPanelPiece(Graphics graphics, int type, int x, int y, int h, int anchor) {
      int sx = 0, sy = 0, sw = 0, flags = 0;
      if (type == 0) {
         sx = 0;
         sy = 24;
         sw = 39;
      } else if (type == 1) {
         sx = 39;
         sy = h;
         sw = 25;
      } else if (type == 2) {
         sx = 0;
         sy = 24;
         sw = 39;
         flags = Graphics.VCENTER;
      }
      panelTwo.drawRegion(graphics, 0, sx, sy, sw, flags, x, y, anchor);
   }

   /**
    * Cells are 22 pixels wide and laid out side by side, so index 3 reads from srcX 66.
    */
   public static final void drawCell(Graphics graphics, int index, int x, int y, int anchor) {
      cellSprite.drawRegion(graphics, index * 22, 0, 22, 21, 0, x, y, anchor);
   }

   public static void drawIconRegion(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
      iconsE.drawRegion(graphics, srcX, srcY, width, height, 0, x, y, anchor);
   }

   public static void drawButtonIcon(Graphics graphics, int index, int x, int y, int anchor) {
      int width = 22;
      iconsF.drawRegion(graphics, index * width, 0, width, 15, 0, x, y, anchor);
   }

   public static int getButtonIconWidth(int index) {
      return 22;
   }

   public static void drawWideIcon(Graphics graphics, int index, int x, int y, int anchor) {
      if (graphics == null) {
         return;
      } else {
         int width = 28;
         iconsG.drawRegion(graphics, index * width, 0, width, 15, 0, x, y, anchor);
      }
   }

   public static void drawUpIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawRegion(graphics, 52, 37, 17, 12, 0, x, y, anchor);
   }

   public static void drawDownIcon(Graphics graphics, int x, int y, int anchor) {
      iconsA.drawRegion(graphics, 52, 48, 17, 12, 0, x, y, anchor);
   }


   /**
    * Calls System.gc() before loading, so the memory from earlier screens can be reclaimed first.
    * releaseMenu drops all three sprites, and drawMenuFrame draws nothing once frameBuffer is
    * null.
    */
   public static final void loadMenu(String title) {
      System.gc();
      frameBuffer = new Sprite(readResource(570556873));
      panelSprite = new Sprite(readResource(570556903));
      panelTwo = new Sprite(readResource(570556824));
      menuTitle = title;
   }

   public static final void releaseMenu() {

      menuTitle = null;

      panelTwo = null;
      panelSprite = null;
      frameBuffer = null;
   }

   public static final void drawMenuFrame(Graphics graphics, int x, int y) {
      if (frameBuffer != null) {
         frameBuffer.drawAt(graphics, x, y, 3);
      }

   }

   /**
    * A special screen forces mode 5 and its own footer text. Either way, setMode loads the
    * matching character variant, and releaseModeScreen undoes it.
    */
   public static final void loadModeScreen(int mode, boolean special) {
      System.gc();
      footerPanel = new Sprite(readResource(570556712));
      screenI = new Sprite(readResource(570557058));
      if (special) {
         mode = 5;
         footerText = readString(570360184);
      } else {
         footerText = readString(570360410);
      }

      setMode(mode);
   }

   public static final void releaseModeScreen() {
      clearMode();
      footerText = null;
      screenI = null;
      footerPanel = null;
   }

   /**
    * Maps mode to a variant of character set 22: 5 to 1, 2 to 2, 1 to 0, 3 to 5, 4 to 4 and 0 to
    * 3. The variant is loaded only if its flag shows it is not loaded yet.
    */
   public static final void setMode(int mode) {
      int character = -1;
      if (mode == 5) {
         character = 1;
      } else if (mode == 2) {
         character = 2;
      } else if (mode == 1) {
         character = 0;
      } else if (mode == 3) {
         character = 5;
      } else if (mode == 4) {
         character = 4;
      } else if (mode == 0) {
         character = 3;
      }

      if (!hasCharacterFlag(22, character)) {
         loadCharacter3(22, character);
      }

      menuIndex = mode;
      modeSprite = new Sprite2(22, character);
   }

   /**
    * Dumps only the first loaded variant it finds, in the order 1, 2, 0, 5, 4, 3, so it frees
    * everything only when at most one variant is loaded at a time.
    */
   public static final void clearMode() {
      if (isLoaded()) {
         if (hasCharacterFlag(22, 1)) {
            dumpCharacter3(22, 1);
         } else if (hasCharacterFlag(22, 2)) {
            dumpCharacter3(22, 2);
         } else if (hasCharacterFlag(22, 0)) {
            dumpCharacter3(22, 0);
         } else if (hasCharacterFlag(22, 5)) {
            dumpCharacter3(22, 5);
         } else if (hasCharacterFlag(22, 4)) {
            dumpCharacter3(22, 4);
         } else if (hasCharacterFlag(22, 3)) {
            dumpCharacter3(22, 3);
         }
      }

      modeSprite = null;
      menuIndex = -1;
   }

   public static final void drawFooter(Graphics graphics, int x, int y) {
      if (footerPanel != null) {
         footerPanel.drawAt(graphics, x, y, 3);
      }

   }

   public static final void drawMode(Graphics graphics, int x, int y) {
      if (modeSprite != null) {
         modeSprite.renderAt(graphics, x, y);
      }

   }

   /**
    * With swapped set, the "+" and "-" commands trade priorities, and processPointer,
    * handleSoftKey and drawSoftKeys trade the left and right keys too. Both commands use type 1,
    * which is Command.SCREEN.
    */
   public static void initSoftKeys(boolean swapped) {
      compactLabels = swapped;
      if (compactLabels) {
         plusPriority = 2;
         minusPriority = 1;
      } else {
         plusPriority = 1;
         minusPriority = 2;
      }

      counterB = new Sprite(readResource(33554905));
      counterA = new Sprite(readResource(33554986));
      counterC = new Sprite(readResource(33554795));
      charCount = 60;
      labelE = "OK".toCharArray();
      plusCommand = new Command("+", 1, plusPriority);
      minusCommand = new Command("-", 1, minusPriority);
   }

   // Latches the pending input and turns taps on the on-screen soft keys into key flags.
   public static void processPointer(final int delta) {
      // Flags that the hit tests below add go into the now empty buttonState, so they show up in
      // buttonX2 only on the next call.
      buttonX2 = buttonState;
      buttonState = 0;

      if (blinkFlag && (inputActive || screenId < 100 || screenId >= 300 || screenId == 141)) {
         int flags = 0;
         final int size = counterA.getHeight();
         int leftShown = cursorX != -1 ? 1 : 0;
         int rightShown = cursorY2 != -1 ? 1 : 0;
         if (compactLabels) {
            int swap = leftShown;
            leftShown = rightShown;
            rightShown = swap;
         }

         if (isButtonEnabled) {
            // The left tap area runs from buttonCount to buttonCount + size across, in the bottom
            // strip of height size, where size is the counterA height.
            if (leftShown != 0 && pointerX >= buttonCount && pointerX <= size + buttonCount && pointerY >= screenHeight - size) {
               // A left tap raises the same flag as the "+" command (20971520), or the "-" flag
               // (10485760) when the labels are swapped, and sets the highlight for three drawn
               // frames.
               flags = compactLabels ? 10485760 : 20971520;
               cursorOffset[compactLabels ? 1 : 0] = 3;
            }

            isButtonEnabled = false;
         }

         if (isButtonVisible) {
            // The right tap area mirrors the left one from the right edge, moved in by
            // buttonFocus. If both areas matched, this one would set the flags last and win.
            if (rightShown != 0 && pointerX <= screenWidth - buttonFocus && pointerX >= screenWidth - size - buttonFocus && pointerY >= screenHeight - size) {
               flags = compactLabels ? 20971520 : 10485760;
               cursorOffset[compactLabels ? 0 : 1] = 3;
            }

            isButtonVisible = false;
         }

         if (flags != 0) {
            addPending(flags);
         }
      }
   }

   /**
    * Only repeats of the key recorded in lastIndex are timed, so keyHoldTime holds the gap between
    * the last two repeats.
    */
   public static void onKeyRepeat(int keyCode) {
      if (fixKeyRelease && keyCode == lastIndex && lastIndex > 0) {
         keyHoldTime = System.currentTimeMillis() - keyPressTime;
         keyPressTime = System.currentTimeMillis();
      }
   }

   public static void onKey(int keyCode, boolean pressed) {
      // Events are dropped on screens 5 and above while the canvas shape does not match the
      // required orientation, for example a portrait canvas when "landscape" is required.
      if (orientation != null && screenId >= 5 && (orientation.equals("landscape")
            && canvas.getHeight() >= canvas.getWidth()
            || orientation.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {
         return;
      }
      if (isScrollEnabled && fontWidths != null) {
         // The loop runs over all pairs without stopping, so pairs chain: with (a, b) followed by
         // (b, c), a ends up as c.
         for (int n = 0; n < fontWidths.length; n += 2) {
            if (fontWidths[n] == keyCode) {
               keyCode = fontWidths[n + 1];
            }
         }
      }

      if (fixKeyRelease) {
         if (pressed) {
            isBackEnabled = true;

            // Pressing a different key first runs a nested release. That call goes through
            // resetInput, which clears every held and pending flag before the new press is
            // recorded.
            if ((keyCode != lastIndex && lastIndex > 0)) {
               onKey(keyCode, false);
            }

            if (keyCode > 0) {
               lastIndex = keyCode;
               keyPressTime = System.currentTimeMillis();
            }
         } else if (keyCode == lastIndex && lastIndex > 0) {
            lastIndex = 0;
            keyHoldTime = 500L;
         }
      }

      // Each '#' press shows the menu label for the current difficultyLevel and repaints at once,
      // then moves on to the next level. With three labels the sequence is 1, 2, 0, 1.
      if (cheatsEnabled && pressed && keyCode == Canvas.KEY_POUND) {
         selectGroup(menuLabels[difficultyLevel]);
         canvas.repaint();
         canvas.serviceRepaints();
         if (difficultyLevel <= menuLabels.length - 2) {
            ++difficultyLevel;
         } else {
            difficultyLevel = 0;
         }
      }

      fontIndex = keyCode;

      final int flag = mapKeyCode(keyCode);

      if (pressed) {
         logEvent("keyPressed", keyCode);
         // A soft key is handled as a command, and its flags are never added to the held or
         // pending masks.
         if (handleSoftKey(keyCode)) {
            return;
         }

         // The back key only raises the pending flag 10485760, which is the same flag as the "-"
         // command, and it is never marked as held.
         if (keyCode == backKeyCode) {
            addPending(10485760);
         } else {
            addFlag(flag);
            addPending(flag);
         }
      } else {
         logEvent("keyReleased", keyCode);
         // resetInput ignores its argument, so releasing any key clears all held and pending
         // flags.
         resetInput(flag);
         if (isDemoMode) {

            resetInput(-1);


            buttonX2 = 0;
            buttonState = 0;
         }
      }
   }

   private static void logEvent(String event, int keyCode) {
   }

   // Maps a key code to the game's input bit mask.
   public static int mapKeyCode(int keyCode) {
      // Number keys come first and some carry a direction bit as well: KEY_NUM2 is 262144 plus UP
      // (256), KEY_NUM4 is 65536 plus LEFT (64), and KEY_NUM5 is the FIRE value 16777232 plus
      // 32768.
      switch (keyCode) {
        case Canvas.KEY_POUND:
            return 1024;
        case Canvas.KEY_STAR:
            return 512;
        case Canvas.KEY_NUM0:
            return 1048576;
        case Canvas.KEY_NUM1:
            return 524288;
        case Canvas.KEY_NUM2:
            return 262400;
        case Canvas.KEY_NUM3:
            return 131072;
        case Canvas.KEY_NUM4:
            return 65600;
        case Canvas.KEY_NUM5:
            return 16810000;
        case Canvas.KEY_NUM6:
            return 16416;
        case Canvas.KEY_NUM7:
            return 8192;
        case Canvas.KEY_NUM8:
            return 4224;
        case Canvas.KEY_NUM9:
            return 2048;
      }
      int gameAction = 0;

      // getGameAction can throw for a code it does not accept; gameAction then stays 0, which
      // matches no case and gives the default flag.
      try {
         gameAction = canvas.getGameAction(keyCode);
      } catch (Exception e) {
      }

      switch (gameAction) {
        case Canvas.UP:
            return 256;
        case Canvas.LEFT:
            return 64;
        case Canvas.RIGHT:
            return 32;
        case Canvas.DOWN:
            return 128;
        case Canvas.FIRE:
            return 16777232;
        case Canvas.GAME_A:
            return 8;
        case Canvas.GAME_B:
            return 4;
        case Canvas.GAME_C:
            return 2;
        case Canvas.GAME_D:
            return 1;
        // Any key that is neither a number key nor a known game action maps to 33554432.
        default:
            return 33554432;
      }
   }

   /**
    * A soft key matches whether its code comes with the stored sign or the opposite one. The key
    * that maps to the "+" command uses charBufferA, and the one that maps to "-" uses charBufferB.
    * The event is taken even when that key has no label, and then nothing happens.
    */
   protected static boolean handleSoftKey(int keyCode) {
      int leftDirection = 1;
      int rightDirection = -1;
      if (compactLabels) {
         leftDirection = -1;
         rightDirection = 1;
      }

      int direction;
      if (keyCode != leftSoftKeyCode && keyCode != -leftSoftKeyCode) {
         if (keyCode != rightSoftKeyCode && keyCode != -rightSoftKeyCode) {
            return false;
         }
         direction = rightDirection;
      } else {
         direction = leftDirection;
      }

      Command command = plusCommand;
      char[] label = charBufferA;
      if (direction == -1) {
         command = minusCommand;
         label = charBufferB;
      }

      if (label != emptyChars) {
         onCommand(command, canvas);
      }

      return true;
   }

   public static boolean hasFlag(int flag) {
      return (buttonY2 & flag) != 0;
   }

   public static boolean hasPendingFlag(int flag) {
      return (buttonX2 & flag) != 0;
   }

   public static void addPending(int flags) {
      buttonState |= flags;
   }

   public static void addFlag(int flag) {
      // 4194304 and 2097152 are never recorded as held.
      if (flag != 4194304 && flag != 2097152) {
         buttonY2 |= flag;
      }
   }

   public static void resetInput(int mask) {
      buttonY2 = 0;
      buttonState = 0;
      buttonX2 = 0;
   }

   /**
    * The displayable argument is ignored. The command is recognised by its priority alone, so the
    * "+" command raises 20971520 and the "-" command raises 10485760.
    */
   public static void onCommand(final Command cmd, final Displayable displayable) {
      if (cmd != null) {
         final int priority = cmd.getPriority();
         if (priority == plusPriority) {
            addPending(20971520);
         } else if (priority == minusPriority) {
            addPending(10485760);
         }
      }
   }

   /**
    * Sets the soft keys for the given mask with input marked inactive.
    */
   public static void setSoftKeys(int mask) {
      applyInput(mask, false);
   }

   public static boolean isStateA(int state) {
      return fontAscent == state;
   }

   public static boolean isStateB(int state) {
      return fontDescent == state;
   }

   /**
    * Applies the mask again from fontWeight and fontFlags, which only change while cheatMode is
    * on; otherwise they keep their last values.
    */
   public static void refreshInput() {
      applyInput(fontWeight | fontFlags, isFontItalic);
   }

   // The low bits (0x55) pick the left soft key, the high bits (0xaa) the right one.
   public static void applyInput(int mask, boolean active) {
      if (cheatMode) {
         isFontItalic = active;
      }

      // A low-bit or high-bit part that is not exactly one of its four values, such as a low part
      // of 5 (1 | 4), falls to the default case and leaves that key without a label. Example: mask
      // 33 sets the left key to "OK" with icon row 1 and the right key to charsD with icon row 4.
      inputActive = active;
      fontAscent = mask & 85;
      fontDescent = mask & 170;
      switch (mask & 85) {
      case 1:
         if (cheatMode) {
            fontWeight = 1;
         }

         charBufferA = labelE;
         cursorX = 1;
         break;
      case 4:
         if (cheatMode) {
            fontWeight = 4;
         }

         charBufferA = charsA;
         cursorX = 1;
         break;
      case 16:
         if (cheatMode) {
            fontWeight = 16;
         }

         charBufferA = charsE;
         cursorX = 5;
         break;
      case 64:
         if (cheatMode) {
            fontWeight = 64;
         }

         charBufferA = charsE;
         cursorX = 0;
         break;
      default:
         if (cheatMode) {
            fontWeight = 0;
         }

         charBufferA = emptyChars;
         cursorX = -1;
      }

      switch (mask & 170) {
      case 2:
         if (cheatMode) {
            fontFlags = 2;
         }

         charBufferB = charsB;
         cursorY2 = 2;
         break;
      case 8:
         if (cheatMode) {
            fontFlags = 8;
         }

         charBufferB = charsC;
         cursorY2 = 3;
         break;
      case 32:
         if (cheatMode) {
            fontFlags = 32;
         }

         charBufferB = charsD;
         cursorY2 = 4;
         break;
      case 128:
         if (cheatMode) {
            fontFlags = 128;
         }

         charBufferB = charsF;
         cursorY2 = 4;
         break;
      default:
         if (cheatMode) {
            fontFlags = 0;
         }

         charBufferB = emptyChars;
         cursorY2 = -1;
      }

      // On screens 100 to 299 the bar takes up height only while input is active; on all other
      // screens it always uses the counterA height.
      if (screenId >= 100 && screenId < 300) {
         if (inputActive) {
            fontSpacing = counterA.getHeight();
         } else {
            fontSpacing = 0;
         }
      } else {
         fontSpacing = counterA.getHeight();
      }
   }

   public static void drawSoftKeys(Graphics graphics) {
      if (screenId == 32) {
         return;
      } else {
         // Screen 141 always gets the bar, even though it lies in the 100 to 299 range.
         if (inputActive || !(screenId >= 100 && screenId < 300) || screenId == 141) {
            if (fontSpacing > 0) {
               resetClip(graphics);
               int left = compactLabels ? cursorY2 : cursorX;
               if (left != -1) {
                  // Icon row 0 blinks: each drawing of it advances animFrame, so when both keys
                  // use row 0 the counter moves two steps per frame.
                  if (left == 0) {
                     ++animFrame;
                     if (animFrame >= 5) {
                        left = 6;
                     }

                     animFrame %= 10;
                  }

                  int srcX = buttonLayout[left][0];
                  int srcY = buttonLayout[left][1];
                  int width = buttonLayout[left][2];
                  int height = buttonLayout[left][3];
                  int x = 2;
                  // Each key draws a 64 by 64 background from counterA at (0, 0), then the
                  // highlight from (64, 0) while its count is above zero. The icon is centred with
                  // anchor 3 at one quarter of counterA's width and half of its height.
                  int y = screenHeight - fontSpacing - 2;
                  if (counterA != null) {
                     counterA.drawRegion(graphics, 0, 0, 64, 64, 0, x + buttonCount, y, 20);
                  }

                  if (left >= 0 && cursorOffset[compactLabels ? 1 : 0] > 0) {
                     if (counterA != null) {
                        counterA.drawRegion(graphics, 64, 0, 60, 64, 0, x + 1 + buttonCount, y, 20);
                     }

                     cursorOffset[compactLabels ? 1 : 0]--;
                  }

                  if (counterB != null) {
                     counterB.drawRegion(graphics, srcX, srcY, width, height, 0, x + (counterA.getWidth() / 2 >> 1) + buttonCount, y + (counterA.getHeight() >> 1), 3);
                  }

                  // Arms the left hit test for the next processPointer call.
                  isButtonEnabled = true;
               }

               int right = compactLabels ? cursorX : cursorY2;
               if (right != -1) {
                  if (right == 0) {
                     ++animFrame;
                     if (animFrame >= 5) {
                        right = 6;
                     }

                     animFrame %= 10;
                  }

                  int srcX = buttonLayout[right][0];
                  int srcY = buttonLayout[right][1];
                  int width = buttonLayout[right][2];
                  int height = buttonLayout[right][3];
                  int x = 0;
                  int y = 0;
                  if (counterA != null) {
                     // The right key is placed so that its half-width background ends 2 pixels
                     // from the right edge, then moved by buttonFocus.
                     x = screenWidth - counterA.getWidth() / 2 - 2;
                     y = screenHeight - fontSpacing - 2;
                     counterA.drawRegion(graphics, 0, 0, 64, 64, 0, x + buttonFocus, y, 20);
                  }

                  if (right >= 0 && cursorOffset[compactLabels ? 0 : 1] > 0) {
                     counterA.drawRegion(graphics, 64, 0, 60, 64, 0, x + 1 + buttonFocus, y, 20);
                     cursorOffset[compactLabels ? 0 : 1]--;
                  }

                  if (counterB != null) {
                     counterB.drawRegion(graphics, srcX, srcY, width, height, 0, x + (counterA.getWidth() / 2 >> 1) + buttonFocus, y + (counterA.getHeight() >> 1), 3);
                     // The right hit test is armed only when counterB is there to draw the icon.
                     isButtonVisible = true;
                  }
               }
            }
         }
      }
   }

   /**
    * Sets both highlight counts to zero, which turns off any pressed-key highlight at once.
    */
   public static void clearHighlights() {
      for (int n = 0, elems = cursorOffset.length; n < elems; ++n) {
         cursorOffset[n] = 0;
      }
   }

}
