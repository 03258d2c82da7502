/*
 * Category keyed by a Long whose icon is the kind-2 photo for that key, or registry icon 39 when
 * there is none; it offers no options, children or label and reports zero depth and limit.
 */
package unnamed;

public class LongRef extends Category {
	public final Long key;

	public LongRef(Long key) {
		this.key = key;
	}

	public final Image2 createIcon() {
		Image2 photo;
		return ((photo = DataManager.getInstance().getPhoto((byte)2, key)) != null ? photo : IconRegistry.getIcon(39));
	}

	public final ItemLines[] getOptions() {
		return null;
	}

	public final ItemLines[] getChildren() {
		return null;
	}

	public final String getLabel() {
		return null;
	}
	
	public final int getDepth() {
		return 0;
	}

	public final int getLimit() {
		return 0;
	}
	
	public boolean equals(Object o) {
		return ((LongRef)o).key.equals(key);
	}
}
