package unnamed;

final class ObjectList implements DataList {
	private final CopyableVector items = new CopyableVector();

	public final int size() {
		return items.size();
	}

	public final Enumeration2 iterator() {
		return new Enumeration2() {
			private int index;

			public boolean hasNext() {
				return index < items.size();
			}

			public Object next() {
				return items.elementAt(index++);
			}
		};
	}

	public final Object[] getValues() {
		return convert(new Object[items.size()]);
	}

	public final Object[] convert(Object[] values) {
		return items.copyElementsInto(values);
	}

	public final void add(Object item) {
		items.addElement(item);
	}

	public final boolean contains(Object item) {
		return items.contains(item);
	}

	public final boolean isEmpty() {
		return items.isEmpty();
	}
}
