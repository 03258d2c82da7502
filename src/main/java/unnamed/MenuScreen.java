/*
 * Shows a popup menu of TokenSequence rows, where some rows open a nested submenu beside it,
 * forming a chain linked through parentMenu and child. The constructor refreshes the balance and
 * coin-offer labels from current data, sizes the menu, and selects the first selectable row. Key
 * input goes to the deepest open child, and pointer input walks up through the parents.
 * activateSelected either opens a child MenuScreen through openChild, which pushes it as a dialog,
 * or disposes the chain up to the root and starts a screen or request. Layout mode 3 mirrors text
 * alignment, arrow direction, command sides and submenu placement.
 */
package unnamed;

public final class MenuScreen extends BaseScreen2 implements ResultCallback {
	/**
	 * The items are shared static instances, and activateSelected recognises them by identity
	 * (==), so menus must be built from these exact objects.
	 */
	public static final TokenSequence itemNews		    = new TokenSequence(new Object[] { MainController.getInstance().getString(255) });
	public static final TokenSequence itemAnalyzerMenu  = new TokenSequence(new Object[] { MainController.getInstance().getString(109) }, true, (byte) 0);
	public static final TokenSequence itemPhoto		    = new TokenSequence(new Object[] { MainController.getInstance().getString(115) }, false, (byte) 0);
	public static final TokenSequence itemProfileMenu   = new TokenSequence(new Object[] { MainController.getInstance().getString(119) }, true, (byte) 0);
	/**
	 * This item starts with no tokens; each constructor whose list contains it fills it with the
	 * formatted current balance.
	 */
	public static final TokenSequence itemBalance		    = new TokenSequence(new Object[] { }, true, (byte) 0);
	public static final TokenSequence itemInvite 	    = new TokenSequence(new Object[] { MainController.getInstance().getString(126) });
	public static final TokenSequence itemTopUp 	    = new TokenSequence(new Object[] { MainController.getInstance().getString(125) });
	public static final TokenSequence itemSupport 	    = new TokenSequence(new Object[] { MainController.getInstance().getString(424) });
	public static final TokenSequence itemSettings 	    = new TokenSequence(new Object[] { MainController.getInstance().getString(127) });
	public static final TokenSequence itemLogout 	    = new TokenSequence(new Object[] { MainController.getInstance().getString(128) });

	// Submenu items (analytics/permission)
	private static TokenSequence itemAnalyzerFirst		= new TokenSequence(new Object[] { MainController.getInstance().getString(111) });
	private static TokenSequence itemAnalyzerSecond		= new TokenSequence(new Object[] { MainController.getInstance().getString(112) });
	private static TokenSequence itemAnalyzerPermission = new TokenSequence(new Object[] { MainController.getInstance().getString(114) });

	// Submenu items (guest/profile)
	public static final TokenSequence itemEditProfile = new TokenSequence(new Object[] { MainController.getInstance().getString(120) });
	private static TokenSequence itemMyPage	   = new TokenSequence(new Object[] { MainController.getInstance().getString(121) });
	public static final TokenSequence itemChangePassword  = new TokenSequence(new Object[] { MainController.getInstance().getString(537) });
	public static final TokenSequence itemGuests   = new TokenSequence(new Object[] { MainController.getInstance().getString(122) });
	public static final TokenSequence itemBlackList	   = new TokenSequence(new Object[] { MainController.getInstance().getString(123) });

	// Submenu items (money)
	private static TokenSequence itemBuyCoinsMain = new TokenSequence(new Object[] { MainController.getInstance().getString(142) }, false);
	/**
	 * Like itemBalance, these two start empty and are filled from the paid-service info for keys
	 * "7" and "8" when a menu containing them is built.
	 */
	private static TokenSequence itemBuyCoins7	    = new TokenSequence(new Object[] { }); 
	private static TokenSequence itemBuyCoins8 	    = new TokenSequence(new Object[] { }); 
	private static TokenSequence itemEarnCoins 	    = new TokenSequence(Config.toArray(RichText.tokenize(MainController.getInstance().getString(144), (byte) 2)));
	private static TokenSequence itemPaymentInfo 		    = new TokenSequence(new Object[] { MainController.getInstance().getString(472) });

