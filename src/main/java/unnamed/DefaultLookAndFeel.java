package unnamed;

/**
 * The standard look of the components: labels and buttons (icon and text inside
 * the padding of their style), check boxes and radio buttons (the theme images or
 * a drawn box/circle before the text) and text areas (the lines of the text, the
 * hint when empty). It also sizes the scroll bars and starts the ticker of
 * focused labels whose text does not fit.
 */
public final class DefaultLookAndFeel extends ScrollBarPainter {
    /** Space between an icon (or a check mark) and the text. */
    private static final int GAP = 2;
    /** Side of the check box and radio button drawn when the theme has no images. */
    private static final int MARK_SIZE = 12;

    /** Paints a button: a label that may look pressed. */
    public final void paintButton(Widget2 g, BaseScreen button) {
        paintLabelContent(g, button, 0);
    }

    /** Paints a check box: the mark, then the text. */
    public final void paintCheckBox(Widget2 g, BaseScreen box) {
        boolean checked = box instanceof CheckBox && ((CheckBox) box).isChecked();
        int markWidth = paintMark(g, box, getCheckBoxImages(), checked, false);
        paintLabelContent(g, box, markWidth + GAP);
    }

    /** Paints a label. */
    public final void paintLabel(Widget2 g, ScrollingLabel label) {
        paintLabelContent(g, label, 0);
    }

    /** Paints a radio button: the mark, then the text. */
    public final void paintRadioButton(Widget2 g, BaseScreen button) {
        boolean selected = button instanceof RadioButton && ((RadioButton) button).isSelected();
        int markWidth = paintMark(g, button, getRadioButtonImages(), selected, true);
        paintLabelContent(g, button, markWidth + GAP);
    }

