/*
 * Shows up to five command slots as buttons in a bar: slot 0 at x 0, slot 1 right-aligned, and
 * slots 2 to 4 placed between them. setSlot styles each button by slot and item variant, sizes it
 * from a minimum per screen size class and from its text and icon, places it, and adds it as a
 * child only where it fits. Keys reach buttons by slot: left goes to 0, right or fire to 1, and
 * any other key to each middle item that claims it. Buttons show pressed on key press and activate
 * on release. A pointer release is passed on only after a press on this bar.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ButtonBarForm extends ItemPanel implements CommandListener {
  /**
   * False from a pointer press on this bar until the next release; pointerReleased uses it to drop
   * releases whose press it did not see.
   */
  private boolean layoutEnabled = true;

  protected final void init(Container container) {
    super.init(container);
    setStyleClass("MenuBar");
    setStyle(ThemeDefaults.menuBarStyle);
    setFocusStyle(ThemeDefaults.menuBarFocusStyle);
    setPressedStyle(ThemeDefaults.menuBarAltStyle);
    setLayout(new ScalingLayout(getLayoutHint()));
  }

  /**
   * Commands that are not CellItem return at once, so the button keeps its old look and the
   * superclass never gets the slot. The button for the slot must already exist in buttons.
   */
  protected final void setSlot(KeyedValue command, int slot) {
    if (!(command instanceof CellItem)) return;
    BaseScreen item = super.buttons[slot];
    CellItem menuItem = (CellItem) command;
    Image2 icon = menuItem.getIcon();
    if (icon != null) {
      item.setIcon(icon);
    }
    if (!menuItem.isTextHidden()) {
      item.setText(command.getName());
    }

    Style normalStyle;
    Style focusedStyle;
    Style pressedStyle;
    // There are three style families: slot 0, slot 1, and every other slot. Within each, variant 0
    // picks the first set and any other variant picks the second.
    if (slot == 0) {
      if (menuItem.variant == 0) {
        normalStyle = ThemeDefaults.menuItemStyle;
        focusedStyle = ThemeDefaults.menuItemFocusStyle;
        pressedStyle = ThemeDefaults.menuItemSelectedStyle;
      } else {
        normalStyle = ThemeDefaults.menuItemAltStyle;
        focusedStyle = ThemeDefaults.commandStyle;
        pressedStyle = ThemeDefaults.commandFocusStyle;
      }
    } else if (slot == 1) {
      if (menuItem.variant == 0) {
        normalStyle = ThemeDefaults.dialogStyle;
        focusedStyle = ThemeDefaults.dialogFocusStyle;
        pressedStyle = ThemeDefaults.dialogAltStyle;
      } else {
        normalStyle = ThemeDefaults.dialogPressStyle;
        focusedStyle = ThemeDefaults.dialogSelectedStyle;
        pressedStyle = ThemeDefaults.dialogPressAltStyle;
      }
    } else {
      if (menuItem.variant == 0) {
        normalStyle = ThemeDefaults.checkSelectedStyle;
        focusedStyle = ThemeDefaults.checkPressStyle;
        pressedStyle = ThemeDefaults.checkDisabledStyle;
      } else {
        normalStyle = ThemeDefaults.checkStyle;
        focusedStyle = ThemeDefaults.checkFocusStyle;
        pressedStyle = ThemeDefaults.checkAltStyle;
      }
    }

    item.setStyle(normalStyle);
    item.setFocusStyle(focusedStyle);
    item.setPressedStyle(pressedStyle);

    // The sizing below reads the style that was just applied, so the styles must be set before
    // this point.
    super.setSlot(command, slot);
    Point point;
    // Minimum button size by slot and screen class.
    int screenClass = Platform.getInstance().getSizeClass();
    boolean touch = Platform.getInstance().isTouchScreen();
    // Middle slots 2 and 3 get narrower minima than slots 0, 1 and 4, and any size class other
    // than 0, 10 and 20 gets the largest. For example, class 20 on a touch screen gives slot 1 at
    // least 50 by 28.
    if (slot == 2 || slot == 3) {
      point = screenClass == 0 ? new Point(18, 11) : screenClass == 10 ? new Point(20, 12)
          : screenClass == 20 ? (touch ? new Point(40, 28) : new Point(20, 13)) : new Point(60, 50);
    } else {
      point = screenClass == 0 ? new Point(38, 11) : screenClass == 10 ? new Point(50, 12)
          : screenClass == 20 ? (touch ? new Point(50, 28) : new Point(50, 13)) : new Point(114, 50);
    }

    Style itemStyle = item.getStyle();
    int bmpWidth = item.getIcon() != null ? item.getIcon().getWidth() : 0;
    int bmpHeight = item.getIcon() != null ? item.getIcon().getHeight() : 0;
    // Width is the larger of the minimum and the text width plus the style's padding at indexes 2
    // and 3 plus the icon width. For example, minimum 50, text 30, paddings 3 and 3 and no icon
    // give 50, while text 60 gives 66. Height ignores icon and padding.
    int itemWidth = Math.max(point.getX(), itemStyle.getFont().stringWidth(item.getText()) + itemStyle.getPadding(2) + itemStyle.getPadding(3) + bmpWidth);
    int itemHeight = Math.max(item.getStyle().getFont().getHeight(), point.getY());
    item.setPreferredSize(new Point(itemWidth, itemHeight));
    item.setValid(false);

    int offsetX = 0;

    // Bottom-aligns the button within the bar's fixed height; for example, a bar of 32 and a
    // button of 28 give y 4.
    item.setY(getPreferredHeight() - item.getPreferredHeight());

    // Slot 2 goes just after button 0, or further right so that it ends at screen centre less its
    // margins. Slot 3 starts after button 2's current right edge or just right of centre,
    // whichever is further. Slot 4 is centred on the screen width.
    switch (slot) {
      case 1: offsetX = getLayoutWidth() - itemWidth; break;
      case 2: offsetX = Math.max(super.buttons[0].getPreferredWidth() + item.getStyle().getMargin(3), Platform.getInstance().getWidth() / 2 - super.buttons[2].getPreferredWidth() - super.buttons[2].getStyle().getMargin(3) - super.buttons[2].getStyle().getMargin(2)); break;
      case 3:
          offsetX = Math.max(super.buttons[2].getX() + super.buttons[2].getPreferredWidth(), Platform.getInstance().getWidth() / 2 + item.getStyle().getMargin(3)); break;
      case 4:
          offsetX = (Platform.getInstance().getWidth() - super.buttons[4].getPreferredWidth()) / 2;
    }

    item.setX(offsetX);
    // a button between the soft keys is shown when it fits there, its picture too (its key works anyway)
    if (slot < 2 || offsetX + itemWidth <= (super.slots[1] != null ? super.buttons[1].getX() : getLayoutWidth()) && bmpHeight <= itemHeight) {
      addChild(item);
    }
  }

  protected final void activateSubtree() {
    super.activateSubtree();
  }

  protected final BaseScreen createButton(String label) {
    BaseScreen screen = new BaseScreen();
    screen.addActionListener(this);
    screen.setFocusable(false);
    screen.refresh();

    return screen;
  }

  /**
   * Fixed bar height: 32 for size class 20 on a touch screen, else 16; 50 for class 30; 16 for any
   * other class. setSlot bottom-aligns buttons to it.
   */
  public final int getPreferredHeight() {
    switch (Platform.getInstance().getSizeClass()) {
      case 20: return Platform.getInstance().isTouchScreen() ? 32 : 16;
      case 30: return 50;
      default: return 16;
    }
  }

  /**
   * The underline is drawn only when slots 2 to 4 are all empty, the size class is not 0, and the
   * underline is shorter than the bar. Its y is the smaller of just above the dots and centred:
   * height 16, dots 4 and underline 6 give min(6, 5) = 5. The dots are always drawn bottom-centre,
   * then the children paint.
   */
  public final void paint(Widget2 graphics) {
    int mx = getX();
    int my = getY();
    int mw = getWidth();
    int mh = getHeight();

    Image2 dotsIcon = IconRegistry.getIcon(38);
    Image2 underlineIcon = IconRegistry.getIcon(6);

    if (super.slots[2] == null && super.slots[4] == null && super.slots[3] == null
        && underlineIcon.getHeight() < getPreferredHeight() && Platform.getInstance().getSizeClass() != 0) {
      int iconY = my + Math.min(mh - dotsIcon.getHeight() - underlineIcon.getHeight(), (mh - underlineIcon.getHeight()) / 2);
      graphics.paintIcon(underlineIcon, mx + (mw - underlineIcon.getWidth()) / 2, iconY);
    }
    graphics.paintIcon(dotsIcon, mx + (mw - dotsIcon.getWidth()) / 2, my + mh - dotsIcon.getHeight());

    super.paint(graphics);
  }

  protected final Point calcPreferredSize() {
    return new Point(Platform.getInstance().getWidth(), getPreferredHeight());
  }

  /**
   * Key handling only acts on keys isNavKey accepts. One key can press several middle buttons if
   * several items claim it. keyReleased routes the same way but activates the buttons with
   * position -1, -1.
   */
  public final void keyPressed(int keyCode) {
    if (isNavKey(keyCode)) {
      if (keyCode == ItemPanel.keyLeft) {
        if (super.buttons[0] != null) super.buttons[0].showPressed();
      } else if ((keyCode == ItemPanel.keyRight) || (keyCode == ItemPanel.keyFire)) {
        if (super.buttons[1] != null) super.buttons[1].showPressed();
      } else {
        if ((super.slots[2] != null) && ((CellItem) super.slots[2]).isKey(keyCode) && (super.buttons[2] != null)) {
          super.buttons[2].showPressed();
        }
        if ((super.slots[3] != null) && ((CellItem) super.slots[3]).isKey(keyCode) && (super.buttons[3] != null)) {
          super.buttons[3].showPressed();
        }
        if ((super.slots[4] != null) && ((CellItem) super.slots[4]).isKey(keyCode) && (super.buttons[4] != null)) {
          super.buttons[4].showPressed();
        }
      }
    }
  }

  public final void keyReleased(int keyCode) {
    if (isNavKey(keyCode)) {
      if (keyCode == ItemPanel.keyLeft) {
        if (super.buttons[0] != null) super.buttons[0].activate(-1, -1);
      } else if ((keyCode == ItemPanel.keyRight) || (keyCode == ItemPanel.keyFire)) {
        if (super.buttons[1] != null) super.buttons[1].activate(-1, -1);
      } else {
        if ((super.slots[2] != null) && ((CellItem) super.slots[2]).isKey(keyCode) && (super.buttons[2] != null)) {
          super.buttons[2].activate(-1, -1);
        }
        if ((super.slots[3] != null) && ((CellItem) super.slots[3]).isKey(keyCode) && (super.buttons[3] != null)) {
          super.buttons[3].activate(-1, -1);
        }
        if ((super.slots[4] != null) && ((CellItem) super.slots[4]).isKey(keyCode) && (super.buttons[4] != null)) {
          super.buttons[4].activate(-1, -1);
        }
      }
    }
  }

  public final void pointerPressed(int x, int y) {
    layoutEnabled = false;
    super.pointerPressed(x, y);
  }

  /**
   * A release with no press seen on this bar is dropped. Otherwise the flag is reset before
   * forwarding, so a second release is also dropped.
   */
  public final void pointerReleased(int x, int y) {
    if (layoutEnabled) return;

    layoutEnabled = true;
    super.pointerReleased(x, y);
  }

  public final boolean isLayoutEnabled() {
    return layoutEnabled;
  }

  /**
   * Extends the superclass's navigation keys with any key claimed by the items in slots 2, 3 or 4.
   */
  public final boolean isNavKey(int keyCode) {
    if (super.isNavKey(keyCode)) return true;
    CellItem openKey = (CellItem) super.slots[2];
    if (openKey != null && openKey.isKey(keyCode)) return true;

    CellItem closeKey = (CellItem) super.slots[3];
    if (closeKey != null && closeKey.isKey(keyCode)) return true;

    CellItem shiftKey = (CellItem) super.slots[4];
    if (shiftKey != null && shiftKey.isKey(keyCode)) return true;

    return false;
  }

  public final void commandAction(Command command, Displayable displayable) {
  }
}