	private static final Tracer tracer = MainController.getInstance().network.getTracer();
    
	private final boolean isRoot;        // Is this the root menu panel?
	private TokenSequence[] items;       // Menu items
	private int selectedIndex = 0;       // Currently selected item index
	private int layoutMode;     // 2 = left-to-right, 3 = right-to-left
	private MenuScreen parentMenu;   // Parent menu (for submenus)
	private MenuScreen child;     // Child submenu (if open)
    
	private CellItem selectItem;    // Activation command
	private CellItem backItem;       // Back command
	private static final Border normalStyle = new Border(13, 0x00FFFFFF); 
	private static Border selectedStyle = new Border(18, 0x00FFFFFF);
    private static boolean flipped;

	/**
	 * Labels are refreshed through TokenSequence.resetValues on the shared static items, so every
	 * menu holding them reads the newest values.
	 */
	public MenuScreen(boolean root, TokenSequence[] items) {
		this.layoutMode = MainController.mirrored ? 3 : 2;
		this.isRoot = root;
        Style style;
		(style = new Style(ThemeDefaults.rootStyle)).setBgPainter(normalStyle);
		// Apply menu title style
		setStyle(style);
		setFocusStyle(style);
		setPressedStyle(style);
		setDisabledStyle(style);
		for (int i = 0; i < items.length; i++) {
            TokenSequence item;
			if ((item = items[i]) == itemBalance) { 
				TokenSequence.resetValues(itemBalance, Config.toArray(RichText.tokenize(MainController.getInstance().getFormattedString(124, new String[] { String.valueOf(DataManager.getInstance().getCurrentUser().getBalance()) }), (byte) 2)));
			} else if (item == itemBuyCoins7) {
				TokenSequence.resetValues(itemBuyCoins7, buildLabelArgs("7")); //$NON-NLS-1$
			} else if (item == itemBuyCoins8) {
				TokenSequence.resetValues(itemBuyCoins8, buildLabelArgs("8")); //$NON-NLS-1$
			}
		}
		// items must be assigned before calcPreferredSize, which reads it.
		this.items = items;
		// Calculate preferred size based on layout
		setValid(true);
		setPreferredSize(calcPreferredSize());
		setValid(false);
		// Skip first disabled/non-interactive item
		while (!TokenSequence.isOrdered(items[selectedIndex])) {
			this.selectedIndex++;
		}
	}

	/**
	 * Size class 20 in landscape gives a fixed 28 px. Size class 30 shares the root's available
	 * height among the rows, capped at 60: for example, 400 px over 10 rows gives 40, and over 5
	 * rows gives 60.
	 */
	public final int getRowHeight() {
        int i = Platform.getInstance().getSizeClass();
		if (Platform.getInstance().isLandscape() && i == 20) {
			return 28;
		}
		else {
			if (i == 30) {
				return Math.min(60, MainController.getInstance().view.getCurrentScreen().getRootContainer().getAvailHeight() / items.length);
			}
		}
        return super.getRowHeight();
	}
	
	/**
	 * A row is at least as tall as the font, icon 20 and getRowHeight, whichever is largest.
	 */
	private int getItemHeight() {
		return Math.max(Math.max(getStyle().getFont().getHeight(), IconRegistry.getIcon(20).getHeight()), getRowHeight());
	}

	/**
	 * The height adds 6 px for the 3 px top and bottom inset that paint uses. The width is the
	 * widest row's totalWeight plus 12, plus 6 more when any row has a submenu arrow; for example,
	 * a widest row of 80 gives 92, or 98 with an arrow.
	 */
	protected final Point calcPreferredSize() {
		int maxWidth = 0;
		boolean hasSubmenu = false;
		int height = items.length * getItemHeight() + 6;
		for (int i = 0; i < items.length; i++) {
			if (TokenSequence.isShared(items[i])) {
				hasSubmenu = true;
			}
			maxWidth = Math.max(maxWidth, items[i].totalWeight());
		}
		maxWidth += 12;
		if (hasSubmenu) {
			maxWidth += 6;
		}
		return new Point(maxWidth, height);
	}

