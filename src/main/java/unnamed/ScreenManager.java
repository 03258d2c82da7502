/*
 * Root container that lays out a header in the north, a stack-layout content panel in the center
 * and the command bar in the south, and swaps screens in the center panel. Screens sit on a
 * history stack: pushing or popping hides the current screen by removing its key, screen and
 * command listeners, then showScreen registers the same set for the next one and installs its
 * links as menu commands. Dialogs live in the shared MainController listener Vector, whose last
 * element is the top dialog; it is added to the center panel after the content and gets pointer
 * and key input before the screen. Visits are traced per named screen and, for card switchers, per
 * panel. Key codes are normalised before dispatch.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class ScreenManager extends Container implements ProgressListener
{
	/**
	 * Screen history; after a push its top is the current screen, and popScreens shows whatever is
	 * left on top.
	 */
	private final Stack screenStack;
	public final HeaderForm northPanel;
	private Widget currentContent;
	private WidgetContainer centerPanel;
	private AbstractGameObject currentScreen;
	private Tracer tracer;
	/**
	 * Open visit handle, begun when a named screen is shown or a card panel changes and ended on
	 * hide or on the next panel change.
	 */
	private ActionHandle visit;
	/**
	 * Set when a key press is handed to the superclass so that only the matching release follows
	 * it there.
	 */
	private boolean handleKeyOnRelease;

	public ScreenManager() {
		this.screenStack = new Stack();
		this.handleKeyOnRelease = false;
		this.tracer = MainController.getInstance().network.getTracer();
		this.setLayout(new BorderLayout());
		this.getHeaderBar().setVisible(false);
		this.setScrollable(false);
		this.northPanel = new HeaderForm();
		this.addChildWithConstraints("North", this.northPanel);
		this.centerPanel = new WidgetContainer(new StackLayout());
		this.addChildWithConstraints("Center", this.centerPanel);
		this.addChildWithConstraints("South", this.getCommandBar());
	}

	/**
	 * Order matters: the old screen is hidden before the history is cleared with onHide calls,
	 * then the new screen gets onShow, is pushed and shown. Any exception is logged and swallowed.
	 */
	public final void pushScreen(final AbstractGameObject screen, final boolean clearHistory) {
		try {
			if (this.currentScreen != null) {
				// The DataManager queues are cleared whenever a current screen is replaced.
				DataManager.getInstance().clearQueues();
				this.hideScreen(this.currentScreen);
			}
			if (clearHistory && !this.screenStack.isEmpty()) {
				while (!this.screenStack.isEmpty()) {
					((AbstractGameObject)this.screenStack.pop()).onHide();
				}
			}
			screen.onShow();
			this.screenStack.push(screen);
			this.showScreen(screen, true);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void openScreen(final AbstractGameObject screen, final boolean clearHistory) {
		this.pushScreen(screen, clearHistory);
	}

	/**
	 * Hides the current screen, pops times entries with onHide and shows the new top without
	 * scrolling; with [A, B] and times 1, B is hidden and A shown. The stack must hold more than
	 * times entries, or pop or peek throws.
	 */
	public final void popScreens(final int times) {
		this.hideScreen(this.currentScreen);
		for (int i = 0; i < times; ++i) {
			((AbstractGameObject)this.screenStack.pop()).onHide();
		}
		this.showScreen((AbstractGameObject)this.screenStack.peek(), false);
	}

	/**
	 * Replaces the content at index 0 of the center panel, so dialogs added later by pushDialog
	 * come after it among the panel's children.
	 */
	private void showScreen(final AbstractGameObject screen, final boolean scroll) {
		if (this.currentContent != null) {
			this.centerPanel.removeChild(this.currentContent);
			this.setFocused(null, false);
		}
		screen.register();
		this.currentContent = screen.getRootPane();
		this.centerPanel.addChildAt(0, this.currentContent);
		this.setMenuItems(screen.getLinks());
		DataManager.getInstance().applySettings(screen);
		this.currentScreen = screen;
		// a card switcher hears of its panel changes from here before the focus lands in one of them
		if (screen instanceof CardSwitcher) {
			((CardSwitcher)screen).setListener(this);
		}
		this.setScrollable(screen.isScrollable());
		// These registrations must match the removals in hideScreen, or a hidden screen keeps
		// receiving keys and commands.
		this.addKeyListener(Canvas.LEFT, screen);
		this.addKeyListener(Canvas.RIGHT, screen);
		this.addKeyListener(Canvas.UP, screen);
		this.addKeyListener(Canvas.DOWN, screen);
		this.addKeyListener(Canvas.FIRE, screen);
		this.addScreenHandler(screen);
		this.addCommandListener(screen);
		this.centerPanel.revalidate();
		final Widget focused;
		// The widget the screen returns from getParent receives focus and, for pushes, is scrolled
		// into view.
		if ((focused = screen.getParent()) != null) {
			this.setFocused(focused, true);
			if (scroll) {
				this.scrollComponentToVisible(focused);
			}
		}
		this.centerPanel.repaint();
		// Only named screens open a visit; hideScreen ends it under the same name.
		if (screen.getName() != null) {
			this.visit = this.tracer.begin(MainController.VISIT_STAT);
		}
		final Vector listeners;
		// A dialog that was open survives the screen switch: the top one is added again over the
		// new content.
		if (!(listeners = MainController.getListeners()).isEmpty()) {
			this.pushDialog((BaseScreen2)listeners.lastElement());
		}
	}

	private void hideScreen(final AbstractGameObject screen) {
		screen.unregister();
		if (screen.getName() != null) {
			this.tracer.end(this.visit, screen.getName());
		}
		this.removeKeyListener(Canvas.LEFT, screen);
		this.removeKeyListener(Canvas.RIGHT, screen);
		this.removeKeyListener(Canvas.UP, screen);
		this.removeKeyListener(Canvas.DOWN, screen);
		this.removeKeyListener(Canvas.FIRE, screen);
		this.removeScreenHandler(screen);
		this.removeCommandListener(screen);
	}

	/**
	 * A null array just clears the commands; null entries are skipped and each command goes to its
	 * own slot.
	 */
	private void setMenuItems(final CellItem[] commands) {
		this.removeAllCommands();
		if (commands != null) {
			for (int i = 0; i < commands.length; ++i) {
				if (commands[i] != null) {
					this.addCommand(commands[i], commands[i].slot);
				}
			}
		}
		this.menuBar.repaint();
	}

	public final void showMenu(final MenuScreen menuScreen) {
		// Layout mode 3 aligns the menu's right edge with the panel: panel 240 wide, menu 100 wide
		// gives x 140; other modes use x 0. The menu is always bottom-aligned.
		switch (menuScreen.getLayoutMode()) {
			case 3: {
				menuScreen.setX(this.centerPanel.getWidth() - menuScreen.getWidth());
				break;
			}
			default: {
				menuScreen.setX(0);
				break;
			}
		}
		menuScreen.setY(this.centerPanel.getHeight() - menuScreen.getHeight());
		this.pushDialog(menuScreen);
	}

	public final void pushDialog(final BaseScreen2 dialog) {
		final Vector listeners;
		// The dialog is added only if absent, so the list holds no duplicates; since it is then
		// non-empty, top is always its last element, which may be another dialog.
		if (!(listeners = MainController.getListeners()).contains(dialog)) {
			listeners.addElement(dialog);
		}
		final BaseScreen2 top;
		if (!listeners.isEmpty()) {
			top = (BaseScreen2)listeners.lastElement();
		}
		else {
			top = dialog;
		}
		this.setMenuItems(top.getItems());
		// Remembers the focus outside the dialog only, so pushing the same dialog again does not
		// overwrite it with a widget inside the dialog.
		if (!top.containsDescendant(this.getFocused())) {
			top.formerFocus = this.getFocused();
		}
		top.fitIn(this.centerPanel.getWidth(), this.centerPanel.getHeight());
		try {
			this.centerPanel.addChild(top);
			top.revalidate();
			top.repaint();
		}
		catch (Exception ex) {}
	}

	/**
	 * Removing the last dialog restores the screen's links as commands; otherwise the next dialog
	 * down is pushed again as the new top.
	 */
	public final void popDialog(final BaseScreen2 dialog) {
		final Vector listeners;
		(listeners = MainController.getListeners()).removeElement(dialog);
		if (listeners.isEmpty()) {
			if (this.currentScreen != null) {
				this.setMenuItems(this.currentScreen.getLinks());
			}
		}
		else {
			final BaseScreen2 top;
			this.pushDialog(top = (BaseScreen2)listeners.lastElement());
			this.setMenuItems(top.getItems());
		}
	}

	/**
	 * The old panel's visit is recorded only when a visit is open, the titles differ and at least
	 * focus-duration.min ms (default 1000) passed; a 700 ms stay is dropped. A new visit always
	 * begins.
	 */
	public final void selectionChanged(final int oldIndex, final int newIndex) {
		if (this.currentScreen instanceof CardSwitcher) {
			final CardSwitcher cardSwitcher = (CardSwitcher)this.currentScreen;
			final String oldTitle = cardSwitcher.getPanelTitle(oldIndex);
			final String newTitle = cardSwitcher.getPanelTitle(newIndex);
			if (this.visit != null && oldTitle != null && !oldTitle.equals(newTitle) && this.visit.getElapsed() >= Config.getInt("focus-duration.min", 1000)) {
				this.tracer.end(this.visit, oldTitle);
			}
			this.visit = this.tracer.begin(MainController.VISIT_STAT);
		}
	}

	protected final void onPointerHover(final int x, final int y) {
		super.onPointerHover(x, y);
	}

	public final AbstractGameObject getCurrentScreen() {
		return this.currentScreen;
	}

	/**
	 * Screen names from the top of the stack down to the oldest entry; unnamed screens add null.
	 */
	public final Vector getScreenHistory() {
		final Vector names = new Vector();
		for (int i = this.screenStack.size() - 1; i >= 0; --i) {
			names.addElement(((AbstractGameObject)this.screenStack.elementAt(i)).getName());
		}
		return names;
	}

	public final void onPointerPressed(final int x, final int y) {
		// Pointer input sets this theme flag to true and key presses set it to false.
		ThemeDefaults.setDarkMode(true);
		// The command bar gets the press first, then the top dialog; the screen content only when
		// no dialog is open.
		if (this.getCommandBar() != null && this.getCommandBar().containsPoint(x, y)) {
			this.getCommandBar().pointerPressed(x, y);
		}
		else {
			final Vector listeners;
			if (!(listeners = MainController.getListeners()).isEmpty()) {
				((BaseScreen2)listeners.lastElement()).pointerPressed(x, y);
			}
			else {
				super.onPointerPressed(x, y);
			}
		}
	}

	public final void pointerDragged(final int x, final int y) {
		final Vector listeners;
		if (!(listeners = MainController.getListeners()).isEmpty()) {
			((BaseScreen2)listeners.lastElement()).pointerDragged(x, y);
		}
		else {
			super.pointerDragged(x, y);
		}
	}

	public final void onPointerReleased(final int x, final int y) {
		final Vector listeners = MainController.getListeners();
		// The command bar takes the release only when its layout is not enabled; the top dialog
		// only when it is enabled.
		if (this.getCommandBar() != null && this.getCommandBar().containsPoint(x, y) && !((ButtonBarForm)this.getCommandBar()).isLayoutEnabled()) {
			this.getCommandBar().pointerReleased(x, y);
			return;
		}
		final Widget widget;
		if (!listeners.isEmpty() && (widget = (BaseScreen2)listeners.lastElement()).isEnabled()) {
			widget.pointerReleased(x, y);
			return;
		}
		super.onPointerReleased(x, y);
	}

	public final void onKeyPressed(int keyCode) {
		// Device-specific codes for '#' and '*'
		if (keyCode == 1086) {
			keyCode = Canvas.KEY_POUND;
		}
		if (keyCode == 1075) {
			keyCode = Canvas.KEY_STAR;
		}
		ThemeDefaults.setDarkMode(false);
		// Command bar navigation keys go there and bypass the dialog and screen.
		if (this.getCommandBar().isNavKey(keyCode)) {
			this.getCommandBar().keyPressed(keyCode);
		}
		else {
			final int mapKeyCode;
			// Example: KEY_NUM4 becomes -3 and is then turned into a game action by the platform.
			final int resolveKey = resolveKey(mapKeyCode = mapKeyCode(keyCode));
			final Vector listeners;
			// While a dialog is open, only the top dialog sees the key; its result is ignored and
			// the screen gets nothing.
			if (!(listeners = MainController.getListeners()).isEmpty()) {
				((BaseScreen2)listeners.lastElement()).supports(resolveKey);
			}
			else if (this.currentScreen != null && this.currentScreen.handleKeyPress(resolveKey)) {
			}
			else if (isActionKey(mapKeyCode)) {
			}
			else {
				this.handleKeyOnRelease = true;
				super.onKeyPressed(mapKeyCode);
			}
		}
	}

	public final void onKeyReleased(int keyCode) {
		// Device-specific codes for '#' and '*'
		if (keyCode == 1086) {
			keyCode = Canvas.KEY_POUND;
		}
		if (keyCode == 1075) {
			keyCode = Canvas.KEY_STAR;
		}
		if (this.getCommandBar().isNavKey(keyCode)) {
			this.getCommandBar().keyReleased(keyCode);
		}
		else {
			final int mapKeyCode;
			final int resolveKey = resolveKey(mapKeyCode = mapKeyCode(keyCode));
			final Vector listeners;
			// A release while a dialog is open drops any pending forward to the superclass.
			if (!(listeners = MainController.getListeners()).isEmpty()) {
				this.handleKeyOnRelease = false;
			}
			else if (this.currentScreen != null && this.currentScreen.handleKeyRelease(resolveKey)) {
			}
			else if (isActionKey(mapKeyCode)) {
			}
			else {
				// Forwards the release only if its press went to the superclass.
				if (this.handleKeyOnRelease) {
					this.handleKeyOnRelease = false;
					super.onKeyReleased(mapKeyCode);
				}
			}
		}
	}

	public final void onKeyRepeated(int keyCode) {
		// Device-specific codes for '#' and '*'
		if (keyCode == 1086) {
			keyCode = Canvas.KEY_POUND;
		}
		if (keyCode == 1075) {
			keyCode = Canvas.KEY_STAR;
		}
		// Repeats go only to the current screen, and its result is ignored.
		final int resolveKey = resolveKey(mapKeyCode(keyCode));
		if (this.currentScreen != null && this.currentScreen.handleKeyRepeat(resolveKey)) {
		}
	}

	// Maps the digit keys 2, 4, 5, 6 and 8 to negative navigation codes
	private static int mapKeyCode(int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM2: {
				keyCode = -1;
				break;
			}
			case Canvas.KEY_NUM4: {
				keyCode = -3;
				break;
			}
			case Canvas.KEY_NUM6: {
				keyCode = -4;
				break;
			}
			case Canvas.KEY_NUM8: {
				keyCode = -2;
				break;
			}
			case Canvas.KEY_NUM5: {
				keyCode = -5;
				break;
			}
		}
		// Any other code is returned unchanged.
		return keyCode;
	}

	private static int resolveKey(final int keyCode) {
		// Negative codes are device key codes and are turned into game actions; character codes
		// pass through as they are.
		if (keyCode < 0) {
			return Platform.getInstance().getGameAction(keyCode);
		}
		return keyCode;
	}

	// Digit keys, '#' and '*'
	private static boolean isActionKey(final int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR: {
				return true;
			}
			default: {
				return false;
			}
		}
	}
}
