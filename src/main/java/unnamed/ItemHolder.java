/*
 * Carries an item with an optional list index or pointer position, -1 when not given, plus a flag
 * that cancel sets; getTarget gives the item only when it is a Widget.
 */
package unnamed;

public final class ItemHolder {
	private Object payload;
	private boolean cancelled;
	private int index = -1;
	private int x = -1;
	private int y = -1;

	public ItemHolder(final Object item) {
		payload = item;
	}

	public ItemHolder(final Object item, final int i) {
		payload = item;
		index = i;
	}

	public ItemHolder(final Object item, final int pointerX, final int pointerY) {
		payload = item;
		x = pointerX;
		y = pointerY;
	}

	public final Object getPayload() {
		return payload;
	}

	public final int getIndex() {
		return index;
	}

	public final Widget getTarget() {
		if (payload instanceof Widget) {
			return (Widget) payload;
		}
		return null;
	}

	public final void cancel() {
		cancelled = true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
