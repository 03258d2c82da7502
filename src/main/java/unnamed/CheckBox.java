package unnamed;

public final class CheckBox extends BaseScreen {

    private boolean checked;
    private boolean oppositeSide;

    public CheckBox(String s) {
        this(s, null);
    }

    public CheckBox() {
        this("");
    }


    private CheckBox(String s, Image2 image2) {
        super(s, null);
        this.checked = false;
        setStyleClass("CheckBox");
        Boolean b = Application.getInstance().getBoolean("checkBoxOppositeSideBool");
        if( b != null) {
            this.oppositeSide = b.booleanValue();
        }
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void setChecked(boolean flag) {
        this.checked = flag;
        repaint();
    }

    public final void activate(int par0, int par1) {
        this.checked = !this.checked;
        super.activate(par0, par1);
    }

    public final void paint(Widget2 widget) {
        if (isToggle()) {
            Application.getInstance().getPainter().paintButton(widget, this);
        } else {
            Application.getInstance().getPainter().paintCheckBox(widget, this);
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
