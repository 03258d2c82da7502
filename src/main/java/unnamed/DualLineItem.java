package unnamed;

final class DualLineItem extends BaseScreen {
	private RichText topLabel; 
	private RichText bottomLabel;
	private String text;
	private boolean hidden;
	private final int lineWidth;
	public final int kind;

	public DualLineItem(HomePage page,int textId,int lineWidth, int kind) {
		this.kind = kind;
        this.lineWidth = lineWidth;
        Widget self = this;
        switch (Platform.getDisplay().getSizeClass()) { 
        	case 0:
        		self.getTitleStyle().setFont(FontManager.getFont(0));
        		self.getBodyStyle().setFont(FontManager.getFont(0));
        		self.getHintStyle().setFont(FontManager.getFont(0));
        		break;
            case 10:
                self.getTitleStyle().setFont(FontManager.getFont(0));
                self.getBodyStyle().setFont(FontManager.getFont(2));
                self.getHintStyle().setFont(FontManager.getFont(2));
                break;
            case 30:
                self.getTitleStyle().setFont(FontManager.getSystemFont(0));
                self.getBodyStyle().setFont(FontManager.getSystemFont(2));
                self.getHintStyle().setFont(FontManager.getSystemFont(2));
                break;
            default:
                self.getTitleStyle().setFont(FontManager.getFont(1));
                self.getBodyStyle().setFont(FontManager.getFont(3));
                self.getHintStyle().setFont(FontManager.getFont(3));
                break;
        }
        this.text = MainController.getInstance().getString(textId);
        int lines;
        int width;
        if (kind == 6) {
            lines = 1;
            getTitleStyle().setFont(FontManager.getSystemFont(0));
            getBodyStyle().setFont(FontManager.getSystemFont(0));
            getHintStyle().setFont(FontManager.getSystemFont(0));
            width = Platform.getDisplay().getWidth()-2;
        }
        else {
        	lines = 2;
        	width = Platform.getDisplay().getWidth() / 3;
        }
        this.topLabel = new RichText(lines, width);
        this.topLabel.getTitleStyle().setZIndex(4);
        this.topLabel.getBodyStyle().setZIndex(4);
        this.topLabel.getHintStyle().setZIndex(4);
        this.topLabel.appendText(this.text);
        self.getBodyStyle().setLayout((Border)new Painter(20));
        self.getHintStyle().setLayout((Border)new Painter(21));
        this.setUpdatable(page);
        this.setItemListener(page);
	}

    public final int getPreferredWidth() {
        if (Platform.getDisplay().isTouch() && hasMultiLines() && (Platform.getDisplay().getSizeClass() == 30) && kind == 6) {
            return 28;
        }
        else {
            return super.getPreferredWidth();
        }
    }	
	
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final void setText(String text) {
		int width = Platform.getDisplay().getWidth() / 3;
		this.bottomLabel = new RichText(1, width);
		this.bottomLabel.getStyle().setZIndex(getStyle().getZIndex());
		this.bottomLabel.appendWithStyle(text, (byte)2);
		// fall back to the shorter caption when the title does not fit
		if (getBodyStyle().getFont().stringWidth(this.text) > width) {
			this.text =  MainController.getInstance().getString(lineWidth);
		}
        this.topLabel.setMaxLines(1);
        this.topLabel.clear();
        this.topLabel.appendText(this.text);
	}	

	public final void layoutItem(Widget2 g) {
		int x = getX();
		int y = getY();
		int height;
		int rowHeight = (height = getHeight())/ 2;
		if (kind == 6) {
		    rowHeight = height;
		}
		Font2 font = getStyle().getFont();
        int topY = y + (rowHeight - font.getHeight()) / 2;
		if (kind != 6 && Platform.getDisplay().getSizeClass() < 30)
			topY += 2;  
		this.topLabel.setX(x);
		this.topLabel.setY(topY);
		this.topLabel.getStyle().setFont(font);
		this.topLabel.setLineHeight(font.getHeight());
		this.topLabel.draw(g); 
        if (Platform.getDisplay().getSizeClass() == 0) {
            return;
        }		
		if (this.bottomLabel != null) {
			Font2 font2 = FontManager.getFont(0);
			int bottomY = y + rowHeight + (rowHeight - font2.getHeight()) / 2;
			this.bottomLabel.setX(x);
			this.bottomLabel.setY(bottomY);
			this.bottomLabel.getStyle().setFont(font2);
			this.bottomLabel.draw(g);
		}	
	}
	
	static RichText getTopLabel(DualLineItem item) {
		return item.topLabel;
	}
}
