package unnamed;

import java.util.Vector;

/**
 * Draws the rows of a GridListView: an item that is a widget is shown as it is,
 * any other item is painted by this slot, which the list moves from row to row.
 * A Category shows its icon and its lines (children first, then options); other
 * objects show their text. The kind picks the look: 0 separated rows, 1 plain
 * rows, 2 list rows, 3 grid cells with text, 4 rows with a badge, 16 icon cells.
 */
public class ItemSlot extends Widget implements ComponentFactory {
    private static final int GAP = 4;

    private final int kind;
    /** The item painted now. */
    protected Object item;
    /** The list whose rows this slot draws (GridListView.setBinder), or null. */
    GridListView list;

    public ItemSlot(int kind) {
        this.kind = kind;
        setFocusable(true);
    }

    public Widget createComponent(Object data, int index, boolean selected) {
        if (data instanceof Widget) {
            Widget widget = (Widget) data;
            widget.setFocus(selected);
            if (this.list != null && widget.getWidth() != rowWidth()) {
                // measured in the width the list paints its rows in (a text in it wraps there)
                widget.setWidth(rowWidth());
                widget.setValid(true);
                widget.setHeight(widget.getPreferredHeight());
            }
            if (widget.getHeight() == 0) {
                widget.setHeight(widget.getPreferredHeight());
            }
            return widget;
        }
        this.item = data;
        setFocus(selected);
        setValid(true);
        // the list places its rows by their heights
        setWidth(getPreferredWidth());
        setHeight(getPreferredHeight());
        return this;
    }

    /** The theme style of the kind, or the widget's own while the theme isn't built yet. */
    public Style getStyle() {
        Style style;
        boolean focused = isFocused();
        switch (this.kind) {
            case 0:
                style = focused ? ThemeDefaults.rowFocusStyle : ThemeDefaults.separatedRowStyle;
                break;
            case 2:
                style = focused ? ThemeDefaults.listFocusStyle : ThemeDefaults.listStyle;
                break;
            case 3:
            case 16:
                style = focused ? ThemeDefaults.cellSelectedStyle : ThemeDefaults.cellStyle;
                break;
            default:
                style = focused ? ThemeDefaults.rowFocusStyle : ThemeDefaults.rowStyle;
                break;
        }
        return style != null ? style : super.getStyle();
    }

    /** Padding of a side of the slot (0 top, 1 bottom, 2 left, 3 right). */
    public final int getPadding(int side) {
        return getStyle().getPaddingForScreen(side);
    }

    private Image2 icon() {
        return this.item instanceof Category ? ((Category) this.item).createIcon() : null;
    }

    /** Room of the picture: its size, at least the item's (Category.getPictureSize); none without a picture. */
    protected Point pictureSize(Image2 icon) {
        if (icon == null) {
            return new Point(0, 0);
        }
        Point size = ((Category) this.item).getPictureSize();
        return new Point(Math.max(icon.getWidth(), size == null ? 0 : size.getX()),
                Math.max(icon.getHeight(), size == null ? 0 : size.getY()));
    }

    /** Whether the text goes below the picture: a row of that width leaves less room beside it than it takes. */
    private boolean textBelow(int width) {
        int pictureWidth = pictureSize(icon()).getX();
        return pictureWidth > 0 && width - getPadding(2) - getPadding(3) - pictureWidth - GAP < pictureWidth;
    }

    /** Width left for the text between the icon (unless the text is below it) and the right padding. */
    protected int getInnerWidth() {
        int width = getWidth() - getPadding(2) - getPadding(3);
        int iconWidth = pictureSize(icon()).getX();
        if (iconWidth > 0 && !textBelow(getWidth())) {
            width -= iconWidth + GAP;
        }
        return Math.max(0, width);
    }

    private ItemLines[] lines() {
        if (!(this.item instanceof Category)) {
            return null;
        }
        Category category = (Category) this.item;
        ItemLines[] children = category.getChildren();
        ItemLines[] options = category.getOptions();
        int childCount = children == null ? 0 : children.length;
        int optionCount = options == null ? 0 : Math.min(options.length, category.getLimit());
        ItemLines[] all = new ItemLines[childCount + optionCount];
        if (childCount > 0) {
            System.arraycopy(children, 0, all, 0, childCount);
        }
        if (optionCount > 0) {
            System.arraycopy(options, 0, all, childCount, optionCount);
        }
        return all;
    }

    /**
     * Width of the text in a row as wide as the list makes its rows (GridListView.getViewportWidth); the tokens of
     * a line flow in it when the row is measured, and in the row's own width when it is painted.
     */
    private int getWrapWidth() {
        int width = getWidth();
        setWidth(rowWidth());
        int wrapWidth = getInnerWidth();
        setWidth(width);
        return wrapWidth;
    }

