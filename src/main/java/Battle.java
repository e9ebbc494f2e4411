/*
 * Runs a short animated clash between two sides of up to three units each, with side 0 in slots
 * 0–2 and side 1 in slots 3–5. Slot i and slot i+3 form a lane. setup must run first: it allocates
 * the sprites and arrays and derives the layout and target anchors. spawnUnits rolls ranks,
 * precomputes scores and starts side 0 advancing. Each update call moves units through their
 * states, releases side 1 once the gauge fills, and, when every unit is idle or waiting, settles
 * each lane. render draws the result, and isComplete is polled until everything has settled plus a
 * pause.
 */
import javax.microedition.lcdui.Graphics;

public final class Battle {
	/**
	 * Row r lists the animation sequences a rank-r unit may use when closing in; ranks are 0–5, so
	 * every row is reachable.
	 */
	private static int[][] choices = { { 1 }, { 2, 7 }, { 3, 8 }, { 4 }, { 5 }, { 6, 9 } };

	private static Sprite[] units;
	private static Sprite[] bars;

	/**
	 * X position each unit stops at; -100 means not yet assigned.
	 */
	private static int[] targets;
	// per unit: 0 idle, 1 spawned, 2 advancing, 3 closing in, 4 waiting,
	// 5 attacking, 6 hit, 7 unopposed
	private static int[] states;
	/**
	 * Rolled strength 0–5 per spawned unit, -1 for an empty slot; within a lane the higher rank
	 * attacks.
	 */
	private static int[] ranks;
	/**
	 * Index 0 counts lanes where side 0's rank is not above side 1's, index 1 the rest;
	 * rollOutcome reuses it for a random tally.
	 */
	public static int[] scores;

	/**
	 * Sums update's ep after a spawn; reaching 500 starts side 1.
	 */
	private static int gauge;

	private static boolean active;
	private static long startTime;
	/**
	 * Set once all units have settled; isComplete then waits 1500 ms from startTime.
	 */
	private static boolean ready;
	private static boolean hardMode = false;
	private static boolean easyMode = false;

	/**
	 * After this, setup must run again, because the other methods dereference the nulled arrays.
	 */
	public static void release() {
		if (ConfigDataLoader.isLoaded()) {
			if (ConfigDataLoader.isVisible(1, 0)) {
				ConfigDataLoader.release(1, 0);
			}
			if (ConfigDataLoader.isVisible(1, 1)) {
				ConfigDataLoader.release(1, 1);
			}
		}
		units = null;
		bars = null;
		targets = null;
		states = null;
		ranks = null;
		scores = null;
		layout = null;
		anchors = null;
	}

	/**
	 * The arrays are allocated before resetStates, which writes into them.
	 */
	public static void setup(int x, int y, int length) {
		units = new Sprite[6];
		bars = new Sprite[3];
		targets = new int[6];
		states = new int[6];
		ranks = new int[6];
		scores = new int[2];

		ConfigDataLoader.prepare(1, 0);
		ConfigDataLoader.prepare(1, 1);
		for (int i = 0; i < 6; ++i) {
			if (sideOf(i) == 0) {
				units[i] = new Sprite(1, 0);
			} else {
				units[i] = new Sprite(1, 1);
			}
			targets[i] = -100;
			states[i] = 0;
			ranks[i] = -100;
		}

		for (int i = 0; i < 3; ++i) {
			bars[i] = new Sprite(1, 0);
		}

		layout = new int[6];
		anchors = new int[4];
		resetStates();

		// Slots 0 and 2 hold the starting x for sides 0 and 1, slots 1 and 5 feed the per-lane
		// spacing in setState, and slot 4 feeds the anchors.
		layout[0] = 0;
		layout[1] = x;
		layout[2] = y;
		layout[3] = x + length;
		layout[4] = y;
		layout[5] = length;

		// Unit 0 is put on sequence 0 before its bounds are computed.
		if (units[0].sequenceIndex != 0) {
			units[0].startSequence(0, true, 0);
		}
		units[0].computeBounds();

		// target ranges lie at fixed eighths of layout[4]
		int step = layout[4] / 8;
		// Example: layout[4] = 160 gives a step of 20, so side 0 targets fall in [40, 60] and side
		// 1 targets in [100, 120].
		anchors[1] = layout[0] + step * 3;
		anchors[3] = layout[0] + step * 5;
		anchors[0] = layout[0] + (step << 1);
		anchors[2] = layout[0] + step * 6;
	}

