/*
 * A home-page tile that paints a title and, below it, an optional counter line, each as a RichText
 * wrapped to the tile's width. The constructor picks fonts by the platform's size class, builds
 * the title label and registers the page for the tile's action and focus events. Kind 6 makes a
 * one-line row in the system font. setText or setSubtitle builds the counter label and may swap
 * the title for its short caption. paint then centres both labels vertically, in the rows
 * getPreferredHeight reserves.
 */
package unnamed;

final class DualLineItem extends BaseScreen {
	private RichText topLabel; 
	private RichText bottomLabel;
	private String text;
	private boolean hidden;
	/**
	 * String id of the shorter caption, which setSubtitle loads when the full title is wider than
	 * the tile.
	 */
	private final int shortTextId;
	/**
	 * Kind 6 selects the one-line layout: system font, one title line and a one-row height.
	 */
	public final int kind;

	public DualLineItem(HomePage page,int textId,int shortTextId, int kind) {
		this.kind = kind;
        this.shortTextId = shortTextId;
        // Size classes 0, 10 and 30 get their own fonts; any other class takes the default branch
        // with fonts 1 and 3.
        switch (Platform.getInstance().getSizeClass()) { 
        	case 0:
        		getUnselectedStyle().setFont(FontManager.getFont(0));
        		getSelectedStyle().setFont(FontManager.getFont(0));
        		getPressedStyle().setFont(FontManager.getFont(0));
        		break;
            case 10:
                getUnselectedStyle().setFont(FontManager.getFont(0));
                getSelectedStyle().setFont(FontManager.getFont(2));
                getPressedStyle().setFont(FontManager.getFont(2));
                break;
            case 30:
                getUnselectedStyle().setFont(FontManager.getSystemFont(0));
                getSelectedStyle().setFont(FontManager.getSystemFont(2));
                getPressedStyle().setFont(FontManager.getSystemFont(2));
                break;
            default:
                getUnselectedStyle().setFont(FontManager.getFont(1));
                getSelectedStyle().setFont(FontManager.getFont(3));
                getPressedStyle().setFont(FontManager.getFont(3));
                break;
        }
        this.text = MainController.getInstance().getString(textId);
        int lines;
        int width;
        // Kind 6 replaces the fonts set above with system font 0 in every state and spans nearly
        // the full screen width.
        if (kind == 6) {
            lines = 1;
            getUnselectedStyle().setFont(FontManager.getSystemFont(0));
            getSelectedStyle().setFont(FontManager.getSystemFont(0));
            getPressedStyle().setFont(FontManager.getSystemFont(0));
            width = Platform.getInstance().getWidth()-2;
        }
        else {
        	lines = 2;
        	// Other tiles start a third of the screen wide, for example 80 pixels on a 240-pixel
        	// screen; paint rewraps to the real width later.
        	width = Platform.getInstance().getWidth() / 3;
        }
        this.topLabel = new RichText(lines, width);
        this.topLabel.getUnselectedStyle().setTextAlignment(4);
        this.topLabel.getSelectedStyle().setTextAlignment(4);
        this.topLabel.getPressedStyle().setTextAlignment(4);
        this.topLabel.appendText(this.text);
        // Only the selected and pressed states get a border background; the unselected state keeps
        // its style's painter.
        getSelectedStyle().setBgPainter(new Border(20));
        getPressedStyle().setBgPainter(new Border(21));
        // The page receives this tile's action and focus events, so taps and focus changes are
        // handled there.
        this.addActionListener(page);
        this.addFocusListener(page);
	}

    /** Room for the lines the tile paints: the title's and two of the counter (or the title's second); the ad row's one. */
    public final int getPreferredHeight() {
        // Example: size class 10 with a 20-pixel font gives 3 * 20 + 2 = 62, unless the inherited
        // height is larger; paint never draws the counter in size class 0, so one row is enough
        // there.
        int rows = kind == 6 || Platform.getInstance().getSizeClass() == 0 ? 1 : 3;
        return Math.max(super.getPreferredHeight(), rows * getStyle().getFont().getHeight() + 2);
    }

