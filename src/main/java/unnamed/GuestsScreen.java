/*
 * Lists guest entries held in data queue 17, using request code 77 and slot 361. The initial list
 * copies that queue. dispatchEvent then keeps the list in step by removing or inserting rows and
 * adjusting limit. Messages of types 18 and 20 are passed to the list itself.
 */
package unnamed;

import java.util.Vector;

public class GuestsScreen extends ServiceCall implements EventSink2 {
	/**
	 * Time of the last register call, shared by all instances.
	 */
	public static long lastRefreshTime;
	/**
	 * Also decides whether the north bar is shown; the no-argument constructor passes true.
	 */
	private final boolean showAll;

	public GuestsScreen() {
		this(true);
	}

	public GuestsScreen(boolean showAll) {
		super("Guests");
		this.showAll = showAll;
	}

	public final void initLayout() {
		super.initLayout();
		this.menu.load(TimeScreen.class, Sticker.actionTable());
	}

	protected final int getSlot() {
		return 361;
	}

	protected final boolean hasNorthBar() {
		return this.showAll;
	}

	public final void register() {
		super.register();
		lastRefreshTime = System.currentTimeMillis();
	}

	protected final ItemList createSelectionModel() {
		ItemList itemList = new ItemList();
		Vector items = DataManager.getQueue(17);

		for (int i = 0; i < items.size(); i++) {
			itemList.append(items.elementAt(i));
		}

		// limit grows by the number of copied items, so it counts the rows in the list.
		this.limit += items.size();
		return itemList;
	}

	protected final Object convertItem(DataList item) {
		return Widget2.readTimedEvent(item);
	}

	protected final int getRequestCode() {
		return 77;
	}

	protected final boolean handleRow(Category category, boolean onIcon) {
		return ContentPanel.handleLink((Sticker) category, onIcon, false);
	}

	protected final int[] createEventIds() {
		return new int[]{17, 18, 20};
	}

	protected final EventSink2 createEventSink() {
		return this;
	}

	public final void dispatchEvent(int queue, int type, int index, Object payload) {
		// Type 0 removes the row at index. Type 1 inserts payload there unless it is an Object
		// array. Both keep limit matched to the row count.
		if (queue == 17) {
			switch (type) {
				case 0:
					this.selectionModel.removeAt(index);
					this.limit--;
					break;
				case 1:
					if (!(payload instanceof Object[])) {
						this.selectionModel.addItem(index, payload);
						this.limit++;
						return;
					}
			}
		}

	}

	public final void dispatchMessage(int type, Object payload) {
		if (type == 18 || type == 20) {
			this.selectionModel.dispatchMessage(type, payload);
		}

	}
}
