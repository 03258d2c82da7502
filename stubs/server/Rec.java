// Stand-in for the application's server (not part of the MIDlet): a heterogeneous list that the
// MIDlet's own codec (unnamed.ObjectArrayCodec) writes as a type-5 value.
package server;

import java.util.Vector;

import unnamed.DataList;
import unnamed.Enumeration2;

final class Rec implements DataList {
	private final Vector items = new Vector();

	Rec() {
	}

	static Rec of(Object[] values) {
		Rec r = new Rec();
		for (int i = 0; i < values.length; i++)
			r.add(values[i]);
		return r;
	}

	static Rec of(Object a) {
		return of(new Object[] { a });
	}

	static Rec of(Object a, Object b) {
		return of(new Object[] { a, b });
	}

	static Rec of(Object a, Object b, Object c) {
		return of(new Object[] { a, b, c });
	}

	static Rec of(Object a, Object b, Object c, Object d) {
		return of(new Object[] { a, b, c, d });
	}

	static DataList[] array(Vector recs) {
		DataList[] out = new DataList[recs.size()];
		recs.copyInto(out);
		return out;
	}

	public int size() {
		return items.size();
	}

	public Enumeration2 iterator() {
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

	public Object[] getValues() {
		return convert(new Object[items.size()]);
	}

	public Object[] convert(Object[] values) {
		items.copyInto(values);
		return values;
	}

	public void add(Object item) {
		items.addElement(item);
	}

	public boolean contains(Object item) {
		return items.contains(item);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
