/*
 * Listener that is told when a BaseItem is added or removed.
 */
package unnamed;

public interface ItemListener2 {
	
	public void onItemAdded(BaseItem item);
	
	public void onItemRemoved(BaseItem item);
}
