/**
 * Wraps a GameTile array: tickAll advances every item by timeDelta, size reports 0 for a null
 * array, and setItem ignores bad indexes while giving a tile remaining 1 and a new color index.
 */
public final class PieceArray {

	public GameTile[] items;

	public PieceArray() {

	}

	public PieceArray(int size) {
		items = new GameTile[size];
	}

	public final void tickAll(int timeDelta) {
		int count = items.length;
		for (int i = 0; i < count; i++) {
			items[i].advance(timeDelta);
		}
	}

	public final int size() {
		if (items == null)
			return 0;
		return items.length;
	}

	public final void setItem(int idx, int counterIndex) {
		if (items == null || idx < 0 || idx >= items.length) return;
		items[idx].remaining = 1;
		items[idx].setColorIndex(counterIndex);
	}
}
