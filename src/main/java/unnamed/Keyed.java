package unnamed;

/**
 * Receives the action of a button, a command or a key.
 */
public interface Keyed {

    void update(ItemHolder event);
}
