/*
 * Draws a scrollable territory map for two screens, a map view with an info panel and a titled
 * city view, and turns key flags and pointer touches into scroll offsets. All state lives in
 * static fields: alarm and animTick hold the horizontal and vertical scroll, barWidth and
 * barHeight the map size, and clearFlag, cursorY and attackResults the sliding info panel.
 * centerViewOnMap, which calls initMapLayer, must run before painting so that the sprites and the
 * map size exist. Each paint method also serves as its own hit test: the input handlers repaint
 * into a small offscreen image with the pointer position and read back which arrow or bar was
 * touched. Every scroll change is then clamped back into the map bounds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the class acts as one shared module rather than per-instance state.
 */
public class GameEngine implements Saveable {
  public static boolean active;
  public static int actionCode;
  public static int cardIndex;
  public static Sprite2 background;
  public static int blinkTick;
  public static boolean animating;
  public static int selectedSlot;
  public static int bonusArmies;
  /**
   * Six x,y pairs for the six fixed labels drawn over the map; each pair is offset by the map
   * origin and shifted by the scroll, like the map sprite.
   */
  private static int[] frameCoords = new int[12];
  public static Config mapView;
  public static boolean paused;
  public static UnitGroup territories;
  public static int pendingEvent;
  public static int scrollMenu;
  /** 현재 플레이어 인덱스 */
  public static int currentPlayer;
  /**
   * Horizontal scroll of the map in pixels, subtracted from every map x; kept between 0 and
   * barWidth - screenWidth - 2.
   */
  public static int alarm;
  /**
   * Vertical scroll of the map in pixels, subtracted from every map y; its upper bound depends on
   * the screen, either the map area height or the HUD layout Y.
   */
  public static int animTick;
  /**
   * Width and height of the map sprite's first frame, set by centerViewOnMap and used as scroll
   * limits.
   */
  public static int barWidth;
  public static int barHeight;
  /**
   * Panel state: 0 and 1 are rest positions, upper and lower; 2 means the panel is sliding, and
   * when the slide ends it takes the value of cursorY.
   */
  public static int clearFlag;
  /**
   * Target panel position, 0 upper and 1 lower; it also picks the toggle icon and one of the
   * ticker messages.
   */
  public static int cursorY;
  /**
   * Mover state for the sliding info panel, filled by initMover and advanced by updateMover;
   * getMoverY reads the panel's current top from it.
   */
  public static int[] attackResults;
  /**
   * Ticker phase: 0 waits, 2 slides the text out to the left, 1 slides the next text in.
   */
  public static int animState;
  private static int animTimer;
  /**
   * X position at which the ticker text is drawn; updateAnimation moves it 15 px per call.
   */
  private static int hintIndex;
  private static String tickerText;
  /**
   * Alternates between 0 and 1 each time the ticker leaves the screen, which chooses the next
   * message.
   */
  private static int messageIndex;
  private static Sprite2 layoutSprite;
  /**
   * Eight values handed to draw9Slice when the city view's header strip is drawn.
   */
  private static final int[] playerColors = {
      36, 0, 28, 20, 1, 0, 27, 20
  };
  private static Sprite activeScreenJ;
  public static int screenHeight;
  public static int screenWidth;
  public static int originY;
  public static int originX;
  /** 화면 종류 컨트롤 */
  public static int screenId = 2;
  public static TextRenderer textRenderer;
  public static int pointerX;
  public static int pointerY;
  public static boolean blinkFlag;
  public static boolean flagY;
  /**
   * Cleared with &= 0 whenever the up or down arrow is hidden at its scroll limit.
   */
  public static int buttonFlags;

