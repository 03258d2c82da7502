/*
 * Base screen that shows items in a grid list bound to this panel and applies the item the user
 * picks. Subclasses supply labels, icons and what a selection does; applySelection receives the
 * item and its index. A selection comes from the Select command on devices without a touch screen,
 * from key 8, or from a tap on a cell. A tap above the list scrolls it back to the top.
 */
package unnamed;

public abstract class SelectionPanel extends AbstractGameObject implements Keyed, ResultCallback {
	protected GridListView listPanel;
	protected CellItem selectAction;

	protected SelectionPanel(String title) {
		super(title, new WidgetContainer(new BorderLayout()),false);	
	}

    public void buildUi() {
        this.listPanel = new GridListView();
        this.listPanel.setBinder(new ListBinder(this));   
        rootPane.addChildWithConstraints("Center", this.listPanel);
        int headerId;
        // getSlot gives the string id of the page title; -1 means no title row.
        if ((headerId = getSlot()) != -1) {
            ScrollingLabel header = DialogHelper.createPageTitle(headerId, null);
            rootPane.addChildWithConstraints("North", header);   	
        }
    }
    
    public CellItem[] getLinks() {
    	if (Platform.getInstance().isTouchScreen()) {
    		return new CellItem[] { MenuListener.getBackAction() };
    	}
    	else {
    		// The command is created anew on each call, and onResult compares against the latest
    		// one.
    		selectAction = new CellItem(9,0,this);
    		return new CellItem[] { selectAction, MenuListener.getBackAction() };
    	}
    }  
    
    public void onResult(ItemHolder event,CellItem command) {
    	if (command == selectAction) {
    		this.selectCurrent();
    	}
    }

	public final boolean handleKeyPress(int keyCode) {
		if (keyCode == 8) {
			selectCurrent();
			return true;
		}
		else {			
			return super.handleKeyPress(keyCode);
		}
	}

    public final boolean handleKeyRelease(int keyCode) {
        // Key 8 is consumed on release as well; the press has already applied the selection.
        if (keyCode == 8) {
			return true;
		}
		else {			
			return super.handleKeyPress(keyCode);
		}
    }


    abstract String getLabel(Object item);

	abstract Image2 createIcon(Object item,boolean selected);

	protected boolean allowsSelection() {
        return true;
    }

    protected final void selectCurrent() {
        ItemList list;
        int index = (list = (this.listPanel.getModel())).getSelectedIndex();
        this.applySelection(list.getItem(index), index);
    }
    
    abstract void applySelection(Object item,int index);

    public final void update(ItemHolder event) {
    	if (menuOpen==false) {
    		// While no menu is open, a tap at or below y 0 but above the list's first row scrolls
    		// to the top and selects nothing.
    		if ((event.getY()>=0) && (event.getY()<listPanel.getAbsoluteY()+listPanel.getOffsetY())) {
    			scrollToTop();
    			return;
    		}
    	}
    	Widget cell;
        if (this.listPanel.containsCell(event.getX(), event.getY())) {
            cell = this.listPanel.cellAt(event.getX(), event.getY());
            if (cell == null) {
                return;
            } 
            Object item = GridListView.getItemOf(cell);
            ItemList list = this.listPanel.getModel();
            // The index is found by identity, so an item missing from the model applies nothing.
            for (int i = 0; i<list.size();i++) {
                if (item == list.getItem(i)) {
                    applySelection(item, i);
                    return;
                }
            }
        }
        
    }

    public final void scrollToTop() {
		listPanel.scrollTo(0);
	}
}
