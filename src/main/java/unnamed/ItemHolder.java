package unnamed;

public final class ItemHolder {
	private Object payload;
	private boolean cancelled;
	private int index = -1;
	private int start = -1;
	private int end = -1;

	public ItemHolder(final Object item) {
		payload = item;
	}

	public ItemHolder(final Object item, final int i) {
		payload = item;
		index = i;
	}

	public ItemHolder(final Object item, final int si, final int len) {
		payload = item;
		start = si;
		end = len;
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
		return start;
	}

	public final int getY() {
		return end;
	}
}