	protected final void activateSelected() {
        MenuScreen menu;
        TokenSequence item;
		// Rows without a submenu close the whole chain first. The loop disposes this menu, then
		// each parent, and stops after the root.
		if (!TokenSequence.isShared((item = items[selectedIndex]))) {
			menu = this;
			do {
				menu.dispose();
			} while(!menu.isRoot && (menu = menu.parentMenu) != null);
		}
		if (item == itemNews) {
			new ShowScreenTask(new NewsScreen());
		} else if (item == itemLogout) {
			DialogHelper.confirmExit();
		} else if (item == itemAnalyzerMenu) {
			TokenSequence[] analyzerItems;
			// The permission entry is offered only while "analyzer.user.enable" is above 0; it
			// defaults to 1.
			if (Config.getInt("analyzer.user.enable", 1) > 0) {  //$NON-NLS-1$
				analyzerItems = new TokenSequence[] { itemAnalyzerFirst, itemAnalyzerSecond, itemAnalyzerPermission };
			} else {
				analyzerItems = new TokenSequence[] { itemAnalyzerFirst, itemAnalyzerSecond };
			}
			openChild(new MenuScreen(false, analyzerItems));
		} else if (item == itemAnalyzerFirst) {
			new ShowScreenTask(new AnalyzerScreen(1));
		} else if (item == itemAnalyzerSecond) {
			new ShowScreenTask(new AnalyzerScreen(2));
		} else if (item == itemAnalyzerPermission) {
			// Notice 7 is sent before the importer opens. If it opens, notices 8 and 7 follow and
			// it is closed right away; otherwise notice 9 is sent.
			ServerRequests.sendNotice(7);
			ActionHandle action = tracer.begin(MainController.VISIT_STAT);
			String prefix = "analyzer.user."; //$NON-NLS-1$
			ContactImporter importer = new ContactImporter(prefix);
			tracer.end(action, prefix.concat("permission")); //$NON-NLS-1$
			if (importer.isOpened()) {
				ServerRequests.sendNotice(8);
				ServerRequests.sendNotice(7);
				importer.close();
			} else {
				ServerRequests.sendNotice(9);
			}
		} else if (item == itemPhoto) {
			if (DataManager.getInstance().getCurrentUser().isPhotoAllowed()) {
				new ShowScreenTask(new PhotoChooserScreen("photo-choose", new PhotoUploader())); //$NON-NLS-1$
			} else {
				DialogHelper.changePhoto();
			}
		} else if (item == itemProfileMenu) {
			TokenSequence[] profileItems;
			if (Config.getBoolean("menu.profile-guest", true)) { //$NON-NLS-1$
				profileItems = new TokenSequence[] { itemEditProfile, itemMyPage, itemGuests, itemBlackList };
			} else {
				profileItems = new TokenSequence[] { itemEditProfile, itemMyPage, itemBlackList };
			}
			openChild(new MenuScreen(false, profileItems));
		} else if (item == itemEditProfile) {
			new ShowScreenTask(new EditProfileScreen());
		} else if (item == itemMyPage) {
			new ShowScreenTask(new UserProfilePage());
        } else if (item == itemChangePassword){
                String initialFocus = MainController.getInstance().view.getCurrentScreen().getPathName();
			new ShowScreenTask(new PasswordChangeScreen(initialFocus));
		} else if (item == itemGuests) {
			MainController mc;
			// The explanatory popup appears only while no "guestPagePopupInMenuShown" marker is in
			// storage, and the marker is written right after. The guests screen opens in either
			// case.
			if (Config.getBoolean("menu.profile-guest.show-popup", true)  //$NON-NLS-1$
					&& Storage.getInstance().get("user.", "guestPagePopupInMenuShown") == null) { //$NON-NLS-1$ //$NON-NLS-2$
				DialogHelper.showDialog((mc = MainController.getInstance()).getFormattedString(579, new String[] { mc.getString(119), mc.getString(96) }), new CellItem[] { new CellItem(4, 1) });  
				Storage.getInstance().put("user.", "guestPagePopupInMenuShown", "true");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}
			new ShowScreenTask(new GuestsScreen(false));
		} else if (item == itemBlackList) {
			new ShowScreenTask(new BlackListScreen());
		} else if (item == itemBalance) { 
			PaidServiceInfo buyCoins7Item = PaidServiceInfo.lookup("7"); //$NON-NLS-1$
			PaidServiceInfo buyCoins8Item = PaidServiceInfo.lookup("8"); //$NON-NLS-1$
			TokenSequence[] coinItems;
			// Both coin offers appear only when services "7" and "8" both exist and are available.
			// The payment-info row is added only when PaidServiceInfo.getCurrent is not blank.
			if ((buyCoins7Item == null || !buyCoins7Item.isAvailable()) || (buyCoins8Item == null || !buyCoins8Item.isAvailable())) {
				coinItems = new TokenSequence[] { itemBuyCoinsMain, itemEarnCoins };
			} else {
				if (!MessageFormatter.isBlank(PaidServiceInfo.getCurrent())) {
					coinItems = new TokenSequence[] { itemBuyCoinsMain, itemBuyCoins7, itemBuyCoins8, itemEarnCoins, itemPaymentInfo };
				} else {
					coinItems = new TokenSequence[] { itemBuyCoinsMain, itemBuyCoins7, itemBuyCoins8, itemEarnCoins };
				}
			}  
			openChild(new MenuScreen(false, coinItems)); 
		} else { 
			if (item == itemBuyCoins7) { 
				Config.markShown("buyCoins"); //$NON-NLS-1$
				requestPurchase("7"); //$NON-NLS-1$
			} else if (item == itemBuyCoins8) {
				Config.markShown("buyCoins"); //$NON-NLS-1$
				requestPurchase("8"); //$NON-NLS-1$
            } else if(item != itemEarnCoins && item != itemInvite) {
				 if (item == itemPaymentInfo) {
				new ShowScreenTask(new PaymentInfoScreen());
		         } else if (item == itemTopUp) {
				// The top-up screen is set directly on the platform rather than through
				// ShowScreenTask.
				Platform.getInstance().setCurrent(new TopUpScreen());
		         } else if (item == itemSupport) {
				new ShowScreenTask(new SupportScreen());
		         } else if (item == itemSettings) {
				new ShowScreenTask(new SettingsScreen());
		         } else {
				item.notifyChanged();
		          } 
           } else {
            if (Config.getBoolean("invitation.contact-list", true)) { //$NON-NLS-1$
				new ShowScreenTask(new InvitationScreen("invitation.from-menu")); //$NON-NLS-1$
			} else {
				Platform.getInstance().setCurrent(new InviteForm()); 
			}
         }
	} 

	}
 
