package unnamed;

public abstract class SelectionPanel extends AbstractGameObject implements Keyed, ResultCallback {
	protected GridListView listPanel;
	protected CellItem selectAction;

	protected SelectionPanel(String title) {
		super(title, new WidgetContainer(new BorderLayout()),false);	
	}

    public void buildUi() {
        this.listPanel = new GridListView();
        this.listPanel.setBinder((ComponentFactory)new ListBinder(this));   
        sprite.addChildWithConstraints("Center", (Widget)this.listPanel);
        int headerId;
        if ((headerId = getSlot()) != -1) {
            ScrollingLabel header = DialogHelper.createPageTitle(headerId, null);
            sprite.addChildWithConstraints("North", (Widget)header);   	
        }
    }
    
    public CellItem[] getLinks() {
    	if (Platform.getInstance().isTouchScreen()) {
    		return new CellItem[] { MenuListener.getBackAction() };
    	}
    	else {
    		selectAction = new CellItem(9,0,this);
    		return new CellItem[] { selectAction, MenuListener.getBackAction() };
    	}
    }  
    
    public void onResult(ItemHolder event,CellItem command) {
    	if (command == selectAction) {
    		this.selectCurrent();
    	}
    }

	public final boolean canHandle(int i) {
		if (i == 8) {
			selectCurrent();
			return true;
		}
		else {			
			return super.canHandle(i);
		}
	}

    public final boolean isOccupied(int i) {
        if (i == 8) {
			return true;
		}
		else {			
			return super.canHandle(i);
		}
    }


    abstract String getLabel(Object obj);

	abstract Image2 createItem(Object obj,boolean selected);

	protected boolean allowsSelection() {
        return true;
    }

    protected final void selectCurrent() {
        ItemList list;
        int index = (list = (this.listPanel.getModel())).getSelectedIndex();
        this.applySelection(list.getItem(index), index);
    }
    
    abstract void applySelection(Object obj,int index);

    public final void update(ItemHolder event) {
    	if (finished==false) {
    		if ((event.getY()>=0) && (event.getY()<listPanel.getAbsoluteY()+listPanel.getOffsetY())) {
    			restartAnimation();
    			return;
    		}
    	}
    	Widget cell;
        if (this.listPanel.containsCell(event.getX(), event.getY())) {
            cell = this.listPanel.cellAt(event.getX(), event.getY());
            if (cell == null) {
                return;
            } 
            Object o = GridListView.getItemOf(cell);
            ItemList list = this.listPanel.getModel();
            for (int i = 0; i<list.size();i++) {
                if (o == list.getItem(i)) {
                    applySelection(o, i);
                    return;
                }
            }
        }
        
    }

    public final void restartAnimation() {
		listPanel.scrollTo(0);
	}
}
