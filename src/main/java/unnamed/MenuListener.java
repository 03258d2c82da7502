package unnamed;

/**
 * The standard soft-key commands shared by the screens and dialogs: back, home (leave the application) and a
 * plain confirmation that only closes the dialog it is shown in.
 */
public final class MenuListener implements ResultCallback {
	private static final int BACK = 0;
	private static final int HOME = 1;
	private static final int NOOP = 2;

	private static CellItem backAction;
	private static CellItem homeAction;
	private static CellItem noopAction;

	private final int kind;

	private MenuListener(int kind) {
		this.kind = kind;
	}

	/** "Back" (string 7), secondary soft key: returns to the previous screen. */
	public static synchronized CellItem getBackAction() {
		if (backAction == null) {
			backAction = new CellItem(7, 1, new MenuListener(BACK));
		}
		return backAction;
	}

	/** "Exit" (string 8), secondary soft key: closes the application. */
	public static synchronized CellItem getHomeAction() {
		if (homeAction == null) {
			homeAction = new CellItem(8, 1, new MenuListener(HOME));
		}
		return homeAction;
	}

	/** "OK" (string 4), primary soft key: does nothing by itself, a dialog closes on it. */
	public static synchronized CellItem getNoopAction() {
		if (noopAction == null) {
			noopAction = new CellItem(4, 0, new MenuListener(NOOP));
		}
		return noopAction;
	}

	public final void onResult(ItemHolder itemHolder, CellItem actionEntry) {
		switch (kind) {
			case BACK: {
				ScreenManager view = MainController.getInstance().view;
				if (view != null && view.getScreenHistory().size() > 1) {
					view.popScreens(1);
				}
				break;
			}
			case HOME:
				MainController.getInstance().midlet.exit();
				break;
			default:
				break;
		}
	}
}
