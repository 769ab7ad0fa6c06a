package unnamed;
import kotlin.jvm.internal.Intrinsics;

/**
 * Provides utility functions for managing values within an [OpenHashSet], including operations
 * such as compacting the set and retrieving values by key.
 */
public abstract class OpenHashSetUtil {
	/**
	 * Sentinel stored in values to mark a deleted slot; compared by identity, so no real value
	 * equals it.
	 */
	public static final Object REMOVED = new Object();

	/**
	 * Compacts the given [OpenHashSet] to remove any marked-for-deletion entries.
	 *
	 * @param dp The [OpenHashSet] to compact.
	 */
	public static final void compactIfNeeded(OpenHashSet dp) {
		compact(dp);
	}

	/**
	 * Returns a special marker object used to flag removed entries within the [OpenHashSet].
	 *
	 * @return The removed marker object.
	 */
	public static final Object removedMarker() {
		return REMOVED;
	}

	/**
	 * Retrieves the value associated with the given key from the [OpenHashSet].
	 *
	 * @param dp The [OpenHashSet] to search.
	 * @param key The key to look up.
	 *
	 * @return The value associated with the key, or null if not found or removed.
	 */
	public static final Object getValueOrNull(OpenHashSet dp, int key) {
		Intrinsics.checkNotNullParameter(dp, "<this>");
		// Keys in the first size slots must be sorted for the binary search; a negative result
		// means the key is absent.
		int slot = HashIndex.binarySearch(dp.keys, dp.size, key);
		if (slot >= 0) {
			Object result = dp.values[slot];
			// A removed slot keeps its key, so a hit on it must still read as absent.
			return result == REMOVED ? null : result;
		}
		else {
			return null;
		}
	}

	/**
	 * Moves all live entries to the front and drops the removed ones.
	 *
	 * @param dp The [OpenHashSet] to compact.
	 */
	public static final void compact(OpenHashSet dp) {
		int ht = dp.size;
		int[] hashes = dp.keys;
		Object[] values = dp.values;
		// i is the next write position and never passes j, so moving entries forward never
		// overwrites an unvisited one.
		int i = 0;
		for (int j = 0; j < ht; j++) {
			Object value = values[j];
			if (value != REMOVED) {
				if (j != i) {
					hashes[i] = hashes[j];
					values[i] = value;
					// Clears the old slot so the moved value is not held twice.
					values[j] = null;
				}
				i++;
			}
		}
		// Live entries keep their relative order, so keys stay sorted. For example, values [a,
		// REMOVED, b] with size 3 becomes [a, b, null] with size 2.
		dp.garbage = false;
		dp.size = i;
	}
}
