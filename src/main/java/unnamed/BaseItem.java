package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * A text area: one or more lines of text that, when editable, is edited in the
 * phone's native text box. After an edit the item listener hears whether the new
 * text is long enough (onItemAdded) or too short (onItemRemoved).
 */
public class BaseItem extends Widget {

    private String text;
    private String hint;
    private String title;
    private int maxLength = 124;
    private int minLength;
    private int constraints;
    private boolean editable = true;
    private int lineCount = 1;
    private boolean wrapping;
    private int spacing = 2;
    private ItemListener2 listener;

    private boolean committed;

    public BaseItem() {
        this("");
    }

    public BaseItem(String text) {
        this.text = text == null ? "" : text;
        this.setStyleClass("TextArea");
        this.setFocusable(true);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        this.setValid(true);
        this.repaint();
        if (this.committed) {
            this.committed = false;
            if (this.listener != null) {
                if (this.isValid()) {
                    this.listener.onItemAdded(this);
                } else {
                    this.listener.onItemRemoved(this);
                }
            }
        }
    }

    /**
     * Largest number of characters the editor accepts.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public final int getMaxLength() {
        return this.maxLength;
    }

    /**
     * Fewest characters a valid text has.
     */
    public final void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public final int getMinLength() {
        return this.minLength;
    }

    /**
     * Input constraints of the native editor (javax.microedition.lcdui.TextField values).
     */
    public final void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    public final int getConstraints() {
        return this.constraints;
    }

    public final boolean isPassword() {
        return (this.constraints & TextField.PASSWORD) != 0;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    /**
     * Text shown greyed while the area is empty.
     */
    public final void setHint(String hint) {
        this.hint = hint;
        this.repaint();
    }

    public final String getHint() {
        return this.hint;
    }

    /**
     * Title of the native editor.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        this.setValid(true);
    }

    public final int getLineCount() {
        return this.lineCount;
    }

    /**
     * Whether long text breaks into several lines.
     */
    public final void setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
        this.setValid(true);
    }

    public final boolean isWrapping() {
        return this.wrapping;
    }

    /**
     * Gap in pixels between two lines.
     */
    public final void setSpacing(int spacing) {
        this.spacing = spacing;
        this.setValid(true);
    }

    public final int getSpacing() {
        return this.spacing;
    }

    public final void setItemListener(ItemListener2 listener) {
        this.listener = listener;
    }

    /**
     * The text is not typed in the built-in editor.
     */
    public final void disableInput() {
        this.editable = false;
    }

    /**
     * Applies the length limit to the text already set.
     */
    public final void applySettings() {
        if (this.text.length() > this.maxLength) {
            this.setText(this.text.substring(0, this.maxLength));
        }
    }

    /**
     * The widget that takes the focus for this text: the area itself.
     */
    public final Widget getFocusWidget() {
        return this;
    }

    /**
     * True when the text has at least the minimum length.
     */
    public final boolean isValid() {
        return this.text.length() >= this.minLength;
    }

    public void paint(Widget2 g) {
        Application.getInstance().getPainter().paintTextArea(g, this);
    }

    protected Point calcPreferredSize() {
        return Application.getInstance().getPainter().getTextAreaPreferredSize(this, true);
    }

    public void pointerReleased(int x, int y) {
        this.startEditing();
    }

    public void keyReleased(int keyCode) {
        if (Platform.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            this.startEditing();
        }
    }

    /**
     * Opens the native text box on the text, if the area is editable.
     */
    public void startEditing() {
        if (!this.editable) {
            return;
        }
        Platform.getInstance().getCanvas().editString(this, this.maxLength, this.minLength, this.constraints, this.text, this.title);
    }

    /**
     * Marks the next text set as the user's own edit, which the item listener hears of.
     */
    public final void setCommitted(boolean committed) {
        this.committed = committed;
    }
}
