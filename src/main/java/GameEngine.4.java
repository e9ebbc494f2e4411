/**
 * Holds the game's shared turn state in static fields and reacts when a screen-state animation
 * finishes. setupStateAfterAnimationDone takes the finished state's code and writes a log line for
 * it. For some codes it also plays a sound, resets the tick counter, prepares OptionMenu, or moves
 * the territory units picked by sourceIndex and targetIndex. Those indices, currentPlayer and
 * actionCode are only read here, so they must already be set before a code that uses them arrives.
 * isTerritorySelectable combines a GameState flag with selectedSlot, and swapTerritoryPositions is
 * the private helper run for the AI battle-result code.
 */
public class GameEngine implements Saveable {

    /**
     * Gates the sound effects: every playSoundEffect call in the animation handler is skipped
     * while this is false, except the dice-roll sound.
     */
    public static boolean active;
    public static int focusedSlot;
    /**
     * Read only by the warning-feedback code 103 to choose which sound to play, so it must be set
     * before that animation ends.
     */
    public static int actionCode;
    public static HumanSlot humanSlot;
    public static boolean isFeedbackShown;
    public static boolean paused;
    /**
     * Either -1, meaning no slot is selected, or an index into GameState's weights array;
     * isTerritorySelectable relies on that range.
     */
    public static int selectedSlot;
    /**
     * Starts false on class load.
     */
    public static boolean loadGameRequested = false;
    /**
     * Its units array is indexed by sourceIndex and targetIndex in the battle, move and AI
     * battle-result branches.
     */
    public static UnitGroup territories;
    /**
     * Index of the acting territory in territories.units; it must be a valid index whenever codes
     * 108, 110, 121 or 131 arrive.
     */
    public static int sourceIndex;
    /**
     * Index of the defending territory; read by the dice-roll code 110 and by
     * swapTerritoryPositions.
     */
    public static int targetIndex;
    /**
     * Passed along with the source unit when the battle or move destination step is prepared.
     */
    public static int currentPlayer;
    /**
     * Reset to 0 by every tutorial code and by the save-game code, so each of those states counts
     * from the moment its animation ends.
     */
    public static int elapsedTicks;
    public static ValueChooser valueChooser;

    /**
     * Returns true only when GameState's bannerIsDirty flag is set and the selected slot, if any,
     * has a weight of exactly 1; with no selection (-1) only the flag matters.
     */
    public static boolean isTerritorySelectable() {
        // The -1 test comes first, so short-circuiting keeps weights from ever being indexed with
        // -1; any other value of selectedSlot must be a valid index into weights.
        return GameState.getInstance().bannerIsDirty && (selectedSlot == -1 ||
                GameState.getInstance().weights[selectedSlot] == 1);
    }