	private static int[] layout;
	private static int[] anchors;

	public static void resetStates() {
		for (int i = 0; i < 6; ++i) {
			targets[i] = -100;
			states[i] = 0;
			ranks[i] = -100;
		}
		active = false;
		startTime = -1;
		ready = false;
	}

	/**
	 * Called once per frame with elapsed time ep; does nothing until spawnUnits sets active.
	 */
	public static void update(int ep) {
		if (!active) {
			return;
		}

		for (int i = 0; i < 6; ++i) {
			if (states[i] != 0) {
				int unitX = units[i].offsetX;
				int dist = Math.abs(targets[i] - unitX);
				// Advancing covers 5 plus a fifth of the remaining distance, so it slows near the
				// end; it stops 6 short of the target. Example: x 0, target 100 moves to 25; once
				// the clamp to 94 applies, the unit switches to closing in.
				if (states[i] == 2) {
					if (sideOf(i) == 0) {
						int da_0 = targets[i] - 6;
						int da_1 = unitX + (5 + dist / 5);
						if (da_1 >= da_0) {
							da_1 = da_0;
							setState(i, 3);
						}
						units[i].offsetX = da_1;
					} else {
						int da_0 = targets[i] + 6;
						int da_1 = unitX - (5 + dist / 5);
						if (da_1 <= da_0) {
							da_1 = da_0;
							setState(i, 3);
						}
						units[i].offsetX = da_1;
					}
				} else if (states[i] == 3) {
					if (sideOf(i) == 0) {
						int da_0 = targets[i];
						int da_1 = unitX + 5;
						if (da_1 >= da_0) {
							da_1 = da_0;
							setState(i, 4);
						}
						units[i].offsetX = da_1;
					} else {
						int da_0 = targets[i];
						int da_1 = unitX - 5;
						if (da_1 <= da_0) {
							da_1 = da_0;
							setState(i, 4);
						}
						units[i].offsetX = da_1;
					}
				} else if (states[i] == 5) {
					int team = (i % 3);
					if (!(ready)) {
						bars[team].advance(100);
					}
				}

				units[i].advance(ep);
			}
		}

		// Side 1 is released only once, because the gauge then sticks at 500.
		if (gauge < 500) {
			gauge += ep;
			if (gauge >= 500) {
				gauge = 500;
				lockSide(1);
			}
		}
		// Lanes are settled only when all six units are idle or waiting, so both sides finish
		// their approach first.
		boolean allDead = false;
		if (active) {
			int countDead = 0;
			for (int j = 0; j < 6; ++j) {
				if (states[j] == 0 || states[j] == 4) {
					++countDead;
				}
			}
			allDead = (countDead == 6);
		}
		if (allDead && active) {
			for (int i = 0; i < 3; ++i) {
				int a = i;
				int c = i + 3;

				int a_1 = states[a];
				int b_0 = states[c];
				units[a].offsetX = targets[a];
				units[c].offsetX = targets[c];
				// A lane with one unit marks it unopposed; with two, the higher rank attacks and
				// the other is hit, and a tie makes side 1 the attacker.
				if (a_1 != 0 || b_0 != 0) {
					if (a_1 != 0 && b_0 == 0) {
						setState(a, 7);
					} else if (a_1 == 0 && b_0 != 0) {
						setState(c, 7);
					} else {
						if (ranks[a] > ranks[c]) {
							setState(a, 5);
							setState(c, 6);
						} else {
							setState(a, 6);
							setState(c, 5);
						}
					}
				}
			}
		}
	}

