/*
 * Runs the game's screen-by-screen flow: changeState takes a numeric state id, clears the flags
 * every state starts from, then uses one large switch to set up the menus, map focus, unit
 * highlights, AI choices and tutorial images for that state. Nearly all shared data lives in
 * public static fields and in the GameState singleton, so entering a state both reads values left
 * by earlier states and overwrites them for later ones. Many cases redirect by calling changeState
 * again. A feature's first use goes to a tutorial popup through state 193, and an alert state is
 * used when no move is possible. After the switch, a pending touch point is replayed and the HUD
 * is told the new state. The return value tells the caller whether the state runs now or waits for
 * an animation.
 */
import javax.microedition.lcdui.Image;

// Game state machine: changeState sets up the screen, map and menus of each game state.
public class GameEngine implements Saveable {
    public static boolean active;
    /**
     * Receives the state id whenever changeState returns 117 instead of the id itself, so the
     * deferred state can be picked up later.
     */
    public static int defaultState;
    /**
     * Turn step queued by the turn feedback screen, with -1 meaning none. When GameState is not
     * dirty, case 101 always overwrites it with 126 or 127. When it is dirty, case 101 fills it
     * only while it is still -1.
     */
    public static int queuedState;
    /**
     * String id read for the phase feedback text in case 102. A value of -1 leaves the text empty.
     */
    public static int alertTextId;
    /**
     * Tutorial state id written by every first-use gate just before it redirects to state 193.
     * Each value written here is one of the tutorial cases, 164 to 192, of the switch.
     */
    public static int battleCounter;
    public static int currentPlayer3;
    /**
     * Alert reason stored before moving to state 104. Cases 102 and 107 write -1 when
     * findUnitIndexByState also finds nothing, and -3 otherwise. Cases 102 and 120 write -4 when
     * findUnitIndexByState finds nothing.
     */
    public static int actionCode;
    public static boolean isPaused;
    /**
     * Turn titles. Case 101 uses entry 0 when isSelectedCleared holds and entry 1 on the other
     * branch.
     */
    private static String[] labelArray;
    public static Sprite2 background;
    public static int blinkTick;
    public static boolean isAnimating;
    public static boolean isFeedbackShown;
    public static boolean paused;
    /**
     * Steers focusing in cases 108 and 121. Case 108 focuses the source unit only while this is
     * false and then clears it. Case 121 sets it to true after its own check, so the next entry to
     * either state skips the focus call.
     */
    public static boolean closingDestination;
    /**
     * Player index whose name goes into the text of case 157 when GameState is dirty.
     */
    public static int selectedSlot;
    public static int cardIndex;
    /**
     * While true, changeState leaves OptionMenu open, and the AI cases 129, 130 and 131 start
     * elapsedTicks at 300, 700 and 2500 instead of 0. Cases 138, 153 and 154 clear it.
     */
    public static boolean actionBusy;
    public static int actionIndex;
    public static boolean delayFlag;
    public static int delayCounter;
    public static boolean blinkOn;
    public static int activeCount;
    public static int animLimit;
    /**
     * Holds one of the two constants assigned by cases 153 and 154. Case 156 picks its sound by
     * which one is stored, and case 157 branches on it.
     */
    public static int currentLevel;
    public static Sprite activeSprite;
    public static boolean dealing;
    public static boolean animating;
    public static Sprite2 aiScreen;
    /**
     * Bounds pairs copied from Sprite2.bounds for tutorial images. Entries 2k and 2k+1 belong to
     * the k-th animation measured in cases 176, 178, 179, 185 and 190. Each of those cases
     * allocates a new array of 2, 6, 10 or 12 entries.
     */
    public static int[] cellValues;
    public static boolean bottomBoxOpen = false;
    public static boolean cardTraded = false;
    /**
     * Player index whose name case 140 puts into the objective text when GameState is dirty.
     */
    public static int objectiveIndex;
    public static boolean isTouchActive;
    /**
     * Deferred touch point. Integer.MIN_VALUE in either coordinate means none is pending.
     * changeState replays a pending point through onTouchPressed and then resets both coordinates
     * to the sentinel, so a point is used at most once.
     */
    private static int pendingX = Integer.MIN_VALUE;
    private static int pendingY = Integer.MIN_VALUE;
    public static Config mapView;
    public static boolean animating2;
    /**
     * Units on the map. sourceIndex and targetIndex index its units array directly, so both must
     * hold valid indices before any state that uses them is entered.
     */
    public static UnitGroup territories;
    public static int sourceIndex;
    public static int coinCount;
    public static int bonusTotal;
    public static int targetIndex;
    /**
     * Armies to move into a conquered territory. Case 114 sets it to 1 when only one army can
     * move, and case 133 takes it from Placement.rollOffsetFor. Case 135 adds it to the target and
     * then resets it to 0.
     */
    public static int bonusArmies;
    static boolean drawHud = true;
    public static int cursorDx;
    public static int columns;
    /**
     * Per-player x coordinate. Case 143 stores the chosen unit's originX here, and case 101 passes
     * it back to onTouchPressed, together with cardSuits, for that player's turn.
     */
    public static int[] cardValues;
    public static int[] cardSuits;
    /**
     * Many cases start startAnimatedScroll(cursorDx, columns) only when this is non-zero. Cases
     * 114, 115, 135, 180 and 181 focus or touch a unit only when it is zero.
     */
    private static int fadeStartTime;
    /**
     * Reset to 0 each time a battle result state, 111 or 131, is entered.
     */
    private static long battleTimer;
    public static int currentPlayer;
    public static int elapsedTicks;
    /**
     * Attack budget for the AI turn, taken from Placement.rollCount in case 101. Case 129 compares
     * it with aiAttacksMade.
     */
    public static int aiAttacksLeft;
    public static int aiAttacksMade;
    public static int heat;
    public static int barWidth;
    public static int barHeight;
    public static Sprite activeScreen;
    /**
     * Entry 2 enables the demo game limit check in case 101, together with a non-zero
     * demoGameLimit.
     */
    public static final boolean[] featureFlags = new boolean[3];
    public static GameCanvas canvas;
    public static Thread[] workerThreads = new Thread[4];
    public static int advancePlayer;
    public static Object[] objectSlots;
    public static boolean canFire = true;
    public static boolean canMove = true;
    public static int screenHeight;
    public static int screenWidth;
    public static int originY;
    public static int originX;
    /**
     * Number of turns allowed before case 101 ends the demo through processState(28). A value of 0
     * turns the check off.
     */
    public static int demoGameLimit;
    /**
     * Damage applied on a battle result: entry 0 goes to the source unit and entry 1 to the target
     * unit, in cases 112 and 132.
     */
    public static int[] battleDice;
    public static Sprite frameBuffer;
    /**
     * True after entering any state except 23, and false only for state 23.
     */
    public static boolean cheatMode = false;
    public static boolean blinkFlag;
    public static boolean buttonPressed;
    public static boolean flagY;
    public static int fadeCounter;
    public static boolean menuOpen;