    /** Paints a text area: its text line by line, or the hint when it is empty. */
    public final void paintTextArea(Widget2 g, BaseItem area) {
        Style style = area.getStyle();
        boolean rtl = isRightToLeft();
        Font2 font = style.getFont();
        g.setFont(font);
        int x = area.getX() + style.getPaddingFor(rtl, 2);
        int y = area.getY() + style.getPaddingFor(rtl, 0);
        int bottom = area.getY() + area.getHeight() - style.getPaddingFor(rtl, 1);
        String text = area.getText();
        if (text == null || text.length() == 0) {
            String hint = area.getHint();
            if (hint != null) {
                // the hint is shown half way between the text colour and the background
                g.setColor(blend(style.getFgColor(), style.getBackgroundColor()));
                g.drawText(hint, x, y);
            }
            return;
        }
        g.setColor(style.getFgColor());
        if (area.isPassword()) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            g.drawText(stars.toString(), x, y);
            return;
        }
        int start = 0;
        int lineHeight = font.getHeight();
        int width = area.getWidth() - style.getPaddingFor(rtl, 2) - style.getPaddingFor(rtl, 3);
        while (start <= text.length() && y < bottom) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            if (area.isWrapping()) {
                end = fitLine(font, text, start, end, width);
            }
            g.drawText(text.substring(start, end), x, y);
            y += lineHeight;
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
            if (start == text.length() && end == text.length()) {
                break;
            }
        }
    }

    /** Number of lines the text is broken into at that width, as paintTextArea draws them. */
    private static int countLines(Font2 font, String text, int width) {
        int count = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            end = fitLine(font, text, start, end, Math.max(1, width));
            count++;
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
        }
        // a line break at the end starts a last, empty line
        return text.endsWith("\n") ? count + 1 : count;
    }

    /** End of the longest part of text[start, end) that fits the width, broken after a space when possible. */
    private static int fitLine(Font2 font, String text, int start, int end, int width) {
        if (font.stringWidth(text.substring(start, end)) <= width) {
            return end;
        }
        int fit = start + 1;
        while (fit < end && font.stringWidth(text.substring(start, fit + 1)) <= width) {
            fit++;
        }
        int space = text.lastIndexOf(' ', fit - 1);
        return space > start ? space + 1 : fit;
    }

    /** Preferred size of a button. */
    public final Point getButtonPreferredSize(BaseScreen button) {
        return measureLabel(button, 0, 0);
    }

    /** Preferred size of a check box. */
    public final Point getCheckBoxPreferredSize(BaseScreen box) {
        boolean checked = box instanceof CheckBox && ((CheckBox) box).isChecked();
        return measureMarked(box, getCheckBoxImages(), checked);
    }

    /** Preferred size of a label. */
    public final Point getLabelPreferredSize(ScrollingLabel label) {
        return measureLabel(label, 0, 0);
    }

    /** Preferred size of a radio button. */
    public final Point getRadioButtonPreferredSize(BaseScreen button) {
        boolean selected = button instanceof RadioButton && ((RadioButton) button).isSelected();
        return measureMarked(button, getRadioButtonImages(), selected);
    }

    /** Preferred size of a text area: the screen width (or its text), and its lines. */
    public final Point getTextAreaPreferredSize(BaseItem area, boolean preferred) {
        Style style = area.getStyle();
        boolean rtl = isRightToLeft();
        Font2 font = style.getFont();
        int lines = Math.max(1, area.getLineCount());
        String text = area.getText();
        int width;
        if (preferred) {
            width = Platform.getInstance().getWidth() - style.getMarginFor(rtl, 2) - style.getMarginFor(rtl, 3);
            if (!area.isWrapping()) {
                // a one-line field is no wider than its text, or than the text it may take
                width = Math.min(width, style.getPaddingFor(rtl, 2) + style.getPaddingFor(rtl, 3) + Math.max(font.stringWidth(text == null ? "" : text),
                        area.isEditable() ? font.charWidth('0') * area.getMaxLength() : 0));
            }
        } else {
            width = font.stringWidth(text == null ? "" : text) + style.getPaddingFor(rtl, 2) + style.getPaddingFor(rtl, 3);
        }
        if (area.isWrapping() && text != null) {
            // a wrapping text takes as many lines as paintTextArea breaks it into
            int outer = area.getWidth();
            if (outer <= 0) {
                // not laid out yet: the width of the nearest laid out ancestor (or the screen) less the
                // margins and paddings on the way, and a scroll bar the text's container may show
                int taken = getScrollbarWidth();
                Widget node = area;
                outer = Platform.getInstance().getWidth();
                while (node != null) {
                    taken += node.getStyle().getMarginFor(rtl, 2) + node.getStyle().getMarginFor(rtl, 3);
                    WidgetContainer parent = node.getParent();
                    if (parent != null) {
                        taken += parent.getStyle().getPaddingFor(rtl, 2) + parent.getStyle().getPaddingFor(rtl, 3);
                        if (parent.getWidth() > 0) {
                            outer = parent.getWidth();
                            break;
                        }
                    }
                    node = parent;
                }
                outer -= taken;
            }
            int inner = (outer > 0 ? outer : width) - style.getPaddingFor(rtl, 2) - style.getPaddingFor(rtl, 3);
            lines = Math.max(lines, countLines(font, text, inner));
        }
        int height = lines * font.getHeight() + style.getPaddingFor(rtl, 0) + style.getPaddingFor(rtl, 1);
        return new Point(width, height);
    }

    /** Check box images: unchecked at 0, checked at 1; null when the theme has none. */
    public final Image2[] getCheckBoxImages() {
        return themeImages("checkBoxUncheckedImage", "checkBoxCheckedImage");
    }

    /** Radio button images: unselected at 0, selected at 1; null when the theme has none. */
    public final Image2[] getRadioButtonImages() {
        return themeImages("radioUnselectedImage", "radioSelectedImage");
    }

    private static Image2[] themeImages(String off, String on) {
        Application application = Application.getInstance();
        Image2 offImage = application.getImage(off);
        Image2 onImage = application.getImage(on);
        if (offImage == null || onImage == null) {
            return null;
        }
        return new Image2[] {offImage, onImage};
    }

    /** A label was shown: when it has the focus and its text does not fit, its text starts scrolling. */
    public final void startScrollIfNeeded(Widget widget) {
        if (widget instanceof ScrollingLabel && widget.isFocused()) {
            ScrollingLabel label = (ScrollingLabel) widget;
            if (label.isScrollEnabled() && !label.isRunning() && label.isOverflowing()) {
                label.startScroll(getScrollDelay(), true);
            }
        }
    }

    /** Sets the thickness of the scroll bars and their thumbs. */
    public final void setScrollSize(int size) {
        int first = size / 2;
        int second = size - first;
        getVerticalSpec().setPadding(0, 0, first, second);
        getThumbSpec().setPadding(0, 0, first, second);
        getHorizontalSpec().setPadding(first, second, 0, 0);
        getHorizontalThumbSpec().setPadding(first, second, 0, 0);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Draws the icon and the text of a label, offset to the right by indent. The text
     * goes right of the icon, or left of it, above it or below it (text position
     * 3, 1, 0, 2).
     */
    private void paintLabelContent(Widget2 g, ScrollingLabel label, int indent) {
        Style style = label.getStyle();
        boolean rtl = isRightToLeft();
        Font2 font = style.getFont();
        g.setFont(font);
        g.setColor(style.getFgColor());
        int left = label.getX() + style.getPaddingFor(rtl, 2) + indent;
        int top = label.getY() + style.getPaddingFor(rtl, 0);
        int inner = label.getHeight() - style.getPaddingFor(rtl, 0) - style.getPaddingFor(rtl, 1);
        Image2 icon = label.getIcon();
        String text = label.getText();
        boolean hasText = text != null && text.length() > 0;
        int textWidth = hasText ? font.stringWidth(text) : 0;
        int textX = left;
        int textY = top + (inner - font.getHeight()) / 2;
        if (icon != null) {
            int position = label.getTextPosition();
            if (position == 1) {
                g.paintIcon(icon, left + (hasText ? textWidth + GAP : 0), top + (inner - icon.getHeight()) / 2);
            } else if (position == 0 || position == 2) {
                int height = icon.getHeight() + (hasText ? GAP + font.getHeight() : 0);
                int y = top + (inner - height) / 2;
                if (position == 0) {
                    textY = y;
                    g.paintIcon(icon, left, y + (hasText ? font.getHeight() + GAP : 0));
                } else {
                    g.paintIcon(icon, left, y);
                    textY = y + icon.getHeight() + GAP;
                }
            } else {
                g.paintIcon(icon, left, top + (inner - icon.getHeight()) / 2);
                textX = left + icon.getWidth() + GAP;
            }
        }
        if (hasText) {
            g.drawText(text, textX - label.getScrollOffset(), textY);
        }
    }

    /** Draws the mark of a check box or radio button at the left; returns its width. */
    private static int paintMark(Widget2 g, ScrollingLabel owner, Image2[] images, boolean on, boolean round) {
        Style style = owner.getStyle();
        boolean rtl = Application.getInstance().getPainter().isRightToLeft();
        int x = owner.getX() + style.getPaddingFor(rtl, 2);
        int top = owner.getY() + style.getPaddingFor(rtl, 0);
        int inner = owner.getHeight() - style.getPaddingFor(rtl, 0) - style.getPaddingFor(rtl, 1);
        if (images != null) {
            Image2 image = images[on ? 1 : 0];
            g.paintIcon(image, x, top + (inner - image.getHeight()) / 2);
            return image.getWidth();
        }
        int y = top + (inner - MARK_SIZE) / 2;
        g.setColor(style.getFgColor());
        if (round) {
            g.drawOval(x, y, MARK_SIZE, MARK_SIZE);
            if (on) {
                g.fillRoundRect(x + 3, y + 3, MARK_SIZE - 6, MARK_SIZE - 6, MARK_SIZE - 6, MARK_SIZE - 6);
            }
        } else {
            g.drawRect(x, y, MARK_SIZE, MARK_SIZE);
            if (on) {
                g.fillRect(x + 3, y + 3, MARK_SIZE - 5, MARK_SIZE - 5);
            }
        }
        return MARK_SIZE;
    }

    private Point measureMarked(ScrollingLabel owner, Image2[] images, boolean on) {
        int markWidth = MARK_SIZE;
        int markHeight = MARK_SIZE;
        if (images != null) {
            markWidth = images[on ? 1 : 0].getWidth();
            markHeight = images[on ? 1 : 0].getHeight();
        }
        return measureLabel(owner, markWidth + GAP, markHeight);
    }

    /** Padding plus icon plus text, with extra width and a least inner height. */
    private Point measureLabel(ScrollingLabel label, int extraWidth, int minHeight) {
        Style style = label.getStyle();
        boolean rtl = isRightToLeft();
        Font2 font = style.getFont();
        Image2 icon = label.getIcon();
        String text = label.getText();
        if (label instanceof ChoiceScreen) {
            // a combo box shows its selected value and the combo arrow
            text = ((ChoiceScreen) label).getSelectedValue();
            icon = Application.getInstance().getImage("comboImage");
        }
        boolean hasText = text != null && text.length() > 0;
        int textWidth = hasText ? font.stringWidth(text) : 0;
        int textHeight = hasText ? font.getHeight() : 0;
        int width = textWidth;
        int height = textHeight;
        if (icon != null) {
            int position = label.getTextPosition();
            int gap = hasText ? GAP : 0;
            if (position == 0 || position == 2) {
                width = Math.max(textWidth, icon.getWidth());
                height = textHeight + gap + icon.getHeight();
            } else {
                width = textWidth + gap + icon.getWidth();
                height = Math.max(textHeight, icon.getHeight());
            }
        }
        width += extraWidth + style.getPaddingFor(rtl, 2) + style.getPaddingFor(rtl, 3);
        height = Math.max(height, minHeight) + style.getPaddingFor(rtl, 0) + style.getPaddingFor(rtl, 1);
        return new Point(width, height);
    }

    /** The colour half way between two colours. */
    private static int blend(int first, int second) {
        int red = ((first >> 16 & 0xff) + (second >> 16 & 0xff)) / 2;
        int green = ((first >> 8 & 0xff) + (second >> 8 & 0xff)) / 2;
        int blue = ((first & 0xff) + (second & 0xff)) / 2;
        return red << 16 | green << 8 | blue;
    }
}