	/**
	 * Idle and just-spawned units are not drawn.
	 */
	public static void render(Graphics g) {
		if (!active) {
			return;
		}

		for (int i = 0; i < 6; ++i) {
			if (states[i] != 0 && states[i] != 1) {
				int offset = 0;
				int uy = units[i].offsetX;
				units[i].computeBounds();
				if (sideOf(i) == 0) {
					// A side 0 unit past the left panel's edge, less its bounds width, is drawn
					// shifted back so it does not overlap the panel; side 1 mirrors this against
					// the right panel.
					int range = ScreenInfo.getX(Images.leftPanel) - Sprite.boundsResult[4];
					if (uy > range) {
						offset = range - uy;
					}
				} else {
					int range = ScreenInfo.getX(Images.rightPanel) + Sprite.boundsResult[4];
					if (uy < range) {
						offset = range - uy;
					}
				}
				units[i].paint(g, offset, 0);
				// The effect bar is drawn only for attackers, with the same shift as the unit.
				if (states[i] == 5) {
					int team = (i % 3);
					bars[team].paint(g, offset, 0);
				}
			}
		}
	}

	/**
	 * par and opp are the unit counts for sides 0 and 1, capped at three by the loops. Hard mode
	 * fixes side 0 at rank 5 and gives side 1 ranks 0–4, so side 0 outranks side 1 in every lane.
	 * Easy mode sets every rank to 0.
	 */
	public static void spawnUnits(int par, int opp) {
		for (int i = 0; i < 3; ++i) {
			int teamA = i;
			if (i < par) {
				ranks[teamA] = Math.abs(CharSearch.random.nextInt()) % 6;

				if (hardMode) {
					ranks[teamA] = 5;
				} else if (easyMode) {
					ranks[teamA] = 0;
				}
				states[teamA] = 1;
			} else {
				ranks[teamA] = -1;
				states[teamA] = 0;
			}
		}

		for (int i = 0; i < 3; ++i) {
			int teamB = i + 3;
			if (i < opp) {
				ranks[teamB] = Math.abs(CharSearch.random.nextInt()) % 6;

				if (hardMode) {
					ranks[teamB] = Math.abs(CharSearch.random.nextInt()) % 5;
				} else if (easyMode) {
					ranks[teamB] = 0;
				}
				states[teamB] = 1;
			} else {
				ranks[teamB] = -1;
				states[teamB] = 0;
			}
		}

		// each side's ranks in descending order
		sortRange(ranks, 0, 2);
		// Spawned slots sit at the low indices with ranks of at least 0 and empty slots get -1, so
		// sorting keeps each rank aligned with a spawned state.
		sortRange(ranks, 3, 5);

		scores[0] = 0;
		scores[1] = 0;

		for (int i = 0; i < 3; ++i) {
			int a = i;
			int c = i + 3;
			if (states[a] != 0 && states[c] != 0) {
				if (ranks[a] <= ranks[c]) {
					++scores[0];
				} else {
					++scores[1];
				}
			}
		}

		// Only side 0 starts advancing here; side 1 waits for the gauge.
		lockSide(0);
		active = true;
		gauge = 0;
	}

	/**
	 * Plays random rounds until side 0 reaches par or side 1 reaches opp; each round gives side 1
	 * a point with a chance, in percent, of tierValues at the current step. Example: par 2 and opp
	 * 3 end at 2 to at most 2, or at most 1 to 3.
	 */
	public static void rollOutcome(int par, int opp) {
		scores[0] = 0;
		scores[1] = 0;

		while (scores[0] < par && scores[1] < opp) {
			if (Math.abs(CharSearch.random.nextInt()) % 100 < Placement.tierValues[GameState.getInstance().step]) {
				++scores[1];
			} else {
				++scores[0];
			}
		}
	}

