package unnamed;

/**
 * Subclasses load a list in chunks and are told to fetch through onThreshold. The list keeps
 * lowWater at index 0 and highWater at the end; refresh asks for more when one of them comes near
 * view. The reply comes back through onMessage.
 */
public abstract class ChunkedLoader extends ContentPanel implements Refreshable, TickListener {

	protected final int chunkSize = chunkSizeConfig();

	protected boolean hasMore = true;
	protected boolean loading = false;

	protected final Widget lowWater = DialogHelper.createLoadingRow();
	protected final Widget highWater = DialogHelper.createLoadingRow();

	protected boolean paged = true;
	protected boolean appending;

	protected int limit;

	protected ChunkedLoader(String title) {
		this(title, true);
	}

	protected ChunkedLoader(String title, boolean scrollable) {
		super(title, scrollable);
	}

	/**
	 * The markers go in before the panel registers; lowWater goes in only while hasRoom.
	 */
	public void register() {
		if (paged && hasMore) {
			if (pagesAtBothEnds()) {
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
		// loading is set before onThreshold, so a refresh triggered during it returns early.
		if (hasMore && !loading && isBelowChunk()) {
			loading = true;
			appending = true;
			onThreshold();
		}
		itemList.setForward(pagesAtBothEnds());
	}

	protected boolean isBelowChunk() {
		// The size here counts the markers. With chunkSize 10, nine items plus highWater is not
		// below a chunk.
		if (selectionModel.size() < chunkSize) return true;
		return false;
	}

	// true: the list grows at both ends and is shown from its start; ChatPanel answers false
	protected boolean growsAtBothEnds() {
		return true;
	}

	protected final boolean pagesAtBothEnds() {
		return growsAtBothEnds();
	}

	protected int chunkSizeConfig() {
		return Config.getInt("chunk.size", 10);
	}

	protected final int getListSize() {
		return selectionModel.size();
	}

	protected boolean hasRoom() {
		// If limit is left at 0, there is never room.
		if (paged && limit - countRows() > 0) return true;
		return false;
	}

	// item count without the two marker widgets
	protected int countRows() {
		int count = selectionModel.size();
		if (selectionModel.contains(lowWater)) count--;
		if (selectionModel.contains(highWater)) count--;
		return count;
	}

	public void refresh() {
		// This blocks a second request while one is pending. Only onMessage, onTimeout and onError
		// clear loading.
		if (loading) {
			return;
		}

		if (itemList.size() == 0) {
			return;
		}

		// highWater is checked first, so when both markers qualify, forward loading wins.
		if (selectionModel.contains(highWater)) {
			boolean visible = false;
			if (pagesAtBothEnds()) {
				int loaded = itemList.getLoadedCount();
				int skipped = itemList.getSkippedCount();
				// Forward loading starts once loaded plus skipped reach 85% of the threshold. Both
				// sides are multiplied to stay in whole numbers: with a threshold of 40, 34 items
				// are needed (3400 >= 3400).
				visible = (loaded + skipped) * 100 >= itemList.getSelectionModel().getThreshold() * 85;
			}
			if (visible) {
				loading = true;
				appending = true;
				onThreshold();
				return;
			}
		}

		if (selectionModel.contains(lowWater)) {
			boolean end = false;
			if (pagesAtBothEnds()) {
				// Backward loading starts only when the loaded count is at most 5% of the
				// threshold. With a threshold of 40 that means 2 items or fewer (200 <= 200).
				end = itemList.getLoadedCount() * 100 <= itemList.getSelectionModel().getThreshold() * 5;
			}
			if (end) {
				loading = true;
				appending = false;
				onThreshold();
				return;
			}
		}
	}

	protected abstract void onThreshold();

	// no items and nothing more to load: show the overlay (on the UI thread)
	protected void onEmpty() {
		showOverlayLater();
	}

	protected void applyParams(Object[] params) {
		// params[0] must be a Boolean array with at least two entries; entry 1 carries the
		// has-more flag.
		hasMore = ((Boolean[]) params[0])[1].booleanValue();
	}

	public final void onMessage(Long id, Object[] params){
		applyParams(params);

		// On the last chunk highWater goes away, so refresh stops asking for more at the end.
		if (!hasMore) {
			if (paged) {
				if (selectionModel.contains(highWater)) selectionModel.remove(highWater);
			}
			if (selectionModel.size() == 0) {
				onEmpty();
				return;
			}
		}

		// lowWater stays at index 0 only while fewer rows than limit are shown.
		if (paged) {
			if (hasRoom()) {
				if (!selectionModel.contains(lowWater)) selectionModel.insert(0, lowWater);
			} else {
				selectionModel.remove(lowWater);
			}
		}

		appending = false;
		loading = false;
	}

	public void onTimeout() {
		loading = false;
	}

	public void onError(long timeMsec) {
		loading = false;
	}

}
