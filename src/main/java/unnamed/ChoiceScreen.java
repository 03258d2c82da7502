/*
 * A combo-style widget that paints the current choice next to a drop-down icon. When buildList
 * runs, it either passes itself to a parent Keyed listener or opens a full-screen implicit List of
 * its items. Picking an entry copies the List's index into the ItemList and fires the screen's
 * action. Select and back both restore the previous display and drop the List. The ItemList holds
 * the options and the selected index, which getSelectedValue, getSelectedItem and paint read.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ChoiceScreen extends BaseScreen implements Keyed, CommandListener {

    private final String title;
    private ItemList items;
    private final Command selectCommand;
    private final Command backCommand;
    private List list;
    private String defaultText;
    private final Keyed parentListener;

    private static final Image2 comboImage = Application.getInstance().getImage("comboImage");

    /**
     * Delegates to the Enumeration constructor with the vector's elements.
     */
    public ChoiceScreen(String title, String selectText, Vector options) {
        this(title, selectText, options.elements());
    }

    /**
     * Copies every enumerated element into a new ItemList, so later changes to the source do not
     * change the choices. With parentListener left null, buildList takes the List path.
     */
    public ChoiceScreen(String title, String selectText, Enumeration options) {
        this.defaultText = MainController.getInstance().getString(31);
        this.title = title;
        ItemList list = new ItemList();
        while (options.hasMoreElements()) {
            list.add(options.nextElement());
        }
        this.items = list;
        this.selectCommand = new Command(selectText, Command.OK, 1);
        this.backCommand = new Command(MainController.getInstance().getString(7), Command.BACK, 1);
        this.parentListener = null;
        initScreen();
    }

    /**
     * Embedded form: no title or commands are made, and items stays null until setItems is called.
     * Until then getSelectedValue returns the default text, while getItems returns null and
     * selectIndex and addChangeListener need items set.
     */
    public ChoiceScreen(Keyed parentListener) {
        this.defaultText = MainController.getInstance().getString(31);
        this.title = null;
        this.selectCommand = null;
        this.backCommand = null;
        this.parentListener = parentListener;
        initScreen();
    }

    private void initScreen() {
        disableScroll();
        addActionListener(this);
    }

    protected final void buildList() {
        if (this.parentListener != null) {
            this.parentListener.update(new ItemHolder(this));
        } else {
            this.list = new List(this.title, List.IMPLICIT);
            this.list.addCommand(this.selectCommand);
            this.list.addCommand(this.backCommand);
            for (int i = 0; i < this.items.size(); i++) {
                this.list.append(this.items.get(i).toString(), null);
            }
            // Preselects only when items exist and the index is not negative, since -1 is out of
            // range for List.setSelectedIndex.
            if (this.items.size() > 0 && this.items.getSelectedIndex() >= 0) {
                this.list.setSelectedIndex(this.items.getSelectedIndex(), true);
            }
            // The listener is set before the List is shown, so the first key press already reaches
            // commandAction.
            this.list.setCommandListener(this);
            Platform.getInstance().setCurrent(this.list);
        }
    }

    /**
     * Back keeps the ItemList selection and fires nothing. Any other command, including the
     * implicit select, stores the List index first and then fires the action.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd != this.backCommand) {
            this.items.setSelectedIndex(this.list.getSelectedIndex());
            fireAction();
        }
        // The prior display is restored before the List is cleared and dropped, so the next
        // buildList creates a fresh List.
        Platform.setMidlet(MainController.getInstance().midlet);
        Platform.getInstance().restoreDisplay();
        this.list.deleteAll();
        this.list = null;
    }

    /**
     * Falls back to defaultText when there are no items or nothing is selected (index below zero).
     */
    public final String getSelectedValue() {
        if (this.items != null && this.items.getSelectedIndex() >= 0) {
            return getSelectedItem().toString();
        }
        return this.defaultText;
    }

    public final void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public final void update(ItemHolder holder) {
        buildList();
    }

    public final void addChangeListener(ProgressListener listener) {
        this.items.addListener(listener);
    }

    public final void selectIndex(int index) {
        this.items.setSelectedIndex(index);
    }

    public final int getSelectedIndex() {
        return this.items.getSelectedIndex();
    }

    public final ItemList getItems() {
        return this.items;
    }

    public final Object getSelectedItem() {
        return this.items.get(this.items.getSelectedIndex());
    }

    public final void setItems(ItemList list) {
        this.items = list;
    }

    public final void paint(Widget2 g) {
        int x = getX();
        int y = getY();
        int width = getWidth();
        int height = getHeight();
        Style style = getStyle();
        String value = getSelectedValue();
        // Direction comes from the value's own text and decides which side the text and the combo
        // icon are drawn on.
        boolean rtl = MessageFormatter.isRtl(value);
        int leftPadding = style.getPaddingFor(rtl, 2);
        int rightPadding = style.getPaddingFor(rtl, 3);
        int topPadding = style.getPaddingForScreen(0);
        g.setColor(style.getFgColor());
        Font2 font = style.getFont();
        g.setFont(font);
        // Offset from y that centres the font in the height left after top padding. For example,
        // height 30, top padding 4 and font height 14 give 6.
        int verticalCenter = (height - topPadding - font.getHeight()) / 2;
        int[] oldBounds = g.getClip();
        int leftBounds = x + leftPadding;
        int comboWidth = comboImage != null ? comboImage.getWidth() : 0;
        if (rtl) {
            leftBounds = x + width - rightPadding - font.stringWidth(value);
            // Right-to-left text is right-aligned, and the clip starts after the icon and two left
            // paddings. Left-to-right clips off the icon and twice the right padding at the right
            // edge.
            g.clipRect(x + leftPadding + comboWidth + leftPadding, g.getClipY(), width - (rightPadding << 1) - comboWidth, g.getClipHeight());
        } else {
            g.clipRect(x, g.getClipY(), width - (rightPadding << 1) - comboWidth, g.getClipHeight());
        }
        g.drawText(value, leftBounds, y + verticalCenter);
        // The saved clip is restored before the icon is drawn, so the icon is not cut by the text
        // clip.
        g.setClip(oldBounds);
        if (comboImage != null) {
            // The icon sits at the left padding for right-to-left text and flush against the right
            // padding otherwise. Vertically it is centred in the height less top padding.
            g.paintIcon(comboImage, rtl ? x + leftPadding : (x + width) - rightPadding - comboImage.getWidth(), y + (((height - topPadding) - comboImage.getHeight()) / 2));
        }
    }
}