	/**
	 * A unit counts as settled when idle, unopposed, hit, or attacking with its bar finished. When
	 * all six settle, the first call sets ready, stamps the time and returns false; later calls
	 * return true once 1500 ms have passed.
	 */
	public static boolean isComplete() {

		if (!active) {
			return false;
		}

    	int countDead = 0;

		if (!ready) {
			for (int j = 0; j < 6; ++j) {
				if (states[j] == 0) {
					++countDead;
				} else if (states[j] == 7) {
					++countDead;
				} else if (states[j] == 6) {
					++countDead;
				} else if (states[j] == 5 && bars[j % 3].isFinished()) {
					++countDead;
				}
			}
		}
		if (ready || countDead == 6) {
			if (!ready) {
				ready = true;
				startTime = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - startTime >= 1500L) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Starts advancing only the occupied slots of one side.
	 */
	private static void lockSide(int team) {
		int start = (team == 0) ? 0 : 3;
		int end = start + 3;

		for (int i = start; i < end; ++i) {
			if (states[i] != 0) {
				setState(i, 2);
			}
		}
	}

	/**
	 * Runs the side effects for the new state, then records it.
	 */
	private static void setState(int i, int state) {
		switch (state) {
			case 2: {
				int side = sideOf(i);
				int pos = i % 3;
				int startX;
				if (side == 0) {
					// The target is drawn at random, inclusive, between the side's two anchors;
					// side 1 counts down from anchors[2].
					int range = anchors[1] - anchors[0];
					int offset = Math.abs(CharSearch.random.nextInt()) % (range + 1);
					startX = layout[0];

					targets[i] = anchors[0] + offset;
					HudDrawer.typeIconId(GameState.getInstance().units.units[GameEngine.sourceIndex].typeIndex);
				} else {
					int range = anchors[2] - anchors[3];
					int offset = Math.abs(CharSearch.random.nextInt()) % (range + 1);
					startX = layout[2];

					targets[i] = anchors[2] - offset;
					HudDrawer.typeIconId(GameState.getInstance().units.units[GameEngine.targetIndex].typeIndex);
				}
				units[i].startSequence(0, true, 0);
				// Lanes are spaced a third of layout[5] apart and centred. Example: layout[1] 10
				// and layout[5] 90 give 25, 55 and 85.
				int stageX = layout[1] + (pos * (layout[5] / 3)) + (layout[5] / 6);
				units[i].setOffset(startX, stageX);
			}
				break;
			case 3: {
				// The unit's rank selects the row of choices; one entry is picked at random.
				int[] a = choices[ranks[i]];
				int pic = Math.abs(CharSearch.random.nextInt()) % a.length;
				units[i].startSequence(a[pic], true, 0);
			}
				break;
			case 5: {
				int team = (i % 3);
				// The lane's effect bar starts at the attacker's position.
				bars[team].startSequence(10, false, 0);
				bars[team].setOffset(units[i].offsetX, units[i].offsetY);
			}
				break;
			default:
				break;
		}

		states[i] = state;
	}

	private static final int sideOf(int num) {
		if (num < 3) {
			return 0;
		} else {
			return 1;
		}
	}

	private static void swap(int[] a, int i, int j) {
		int tmp = a[i];
		a[i] = a[j];
		a[j] = tmp;
	}

	// quicksort, larger values first
	private static void sortRange(int[] x, int from, int to) {
		// The middle element is the pivot and is parked at the end; elements greater than it are
		// moved to the front, and the pivot lands at i. The left part recurses while the loop
		// continues on the right part.
		while (to > from) {
			int[] a = x;
			int p = from;
			int r = to;
			int y = a[(p + r) >> 1];
			int i = p;

			swap(a, (p + r) >> 1, r);

			for (int k = p; k < r; ++k) {
				if (a[k] > y) {
					swap(a, i++, k);
				}
			}

			swap(a, i, r);

			int j = i;
			sortRange(x, from, j - 1);
			from = j + 1;
		}
	}

	/**
	 * The two modes exclude each other; clearMode turns both off.
	 */
	public static void setHardMode() {
		hardMode = true;
		easyMode = false;
	}

	public static void setEasyMode() {
		easyMode = true;
		hardMode = false;
	}

	public static void clearMode() {
		hardMode = false;
		easyMode = false;
	}

}
