/*
 * Shows a set of panels as tabs of a PanelSelector root pane and forwards updates, key presses,
 * menu queries and names to whichever panel is selected. The panels are created by reflection in
 * initPanels, which must run before any method that touches panels or selector. register sets
 * running and registers either the selected panel or, on a multi-panel platform, every panel;
 * activePanels records each registered panel so it is registered only once, and unregister undoes
 * them all. selectPanel stores the index even before initPanels runs, and initPanels then applies
 * it. The primary link handle moves to the next panel, wrapping to the first.
 */
package unnamed;

import java.util.Vector;

public final class CardSwitcher extends AbstractGameObject implements ProgressListener, ResultCallback {
	/**
	 * One class per panel, instantiated in this order, so index i here is also panels[i] and the
	 * tab index.
	 */
	private Class[] panelClasses;
	private AbstractGameObject[] panels;
	private PanelSelector selector;
	/**
	 * Index last asked for through selectPanel; initPanels applies it, and while running
	 * selectPanel applies it at once.
	 */
	private int selectedIndex;
	/**
	 * True between register and unregister; it gates panel activation, immediate switching and key
	 * forwarding.
	 */
	private boolean running;
	private ProgressListener listener;
	private CellItem primaryHandle;
	private CellItem secondaryHandle;
	/**
	 * Panels registered so far; activatePanel checks membership so no panel is registered twice.
	 */
	private final Vector activePanels;

	private CardSwitcher(String title) {
		// The root pane is a PanelSelector, and later methods cast rootPane back to that type.
		super(title, new PanelSelector(0), false);
		running = false;
		activePanels = new Vector();
	}

	public CardSwitcher(String title, Class[] classes, CellItem secondary) {
		this(title);

		panelClasses = classes;
		secondaryHandle = secondary;
	}

	public final void setListener(ProgressListener progressListener) {
		listener = progressListener;
	}

	/**
	 * Prefers the selected panel's own parent widget and falls back to the selector's tab at that
	 * index.
	 */
	public final Widget getParent() {
		Widget parent;
		if ((parent = panels[selector.getSelectedIndex()].getParent()) != null) {
			return parent;
		}
		return selector.getTab(selector.getSelectedIndex());
	}

