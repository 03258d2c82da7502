package unnamed;

public class ItemPanel extends WidgetContainer implements Keyed {

    protected BaseScreen[] buttons;

    protected KeyedValue[] slots;

    private KeyedValue defaultCommand;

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

        // create the buttons of the slots
        buttons = new BaseScreen[5];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = createButton(null);
        }
        slots = new KeyedValue[5];
    }

    public final void setDefaultCommand(KeyedValue menu) {
        defaultCommand = menu;
    }

    public final KeyedValue getDefaultCommand() {
        return defaultCommand;
    }

    public final void update(ItemHolder action) {

        if (action.isCancelled()) {
            return;
        }

        BaseScreen item = (BaseScreen)action.getPayload();
        for (int i = 0; i < buttons.length; i++) {
            if (item == buttons[i]) {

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

    protected BaseScreen createButton(String label) {
        BaseScreen item;
        (item = new BaseScreen()).setStyleClass(null);

        item.addActionListener(this);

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
                    screen.titleArea.addChildWithConstraints("East", this);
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
