package unnamed;

/**
 * Collection contract for the project's own list types. Iteration goes through Enumeration2 rather
 * than java.util.
 */
public interface DataList {
	int size();

	Enumeration2 iterator();

	Object[] getValues();

	Object[] convert(Object[] values);

	void add(Object item);

	boolean contains(Object item);

	boolean isEmpty();
}
