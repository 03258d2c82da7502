package unnamed;

/**
 * Keyed item that passes its activation to an optional result callback.
 */
public class CellItem extends KeyedValue implements Keyed {

    public final int slot;
    
    /**
     * Optional image used when rendering the cell.
     */
    private Image2 icon;
        
    /**
     * Notified when the item is activated.
     */
    private ResultCallback listener;

    public final int variant;

    private int key = Integer.MIN_VALUE;

    private boolean textHidden = false;

    public CellItem(int id, int slot) {
        this(id, slot, 0, (byte) 0);
    }

    public CellItem(int id, int slot, ResultCallback onAction) {
        this(id, slot, 0, onAction, (byte) 0);
    }

    public CellItem(int id, int slot, int variant, byte unused) {
        this(id, slot, variant);
    }

    public CellItem(int id, int slot, int variant, ResultCallback onAction, byte unused) {
        this(id, slot, variant, onAction);
    }

    private CellItem(int id, int slot, int variant) {
        this(MainController.getInstance().getString(id), slot, variant, 0);
    }

    public CellItem(int id, int slot, int variant, ResultCallback onAction) {
        this(MainController.getInstance().getString(id), slot, variant, 0, onAction);
    }

    public CellItem(String label, int slot, int variant, int key) {
        this(label, slot, variant, key, null);
    }

    private CellItem(String label, int slot, int variant, int key, ResultCallback onAction) {
        super(label, key);

        this.slot = slot;
        this.variant = variant;
        this.key = key;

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
     * @param keyCode
     *
     * @return true if the command stands for the key code.
     */
    public final boolean isKey(int keyCode) {
        if (this.key == keyCode) {
            return true;
        }
        return false;
    }

    /**
     * Sets custom image to use when rendering cell.
     */
    public final void setIcon(Image2 image) {
        icon = image;
    }

    /**
     * Returns the custom icon or null if not set.
     */
    public final Image2 getIcon() {
        return icon;
    }

    /**
     * Sets new callback handler for this item.
     */
    public final void setListener(ResultCallback callback) {
        listener = callback;
    }

    public final void hideText() {
        textHidden = true;
    }

    public final boolean isTextHidden() {
        return textHidden;
    }
}
