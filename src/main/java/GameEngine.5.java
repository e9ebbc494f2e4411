/**
 * Runs the game's per-tick state machine over shared static fields. advanceState switches on
 * taskState, reads pointer input, pending-key flags and option-menu results, updates territory
 * armies and the GameState singleton, and returns the number of the state to enter next, or 0 when
 * nothing in the tick picks one. Loading, intro, modal and objective states return early. Every
 * other state falls through to a common tail that advances the map, HUD, menu and territory
 * animations and then applies HUD-button overrides. Source and target territory indices and the
 * chosen army count stay in static fields between ticks, so select, confirm and apply states must
 * run in order.
 */
public class GameEngine
    implements Saveable
{
    /**
     * Set true when a feedback or confirm state hands control on. The tail clears it for a fixed
     * set of feedback states when no HUD button is dispatched.
     */
    public static boolean active;
    /**
     * State restored when a transition finishes and returned when the flagsArray[0] modal is
     * dismissed. It also stands in for state 117 when the status map records where to return.
     */
    public static int defaultState;
    /**
     * Return target for the feedback and warning states. Selection states set it to themselves
     * before routing a rejected pick to 103. Consumers reset it to -1 after reading it, except on
     * the actionCode -18 path, which keeps it for state 104.
     */
    public static int queuedState;
    /**
     * Text id set just before a return to state 102.
     */
    public static int alertTextId;
    /**
     * State that 193 and 194 return once HudPanel stops loading, as in 160 setting it to 166
     * before entering 193.
     */
    public static int loadingReturnState;
    /**
     * State returned by loading state 100 once percentDone reaches 100.
     */
    public static int stateAfterLoading;
    /**
     * Target of waiting state 195. Alert state 104 sets it to 101 when actionCode is -5.
     */
    public static int alternateState;
    /**
     * Holds either a nonzero check result from ArmyCalculator for the warning state, or one of -1,
     * -3, -4, -5 and -18, which alert states 104 and 197 use to choose where to go.
     */
    public static int actionCode;
    /**
     * Set only when dismissing the flagsArray[0] modal returns state 18.
     */
    public static boolean gameOverFlag;
    /**
     * While true, a HUD button is never dispatched and the tail's input-reset branch runs instead.
     */
    public static boolean isPaused;
    /**
     * Index 0 marks a blocking modal that holds up the whole tick. Index 1 asks for one tick of
     * cleanup after it is dismissed. It must hold at least two entries before advanceState runs.
     */
    private static boolean[] flagsArray;
    public static Sprite2 background;
    public static int stepIndex;
    public static boolean closeDestination;
    /**
     * Index of the player who has won. It is set before every route to 153 and to most routes to
     * 154.
     */
    public static int winner;
    public static int selectedPlayer;
    /**
     * When true, the AI path skips confirmation state 145 and elimination notice 159.
     */
    public static boolean quickAi;
    /**
     * State recorded when the status map 141 opens, and returned when a radar tap or flag 2097152
     * closes it.
     */
    public static int actionIndex;
    /**
     * State 144 is two-phase: distributing armies sets this flag, and later ticks add elapsedTime
     * to aiDelayTimer until it passes 2000.
     */
    public static boolean aiDelayActive;
    public static int aiDelayTimer;
    /**
     * States 157 and 155 move this toward animLimit and clamp it there. Every state except 145
     * that reaches the switch pins it to animLimit.
     */
    public static int delayCounter;
    public static int animLimit;
    public static int frameCount;
    public static Scheduler scheduler;
    public static boolean dealing;
    public static boolean overlayVisible;
    public static Sprite2 aiScreen;
    public static int[] playerOrder;
    /**
     * Set true whenever a confirm state accepts an option-menu choice.
     */
    public static boolean bottomBoxOpen = false;
    /**
     * Result of takeCards when a conquest in state 162 eliminates a player.
     */
    public static boolean cardTraded = false;
    /**
     * Index into GameState weights and count for the objective screen, state 140.
     * objectiveRevealed tells whether the entry at this index has been shown yet.
     */
    public static int objectiveIndex;
    public static boolean objectiveRevealed;
    /**
     * Both start at Integer.MIN_VALUE. The engine later writes a territory position here, or a map
     * point converted from a radar tap.
     */
    private static int pendingX = 0x80000000;
    private static int pendingY = 0x80000000;
    public static Config mapView;
    public static boolean animating2;
    public static boolean redrawMap;
    /**
     * units is indexed by the territory index that mapView.territoryAt returns. It is -1 when no
     * territory is hit, and every selection state checks for that.
     */
    public static UnitGroup territories;
    /**
     * Source and target indices persist across the select, confirm and apply states. Move-source
     * deselection sets the source back to -1.
     */
    public static int sourceTerritory;
    public static int summaryIndex;
    public static int targetTerritory;
    /**
     * Army count chosen in an occupation or move menu. One state subtracts it from the source, and
     * the next state adds it to the target.
     */
    public static int bonusArmies;
    static boolean drawHud = true;
    /**
     * cursorDx and columns are added to pointerX and pointerY to turn screen taps into map
     * coordinates for territoryAt.
     */
    public static int cursorDx;
    public static int columns;
    /**
     * When nonzero, the AI continuing its attacks from state 135 focuses the camera on the
     * captured territory.
     */
    private static int fadeStartTime;
    /**
     * Added to in state 111, which exits once the sum is non-negative, so its starting value sets
     * the wait.
     */
    private static long battleTimer;
    public static int currentPlayer;
    /**
     * Added to by every timed state and compared against that state's threshold. This method never
     * resets it.
     */
    public static int elapsedTicks;
    /**
     * Radar scroll offsets, added to the tap position before it is converted to map coordinates.
     */
    public static int radarOffsetX;
    public static int radarOffsetY;
    public static int menuOffsetX;
    public static int menuOffsetY;
    public static int animFrame;
    public static final int CONFIG_ENTRY_COUNT = Config.entries.length;
    public static final String[] CARD_SYMBOLS = {"CIRCLE", "TRIANGLE", "SQUARE", "JOKER"};
    public static final int LAYOUT_COUNT = ((GameEngine) null).layouts.length;
    public static final boolean[] optionFlags = new boolean[3];
    public static War war;
    public static int threadIndex = 0;
    public static Thread[] workerThreads = new Thread[4];
    public static int menuSelection;
    /**
     * Used to place the cheat button strip 60 to 110 pixels above the bottom of the screen.
     */
    public static int screenHeight;
    public static int menuPage = 0;
    public static int menuItemCount;
    public static boolean cheatsEnabled;
    /**
     * Also used here as the step counter of the status map key sequence, with values 0, 1 and 2.
     */
    public static int aiLevel;
    public static boolean debugGrid;
    /**
     * Current state number that advanceState switches on. This method writes it directly only
     * after a finished transition, in warning state 103, and when the tail resets 117.
     */
    public static int taskState = 2;
    public static TopBar statusBar;
    public static boolean introSkip = false;
    public static int pointerX;
    public static int pointerY;
    /**
     * Cleared only by warning state 103 and by the tail's input-reset branch, so a press can reach
     * more than one state check in the same tick.
     */
    public static boolean pointerPressed;
    public static boolean keyPressed;
    public static boolean dragEnabled;
    /**
     * Loading progress. updateLoading takes the old value and returns the new one.
     */
    public static int percentDone;
    public static boolean animating;

    /**
     * Runs one tick of the game state machine and returns the requested next state.
     */
    public static int advanceState(int elapsedTime) {
        // 0 is what the method returns when no branch picks a next state.
        int newState = 0;

        // Loading runs alone and skips all per-frame updates. For example, if updateLoading moves
        // 60 to 100, the method returns stateAfterLoading; at 99 it returns 0.
        if (taskState == 100) {
            percentDone = updateLoading(percentDone);
            if (percentDone >= 100) {
                animating2 = true;
                newState = stateAfterLoading;
            }
            return newState;
        }

        // Grows by 2 per tick whatever elapsedTime is. With animLimit 10 and a start at 0 it
        // clamps and returns 158 on the fifth tick.
        if (taskState == 157) {
            delayCounter += 2;
            if (delayCounter >= animLimit) {
                delayCounter = animLimit;
                newState = 158;
            }
            return newState;
        }

        // The intro waits for more than 15000 accumulated elapsedTime, the 32784 key mask or a
        // tap. Leaving it stops sound, deletes save slot 1, sets introSkip and resets before
        // returning 18.
        if (taskState == 158) {
            elapsedTicks += elapsedTime;
            if (elapsedTicks > 15000 || hasPendingFlag(32784) || pointerPressed) {
                stopSound();
                deleteSave(1);
                newState = 18;
                introSkip = true;
                reset2();
            }
            return newState;
        }

        // Keeps the counter at its limit outside state 145, so the clamped value is what later
        // states see.
        if (taskState != 145) {
            delayCounter = animLimit;
        }

        // Runs before the switch, so this tick's switch already handles defaultState rather than
        // the state that was animating.
        if (isTransitionDone()) {
            taskState = defaultState;
            setupStateAfterAnimationDone(taskState);
        }

        int checkResult = 0;
        int firstIndex = -1;
        int secondIndex = -1;

        // While the modal is up, the tick stops here and returns 0. Flag 16 or a tap returns
        // defaultState and arms flagsArray[1], so the next tick runs the cleanup.
        if (flagsArray[0]) {
            if (hasFlag(16) || pointerPressed) {
                newState = defaultState;
                if (newState == 18) {
                    gameOverFlag = true;
                }
                flagsArray[0] = false;
                flagsArray[1] = true;
            }
            return newState;
        }

        // Cleanup tick: clears animating and both modal flags, then carries on with normal
        // processing in the same call.
        if (flagsArray[1]) {
            animating = false;
            flagsArray[1] = false;
            flagsArray[0] = false;
        }
        // An active option menu takes the input first. Otherwise flag 16 or 4194304 confirms. In
        // dirty mode the first confirm only reveals the entry, and later confirms move
        // objectiveIndex on. Example with count 3 and weights {5,0,4}: revealed 0, confirm goes to
        // 1 with weight 0, back to 140 unrevealed. Confirm reveals 1, then confirm goes to 2 with
        // weight 4, returning 152.
        if (taskState == 140) {
            logMessage(3, "tick::ST_SHOW_OBJECTIVE");
            if (OptionMenu.isActive()) {
                OptionMenu.updateInput(elapsedTime);
                if (OptionMenu.hasResult()) {
                    OptionMenu.deactivate();
                }
            } else if (hasFlag(16) || hasPendingFlag(4194304)) {
                if (GameState.getInstance().dirty) {
                    releaseState(-1);
                    if (!objectiveRevealed) {
                        objectiveRevealed = true;
                    } else {
                        objectiveIndex++;
                        if (objectiveIndex >= GameState.getInstance().count) {
                            newState = 152;
                        } else if (GameState.getInstance().weights[objectiveIndex] == 0) {
                            objectiveRevealed = false;
                            newState = 140;
                        } else {
                            newState = 152;
                        }
                    }
                } else {
                    newState = 152;
                }
            }
            return newState;
        }
        // Only -2 runs the state switch; any other value flashes that HUD slot instead. In the
        // tail, -2 is nonzero and matches no action, so the switch's choice survives; 0, or any
        // button while paused, discards it in favour of 23.
        int button = HudPanel.pressedButton();

        // The status map always runs its switch case, whatever the HUD reports.
        if (taskState == 141) {
            button = -2;
        }

        if (button == -2) {
            switch (taskState) {
                // In dirty mode the state waits only for an option-menu result. Otherwise it waits
                // for 2500 elapsedTime or a skip input. Either way, a pending flag for the current
                // player, together with isSelectedCleared, goes to alert 104 with actionCode -18
                // and leaves queuedState for 104 to return later.
                case 101: {
                    logMessage(3, "tick::ST_TURN_FEEDBACK");
                    if (GameState.getInstance().dirty) {
                        if (OptionMenu.hasResult()) {
                            int nextState;
                            if (GameState.getInstance().pending[currentPlayer] && isSelectedCleared()) {
                                GameState.getInstance().pending[currentPlayer] = false;
                                actionCode = -18;
                                nextState = 104;
                            } else {
                                nextState = queuedState;
                                queuedState = -1;
                            }
                            active = true;
                            return nextState;
                        }
                        break;
                    }

                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 2500 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    int nextState;
                    if (GameState.getInstance().pending[currentPlayer] && isSelectedCleared()) {
                        GameState.getInstance().pending[currentPlayer] = false;
                        actionCode = -18;
                        nextState = 104;
                    } else {
                        nextState = queuedState;
                        queuedState = -1;
                    }
                    active = true;
                    return nextState;
                }
                // Waits for 2000 elapsedTime or a skip, closes the option menu and returns the
                // queued state, clearing the queue.
                case 102: {
                    logMessage(3, "tick::ST_PHASE_FEEDBACK");
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 2000 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    active = true;
                    OptionMenu.deactivate();
                    int nextState = queuedState;
                    queuedState = -1;
                    return nextState;
                }
                // Only layout type 3 leaves this state here. It closes the bottom bar when
                // shouldCloseBar allows. Once the bar is open and 10000 elapsedTime or a skip has
                // come, it clears input and switches taskState straight to queuedState, returning
                // 0 in that tick.
                case 103:
                    logMessage(3, "tick::ST_WARNING_FEEDBACK");
                    elapsedTicks += elapsedTime;
                    if (HudPanel.layoutType == 3 && shouldCloseBar(HudPanel.barPosition)) {
                        closeBottomBar();
                    }
                    if (HudPanel.layoutType == 3 && isBarOpen(HudPanel.barPosition)
                            && (elapsedTicks > 10000 || hasPendingFlag(32784) || pointerPressed)) {
                        dragEnabled = false;
                        keyPressed = false;
                        pointerPressed = false;
                        releaseState(-1);
                        active = true;
                        pointerPressed = false;
                        prepareState(queuedState);
                        setupStateAfterAnimationDone(queuedState);
                        taskState = queuedState;
                        queuedState = -1;
                    }
                    break;
                // Times out after 30000 elapsedTime or on flag 16 or a tap, then routes on
                // actionCode. -3 shows an alert and queues 120 via 102. -1 and -4 clear the queue
                // and advance the player. -5 goes through 195 to 101. -18 returns the kept
                // queuedState. Any other code stays here.
                case 104:
                case 197:
                    logMessage(3, "tick::ST_ALERT_FEEDBACK");
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 30000 && !hasFlag(16) && !pointerPressed) {
                        break;
                    }
                    if (actionCode == -3) {
                        alertTextId = 570360324;
                        queuedState = 120;
                        return 102;
                    }
                    if (actionCode != -4 && actionCode != -1) {
                        if (actionCode == -5) {
                            alternateState = 101;
                            return 195;
                        }
                        if (actionCode == -18) {
                            int nextState = queuedState;
                            queuedState = -1;
                            return nextState;
                        }
                        break;
                    }
                    queuedState = -1;
                    return advancePlayer();
                // Choice 1 picks the bonus summary 106 only if an exchange set bonusReceived and
                // at least one card territory is owned. Otherwise it picks 146 when hasAnyUnlock
                // is true, else 118. ComboTracker updates only while the choice is pending.
                case 105:
                    logMessage(3, "tick::ST_ARMIES_RECEIVED_ARMY_SUMMARY");
                    if (OptionMenu.hasResult() && OptionMenu.selected == 1) {
                        int nextState;
                        if (GameState.getInstance().bonusReceived && GameState.getInstance().bonusTerritories.length > 0) {
                            nextState = 106;
                        } else if (hasAnyUnlock()) {
                            nextState = 146;
                        } else {
                            nextState = 118;
                        }
                        return nextState;
                    }
                    ComboTracker.update();
                    break;
                // Waits for 5000 elapsedTime, or either of two flag masks, or a tap, then goes on
                // like 105 does when it has no bonus.
                case 106: {
                    logMessage(3, "tick::ST_ARMIES_RECEIVED_BONUS_ARMY_SUMMARY");
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 5000 && !hasPendingFlag(20971520) && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    int nextState;
                    if (hasAnyUnlock()) {
                        nextState = 146;
                    } else {
                        nextState = 118;
                    }
                    return nextState;
                }
                // A tap counts only if no popup took it through handleInput and it lands inside
                // HudPanel.layoutRects. A valid source moves on to target selection 108. A nonzero
                // check is stored in actionCode and shown through warning 103, which returns here.
                case 107: {
                    logMessage(3, "tick::ST_BATTLE_SELECT_SOURCE");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.territoryAt(territories, pointerX + cursorDx, pointerY + columns);
                        if (territory != -1) {
                            int check = ArmyCalculator.checkAttackSource(territories.units[territory], currentPlayer);
                            if (check == 0) {
                                sourceTerritory = territory;
                                return 108;
                            }
                            actionCode = check;
                            queuedState = 107;
                            return 103;
                        }
                    }
                    break;
                }
                // Check results: 0 stores the target and goes to confirm 109. 2 drops back to
                // source selection. 1 makes the tapped territory the new source and stays here.
                // Anything else is a warning that returns to 108.
                case 108: {
                    logMessage(3, "tick::ST_BATTLE_SELECT_DEST");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.territoryAt(territories, pointerX + cursorDx, pointerY + columns);
                        if (territory != -1) {
                            int check = ArmyCalculator.checkAttackTarget(territories.units[sourceTerritory], territories.units[territory], currentPlayer);
                            if (check == 0) {
                                targetTerritory = territory;
                                return 109;
                            }
                            if (check == 2) {
                                return 107;
                            }
                            if (check == 1) {
                                sourceTerritory = territory;
                                return 108;
                            }
                            actionCode = check;
                            queuedState = 108;
                            return 103;
                        }
                    }
                    break;
                }
                case 113:
                    logMessage(3, "tick::ST_BATTLE_TRY_AGAIN");
                    // falls through
                case 109:
                    // Option 2 cancels back to target selection; option 1 opens the bottom box and
                    // starts the dice roll 110. Any other result waits.
                    logMessage(3, "tick::ST_CONFIRM_BATTLE");
                    if (OptionMenu.hasResult()) {
                        if (OptionMenu.selected == 2) {
                            return 108;
                        }
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            return 110;
                        }
                    }
                    break;
                case 110:
                    logMessage(3, "tick::ST_BATTLE_DICE_ROLL");
                    if (checkWin()) {
                        return 111;
                    }
                    break;
                // The long cast widens elapsedTime before it is added.
                case 111:
                    logMessage(3, "tick::ST_BATTLE_RESULT");
                    battleTimer += (long) elapsedTime;
                    if (battleTimer >= 0L) {
                        return 112;
                    }
                    break;
                // Acts only when both territories have settled. A source left with one army
                // returns to source selection and records its position in pendingX and pendingY. A
                // target with armies left offers another try through 113. An emptied target is
                // taken away from its old owner's continent count before isAlive is asked, and an
                // owner with nothing left is recorded in cursor for later elimination.
                case 112:
                    logMessage(3, "tick::ST_BATTLE_RESULT_VISUAL");
                    if (territories.units[sourceTerritory].isSettled() && territories.units[targetTerritory].isSettled()) {
                        if (territories.units[sourceTerritory].armies == 1) {
                            int nextState = 107;
                            pendingX = territories.units[sourceTerritory].posX;
                            pendingY = territories.units[sourceTerritory].posY;
                            return nextState;
                        }
                        if (ArmyCalculator.checkAttackTarget(territories.units[sourceTerritory], territories.units[targetTerritory], currentPlayer) == 0) {
                            if (territories.units[targetTerritory].armies > 0) {
                                return 113;
                            }
                            int prevOwner = territories.units[targetTerritory].owner;
                            GameState.getInstance().counts[prevOwner][territories.units[targetTerritory].continent]--;
                            if (!ArmyCalculator.isAlive(prevOwner)) {
                                GameState.getInstance().cursor = prevOwner;
                            }
                            return 114;
                        }
                    }
                    break;
                // The chosen count is kept in bonusArmies for the two apply states that follow.
                case 114:
                    logMessage(3, "tick::ST_MOVE_OCCUPATION_SELECT_NUM");
                    if (OptionMenu.hasResult() && OptionMenu.selected == 1) {
                        bonusArmies = OptionMenu.chosen;
                        int nextState = 115;
                        active = true;
                        return nextState;
                    }
                    break;
                // Armies leave the source in one tick and reach the target in the next, so each
                // change can refresh and animate on its own.
                case 115:
                    logMessage(3, "tick::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    territories.units[sourceTerritory].armies -= bonusArmies;
                    territories.units[sourceTerritory].refresh();
                    return 116;
                // The continent count goes to the attacker, read from the source before setOwner,
                // and 162 then waits for the target's animation.
                case 116: {
                    logMessage(3, "tick::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    int owner = territories.units[sourceTerritory].owner;
                    GameState.getInstance().counts[owner][territories.units[targetTerritory].continent]++;
                    territories.units[targetTerritory].armies += bonusArmies;
                    territories.units[targetTerritory].refresh();
                    territories.units[targetTerritory].setOwner(territories.units[sourceTerritory].owner);
                    return 162;
                }
                case 117:
                    logMessage(3, "TICK::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                    // Only the 4194304 flag can move on from this state, and only when
                    // isSelectedCleared is false.
                    if (!isSelectedCleared() && hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    break;
                // Four placement states share one handler. 147 and 150 check against
                // GameState.stance with checkContinentPlacement, and the others use
                // checkPlacement. Success goes to the paired confirm state: 118 to 119, 142 to
                // 143, 147 to 148, 150 to 151. A failure queues the same state and shows warning
                // 103.
                case 118:
                case 142:
                case 147:
                case 150: {
                    logMessage(3, "tick::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.territoryAt(territories, pointerX + cursorDx, pointerY + columns);
                        if (territory != -1) {
                            int check;
                            if (taskState != 147 && taskState != 150) {
                                check = ArmyCalculator.checkPlacement(territories.units[territory], currentPlayer);
                            } else {
                                check = ArmyCalculator.checkContinentPlacement(GameState.getInstance().stance, territories.units[territory], currentPlayer);
                            }
                            if (check == 0) {
                                sourceTerritory = territory;
                                if (taskState == 142) {
                                    newState = 143;
                                } else if (taskState == 118) {
                                    newState = 119;
                                } else if (taskState == 147) {
                                    newState = 148;
                                } else if (taskState == 150) {
                                    newState = 151;
                                }
                                return newState;
                            }
                            actionCode = check;
                            if (taskState == 142) {
                                queuedState = 142;
                            } else if (taskState == 118) {
                                queuedState = 118;
                            } else if (taskState == 147) {
                                queuedState = 147;
                            } else if (taskState == 150) {
                                queuedState = 150;
                            }
                            return 103;
                        }
                    }
                    break;
                }
                case 119:
                case 143:
                case 148:
                case 151:
                    logMessage(3, "tick::ST_DISTRIBUTE_UNITS_CONFIRM");
                    if (OptionMenu.hasResult()) {
                        // Option 2 returns each confirm state to its paired selection state.
                        if (OptionMenu.selected == 2) {
                            if (taskState == 143) {
                                newState = 142;
                                break;
                            }
                            if (taskState == 119) {
                                newState = 118;
                                break;
                            }
                            if (taskState == 151) {
                                newState = 150;
                                break;
                            }
                            if (taskState == 148) {
                                newState = 147;
                                break;
                            }
                            if (taskState == 151) {
                                newState = 150;
                            }
                            break;
                        }
                        // The chosen armies are added and checked for a win before any per-state
                        // bookkeeping, so a placement that wins goes straight to 153.
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            territories.units[sourceTerritory].armies += OptionMenu.chosen;
                            territories.units[sourceTerritory].refresh();
                            if (Rules.hasWon(currentPlayer)) {
                                winner = currentPlayer;
                                return 153;
                            }
                            // Continent placement takes from scores[stance]. When that reaches 0,
                            // it looks from stance up to index 5 for the next positive score.
                            // Example: scores {0,0,3,0,0,0} with stance 1 used up finds 2, sets
                            // stance to 2 and returns 146 to start again. If no score is left it
                            // returns 118.
                            if (taskState == 148) {
                                GameState.getInstance().scores[GameState.getInstance().stance] -= OptionMenu.chosen;
                                newState = 118;
                                if (GameState.getInstance().scores[GameState.getInstance().stance] <= 0) {
                                    for (int temp = GameState.getInstance().stance; temp < 6; temp++) {
                                        if (GameState.getInstance().scores[temp] > 0) {
                                            GameState.getInstance().stance = (byte) temp;
                                            newState = 146;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                newState = 147;
                                break;
                            }
                            // Same bookkeeping as 148, but it moves on to 149 when another
                            // continent score is left, else to 142.
                            if (taskState == 151) {
                                GameState.getInstance().scores[GameState.getInstance().stance] -= OptionMenu.chosen;
                                newState = 142;
                                if (GameState.getInstance().scores[GameState.getInstance().stance] <= 0) {
                                    for (int temp = GameState.getInstance().stance; temp < 6; temp++) {
                                        if (GameState.getInstance().scores[temp] > 0) {
                                            GameState.getInstance().stance = (byte) temp;
                                            newState = 149;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                newState = 150;
                                break;
                            }
                            // Ordinary placement uses up GameState.limit. While some is left, 119
                            // and 143 go back to their selection states.
                            GameState.getInstance().limit -= OptionMenu.chosen;
                            if (GameState.getInstance().limit <= 0) {
                                // In 143, placing the last army passes play to the next player
                                // modulo targets.length. Example with three targets: player 2
                                // wraps to 0, which ends the round with actionCode -5 through 197
                                // in dirty mode, else through 104.
                                if (taskState == 143) {
                                    currentPlayer = (currentPlayer + 1) % GameState.getInstance().targets.length;
                                    if (currentPlayer == 0) {
                                        if (GameState.getInstance().dirty) {
                                            actionCode = -5;
                                            newState = 197;
                                            break;
                                        }
                                        actionCode = -5;
                                        newState = 104;
                                        break;
                                    }
                                    // The next player's reinforcements are capped at 999, so 1200
                                    // becomes 999. The army summary 160 is shown, through feedback
                                    // 101 in dirty mode. When isSelectedCleared is false the next
                                    // turn goes to state 144 instead.
                                    if (isSelectedCleared()) {
                                        GameState.getInstance().limit = ArmyCalculator.reinforcements(GameState.getInstance(), currentPlayer);
                                        if (GameState.getInstance().limit > 999) {
                                            GameState.getInstance().limit = 999;
                                        }
                                        if (GameState.getInstance().dirty) {
                                            queuedState = 160;
                                            newState = 101;
                                            break;
                                        }
                                        newState = 160;
                                        break;
                                    }
                                    newState = 144;
                                    break;
                                }
                                // State 119 with its limit used up shows an alert and queues
                                // attack-source selection 107 behind feedback 102.
                                alertTextId = 570360268;
                                queuedState = 107;
                                newState = 102;
                                break;
                            }
                            if (taskState == 119) {
                                newState = 118;
                                break;
                            }
                            if (taskState == 143) {
                                newState = 142;
                            }
                        }
                    }
                    break;
                // Same tap filtering as attack source selection. A valid move source goes to
                // target selection 121, and a failure shows a warning that returns here.
                case 120: {
                    logMessage(3, "tick::ST_MOVE_UNITS_SELECT_SOURCE");
                    boolean popupWorked = handleInput(elapsedTime);
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.territoryAt(territories, pointerX + cursorDx, pointerY + columns);
                        if (territory != -1) {
                            int check = ArmyCalculator.checkMoveSource(territories.units[territory], currentPlayer);
                            if (check == 0) {
                                sourceTerritory = territory;
                                return 121;
                            }
                            actionCode = check;
                            queuedState = 120;
                            return 103;
                        }
                    }
                    break;
                }
                case 121: {
                    boolean popupWorked = handleInput(elapsedTime);
                    if (pointerPressed && !popupWorked && pointInside(pointerX, pointerY, HudPanel.layoutRects)) {
                        int territory = mapView.territoryAt(territories, pointerX + cursorDx, pointerY + columns);
                        if (territory != -1) {
                            // Tapping the source again deselects it and returns to source
                            // selection.
                            if (sourceTerritory == territory) {
                                sourceTerritory = -1;
                                return 120;
                            }
                            // Check results: 0 stores the target, records movableArmies from the
                            // source as moveLimit and opens the count menu 122. 4 returns to
                            // source selection. 3 makes the tapped territory the new source.
                            // Anything else is a warning that returns to 121.
                            int check = ArmyCalculator.checkMoveTarget(territories.units[sourceTerritory], territories.units[territory], currentPlayer);
                            if (check == 0) {
                                targetTerritory = territory;
                                GameState.getInstance().moveLimit = ArmyCalculator.movableArmies(territories.units[sourceTerritory]);
                                return 122;
                            }
                            if (check == 4) {
                                return 120;
                            }
                            if (check == 3) {
                                sourceTerritory = territory;
                                return 121;
                            }
                            actionCode = check;
                            queuedState = 121;
                            return 103;
                        }
                    }
                    break;
                }
                case 122:
                    if (OptionMenu.hasResult()) {
                        if (OptionMenu.selected == 2) {
                            return 121;
                        }
                        // The target's incomingArmies grows by the chosen count before any armies
                        // move.
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            bonusArmies = OptionMenu.chosen;
                            territories.units[targetTerritory].incomingArmies += bonusArmies;
                            return 123;
                        }
                    }
                    break;
                // Moving armies takes two ticks: 123 subtracts from the source, 124 adds to the
                // target. Play then returns to 120 for another move unless the move won.
                case 123:
                    territories.units[sourceTerritory].armies = territories.units[sourceTerritory].armies - bonusArmies;
                    territories.units[sourceTerritory].refresh();
                    return 124;
                case 124: {
                    territories.units[targetTerritory].armies = territories.units[targetTerritory].armies + bonusArmies;
                    territories.units[targetTerritory].refresh();
                    int nextState = 120;
                    if (Rules.hasWon(currentPlayer)) {
                        winner = currentPlayer;
                        nextState = 153;
                    }
                    return nextState;
                }
                case 125:
                    // Acts on option 0 without asking hasResult. Dirty mode shows the multiplayer
                    // turn summary 196; otherwise the turn ends at once.
                    if (OptionMenu.selected == 0) {
                        active = true;
                        if (GameState.getInstance().dirty) {
                            return 196;
                        }
                        return endTurn();
                    }
                    break;
                case 126:
                    if (OptionMenu.hasResult()) {
                        if (OptionMenu.selected == 2) {
                            return 105;
                        }
                        if (OptionMenu.selected == 1) {
                            bottomBoxOpen = true;
                            // exchangeCards returns an array whose element 0 is added to limit,
                            // which is then capped at 999. cardTerritory gives the territory of
                            // each of the three cards in the chosen combo.
                            int[] exchange = exchangeCards(currentPlayer, OptionMenu.cardCombos[OptionMenu.chosen]);
                            int first = cardTerritory(OptionMenu.cardCombos[OptionMenu.chosen][0]);
                            int second = cardTerritory(OptionMenu.cardCombos[OptionMenu.chosen][1]);
                            int third = cardTerritory(OptionMenu.cardCombos[OptionMenu.chosen][2]);
                            GameState.getInstance().bonusReceived = true;
                            // A first pass counts the owned card territories to size the array,
                            // and a second pass fills it in card order. Example: owning the first
                            // and third gives {first, third}. State 105 checks this length.
                            int ownedCount = 0;
                            if (ArmyCalculator.ownsTerritory(currentPlayer, first)) {
                                ownedCount++;
                            }
                            if (ArmyCalculator.ownsTerritory(currentPlayer, second)) {
                                ownedCount++;
                            }
                            if (ArmyCalculator.ownsTerritory(currentPlayer, third)) {
                                ownedCount++;
                            }
                            GameState.getInstance().bonusTerritories = new int[ownedCount];
                            int territoryId = 0;
                            int slot = 0;
                            for (int card = 0; card < 3; card++) {
                                if (card == 0) {
                                    territoryId = first;
                                } else if (card == 1) {
                                    territoryId = second;
                                } else if (card == 2) {
                                    territoryId = third;
                                }
                                if (ArmyCalculator.ownsTerritory(currentPlayer, territoryId)) {
                                    GameState.getInstance().bonusTerritories[slot] = territoryId;
                                    slot++;
                                }
                            }
                            GameState.getInstance().limit += exchange[0];
                            if (GameState.getInstance().limit > 999) {
                                GameState.getInstance().limit = 999;
                            }
                            return 105;
                        }
                    }
                    break;
                // Moves on to distribution in the next tick unless the 4194304 flag advances the
                // screen first.
                case 127:
                    logMessage(3, "TICK::ST_AI_EXCHANGE_CARD");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    return 128;
                case 128: {
                    logMessage(3, "TICK::ST_AI_DISTRIBUTE_UNITS");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // The AI places the whole limit at once, and the limit is then zeroed. A win
                    // goes to 153 in dirty mode, else 154.
                    AiPlayer.distributeArmies(currentPlayer, GameState.getInstance().limit);
                    GameState.getInstance().limit = 0;
                    int nextState = 129;
                    if (Rules.hasWon(currentPlayer)) {
                        winner = currentPlayer;
                        if (GameState.getInstance().dirty) {
                            nextState = 153;
                        } else {
                            nextState = 154;
                        }
                    }
                    return nextState;
                }
                // AI attack pacing: 129 waits past 300 elapsedTime, 130 past 700 and 131 past
                // 2500, each compared with the shared elapsedTicks.
                case 129:
                    logMessage(3, "TICK::ST_AI_BATTLE_SELECT_SOURCE");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 300) {
                        return 130;
                    }
                    break;
                case 130:
                    logMessage(3, "TICK::ST_AI_BATTLE_RESULT");
                    // Unless quickAi is set, an attack on an owner whose weight is 0 stops at
                    // state 145 until option 1 is chosen.
                    if (!quickAi && GameState.getInstance().weights[territories.units[targetTerritory].owner] == 0) {
                        return 145;
                    }
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 700) {
                        return 131;
                    }
                    break;
                case 131:
                    logMessage(3, "TICK::ST_AI_BATTLE_RESULT");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 2500) {
                        return 132;
                    }
                    break;
                case 132:
                    logMessage(3, "TICK::ST_AI_BATTLE_RESULT_VISUAL");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // After both sides settle, a source with more than one army and an emptied
                    // target counts as a capture. It uses the same continent-count and elimination
                    // bookkeeping as the human path, then goes to 133. Any other outcome returns
                    // to 129 for the next attack.
                    if (territories.units[sourceTerritory].isSettled() && territories.units[targetTerritory].isSettled()) {
                        if (territories.units[sourceTerritory].armies != 1 && territories.units[targetTerritory].armies <= 0) {
                            int prevOwner = territories.units[targetTerritory].owner;
                            GameState.getInstance().counts[prevOwner][territories.units[targetTerritory].continent]--;
                            if (!ArmyCalculator.isAlive(prevOwner)) {
                                GameState.getInstance().cursor = prevOwner;
                            }
                            return 133;
                        }
                        return 129;
                    }
                    break;
                case 133:
                    logMessage(3, "TICK::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // Occupation waits for HudPanel.isReady before any armies move.
                    if (HudPanel.isReady()) {
                        return 134;
                    }
                    break;
                case 134:
                    logMessage(3, "TICK::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // bonusArmies is subtracted here. This method does not set it on the AI path.
                    territories.units[sourceTerritory].armies -= bonusArmies;
                    territories.units[sourceTerritory].refresh();
                    return 135;
                case 135:
                    logMessage(3, "TICK::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // Precedence after the target animation: a pending elimination comes first,
                    // then a win, then further attacks.
                    if (territories.units[targetTerritory].isAnimationDone()) {
                        int nextState;
                        if (GameState.getInstance().cursor != -1) {
                            Rules.eliminatePlayer(GameState.getInstance().cursor, currentPlayer);
                            // quickAi handles the elimination at once through afterElimination;
                            // otherwise the notice state 159 runs first.
                            if (quickAi) {
                                nextState = afterElimination(newState);
                            } else {
                                nextState = 159;
                            }
                        } else if (Rules.hasWon(currentPlayer)) {
                            winner = currentPlayer;
                            if (GameState.getInstance().dirty) {
                                nextState = 153;
                            } else {
                                nextState = 154;
                            }
                        } else {
                            nextState = 129;
                            if (fadeStartTime != 0) {
                                focusCamera(territories.units[targetTerritory].posX, territories.units[targetTerritory].posY);
                            }
                        }
                        return nextState;
                    }
                    break;
                case 136: {
                    logMessage(3, "TICK::ST_AI_MOVE_UNITS");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    // AI move phase. A win goes to 153 in dirty mode or 154; otherwise the card
                    // state 137 follows.
                    AiPlayer.moveArmies(currentPlayer);
                    int nextState;
                    if (Rules.hasWon(currentPlayer)) {
                        winner = currentPlayer;
                        if (GameState.getInstance().dirty) {
                            nextState = 153;
                        } else {
                            nextState = 154;
                        }
                    } else {
                        nextState = 137;
                    }
                    return nextState;
                }
                case 137:
                    logMessage(3, "TICK::ST_AI_RECEIVED_CARD");
                    if (hasPendingFlag(4194304)) {
                        return advanceScreen(newState);
                    }
                    return advancePlayer();
                case 138:
                    logMessage(3, "tick::ST_AI_TURN_SUMMARY");
                    // Ends the turn only after the summary has stopped scrolling and a confirm
                    // flag is set.
                    if (!isSummaryScrolling(elapsedTime) && (hasPendingFlag(4194304) || hasFlag(16))) {
                        newState = endTurn();
                    }
                    break;
                case 141:
                    logMessage(3, "tick::ST_STATUS_MAP");
                    // A tap in the top-left 50 by 50 pixel square toggles debugGrid.
                    if (pointerPressed && pointerY > 0 && pointerY <= 50 && pointerX > 0 && pointerX <= 50) {
                        debugGrid = !debugGrid;
                    }
                    // key sequence that toggles the debug grid
                    if (hasPendingFlag(8192)) {
                        // Each matching key moves aiLevel one step, and the first key restarts the
                        // sequence at any step. Only the third step toggles debugGrid.
                        aiLevel = 1;
                    } else if (hasPendingFlag(4096) && aiLevel == 1) {
                        aiLevel = 2;
                    } else if (hasPendingFlag(2048) && aiLevel == 2) {
                        aiLevel = 0;
                        debugGrid = !debugGrid;
                    }
                    // Cheat strip: six buttons 40 pixels wide across a band from screenHeight
                    // minus 110 to screenHeight minus 60. With screenHeight 320 that band runs
                    // from just above y 210 to y 260. The key flags below give the same six
                    // actions in the same order.
                    if (cheatsEnabled && debugGrid) {
                        if (pointerPressed && pointerY > screenHeight - 60 - 50 && pointerY <= screenHeight - 60) {
                            if (pointerX > 0 && pointerX <= 40) {
                                winner = currentPlayer;
                                newState = 153;
                            } else if (pointerX > 40 && pointerX <= 80) {
                                newState = 154;
                            } else if (pointerX > 80 && pointerX <= 120) {
                                GameState.getInstance().cursor = 0;
                                newState = 159;
                            } else if (pointerX > 120 && pointerX <= 160) {
                                GameState.getInstance().delay = 0;
                                newState = 161;
                            } else if (pointerX > 160 && pointerX <= 200) {
                                setAutoPlay();
                            } else if (pointerX > 200 && pointerX <= 239) {
                                setManualPlay();
                            }
                        }
                        if (hasPendingFlag(524288)) {
                            winner = currentPlayer;
                            newState = 153;
                        } else if (hasPendingFlag(262144)) {
                            newState = 154;
                        } else if (hasPendingFlag(131072)) {
                            GameState.getInstance().cursor = 0;
                            newState = 159;
                        } else if (hasPendingFlag(65536)) {
                            GameState.getInstance().delay = 0;
                            newState = 161;
                        } else if (hasPendingFlag(32768)) {
                            setAutoPlay();
                        } else if (hasPendingFlag(16384)) {
                            setManualPlay();
                        }
                    }
                    // Taps and flags are ignored while isDragging reports a drag.
                    if (!isDragging(elapsedTime)) {
                        if (pointerPressed) {
                            // The radar band starts 2 pixels below the status bar. A tap inside it
                            // is offset by the radar scroll and scaled to the map's usable width
                            // and height, with topMargin added back. The map is centred there and
                            // the status map closes to actionIndex.
                            int radarTop = statusBar.getHeight() + 2;
                            if (pointerY >= radarTop && pointerY <= radarTop + radarHeight()) {
                                int radarX = radarOffsetX + pointerX;
                                int radarY = radarOffsetY + pointerY - radarTop;
                                pendingX = radarToMapX(radarX, mapView.width - mapView.rightMargin);
                                pendingY = mapView.topMargin + radarToMapY(radarY, mapView.height - mapView.topMargin - mapView.bottomMargin);
                                centerMapOn(pendingX, pendingY);
                                return actionIndex;
                            }
                        }
                        if (hasPendingFlag(2097152)) {
                            return actionIndex;
                        }
                    }
                    break;
                case 144:
                    logMessage(3, "TICK::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                    // After distribution, later ticks add elapsedTime until more than 2000 has
                    // passed, then pass play to the next player. The round ends with actionCode -5
                    // when isSelectedCleared is true; otherwise 144 runs again for that player.
                    if (aiDelayActive) {
                        aiDelayTimer += elapsedTime;
                        if (aiDelayTimer > 2000) {
                            aiDelayActive = false;
                            currentPlayer = (currentPlayer + 1) % GameState.getInstance().targets.length;
                            int nextState;
                            if (isSelectedCleared()) {
                                if (GameState.getInstance().dirty) {
                                    actionCode = -5;
                                    nextState = 197;
                                } else {
                                    actionCode = -5;
                                    nextState = 104;
                                }
                            } else {
                                nextState = 144;
                            }
                            return nextState;
                        }
                        break;
                    }
                    // The first tick here places the whole limit, checks for a win and then starts
                    // the delay, returning 0.
                    AiPlayer.distributeArmies(currentPlayer, GameState.getInstance().limit);
                    GameState.getInstance().limit = 0;
                    if (Rules.hasWon(currentPlayer)) {
                        winner = currentPlayer;
                        int nextState;
                        if (GameState.getInstance().dirty) {
                            nextState = 153;
                        } else {
                            nextState = 154;
                        }
                        return nextState;
                    }
                    aiDelayActive = true;
                    break;
                case 145:
                    // Reads the option selection directly, like state 125.
                    if (OptionMenu.selected == 1) {
                        return 131;
                    }
                    break;
                // The continent init states go on to their selection states, 147 and 150, in the
                // next tick.
                case 146:
                    logMessage(3, "tick::ST_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                    newState = 147;
                    break;
                case 149:
                    logMessage(3, "tick::ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                    newState = 150;
                    break;
                case 152: {
                    // waits until every territory has finished animating
                    int territoryCount = territories.units.length;
                    int doneCount = 0;
                    for (int index = 0; index < territoryCount; index++) {
                        if (territories.units[index].isAnimationDone()) {
                            doneCount++;
                        }
                    }
                    if (doneCount == territoryCount) {
                        // Once everything is settled, the current player's reinforcements are
                        // computed and capped at 999, and the summary 160 is shown, through
                        // feedback 101 in dirty mode.
                        GameState.getInstance().limit = ArmyCalculator.reinforcements(GameState.getInstance(), currentPlayer);
                        if (GameState.getInstance().limit > 999) {
                            GameState.getInstance().limit = 999;
                        }
                        int nextState;
                        if (GameState.getInstance().dirty) {
                            queuedState = 160;
                            nextState = 101;
                        } else {
                            nextState = 160;
                        }
                        return nextState;
                    }
                    break;
                }
                // Waits up to 20000 elapsedTime or for a skip input, then opens end summary 199.
                case 153:
                    delayCounter = 9;
                    delayCounter = 9;
                    if (delayCounter == 9) {
                        elapsedTicks += elapsedTime;
                        if (elapsedTicks <= 20000 && !hasPendingFlag(32784) && !pointerPressed) {
                            break;
                        }
                        return 199;
                    }
                    break;
                // Same wait as 153, leading to end summary 200.
                case 154:
                    delayCounter = 9;
                    delayCounter = 9;
                    if (delayCounter == 9) {
                        elapsedTicks += elapsedTime;
                        if (elapsedTicks <= 20000 && !hasPendingFlag(32784) && !pointerPressed) {
                            break;
                        }
                        return 200;
                    }
                    break;
                // delayCounter ends equal to animLimit here, so this state always returns 156 in
                // the same tick.
                case 155:
                    delayCounter += 2;
                    delayCounter = animLimit;
                    if (delayCounter >= animLimit) {
                        delayCounter = animLimit;
                        return 156;
                    }
                    break;
                // After 500 elapsedTime it enters 157, whose counter run leads to 158 and then
                // state 18.
                case 156:
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 500) {
                        return 157;
                    }
                    break;
                // After 5000 elapsedTime or a skip, afterElimination picks the next state. cursor
                // goes back to -1 so the capture states do not eliminate the same player again.
                case 159:
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 5000 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    newState = afterElimination(newState);
                    GameState.getInstance().cursor = -1;
                    break;
                case 160:
                    logMessage(3, "tick::ST_FIRST_ARMIES_RECEIVED_ARMY_SUMMARY");
                    // On first confirmation, hint 6 is marked seen and shown through state 193,
                    // which returns 166 when loading ends. Later confirmations go to 149 when
                    // hasAnyUnlock is true, else 142.
                    if (OptionMenu.hasResult() && OptionMenu.selected == 1) {
                        if (!isHintSeen(6)) {
                            markHintSeen(6);
                            loadingReturnState = 166;
                            return changeState(193);
                        }
                        int nextState;
                        if (hasAnyUnlock()) {
                            nextState = 149;
                        } else {
                            nextState = 142;
                        }
                        return nextState;
                    }
                    ComboTracker.update();
                    break;
                case 161: {
                    // Continent notice: after 5000 elapsedTime or a skip, GameState.delay is
                    // cleared back to -1 before the win checks.
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks <= 5000 && !hasPendingFlag(32784) && !pointerPressed) {
                        break;
                    }
                    active = true;
                    GameState.getInstance().delay = -1;
                    if (Rules.hasWon(currentPlayer)) {
                        winner = currentPlayer;
                        newState = 153;
                        break;
                    }
                    // Looks for another living player for whom hasWon is true; the first one found
                    // becomes winner. In dirty mode with no other human, 153 is forced even
                    // without a winner. Any result other than 153 or 154 resumes attacking at 107.
                    int player = 0;
                    while (player < GameState.getInstance().targets.length) {
                        if (!ArmyCalculator.isAlive(player) || !Rules.hasWon(player) || player == currentPlayer) {
                            player++;
                            continue;
                        }
                        winner = player;
                        if (GameState.getInstance().dirty) {
                            newState = 153;
                        } else {
                            newState = 154;
                        }
                        break;
                    }
                    if (GameState.getInstance().dirty && !hasOtherHuman()) {
                        newState = 153;
                    }
                    if (newState != 154 && newState != 153) {
                        newState = 107;
                    }
                    break;
                }
                // Waits for the captured territory's animation. Gaining its whole continent stores
                // the continent in GameState.delay. Precedence: an elimination to 159, then the
                // continent notice 161, then a win to 153, and otherwise more attacks at 107 with
                // the target's position kept in pendingX and pendingY.
                case 162:
                    if (territories.units[targetTerritory].isAnimationDone()) {
                        byte continent = territories.units[targetTerritory].continent;
                        if (Rules.ownsContinent(currentPlayer, continent)) {
                            GameState.getInstance().delay = continent;
                        }
                        int nextState;
                        if (GameState.getInstance().cursor != -1) {
                            cardTraded = takeCards(GameState.getInstance().cursor, currentPlayer);
                            Rules.eliminatePlayer(GameState.getInstance().cursor, currentPlayer);
                            nextState = 159;
                        } else if (GameState.getInstance().delay != -1) {
                            nextState = 161;
                        } else if (Rules.hasWon(currentPlayer)) {
                            winner = currentPlayer;
                            nextState = 153;
                        } else {
                            nextState = 107;
                            pendingX = territories.units[targetTerritory].posX;
                            pendingY = territories.units[targetTerritory].posY;
                        }
                        return nextState;
                    }
                    break;
                // Sets closeDestination and returns to attack-target selection.
                case 163:
                    logMessage(3, "tick::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                    closeDestination = true;
                    newState = 108;
                    break;
                // State 187 lies inside the menu range handled after the switch, so a confirm or
                // back flag there can replace its 188.
                case 187:
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 250) {
                        newState = 188;
                    }
                    break;
                case 193:
                    if (!HudPanel.isLoading()) {
                        newState = loadingReturnState;
                    }
                    break;
                case 194:
                    if (!HudPanel.isLoading()) {
                        newState = loadingReturnState;
                    }
                    break;
                // Dirty mode goes on to alternateState at once; otherwise it waits past 1000
                // elapsedTime.
                case 195:
                    if (GameState.getInstance().dirty) {
                        newState = alternateState;
                        break;
                    }
                    elapsedTicks += elapsedTime;
                    if (elapsedTicks > 1000) {
                        newState = alternateState;
                    }
                    break;
                case 196:
                    logMessage(3, "tick::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                    // An open option menu is dealt with first. Its result closes it, shows menu 24
                    // and resets the HUD slot states before the summary can be confirmed.
                    if (OptionMenu.isActive()) {
                        if (OptionMenu.hasResult()) {
                            OptionMenu.deactivate();
                            showMenu(24);
                            HudPanel.setSlotStates(2, 0, 0, 2, false);
                        }
                        break;
                    }
                    if (!isSummaryScrolling(elapsedTime) && (hasPendingFlag(4194304) || hasFlag(16))) {
                        newState = endTurn();
                    }
                    break;
                case 198:
                    logMessage(3, "tick::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                    closeDestination = true;
                    newState = 121;
                    break;
                case 199:
                case 200:
                    logMessage(3, "tick::ST_GAME_END_SUMMARY");
                    if (OptionMenu.isActive()) {
                        if (OptionMenu.hasResult()) {
                            OptionMenu.deactivate();
                        }
                        break;
                    }
                    // Both end summaries go to 155 once scrolling has stopped and a confirm flag
                    // is set, starting the closing sequence 155, 156, 157, 158 and then 18.
                    if (!isSummaryScrolling(elapsedTime) && (hasPendingFlag(4194304) || hasFlag(16))) {
                        newState = 155;
                    }
                    break;
                default:
                    break;
            }
            // States 164 to 192 act as menus after the switch, and their result replaces newState.
            // Flag 4194304 or 16 goes to advanceMenuState; flag 2097152 alone goes to
            // resolveMenuState.
            if (taskState >= 164 && taskState <= 192) {
                if (!hasPendingFlag(4194304) && !hasFlag(16)) {
                    if (hasPendingFlag(2097152)) {
                        newState = resolveMenuState();
                    }
                } else {
                    newState = advanceMenuState();
                }
            }
        } else {
            HudPanel.flashSlot(button);
        }

        // From here on every state that reached the switch, or flashed a slot, updates its
        // animations, HUD, scrolling and transition, whatever state it returns.
        if (aiScreen != null) {
            // aiScreen always advances by a fixed 100, not by elapsedTime.
            aiScreen.advance(100);
        }
        if (mapView != null) {
            mapView.update(elapsedTime);
        }

        OptionMenu.updateInput(elapsedTime);
        updatePulse();
        HudPanel.update(elapsedTime, drawHud);
        clampScroll(elapsedTime);
        updateMomentum(elapsedTime);
        updateTransition(elapsedTime);
        update(elapsedTime);
        territories.applyToAll(elapsedTime);
        // Outside the status map, flag 1048576 with HUD slot 2 in state 2 opens the map,
        // overriding the switch's choice. State 117 records defaultState as its return point
        // instead of itself.
        if (taskState != 141 && isSelectedCleared() && HudPanel.slotStates[2] == 2 && hasFlag(1048576)) {
            if (taskState == 117) {
                actionIndex = defaultState;
            } else {
                actionIndex = taskState;
            }
            dealing = false;
            newState = 141;
        }
        // HUD buttons: 2 opens the status map, 3 advances the screen, 1 selects the next unit, 4
        // and 5 drive the menu. Each one replaces the switch's result.
        if (button != 0 && !isPaused) {
            if (button == 2) {
                if (taskState == 117) {
                    actionIndex = defaultState;
                } else {
                    actionIndex = taskState;
                }
                dealing = false;
                newState = 141;
            } else if (button == 3) {
                newState = advanceScreen(newState);
            } else if (button == 1) {
                selectNextUnit();
            } else if (button == 4) {
                newState = advanceMenuState();
            } else if (button == 5) {
                newState = resolveMenuState();
            }
        } else {
            // Reached when the button value is 0 or the game is paused. The listed feedback and
            // confirm states lose active, pending input is cleared, 117 falls back to defaultState
            // and the method returns 23.
            if (taskState == 103 || taskState == 101 || taskState == 102 || taskState == 125 || taskState == 161 || taskState == 114) {
                active = false;
            }

            dragEnabled = false;
            keyPressed = false;
            pointerPressed = false;
            releaseState(-1);
            newState = 23;
            if (taskState == 117) {
                taskState = defaultState;
            }

            resetTurnUi();
        }
        return newState;
    }
}
