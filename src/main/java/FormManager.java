/*
 * Runs one of four form operations chosen by opcode. Opcode 0 builds a record from the bundle and
 * opens a GameEngine list scrolled to the stored item. Opcode 1 sets the menu area, opcode 2
 * paints the screen, and opcode 3 writes the last hit item's index back into the record.
 */
import javax.microedition.lcdui.Graphics;

public final class FormManager {
	private static int[] layoutInfo = {4, 0};

	public static Object[] dispatch(int opcode, Object[] bundle, Object[] state) {
		switch (opcode) {
			case 0: {
				// With layoutInfo[0] at 4 the record has 6 slots, so slot 5 holds bundle[2].
				Object[] info = new Object[2 + layoutInfo[0]];
				System.arraycopy(bundle, 0, info, 0, 2);
				info[5] = bundle[2];
				int[] counts = (int[])info[1];
				String[] options;
				String[] extras;
				// Labels are fetched only when counts[2] is negative; otherwise the list starts
				// with nulls.
				if (counts[2] < 0) {
					options = (String[])GameFlow.getFormLabels(0, info);
					extras = (String[])GameFlow.getFormLabels(1, info);
				} else {
					options = null;
					extras = null;
				}
				info[3] = options;
				info[4] = extras;
				GameEngine.startList(options, counts[1], extras == null ? null : extras[0], extras == null ? null : extras[1]);
				int selected = 0;
				// This is a linear search, so a missing item leaves selected equal to the list
				// length.
				while (selected < GameEngine.itemIndices.length && ((int[])info[1])[3] != GameEngine.itemIndices[selected]) {
					selected++;
				}
				GameEngine.scrollTo(selected);
				return info;
			}
			case 1:
				if (state != null) {
					state[2] = bundle[0];
				}
				GameEngine.setMenuArea(((int[])bundle[0])[0], ((int[])bundle[0])[1], ((int[])bundle[0])[2], ((int[])bundle[0])[3], ((int[])bundle[0])[4]);
				break;
			case 2:
				GameEngine.paintGameScreen((Graphics)bundle[0]);
				break;
			case 3:
				((int[])state[1])[3] = GameEngine.itemIndices[GameEngine.lastHit];
				break;
		}
		return state;
	}
}