	public final void pointerPressed(int mouseX, int mouseY) {
		this.selectItemAt(mouseX, mouseY);
	}

	/**
	 * The row is found by scaling the offset from the top to the row count: for example, 5 rows
	 * over a 150 px content height with y 65 below the top gives 65*5/150 = 2. A point outside
	 * this menu is retried on each parent in turn, so a drag over a parent moves the parent's
	 * selection. The selection changes only to a different, selectable row.
	 */
	public final void selectItemAt(int x, int y) {
        MenuScreen menu;
        int row;
		if ((menu = this).containsPoint(x, y)) {
			if ((row = (y - menu.getAbsoluteY()) * menu.items.length / menu.getContentSize().getY()) != menu.selectedIndex && TokenSequence.isOrdered(menu.items[row])) {
				menu.selectedIndex = row;
				menu.showSelected();
				Platform.getInstance().requestRepaint(menu);
			}
		} else if (menu.parentMenu != null) {
			menu = menu.parentMenu;
			menu.selectItemAt(x, y);
		}
	}

	// a drag moves the selection, and the menu scrolls with it
	public final void pointerDragged(int x, int y) {
		this.selectItemAt(x, y);
	}

	private void showSelected() {
		// The visible span is one row plus the 6 px of gaps.
		this.showRow(this.selectedIndex * this.getItemHeight(), this.getItemHeight() + 6); // with the gaps above and below
	}

	/**
	 * Each menu that does not contain the release point is disposed, moving outwards through the
	 * parents. If even the outermost menu misses, all are closed and nothing is activated.
	 * Otherwise the menu that was hit activates its selection, if that row is selectable.
	 */
	public final void pointerReleased(int x, int y) {
        MenuScreen menu;
        for(menu = this; !menu.containsPoint(x, y); menu = menu.parentMenu) {
			menu.dispose();
			if (menu.parentMenu == null) {
				return;
			}
        }
		if (TokenSequence.isOrdered(menu.items[menu.selectedIndex])) {
			menu.activateSelected();
		}
	}

