/*
 * Screen for walking a tree of ContactInfo regions one folder at a time and choosing one. register
 * lists the folder above the initial region, and applySelection opens folders or goes up through
 * the ".." entry. Choosing a leaf, or the folder's own row, passes it to the SourceListener and
 * pops the screen. mode decides which entries are listed (mode 1 keeps only folders and navigable
 * regions), which folders show an icon, and which are chosen directly instead of opened (mode 0
 * level-2 folders, mode 2 folders whose first child is not level 1 to 3). currentFolder tracks the
 * folder on screen and is shared by these methods.
 */
package unnamed;

public final class RegionChooser extends SelectionPanel {

	/**
	 * Loaded once at class initialisation: the combo image rotated by 270.
	 */
	private static final Image2 comboIcon = Application.getInstance()
			.getImage("comboImage")
			.rotated(270);

	private static final Image2 folderIcon = IconRegistry.getIcon(55);

	private ScrollingLabel header;

	private final int mode;

	/**
	 * Last chosen region; set by the constructor, selectRegion and setSource.
	 */
	private ContactInfo selectedRegion;

	/**
	 * Folder whose children are on screen; the ".." entry moves up from it.
	 */
	private ContactInfo currentFolder;

	private final SourceListener selectionListener;

	public RegionChooser(final int mode, final ContactInfo initialRegion, final SourceListener listener) {
		super("RegionChooser");

		this.mode = mode;
		this.selectionListener = listener;
		this.selectedRegion = this.currentFolder = initialRegion;
	}

