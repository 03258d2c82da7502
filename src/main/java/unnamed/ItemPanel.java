package unnamed;

public class ItemPanel extends WidgetContainer implements Keyed {

    protected BaseScreen[] items;

    protected KeyedValue[] slots;

    private KeyedValue container;

    private Container screen;

    public static int keyLeft;
    public static int keyRight;
    public static int keyFire;
    public static int keyMenu;
    public static int keyBack;

    static {
        if (Platform.getInstance() == null
                || Platform.getInstance().getCanvas() == null) {
            keyLeft = -6;
            keyRight = -7;
            keyFire = -7;
            keyMenu = -11;
            keyBack = -8;
        }
    }

    protected void init(Container screen) {
        this.screen = screen;

        // create menu items
        items = new BaseScreen[5];
        for (int i = 0; i < items.length; i++) {
            items[i] = createItem((String) null);
        }
        slots = new KeyedValue[5];
    }

    public final void setDefaultCommand(KeyedValue menu) {
        container = menu;
    }

    public final KeyedValue getDefaultCommand() {
        return container;
    }

    /** Same as setDefaultCommand(KeyedValue): the command of the screen's back action. */
    public final void addAction(KeyedValue menu) {
        setDefaultCommand(menu);
    }

    /** Same as setDefaultCommand(KeyedValue). */
    public final void setAction(KeyedValue menu) {
        setDefaultCommand(menu);
    }

    public final void update(ItemHolder action) {

        if (action.isCancelled()) {
            return;
        }

        BaseScreen item = (BaseScreen)action.getPayload();
        for (int i = 0; i < items.length; i++) {
            if (item == items[i]) {

                if (slots[i] == null) {
                    return;
                }

                // run action handler:
                action = new ItemHolder(slots[i]);
                slots[i].update(action);

                // pass the slot to the screen unless the action was cancelled
                if (!action.isCancelled()) {
                    screen.runCommand(slots[i]);
                }

                return;
            }
        }
    }

    protected BaseScreen createItem(String label) {
        BaseScreen item;
        (item = new BaseScreen()).setStyleClass((String) null);

        item.addActionListener((Keyed) this);

        item.setFocusable(false);
        item.refresh();
        return item;
    }

    public final int countSlots() {
        int c = 0;
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                c++;
            }
        }
        return c;
    }

    protected void setSlot(KeyedValue menu, int i) {

        if (countSlots() == 0 && screen != null) {
            // attach the panel to the screen before the first slot is filled
            if (getParent() == null) {
                int layout;
                if ((layout = Platform.getInstance().getLayoutType()) == 6) {
                    screen.content.addChildWithConstraints("East", this);
                } else if (layout == 4 || layout == 5) {
                    screen.dock("South", this);
                }
            }
        }

        if (this.slots[i] == menu) {
            return;
        }

        this.slots[i] = menu;
    }

    public final void reset() {
        clearSlots();
    }

    protected void clearSlots() {
        for (int i = 0; i < slots.length; i++) {

            this.slots[i] = null;
        }
        removeAllChildren();
    }

    /** Same as clearSlots(). */
    protected void activateSubtree() {
        clearSlots();
    }

    public boolean isNavKey(int key) {
        if (key == ItemPanel.keyLeft
                || key == ItemPanel.keyRight
                || key == ItemPanel.keyFire) {

            return true;
        }
        return false;
    }

    public void pointerPressed(int x, int y) {

        if (countSlots() > 0 && this.containsPoint(x, y)) {

            Widget w;
            for (int i = 0; i < getChildCount(); i++) {
                if ((w = getChild(i)) != null) {
                    if (w.isVisible()
                            && w.containsPoint(x, y)) {

                        w.pointerPressed(x, y);
                        return;
                    }
                }
            }
        }
     }

    public void pointerReleased(int x, int y) {

        if (this.countSlots() > 0 && this.containsPoint(x, y)) {

            Widget w;
            for (int i = 0; i < getChildCount(); i++) {
                if ((w = this.getChild(i)) != null) {
                    if (w.isVisible()
                            && w.containsPoint(x, y)) {

                        w.pointerReleased(x, y);
                        return;
                    }
                }
            }
        }
    }
}
