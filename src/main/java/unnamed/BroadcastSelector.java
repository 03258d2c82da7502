package unnamed;

import java.util.Vector;

/**
 * Popup over the home page's live-chat tile when the user has more than one live-chat room: it lists the rooms;
 * the highlighted room is previewed in the home page's centre strip, and choosing one opens its LiveChatForm.
 * The last highlighted room is remembered for the strip ({@link #getLastBroadcastCode()}).
 */
public final class BroadcastSelector extends BaseScreen2 implements ResultCallback {

    private static String lastBroadcastCode;

    private final DualLineItem slot;
    private final SectionController scroller;
    private final Vector rooms;
    private final ScrollingLabel[] rows;
    private int selected = -1;
    private CellItem openItem;
    private CellItem backItem;

    public BroadcastSelector(DualLineItem slot, SectionController scroller) {
        super(new BoxLayoutManager(2));
        this.slot = slot;
        this.scroller = scroller;
        this.rooms = RegionManager.getInstance().getAvailableRegions();
        this.rows = new ScrollingLabel[rooms.size()];
        setStyle(ThemeDefaults.popupBodyStyle);
        int width = 0;
        int height = 0;
        for (int i = 0; i < rows.length; i++) {
            ScrollingLabel row = new ScrollingLabel(((ContactInfo) rooms.elementAt(i)).toString());
            row.setStyle(ThemeDefaults.menuItemStyle);
            addChild(row);
            rows[i] = row;
            width = Math.max(width, row.getPreferredWidth());
            height += Math.max(row.getPreferredHeight(), getRowHeight());
        }
        setPreferredSize(new Point(Math.max(width + 2 * getDefaultSpacing(), getMinimumWidth()), height));
    }

    /** The region code of the room last highlighted in the selector, or null. */
    public static String getLastBroadcastCode() {
        return lastBroadcastCode;
    }

    /** Width of the list: the popup is put this far left of the tile. */
    public final int getListWidth() {
        return getWidth();
    }

    /** Places the popup at x (content coordinates), above the tile and inside the screen. */
    public final void placeAt(int x) {
        setX(Math.max(0, Math.min(x, Platform.getInstance().getWidth() - getWidth())));
        setY(Math.max(0, slot.getAbsoluteY() - getHeight()));
    }

    /** Highlights a room and previews it in the home page's strip. */
    public final void updateHighlight(int index) {
        if (rows.length == 0) {
            return;
        }
        index = (index + rows.length) % rows.length;
        if (selected >= 0) {
            rows[selected].setStyle(ThemeDefaults.menuItemStyle);
        }
        selected = index;
        rows[index].setStyle(ThemeDefaults.menuItemFocusStyle);
        lastBroadcastCode = ((ContactInfo) rooms.elementAt(index)).name;
        scroller.setSection(5);
        repaint();
    }

    private void open() {
        if (selected < 0) {
            return;
        }
        ContactInfo room = (ContactInfo) rooms.elementAt(selected);
        dispose();
        new ShowScreenTask(new LiveChatForm(room, LiveChatForm.chatNameFor(room)));
    }

    protected final CellItem[] getItems() {
        openItem = new CellItem(13, 0, this);
        backItem = new CellItem(7, 1, this);
        return new CellItem[]{openItem, backItem};
    }

    public final void onResult(ItemHolder event, CellItem item) {
        if (item == openItem) {
            open();
        } else if (item == backItem) {
            dispose();
        }
    }

    public final boolean supports(int keyCode) {
        switch (keyCode) {
            case 1:
                updateHighlight(selected - 1);
                return true;
            case 6:
                updateHighlight(selected + 1);
                return true;
            case 5:
            case 8:
                open();
                return true;
            case 2:
                dispose();
                return true;
            default:
                return false;
        }
    }

    public final void pointerPressed(int x, int y) {
        int index = rowAt(x, y);
        if (index >= 0 && index != selected) {
            updateHighlight(index);
        }
    }

    public final void pointerReleased(int x, int y) {
        int index = rowAt(x, y);
        if (index < 0) {
            dispose();
            return;
        }
        updateHighlight(index);
        open();
    }

    private int rowAt(int x, int y) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].containsPoint(x, y)) {
                return i;
            }
        }
        return -1;
    }
}