    // Enters the given state; returns it when it runs at once, else stores it and returns 117
    // (wait for the animation before changing state).
    public static int changeState(int stateId) {
        // Set on every entry, so leaving state 23 turns the flag back on.
        if (stateId == 23) {
            cheatMode = false;
        } else {
            cheatMode = true;
        }
        // Stays 0 for states that must wait for an animation. Cases that set it to 1 are returned
        // to the caller at once, and the rest are parked in defaultState while 117 is returned.
        int holdState = 0;
        isFeedbackShown = false;
        aiScreen = null;
        // State 194 keeps the HUD panel where it is; every other state resets its x offset.
        if (stateId != 194) {
            HudPanel.x = 0;
        }
        // The menu survives a state change only while actionBusy is set or when entering 194,
        // which waits for the bottom box without closing the popup.
        if (!actionBusy && stateId != 194) {
            OptionMenu.deactivate();
        }
        // Outside the tutorial range 164 to 192, every variant 0 to 6 of character sheet 20 that
        // the tutorial cases may have loaded is dumped. The tutorial images are therefore freed as
        // soon as play leaves the tutorial.
        if (stateId < 164 || stateId > 192) {
            aiScreen = null;
            if (isLoaded()) {
                if (hasCharacterFlag(20, 0)) {
                    dumpCharacter3(20, 0);
                }
                if (hasCharacterFlag(20, 5)) {
                    dumpCharacter3(20, 5);
                }
                if (hasCharacterFlag(20, 6)) {
                    dumpCharacter3(20, 6);
                }
                if (hasCharacterFlag(20, 3)) {
                    dumpCharacter3(20, 3);
                }
                if (hasCharacterFlag(20, 1)) {
                    dumpCharacter3(20, 1);
                }
                if (hasCharacterFlag(20, 4)) {
                    dumpCharacter3(20, 4);
                }
                if (hasCharacterFlag(20, 2)) {
                    dumpCharacter3(20, 2);
                }
            }
        }
        // Summary and status screens keep the current map view; every other state reapplies
        // mapView when one exists.
        if (!isSummaryState(stateId) && mapView != null) {
            mapView.apply();
        }
        reset2();
        HudPanel.clearSlotFlash();
        int unusedA = -1;
        int unusedB = -1;
        int unusedC = -1;
        // Per-entry flags cleared before the switch, so a case only needs to set the ones it uses.
        flagY = false;
        buttonPressed = false;
        blinkFlag = false;
        setSourceIndex(-1);
        menuOpen = false;
        isPaused = false;
        // Each case logs its own label, prepares its screen and either breaks to the shared ending
        // or returns early through another changeState call. An early return skips the pending
        // touch replay and setHudState here, because the nested call runs them for the state it
        // enters.
        switch (stateId) {
            case 100:
                logMessage(0, "newState::ST_LOADING");
                // Loading screen. Input is disabled, a form with a loading text is started and the
                // state returns at once through holdState.
                release2();
                setupViewport(originX, originY, screenWidth, 10, 48);
                startForm(readString(570360394), null, true);
                fadeCounter = 0;
                menuOpen = true;
                setInputEnabled(false);
                holdState = 1;
                animating2 = false;
                break;
            case 101:
                logMessage(0, "newState::ST_TURN_FEEDBACK");
                // A player who cannot receive armies is skipped: the turn moves to whatever state
                // nextActivePlayer returns, and that call's result is passed up unchanged.
                if (!ArmyCalculator.canReceiveArmies(currentPlayer)) {
                    return changeState(nextActivePlayer());
                }
                // Starts a fresh turn: turn flags in GameState are cleared, cursor and delay go
                // back to -1, stance goes to 0, and no card has been traded yet.
                Placement.resetOwnership(currentPlayer);
                bottomBoxOpen = false;
                coinCount = -1;
                GameState.getInstance().paused = false;
                GameState.getInstance().cursor = -1;
                GameState.getInstance().delay = -1;
                GameState.getInstance().done = false;
                GameState.getInstance().stance = 0;
                cardTraded = false;
                // Clears the spare count on every territory so nothing carries over from the
                // previous turn.
                for (int index = 0; index < territories.count(); index++) {
                    territories.units[index].spare = 0;
                }
                // The turn sound plays only while active is set, with a different effect depending
                // on isSelectedCleared.
                if (active) {
                    if (isSelectedCleared()) {
                        playSoundEffect(184549844, false);
                    } else {
                        playSoundEffect(184549932, false);
                    }
                }
                elapsedTicks = 0;
                if (isSelectedCleared()) {
                    // Demo limit: the turn counter in GameState.score rises on each such turn, and
                    // the game switches to state 28 once it passes demoGameLimit. With a limit of
                    // 3, turns 1 to 3 go on and the fourth calls processState(28) and returns 28
                    // at once.
                    if (featureFlags[2] && demoGameLimit != 0) {
                        GameState.getInstance().score++;
                        if (GameState.getInstance().score > demoGameLimit) {
                            int index = 28;
                            processState(index);
                            return index;
                        }
                    }
                    // Queues the card exchange step 126 to follow this feedback. When GameState is
                    // dirty, a step already queued is kept.
                    if (!GameState.getInstance().dirty) {
                        queuedState = 126;
                    } else if (queuedState == -1) {
                        queuedState = 126;
                    }
                    GameState.getInstance().name = labelArray[0];
                    // Clears the per-territory used flags so every territory can take part again
                    // this turn.
                    for (int index = 0; index < GameState.getInstance().used.length; index++) {
                        GameState.getInstance().used[index] = false;
                    }
                    // When GameState is dirty, a 14-type menu with an upper-cased info text is
                    // shown; otherwise the plain 8-type menu.
                    if (GameState.getInstance().dirty) {
                        OptionMenu.init((byte) -14);
                        OptionMenu.infoText = readString(570360418).toUpperCase();
                    } else {
                        OptionMenu.init((byte) -8);
                    }
                    // Touches the point stored for this player in case 143, so the map returns to
                    // the unit that player picked.
                    onTouchPressed(cardValues[currentPlayer], cardSuits[currentPlayer]);
                } else {
                    // First-use gate, repeated across many cases: when menu item n is not yet
                    // enabled it is enabled, the tutorial state to show is written to
                    // battleCounter, and the flow moves to state 193 instead of this one. Because
                    // the item is enabled before redirecting, the same state entered later skips
                    // the gate and runs normally.
                    if (!isMenuEnabled(1)) {
                        enableMenuItem(1);
                        battleCounter = 186;
                        return changeState(193);
                    }
                    // The AI's number of attacks for this turn is rolled here, and its attack
                    // count restarts from 0.
                    aiAttacksLeft = Placement.rollCount(1, currentPlayer);
                    aiAttacksMade = 0;
                    for (int index = 0; index < GameState.getInstance().used.length; index++) {
                        GameState.getInstance().used[index] = false;
                    }
                    // Finds the first player index whose weight is exactly 1, or -1 if none. With
                    // weights {0, 1, 1} the result is 1.
                    int index = -1;
                    for (int otherIndex = 0; otherIndex < GameState.getInstance().weights.length; otherIndex++) {
                        if (GameState.getInstance().weights[otherIndex] == 1 && index == -1) {
                            index = otherIndex;
                        }
                    }
                    // When GameState is not dirty and the current player is not that index, the
                    // feedback screen is skipped and the AI goes straight to its card exchange,
                    // state 127.
                    if (!GameState.getInstance().dirty && currentPlayer != index) {
                        return changeState(127);
                    }
                    if (!GameState.getInstance().dirty) {
                        queuedState = 127;
                    } else if (queuedState == -1) {
                        queuedState = 127;
                    }
                    GameState.getInstance().name = labelArray[1];
                    if (GameState.getInstance().dirty) {
                        OptionMenu.init((byte) -14);
                        OptionMenu.infoText = readString(570360172).toUpperCase();
                    } else {
                        OptionMenu.init((byte) -8);
                    }
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(cursorDx, columns);
                    }
                }
                // resetAllEntries followed by cancelAction appears in most cases. It clears the
                // per-territory marks and any action in progress before the case applies its own
                // highlights.
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 102:
                {
                    logMessage(0, "newState::ST_PHASE_FEEDBACK");
                    coinCount = -1;
                    // An attack phase with nothing to attack ends in the alert state 104. The
                    // reason is -1 when there is also nothing to move, and -3 when a move is still
                    // possible.
                    if (queuedState == 107 && findAttackableUnit() == -1) {
                        if (findUnitIndexByState() == -1) {
                            actionCode = -1;
                            return changeState(104);
                        }
                        actionCode = -3;
                        return changeState(104);
                    }
                    // A move phase with nothing to move ends in alert 104 with reason -4.
                    if (queuedState == 120 && findUnitIndexByState() == -1) {
                        actionCode = -4;
                        return changeState(104);
                    }
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    elapsedTicks = 0;
                    String text = "";
                    // The title stays empty unless an alert text id was set.
                    if (alertTextId != -1) {
                        text = readString(alertTextId);
                    }
                    GameState.getInstance().name = text;
                    OptionMenu.init((byte) -8);
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(cursorDx, columns);
                    }
                    break;
                }
            case 103:
                logMessage(0, "newState::ST_WARNING_FEEDBACK");
                elapsedTicks = 0;
                break;
            case 104:
            case 197:
                logMessage(0, "newState::ST_ALERT_FEEDBACK");
                elapsedTicks = 0;
                // Alert states replay a pending touch here rather than at the end of the method.
                // The sentinels are reset right away, so the shared check after the switch finds
                // nothing left to replay.
                if (pendingX != Integer.MIN_VALUE && pendingY != Integer.MIN_VALUE) {
                    onTouchPressed(pendingX, pendingY);
                }
                pendingX = Integer.MIN_VALUE;
                pendingY = Integer.MIN_VALUE;
                break;
            case 105:
                logMessage(0, "newState::ST_ARMIES_RECEIVED_SUMMARY");
                // Armies received this turn: the base count for the current player, plus the bonus
                // when GameState.done is set.
                GameState.getInstance().limit = ArmyCalculator.countArmies(GameState.getInstance(), currentPlayer);
                if (GameState.getInstance().done) {
                    GameState.getInstance().limit += ArmyCalculator.armyBonus(GameState.getInstance());
                }
                OptionMenu.init((byte) -10);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 106:
                logMessage(0, "newState::ST_ARMIES_RECEIVED_BONUS_ARMY_SUMMARY");
                elapsedTicks = 0;
                // Each unit index listed in GameState.buffer gains 2 health and is refreshed so
                // its display matches. A null buffer adds nothing.
                if (GameState.getInstance().buffer != null) {
                    int length = GameState.getInstance().buffer.length;
                    int counter = 0;
                    for (int otherIndex = 0; otherIndex < length; otherIndex++) {
                        int unitIndex = GameState.getInstance().buffer[otherIndex];
                        GameState.getInstance().units.units[unitIndex].health += 2;
                        GameState.getInstance().units.units[unitIndex].refresh();
                    }
                }
                OptionMenu.init((byte) -11);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 107:
                logMessage(0, "newState::ST_BATTLE_SELECT_SOURCE");
                // Same no-target check as case 102, but done on entry so the player never sees an
                // empty source selection.
                if (findAttackableUnit() == -1) {
                    if (findUnitIndexByState() == -1) {
                        actionCode = -1;
                        return changeState(104);
                    }
                    actionCode = -3;
                    return changeState(104);
                }
                if (!isMenuEnabled(8)) {
                    enableMenuItem(8);
                    battleCounter = 174;
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Highlights the territories the current player may attack from.
                applyAttackMask(GameState.getInstance(), currentPlayer);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 108:
                logMessage(0, "newState::ST_BATTLE_SELECT_DEST");
                cancelAction();
                resetAllEntries(GameState.getInstance());
                applyAttackMask(GameState.getInstance(), currentPlayer);
                // Starts a battle-type action, type 0, from the chosen source and marks the source
                // unit with display state 3.
                startAction(0, sourceIndex);
                territories.units[sourceIndex].switchState(3);
                if (!closingDestination) {
                    focusUnit(sourceIndex);
                }
                closingDestination = false;
                break;
            case 109:
                logMessage(0, "newState::ST_CONFIRM_BATTLE");
                // First-use gate for the battle confirmation, with tutorial state 177.
                if (!isMenuEnabled(9)) {
                    enableMenuItem(9);
                    battleCounter = 177;
                    return changeState(193);
                }
                OptionMenu.init((byte) -4);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Both ends of the battle are put in display state 3, and a type 0 action links
                // them.
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                // When the selection is visible, the touch point is the midpoint of the two units.
                // It is computed as sourceX + ((targetX - sourceX) >> 1), because shift binds more
                // loosely than subtraction. Source x 40 and target x 100 give 40 + 30 = 70. The
                // arithmetic shift rounds toward minus infinity for odd negative gaps. Otherwise
                // the view zooms to frame both units.
                if (isSelectionVisible()) {
                    onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 110:
                logMessage(0, "newState::ST_BATTLE_DICE_ROLL");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // The dice roll state only swaps territory positions.
                swapTerritoryPositions();
                break;
            case 111:
                {
                    logMessage(0, "newState::ST_BATTLE_RESULT");
                    battleTimer = 0L;
                    int dieA = battleDice[0];
                    int dieB = battleDice[1];
                    // Conquest: the target unit's type slot in GameState is assigned to the
                    // current player.
                    GameState.getInstance().slots[territories.units[targetIndex].typeIndex] = currentPlayer;
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    break;
                }
            case 112:
                {
                    logMessage(0, "newState::ST_BATTLE_RESULT_VISUAL");
                    int dieA = battleDice[0];
                    int dieB = battleDice[1];
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    // Die A damages the attacker and die B the defender.
                    territories.units[sourceIndex].takeDamage(dieA);
                    territories.units[targetIndex].takeDamage(dieB);
                    break;
                }
            case 113:
                logMessage(0, "newState::ST_BATTLE_TRY_AGAIN_AGAIN");
                // Sets up the same confirmation view as state 109 for a repeated attack, but
                // without its first-use gate.
                OptionMenu.init((byte) -4);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                break;
            case 114:
                logMessage(0, "newState::ST_MOVE_OCCUPATION_SELECT_NUM");
                // Occupation keeps GameState paused while armies move, and a type 1 (move) action
                // links source and target.
                GameState.getInstance().paused = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                // The number of movable armies is the source health minus 1, capped at 3. Only
                // when that comes to exactly 1 is the count chosen automatically. Health 2 gives
                // min(1, 3) = 1 and goes straight to state 115, through the tutorial state 181 the
                // first time. Health 5 gives 3, and health 1 gives 0; both fall through to the
                // selection menu.
                if (Math.min(territories.units[sourceIndex].health - 1, 3) == 1) {
                    bonusArmies = 1;
                    if (!isMenuEnabled(10)) {
                        enableMenuItem(10);
                        // The occupation sound plays before redirecting to the tutorial, and again
                        // on the direct path, so it is heard once on either path.
                        if (active) {
                            playSoundEffect(184549651, false);
                        }
                        battleCounter = 181;
                        return changeState(193);
                    }
                    if (active) {
                        playSoundEffect(184549651, false);
                    }
                    return changeState(115);
                }
                // With more than one choice, the selection menu gets its own first-use gate, with
                // tutorial state 180.
                if (!isMenuEnabled(11)) {
                    enableMenuItem(11);
                    battleCounter = 180;
                    return changeState(193);
                }
                OptionMenu.init((byte) -5);
                // With no fade running, the view focuses on the conquered territory.
                if (fadeStartTime == 0) {
                    focusUnit(targetIndex);
                }
                break;
            case 115:
                logMessage(0, "newState::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                GameState.getInstance().paused = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                if (fadeStartTime == 0) {
                    focusUnit(targetIndex);
                }
                break;
            case 116:
                logMessage(0, "newState::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                GameState.getInstance().paused = true;
                // Marks the destination as used for this turn before the move action starts.
                GameState.getInstance().used[targetIndex] = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 117:
                // The wait state performs no setup; it only stores itself in defaultState through
                // the shared ending.
                logMessage(0, "newState::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                break;
            case 118:
                // Unit distribution. Gate 4 leads to tutorial state 169, and case 141 also enables
                // item 4, so opening the status map marks this tutorial as seen.
                if (!isMenuEnabled(4)) {
                    enableMenuItem(4);
                    battleCounter = 169;
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                applyMask(GameState.getInstance(), currentPlayer);
                break;
            case 119:
                logMessage(0, "newState::ST_DISTRIBUTE_UNITS_CONFIRM");
                // Confirmation of a single territory: a 2-type menu, with the source highlighted
                // and focused.
                OptionMenu.init((byte) -2);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                focusUnit(sourceIndex);
                break;
            case 120:
                logMessage(0, "newState::ST_MOVE_UNITS_SELECT_SOURCE");
                // A move phase with no movable unit goes straight to alert 104 with reason -4.
                if (findUnitIndexByState() == -1) {
                    actionCode = -4;
                    return changeState(104);
                }
                if (!isMenuEnabled(12)) {
                    enableMenuItem(12);
                    battleCounter = 182;
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Highlights the territories the current player may move armies from.
                applyMoveMask(GameState.getInstance(), currentPlayer);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 121:
                logMessage(0, "newState::ST_MOVE_UNITS_SELECT_DEST");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                applyMoveMask(GameState.getInstance(), currentPlayer);
                territories.units[sourceIndex].switchState(3);
                if (!closingDestination) {
                    focusUnit(sourceIndex);
                }
                // Set after the focus check, so the next entry to 108 or 121 skips focusing the
                // source.
                closingDestination = true;
                break;
            case 122:
                logMessage(0, "newState::ST_MOVE_UNITS_CONFIRMATION");
                // The move confirmation links source and target with a type 1 action and focuses
                // the destination.
                if (!isMenuEnabled(13)) {
                    enableMenuItem(13);
                    battleCounter = 183;
                    return changeState(193);
                }
                OptionMenu.init((byte) -6);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                focusUnit(targetIndex);
                break;
            case 123:
                // The army-removal step of a move only re-marks both units and restarts the link;
                // the counts are changed elsewhere.
                logMessage(0, "newState::ST_MOVE_UNITS_ARMY_REMOVE_SOURCE");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 124:
                logMessage(0, "newState::ST_MOVE_UNITS_ARMY_ADD_DEST");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 125:
                logMessage(0, "newState::ST_RECEIVED_CARD");
                // Card received: gate 14 leads to tutorial 184, then a 7-type menu.
                if (!isMenuEnabled(14)) {
                    enableMenuItem(14);
                    battleCounter = 184;
                    return changeState(193);
                }
                OptionMenu.init((byte) -7);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 126:
                logMessage(0, "newState::ST_EXCHANGE_CARD");
                // The exchange value is capped at 999, for example a computed 1200 is stored as
                // 999.
                GameState.getInstance().limit = ArmyCalculator.exchangeValue(GameState.getInstance(), currentPlayer);
                if (GameState.getInstance().limit > 999) {
                    GameState.getInstance().limit = 999;
                }
                GameState.getInstance().ready = false;
                // When the player already holds at least the maximum, the exchange is marked ready
                // through GameState.ready. Two gates, 15 then 16, may redirect to tutorials 192
                // and 190 before the menu appears.
                if (countOccupied(currentPlayer) >= ArmyCalculator.maxArmies()) {
                    GameState.getInstance().ready = true;
                    if (!isMenuEnabled(15)) {
                        enableMenuItem(15);
                        battleCounter = 192;
                        return changeState(193);
                    }
                    if (!isMenuEnabled(16)) {
                        enableMenuItem(16);
                        battleCounter = 190;
                        return changeState(193);
                    }
                    OptionMenu.init((byte) -9);
                } else {
                    // Below the maximum, a player with no bonus available skips the exchange and
                    // goes to the armies summary, state 105.
                    if (ArmyCalculator.bonusFor(currentPlayer) == 0) {
                        return changeState(105);
                    }
                    if (!isMenuEnabled(16)) {
                        enableMenuItem(16);
                        battleCounter = 189;
                        return changeState(193);
                    }
                    OptionMenu.init((byte) -9);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 127:
                logMessage(0, "newState::ST_AI_EXCHANGE_CARD");
                // AI exchange: the base value is set first, and a valid triple adds its value on
                // top.
                GameState.getInstance().limit = ArmyCalculator.exchangeValue(GameState.getInstance(), currentPlayer);
                describeRow(currentPlayer);
                if (hasValidTriple(currentPlayer)) {
                    int chosen = -1;
                    int[][] triples = findValidTriples(currentPlayer);
                    // Only the first valid triple is claimed. claimed[0] is its army value, and
                    // claimed[i + 1] equal to 1 means region i of the triple gives a bonus.
                    int[] claimed = claimTriple(currentPlayer, triples[0]);
                    GameState.getInstance().limit += claimed[0];
                    // For each bonus region, the unit found by getSlotSize for that region's entry
                    // in the triple gains 2 health and is refreshed.
                    for (int otherIndex = 0; otherIndex < ArmyCalculator.regionCount(); otherIndex++) {
                        if (claimed[otherIndex + 1] == 1) {
                            int slotSize = getSlotSize(triples[0][otherIndex]);
                            GameState.getInstance().units.units[slotSize].health += 2;
                            GameState.getInstance().units.units[slotSize].refresh();
                        }
                    }
                }
                // The cap is applied after the triple bonus, so the total including the bonus
                // never exceeds 999.
                if (GameState.getInstance().limit > 999) {
                    GameState.getInstance().limit = 999;
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 128:
                logMessage(0, "newState::ST_AI_DISTRIBUTE_UNITS");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 129:
                {
                    logMessage(0, "newState::ST_AI_BATTLE_SELECT_SOURCE");
                    // The attempt count rises before the check. With a budget of 3, attempts 1 to
                    // 3 select a source and the fourth goes to the AI move phase, state 136. The
                    // same happens at once when no selectable unit is found.
                    int found = findSelectableUnit();
                    aiAttacksMade++;
                    if (found != -1 && aiAttacksMade <= aiAttacksLeft) {
                        sourceIndex = found;
                        elapsedTicks = 0;
                        resetAllEntries(GameState.getInstance());
                        cancelAction();
                        territories.units[sourceIndex].switchState(3);
                        if (actionBusy) {
                            // When actionBusy, the tick counter starts at 300 rather than 0.
                            elapsedTicks = 300;
                        }
                        focusUnit(sourceIndex);
                        break;
                    }
                    return changeState(136);
                }
            case 130:
                logMessage(0, "newState::ST_AI_BATTLE_SELECT_DEST");
                elapsedTicks = 0;
                if (actionBusy) {
                    elapsedTicks = 700;
                }
                // The AI's target is chosen here and then linked to the source with a battle
                // action.
                targetIndex = findTargetUnit();
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                focusUnit(targetIndex);
                break;
            case 131:
                logMessage(0, "newState::ST_AI_BATTLE_RESULT");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                battleTimer = 0L;
                elapsedTicks = 0;
                if (actionBusy) {
                    elapsedTicks = 2500;
                }
                // As in case 111, the target's type slot becomes the current player's, here before
                // the zoom or touch on the battle midpoint.
                GameState.getInstance().slots[territories.units[targetIndex].typeIndex] = currentPlayer;
                if (isSelectionVisible()) {
                    onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 132:
                {
                    logMessage(0, "newState::ST_AI_BATTLE_RESULT_VISUAL");
                    // The AI battle damage is rolled from the attacker's health and the defender's
                    // army count. After reset, randomSplit runs, and its dice are read from
                    // battleDice and applied to attacker and defender in that order.
                    int reduction = Placement.rollReductionFor(currentPlayer, territories.units[sourceIndex].health);
                    int count = territories.units[targetIndex].health;
                    reset();
                    randomSplit(reduction, count);
                    elapsedTicks = 0;
                    int dieA = battleDice[0];
                    int dieB = battleDice[1];
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    territories.units[sourceIndex].takeDamage(dieA);
                    territories.units[targetIndex].takeDamage(dieB);
                    if (isSelectionVisible()) {
                        onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                        break;
                    }
                    startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                    break;
                }
            case 133:
                logMessage(0, "newState::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                GameState.getInstance().paused = true;
                // The AI picks how many armies follow into the conquered territory from the source
                // health; case 135 later applies that number.
                bonusArmies = Placement.rollOffsetFor(currentPlayer, territories.units[sourceIndex].health);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                if (isSelectionVisible()) {
                    onTouchPressed(territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1), territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1));
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 134:
                logMessage(0, "newState::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                GameState.getInstance().paused = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                break;
            case 135:
                {
                    logMessage(0, "newState::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    // Counts one conquest in GameState.counts, indexed by the attacker's type and
                    // the target's color.
                    int typeIdx = territories.units[sourceIndex].typeIndex;
                    GameState.getInstance().counts[typeIdx][territories.units[targetIndex].colorIndex]++;
                    GameState.getInstance().paused = true;
                    GameState.getInstance().used[targetIndex] = true;
                    // Adds the moving armies to the target. Only when some were moved is the
                    // target refreshed and retyped to the attacker's type.
                    territories.units[targetIndex].health += bonusArmies;
                    if (bonusArmies != 0) {
                        territories.units[targetIndex].refresh();
                        territories.units[targetIndex].reassignType(territories.units[sourceIndex].typeIndex);
                    }
                    // Cleared after use so the same armies are never added twice.
                    bonusArmies = 0;
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    territories.units[sourceIndex].switchState(3);
                    territories.units[targetIndex].switchState(3);
                    startActionWith(1, sourceIndex, targetIndex);
                    if (fadeStartTime == 0) {
                        focusUnit(targetIndex);
                    }
                    break;
                }
            case 136:
                logMessage(0, "newState::ST_AI_MOVE_UNITS");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 137:
                logMessage(0, "newState::ST_AI_RECEIVED_CARD");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 138:
                logMessage(0, "newState::ST_AI_TURN_SUMMARY");
                // The AI summary runs at once. It closes the action and the menu, hides the HUD
                // bars and recenters the map, using animating to choose the style.
                holdState = 1;
                actionBusy = false;
                OptionMenu.deactivate();
                HudPanel.showBars = false;
                centerViewOnMap(animating);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                // The gate sits after the setup, so the summary view is already prepared when the
                // tutorial 187 redirect happens.
                if (!isMenuEnabled(17)) {
                    enableMenuItem(17);
                    battleCounter = 187;
                    return changeState(193);
                }
                break;
            case 140:
                logMessage(0, "newState::ST_SHOW_OBJECTIVE");
                holdState = 1;
                // When GameState is dirty, the objective menu shows the objective player's name
                // and touch input stays off; otherwise touch is enabled.
                if (GameState.getInstance().dirty) {
                    OptionMenu.init((byte) -13);
                    String name = playerName(objectiveIndex);
                    OptionMenu.infoText = formatArgs(readString(570360418), new String[]{name}).toUpperCase();
                    isTouchActive = false;
                } else {
                    isTouchActive = true;
                }
                if (!hasCharacterFlag(18, 0)) {
                    loadCharacter3(18, 0);
                }
                // Character 18 variant 0 is loaded only if missing, then used as the background
                // sprite.
                background = new Sprite2(18, 0);
                break;
            case 141:
                logMessage(0, "newState::ST_STATUS_MAP");
                holdState = 1;
                // Enables item 4 unconditionally; state 118 checks that item, so it will no longer
                // redirect to its tutorial.
                enableMenuItem(4);
                if (!isMenuEnabled(2)) {
                    enableMenuItem(2);
                    battleCounter = 170;
                    return changeState(193);
                }
                enterMenu(dealing);
                break;
            case 142:
                logMessage(0, "newState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT");
                if (!isMenuEnabled(6)) {
                    enableMenuItem(6);
                    battleCounter = 166;
                    return changeState(193);
                }
                // When the current player has no unit to place, the flow moves to the state
                // returned by nextTurnState.
                if (findUnitForCurrent() == -1) {
                    return changeState(nextTurnState());
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                applyMask(GameState.getInstance(), currentPlayer);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 143:
                logMessage(0, "newState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_CONFIRM");
                if (!isMenuEnabled(7)) {
                    enableMenuItem(7);
                    battleCounter = 168;
                    return changeState(193);
                }
                OptionMenu.init((byte) -2);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                // Saves the chosen unit's position for this player; case 101 touches it again at
                // the start of that player's turn.
                cardValues[currentPlayer] = territories.units[sourceIndex].originX;
                cardSuits[currentPlayer] = territories.units[sourceIndex].originY;
                focusUnit(sourceIndex);
                break;
            case 144:
                logMessage(0, "newState::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                // AI first-round placement: the army budget comes from exchangeValue, the bars are
                // hidden and the delay counter restarts.
                GameState.getInstance().limit = ArmyCalculator.exchangeValue(GameState.getInstance(), currentPlayer);
                HudPanel.showBars = false;
                delayFlag = false;
                delayCounter = 0;
                OptionMenu.init((byte) -3);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 145:
                logMessage(0, "newState::ST_PLAYER_UNDER_ATTACK_FEEDBACK");
                // Under-attack feedback: shows the attacker and defender linked by a battle
                // action, with a 12-type menu.
                activeCount = 0;
                elapsedTicks = 0;
                OptionMenu.init((byte) -12);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 146:
            case 149:
                {
                    // Scores the six regions starting from the current stance. A region gets a
                    // bonus score only if the current player may occupy it; all others, and those
                    // below the stance, get 0.
                    byte stance = GameState.getInstance().stance;
                    for (int index = 0; index < 6; index++) {
                        GameState.getInstance().scores[index] = 0;
                        if (index >= stance && Rules.canOccupy(currentPlayer, index)) {
                            GameState.getInstance().scores[index] = ArmyCalculator.bonusForRegion(index, GameState.getInstance());
                        }
                    }
                    // The first region from the stance onward with a positive score becomes the
                    // new stance, and its territory is touched. With stance 2 and scores {…, 0, 4,
                    // …} at indexes 2 and 3, the stance becomes 3. When no region scores, the
                    // stance is unchanged and nothing is touched.
                    for (int index = stance; index < 6; index++) {
                        if (GameState.getInstance().scores[index] > 0) {
                            GameState.getInstance().stance = (byte) index;
                            int terr = findUnitIndex(GameState.getInstance().stance);
                            onTouchPressed(territories.units[terr].originX, territories.units[terr].originY);
                            break;
                        }
                    }
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    break;
                }
            case 147:
            case 150:
                logMessage(0, "newState::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT");
                // A player with no unit to place skips ahead to nextTurnState, before any tutorial
                // gate can fire.
                if (findUnitForCurrent() == -1) {
                    return changeState(nextTurnState());
                }
                if (!isMenuEnabled(5)) {
                    enableMenuItem(5);
                    // Both entry states share gate 5 but record different tutorial states, 172 for
                    // 147 and 173 for 150.
                    if (stateId == 147) {
                        battleCounter = 172;
                    } else if (stateId == 150) {
                        battleCounter = 173;
                    }
                    return changeState(193);
                }
                resetAllEntries(GameState.getInstance());
                cancelAction();
                // Highlights only the current player's territories in the region stored as the
                // stance.
                applyTypedMask(GameState.getInstance().stance, GameState.getInstance(), currentPlayer);
                break;
            case 148:
            case 151:
                logMessage(0, "newState::ST_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                if (!isMenuEnabled(7)) {
                    enableMenuItem(7);
                    battleCounter = 168;
                    return changeState(193);
                }
                OptionMenu.init((byte) -2);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                focusUnit(sourceIndex);
                break;
            case 152:
                logMessage(0, "newState::ST_FIRST_CAMPAIGN");
                if (!isMenuEnabled(0)) {
                    enableMenuItem(0);
                    battleCounter = 164;
                    return changeState(193);
                }
                // The first campaign restarts the build stage of every territory at 0.
                for (int index = 0; index < territories.units.length; index++) {
                    territories.units[index].buildStage = 0;
                }
                OptionMenu.init((byte) -1);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 153:
                // Cases 153 and 154 differ only in the constant they store in currentLevel. Both
                // close the menu, clear actionBusy and restart the counters, with a limit of 10.
                OptionMenu.deactivate();
                actionBusy = false;
                elapsedTicks = 0;
                activeCount = 0;
                animLimit = 10;
                currentLevel = 570556873;
                break;
            case 154:
                OptionMenu.deactivate();
                actionBusy = false;
                elapsedTicks = 0;
                activeCount = 0;
                animLimit = 10;
                currentLevel = 570556712;
                break;
            case 155:
                activeCount = 0;
                animLimit = 10;
                holdState = 1;
                break;
            case 156:
                elapsedTicks = 0;
                // The sound depends on which of the two constants case 153 or 154 stored; any
                // other value plays nothing.
                if (currentLevel == 570556873) {
                    playSoundEffect(184549775, false);
                } else if (currentLevel == 570556712) {
                    playSoundEffect(184549701, false);
                }
                holdState = 1;
                break;
            case 157:
                {
                    activeCount = 0;
                    animLimit = 10;
                    // A level other than the second constant, when checkCanAct fails, shows a text
                    // menu drawn into frameBuffer. The text names selectedSlot when GameState is
                    // dirty.
                    boolean canAct = checkCanAct();
                    if (currentLevel != 570556712 && !canAct) {
                        clearSourceIndex();
                        String emptyText = "";
                        String text;
                        if (GameState.getInstance().dirty) {
                            String label = playerName(selectedSlot);
                            text = formatArgs(readString(570360091), new String[]{label}).toUpperCase();
                        } else {
                            text = readString(570360424);
                        }
                        clearScreen();
                        startMenu(text);
                        activeSprite = frameBuffer;
                    } else {
                        // Otherwise the level is forced to the second constant, and the game
                        // restarts on the first target. A screen-sized image with the scroll
                        // banner becomes the active sprite.
                        currentLevel = 570556712;
                        stopGame();
                        int firstTarget = GameState.getInstance().targets[0];
                        clearScreen();
                        startGame(firstTarget, canAct);
                        Image image = Image.createImage(screenWidth, screenHeight);
                        drawScrollBanner(image.getGraphics());
                        Object placeholder = null;
                        activeSprite = new Sprite(image);
                    }
                    holdState = 1;
                    break;
                }
            case 158:
                elapsedTicks = 0;
                holdState = 1;
                break;
            case 159:
                {
                    elapsedTicks = 0;
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    clearMode();
                    // Mode is cleared first and reset from the target under the cursor only when a
                    // cursor is set; case 101 sets it to -1.
                    int cursorPos = GameState.getInstance().cursor;
                    if (cursorPos != -1) {
                        setMode(GameState.getInstance().targets[cursorPos]);
                    }
                    break;
                }
            case 160:
                logMessage(0, "newState::ST_FIRST_ARMIES_RECEIVED_ARMY_SUMMARY");
                // First armies summary: gate 3 leads to tutorial 165, then the same 10-type menu
                // as state 105.
                if (!isMenuEnabled(3)) {
                    enableMenuItem(3);
                    battleCounter = 165;
                    return changeState(193);
                }
                OptionMenu.init((byte) -10);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 161:
                elapsedTicks = 0;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 162:
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 163:
                logMessage(0, "newState::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                break;
            case 164:
                logMessage(0, "newState::ST_TUTORIAL_WELCOME");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 165:
                logMessage(0, "newState::ST_TUTORIAL_ARMY_RECEIVED_POPUP_FOCUS");
                // Computes the same army total as case 105 so the tutorial popup can show it.
                GameState.getInstance().limit = ArmyCalculator.countArmies(GameState.getInstance(), currentPlayer);
                if (GameState.getInstance().done) {
                    GameState.getInstance().limit += ArmyCalculator.armyBonus(GameState.getInstance());
                }
                break;
            case 166:
                logMessage(0, "newState::ST_TUTORIAL_HOW_SELECT_A_BASE");
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 167:
                logMessage(0, "newState::ST_TUTORIAL_NEXT_BASE_BUTTON");
                // Each tutorial image loads the needed variant of character sheet 20 only if it is
                // missing; the dump loop at the top frees it once play leaves the tutorial range.
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                aiScreen.play(0, true);
                break;
            case 168:
                logMessage(0, "newState::ST_TUTORIAL_PLACE_ARMY_POPUP_FOCUS");
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                aiScreen.play(28, true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                // The touch point sits 36 pixels above the unit's origin.
                onTouchPressed(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY - 36);
                break;
            case 169:
                logMessage(0, "newState::ST_TUTORIAL_HOW_OPEN_STATUS_SCREEN");
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                aiScreen.play(0, true);
                break;
            case 170:
                logMessage(0, "newState::ST_TUTORIAL_STATUS_SCREEN_BLINKING_TERRITORIES");
                holdState = 1;
                enterMenu(true);
                break;
            case 171:
                logMessage(0, "newState::ST_TUTORIAL_STATUS_SCREEN_MAP_SHORTCUT");
                holdState = 1;
                break;
            case 172:
                logMessage(0, "newState::ST_TUTORIAL_CONTINENT_DISTRIBUTION");
                break;
            case 173:
                logMessage(0, "newState::ST_TUTORIAL_FIRST_ROUND_CONTINENT_DISTRIBUTION");
                break;
            case 174:
                {
                    logMessage(0, "newState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_1");
                    holdState = 1;
                    int chosen = -1;
                    // Picks the sheet 20 variant from the current player's target: 5→5, 2→6, 0→3,
                    // 1→1, 4→4, 3→2. Any other value leaves -1.
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadCharacter3(20, chosen);
                    }
                    aiScreen = new Sprite2(20, chosen);
                    // Target 3 plays animation 29 in place of 1; cases 175 and 176 follow the same
                    // pattern with 30 and 31.
                    if (GameState.getInstance().targets[currentPlayer] == 3) {
                        aiScreen.play(29, true);
                    } else {
                        aiScreen.play(1, true);
                    }
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(cursorDx, columns);
                    }
                    break;
                }
            case 175:
                {
                    logMessage(0, "newState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_2");
                    holdState = 1;
                    int chosen = -1;
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadCharacter3(20, chosen);
                    }
                    aiScreen = new Sprite2(20, chosen);
                    if (GameState.getInstance().targets[currentPlayer] == 3) {
                        aiScreen.play(30, true);
                        break;
                    }
                    aiScreen.play(2, true);
                    break;
                }
            case 176:
                {
                    logMessage(0, "newState::ST_TUTORIAL_BATTLE_SKIP_BUTTON");
                    holdState = 1;
                    int chosen = -1;
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadCharacter3(20, chosen);
                    }
                    aiScreen = new Sprite2(20, chosen);
                    // Plays animation 5 once only to measure it, keeps its bounds in cellValues,
                    // then switches to the looping animation.
                    cellValues = new int[2];
                    aiScreen.play(5, false);
                    aiScreen.computeBounds();
                    cellValues[0] = Sprite2.bounds[0];
                    cellValues[1] = Sprite2.bounds[1];
                    if (GameState.getInstance().targets[currentPlayer] == 3) {
                        aiScreen.play(31, true);
                        break;
                    }
                    aiScreen.play(3, true);
                    break;
                }
            case 177:
                logMessage(0, "newState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FOCUS");
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                aiScreen.play(28, true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(0, sourceIndex, targetIndex);
                if (isSelectionVisible()) {
                    // Battle midpoint as in case 109, shifted 36 pixels up for the popup.
                    int index = territories.units[sourceIndex].originX + (territories.units[targetIndex].originX - territories.units[sourceIndex].originX >> 1);
                    int otherIndex = territories.units[sourceIndex].originY + (territories.units[targetIndex].originY - territories.units[sourceIndex].originY >> 1);
                    otherIndex -= 36;
                    onTouchPressed(index, otherIndex);
                    break;
                }
                startZoom(territories.units[sourceIndex].originX, territories.units[sourceIndex].originY, territories.units[targetIndex].originX, territories.units[targetIndex].originY);
                break;
            case 178:
                logMessage(0, "newState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_1");
                holdState = 1;
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                // Measures animations 7, 8 and 9 in turn. Each pair is read right after its
                // computeBounds, so it belongs to the animation just played. Animation 6 then
                // loops.
                cellValues = new int[6];
                aiScreen.play(7, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite2.bounds[0];
                cellValues[1] = Sprite2.bounds[1];
                aiScreen.play(8, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite2.bounds[0];
                cellValues[3] = Sprite2.bounds[1];
                aiScreen.play(9, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite2.bounds[0];
                cellValues[5] = Sprite2.bounds[1];
                aiScreen.play(6, true);
                break;
            case 179:
                logMessage(0, "newState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_2");
                holdState = 1;
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                // Same measuring pattern with animations 11 to 13, then animation 10 loops.
                cellValues = new int[6];
                aiScreen.play(11, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite2.bounds[0];
                cellValues[1] = Sprite2.bounds[1];
                aiScreen.play(12, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite2.bounds[0];
                cellValues[3] = Sprite2.bounds[1];
                aiScreen.play(13, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite2.bounds[0];
                cellValues[5] = Sprite2.bounds[1];
                aiScreen.play(10, true);
                break;
            case 180:
                logMessage(0, "newState::ST_TUTORIAL_OCCUPY_TERRITORY_POPUP_FOCUS");
                // The target is touched 36 pixels above its origin only while no fade is running.
                if (fadeStartTime == 0) {
                    onTouchPressed(territories.units[targetIndex].originX, territories.units[targetIndex].originY - 36);
                }
                break;
            case 181:
                logMessage(0, "newState::ST_TUTORIAL_OCCUPY_TERRITORY_AUTO");
                if (fadeStartTime == 0) {
                    onTouchPressed(territories.units[targetIndex].originX, territories.units[targetIndex].originY - 36);
                }
                break;
            case 182:
                {
                    logMessage(0, "newState::ST_TUTORIAL_MOVE_LIMIT_POPUP_SHOW_DISABLED");
                    int chosen = -1;
                    // Same variant choice as case 174, followed by the looping animation 27.
                    if (GameState.getInstance().targets[currentPlayer] == 5) {
                        chosen = 5;
                    } else if (GameState.getInstance().targets[currentPlayer] == 2) {
                        chosen = 6;
                    } else if (GameState.getInstance().targets[currentPlayer] == 0) {
                        chosen = 3;
                    } else if (GameState.getInstance().targets[currentPlayer] == 1) {
                        chosen = 1;
                    } else if (GameState.getInstance().targets[currentPlayer] == 4) {
                        chosen = 4;
                    } else if (GameState.getInstance().targets[currentPlayer] == 3) {
                        chosen = 2;
                    }
                    if (!hasCharacterFlag(20, chosen)) {
                        loadCharacter3(20, chosen);
                    }
                    aiScreen = new Sprite2(20, chosen);
                    aiScreen.play(27, true);
                    resetAllEntries(GameState.getInstance());
                    cancelAction();
                    if (fadeStartTime != 0) {
                        startAnimatedScroll(cursorDx, columns);
                    }
                    break;
                }
            case 183:
                logMessage(0, "newState::ST_TUTORIAL_MOVE_LIMIT_POPUP_FOCUS");
                resetAllEntries(GameState.getInstance());
                cancelAction();
                territories.units[sourceIndex].switchState(3);
                territories.units[targetIndex].switchState(3);
                startActionWith(1, sourceIndex, targetIndex);
                // Highlights the move and touches 36 pixels above the destination.
                onTouchPressed(territories.units[targetIndex].originX, territories.units[targetIndex].originY - 36);
                break;
            case 184:
                logMessage(0, "newState::ST_TUTORIAL_CARD_RECEIVED_SHOW_DISABLED");
                // isAnimating is set for this tutorial step; cases 189 and 192 set it too.
                isAnimating = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 185:
                logMessage(0, "newState::ST_TUTORIAL_CARD_RECEIVED_FULLSCREEN_IMAGE");
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                // Measures animations 21 to 26, filling 12 entries, then animation 20 loops.
                cellValues = new int[12];
                aiScreen.play(21, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite2.bounds[0];
                cellValues[1] = Sprite2.bounds[1];
                aiScreen.play(22, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite2.bounds[0];
                cellValues[3] = Sprite2.bounds[1];
                aiScreen.play(23, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite2.bounds[0];
                cellValues[5] = Sprite2.bounds[1];
                aiScreen.play(24, false);
                aiScreen.computeBounds();
                cellValues[6] = Sprite2.bounds[0];
                cellValues[7] = Sprite2.bounds[1];
                aiScreen.play(25, false);
                aiScreen.computeBounds();
                cellValues[8] = Sprite2.bounds[0];
                cellValues[9] = Sprite2.bounds[1];
                aiScreen.play(26, false);
                aiScreen.computeBounds();
                cellValues[10] = Sprite2.bounds[0];
                cellValues[11] = Sprite2.bounds[1];
                aiScreen.play(20, true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 186:
                logMessage(0, "newState::ST_TUTORIAL_ROUND_FINISH");
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 187:
                logMessage(0, "newState::ST_TUTORIAL_ENEMY_SUMMARY_SHOW_DISABLED");
                holdState = 1;
                HudPanel.showBars = false;
                centerViewOnMap(true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 188:
                logMessage(0, "newState::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                holdState = 1;
                HudPanel.showBars = false;
                centerViewOnMap(true);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 189:
                logMessage(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_SHOW_DISABLED");
                isAnimating = true;
                resetAllEntries(GameState.getInstance());
                cancelAction();
                break;
            case 190:
                logMessage(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_FULLSCREEN_IMAGE");
                if (!hasCharacterFlag(20, 0)) {
                    loadCharacter3(20, 0);
                }
                aiScreen = new Sprite2(20, 0);
                // Measures animations 15 to 19, filling 10 entries, then animation 14 loops.
                cellValues = new int[10];
                aiScreen.play(15, false);
                aiScreen.computeBounds();
                cellValues[0] = Sprite2.bounds[0];
                cellValues[1] = Sprite2.bounds[1];
                aiScreen.play(16, false);
                aiScreen.computeBounds();
                cellValues[2] = Sprite2.bounds[0];
                cellValues[3] = Sprite2.bounds[1];
                aiScreen.play(17, false);
                aiScreen.computeBounds();
                cellValues[4] = Sprite2.bounds[0];
                cellValues[5] = Sprite2.bounds[1];
                aiScreen.play(18, false);
                aiScreen.computeBounds();
                cellValues[6] = Sprite2.bounds[0];
                cellValues[7] = Sprite2.bounds[1];
                aiScreen.play(19, false);
                aiScreen.computeBounds();
                cellValues[8] = Sprite2.bounds[0];
                cellValues[9] = Sprite2.bounds[1];
                aiScreen.play(14, true);
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 191:
                logMessage(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_FOCUS");
                break;
            case 192:
                logMessage(0, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_OBLIGATORY");
                isAnimating = true;
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 193:
                logMessage(0, "newState::ST_WAIT_FOR_HIDE_BOTTOM_BOX");
                // Every first-use gate lands here, with the tutorial state already stored in
                // battleCounter. The state is returned at once.
                holdState = 1;
                break;
            case 194:
                logMessage(0, "newState::ST_WAIT_FOR_HIDE_BOTTOM_BOX_WITHOUT_CLOSE_POPUP");
                // Same as 193, except that the top of changeState neither resets HudPanel.x nor
                // deactivates the menu for this id.
                holdState = 1;
                break;
            case 195:
                logMessage(0, "newState::ST_SAVE_GAME");
                // Progress is saved only when GameState is not dirty.
                if (GameState.getInstance().dirty) {
                    break;
                }
                saveProgress();
                break;
            case 196:
                logMessage(0, "newState::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                holdState = 1;
                // With GameState dirty, the summary shows the current player's name in a 13-type
                // menu; the bars are then hidden and the map recentered.
                if (GameState.getInstance().dirty) {
                    OptionMenu.init((byte) -13);
                    String name = playerName(currentPlayer);
                    OptionMenu.infoText = formatArgs(readString(570360090), new String[]{name}).toUpperCase();
                }
                HudPanel.showBars = false;
                centerViewOnMap(animating);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            case 198:
                logMessage(0, "newState::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                break;
            case 199:
            case 200:
                logMessage(0, "newState::ST_GAME_OVER_SUMMARY");
                holdState = 1;
                // Game over uses the same setup as the multiplayer turn summary, 196.
                if (GameState.getInstance().dirty) {
                    OptionMenu.init((byte) -13);
                    String name = playerName(currentPlayer);
                    OptionMenu.infoText = formatArgs(readString(570360090), new String[]{name}).toUpperCase();
                }
                HudPanel.showBars = false;
                centerViewOnMap(animating);
                resetAllEntries(GameState.getInstance());
                cancelAction();
                if (fadeStartTime != 0) {
                    startAnimatedScroll(cursorDx, columns);
                }
                break;
            default:
                break;
        }
        // Replays a touch point still pending after the switch and then clears it, so no point is
        // carried into the next state.
        if (pendingX != Integer.MIN_VALUE && pendingY != Integer.MIN_VALUE) {
            onTouchPressed(pendingX, pendingY);
        }
        pendingX = Integer.MIN_VALUE;
        pendingY = Integer.MIN_VALUE;
        // The HUD is told the new state even when it is deferred.
        setHudState(stateId);
        // States marked to run now return their own id. All others are stored in defaultState, and
        // 117 tells the caller to wait for the animation.
        if (holdState != 0) {
            return stateId;
        }
        defaultState = stateId;
        return 117;
    }

    // States for which changeState leaves the map view as it is.
    public static boolean isSummaryState(int stateId) {
        // Covers the status map screens 141, 170 and 171, the turn summaries 138, 187, 188 and
        // 196, game over 199 and 200, and state 155. changeState calls mapView.apply for every
        // other state.
        return stateId == 141 || stateId == 170 || stateId == 171 || stateId == 138 || stateId == 187 || stateId == 188 || stateId == 196 || stateId == 199
                || stateId == 200 || stateId == 155;
    }
}