    /** Width of the list's rows (the screen's without a list). */
    private int rowWidth() {
        return this.list != null ? this.list.getViewportWidth() : Platform.getInstance().getWidth();
    }

    /**
     * End (exclusive) of the row of a line's tokens that begins at start: a "\n" token ends it, and so does a token
     * that would pass the width (a single token wider than the width keeps a row of its own).
     */
    private static int rowEnd(ItemLines line, int start, int width) {
        Object[] args = line.args;
        int[] widths = line.getWidths();
        int x = 0;
        int i = start;
        for (; i < args.length && !"\n".equals(args[i]); i++) {
            if (i > start && x + widths[i] > width) {
                break;
            }
            x += widths[i];
        }
        return i;
    }

    /** Start of the row after the row that ends at end: the "\n", or the space where it wrapped, is not drawn. */
    private static int nextRow(ItemLines line, int end) {
        if (end < line.args.length && ("\n".equals(line.args[end]) || " ".equals(line.args[end]))) {
            return end + 1;
        }
        return end;
    }

    /**
     * The line with each text wider than the width broken into its words and spaces, and each word wider than it into
     * parts that fit (a device's name); the parts keep the text's colour.
     */
    private static ItemLines fit(ItemLines line, int width) {
        Object[] args = line.args;
        int[] widths = line.getWidths();
        Font2 font = line.getFont();
        Vector parts = new Vector();
        Vector colors = new Vector();
        for (int i = 0; i < args.length; i++) {
            Vector words = new Vector();
            if (args[i] instanceof String && widths[i] > width) {
                Vector tokens = RichText.tokenize((String) args[i], (byte) 0);
                for (int j = 0; j < tokens.size(); j++) {
                    String word = (String) tokens.elementAt(j);
                    while (word.length() > 0) {
                        int end = 1;
                        while (end < word.length() && font.stringWidth(word.substring(0, end + 1)) <= width) {
                            end++;
                        }
                        words.addElement(word.substring(0, end));
                        word = word.substring(end);
                    }
                }
            } else {
                words.addElement(args[i]);
            }
            for (int j = 0; j < words.size(); j++) {
                parts.addElement(words.elementAt(j));
                if (line.colors != null && i < line.colors.length) {
                    colors.addElement(new Integer(line.colors[i]));
                }
            }
        }
        if (parts.size() == args.length) {
            return line;
        }
        Object[] fitted = new Object[parts.size()];
        parts.copyInto(fitted);
        int[] fittedColors = line.colors == null ? null : new int[colors.size()];
        for (int i = 0; fittedColors != null && i < fittedColors.length; i++) {
            fittedColors[i] = ((Integer) colors.elementAt(i)).intValue();
        }
        return new ItemLines(fitted, font, fittedColors, (byte) 0);
    }

    private static int rowHeight(ItemLines line, int start, int end) {
        int height = line.getFont().getHeight();
        Object[] args = line.args;
        for (int i = start; i < end; i++) {
            if (args[i] instanceof Image2) {
                height = Math.max(height, ((Image2) args[i]).getHeight());
            }
        }
        return height;
    }

    private static int rowWidth(ItemLines line, int start, int end) {
        int[] widths = line.getWidths();
        int width = 0;
        for (int i = start; i < end; i++) {
            width += widths[i];
        }
        return width;
    }

    /** Size of a line laid out in rows of the given width: its widest row, and its rows' heights together. */
    private static Point lineSize(ItemLines line, int width) {
        int widest = 0;
        int height = 0;
        int start = 0;
        do {
            int end = rowEnd(line, start, width);
            widest = Math.max(widest, rowWidth(line, start, end));
            height += rowHeight(line, start, end);
            start = nextRow(line, end);
        } while (start < line.args.length);
        return new Point(widest, height);
    }

    protected Point calcPreferredSize() {
        Style style = getStyle();
        int width = style.getPaddingForScreen(2) + style.getPaddingForScreen(3);
        int height = style.getPaddingForScreen(0) + style.getPaddingForScreen(1);
        Point picture = pictureSize(icon());
        int iconWidth = picture.getX();
        int iconHeight = picture.getY();
        if (this.kind == 16) {
            return new Point(width + iconWidth, height + iconHeight);
        }
        int textWidth = 0;
        int textHeight = 0;
        ItemLines[] lines = lines();
        if (lines != null) {
            int wrapWidth = getWrapWidth();
            for (int i = 0; i < lines.length; i++) {
                Point size = lineSize(fit(lines[i], wrapWidth), wrapWidth);
                textWidth = Math.max(textWidth, size.getX());
                textHeight += size.getY();
            }
        } else if (this.item != null) {
            Font2 font = style.getFont();
            textWidth = font.stringWidth(this.item.toString());
            textHeight = font.getHeight();
        } else {
            textHeight = style.getFont().getHeight();
        }
        if (textBelow(rowWidth())) {
            return new Point(width + Math.max(iconWidth, textWidth), height + iconHeight + GAP + textHeight);
        }
        if (iconWidth > 0) {
            width += iconWidth + GAP;
        }
        return new Point(width + textWidth, height + Math.max(iconHeight, textHeight));
    }