	/**
	 * Uses header, so initLayout must run before this.
	 */
	public final void register() {
		super.register();

		// always output item list

		final ContactInfo parent = RegionManager.getInstance().getParentOf(selectedRegion);

		final ItemList newModel = new ItemList();
		// With a parent, the list holds "..", the parent's filtered children and, in mode 2 or
		// when the parent is navigable in mode 1, the parent itself. The chosen region is
		// preselected, and 1 (the row after "..") is the fallback.
		if (parent != null) {
			this.currentFolder = parent;

			header.setText(parent.toString());
			newModel.add("..");
			int selectedIndex = 1;
			if ((mode == 2) ||
					(mode == 1 && isNavigable(currentFolder))) {
				newModel.add(currentFolder);
			}
			for (int i = 0; i < parent.children.size(); i++) {
				addEntry(newModel, parent.children.elementAt(i));
			}

			for (int i = 0; i < newModel.size(); i++) {
				if (newModel.get(i).equals(selectedRegion)) {
					selectedIndex = i;
					break;
				}
			}

			newModel.setSelectedIndex(selectedIndex);
		} else {
			// For a region with no parent, its own children are listed without the addEntry
			// filter, with the first one selected and a blank header.
			currentFolder = selectedRegion;

			header.setText(" ");
			for (int i = 0; i < selectedRegion.children.size(); i++) {
				newModel.add(selectedRegion.children.elementAt(i));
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

	/**
	 * ".." is a marker compared by identity, which works because the literal is one interned
	 * String. Folders that open into a sublist get an image, while "..", leaves and folders chosen
	 * directly get null. The folder image is used for the hovered row on devices with key
	 * navigation and the arrow otherwise; when mirrored, both are flipped.
	 */
	final Image2 createIcon(final Object dataItem, final boolean hover) {
		if (dataItem != "..") {
			final ContactInfo entry = (ContactInfo) dataItem;
			if (entry.isFolder) {
				boolean icon = false;
				switch (mode) {
					case 0:
						if (entry.level < 2) {
							icon = true;
						}
						break;

					case 1:
						if (dataItem != currentFolder) {
							icon = true;
						}
						break;

					case 2:
						if (dataItem != currentFolder && entry.isFolder) {
							final ContactInfo
									firstChild = (ContactInfo) entry.children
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
					Image2 folderImage = folderIcon;
					Image2 comboImage = comboIcon;
					if (MainController.mirrored) {
						folderImage = folderImage.mirrored();
						comboImage = comboImage.rotated(180);
					}

					if (hover && (!Platform.getInstance().isTouchScreen() || Platform.hasNavigationKeys())) {
						return folderImage;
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

	protected final void applySelection(final Object dataItem, final int index) {
		if (dataItem == "..") {
			// up navigation
			final ContactInfo parent = RegionManager.getInstance().getParentOf(currentFolder);

			// Goes up one level: the parent's children are listed, with ".." unless the parent is
			// RegionManager.EMPTY, and the folder just left is preselected.
			header.setText(parent.toString());

			final ItemList newModel = new ItemList();
			if (parent != RegionManager.EMPTY) newModel.add("..");
			for (int i = 0; i < parent.children.size(); i++) {
				addEntry(newModel, parent.children.elementAt(i));
			}
			int selectedIndex = 0;
			for (int i = 0; i < newModel.size(); i++) {
				if (newModel.get(i).equals(currentFolder)) {
					selectedIndex = i;
					break;
				}
			}

			this.listPanel.setModel(null);
			newModel.setSelectedIndex(selectedIndex);
			this.listPanel.setModel(newModel);
			this.listPanel.layoutAndRepaint();
			// currentFolder changes only after the search above, which still needs the folder just
			// left.
			currentFolder = parent;
		} else {
			final ContactInfo entry = (ContactInfo) dataItem;

			// Leaves and the folder's own row are chosen at once.
			if (!entry.isFolder || entry.equals(currentFolder)) {
				selectRegion(entry);

				return;
			}

			// entry selected
			switch (mode) {
				case 0:
					if (entry.level == 2) {
						selectRegion(entry);
						return;
					}
					break;
				case 2:
					// In mode 2, a folder whose first child is not level 1, 2 or 3 is chosen
					// instead of opened.
					if (entry.isFolder) {
						final ContactInfo firstChild = (ContactInfo) entry.children
								.elementAt(
								0);
						if (firstChild.level != 1 &&
								firstChild.level != 2 &&
								firstChild.level != 3) {
							selectRegion(entry);
							return;
						}
					}
			}

			// Otherwise the entry is opened; selectedIndex becomes 1 when ".." is added, so the
			// first real row is selected.
			currentFolder = entry;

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
			for (int i = 0; i < entry.children.size(); i++) {
				addEntry(newModel, entry.children.elementAt(i));
			}

			this.listPanel.setModel(null);
			newModel.setSelectedIndex(selectedIndex);
			this.listPanel.setModel(newModel);
			this.listPanel.layoutAndRepaint();
		}
	}

	/**
	 * Records the choice, tells the listener, and pops this screen.
	 */
	private void selectRegion(final ContactInfo entry) {
		selectedRegion = entry;
		selectionListener.setSource(entry);

		MainController.getInstance().view.popScreens(1);
	}

	/** Makes the given region the chosen one (as if the user had picked it): the listener takes it too. */
	public final void setSource(final ContactInfo region) {
		this.selectedRegion = this.currentFolder = region;
		selectionListener.setSource(region);
	}

	public final void setCurrentFolder(final ContactInfo currentFolder) {
		this.currentFolder = currentFolder;
	}

	public final ContactInfo getSelectedRegion() {
		return selectedRegion;
	}

	/**
	 * Mode 1 keeps only folders and navigable regions; modes 0 and 2, and any other value, add
	 * every entry.
	 */
	private void addEntry(final ItemList newModel, final Object o) {
		final ContactInfo info = (ContactInfo) o;
		switch (mode) {
			case 0:
				break;

			case 1:
				if (isNavigable(info) || info.isFolder) {
					break;
				}

				return;

			case 2:
				break;
		}

		newModel.add(info);
	}

	/**
	 * True for a region that has a room and is neither the current region nor the device region.
	 */
	private static boolean isNavigable(final ContactInfo entry) {
		if (!entry.hasRoom) return false;

		final ContactInfo currentRegion = RegionManager.getInstance()
				.getCurrentRegion();
		final ContactInfo deviceRegion = RegionManager.getInstance()
				.getDeviceRegion();

		return !entry.equals(currentRegion) && !entry.equals(deviceRegion);
	}
}
