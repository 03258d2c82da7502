/*
 * Radio button widget whose painting and preferred size come from the application's painter, drawn
 * as a plain button when isToggle is true. Selection is kept in the selected flag. Selecting the
 * button, or any action on it, informs its SelectionGroup, and onShow finds or creates that group
 * on the root from the "$group" property.
 */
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

	/**
	 * oppositeSide stays false unless the application defines "radioOppositeSideBool".
	 */
	public RadioButton(final String text, final Image2 icon) {
		super(text, icon);
		
		setStyleClass("RadioButton");
		
		Boolean oppositeSide;
		if ((oppositeSide = Application.getInstance().getBoolean("radioOppositeSideBool")) != null){
			this.oppositeSide = oppositeSide.booleanValue();
		}
	}

	/**
	 * The text width leaves out the indicator: the width of the radio image for the current state,
	 * or height plus gap when there are no images. Example: width 100, height 16 and gap 4 give
	 * 80.
	 */
	final int computeTextWidth() {
		
		if (this.isToggle()) {

			return super.computeTextWidth();
		}

		final ScrollBarPainter painter = Application.getInstance().getPainter();
		final Image2[] images;

		if (painter instanceof DefaultLookAndFeel &&
				(images = ((DefaultLookAndFeel)painter).getRadioButtonImages()) != null) {

			return super.computeTextWidth() -
					images[this.selected ? 1 : 0].getWidth();
		}

		return super.computeTextWidth() -
				(super.getHeight() + super.getGap());
	}

	public final boolean isSelected() {
		return this.selected;
	}

	/**
	 * Changes only this button and repaints it, without calling the group.
	 */
	final void setSelectedState(boolean on) {
		
		this.selected = on;
		this.repaint();
	}

	/**
	 * Only selecting notifies the group; clearing the selection stays local.
	 */
	public final void setSelected(boolean on) {
		
		this.setSelectedState(on);

		if (this.group != null && on) {
			
			this.group.setSelectedItem(this);
		}
	}
	
	/**
	 * super.activate runs whether or not the state changed.
	 */
	public final void activate(int x, int y) {
		
		if (!this.selected) {
			
			this.setSelected(true);
		}
		
		super.activate(x, y);
	}

	public final void paint(Widget2 g) {
		
		if (this.isToggle()) {
			
			final ScrollBarPainter painter = Application.getInstance().getPainter();
			painter.paintButton(g, this);
		}
		else {
			
			final ScrollBarPainter painter = Application.getInstance().getPainter();
			painter.paintRadioButton(g, this);
		}
	}

	protected final Point calcPreferredSize() {
		
		final ScrollBarPainter painter = Application.getInstance().getPainter();
		return painter.getRadioButtonPreferredSize(this);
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
	
	/**
	 * The group is created at most once per root and name, stored under "$radio" plus the group
	 * name.
	 */
	final void onShow() {
		
		super.onShow();
		
		final String groupName;

		if (this.isAttached() &&
				(groupName = (String)this.getProperty("$group")) != null) {

			// Buttons of one group share a SelectionGroup stored on the root.
			final Widget root = this.getRoot();
			SelectionGroup selectionGroup = (SelectionGroup)root.getProperty("$radio" + groupName);

			if (selectionGroup == null) {

				selectionGroup = new SelectionGroup();
				root.setProperty("$radio" + groupName, selectionGroup);
			}

			selectionGroup.addItem(this);
		}
	}
	
	public final boolean isOppositeSide(){
		return this.oppositeSide;
	}
}