    public void paint(Widget2 g) {
        draw(g);
    }

    /** Paints the item; subclasses add to it. */
    public void draw(Widget2 g) {
        Style style = getStyle();
        int x = getX();
        int y = getY();
        int height = getHeight();
        int left = x + getPadding(2);
        int top = y + getPadding(0);
        int contentHeight = height - getPadding(0) - getPadding(1);
        Image2 icon = icon();
        if (this.kind == 16) {
            if (icon != null) {
                g.paintIcon(icon, x + (getWidth() - icon.getWidth()) / 2, y + (height - icon.getHeight()) / 2);
            }
            return;
        }
        boolean rtl = isRtl();
        Point picture = pictureSize(icon);
        int iconWidth = picture.getX();
        int textLeft = left;
        if (icon != null) {
            int iconX = rtl ? x + getWidth() - getPadding(3) - iconWidth : left;
            if (textBelow(getWidth())) {
                // the picture on top, the text in the rows under it
                g.paintIcon(icon, iconX, top + (picture.getY() - icon.getHeight()) / 2);
                top += picture.getY() + GAP;
                contentHeight -= picture.getY() + GAP;
            } else {
                g.paintIcon(icon, iconX + (iconWidth - icon.getWidth()) / 2, top + (contentHeight - icon.getHeight()) / 2);
                if (!rtl) {
                    textLeft += iconWidth + GAP;
                }
            }
        }
        int innerWidth = getInnerWidth();
        int[] clip = g.getClip();
        int clipLeft = Math.max(textLeft, clip[0]);
        int clipTop = Math.max(y, clip[1]);
        int clipRight = Math.min(textLeft + innerWidth, clip[0] + clip[2]);
        int clipBottom = Math.min(y + height, clip[1] + clip[3]);
        if (clipRight <= clipLeft || clipBottom <= clipTop) {
            return;
        }
        g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
        ItemLines[] lines = lines();
        if (lines != null) {
            int wrapWidth = innerWidth;
            int total = 0;
            for (int i = 0; i < lines.length; i++) {
                lines[i] = fit(lines[i], wrapWidth);
                total += lineSize(lines[i], wrapWidth).getY();
            }
            int lineY = top + Math.max(0, (contentHeight - total) / 2);
            for (int i = 0; i < lines.length; i++) {
                int start = 0;
                do {
                    int end = rowEnd(lines[i], start, wrapWidth);
                    int lh = rowHeight(lines[i], start, end);
                    int lineX = rtl ? textLeft + innerWidth - rowWidth(lines[i], start, end) : textLeft;
                    paintLine(g, lines[i], start, end, lineX, lineY, lh, style.getFgColor());
                    lineY += lh;
                    start = nextRow(lines[i], end);
                } while (start < lines[i].args.length);
            }
        } else if (this.item != null) {
            Font2 font = style.getFont();
            String text = this.item.toString();
            g.setFont(font);
            g.setColor(style.getFgColor());
            int textX = rtl ? textLeft + innerWidth - font.stringWidth(text) : textLeft;
            g.drawText(text, textX, top + (contentHeight - font.getHeight()) / 2);
        }
        g.setClip(clip);
    }

    /** Draws the texts and images of a row of a line side by side, each centred in the row height. */
    private static void paintLine(Widget2 g, ItemLines line, int start, int end, int x, int y, int height, int color) {
        Object[] args = line.args;
        int[] widths = line.getWidths();
        Font2 font = line.getFont();
        g.setFont(font);
        for (int i = start; i < end; i++) {
            Object arg = args[i];
            if (arg instanceof Image2) {
                Image2 image = (Image2) arg;
                g.paintIcon(image, x, y + (height - image.getHeight()) / 2);
            } else if (arg != null) {
                g.setColor(line.colors != null && i < line.colors.length ? line.colors[i] : color);
                g.drawText(arg.toString(), x, y + (height - font.getHeight()) / 2);
            }
            x += widths[i];
        }
    }

    /** The preferred size. */
    public final Point getSize() {
        return new Point(getPreferredWidth(), getPreferredHeight());
    }
}
