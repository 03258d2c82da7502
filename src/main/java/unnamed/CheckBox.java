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
        setName("CheckBox");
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

    public final void onClick(int par0, int par1) {
        this.checked = !this.checked;
        super.onClick(par0, par1);
    }

    public final void bind(Widget2 widget) {
        if (isInverted()) {
            Application.getInstance().getPainter().paintItem(widget, this);
        } else {
            Application.getInstance().getPainter().paintFocus(widget, this);
        }
    }

    protected final Point createComponent() {
        return Application.getInstance().getPainter().createFocusSpec(this);
    }

    final void refresh() {
        super.refresh();
    }

    final int getInnerWidth() {
        if (isInverted()) {
            return super.getInnerWidth();
        }
        ScrollBarPainter painter;
        if ((painter = Application.getInstance().getPainter()) instanceof Form2) {
            Image2[] images = ((Form2) painter).getImages();
            if (images != null) {
                // one image per state: unchecked at 0, checked at 1
                int index = checked ? 1 : 0;
                return super.getInnerWidth() - images[index].getWidth();
            }
        }
        return super.getInnerWidth() - (getPaddingLeft() + getPaddingRight());
    }

    public final boolean isOppositeSide() {
        return this.oppositeSide;
    }


}
