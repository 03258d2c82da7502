package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ButtonBarForm extends ItemPanel implements CommandListener {
  private boolean layoutEnabled = true;

  protected final void init(Container container) {
    super.init(container);
    setStyleClass("MenuBar");
    setStyle(ThemeDefaults.menuBarStyle);
    setFocusStyle(ThemeDefaults.menuBarFocusStyle);
    setPressedStyle(ThemeDefaults.menuBarAltStyle);
    setLayout(new ScalingLayout(getLayoutHint()));
  }

  protected final void setSlot(KeyedValue command, int slot) {
    if (!(command instanceof CellItem)) return;
    BaseScreen item = super.items[slot];
    CellItem menuItem = (CellItem) command;
    Image2 icon = menuItem.getRenderer();
    if (icon != null) {
      item.setIcon(icon);
    }
    if (!menuItem.isFinished()) {
      item.setText(command.getName());
    }

    Style normalStyle;
    Style focusedStyle;
    Style pressedStyle;
    if (slot == 0) {
      if (menuItem.columnIndex == 0) {
        normalStyle = ThemeDefaults.menuItemStyle;
        focusedStyle = ThemeDefaults.menuItemFocusStyle;
        pressedStyle = ThemeDefaults.menuItemSelectedStyle;
      } else {
        normalStyle = ThemeDefaults.menuItemAltStyle;
        focusedStyle = ThemeDefaults.commandStyle;
        pressedStyle = ThemeDefaults.commandFocusStyle;
      }
    } else if (slot == 1) {
      if (menuItem.columnIndex == 0) {
        normalStyle = ThemeDefaults.dialogStyle;
        focusedStyle = ThemeDefaults.dialogFocusStyle;
        pressedStyle = ThemeDefaults.dialogAltStyle;
      } else {
        normalStyle = ThemeDefaults.dialogPressStyle;
        focusedStyle = ThemeDefaults.dialogSelectedStyle;
        pressedStyle = ThemeDefaults.dialogPressAltStyle;
      }
    } else {
      if (menuItem.columnIndex == 0) {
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

    super.setSlot(command, slot);
    BaseScreen screen = item;
    Point point;
    // Minimum button size by slot and screen class.
    int screenClass = Platform.getInstance().getSizeClass();
    boolean touch = Platform.getInstance().isTouchScreen();
    if (slot == 2 || slot == 3) {
      point = screenClass == 0 ? new Point(18, 11) : screenClass == 10 ? new Point(20, 12)
          : screenClass == 20 ? (touch ? new Point(40, 28) : new Point(20, 13)) : new Point(60, 50);
    } else {
      point = screenClass == 0 ? new Point(38, 11) : screenClass == 10 ? new Point(50, 12)
          : screenClass == 20 ? (touch ? new Point(50, 28) : new Point(50, 13)) : new Point(114, 50);
    }

    Style itemStyle = screen.getStyle();
    int bmpWidth = screen.getIcon() != null ? screen.getIcon().getWidth() : 0;
    int bmpHeight = screen.getIcon() != null ? screen.getIcon().getHeight() : 0;
    int itemWidth = Math.max(point.getX(), itemStyle.getFont().stringWidth(screen.getText()) + itemStyle.getPadding(2) + itemStyle.getPadding(3) + bmpWidth);
    int itemHeight = Math.max(screen.getStyle().getFont().getHeight(), point.getY());
    screen.setPreferredSize(new Point(itemWidth, itemHeight));
    screen.setValid(false);

    int offsetX = 0;

    screen.setY(getPreferredHeight() - screen.getPreferredHeight());

    switch (slot) {
      case 1: offsetX = getLayoutWidth() - itemWidth; break;
      case 2: offsetX = Math.max(super.items[0].getPreferredWidth() + screen.getStyle().getMargin(3), Platform.getInstance().getWidth() / 2 - super.items[2].getPreferredWidth() - super.items[2].getStyle().getMargin(3) - super.items[2].getStyle().getMargin(2)); break;
      case 3:
          offsetX = Math.max(super.items[2].getX() + super.items[2].getPreferredWidth(), Platform.getInstance().getWidth() / 2 + screen.getStyle().getMargin(3)); break;
      case 4:
          offsetX = (Platform.getInstance().getWidth() - super.items[4].getPreferredWidth()) / 2;
    }

    screen.setX(offsetX);
    // a button between the soft keys is shown when it fits there, its picture too (its key works anyway)
    if (slot < 2 || offsetX + itemWidth <= (super.slots[1] != null ? super.items[1].getX() : getLayoutWidth()) && bmpHeight <= itemHeight) {
      addChild(item);
    }
  }

  protected final void activateSubtree() {
    super.activateSubtree();
  }

  protected final BaseScreen createItem(String label) {
    BaseScreen screen = new BaseScreen();
    screen.addActionListener(this);
    screen.setFocusable(false);
    screen.refresh();

    return screen;
  }

  public final int getPreferredHeight() {
    switch (Platform.getInstance().getSizeClass()) {
      case 20: return Platform.getInstance().isTouchScreen() ? 32 : 16;
      case 30: return 50;
      default: return 16;
    }
  }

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

  public final void keyPressed(int keyCode) {
    if (isNavKey(keyCode)) {
      if (keyCode == ItemPanel.keyLeft) {
        if (super.items[0] != null) super.items[0].showPressed();
      } else if ((keyCode == ItemPanel.keyRight) || (keyCode == ItemPanel.keyFire)) {
        if (super.items[1] != null) super.items[1].showPressed();
      } else {
        if ((super.slots[2] != null) && ((CellItem) super.slots[2]).isState(keyCode) && (super.items[2] != null)) {
          super.items[2].showPressed();
        }
        if ((super.slots[3] != null) && ((CellItem) super.slots[3]).isState(keyCode) && (super.items[3] != null)) {
          super.items[3].showPressed();
        }
        if ((super.slots[4] != null) && ((CellItem) super.slots[4]).isState(keyCode) && (super.items[4] != null)) {
          super.items[4].showPressed();
        }
      }
    }
  }

  public final void keyReleased(int keyCode) {
    if (isNavKey(keyCode)) {
      if (keyCode == ItemPanel.keyLeft) {
        if (super.items[0] != null) super.items[0].activate(-1, -1);
      } else if ((keyCode == ItemPanel.keyRight) || (keyCode == ItemPanel.keyFire)) {
        if (super.items[1] != null) super.items[1].activate(-1, -1);
      } else {
        if ((super.slots[2] != null) && ((CellItem) super.slots[2]).isState(keyCode) && (super.items[2] != null)) {
          super.items[2].activate(-1, -1);
        }
        if ((super.slots[3] != null) && ((CellItem) super.slots[3]).isState(keyCode) && (super.items[3] != null)) {
          super.items[3].activate(-1, -1);
        }
        if ((super.slots[4] != null) && ((CellItem) super.slots[4]).isState(keyCode) && (super.items[4] != null)) {
          super.items[4].activate(-1, -1);
        }
      }
    }
  }

  public final void pointerPressed(int x, int y) {
    layoutEnabled = false;
    super.pointerPressed(x, y);
  }

  public final void pointerReleased(int x, int y) {
    if (layoutEnabled) return;

    layoutEnabled = true;
    super.pointerReleased(x, y);
  }

  public final boolean isLayoutEnabled() {
    return layoutEnabled;
  }

  public final boolean isNavKey(int keyCode) {
    if (super.isNavKey(keyCode)) return true;
    CellItem openKey = (CellItem) super.slots[2];
    if (openKey != null && openKey.isState(keyCode)) return true;

    CellItem closeKey = (CellItem) super.slots[3];
    if (closeKey != null && closeKey.isState(keyCode)) return true;

    CellItem shiftKey = (CellItem) super.slots[4];
    if (shiftKey != null && shiftKey.isState(keyCode)) return true;

    return false;
  }

  public final void commandAction(Command command, Displayable displayable) {
  }
}
