package unnamed;

public abstract class ChunkedLoader extends ContentPanel implements Refreshable, TickListener {

	protected final int chunkSize = chunkSizeConfig();

	protected boolean enabled = true;
	protected boolean done = false;

	protected final Widget lowWater = DialogHelper.createProfileForm();
	protected final Widget highWater = DialogHelper.createProfileForm();

	protected boolean active = true;
	protected boolean pending;

	protected int limit;

	protected ChunkedLoader(String title) {
		this(title, true);
	}

	protected ChunkedLoader(String title, boolean scrollable) {
		super(title, scrollable);
	}

	public void register() {
		if (active && enabled) {
			if (isAttached()) {
				selectionModel.add(highWater);
				if (hasRoom()) selectionModel.insert(0, lowWater);
			} else {
				selectionModel.add(highWater);
			}
		}
		super.register();
		itemList.addListener(this);
	}

	public void unregister() {
		itemList.removeListener(this);
		super.unregister();
	}

	public void initLayout() {
		super.initLayout();
		if (enabled && !done && isBelowChunk()) {
			done = true;
			pending = true;
			onThreshold();
		}
		itemList.setBusy(isAttached());
	}

	protected boolean isBelowChunk() {
		if (selectionModel.size() < chunkSize) return true;
		return false;
	}

	// true: the list grows at both ends and is shown from its start; ChatPanel answers false
	protected boolean isClosable() {
		return true;
	}

	protected final boolean isAttached() {
		return isClosable();
	}

	protected int chunkSizeConfig() {
		return Config.getInt("chunk.size", 10);
	}

	protected final int getCount2() {
		return selectionModel.size();
	}

	protected boolean hasRoom() {
		if (active && limit - countPending() > 0) return true;
		return false;
	}

	// item count without the two marker widgets
	protected int countPending() {
		int count = selectionModel.size();
		if (selectionModel.contains(lowWater)) count--;
		if (selectionModel.contains(highWater)) count--;
		return count;
	}

	public void refresh() {
		if (done) {
			return;
		}

		if (itemList.size() == 0) {
			return;
		}

		if (selectionModel.contains(highWater)) {
			boolean visible = false;
			if (isAttached()) {
				int loaded = itemList.getLoadedCount();
				int skipped = itemList.getSkippedCount();
				visible = (loaded + skipped) * 100 >= itemList.getConfig().getThreshold() * 85;
			}
			if (visible) {
				done = true;
				pending = true;
				onThreshold();
				return;
			}
		}

		if (selectionModel.contains(lowWater)) {
			boolean end = false;
			if (isAttached()) {
				end = itemList.getLoadedCount() * 100 <= itemList.getConfig().getThreshold() * 5;
			}
			if (end) {
				done = true;
				pending = false;
				onThreshold();
				return;
			}
		}
	}

	protected abstract void onThreshold();

	// no items and nothing more to load: show the overlay (on the UI thread)
	protected void onEmpty() {
		notifyChanged();
	}

	protected void applyParams(Object[] params) {
		enabled = ((Boolean[]) params[0])[1].booleanValue();
	}

	public final void onMessage(Long id, Object[] params){
		applyParams(params);

		if (!enabled) {
			if (active) {
				if (selectionModel.contains(highWater)) selectionModel.remove(highWater);
			}
			if (selectionModel.size() == 0) {
				onEmpty();
				return;
			}
		}

		if (active) {
			if (hasRoom()) {
				if (!selectionModel.contains(lowWater)) selectionModel.insert(0, lowWater);
			} else {
				selectionModel.remove(lowWater);
			}
		}

		pending = false;
		done = false;
	}

	public void onTimeout() {
		done = false;
	}

	public void onError(long timeMsec) {
		done = false;
	}

}
