/*
 * Callback told of a list change: its type, position and the changed value or values.
 */
package unnamed;

public interface ListChangeListener {

    void onChanged(int type, int index, Object value);
}