	/**
	 * Every key is reported as handled. Input always acts on the deepest open child, which is
	 * found by following child links.
	 */
	public final boolean supports(int keyCode) {
		MenuScreen menu;
		for(menu = this; menu.child != null; menu = menu.child); 
		// Right-to-left layout swaps the back and select keys
		if (menu.layoutMode == 3) { 
			if (keyCode == 2) {
				keyCode = 5; 
			} else if (keyCode == 5) { 
				keyCode = 2; 
			} 
		}
		switch(keyCode) { 
		// Moving up wraps from the first row to the last, because -1 + length is the last index.
		// Rows that are not selectable are skipped, so at least one row must be selectable.
		case 1: 
            do {
				menu.selectedIndex--; 
				if (menu.selectedIndex < 0) {
					menu.selectedIndex = menu.items.length + menu.selectedIndex; 
				}
            } while(!TokenSequence.isOrdered(menu.items[menu.selectedIndex]));
			menu.showSelected();
			Platform.getInstance().requestRepaint(menu);
			return true; 
            case 2: 
				if (!menu.isRoot) {
					menu.dispose(); 
				}
			return true; 
            case 5: 
				menu.activateSelected();
			return true; 
            case 8: 
				menu.activateSelected();
			return true; 
		case 6:
	            // Moving down wraps with the modulo: index length-1 becomes 0.
	            do {
				menu.selectedIndex++; 
				menu.selectedIndex %= menu.items.length; 
	            } while(!TokenSequence.isOrdered(menu.items[menu.selectedIndex])); 
				menu.showSelected();
				Platform.getInstance().requestRepaint(menu);
			return true; 
            } 
		return true; 
        
	}

	/**
	 * Rows are stacked from a 3 px inset, each getItemHeight tall. Tokens are drawn from left to
	 * right, with each token advancing by its weight.
	 */
	public final void paint(Widget2 g) {
		int y = this.getY();
		int x = this.getX();
		g.setFont(this.getStyle().getFont());
		x += 3;
		y += 3;
		for (int j = 0; j < this.items.length; j++) {
			TokenSequence item = this.items[j];
			boolean selected = j == this.selectedIndex;
			int itemY = y;
			int textX = x;
			int rowHeight = this.getItemHeight(); 
			if (selected) {
				selectedStyle.draw(g, new Bounds(x, itemY, this.getWidth() - 6, rowHeight));
			}

			g.setColor(0);

			// When left-aligned, the text starts 3 px further in. Otherwise it is right-aligned,
			// with 6 px spare, or 9 px when an arrow follows. For example, width 100 and weight 60
			// give textX = x + 34, or x + 31 with an arrow.
			if (this.layoutMode != 3 && !isFlipped()) {
				textX += 3;
			} else {
				if (TokenSequence.isShared(item)) {
					textX = x + (this.getWidth() - item.totalWeight() - 3 - 3 - 3);
				} else {
					textX = x + (this.getWidth() - item.totalWeight() - 3 - 3);
				}
			}

			int textOffset = (rowHeight - g.getFont().getHeight()) / 2; 

			for (int i = 0; i < item.tokens.length; ++i) {
                    Object token; 
				// Any token that is not a String is cast to Image2; icons are centred in the row
				// like the text.
				if ((token = item.tokens[i]).getClass() == String.class) { //$NON-NLS-1$
					g.drawText((String) token, textX, itemY + textOffset);  
				} else {
					Image2 img = (Image2) token; 
					g.paintIcon(img, textX, itemY + (rowHeight - img.getHeight()) / 2);
				}

				textX += item.weights[i];
			}

			if (TokenSequence.isShared(item)) {
				// Submenu arrow, pointing left in right-to-left layout
				int indicatorPadding = (rowHeight - 5) / 2;
				g.setColor(0x000000);
				int arrowLeft = this.getX() + (this.layoutMode == 3 ? 6 : this.getWidth() - 3 - 3 - 3);
				int arrowTop = itemY + indicatorPadding;
				int arrowRight = arrowLeft + 3;
				int arrowMiddle = arrowTop + 2;
				if (this.layoutMode == 3) {
					g.fillTriangle(arrowRight, arrowTop, arrowRight, arrowTop + 5, arrowLeft, arrowMiddle);
				} else {
					g.fillTriangle(arrowLeft, arrowTop, arrowLeft, arrowTop + 5, arrowRight, arrowMiddle);
				}
			}
			y += this.getItemHeight();

		}

	}

