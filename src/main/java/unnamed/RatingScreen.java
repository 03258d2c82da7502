package unnamed;

public final class RatingScreen extends ContentPanel implements ResultCallback {
    private int confirmIndex = 1;
    private CellItem ratingButton;       // Buy rating button
    private CellItem[] walletButtons;       // Wallet purchase options
    private CellItem[] coinButtons;       // Coin purchase options
    
    protected RatingScreen() {
        super("Rating"); //$NON-NLS-1$
    }

    public final int getSlot() {
        return 236;
    }

   
    public final void initLayout() {
        super.initLayout();
        this.menu.load(class$cn == null ? (class$cn = loadClass("unnamed.RatingRow")) : class$cn, Sticker.actionTable()); //$NON-NLS-1$
    }

    public final ItemList createSelectionModel() {
        MainController mc = MainController.getInstance();
        ItemList items = new ItemList(7);
        RatingRow ratingRow;  

        if ((ratingRow = DataManager.getInstance().getTopRow()) != null) {
            items.add(DialogHelper.createPageForm(mc.getString(237)));
            items.add(ratingRow);
        }
        
        items.add(DialogHelper.createPageForm(mc.getString(238)));
       
        Conversation profile = DataManager.getInstance().getCurrentUser();
        items.add(new RatingRow(profile, false, profile.getFlags()));
                
        items.add(DialogHelper.createTextForm(MainController.getInstance().getString(239), 0));
        
        return items;
    }

    
    public final CellItem[] getLinks() {
        this.ratingButton = new CellItem(25, 0, 1, this, (byte) 0);
        CellItem[] cds, cmds;
        (cmds = new CellItem[(cds = super.getLinks()).length + 1])[0] = this.ratingButton;
        for (int a = 0; a < cds.length; ++a) {
            cmds[a + 1] = cds[a];
        }
        return cmds;
    }

    
    public final void addRatingCoins() {
        User dlg;
        Conversation dlgConv;
        (dlgConv = (Conversation) (dlg = DataManager.getInstance().getCurrentUser())).setPending(dlg.getPending() + Config.getInt("rating.buy.count", 35)); //$NON-NLS-1$
        for (int a = 0; a < ((ContentPanel) this).selectionModel.size(); ++a) {
            Object row;
            if ((row = this.selectionModel.get(a)) instanceof RatingRow && ((RatingRow) row).item.equals(dlgConv)) {
                ((RatingRow) row).refresh();
            }
        }
    }

    protected final ComponentFactory createModel() {
        return new ItemSlot(0);
    }

    protected final int[] createEventIds() {
        return new int[] { 18, 20 };
    }

    protected final EventSink2 createResource() {
        return this.selectionModel;
    }

    
    protected final boolean canShowMenu(Category m, boolean bool) {
        return ContentPanel.handleLink((Sticker) m , bool, false );
    }

    
    public final void onResult(ItemHolder comp, CellItem cmd) {
        PaidServiceInfo service;
        ActionHandle info;
        Tracer store;
        if ((service = PaidServiceInfo.lookup("4")) == null) { //$NON-NLS-1$
            DialogHelper.showPrivacyNotice();
            return;
        }
        if (cmd == this.ratingButton) {
            Config.markShown("buyMeetings"); //$NON-NLS-1$
            if (DataManager.getInstance().getCurrentUser().getBalance() - service.limit >= 0) {
                this.walletButtons = new CellItem[2];
                this.walletButtons[0] = new CellItem(5, 0, 1, this, (byte) 0);
                this.walletButtons[this.confirmIndex] = new CellItem(6, 1, this);
                DialogHelper.showDialog(MainController.getInstance().getFormattedString(240, new String[] { String.valueOf(service.limit) }), this.walletButtons);
            } else if (MainController.isDemo()) {
                DialogHelper.showMessageById(465);
            } else if (!service.isAvailable()) {
                DialogHelper.showFeeWarning(571, service);
            } else {
                this.coinButtons = new CellItem[2];
                this.coinButtons[0] = new CellItem(5, 0, 1, this, (byte) 0);
                this.coinButtons[this.confirmIndex] = DialogHelper.createNextCommand();
                DialogHelper.showDialog(MainController.getInstance().getFormattedString(411, new String[] { service.detail, service.title, service.extra, String.valueOf(service.limit) }), null, this.coinButtons);
                return;
            }
        } else {
            info = (store = MainController.getInstance().network.getTracer()).begin(MainController.PAYMENT_STAT);
            if (this.walletButtons != null) {
                if (cmd == this.walletButtons[0]) {
                    try {
                        MainController.getInstance().network.sendRequest(new Long(56L), new Object[0], new CommandTask(new Object[] { this }));
                        ServerRequests.updateCounter("4"); //$NON-NLS-1$
                        store.end(info, "rating-wallet-yes"); //$NON-NLS-1$
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (cmd == this.walletButtons[this.confirmIndex]) {
                    store.end(info, "rating-wallet-no"); //$NON-NLS-1$
                    new ShowScreenTask(11);
                }
            }
            if (this.coinButtons != null && cmd == this.coinButtons[0]) {
                ServerRequests.queueAction(service, service.baseKey.concat("4").concat(DataManager.getInstance().getCurrentUser().userId .toString())); //$NON-NLS-1$
                this.addRatingCoins();
            } 
        }
    }

    static Class class$cn; 
    
    private static Class loadClass(String className) {
        try {
            return Class.forName(className); 
        } catch (ClassNotFoundException e) { 
            String errorMsg = e.getMessage(); 
            throw new NoClassDefFoundError(errorMsg);
        }
    }

}
