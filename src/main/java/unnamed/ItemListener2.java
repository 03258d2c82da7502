package unnamed;

public interface ItemListener2 {
	
	public void onItemAdded(BaseItem curItem);
	
	public void onItemRemoved(BaseItem curItem);
}