    /**
     * Dispatches on the code of the state whose animation just finished. Most branches only log
     * the state's name, and a few also change shared state. Codes with no case, such as 153 to
     * 159, 162 and 192 to 194, fall to the default branch and do nothing.
     */
    public static void setupStateAfterAnimationDone(int animCode) {

        switch (animCode) {
            case 100:
                logMessage(0, "setupStateAfterAnimationDone::ST_LOADING");
                break;

            case 101:
                logMessage(0, "setupStateAfterAnimationDone::ST_TURN_FEEDBACK");
                break;

            case 102:
                logMessage(0, "setupStateAfterAnimationDone::ST_PHASE_FEEDBACK");

                // The phase-feedback sound plays only when active is set.
                if (active)
                    playSoundEffect(184549640, false);
                break;

            case 103:
                logMessage(0, "setupStateAfterAnimationDone::ST_WARNING_FEEDBACK");

                // Chooses the warning sound from actionCode: -6 plays its own effect, while -17
                // through -7 and every other value play one shared effect, each only when active
                // is set.
                switch (actionCode) {
                    case -17:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -16:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -15:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -14:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -13:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -12:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -11:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -10:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -9:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -8:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    case -7:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;

                    // The only warning code whose sound differs from the default branch.
                    case -6:
                        if (active)
                            playSoundEffect(184549760, false);
                        break;

                    default:
                        if (active)
                            playSoundEffect(184549922, false);
                        break;
                }
                break;

            // Codes 104 and 197 share this branch and log the same alert-feedback name.
            case 104:
            case 197:
                logMessage(0, "setupStateAfterAnimationDone::ST_ALERT_FEEDBACK");
                break;

            case 105:
                logMessage(0, "setupStateAfterAnimationDone::ST_ARMIES_RECEIVED_ARMY_SUMMARY");
                break;

            case 106:
                logMessage(0, "setupStateAfterAnimationDone::ST_ARMIES_RECEIVED_BONUS_ARMY_SUMMARY");
                break;

            case 107:
                logMessage(0, "setupStateAfterAnimationDone::ST_BATTLE_SELECT_SOURCE");

                // Entering battle source selection sets paused to true; nothing in the shown code
                // clears it.
                paused = true;
                break;

            case 108:
                logMessage(0, "setupStateAfterAnimationDone::ST_BATTLE_SELECT_DEST");

                // Prepares the destination step from the chosen source territory for
                // currentPlayer, starts action 0 on that index, then switches the source unit to
                // state 3; sourceIndex must already point at the attacking territory.
                setSources(territories.units[sourceIndex], currentPlayer);
                startAction(0, sourceIndex);
                territories.units[sourceIndex].switchState(3);
                break;

            case 109:
                logMessage(0, "setupStateAfterAnimationDone::ST_CONFIRM_BATTLE");
                break;

            case 110:
                logMessage(0, "setupStateAfterAnimationDone::ST_BATTLE_DICE_ROLL");

                // The attacker keeps one army behind, so it rolls health minus one dice, capped at
                // 3. For example, health 5 gives min(4, 3) = 3, health 2 gives 1, and health 1
                // gives 0.
                int attacker_dice = Math.min(territories.units[sourceIndex].health - 1, 3);
                // The defender may roll one die per army with no reserve, capped at 3. For
                // example, health 2 gives 2 and health 7 gives 3.
                int enemy_dice = Math.min(territories.units[targetIndex].health, 3);
                // Clears the previous roll before the new counts are dealt, so earlier dice do not
                // carry into this battle.
                resetDice();
                dealDice(attacker_dice, enemy_dice);
                // Unlike the other sounds in this method, the dice sound is not gated by active.
                playSoundEffect(184549823, false);
                break;

            case 111:
                logMessage(0, "setupStateAfterAnimationDone::ST_BATTLE_RESULT");
                break;

            case 112:
                logMessage(0, "setupStateAfterAnimationDone::ST_BATTLE_RESULT_VISUAL");
                break;

            case 113:
                logMessage(0, "setupStateAfterAnimationDone::ST_BATTLE_TRY_AGAIN");
                break;

            case 114:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_OCCUPATION_SELECT_NUM");

                // The occupation-count sound plays only when active is set.
                if (active) {
                    playSoundEffect(184549651, false);
                }
                break;

            case 115:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                break;

            case 116:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                break;

            case 117:
                logMessage(0, "setupStateAfterAnimationDone::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                break;

            case 118:
                logMessage(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY");
                break;

            case 119:
                logMessage(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_CONFIRM");
                break;

            case 120:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_SELECT_SOURCE");

                // Move-units source selection also sets paused, matching the battle
                // source-selection code 107.
                paused = true;
                break;

            case 121:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_SELECT_DEST");

                // Mirrors the battle destination branch but uses setAnteriors and action 1, so a
                // move and an attack are started as different actions on the same source index.
                setAnteriors(territories.units[sourceIndex], currentPlayer);
                startAction(1, sourceIndex);
                territories.units[sourceIndex].switchState(3);
                break;

            case 122:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_CONFIRMATION");
                break;

            case 123:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_ARMY_REMOVE_SOURCE");
                break;

            case 124:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_UNITS_ARMY_ADD_DEST");
                break;

            case 125:
                logMessage(0, "setupStateAfterAnimationDone::ST_RECEIVED_CARD");

                // The card-received sound plays only when active is set.
                if (active) {
                    playSoundEffect(184549878, false);
                }
                break;

            case 126:
                logMessage(0, "setupStateAfterAnimationDone::ST_EXCHANGE_CARD");
                break;

            case 127:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_EXCHANGE_CARD");
                // Makes the HUD panel visible once the AI card-exchange animation is done.
                HudPanel.visible = true;
                break;

            case 128:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_DISTRIBUTE_UNITS");
                break;

            case 129:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_SELECT_SOURCE");
                break;

            case 130:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_SELECT_DEST");
                break;

            case 131:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_RESULT");

                // Sends the attacker and defender units toward new positions using both
                // sourceIndex and targetIndex, so both must be valid here.
                swapTerritoryPositions();
                break;

            case 132:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_BATTLE_RESULT_VISUAL");
                break;

            case 133:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                break;

            case 134:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                break;

            case 135:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                break;

            case 136:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_MOVE_UNITS_SELECT_SOURCE");
                break;

            case 137:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_RECEIVED_CARD");
                break;

            case 138:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_TURN_SUMMARY");
                break;

            case 139:
                logMessage(0, "setupStateAfterAnimationDone::ST_IN_GAME_HELP");
                break;

            case 140:
                logMessage(0, "setupStateAfterAnimationDone::ST_SHOW_OBJECTIVE");
                break;

            case 141:
                logMessage(0, "setupStateAfterAnimationDone::ST_STATUS_MAP");
                break;

            case 142:
                logMessage(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT");
                break;

            case 143:
                logMessage(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_CONFIRM");
                break;

            case 144:
                logMessage(0, "setupStateAfterAnimationDone::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                break;

            case 145:
                logMessage(0, "setupStateAfterAnimationDone::ST_PLAYER_UNDER_ATTACK_FEEDBACK");
                break;

            case 146:
                logMessage(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                break;

            // Codes 147 and 150 share one branch and log the same name.
            case 147:
            case 150:
                logMessage(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT");
                break;

            case 148:
                logMessage(0, "setupStateAfterAnimationDone::ST_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                break;

            case 149:
                logMessage(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINENT_INIT");
                break;

            case 151:
                logMessage(0, "setupStateAfterAnimationDone::ST_FIRST_ROUND_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                break;

            case 152:
                logMessage(0, "setupStateAfterAnimationDone::ST_FIRST_CAMPAIGN");
                break;

            case 160:
                logMessage(0, "setupStateAfterAnimationDone::ST_FIRST_ARMIES_RECEIVED_ARMY_SUMMARY");
                break;

            case 161:
                // Code 161 writes no log line; it only plays its sound, and only when active is
                // set.
                if (active) {
                    playSoundEffect(184549897, false);
                }
                break;

            case 163:
                logMessage(0, "setupStateAfterAnimationDone::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                break;

            case 164:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_WELCOME");
                // Each tutorial step restarts elapsedTicks at 0 so the step's own timing starts
                // fresh.
                elapsedTicks = 0;
                break;

            case 165:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ARMY_RECEIVED_POPUP_FOCUS");
                // Calls OptionMenu.init with the popup code this step refers to and then hide at
                // once. Steps 168, 177 to 179, 183 to 185 and 189 to 191 use the same pair with
                // their own codes.
                OptionMenu.init((byte) -10);
                OptionMenu.hide();
                elapsedTicks = 0;
                // Only this tutorial step sets isFeedbackShown, in addition to preparing menu code
                // -10.
                isFeedbackShown = true;
                break;

            case 166:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_HOW_SELECT_A_BASE");
                elapsedTicks = 0;
                break;

            case 167:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_NEXT_BASE_BUTTON");
                elapsedTicks = 0;
                break;

            case 168:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_PLACE_FOCUS");
                OptionMenu.init((byte) -2);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 169:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_HOW_OPEN_STATUS_SCREEN");
                elapsedTicks = 0;
                break;

            case 170:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_STATUS_SCREEN_BLINKING_TERRITORIES");
                elapsedTicks = 0;
                break;

            case 171:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_STATUS_SCREEN_MAP_SHORTCUT");
                elapsedTicks = 0;
                break;

            case 172:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONTINENT_DISTRIBUTION");
                elapsedTicks = 0;
                break;

            case 173:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_FIRST_ROUND_CONTINENT_DISTRIBUTION");
                elapsedTicks = 0;
                break;

            case 174:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_1");
                elapsedTicks = 0;
                break;

            case 175:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_2");
                elapsedTicks = 0;
                break;

            case 176:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_BATTLE_SKIP_BUTTON");
                elapsedTicks = 0;
                break;

            case 177:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FOCUS");
                // The three confirm-battle tutorial steps, 177 to 179, all use menu code -4.
                OptionMenu.init((byte) -4);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 178:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_1");
                OptionMenu.init((byte) -4);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 179:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_2");
                OptionMenu.init((byte) -4);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 180:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_OCCUPY_TERRITORY_POPUP_FOCUS");
                elapsedTicks = 0;
                break;

            case 181:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_OCCUPY_TERRITORY_AUTO");
                elapsedTicks = 0;
                break;

            case 182:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_MOVE_LIMIT_POPUP_SHOW_DISABLED");
                elapsedTicks = 0;
                break;

            case 183:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_MOVE_LIMIT_POPUP_FOCUS");
                OptionMenu.init((byte) -6);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 184:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARD_RECEIVED_SHOW_DISABLED");
                // Card-received steps 184 and 185 share menu code -7; the card-exchange steps 189
                // to 191 later share -9.
                OptionMenu.init((byte) -7);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 185:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARD_RECEIVED_FULLSCREEN_IMAGE");
                OptionMenu.init((byte) -7);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 186:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ROUND_FINISH");
                elapsedTicks = 0;
                break;

            case 187:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ENEMY_SUMMARY_SHOW_DISABLED");
                elapsedTicks = 0;
                break;

            case 188:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                elapsedTicks = 0;
                break;

            case 189:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_SHOW_DISABLED");
                OptionMenu.init((byte) -9);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 190:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARDS_EXCHANGE_FULLSCREEN_IMAGE");
                OptionMenu.init((byte) -9);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 191:
                logMessage(0, "setupStateAfterAnimationDone::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_FOCUS");
                OptionMenu.init((byte) -9);
                OptionMenu.hide();
                elapsedTicks = 0;
                break;

            case 195:
                logMessage(0, "setupStateAfterAnimationDone::ST_SAVE_GAME");

                // The save-game state resets elapsedTicks as the tutorial steps do.
                elapsedTicks = 0;
                break;

            case 196:
                logMessage(0, "setupStateAfterAnimationDone::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                break;

            case 198:
                logMessage(0, "setupStateAfterAnimationDone::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                break;

            case 199:
                logMessage(0, "setupStateAfterAnimationDone::ST_GAME_END_SUMMARY");
                break;

            case 200:
                logMessage(0, "setupStateAfterAnimationDone::ST_GAME_OVER_SUMMARY");
                break;

            // Unknown or unlisted codes are ignored without logging.
            default:
                break;
        }
    }

    // Moves the source and target banners toward each other's position
    private static void swapTerritoryPositions() {
        // Both origins are read before either unit is changed, so the second setState call gets
        // the first unit's original position and not an updated one.
        int sourceX = territories.units[sourceIndex].originX,
                sourceY = territories.units[sourceIndex].originY;
        int targetX = territories.units[targetIndex].originX,
                targetY = territories.units[targetIndex].originY;

        // When the selection is shown, each unit is sent to the other's origin. For example, with
        // source at (50, 80) and target at (120, 60), the source goes to (120, 60) and the target
        // to (50, 80).
        if (!isSelectionVisible()) {
            // With the selection hidden, the two unit targets are rebuilt from offsets of 10. With
            // the same numbers, sourceX becomes 120 - 10 = 110 and is handed to the target unit,
            // which ends at (110, 60).
            sourceX = territories.units[targetIndex].originX - 10;
            sourceY = territories.units[targetIndex].originY;

            // This one is handed to the source unit: 50 + 10 = 60, so the source unit ends at (60,
            // 80), 10 to the right of its own origin.
            targetX = territories.units[sourceIndex].originX + 10;
            targetY = territories.units[sourceIndex].originY;
        }

        // Both units enter state 7 with the swapped coordinates. The source gets the target's
        // position (or its own origin shifted right) and the target gets the source's position (or
        // its own origin shifted left).
        territories.units[sourceIndex].setState(7, targetX, targetY);
        territories.units[targetIndex].setState(7, sourceX, sourceY);
    }

}