	protected final CellItem[] getItems() {
		
        int backSide;
        // In mode 3 the select and back commands swap sides. Both are kept, so that onResult can
        // match them by identity. Each call makes new instances, so only commands from the latest
        // call are matched.
        int selectSide;switch(this.layoutMode) { 
            case 3: 
			selectSide = 1; 
			backSide = 0; 
                break; 
            default: 
			selectSide = 0; 
			backSide = 1; 
            break; 
        } 
		this.selectItem = new CellItem(4, selectSide, this);
		this.backItem = new CellItem(7, backSide, this);
		return new CellItem[] { this.selectItem, this.backItem };
	}

	public final void onResult(ItemHolder event, CellItem item) {
		if (item == this.selectItem) { 
			this.activateSelected();
		}
        
		// With no child open, this menu is disposed. With a child that has no child of its own,
		// that child is disposed.
		if (item == this.backItem) { 
			MenuScreen menu;
			for(menu = this; menu.child != null; menu = this.child); 
			menu.dispose();
		}
	}

	/**
	 * Unlinking from the parent stops supports from routing keys to a closed child. A non-root
	 * menu must have had parentMenu set by openChild before it is disposed.
	 */
	public final void dispose() {
		super.dispose();
		if (!this.isRoot) {
			this.parentMenu.child = null;
		}
	}

	/**
	 * In mode 2 the child opens to the right of this menu, clamped to fit in the root width. For
	 * example, x 200, width 100, root width 320 and child width 90 give min(300, 230) = 230. In
	 * mode 3 it opens to the left, clamped at 0. The child's top lines up with the selected row,
	 * clamped so it fits in the root's height.
	 */
	private void openChild(MenuScreen child) {
		this.child = child;
		this.child.parentMenu = this;
		Widget rootWnd = this.getRoot();
		// Open beside this menu, to the left in right-to-left layout
		int childX = this.getX() + this.getWidth();
		switch(this.layoutMode) { 
            case 2: 
			childX = Math.min(childX, this.getRoot().getWidth() - this.child.getWidth());
			break; 
            case 3:
			childX = Math.max(this.getX() - this.child.getWidth(), 0);
			break; 
            }
		this.child.setX(childX);
		this.child.setY(Math.min(this.getY() + this.selectedIndex * this.getItemHeight(), rootWnd.getHeight() - child.getHeight()));
		MainController.getInstance().view.pushDialog(child);
	}
    
	public final int getLayoutMode() {
		return this.layoutMode;
    }

	/**
	 * The service must exist for this key; its detail, title and extra fill format string 143.
	 */
	private static final Object[] buildLabelArgs(String identifier) {
		PaidServiceInfo info = PaidServiceInfo.lookup(identifier);
		return Config.toArray(RichText.tokenize(MainController.getInstance().getFormattedString(143, new String[] { String.valueOf(info.detail), String.valueOf(info.title), info.extra }), (byte) 2)); 
	}

    
	private static void requestPurchase(String serviceKey) {
        PaidServiceInfo paidService;
        String action;
		// The action string is baseKey, then the service key, then the user id; for example,
		// baseKey "b", key "7" and id 42 give "b742".
		action = (paidService = PaidServiceInfo.lookup(serviceKey)).baseKey .concat(serviceKey).concat(DataManager.getInstance().getCurrentUser().userId.toString()); //$NON-NLS-1$
		ServerRequests.queueAction(paidService, action);
	} 


	    /**
	     * A single static flag shared by all menus; it forces right-aligned text even when
	     * layoutMode is not 3, while the arrow still follows layoutMode.
	     */
	    static boolean isFlipped() { return flipped; }
	
	    /**
	     * Returns the value it just stored.
	     */
	    static boolean setFlipped(boolean val) { return flipped = val; }

}