    public final int getPreferredWidth() {
        // A touch screen, wrapping text, size class 30 and kind 6 together fix the width at 28;
        // every other case uses the inherited width.
        if (Platform.getInstance().isTouchScreen() && isWrapText() && (Platform.getInstance().getSizeClass() == 30) && kind == 6) {
            return 28;
        }
        else {
            return super.getPreferredWidth();
        }
    }	
	
	/** Shows the icon of the given index (IconRegistry) on the tile; -1 shows none. */
	public final void setIconIndex(int index) {
		setIcon(index < 0 ? null : IconRegistry.getIcon(index));
	}

	/** Marks the tile as the selected one of the home page (its focus flag) or clears the mark. */
	public final void setExpanded(boolean expanded) {
		setFocus(expanded);
		repaint();
	}

	/** Clears the selected mark, as setExpanded(false). */
	public final void deselect() {
		setExpanded(false);
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	/** The counter line under the title (HomePage sets the tiles' counters through setText). */
	public final void setText(String text) {
		super.setText(text);
		setSubtitle(text);
	}

	public final void setSubtitle(String text) {
		// Before the first layout the width is zero, so the counter wraps in a third of the
		// screen, the same width the constructor gives the title.
		int width = getWidth() > 0 ? getWidth() : Platform.getInstance().getWidth() / 3;
		this.bottomLabel = new RichText(2, width);
		this.bottomLabel.getStyle().setTextAlignment(getStyle().getTextAlignment());
		this.bottomLabel.appendWithStyle(text, (byte)2);
		// fall back to the shorter caption when the title does not fit
		if (getSelectedStyle().getFont().stringWidth(this.text) > width) {
			// The swap replaces this.text for good, so later calls measure and show the short
			// caption.
			this.text =  MainController.getInstance().getString(shortTextId);
		}
        // Once a counter exists, the title is rebuilt as a single line, leaving the remaining rows
        // to the counter.
        this.topLabel.setMaxLines(1);
        this.topLabel.clear();
        this.topLabel.appendText(this.text);
	}	

	/** The title and the counter wrap in the tile's width; their lines together are centred in its height. */
	public final void paint(Widget2 g) {
		int x = getX();
		int width = getWidth();
		Font2 font = getStyle().getFont();
		// Font and wrap width are set again on every paint, so a font change from the focus state
		// or a new tile width takes effect without rebuilding the labels.
		this.topLabel.getStyle().setFont(font);
		this.topLabel.setLineHeight(font.getHeight());
		this.topLabel.setWrapWidth(width);
		int topHeight = this.topLabel.calcPreferredSize().getY();
		int bottomHeight = 0;
		// Size class 0 never paints the counter, matching the single row getPreferredHeight
		// reserves there.
		boolean counter = this.bottomLabel != null && Platform.getInstance().getSizeClass() != 0;
		if (counter) {
			// The counter uses font 0 whatever the tile's state.
			Font2 font2 = FontManager.getFont(0);
			this.bottomLabel.getStyle().setFont(font2);
			this.bottomLabel.setLineHeight(font2.getHeight());
			this.bottomLabel.setWrapWidth(width);
			bottomHeight = this.bottomLabel.calcPreferredSize().getY();
		}
		// Example: a 62-pixel tile with a 20-pixel title and a 40-pixel counter starts the title
		// at getY() + 1 and the counter at getY() + 21.
		int topY = getY() + (getHeight() - topHeight - bottomHeight) / 2;
		this.topLabel.setX(x);
		this.topLabel.setY(topY);
		this.topLabel.paint(g);
		if (counter) {
			this.bottomLabel.setX(x);
			this.bottomLabel.setY(topY + topHeight);
			this.bottomLabel.paint(g);
		}
	}
	
	/**
	 * Static accessor that hands callers the title label object itself.
	 */
	static RichText getTopLabel(DualLineItem item) {
		return item.topLabel;
	}
}
