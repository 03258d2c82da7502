/*
 * A two-state control whose checked flag flips on each activation and is then passed on to the
 * base screen's activation. Drawing and preferred size come from the application's painter, which
 * draws it as a plain button when isToggle holds and as a check box otherwise. The opposite-side
 * flag is read once, at construction, from the application setting checkBoxOppositeSideBool.
 */
package unnamed;

public final class CheckBox extends BaseScreen {

    private boolean checked;
    private boolean oppositeSide;

    public CheckBox(String text) {
        this(text, null);
    }

    public CheckBox() {
        this("");
    }


    private CheckBox(String text, Image2 icon) {
        super(text, null);
        this.checked = false;
        setStyleClass("CheckBox");
        // A missing setting leaves oppositeSide at its default of false.
        Boolean oppositeSide = Application.getInstance().getBoolean("checkBoxOppositeSideBool");
        if( oppositeSide != null) {
            this.oppositeSide = oppositeSide.booleanValue();
        }
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        repaint();
    }

    public final void activate(int x, int y) {
        // The flag flips before super.activate runs, so anything that call sets off already reads
        // the new state.
        this.checked = !this.checked;
        super.activate(x, y);
    }

    public final void paint(Widget2 g) {
        if (isToggle()) {
            Application.getInstance().getPainter().paintButton(g, this);
        } else {
            Application.getInstance().getPainter().paintCheckBox(g, this);
        }
    }

    protected final Point calcPreferredSize() {
        return Application.getInstance().getPainter().getCheckBoxPreferredSize(this);
    }

    final void refresh() {
        super.refresh();
    }

    final int computeTextWidth() {
        if (isToggle()) {
            return super.computeTextWidth();
        }
        ScrollBarPainter painter;
        // With the default look and feel and its check box images, the width of the image for the
        // current state is taken off the text width; otherwise the horizontal padding is. Example:
        // a base width of 100 and a checked image 16 wide give 84.
        if ((painter = Application.getInstance().getPainter()) instanceof DefaultLookAndFeel) {
            Image2[] images = ((DefaultLookAndFeel) painter).getCheckBoxImages();
            if (images != null) {
                // one image per state: unchecked at 0, checked at 1
                int index = checked ? 1 : 0;
                return super.computeTextWidth() - images[index].getWidth();
            }
        }
        return super.computeTextWidth() - (getPaddingLeft() + getPaddingRight());
    }

    public final boolean isOppositeSide() {
        return this.oppositeSide;
    }


}
