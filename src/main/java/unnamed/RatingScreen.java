/*
 * Lists rating rows: the top row under a header when DataManager has one, then the current user's
 * own row and a text block. An extra link, placed first, starts a purchase of paid service "4".
 * onResult shows one of four dialogs (wallet confirm, demo notice, fee warning or coin purchase),
 * depending on balance, demo mode and availability. The wallet and coin button arrays are kept, so
 * that later onResult calls can tell which dialog answered by identity. addRatingCoins raises the
 * user's points locally and refreshes the rows showing that user.
 */
package unnamed;

public final class RatingScreen extends ContentPanel implements ResultCallback {
    /**
     * The slot of the second button in both two-button arrays.
     */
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
        this.menu.load(RatingRow.class, Sticker.actionTable());
    }

    public final ItemList createSelectionModel() {
        MainController mc = MainController.getInstance();
        ItemList items = new ItemList(7);
        RatingRow ratingRow;  

        if ((ratingRow = DataManager.getInstance().getTopRow()) != null) {
            items.add(DialogHelper.createSectionHeader(mc.getString(237)));
            items.add(ratingRow);
        }
        
        items.add(DialogHelper.createSectionHeader(mc.getString(238)));
       
        Conversation profile = DataManager.getInstance().getCurrentUser();
        items.add(new RatingRow(profile, false, profile.getRatingPosition()));
                
        items.add(DialogHelper.createTextBlock(MainController.getInstance().getString(239), 0));
        
        return items;
    }

    
    public final CellItem[] getLinks() {
        this.ratingButton = new CellItem(25, 0, 1, this, (byte) 0);
        CellItem[] links, result;
        (result = new CellItem[(links = super.getLinks()).length + 1])[0] = this.ratingButton;
        for (int a = 0; a < links.length; ++a) {
            result[a + 1] = links[a];
        }
        return result;
    }

    
    public final void addRatingCoins() {
        User user;
        Conversation profile;
        (profile = (Conversation) (user = DataManager.getInstance().getCurrentUser())).setPoints(user.getPoints() + Config.getInt("rating.buy.count", 35)); //$NON-NLS-1$
        for (int a = 0; a < ((ContentPanel) this).selectionModel.size(); ++a) {
            Object row;
            if ((row = this.selectionModel.get(a)) instanceof RatingRow && ((RatingRow) row).item.equals(profile)) {
                ((RatingRow) row).refresh();
            }
        }
    }

    protected final ComponentFactory createBinder() {
        return new ItemSlot(0);
    }

    protected final int[] createEventIds() {
        return new int[] { 18, 20 };
    }

    protected final EventSink2 createEventSink() {
        return this.selectionModel;
    }

    
    protected final boolean handleRow(Category category, boolean onIcon) {
        return ContentPanel.handleLink((Sticker) category , onIcon, false );
    }

    
    public final void onResult(ItemHolder event, CellItem item) {
        PaidServiceInfo service;
        ActionHandle action;
        Tracer tracer;
        // If service "4" is missing, every command, including the dialog answers, ends at the
        // unavailable message.
        if ((service = PaidServiceInfo.lookup("4")) == null) { //$NON-NLS-1$
            DialogHelper.showServiceUnavailable();
            return;
        }
        if (item == this.ratingButton) {
            Config.markShown("buyMeetings"); //$NON-NLS-1$
            // The wallet dialog is shown when the balance covers the service limit: for example, a
            // balance of 50 against a limit of 35 leaves 15.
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
                this.coinButtons[this.confirmIndex] = DialogHelper.createNoCommand();
                DialogHelper.showDialog(MainController.getInstance().getFormattedString(411, new String[] { service.detail, service.title, service.extra, String.valueOf(service.limit) }), null, this.coinButtons);
                return;
            }
        } else {
            // A trace is begun for every dialog answer, but it is ended only on the two wallet
            // paths.
            action = (tracer = MainController.getInstance().network.getTracer()).begin(MainController.PAYMENT_STAT);
            if (this.walletButtons != null) {
                if (item == this.walletButtons[0]) {
                    try {
                        // Request 56 is sent with this screen in its callback task. Any exception
                        // is printed and the counter update is skipped.
                        MainController.getInstance().network.sendRequest(new Long(56L), new Object[0], new CommandTask(new Object[] { this }));
                        ServerRequests.updateCounter("4"); //$NON-NLS-1$
                        tracer.end(action, "rating-wallet-yes"); //$NON-NLS-1$
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (item == this.walletButtons[this.confirmIndex]) {
                    tracer.end(action, "rating-wallet-no"); //$NON-NLS-1$
                    new ShowScreenTask(11);
                }
            }
            if (this.coinButtons != null && item == this.coinButtons[0]) {
                // The coin purchase queues baseKey + "4" + userId and then adds the points locally
                // at once.
                ServerRequests.queueAction(service, service.baseKey.concat("4").concat(DataManager.getInstance().getCurrentUser().userId .toString())); //$NON-NLS-1$
                this.addRatingCoins();
            } 
        }
    }
}
