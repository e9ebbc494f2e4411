/**
 * Holds the game's shared static state and turns a numeric HUD state code into a complete HUD
 * setup. setHudState is the single entry point. While actionBusy is set, it applies one fixed,
 * input-free layout no matter which state was asked for. Otherwise a switch on the code does the
 * work: it writes label strings from readString ids into HudPanel.pendingTopLabel and
 * pendingBottomLabel, picks a panel mode, input state and slot states (or a target rect for
 * tutorial states), and resets HudPanel.hudCounter. Several branches read other static fields at
 * call time, so actionCode, targetIndex, selectedSlot, cardTraded and compactLabels must be set
 * before the matching state is entered.
 */
public class GameEngine implements Saveable {

    // Static state variables
    public static boolean active;
    public static int deactTimer;
    /**
     * Result code read by setHudState only for the warning state 103 and the alert states 104/197.
     * State 103 gives a bottom label for -17 through -6, and 104/197 give one for -1, -3, -4, -5
     * and -18. Any other value gives an empty bottom label. It is read at the moment of the call,
     * so it must be assigned first.
     */
    public static int actionCode;
    public static Sprite bgSprite;
    /**
     * Read when state 153 is entered with a selectable territory. The value -1 selects one bottom
     * label and any other value selects a different one.
     */
    public static int selectedSlot;
    /**
     * When true, setHudState ignores its argument and applies panel mode (1, 0), input state 0,
     * all four slot states 0x1 and hudCounter 0. The requested state is not stored, so it has to
     * be set again after this flag is cleared.
     */
    public static boolean actionBusy;
    /**
     * Starts false. State 159 shows its alert-style labels and panel mode (1, 4) only when this is
     * true and isSelectedCleared() also returns true.
     */
    public static boolean cardTraded = false;
    public static int animTimer;
    /**
     * Index into Config.targetNames, read only when state 130 is entered. It must lie within that
     * array, otherwise the lookup throws ArrayIndexOutOfBoundsException before any label is
     * written.
     */
    public static int targetIndex;
    public static int cursorDx;
    public static int cursorDy;
    /**
     * Reassigned to a new one-element array every time state 153 is entered with a selectable
     * territory. The previous array is replaced rather than reused, and the other branch of 153
     * leaves it untouched.
     */
    public static Sprite2[] counterSprites;
    /**
     * Decides which of two strings is passed to replaceAll for the "%1s" token in tutorial states
     * 176 and 182. True uses string id 570360084 and false uses 570360123.
     */
    public static boolean compactLabels;

