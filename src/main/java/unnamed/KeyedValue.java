package unnamed;

/**
 * A soft-key command: a label and an id; the action itself is done by subclasses.
 */
public class KeyedValue implements Keyed {

    private final String name;
    private final int id;

    public KeyedValue(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final int getId() {
        return this.id;
    }

    public void update(ItemHolder event) {
    }

    public String toString() {
        return this.name;
    }
}
