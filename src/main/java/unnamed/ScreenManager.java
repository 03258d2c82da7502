package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class ScreenManager extends Container implements ProgressListener
{
	private final Stack screenStack;
	public final HeaderForm northPanel;
	private Widget currentContent;
	private WidgetContainer centerPanel;
	private AbstractGameObject currentScreen;
	private Tracer log;
	private ActionHandle event;
	private boolean handleKeyOnRelease;

	public ScreenManager() {
		this.screenStack = new Stack();
		this.handleKeyOnRelease = false;
		this.log = MainController.getInstance().network.getTracer();
		this.setLayout(new BorderLayout());
		this.getHeaderBar().setVisible(false);
		this.setScrollable(false);
		this.northPanel = new HeaderForm();
		this.addChildWithConstraints((Object)"North", (Widget)this.northPanel);
		this.centerPanel = new WidgetContainer(new StackLayout());
		this.addChildWithConstraints((Object)"Center", (Widget)this.centerPanel);
		this.addChildWithConstraints((Object)"South", (Widget)this.getCommandBar());
	}

	public final void pushScreen(final AbstractGameObject currentScreen, final boolean b) {
		try {
			if (this.currentScreen != null) {
				DataManager.getInstance().clearQueues();
				this.hideScreen(this.currentScreen);
			}
			if (b && !this.screenStack.isEmpty()) {
				while (!this.screenStack.isEmpty()) {
					((AbstractGameObject)this.screenStack.pop()).onHide();
				}
			}
			currentScreen.onShow();
			this.screenStack.push(currentScreen);
			this.showScreen(currentScreen, true);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final ItemPanel getLayoutMode() {
		return this.getCommandBar();
	}

	/** Same as getLayoutMode(): the command bar. */
	public final ItemPanel getViewHost() {
		return this.getCommandBar();
	}

	public final void openScreen(final AbstractGameObject screen, final boolean clearHistory) {
		this.pushScreen(screen, clearHistory);
	}

	public final void popScreens(final int times) {
		this.hideScreen(this.currentScreen);
		for (int i = 0; i < times; ++i) {
			((AbstractGameObject)this.screenStack.pop()).onHide();
		}
		this.showScreen((AbstractGameObject)this.screenStack.peek(), false);
	}

	private void showScreen(final AbstractGameObject currentScreen, final boolean b) {
		if (this.currentContent != null) {
			this.centerPanel.removeChild(this.currentContent);
			this.setFocused((Widget)null, false);
		}
		currentScreen.register();
		this.currentContent = currentScreen.getRootPane();
		this.centerPanel.addChildAt(0, this.currentContent);
		this.setMenuItems(currentScreen.getLinks());
		DataManager.getInstance().applySettings(currentScreen);
		this.currentScreen = currentScreen;
		// a card switcher hears of its panel changes from here before the focus lands in one of them
		if (currentScreen instanceof CardSwitcher) {
			((CardSwitcher)currentScreen).setListener(this);
		}
		this.setScrollable(currentScreen.isScrollable());
		this.addKeyListener(2, currentScreen);
		this.addKeyListener(5, currentScreen);
		this.addKeyListener(1, currentScreen);
		this.addKeyListener(6, currentScreen);
		this.addKeyListener(8, currentScreen);
		this.addScreenHandler((Keyed)currentScreen);
		this.addCommandListener(currentScreen);
		this.centerPanel.revalidate();
		final Widget focused;
		if ((focused = currentScreen.getParent()) != null) {
			this.setFocused(focused, true);
			if (b) {
				this.scrollComponentToVisible(focused);
			}
		}
		this.centerPanel.repaint();
		if (currentScreen.getName() != null) {
			this.event = this.log.begin(MainController.VISIT_STAT);
		}
		final Vector listeners;
		if (!(listeners = MainController.getListeners()).isEmpty()) {
			this.pushDialog((BaseScreen2)listeners.lastElement());
		}
	}

	private void hideScreen(final AbstractGameObject gameObject) {
		gameObject.unregister();
		if (gameObject.getName() != null) {
			this.log.end(this.event, gameObject.getName());
		}
		this.removeKeyListener(2, gameObject);
		this.removeKeyListener(5, gameObject);
		this.removeKeyListener(1, gameObject);
		this.removeKeyListener(6, gameObject);
		this.removeKeyListener(8, gameObject);
		this.removeScreenHandler(gameObject);
		this.removeCommandListener(gameObject);
	}

	private void setMenuItems(final CellItem[] array) {
		this.removeAllCommands();
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				if (array[i] != null) {
					this.addCommand(array[i], array[i].rowIndex);
				}
			}
		}
		this.menuBar.repaint();
	}

	public final void positionItem(final MenuScreen menuScreen) {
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

	public final void pushDialog(final BaseScreen2 baseScreen2) {
		final Vector listeners;
		if (!(listeners = MainController.getListeners()).contains(baseScreen2)) {
			listeners.addElement(baseScreen2);
		}
		final BaseScreen2 baseScreen3;
		if (!listeners.isEmpty()) {
			baseScreen3 = (BaseScreen2)listeners.lastElement();
		}
		else {
			baseScreen3 = baseScreen2;
		}
		this.setMenuItems(baseScreen3.getItems());
		if (!baseScreen3.containsDescendant(this.getFocused())) {
			baseScreen3.formerFocus = this.getFocused();
		}
		baseScreen3.fitIn(this.centerPanel.getWidth(), this.centerPanel.getHeight());
		try {
			this.centerPanel.addChild(baseScreen3);
			baseScreen3.revalidate();
			baseScreen3.repaint();
		}
		catch (Exception ex) {}
	}

	/** Shows a popup over the current screen (the home page's room selector). */
	public final void setModel(final BaseScreen2 popup) {
		this.pushDialog(popup);
	}

	public final void popDialog(final BaseScreen2 baseScreen2) {
		final Vector listeners;
		(listeners = MainController.getListeners()).removeElement(baseScreen2);
		if (listeners.isEmpty()) {
			if (this.currentScreen != null) {
				this.setMenuItems(this.currentScreen.getLinks());
			}
		}
		else {
			final BaseScreen2 baseScreen3;
			this.pushDialog(baseScreen3 = (BaseScreen2)listeners.lastElement());
			this.setMenuItems(baseScreen3.getItems());
		}
	}

	public final void onProgress(final int n, final int n2) {
		if (this.currentScreen instanceof CardSwitcher) {
			final CardSwitcher cardSwitcher = (CardSwitcher)this.currentScreen;
			final String s = cardSwitcher.getPanelTitle(n);
			final String s1 = cardSwitcher.getPanelTitle(n2);
			if (this.event != null && s != null && !s.equals(s1) && this.event.getElapsed() >= Config.getInt("focus-duration.min", 1000)) {
				this.log.end(this.event, s);
			}
			this.event = this.log.begin(MainController.VISIT_STAT);
		}
	}

	protected final void onPointerDragged2(final int n, final int n2) {
		super.onPointerDragged2(n, n2);
	}

	public final AbstractGameObject getCurrentScreen() {
		return this.currentScreen;
	}

	public final Vector getScreenHistory() {
		final Vector vector = new Vector();
		for (int i = this.screenStack.size() - 1; i >= 0; --i) {
			vector.addElement(((AbstractGameObject)this.screenStack.elementAt(i)).getName());
		}
		return vector;
	}

	public final void onPointerPressed(final int n, final int n2) {
		ThemeDefaults.setDarkMode(true);
		if (this.getCommandBar() != null && this.getCommandBar().containsPoint(n, n2)) {
			this.getCommandBar().handleMouseMove(n, n2);
		}
		else {
			final Vector listeners;
			if (!(listeners = MainController.getListeners()).isEmpty()) {
				((BaseScreen2)listeners.lastElement()).handleMouseMove(n, n2);
			}
			else {
				super.onPointerPressed(n, n2);
			}
		}
	}

	public final void onPointerDragged(final int n, final int n2) {
		final Vector listeners;
		if (!(listeners = MainController.getListeners()).isEmpty()) {
			((BaseScreen2)listeners.lastElement()).onPointerDragged(n, n2);
		}
		else {
			super.onPointerDragged(n, n2);
		}
	}

	public final void onPointerReleased(final int n, final int n2) {
		final Vector listeners = MainController.getListeners();
		if (this.getCommandBar() != null && this.getCommandBar().containsPoint(n, n2) && !((ButtonBarForm)this.getCommandBar()).isLayoutEnabled()) {
			this.getCommandBar().pointerReleased(n, n2);
			return;
		}
		final Widget widget;
		if (!listeners.isEmpty() && (widget = (BaseScreen2)listeners.lastElement()).isEnabled()) {
			widget.pointerReleased(n, n2);
			return;
		}
		super.onPointerReleased(n, n2);
	}

	public final void onKeyPressed(int keyCode) {
		// Device-specific codes for '#' and '*'
		if (keyCode == 1086) {
			keyCode = 35;
		}
		if (keyCode == 1075) {
			keyCode = 42;
		}
		ThemeDefaults.setDarkMode(false);
		if (this.getCommandBar().isNavKey(keyCode)) {
			this.getCommandBar().propagateScroll(keyCode);
		}
		else {
			final int mapKeyCode;
			final int resolveKey = resolveKey(mapKeyCode = mapKeyCode(keyCode));
			final Vector listeners;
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
			keyCode = 35;
		}
		if (keyCode == 1075) {
			keyCode = 42;
		}
		if (this.getCommandBar().isNavKey(keyCode)) {
			this.getCommandBar().forwardEvent(keyCode);
		}
		else {
			final int mapKeyCode;
			final int resolveKey = resolveKey(mapKeyCode = mapKeyCode(keyCode));
			final Vector listeners;
			if (!(listeners = MainController.getListeners()).isEmpty()) {
				listeners.lastElement();
				this.handleKeyOnRelease = false;
			}
			else if (this.currentScreen != null && this.currentScreen.handleKeyRelease(resolveKey)) {
			}
			else if (isActionKey(mapKeyCode)) {
			}
			else {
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
			keyCode = 35;
		}
		if (keyCode == 1075) {
			keyCode = 42;
		}
		final int resolveKey = resolveKey(mapKeyCode(keyCode));
		if (this.currentScreen != null && this.currentScreen.handleKeyRepeat(resolveKey)) {
		}
	}

	// Maps the digit keys 2, 4, 5, 6 and 8 to negative navigation codes
	private static int mapKeyCode(int n) {
		switch (n) {
			case 50: {
				n = -1;
				break;
			}
			case 52: {
				n = -3;
				break;
			}
			case 54: {
				n = -4;
				break;
			}
			case 56: {
				n = -2;
				break;
			}
			case 53: {
				n = -5;
				break;
			}
		}
		return n;
	}

	private static int resolveKey(final int n) {
		if (n < 0) {
			return Platform.getInstance().getGameAction(n);
		}
		return n;
	}

	// Digit keys, '#' and '*'
	private static boolean isActionKey(final int n) {
		switch (n) {
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 35:
			case 42: {
				return true;
			}
			default: {
				return false;
			}
		}
	}
}