    // Configures the HUD labels, panel mode, softkey slots and input mode for the given state.
    public static void setHudState(int hudState) {
        // This check comes before the switch, so it overrides every hudState value, including
        // tutorial and loading states. The locked layout never sets labels, so labels pending from
        // an earlier state remain in HudPanel.
        if (actionBusy) {
            HudPanel.setMode(1, 0);
            setInputState(0);
            HudPanel.setSlotStates(1, 1, 1, 1, false);
            HudPanel.hudCounter = 0;
        } else {
            // Each case writes only the HUD parts it names, and anything it skips keeps the value
            // the previous state left. Codes with no case, such as 139 or anything below 100 or
            // above 200, fall through the switch and change nothing at all, not even hudCounter.
            switch (hudState) {
                // Loading state 100 only sets input state 0 and clears hudCounter. Panel mode,
                // slot states and labels stay as the previous state left them.
                case 100:
                    logMessage(1, "setupHudState::ST_LOADING");
                    setInputState(0);
                    HudPanel.hudCounter = 0;
                    break;
                case 101:
                    logMessage(1, "setupHudState::ST_TURN_FEEDBACK");
                    // In every case of this switch, an input state that includes the 0x8 bit (0x8,
                    // 0x9, 0x18) comes with a first slot state of 0x2. One that includes 0x10
                    // (0x10, 0x18) comes with a fourth slot state of 0x2. Cases with input 0 that
                    // set slots use 0x1 for all four. New states should follow the same pairing.
                    setInputState(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;

                // State 102 gets exactly the same input, mode, slots and hudCounter as 101; only
                // the log text differs.
                case 102:
                    logMessage(1, "setupHudState::ST_PHASE_FEEDBACK");
                    setInputState(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 103:
                    logMessage(1, "setupHudState::ST_WARNING_FEEDBACK");
                    // The top label is the same for every warning, and only the bottom label
                    // varies with actionCode.
                    HudPanel.pendingTopLabel = readString(570360258);
                    // Java matches case labels by value, so this default, placed in the middle,
                    // still catches only codes with no label of their own. For example, actionCode
                    // -13 skips the default and reads id 570360224, while 0 or -20 give "". Codes
                    // -16, -12, -8 and -7 all share id 570360392, and -6 gives the same empty
                    // string as the default.
                    switch (actionCode) {
                        case -17:
                            HudPanel.pendingBottomLabel = readString(570360343);
                            break;
                        case -16:
                        case -12:
                            HudPanel.pendingBottomLabel = readString(570360392);
                            break;
                        case -15:
                            HudPanel.pendingBottomLabel = readString(570360073);
                            break;
                        case -14:
                            HudPanel.pendingBottomLabel = readString(570360085);
                            break;
                        default:
                            HudPanel.pendingBottomLabel = "";
                            break;
                        case -13:
                            HudPanel.pendingBottomLabel = readString(570360224);
                            break;
                        case -11:
                            HudPanel.pendingBottomLabel = readString(570360287);
                            break;
                        case -10:
                            HudPanel.pendingBottomLabel = readString(570360335);
                            break;
                        case -9:
                            HudPanel.pendingBottomLabel = readString(570360096);
                            break;
                        case -8:
                        case -7:
                            HudPanel.pendingBottomLabel = readString(570360392);
                            break;
                        case -6:
                            HudPanel.pendingBottomLabel = "";
                            break;
                    }
                    // Unlike nearly every other configured state, 103 does not reset hudCounter,
                    // so the counter keeps the previous state's value.
                    HudPanel.setMode(0x0, 3);
                    setInputState(0x8);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    break;
                case 104:
                // Codes 104 and 197 share all label and input logic and differ only in the panel
                // mode picked below.
                case 197:
                    logMessage(1, "setupHudState::ST_ALERT_FEEDBACK");
                    HudPanel.pendingTopLabel = readString(570360385);
                    // Only -3, -4, -1, -5 and -18 produce a bottom label here. The codes handled
                    // by state 103, such as -10, give an empty bottom label in this state.
                    if (actionCode == -3) {
                        HudPanel.pendingBottomLabel = readString(570360253);
                    } else if (actionCode == -4) {
                        HudPanel.pendingBottomLabel = readString(570360416);
                    } else if (actionCode == -1) {
                        HudPanel.pendingBottomLabel = readString(570360403);
                    } else if (actionCode == -5) {
                        HudPanel.pendingBottomLabel = readString(570360407);
                    } else if (actionCode == -18) {
                        HudPanel.pendingBottomLabel = readString(570360111);
                    } else {
                        HudPanel.pendingBottomLabel = "";
                    }
                    // 0xc5 equals 197, so the alias code 197 gets panel mode (1, 7) and code 104
                    // gets (1, 4).
                    if (hudState == 0xc5) {
                        HudPanel.setMode(1, 7);
                    } else {
                        HudPanel.setMode(1, 4);
                    }
                    // Only actionCode -5 gets the narrower input state 0x8 and a fourth slot state
                    // of 0x1. For example, actionCode -3 gives input 0x18 and slot states (2, 1,
                    // 1, 2).
                    if (actionCode == -5) {
                        setInputState(0x8);
                        HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    } else {
                        setInputState(0x18);
                        HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    }
                    HudPanel.hudCounter = 0;
                    break;
                case 105:
                    logMessage(1, "setupHudState::ST_ARMIES_RECEIVED_SUMMARY");
                    setInputState(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Same as 105, with input state 0x9 in place of 0x8.
                case 106:
                    logMessage(1, "setupHudState::ST_ARMIES_RECEIVED_BONUS_SUMMARY");
                    setInputState(0x9);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 107:
                    // Battle source selection sets hudCounter to 1. The same holds for the other
                    // territory-selection states 118, 120, 142, 146, 147, 149 and 150, while every
                    // other configured state here sets 0 or leaves it alone.
                    logMessage(1, "setupHudState::ST_BATTLE_SELECT_SOURCE");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360290);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 1;
                    break;
                // Uses the same top label, input state and slot states as 107, but a different
                // bottom label, panel mode 3 instead of 1, and hudCounter 0.
                case 108:
                    logMessage(1, "setupHudState::ST_BATTLE_SELECT_DEST");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360351);
                    HudPanel.setMode(0x3, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Battle confirmation uses panel mode 5 with second argument 0 and an input state
                // that includes 0x8, so the first slot state is 0x2.
                case 109:
                    logMessage(1, "setupHudState::ST_CONFIRM_BATTLE");
                    setInputState(0x8);
                    HudPanel.setMode(0x5, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 110 and 111 get identical settings, input 0 with mode (5, 5). State 112
                // below differs only in the second mode argument.
                case 110:
                    logMessage(1, "setupHudState::ST_BATTLE_DICE_ROLL");
                    setInputState(0x0);
                    HudPanel.setMode(0x5, 0x5);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 111:
                    logMessage(1, "setupHudState::ST_BATTLE_RESULT");
                    setInputState(0x0);
                    HudPanel.setMode(0x5, 0x5);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 112:
                    logMessage(1, "setupHudState::ST_BATTLE_RESULT_VISUAL");
                    setInputState(0x0);
                    HudPanel.setMode(0x5, 0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 113 keeps panel mode (5, 0) from 112 but sets input 0x8, and so first slot
                // state 0x2.
                case 113:
                    logMessage(1, "setupHudState::ST_BATTLE_TRY_AGAIN");
                    setInputState(0x8);
                    HudPanel.setMode(0x5, 0x0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 114 is the only non-AI state that uses panel mode 7 as its first argument.
                case 114:
                    logMessage(1, "setupHudState::ST_MOVE_OCCUPATION_SELECT_NUM");
                    setInputState(0x8);
                    HudPanel.setMode(0x7, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 115 and 116 are identical, and 123 and 124 below repeat the same input 0,
                // mode (6, 0) and all-0x1 slot settings.
                case 115:
                    logMessage(1, "setupHudState::ST_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    setInputState(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 116:
                    logMessage(1, "setupHudState::ST_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    setInputState(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 117 only logs. Input state, panel mode, slots, labels and hudCounter all
                // stay as the previous state set them.
                case 117:
                    logMessage(1, "setupHudState::ST_WAIT_ANIMATION_TO_CHANGE_STATE");
                    break;
                // The input state here lacks 0x10, so the fourth slot state stays 0x1, unlike the
                // battle and movement source selections, which use 0x18 and 0x2.
                case 118:
                    logMessage(1, "setupHudState::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY");
                    setInputState(0x8);
                    HudPanel.pendingTopLabel = readString(570360164);
                    HudPanel.pendingBottomLabel = readString(570360423);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                // The confirm step uses panel mode 2 with no label change, so the labels written
                // by 118 stay pending.
                case 119:
                    logMessage(1, "setupHudState::ST_DISTRIBUTE_UNITS_CONFIRM");
                    setInputState(0x8);
                    HudPanel.setMode(0x2, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Follows the layout of 107 (input 0x18, all slots 0x2, hudCounter 1) with the
                // movement label ids.
                case 120:
                    logMessage(1, "setupHudState::ST_MOVE_UNITS_SELECT_SOURCE");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360190);
                    HudPanel.pendingBottomLabel = readString(570360382);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 1;
                    break;
                // Follows 108 for movement. Panel mode 4 takes the place of 3, and hudCounter goes
                // back to 0.
                case 121:
                    logMessage(1, "setupHudState::ST_MOVE_UNITS_SELECT_DEST");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360190);
                    HudPanel.pendingBottomLabel = readString(570360114);
                    HudPanel.setMode(0x4, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Movement confirmation reuses panel mode (6, 0), which the army remove and add
                // states also use.
                case 122:
                    logMessage(1, "setupHudState::ST_MOVE_UNITS_CONFIRMATION");
                    setInputState(0x8);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 123:
                    logMessage(1, "setupHudState::ST_MOVE_UNITS_ARMY_REMOVE_SOURCE");
                    setInputState(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 124:
                    logMessage(1, "setupHudState::ST_MOVE_UNITS_ARMY_ADD_DEST");
                    setInputState(0x0);
                    HudPanel.setMode(0x6, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 125 and 126 get exactly the same settings as 101 and 102.
                case 125:
                    logMessage(1, "setupHudState::ST_RECEIVED_CARD");
                    setInputState(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 126:
                    logMessage(1, "setupHudState::ST_EXCHANGE_CARD");
                    setInputState(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // AI states 127 through 137 share one label pair, input 0x18 and slot states (2,
                // 1, 1, 2), and differ only in panel mode. The labels are written again on each
                // entry, so an earlier state's labels never carry over.
                case 127:
                    logMessage(1, "setupHudState::ST_AI_EXCHANGE_CARD");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 128:
                    logMessage(1, "setupHudState::ST_AI_DISTRIBUTE_UNITS");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 129:
                    logMessage(1, "setupHudState::ST_AI_BATTLE_SELECT_SOURCE");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x3, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 130:
                    logMessage(1, "setupHudState::ST_AI_BATTLE_SELECT_DEST");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x5, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    // State 130 is the only AI state that also sets HudPanel.lastLabel.
                    // Config.targetNames at targetIndex supplies the id that readString turns into
                    // that label.
                    HudPanel.lastLabel = readString(Config.targetNames[targetIndex]);
                    HudPanel.hudCounter = 0;
                    break;
                case 131:
                    logMessage(1, "setupHudState::ST_AI_BATTLE_RESULT");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x5, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 132:
                    logMessage(1, "setupHudState::ST_AI_BATTLE_RESULT_VISUAL");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x5, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 133:
                    logMessage(1, "setupHudState::ST_AI_MOVE_OCCUPATION_SELECT_NUM");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x7, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 134:
                    logMessage(1, "setupHudState::ST_AI_MOVE_OCCUPATION_ARMY_REMOVE_SOURCE");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x6, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 135:
                    logMessage(1, "setupHudState::ST_AI_MOVE_OCCUPATION_ARMY_ADD_DEST");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x6, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 136 uses panel mode (6, 2), the same as 134 and 135.
                case 136:
                    logMessage(1, "setupHudState::ST_AI_MOVE_UNITS_SELECT_SOURCE");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x6, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 137:
                    logMessage(1, "setupHudState::ST_AI_RECEIVED_CARD");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // The summary uses slot states (2, 0, 0, 2) and panel mode (1, 7). State 196 uses
                // the same layout with a different top label.
                case 138:
                    logMessage(1, "setupHudState::ST_AI_TURN_SUMMARY");
                    setInputState(0x18);
                    HudPanel.pendingTopLabel = readString(570360311);
                    HudPanel.pendingBottomLabel = readString(570360170);
                    HudPanel.setMode(1, 7);
                    HudPanel.setSlotStates(0x2, 0x0, 0x0, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 140 does not touch labels, mode or slots directly. It calls applyInput(1,
                // true) and then clears hudCounter.
                case 140:
                    logMessage(1, "setupHudState::ST_SHOW_OBJECTIVE");
                    applyInput(1, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Same as 140 but with applyInput(2, true), and it writes no log line.
                case 141:
                    applyInput(2, true);
                    HudPanel.hudCounter = 0;
                    break;
                // Matches 118 in input, mode, slots and hudCounter 1, with a different top label
                // id.
                case 142:
                    logMessage(1, "setupHudState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_SELECT");
                    setInputState(0x8);
                    HudPanel.pendingTopLabel = readString(570360115);
                    HudPanel.pendingBottomLabel = readString(570360423);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                case 143:
                    logMessage(1, "setupHudState::ST_FIRST_ROUND_DISTRIBUTE_UNITS_CONFIRM");
                    setInputState(0x8);
                    HudPanel.setMode(0x2, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // The AI placement shows labels but sets input 0 and all slots 0x1, unlike the
                // other AI states, which use 0x18.
                case 144:
                    logMessage(1, "setupHudState::ST_AI_FIRST_ROUND_DISTRIBUTE_UNITS");
                    setInputState(0x0);
                    HudPanel.pendingTopLabel = readString(570360125);
                    HudPanel.pendingBottomLabel = readString(570360429);
                    HudPanel.setMode(0x1, 0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Uses panel mode (5, 0), as the battle confirmation does.
                case 145:
                    logMessage(1, "setupHudState::ST_PLAYER_UNDER_ATTACK_FEEDBACK");
                    setInputState(0x8);
                    HudPanel.setMode(0x5, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Codes 146 and 149 share 118's labels and hudCounter 1, but their slot states are
                // (2, 1, 1, 1) instead of (2, 2, 2, 1).
                case 149:
                case 146:
                    setInputState(0x8);
                    HudPanel.pendingTopLabel = readString(570360164);
                    HudPanel.pendingBottomLabel = readString(570360423);
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                case 150:
                case 147:
                    logMessage(1, "setupHudState::ST_DISTRIBUTE_UNITS_SELECT_TERRITORY_FROM_CONTINENT");
                    setInputState(0x8);
                    HudPanel.pendingTopLabel = readString(570360164);
                    // The bottom label is two readString results joined by one space. The second
                    // id comes from Config.gameStageNames at GameState.getInstance().stance, so
                    // that stance must be a valid index of the array.
                    HudPanel.pendingBottomLabel = new StringBuffer().append(readString(570360218)).append(" ").append(readString(Config.gameStageNames[GameState.getInstance().stance])).toString();
                    HudPanel.setMode(0x1, 2);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x1, true);
                    HudPanel.hudCounter = 1;
                    break;
                // Codes 148 and 151 repeat the confirm layout of 119 and 143 and leave the labels
                // from 147 or 150 pending.
                case 148:
                case 151:
                    logMessage(1, "setupHudState::ST_DISTRIBUTE_UNITS_FROM_CONTINET_CONFIRM");
                    setInputState(0x8);
                    HudPanel.setMode(0x2, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 152:
                    logMessage(1, "setupHudState::ST_FIRST_CAMPAIGN");
                    setInputState(0x8);
                    HudPanel.setMode(0x1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 153:
                    logMessage(1, "setupHudState::ST_GAME_END_MESSAGE");
                    setInputState(0x8);
                    HudPanel.pendingTopLabel = readString(570360404);
                    // When isTerritorySelectable() is true, the bottom label depends on
                    // selectedSlot, and counterSprites is rebuilt as one Sprite2 from resource
                    // 570556980. Otherwise only a third bottom label is written, and
                    // counterSprites keeps its old contents.
                    if (isTerritorySelectable()) {
                        if (selectedSlot == -1) {
                            HudPanel.pendingBottomLabel = readString(570360312);
                        } else {
                            HudPanel.pendingBottomLabel = readString(570360284);
                        }
                        counterSprites = new Sprite2[1];
                        counterSprites[0] = new Sprite2(readResource(570556980));
                    } else {
                        HudPanel.pendingBottomLabel = readString(570360355);
                    }
                    HudPanel.setMode(0x1, 0x4);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Shares the top label and panel mode (1, 4) with 153, but always uses one fixed
                // bottom label and builds no sprites.
                case 154:
                    logMessage(1, "setupHudState::ST_GAME_OVER_MESSAGE");
                    setInputState(0x8);
                    HudPanel.pendingTopLabel = readString(570360404);
                    HudPanel.pendingBottomLabel = readString(570360135);
                    HudPanel.setMode(0x1, 0x4);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 155, 156 and 157 only set input 0 and clear hudCounter, like 100 but
                // without logging.
                case 155:
                    setInputState(0x0);
                    HudPanel.hudCounter = 0;
                    break;
                case 156:
                    setInputState(0x0);
                    HudPanel.hudCounter = 0;
                    break;
                case 157:
                    setInputState(0x0);
                    HudPanel.hudCounter = 0;
                    break;
                // State 158 adds all-0x1 slot states to the 155 pattern and leaves the panel mode
                // unchanged.
                case 158:
                    setInputState(0x0);
                    HudPanel.hudCounter = 0;
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    break;
                case 159:
                    // isSelectedCleared() is always called first, and cardTraded is consulted only
                    // when it returns true. If either is false, no labels are written and the
                    // panel goes to mode (1, 0), so labels pending from earlier stay in HudPanel.
                    if (isSelectedCleared() && cardTraded) {
                        HudPanel.pendingTopLabel = readString(570360385);
                        HudPanel.pendingBottomLabel = readString(570360307);
                        HudPanel.setMode(0x1, 0x4);
                    } else {
                        HudPanel.setMode(0x1, 0);
                    }
                    setInputState(0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // State 160 gets exactly the same settings as 105.
                case 160:
                    logMessage(1, "setupHudState::ST_FIRST_ARMIES_RECEIVED_SUMMARY");
                    setInputState(0x8);
                    HudPanel.setMode(0x1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // States 161 and 162 set the panel mode before the input state and differ only in
                // the first mode argument, 1 versus 6.
                case 161:
                    HudPanel.setMode(0x1, 0);
                    setInputState(0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 162:
                    HudPanel.setMode(0x6, 0);
                    setInputState(0x0);
                    HudPanel.setSlotStates(0x1, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Repeats 108's labels, input and slot states with hudCounter 0, but uses panel
                // mode 5 instead of 3.
                case 163:
                    logMessage(1, "setupHudState::ST_BATTLE_CLOSE_DESTINATION_COUNTRY");
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360351);
                    HudPanel.setMode(0x5, 2);
                    setInputState(0x18);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.hudCounter = 0;
                    break;
                case 164:
                    logMessage(1, "setupHudState::ST_TUTORIAL_WELCOME");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360233);
                    HudPanel.setMode(0x0, 0x6);
                    // Tutorial states 164 to 192 use input state 0xc0 and call setTargetRect
                    // instead of setSlotStates. Most use panel mode (0, 6) with target rect (0, 0,
                    // 0, 0, 2, 2, false), and the exceptions are noted at each one.
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 165:
                    logMessage(1, "setupHudState::ST_TUTORIAL_ARMY_RECEIVED_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360346);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 166:
                    logMessage(1, "setupHudState::ST_TUTORIAL_HOW_SELECT_A_BASE");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360337);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    // Differs from the common tutorial target rect only in its last argument,
                    // true.
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, true);
                    HudPanel.hudCounter = 0;
                    break;
                case 167:
                    logMessage(1, "setupHudState::ST_TUTORIAL_NEXT_BASE_BUTTON");
                    setInputState(0xc0);
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360383);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    // Differs from the common tutorial target rect only in its second argument, 1.
                    HudPanel.setTargetRect(0, 1, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 168:
                    logMessage(1, "setupHudState::ST_TUTORIAL_PLACE_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360390);
                    // Panel mode (2, 6) instead of (0, 6). State 169 uses the same.
                    HudPanel.setMode(0x2, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 169:
                    logMessage(1, "setupHudState::ST_TUTORIAL_HOW_OPEN_STATUS_SCREEN");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360378);
                    HudPanel.setMode(0x2, 0x6);
                    setInputState(0xc0);
                    // Differs from the common tutorial target rect only in its third argument, 1.
                    HudPanel.setTargetRect(0, 0, 1, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 170:
                    logMessage(1, "setupHudState::ST_TUTORIAL_STATUS_SCREEN_BLINKING_TERRITORIES");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360438);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 171:
                    logMessage(1, "setupHudState::ST_TUTORIAL_STATUS_SCREEN_MAP_SHORTCUT");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360177);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 172:
                // Codes 172 and 173 produce the same labels and layout.
                case 173:
                    logMessage(1, "setupHudState::ST_TUTORIAL_CONTINENT_DISTRIBUTION");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360277);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 174:
                    logMessage(1, "setupHudState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_1");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360183);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 175:
                    logMessage(1, "setupHudState::ST_TUTORIAL_BATTLE_FULLSCREEN_IMAGE_2");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360182);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 176:
                    logMessage(1, "setupHudState::ST_TUTORIAL_BATTLE_SKIP_BUTTON");
                    HudPanel.pendingTopLabel = readString(570360209);
                    // The bottom label is a template string passed to replaceAll with the token
                    // "%1s" and a second string, chosen by compactLabels. For example, with
                    // compactLabels true the second string comes from id 570360084.
                    String defaultSkipString = readString(570360198);
                    if (compactLabels) {
                        defaultSkipString = replaceAll(defaultSkipString, "%1s", readString(570360084));
                    } else {
                        defaultSkipString = replaceAll(defaultSkipString, "%1s", readString(570360123));
                    }
                    HudPanel.pendingBottomLabel = defaultSkipString;
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 177:
                    logMessage(1, "setupHudState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360358);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 178:
                    logMessage(1, "setupHudState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_1");
                    setInputState(0xc0);
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360349);
                    HudPanel.setMode(0x0, 0x6);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 179:
                    logMessage(1, "setupHudState::ST_TUTORIAL_CONFIRM_BATTLE_POPUP_FULLSCREEN_IMAGE_2");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360151);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 180:
                    logMessage(1, "setupHudState::ST_TUTORIAL_OCCUPY_TERRITORY_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360252);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 181:
                    logMessage(1, "setupHudState::ST_TUTORIAL_OCCUPY_TERRITORY_AUTO");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360323);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 182:
                    logMessage(1, "setupHudState::ST_TUTORIAL_MOVE_LIMIT_POPUP_SHOW_DISABLED");
                    HudPanel.pendingTopLabel = readString(570360209);
                    // Builds its label the same way as 176, from a different template id, with the
                    // same compactLabels choice of replacement string.
                    String defaultOkString = readString(570360425);
                    if (compactLabels) {
                        defaultOkString = replaceAll(defaultOkString, "%1s", readString(570360084));
                    } else {
                        defaultOkString = replaceAll(defaultOkString, "%1s", readString(570360123));
                    }
                    HudPanel.pendingBottomLabel = defaultOkString;
                    setInputState(0xc0);
                    HudPanel.setMode(0x0, 0x6);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 183:
                    logMessage(1, "setupHudState::ST_TUTORIAL_MOVE_LIMIT_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360371);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 184:
                    logMessage(1, "setupHudState::ST_TUTORIAL_CARD_RECEIVED_SHOW_DISABLED");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360086);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 185:
                    logMessage(1, "setupHudState::ST_TUTORIAL_CARD_RECEIVED_FULLSCREEN_IMAGE");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360443);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 186:
                    logMessage(1, "setupHudState::ST_TUTORIAL_ROUND_FINISH");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360173);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 187:
                    logMessage(1, "newState::ST_TUTORIAL_ENEMY_SUMMARY_SHOW_DISABLED");
                    // State 187 writes no labels and uses panel mode (0, 0). It still applies the
                    // tutorial input state and target rect.
                    HudPanel.setMode(0x0, 0x0);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 188:
                    logMessage(1, "newState::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360144);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 189:
                    logMessage(1, "newState::ST_TUTORIAL_ENEMY_SUMMARY_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360154);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 190:
                    logMessage(1, "newState::ST_TUTORIAL_CARDS_EXCHANGE_FULLSCREEN_IMAGE");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360136);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 191:
                    logMessage(1, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_FOCUS");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360446);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 192:
                    logMessage(1, "newState::ST_TUTORIAL_CARDS_EXCHANGE_POPUP_OBLIGATORY");
                    HudPanel.pendingTopLabel = readString(570360209);
                    HudPanel.pendingBottomLabel = readString(570360357);
                    HudPanel.setMode(0x0, 0x6);
                    setInputState(0xc0);
                    HudPanel.setTargetRect(0, 0, 0, 0, 2, 2, false);
                    HudPanel.hudCounter = 0;
                    break;
                // Codes 193 and 194 only call HudPanel.setLayoutMode(0). Input state, slots,
                // labels and hudCounter are left as they were.
                case 193:
                    HudPanel.setLayoutMode(0);
                    break;
                case 194:
                    HudPanel.setLayoutMode(0);
                    break;
                case 195:
                    logMessage(1, "setupHudState::ST_SAVE_GAME");
                    // State 195 gets exactly the same settings as 101.
                    setInputState(0x8);
                    HudPanel.setMode(1, 0);
                    HudPanel.setSlotStates(0x2, 0x1, 0x1, 0x1, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 196:
                    logMessage(1, "setupHudState::ST_HUMAN_TURN_SUMMARY_MULTIPLAYER");
                    setInputState(0x18);
                    // Uses the same input, mode (1, 7) and slot states (2, 0, 0, 2) as the AI turn
                    // summary 138, with a different top label id.
                    HudPanel.pendingTopLabel = readString(570360118);
                    HudPanel.pendingBottomLabel = readString(570360170);
                    HudPanel.setMode(1, 7);
                    HudPanel.setSlotStates(0x2, 0x0, 0x0, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
                case 198:
                    logMessage(1, "setupHudState::ST_MOVE_CLOSE_DESTINATION_COUNTRY");
                    HudPanel.pendingTopLabel = readString(570360190);
                    HudPanel.pendingBottomLabel = readString(570360382);
                    HudPanel.setMode(0x6, 2);
                    // Input state 0x18 with all four slots 0x2, the same as 163.
                    setInputState(0x18);
                    HudPanel.setSlotStates(0x2, 0x2, 0x2, 0x2, true);
                    HudPanel.pendingTopLabel = readString(570360286);
                    HudPanel.pendingBottomLabel = readString(570360351);
                    HudPanel.hudCounter = 0;
                    break;
                case 199:
                case 200:
                    // Codes 199 and 200 are the only states that use input 0x10 alone. The first
                    // slot state is 0x0 here, while the fourth stays 0x2.
                    setInputState(0x10);
                    HudPanel.pendingTopLabel = readString(570360244);
                    HudPanel.pendingBottomLabel = readString(570360361);
                    HudPanel.setMode(1, 7);
                    HudPanel.setSlotStates(0x0, 0x0, 0x0, 0x2, false);
                    HudPanel.hudCounter = 0;
                    break;
            }
        }
    }

}
