package unnamed;

/**
 * Keyed item that passes its activation to an optional result callback.
 */
public class CellItem extends KeyedValue implements Keyed {

    public final int slot;
    
    /**
     * Optional image used when rendering the cell.
     */
    private Image2 renderer;
        
    /**
     * Notified when the item is activated.
     */
    private ResultCallback listener;

    public final int columnIndex;

    private int state = Integer.MIN_VALUE;

    private boolean finished = false;

    public CellItem(int id, int slot) {
        this(id, slot, 0, (byte) 0);
    }

    public CellItem(int id, int slot, ResultCallback onAction) {
        this(id, slot, 0, onAction, (byte) 0);
    }

    public CellItem(int id, int slot, int columnIndex, byte unused) {
        this(id, slot, columnIndex);
    }

    public CellItem(int id, int slot, int columnIndex, ResultCallback onAction, byte unused) {
        this(id, slot, columnIndex, onAction);
    }

    private CellItem(int id, int slot, int columnIndex) {
        this(MainController.getInstance().getString(id), slot, columnIndex, 0);
    }

    public CellItem(int id, int slot, int columnIndex, ResultCallback onAction) {
        this(MainController.getInstance().getString(id), slot, columnIndex, 0, onAction);
    }

    public CellItem(String label, int slot, int columnIndex, int newState) {
        this(label, slot, columnIndex, newState, null);
    }

    private CellItem(String label, int slot, int columnIndex, int newState, ResultCallback onAction) {
        super(label, newState);

        this.slot = slot;
        this.columnIndex = columnIndex;
        this.state = newState;

        // sets item listener

        listener = onAction;
    }

    public void update(ItemHolder action) {
        if (listener != null) {
            // pass the item to listener
            listener.onResult(action, this);

            // and cancel the action:
            action.cancel();
        }
    }

    /**
     *
     * @param state
     *
     * @return true if the item is in the specified state.
     */
    public final boolean isState(int state) {
        if (this.state == state) {
            return true;
        }
        return false;
    }

    /**
     * Sets custom image to use when rendering cell.
     */
    public final void setRenderer(Image2 image) {
        renderer = image;
    }

    /**
     * Returns custom renderer or null if not set.
     */
    public final Image2 getRenderer() {
        return renderer;
    }

    /**
     * Sets new callback handler for this item.
     */
    public final void setListener(ResultCallback callback) {
        listener = callback;
    }

    public final void finish() {
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }
}
