/*
 * Builds a NetworkApi from a version byte array and a property store.
 */
package unnamed;

public interface Parser {
    NetworkApi create(final byte[] version, final PropertyStore store);
}
