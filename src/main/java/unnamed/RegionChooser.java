package unnamed;

public final class RegionChooser extends SelectionPanel {

	private static final Image2 comboIcon = Application.getInstance()
			.getImage("comboImage")
			.rotated(270);

	private static final Image2 dirIcon = IconRegistry.getIcon(55);

	private ScrollingLabel header;

	private final int mode;

	private ContactInfo originalDir;

	private ContactInfo currentDir;

	private final SourceListener selectionListener;

	public RegionChooser(final int mode, final ContactInfo initialDir, final SourceListener listener) {
		super("RegionChooser");

		this.mode = mode;
		this.selectionListener = listener;
		this.originalDir = this.currentDir = initialDir;
	}

	public final void register() {
		super.register();

		// always output item list

		final ContactInfo rootDir = RegionManager.getInstance().getParentOf(originalDir);

		final ItemList newModel = new ItemList();
		if (rootDir != null) {
			this.currentDir = rootDir;

			header.setText(rootDir.toString());
			newModel.add("..");
			int selectedIndex = 1;
			if ((mode == 2) ||
					(mode == 1 && isNavigable(currentDir))) {
				newModel.add(currentDir);
			}
			for (int i = 0; i < rootDir.history.size(); i++) {
				addEntry(newModel, rootDir.history.elementAt(i));
			}

			for (int i = 0; i < newModel.size(); i++) {
				if (newModel.get(i).equals(originalDir)) {
					selectedIndex = i;
					break;
				}
			}

			newModel.setSelectedIndex(selectedIndex);
		} else {
			currentDir = originalDir;

			header.setText(" ");
			for (int i = 0; i < originalDir.history.size(); i++) {
				newModel.add(originalDir.history.elementAt(i));
			}
			newModel.setSelectedIndex(0);
		}

		this.listPanel.setModel(newModel);
	}

	public final void initLayout() {
		super.initLayout();

		header = DialogHelper.createHeader();
		rootPane.addChildWithConstraints("North", header);
	}

	final Image2 createIcon(final Object dataItem, final boolean hover) {
		if (dataItem != "..") {
			final ContactInfo entry = (ContactInfo) dataItem;
			if (entry.visible) {
				boolean icon = false;
				switch (mode) {
					case 0:
						if (entry.level < 2) {
							icon = true;
						}
						break;

					case 1:
						if (dataItem != currentDir) {
							icon = true;
						}
						break;

					case 2:
						if (dataItem != currentDir && entry.visible) {
							final ContactInfo
									firstChild = (ContactInfo) entry.history
									.elementAt(
									0);
							if (firstChild.level == 1 ||
									firstChild.level == 2 ||
									firstChild.level == 3) {
								icon = true;
							}
						}
						break;
				}
				if (icon) {
					Image2 dirImage = dirIcon;
					Image2 comboImage = comboIcon;
					if (MainController.ready) {
						dirImage = dirImage.mirrored();
						comboImage = comboImage.rotated(180);
					}

					if (hover && (!Platform.getInstance().isTouchScreen() || Platform.hasNavigationKeys())) {
						return dirImage;
					} else {
						return comboImage;
					}
				}
			}
		}

		return null;
	}

	protected final boolean allowsSelection() {
		return false;
	}

	final String getLabel(final Object dataItem) {
		return dataItem.toString();
	}

	protected final void applySelection(final Object dataItem, final int gx) {
		if (dataItem == "..") {
			// up navigation
			final ContactInfo dir = RegionManager.getInstance().getParentOf(currentDir);

			header.setText(dir.toString());

			final ItemList newModel = new ItemList();
			if (dir != RegionManager.EMPTY) newModel.add("..");
			for (int i = 0; i < dir.history.size(); i++) {
				addEntry(newModel, dir.history.elementAt(i));
			}
			int selectedIndex = 0;
			for (int i = 0; i < newModel.size(); i++) {
				if (newModel.get(i).equals(currentDir)) {
					selectedIndex = i;
					break;
				}
			}

			this.listPanel.setModel(null);
			newModel.setSelectedIndex(selectedIndex);
			this.listPanel.setModel(newModel);
			this.listPanel.focusSelf();
			currentDir = dir;
		} else {
			final ContactInfo entry = (ContactInfo) dataItem;

			if (!entry.visible || entry.equals(currentDir)) {
				selectDirectory(entry);

				return;
			}

			// entry selected
			switch (mode) {
				case 0:
					if (entry.level == 2) {
						selectDirectory(entry);
						return;
					}
					break;
				case 2:
					if (entry.visible) {
						final ContactInfo firstChild = (ContactInfo) entry.history
								.elementAt(
								0);
						if (firstChild.level != 1 &&
								firstChild.level != 2 &&
								firstChild.level != 3) {
							selectDirectory(entry);
							return;
						}
					}
			}

			currentDir = entry;

			header.setText(entry.toString());

			final ItemList newModel = new ItemList();
			int selectedIndex = 0;
			if (RegionManager.getInstance().getParentOf(entry) != null) {
				newModel.add("..");
				selectedIndex++;
			}
			if ((mode == 1 && isNavigable(entry)) ||
					(mode == 2)) {
				newModel.add(entry);
			}
			for (int i = 0; i < entry.history.size(); i++) {
				addEntry(newModel, entry.history.elementAt(i));
			}

			this.listPanel.setModel(null);
			newModel.setSelectedIndex(selectedIndex);
			this.listPanel.setModel(newModel);
			this.listPanel.focusSelf();
		}
	}

	private void selectDirectory(final ContactInfo entry) {
		originalDir = entry;
		selectionListener.setSource(entry);

		MainController.getInstance().view.popScreens(1);
	}

	/** Makes the given region the chosen one (as if the user had picked it): the listener takes it too. */
	public final void setSource(final ContactInfo dir) {
		this.originalDir = this.currentDir = dir;
		selectionListener.setSource(dir);
	}

	public final void setCurrentDir(final ContactInfo currentDir) {
		this.currentDir = currentDir;
	}

	public final ContactInfo getSelectedDir() {
		return originalDir;
	}

	private void addEntry(final ItemList newModel, final Object o) {
		final ContactInfo info = (ContactInfo) o;
		switch (mode) {
			case 0:
				break;

			case 1:
				if (isNavigable(info) || info.visible) {
					break;
				}

				return;

			case 2:
				break;
		}

		newModel.add(info);
	}

	private static boolean isNavigable(final ContactInfo entry) {
		if (!entry.hidden) return false;

		final ContactInfo currentRegion = RegionManager.getInstance()
				.getCurrentRegion();
		final ContactInfo deviceRegion = RegionManager.getInstance()
				.getDeviceRegion();

		return !entry.equals(currentRegion) && !entry.equals(deviceRegion);
	}
}