	public final void initPanels() {
		panels = new AbstractGameObject[panelClasses.length];
		for (int i = 0; i < panels.length; i++) {
			try {
				// Each class needs an accessible no-argument constructor; a failure is only
				// printed and leaves that slot null.
				panels[i] = (AbstractGameObject) panelClasses[i].newInstance();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Child panels are initialised only after every panel exists, and before their root panes
		// are added as tabs.
		for (int i = 0; i < panels.length; i++) {
			panels[i].initPanels();
		}

		selector = (PanelSelector) rootPane;
		selector.setDisplay(Platform.getInstance().getCanvas());
		selector.reset();
		final WidgetContainer container = selector.getPanelContainer();
		// One row with one column per panel.
		container.setLayout(new GridLayout(1, panels.length));
		container.setExpand(false);
		MainController controller = MainController.getInstance();
		for (int i = 0; i < panels.length; i++) {
			// Each tab is labelled with the controller string for the panel's slot, in
			// panelClasses order.
			selector.addPanel(controller.getString(panels[i].getSlot()), panels[i].getRootPane());
		}
		// Joins first and last tab so focus wraps: with 3 tabs, moving on from the third goes to
		// the first and back from the first goes to the third.
		if (container.getChildCount() > 0) {
			Widget first = container.getChild(0);
			Widget last = container.getChild(container.getChildCount() - 1);
			first.setPrevFocus(last);
			last.setNextFocus(first);
		}
		// Applies any index chosen through selectPanel before initialisation, then registers for
		// selection callbacks.
		selector.select(selectedIndex);
		selector.setListener(this);
	}

	public final CellItem[] getLinks() {
		// Each call makes a new primary handle, and onResult compares by identity, so only the
		// handle from the latest call switches panels.
		primaryHandle = new CellItem(17, 0, this);
		if (secondaryHandle != null) {
			return new CellItem[] {
				primaryHandle, secondaryHandle
			};
		}
		return new CellItem[] {
			primaryHandle
		};
	}

	public final void onResult(ItemHolder event, CellItem handle) {
		if (handle == primaryHandle) {
			int index;
			// Wraps around: with 3 panels, index 2 gives 3, which resets to 0.
			if ((index = selector.getSelectedIndex() + 1) >= panels.length) {
				index = 0;
			}
			selectPanel(index);
		}
	}

	public final AbstractGameObject findPanelByName(String key) {
		AbstractGameObject panel;
		for (int i = 0; i < panels.length; i++) {
			// Returns the first panel whose name field equals key, or null when none matches.
			if ((panel = panels[i]).name.equals(key)) {
				return panel;
			}
		}

		return null;
	}

	/**
	 * Matches by class identity and takes the first match; an unknown class changes nothing.
	 */
	public final void selectPanelClass(Class panelClass) {
		for (int i = 0; i < panelClasses.length; i++) {
			if (panelClasses[i] == panelClass) {
				selectPanel(i);
				return;
			}
		}
	}

	/**
	 * While not running only the stored index changes; while running, the selector switches only
	 * when it shows a different tab, and focus then moves to getParent of the new panel.
	 */
	private void selectPanel(int index) {
		selectedIndex = index;
		if (running) {
			PanelSelector panelSelector;
			if ((panelSelector = (PanelSelector) rootPane).getSelectedIndex() != index) {
				panelSelector.select(index);
				Widget parent;
				if ((parent = getParent()) != null) {
					parent.requestFocus();
				}
			}
		}
	}

	public final void update(ItemHolder ev) {
		panels[selector.getSelectedIndex()].update(ev);
	}

	public final boolean hasMenu() {
		int i;
		// An index of -1 means no tab is selected, which reports no menu.
		if ((i = ((PanelSelector) rootPane).getSelectedIndex()) > -1) {
			return panels[i].hasMenu();
		}

		return false;
	}

	public final void closeMenu() {
		int index;
		index = ((PanelSelector) rootPane).getSelectedIndex();
		panels[index].closeMenu();
	}

	/**
	 * Selector callback: while running the newly selected panel is activated, then the event is
	 * passed on to the listener, which must have been set through setListener.
	 */
	public final void selectionChanged(int oldIndex, int index) {
		if (running) {
			activatePanel(index);
		}
		this.listener.selectionChanged(oldIndex, index);
	}

	/**
	 * On a multi-panel platform every panel is registered, since all are shown together; otherwise
	 * only the selected one is, and the rest are activated by selectionChanged when they are
	 * chosen.
	 */
	public final void register() {
		running = true;
		super.register();
		if (!Platform.getInstance().isMultiPanel()) {
			activatePanel(selector.getSelectedIndex());
		} else {
			for (int i = 0; i < panels.length; i++) {
				activatePanel(i);
			}
		}
	}

	private void activatePanel(int index) {
		final AbstractGameObject panel;
		if (!activePanels.contains(panel = panels[index])) {
			panel.register();
			activePanels.addElement(panel);
		}
	}

	public final void unregister() {
		running = false;
		super.unregister();
		// Unregisters every panel activated so far, then clears the list so the next register
		// activates them again.
		for (int i = 0; i < activePanels.size(); i++) {
			((AbstractGameObject) activePanels.elementAt(i)).unregister();
		}

		activePanels.removeAllElements();
	}

	public final void disposePanels() {
		super.disposePanels();
		if (listener != null) {
			listener = null;
		}
		for (int i = 0; i < panels.length; i++) {
			panels[i].disposePanels();
		}
	}

	public final boolean handleKeyPress(int command) {
		final AbstractGameObject panel;
		// Keys go to the selected panel only while running and while its tab in the container is
		// visible; otherwise default handling applies.
		if (running && ((panel = panels[selector.getSelectedIndex()]) != null) && selector.getPanelContainer().getChild(selector.getSelectedIndex()).isVisible()) {
			return panel.handleKeyPress(command);
		}
		return super.handleKeyPress(command);
	}

	public final int getVisibleImageCount() {
		int commandCount = 0;

		// Multi-panel sums the panels' counts and single-panel takes the largest: counts 2, 5 and
		// 3 give 10 or 5.
		if (Platform.getInstance().isMultiPanel()) {
			for (int i = 0; i < panels.length; i++) {
				commandCount += panels[i].getVisibleImageCount();
			}
		} else {
			for (int i = 0; i < panels.length; i++) {
				commandCount = Math.max(commandCount, panels[i].getVisibleImageCount());
			}
		}
		return commandCount;
	}

	public final String getName() {
		final AbstractGameObject panel;
		// Falls back to this object's own name when the selected panel has none.
		if ((panel = panels[selector.getSelectedIndex()]).getName() != null) {
			return panel.getName();
		}
		return super.getName();
	}

	public final String getPanelTitle(int index) {
		return panels[index].getName();
	}
}
