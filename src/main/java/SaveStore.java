import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * RMS record store management for save slots.
 * <p>
 * Each record store holds a single record (id 1). Store names follow
 * the pattern {@code "war_N"} where N is the save slot number.
 */
public final class SaveStore {

	/**
	 * Returns the record store name for the given save slot.
	 *
	 * @param page the save slot number
	 * @return e.g. "war_1", "war_2"
	 */
	private static String saveName(int page) {
		// Store name is "war_" followed by the page number, e.g. page 3 gives "war_3".
		return "war" + "_" + String.valueOf(page);
	}

	/**
	 * Deletes the record store for the given save slot.
	 * Silently ignores the request if the store does not exist.
	 *
	 * @param page the save slot number
	 */
	public static void deleteStore(int page) {
		try {
			RecordStore.deleteRecordStore(saveName(page));
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Checks whether a save store exists and holds records.
	 *
	 * @param page the save slot number
	 * @return {@code true} if the store exists and has at least one record
	 */
	public static boolean hasRecords(int page) {
		RecordStore store = null;
		int count = 0;

		try {
			store = RecordStore.openRecordStore(saveName(page), false);
			count = store.getNumRecords();
		} catch (Exception e) {
			// store does not exist or open failed
		}

		// Also runs after a failure; closeStore ignores null.
		closeStore(store);
		return count != 0;
	}

	/**
	 * Reads the save record for the given slot.
	 *
	 * @param page the save slot number
	 * @return the raw record byte array, or {@code null} if unavailable
	 */
	public static byte[] loadRecord(int page) {
		RecordStore store = null;
		byte[] data = null;

		try {
			store = RecordStore.openRecordStore(saveName(page), false);
			// Only record id 1 is read; any failure yields null.
			data = store.getRecord(1);
		} catch (Exception e) {
			// open/read failed
		}

		closeStore(store);
		return data;
	}

	/**
	 * Saves data to the save store for the given slot.
	 * Attempts {@code setRecord(1, ...)} first, falling back to
	 * {@code addRecord(...)} if the record does not exist yet.
	 *
	 * @param page the save slot number
	 * @param data the record bytes
	 * @return {@code true} if the save succeeded
	 */
	public static boolean saveRecord(int page, byte[] data) {
		boolean result = false;
		RecordStore store = null;
		String storeName = saveName(page);

		try {
			try {
				try {
					// Opening without create first; a failure means the store is missing, so it is
					// created.
					store = RecordStore.openRecordStore(storeName, false);
				} catch (Exception e) {
					closeStore(null);
					store = RecordStore.openRecordStore(storeName, true);
				}
				// Overwrites record 1; in a newly created store the record is missing and the
				// handler adds it.
				store.setRecord(1, data, 0, data.length);
				result = true;
			} catch (InvalidRecordIDException e) {
				// Inside the outer try, so a failure here still returns false.
				store.addRecord(data, 0, data.length);
				result = true;
			}
		} catch (Exception e) {
			// save failed
		}

		closeStore(store);
		return result;
	}

	private static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

}
