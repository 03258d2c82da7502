package unnamed;

public final class RadioButton extends BaseScreen {
	
	private boolean selected = false;
	private SelectionGroup group;
	private boolean oppositeSide;
	
	public RadioButton(String text) {
		
		this(text, null);
	}

	public RadioButton() {
		this("");
	}

	public RadioButton(final String text, final Image2 content) {
		super(text, content);
		
		setStyleClass("RadioButton");
		
		Boolean b;
		if ((b = Application.getInstance().getBoolean("radioOppositeSideBool")) != null){
			this.oppositeSide = b.booleanValue();
		}
	}

	final int computeTextWidth() {
		
		if (this.isToggle()) {

			return super.computeTextWidth();
		}

		final ScrollBarPainter scr = Application.getInstance().getPainter();
		final Image2[] imgs;

		if (scr instanceof DefaultLookAndFeel &&
				(imgs = ((DefaultLookAndFeel)scr).getRadioButtonImages()) != null) {

			return super.computeTextWidth() -
					imgs[this.selected ? 1 : 0].getWidth();
		}

		return super.computeTextWidth() -
				(super.getHeight() + super.getMargin());
	}

	public final boolean isSelected() {
		return this.selected;
	}

	final void setSelectedState(boolean on) {
		
		this.selected = on;
		this.repaint();
	}

	public final void setSelected(boolean on) {
		
		this.setSelectedState(on);

		if (this.group != null && on) {
			
			this.group.setSelectedItem(this);
		}
	}
	
	public final void activate(int width, int height) {
		
		if (!this.selected) {
			
			this.setSelected(true);
		}
		
		super.activate(width, height);
	}

	public final void paint(Widget2 event) {
		
		if (this.isToggle()) {
			
			final ScrollBarPainter scr = Application.getInstance().getPainter();
			scr.paintButton(event, this);
		}
		else {
			
			final ScrollBarPainter scr = Application.getInstance().getPainter();
			scr.paintRadioButton(event, this);
		}
	}

	protected final Point calcPreferredSize() {
		
		final ScrollBarPainter scr = Application.getInstance().getPainter();
		return scr.getRadioButtonPreferredSize(this);
	}

	final void setGroup(SelectionGroup group) {
		
		this.group = group;
	}
	
	final void onAction() {
		
		if (this.group != null) {
			
			this.group.setSelectedItem(this);
		}
		
		super.onAction();
	}
	
	final void onShow() {
		
		super.onShow();
		
		final String s;

		if (this.isAttached() &&
				(s = (String)this.getProperty("$group")) != null) {

			// Buttons of one group share a SelectionGroup stored on the root.
			final Widget p = this.getRoot();
			SelectionGroup g = (SelectionGroup)p.getProperty("$radio" + s);

			if (g == null) {

				g = new SelectionGroup();
				p.setProperty("$radio" + s, g);
			}

			g.addItem(this);
		}
	}
	
	public final boolean isOppositeSide(){
		return this.oppositeSide;
	}
}
