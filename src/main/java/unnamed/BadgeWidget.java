/*
 * Draws an item slot that, when its LabelItem reports isShown, adds a badge icon near the right
 * edge. When the slot is also focused, a white box with a drawn outline and four corner dots is
 * painted behind the icon. The icon and the box size are set once in the static block; the box is
 * 10 px larger than the icon each way. getInnerWidth takes that box width and the right padding
 * away, so the slot's own content stops short of the badge.
 */
package unnamed;

final class BadgeWidget extends ItemSlot {
    private static final Image2 badgeIcon;  
    private static final int boxWidth; 
    private static final int boxHeight; 

    public BadgeWidget() {
        super(0); 
    }

    public final void paint(Widget2 g) {
        super.paint(g); 
        if (((LabelItem) item).isShown()) {
            int x = getX(); 
            int y = getY(); 
            int w = getWidth(); 
            int h = getHeight(); 
            if (isFocused()) {
                // The box's right edge sits on the inner right edge (x + w minus the right
                // padding). For example, a 16x16 icon gives a 26x26 box; with w 100 and padding 4,
                // boxX is x + 70.
                int boxX = (x + w - getPadding(3)) - BadgeWidget.boxWidth;  
                int boxY = y + (h - BadgeWidget.boxHeight) / 2;
                g.setColor(0x00FFFFFF);
                // The fill is inset by one pixel, so the outline drawn next keeps the outermost
                // ring.
                g.fillRect(boxX + 1, boxY + 1, BadgeWidget.boxWidth - 2, BadgeWidget.boxHeight - 2);
                
                g.setColor(0x002F7447);
                Border.drawBox(g, boxX, boxY, BadgeWidget.boxWidth, BadgeWidget.boxHeight);
                
                int left = boxX + 1; 
                int right = (boxX + BadgeWidget.boxWidth) - 2; 
                int top = boxY + 1; 
                int bottom = (boxY + BadgeWidget.boxHeight) - 2;  
                Border.drawDot(g, left, top);
                Border.drawDot(g, right, top);
                Border.drawDot(g, left, bottom);
                Border.drawDot(g, right, bottom);
            }
            // The icon's right edge is 5 px inside the box's right edge. Because the box is 10 px
            // wider than the icon, this centres the icon horizontally in the box, whether or not
            // the box is drawn.
            int iconX = (x + w - getPadding(3)) - 5 - BadgeWidget.badgeIcon.getWidth(); 
            int iconY = y + (h - BadgeWidget.badgeIcon.getHeight()) / 2;
            g.paintIcon(BadgeWidget.badgeIcon, iconX, iconY);
        }
    }

    protected final int getInnerWidth() {
        return (super.getInnerWidth() - getPadding(3)) - BadgeWidget.boxWidth;
    }

    static {
        badgeIcon = IconRegistry.getIcon(37);
        boxWidth = 10 + BadgeWidget.badgeIcon.getWidth();
        boxHeight = 10 + BadgeWidget.badgeIcon.getHeight();
    }
}
