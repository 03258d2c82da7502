/*
 * A Vector that bulk-copies its first elementCount elements into a caller's array, which must be
 * long enough.
 */
package unnamed;

import java.util.Vector;

final class CopyableVector extends Vector {
	CopyableVector() {
	}

	CopyableVector(int capacity) {
		super(capacity);
	}

	public final Object[] copyElementsInto(Object[] dest) {
		System.arraycopy(elementData, 0, dest, 0, elementCount);
		return dest;
	}
}
