/*
 * Holds one object reference that code in the package can read and replace directly.
 */
package unnamed;

final class ValueHolder {

    Object value;

    public ValueHolder(Object object) {
        value = object;
    }

}
