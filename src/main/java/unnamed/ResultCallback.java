/*
 * Callback receiving an item holder together with the chosen action entry.
 */
package unnamed;

public interface ResultCallback {

    void onResult(ItemHolder itemHolder, CellItem actionEntry);
}