  /**
   * 기본 맵 화면을 그리고, 터치 가능한 영역을 식별합니다.
   *
   * @return 터치된 요소 ID, 없으면 -1
   */
  public static final int paintMapScreen(Graphics graphics, int touchX, int touchY) {
    // Stays -1 unless a control is hit; later hits overwrite earlier ones, so the panel bar (4)
    // takes priority over the arrows.
    int touchedRegion = -1;
    int xOffset = 0;
    int yOffset = 0;
    int menuWidth = screenWidth;
    int menuHeight = screenHeight;
    graphics.setColor(0);
    graphics.setClip(0, 0, menuWidth, menuHeight);
    graphics.fillRect(0, 0, menuWidth, menuHeight);
    textRenderer.drawText(graphics, tickerText, hintIndex, yOffset, 17);
    yOffset += textRenderer.getLineHeight();
    yOffset += 2;
    // The map area is what getMapAreaHeight leaves after the ticker line and a 2 px gap.
    int mapHeight = getMapAreaHeight() - yOffset;
    // The 2 px inset on each side keeps the map and its badges inside the map area.
    graphics.setClip(xOffset + 2, yOffset, menuWidth - 4, mapHeight);
    // Frame 0 is drawn as the map; frame 1 is only measured, and its bounds offset every army
    // badge below.
    layoutSprite.play(0, false);
    layoutSprite.renderAt(graphics, xOffset - alarm + 0, yOffset - animTick + 0);
    layoutSprite.play(1, false);
    layoutSprite.computeBounds();
    int textX = 0;
    int textY = 0;
    int fontHeight = 0;
    int spriteOffsetX = Sprite2.bounds[2];
    int spriteOffsetY = Sprite2.bounds[1];
    int midBlockY = xOffset + GameEngine.frameCoords[0];
    int midY = yOffset + GameEngine.frameCoords[1];
    // The six labels share the map's scroll, so they stay pinned to map positions.
    String label1 = readString(570360309);
    textRenderer.drawText(graphics, label1, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.frameCoords[2];
    midY = yOffset + GameEngine.frameCoords[3];
    String label2 = readString(570360452);
    textRenderer.drawText(graphics, label2, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.frameCoords[4];
    midY = yOffset + GameEngine.frameCoords[5];
    String label3 = readString(570360250);
    textRenderer.drawText(graphics, label3, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.frameCoords[6];
    midY = yOffset + GameEngine.frameCoords[7];
    String label4 = readString(570360236);
    textRenderer.drawText(graphics, label4, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.frameCoords[8];
    midY = yOffset + GameEngine.frameCoords[9];
    String label5 = readString(570360234);
    textRenderer.drawText(graphics, label5, midBlockY - alarm + 0, midY - animTick + 0, 6);
    midBlockY = xOffset + GameEngine.frameCoords[10];
    midY = yOffset + GameEngine.frameCoords[11];
    String label6 = readString(570360439);
    textRenderer.drawText(graphics, label6, midBlockY - alarm + 0, midY - animTick + 0, 6);
    // On screen 170 all badges blink together: blinkTick counts 0 to 10 and badges are drawn only
    // for 6 to 10, five of every eleven frames.
    if (GameEngine.screenId == 170) {
      GameEngine.blinkTick++;
      if (GameEngine.blinkTick > 10) {
        GameEngine.blinkTick = 0;
      }
    }
    for (int i = 0; i < GameEngine.mapView.labels.length; i++) {
      if (GameEngine.screenId != 170 || GameEngine.blinkTick >= 6) {
        // Each label row holds a territory index and its map x,y; the badge colour comes from the
        // owner's target entry and the number from the territory's health.
        int territoryIndex = GameEngine.mapView.labels[i][0];
        int x = xOffset + GameEngine.mapView.labels[i][1] - alarm + 0 + spriteOffsetX;
        int y = yOffset + GameEngine.mapView.labels[i][2] - animTick + 0 + spriteOffsetY;
        int color = GameState.getInstance().targets[GameEngine.territories.units[territoryIndex].owner];
        int armyCount = GameEngine.territories.units[territoryIndex].health;
        // Only the last three decimal digits are split out, and leading zeros lower the count: 57
        // gives digits 0,5,7 with count 2, while 0 still shows one digit.
        int digitCount = 3;
        int[] digitArr = new int[3];
        digitArr[2] = armyCount % 10;
        armyCount /= 10;
        digitArr[1] = armyCount % 10;
        armyCount /= 10;
        digitArr[0] = armyCount % 10;
        if (digitArr[0] == 0) {
          if (digitArr[1] == 0) digitCount -= 2; else digitCount--;
        }
        // 4 px per digit plus 1 px gaps plus 5 px padding; for 2 digits that is 8 + 2 + 5 = 15,
        // half 7, so the badge is roughly centred on the label x.
        int borderWidth = 4 * digitCount + (1 + (digitCount - 1));
        borderWidth += 5;
        int borderHalf = borderWidth >> 1;
        int borderStartX = x - borderHalf;
        int borderStartY = y;
        // Owner colour values 0 to 5 set the frame colour; any other value keeps whatever colour
        // is already set.
        switch (color) {
          case 0:
            graphics.setColor(0x0eff02);
            break;
          case 1:
            graphics.setColor(0xff0000);
            break;
          case 2:
            graphics.setColor(0x02d4ff);
            break;
          case 3:
            graphics.setColor(0xf7bd00);
            break;
          case 4:
            graphics.setColor(0xffffff);
            break;
          case 5:
            graphics.setColor(0x4f4747);
            break;
        }
        // The frame and the fill widen by 5 px per extra digit, giving 12, 17 or 22 px of fill for
        // 1, 2 or 3 digits.
        graphics.drawRect(borderStartX - 1, borderStartY - 1, 12 + 1 + (digitCount - 1) * 5, 11);
        graphics.setColor(0x8e8581);
        graphics.fillRect(borderStartX, borderStartY, 12 + (digitCount - 1) * 5, 10 - 0);
        int digitStartX = borderStartX + 3;
        // Drawing starts at the first significant digit; each digit advances 4 px in either
        // branch, plus 1 px between digits.
        for (int dpos = 3 - digitCount; dpos < digitArr.length; dpos++) {
          int digit = digitArr[dpos];
          if (digit == 1) {
            drawDigitSprite(graphics, digit, color, digitStartX, borderStartY + 2, 20);
            digitStartX += 4;
          } else {
            drawDigitSprite(graphics, digit, color, digitStartX, borderStartY + 2, 20);
            digitStartX += 4;
          }
          if (dpos < digitArr.length - 1) digitStartX++;
        }
      }
    }
    // No arrows on screens 170 and 171; elsewhere each arrow is drawn only while further scrolling
    // in its direction is possible.
    if (GameEngine.screenId != 170 && GameEngine.screenId != 171) {
      if (GameEngine.alarm > 0
          && GameEngine.drawAnimatedButton(graphics, 0, xOffset + 5, yOffset + (mapHeight >> 1), 0, 0, 6, true, touchX, touchY)) {
        touchedRegion = 0;
      }
      if (GameEngine.alarm < GameEngine.barWidth - screenWidth - 2
          && GameEngine.drawAnimatedButton(graphics, 3, xOffset + menuWidth - 5, yOffset + (mapHeight >> 1), 0, 0, 10, true, touchX, touchY)) {
        touchedRegion = 1;
      }
      if (GameEngine.animTick > 0) {
        if (GameEngine.drawAnimatedButton(
            graphics, 1, xOffset + (menuWidth >> 1), yOffset + 5, 0, 0, 17, true, touchX, touchY)) {
          touchedRegion = 2;
        }
      } else {
        // With no room to scroll back, the arrow is hidden and buttonFlags is reset.
        GameEngine.buttonFlags &= 0;
      }
      // The vertical arrow limit is barHeight - screenHeight + 95 while the panel rests low
      // (clearFlag 1), and +165 otherwise, including during a slide; with barHeight 400 and
      // screenHeight 320 that gives 175 or 245.
      int scrollLimit = (GameEngine.clearFlag == 1
          ? GameEngine.barHeight - GameEngine.screenHeight + 95
          : GameEngine.barHeight - GameEngine.screenHeight + 165);
      if (GameEngine.animTick < scrollLimit) {
        if (GameEngine.drawAnimatedButton(
            graphics, 2, xOffset + (menuWidth >> 1), yOffset + mapHeight - 5, 0, 0, 33, true, touchX, touchY)) {
          touchedRegion = 3;
        }
      } else {
        GameEngine.buttonFlags &= 0;
      }
    }
    // The current player's colour swatch sits at the bottom-left corner of the map.
    GameEngine.drawCell(graphics, GameState.getInstance().targets[GameEngine.currentPlayer], xOffset + 5, yOffset + mapHeight - 4, 20 + 16);
    // The clip is widened to the full screen for the text and panel below the map.
    graphics.setClip(xOffset, yOffset, menuWidth, menuHeight);
    int contentTop = yOffset + mapHeight;
    contentTop++;
    graphics.setColor(0x6c6a5a);
    graphics.drawLine(xOffset, contentTop, xOffset + menuWidth, contentTop);
    contentTop += 4;
    textRenderer.drawTextDefault(graphics, readString(570360105), xOffset + 5, contentTop);
    yOffset = contentTop + textRenderer.getLineHeight();
    // The player description is upper-cased and wrapped to the width minus 10 px of margins; row 0
    // holds the characters, and rows 1 and 2 hold one entry per line that drawChars uses to draw
    // that line.
    char[][] textLines = textRenderer.wrapText(Rules.getDescription(GameEngine.currentPlayer).toUpperCase(), menuWidth - 10);
    for (int i = 0; i < textLines[1].length; i++) {
      textRenderer.drawChars(graphics, textLines[0], textLines[1][i], textLines[2][i], xOffset + 5, yOffset, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 20);
      yOffset += textRenderer.getLineHeight();
    }
    // offsetY is how far the panel sits below its upper rest position: 0 when up, 69 when fully
    // down (60 + 8 + 1 from showLowerPanel).
    int offsetY = GameEngine.getMoverY(GameEngine.attackResults) - (GameEngine.screenHeight - 105);
    // contentTop therefore equals the mover's current y.
    contentTop = GameEngine.screenHeight - 105 + offsetY;
    graphics.setColor(0x8e8581);
    graphics.drawLine(xOffset, contentTop, xOffset + menuWidth, contentTop);
    contentTop++;
    graphics.setColor(0x655248);
    graphics.fillRect(xOffset, contentTop, menuWidth, textRenderer.getLineHeight() + (2 << 0));
    // The whole bar is the touch target that toggles the panel (region 4).
    if (GameEngine.rectsIntersect(xOffset, contentTop, menuWidth, textRenderer.getLineHeight() + 2, touchX, touchY, 1, 1)) {
      touchedRegion = 4;
    }
    // cursorY 0 draws the collapse icon and 1 the expand icon; other values draw none.
    if (GameEngine.cursorY == 0) {
      GameEngine.drawPanelCollapseIcon(graphics, xOffset + 4, contentTop, 20);
    } else if (GameEngine.cursorY == 1) {
      GameEngine.drawPanelExpandIcon(graphics, xOffset + 4, contentTop, 20);
    }
    textRenderer.drawText(graphics, readString(570360317), xOffset + 25, contentTop, 20);
    contentTop += textRenderer.getLineHeight() + 2 - 0;
    graphics.setColor(0x000000);
    graphics.drawLine(xOffset, contentTop, xOffset + menuWidth, contentTop);
    contentTop++;
    graphics.setColor(0x8e8581);
    graphics.fillRect(xOffset, contentTop, menuWidth, 64 + 4);
    contentTop += 4;
    // Five slots are spread with equal gaps, each 43 px plus armyStep apart; at width 240,
    // armyStep is 25/6 = 4 and the slots start at x 4, 51, 98, 145 and 192.
    int armyStep = (GameEngine.screenWidth - 215) / 6;
    for (int slot = 0; slot < 5; slot++) {
      // -1 marks an empty slot; filled slots are placed 21 px right of and 30 px below the slot
      // origin, empty ones at the origin.
      if (GameState.getInstance().levels[GameEngine.currentPlayer][slot] != -1) {
        int armyId = GameState.getInstance().levels[GameEngine.currentPlayer][slot];
        int type = GameEngine.getSlotType(armyId);
        int value = GameEngine.getSlotSubtype(armyId);
        int size = GameEngine.getSlotSize(armyId);
        int r = GameEngine.getSlotValue(armyId);
        drawArmySlot(graphics, value, r, size, type, ArmyCalculator.getLevel(GameEngine.currentPlayer, size), xOffset + armyStep + slot * (17 * 2 + 9 + armyStep) + 21, contentTop + 30, 0);
      } else {
        GameEngine.drawEmptySlot(graphics, xOffset + armyStep + slot * (17 * 2 + 9 + armyStep), contentTop, 20);
      }
    }
    String infoText = readString(570360222).toUpperCase() + ArmyCalculator.getSummary();
    int infoWidth = textRenderer.getTextWidth(infoText);
    infoWidth += 15;
    int infoX = xOffset + (menuWidth - infoWidth >> 1);
    // Subtracting offsetY cancels the slide, so the bottom info strip stays put and is drawn over
    // the moving slot panel.
    int infoY = contentTop + (60 - offsetY);
    infoY += 4;
    graphics.setColor(0x000000);
    graphics.drawLine(xOffset, infoY, xOffset + menuWidth, infoY);
    infoY++;
    graphics.setColor(0x8e8581);
    graphics.drawLine(xOffset, infoY, xOffset + menuWidth, infoY);
    infoY++;
    graphics.setColor(0x655248);
    graphics.fillRect(xOffset, infoY, menuWidth, menuHeight - infoY);
    // The icon and the text are centred vertically in the strip that fills the rest of the screen.
    infoY += (menuHeight - infoY >> 1);
    GameEngine.drawInfoIcon(graphics, infoX, infoY, 6);
    infoX += 15;
    textRenderer.drawText(graphics, infoText, infoX, infoY, 6);
    // updateAnimation reads this value as a hit test: 0 to 3 are the arrows and 4 is the panel
    // bar.
    return touchedRegion;
  }

  /**
   * 상단 안내 문구 애니메이션과 맵 화면 입력을 처리합니다.
   *
   * @param result 안내 문구 타이머에 더할 경과 시간
   * @return 입력이나 패널 이동이 처리되면 true, 그렇지 않으면 false를 반환합니다.
   */
  public static final boolean updateAnimation(int result) {
    int loc = 0;
    boolean animated = false;
    // Time passed in is accumulated; after 5000 ms in state 0 the ticker starts sliding out.
    if (animState == 0) {
      animTimer += result;
      if (animTimer >= 5000) {
        animTimer = 0;
        animState = 2;
      }
    } else if (animState == 2) {
      hintIndex -= 15;
      // Once the text has moved half its width past the left edge, the next message is chosen and
      // starts half its width beyond the right edge.
      if (hintIndex <= loc - textRenderer.getTextWidth(tickerText) / 2) {
        messageIndex = 1 - messageIndex;
        hintIndex = screenWidth + textRenderer.getTextWidth(tickerText) / 2;
        // messageIndex 0 always gives the same message; 1 gives a message that depends on cursorY,
        // and any other cursorY keeps the old text.
        if (messageIndex == 0) {
          tickerText = readString(570360308).toUpperCase();
        } else if (cursorY == 1) {
          tickerText = readString(570360304).toUpperCase();
        } else if (cursorY == 0) {
          tickerText = readString(570360186).toUpperCase();
        }
        animState = 1;
      }
    } else if (animState == 1) {
      hintIndex -= 15;
      // The slide-in stops at originX and the wait starts again.
      if (hintIndex <= originX) {
        hintIndex = originX;
        animState = 0;
      }
    }
    // While the panel slides, scroll and fire input is ignored; the mover advances one step per
    // call and clearFlag returns to cursorY when it finishes.
    if (clearFlag == 2) {
      updateMover(attackResults);
      clampMenu();
      if (isMoverDone(attackResults)) clearFlag = cursorY;
      animated = true;
    } else {
      // Key flags 64, 32, 256 and 128 drive the four scroll directions, and 1048576 toggles the
      // panel.
      boolean scrollUp = hasFlag(64);
      boolean scrollDown = hasFlag(32);
      boolean scrollLeft = hasFlag(256);
      boolean scrollRight = hasFlag(128);
      boolean fire = hasFlag(1048576);
      // With a pointer event pending, the screen is repainted into a throwaway 10x10 image only to
      // learn which control lies under pointerX, pointerY.
      if ((flagY || blinkFlag)) {
        Graphics g = Image.createImage(10, 10).getGraphics();
        int n = paintMapScreen(g, pointerX, pointerY);
        if (n != -1) {
          if (n == 0) scrollUp = true;
          else if (n == 1) scrollDown = true;
          else if (n == 2) scrollLeft = true;
          else if (n == 3) scrollRight = true;
          else if (n == 4) fire = true;
        }
      }
      // Only one action runs per call, in this priority order; each scroll moves 10 px and then
      // calls its matching armButton method.
      if (scrollUp) {
        if (alarm > loc) alarm -= 10;
        armButton0();
      } else if (scrollDown) {
        if (alarm < loc + barWidth - screenWidth - 2) alarm += 10;
        armButton1();
      } else if (scrollLeft) {
        if (animTick > loc) animTick -= 10;
        armButton2();
      } else if (scrollRight) {
        // The vertical limit here is barHeight minus getMapAreaHeight().
        if (animTick < loc + barHeight - getMapAreaHeight()) animTick += 10;
        armButton3();
      } else if (fire) {
        if (clearFlag == 1) {
          showUpperPanel();
        } else if (clearFlag == 0) {
          showLowerPanel();
        }
      }
      // A 10 px step can overshoot, so clampMenu brings the offsets back into range.
      if (scrollUp || scrollDown || scrollLeft || scrollRight) clampMenu();
      // True whenever an action was requested, even if the offset was already at its limit.
      animated = scrollUp || scrollRight || scrollLeft || scrollDown || fire;
    }
    return animated;
  }

  /** 정보 패널을 아래쪽 위치로 이동시킵니다. */
  public static final void showLowerPanel() {
    // cursorY records the target, and clearFlag 2 blocks input until the mover arrives; the lower
    // stop is 69 px below the upper one, e.g. 284 on a 320 px screen.
    cursorY = 1;
    clearFlag = 2;
    initMover(attackResults, 0, GameEngine.screenHeight - 105 + 60 + 8 + 1, 5, 2, 0);
  }

  /** 정보 패널을 위쪽 위치로 이동시킵니다. */
  public static final void showUpperPanel() {
    // The upper stop is 105 px above the bottom, e.g. 215 on a 320 px screen.
    cursorY = 0;
    clearFlag = 2;
    initMover(attackResults, 0, GameEngine.screenHeight - 105, 5, 2, 0);
  }

  /** 지도 및 관련리소스를 초기화합니다. */
  public static final void initMapLayer() {
    // The reset is skipped while the map view does not exist yet.
    if (mapView != null) mapView.reset();
    // If character 15,0 is not loaded, it is loaded and the cached sprite is dropped so that it is
    // rebuilt from the new data.
    if (!GameEngine.hasCharacterFlag(15, 0)) {
      loadCharacter3(15, 0);
      GameEngine.layoutSprite = null;
    }
    if (GameEngine.layoutSprite == null) GameEngine.layoutSprite = new Sprite2(15, 0);
    // The header frame sprite used by paintCityInfo is created once and kept.
    if (activeScreenJ == null) activeScreenJ = new Sprite(GameEngine.readResource(570556923));
  }

  /** 첫 번째 사용 중인 지역으로, 없으면 맵 중앙으로 화면을 이동합니다. */
  public static final void centerViewOnMap(boolean type) {
    // Whether to fall back to the map centre is decided below from the territories, whatever type
    // was passed in.
    GameEngine.initMapLayer();
    layoutSprite.play(0, false);
    layoutSprite.computeBounds();
    // Frame 0's bounds at indices 4 and 5 give the map size that every scroll limit uses.
    barWidth = Sprite2.bounds[4];
    barHeight = Sprite2.bounds[5];
    alarm = 0;
    animTick = 0;
    layoutSprite.play(1, false);
    layoutSprite.computeBounds();
    int spriteOffsetX = Sprite2.bounds[0];
    int spriteOffsetY = Sprite2.bounds[1];
    int i = 0;
    boolean flag = false;
    // Scrolls to the first label whose territory is marked used, placing it at originX, originY on
    // screen with frame 1's bounds as the offset.
    while (i < mapView.labels.length) {
      int n = mapView.labels[i][0];
      if (!GameState.getInstance().used[n]) {
        i++;
        continue;
      }
      alarm = Sprite2.bounds[0] + mapView.labels[i][1] - originX;
      animTick = Sprite2.bounds[1] + mapView.labels[i][2] - originY;
      flag = true;
      type = false;
      break;
    }
    if (!flag) type = true;
    // Fallback: the map centre is scaled from mapView units to sprite pixels; width 100 and
    // barWidth 480 give 50*480/100 = 240, so alarm = 240 - originX.
    if (type) {
      int j = mapView.width >> 1;
      int k = mapView.height >> 1;
      j = j * barWidth / mapView.width;
      k = k * barHeight / mapView.height;
      alarm = j - originX;
      // Vertically, the centre is placed half the HUD layout height from the top.
      animTick = k - (GameEngine.getPanelHeight() >> 1);
    }
    // Clamps the result to the same ranges that clampScroll uses.
    if (alarm < 0) alarm = 0;
    else if (alarm >= GameEngine.barWidth - GameEngine.screenWidth - 2)
      alarm = GameEngine.barWidth - GameEngine.screenWidth - 2;
    if (animTick < 0) animTick = 0;
    else if (animTick >= GameEngine.barHeight - GameEngine.getPanelHeight())
      animTick = GameEngine.barHeight - GameEngine.getPanelHeight();
  }

  /**
   * 제목 문구와 함께 지역 맵 화면을 그립니다.
   *
   * @return 터치된 스크롤 버튼 ID, 없으면 -1
   */
  public static final int paintCityInfo(Graphics g, int screenType, int pointerX, int pointerY) {
    int touchedRegion = -1;
    int paddingX = 0;
    int paddingY = 0;
    int width = screenWidth;
    int height = screenHeight;
    // mode is the player whose name and colour are shown; -1 hides the corner swatches.
    int mode = currentPlayer;
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    draw9Slice(g, activeScreenJ, playerColors, paddingX, paddingY, width, 20, 20);
    String topText = "";
    boolean isFullScreen = false;
    // Screens 199, 200 and 155 are full-screen variants: with no selected slot the title depends
    // on isVictory, otherwise it names the selected player.
    if ((screenType == 199 || screenType == 200 || screenType == 155)) isFullScreen = true;
    if (isFullScreen) {
      if (selectedSlot == -1) {
        if (isVictory()) {
          mode = -1;
          topText = readString(570360404);
        } else {
          mode = -1;
          topText = readString(570360410);
        }
      } else {
        mode = selectedSlot;
        String playerName = getPlayerName(mode);
        // The player name is substituted into the template string.
        topText = replaceAll(readString(570360091), new String[]{playerName});
      }
    } else {
      String playerName = getPlayerName(mode);
      topText = replaceAll(readString(570360262), new String[]{playerName});
    }
    topText = topText.toUpperCase();
    int topTextY = paddingY + (textRenderer.getLineHeight());
    textRenderer.drawText(g, topText, paddingX + (width >> 1), topTextY, 20 + 13);
    int mapStartY = 20;
    int mapWidth = width;
    // The map runs from y 20 down to 73 px above the bottom of the screen.
    int mapHeight = screenHeight - 73;
    g.setClip(paddingX, mapStartY, mapWidth, mapHeight);
    layoutSprite.play(0, false);
    layoutSprite.renderAt(g, paddingX - alarm + 0, mapStartY - animTick + 0);
    layoutSprite.play(1, false);
    layoutSprite.computeBounds();
    int textWidth = 0;
    int textX = 0;
    int textHeight = 0;
    int spriteOffsetX = Sprite2.bounds[2];
    int spriteOffsetY = Sprite2.bounds[1];
    int labelX = paddingX + GameEngine.frameCoords[0];
    int labelY = mapStartY + GameEngine.frameCoords[1];
    String label1 = readString(570360309);
    textRenderer.drawText(g, label1, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.frameCoords[2];
    labelY = mapStartY + GameEngine.frameCoords[3];
    String label2 = readString(570360452);
    textRenderer.drawText(g, label2, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.frameCoords[4];
    labelY = mapStartY + GameEngine.frameCoords[5];
    String label3 = readString(570360250);
    textRenderer.drawText(g, label3, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.frameCoords[6];
    labelY = mapStartY + GameEngine.frameCoords[7];
    String label4 = readString(570360236);
    textRenderer.drawText(g, label4, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.frameCoords[8];
    labelY = mapStartY + GameEngine.frameCoords[9];
    String label5 = readString(570360234);
    textRenderer.drawText(g, label5, labelX - alarm + 0, labelY - animTick + 0, 6);
    labelX = paddingX + GameEngine.frameCoords[10];
    labelY = mapStartY + GameEngine.frameCoords[11];
    String label6 = readString(570360439);
    textRenderer.drawText(g, label6, labelX - alarm + 0, labelY - animTick + 0, 6);
    // Unlike the map screen, blinkTick advances here on every paint.
    blinkTick++;
    if (blinkTick > 10) {
      blinkTick = 0;
    }
    for (int i = 0; i < mapView.labels.length; i++) {
      int territoryIndex = mapView.labels[i][0];
      // Territories marked used blink and are shown only while blinkTick is 6 to 10, except on
      // full-screen variants; all others are always drawn.
      if ((isFullScreen || !GameState.getInstance().used[territoryIndex] || blinkTick >= 6)) {
        int x = paddingX + mapView.labels[i][1] - alarm + 0 + spriteOffsetX;
        int y = mapStartY + mapView.labels[i][2] - animTick + 0 + spriteOffsetY;
        int color = GameState.getInstance().targets[territories.units[territoryIndex].owner];
        int armyCount = territories.units[territoryIndex].health;
        int digitCount = 3;
        int[] digits = new int[3];
        digits[2] = armyCount % 10;
        armyCount /= 10;
        digits[1] = armyCount % 10;
        armyCount /= 10;
        digits[0] = armyCount % 10;
        if (digits[0] == 0) {
          if (digits[1] == 0) {
            digitCount = 1;
          } else {
            digitCount = 2;
          }
        }
        int borderWidth = 4 * digitCount + (1 + (digitCount - 1));
        borderWidth += 5;
        int borderHalf = borderWidth >> 1;
        int digitX = x - borderHalf;
        int borderY = y;
        switch (color) {
          case 0:
            g.setColor(0x0eff02);
            break;
          case 1:
            g.setColor(0xff0000);
            break;
          case 2:
            g.setColor(0x02d4ff);
            break;
          case 3:
            g.setColor(0xf7bd00);
            break;
          case 4:
            g.setColor(0xffffff);
            break;
          case 5:
            g.setColor(0x4f4747);
            break;
        }
        g.drawRect(digitX - 1, borderY - 1, 12 + 1 + (digitCount - 1) * 5, 11);
        g.setColor(0x8e8581);
        g.fillRect(digitX, borderY, 12 + (digitCount - 1) * 5, 10 - 0);
        digitX += 3;
        for (int digitPos = 3 - digitCount; digitPos < digits.length; digitPos++) {
          int digit = digits[digitPos];
          if (digit == 1) {
            drawDigitSprite(g, digit, color, digitX, borderY + 2, 20);
            digitX += 4;
          } else {
            drawDigitSprite(g, digit, color, digitX, borderY + 2, 20);
            digitX += 4;
          }
          if (digitPos < digits.length - 1) {
            digitX++;
          }
        }
      }
    }
      // Arrows are omitted on screens 187 and 188.
      if ((screenId != 188
            && screenId != 187)) {
          if (alarm > 0) {
            if (drawAnimatedButton(g, 0, paddingX + 5,
                  (mapHeight >> 1) + 27 + 2,
                  0, 0,
                  6, true, pointerX, pointerY)) {
                touchedRegion = 0;
            }
          }
          if (alarm < 0 + barWidth - screenWidth - 2) {
            if (drawAnimatedButton(g, 3, paddingX + mapWidth - 5,
                  (mapHeight >> 1) + 27 + 2,
                  0, 0,
                  10, true, pointerX, pointerY)) {
                touchedRegion = 1;
            }
          }
          if (animTick > 0) {
            if(drawAnimatedButton(g, 1, paddingX + (mapWidth >> 1),
                mapStartY + 5,
                0, 0,
                17, true, pointerX, pointerY)) {
                touchedRegion = 2;
            }
          } else {
              buttonFlags &= 0;
          }
          // The vertical limit here is barHeight minus the HUD layout Y from getPanelHeight.
          if (animTick < barHeight - getPanelHeight()) {
            if (drawAnimatedButton(g, 2, paddingX + (mapWidth >> 1),
                mapHeight - 5,
                0, 0,
                33, true, pointerX, pointerY)) {
                touchedRegion = 3;
            }
          } else {
              buttonFlags &= 0;
          }
      }
    // The clip is reset so the swatches at both top corners are not cut off by the map clip.
    g.setClip(0, 0, width, height);
    if (mode != -1) {
      drawCell(
          g,
          GameState.getInstance().targets[mode],
          0,
          0,
          20);
      drawCell(
          g,
          GameState.getInstance().targets[mode],
          screenWidth - 22,
          0,
          20);
    }
    // handleInput2 reads 0 to 3 as the four scroll arrows.
    return touchedRegion;
  }

  /**
   * 이동을 처리합니다.
   *
   * @param up 사용되지 않습니다.
   * @return 움직이고 있다면 true를 반환하고, 그렇지 않다면 false를 반환합니다.
   */
  public static final boolean handleInput2(int up) {
    // The parameter is never read; scrolling depends only on key flags and the pointer.
    int x = 0;
    boolean scrollUp = hasFlag(64);
    boolean scrollDown = hasFlag(32);
    boolean scrollLeft = hasFlag(256);
    boolean scrollRight = hasFlag(128);
    // Same hit-test approach as updateAnimation, but through the city view paint with the current
    // screenId.
    if ((flagY || blinkFlag)) {
      Graphics g = Image.createImage(10, 10).getGraphics();
      int n = paintCityInfo(g, screenId, pointerX, pointerY);
      if (n != -1) {
        if (n == 0) {
          scrollUp = true;
        } else if (n == 1) {
          scrollDown = true;
        } else if (n == 2) {
          scrollLeft = true;
        } else if (n == 3) {
          scrollRight = true;
        }
      }
    }
    // One direction per call; each moves 10 px and then calls its matching disarmButton method.
    if (scrollUp) {
      if (alarm > x) {
        alarm -= 10;
      }
      disarmButton0();
    } else if (scrollDown) {
      if (alarm < x + barWidth - screenWidth - 2) {
        alarm += 10;
      }
      disarmButton1();
    } else if (scrollLeft) {
      if (animTick > x) {
        animTick -= 10;
      }
      disarmButton2();
    } else if (scrollRight) {
      if (animTick < x + barHeight - getPanelHeight()) {
        animTick += 10;
      }
      disarmButton3();
    }
    if (scrollUp || scrollDown || scrollLeft || scrollRight) {
      clampScroll();
    }
    // There is no fire action on this screen, so only the four scroll directions count.
    return scrollUp || scrollRight || scrollLeft || scrollDown;
  }

  /**
   * The vertical scroll limit for the city view and for centring comes from the HUD layout.
   */
  private static final int getPanelHeight() {
    return HudPanel.getLayoutY();
  }

  /** 맵 표시 위치를 허용 범위 내로 보정합니다. */
  public static final void clampScroll() {
    // The horizontal range is 0 to barWidth - screenWidth - 2; barWidth 480 and screenWidth 240
    // allow 0 to 238.
    if (alarm < 0) {
      alarm = 0;
    } else if (alarm >= 0 + barWidth - screenWidth - 2) {
      alarm = 0 + barWidth - screenWidth - 2;
    }
    // The vertical range is 0 to barHeight minus the HUD layout Y.
    if (animTick < 0) {
      animTick = 0;
    } else if (animTick >= 0 + barHeight - getPanelHeight()) {
      animTick = 0 + barHeight - getPanelHeight();
    }
  }
}
