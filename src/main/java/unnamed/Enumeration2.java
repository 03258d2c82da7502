package unnamed;

public interface Enumeration2 {
	boolean hasNext();

	Object next();
}
