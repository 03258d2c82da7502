/*
 * Paints a widget's background from its current Style into the given bounds. When the style has no
 * image, the background is a gradient or a flat fill in the background color and alpha. When it
 * has an image, the bg type sets how it is stretched, tiled in a row or column, or pinned to an
 * edge, corner or the center; most image types fill the bounds with the background color first.
 */
package unnamed;

class LayoutPainter implements EventSink, Handler {
    private final Widget target;

    public LayoutPainter(Widget target) {
        this.target = target;
    }

    /**
     * Draws only the background; the style is read again on each call, so style changes show on
     * the next paint.
     */
    public final void paint(Widget2 graphics, Bounds bounds) {
        paintBackground(graphics, bounds);
    }

    public final void paintBackground(Widget2 graphics, Bounds bounds) {
        Style style = this.target.getStyle();
        int x = bounds.getX();
        int y = bounds.getY();
        int width = bounds.getSize().getX();
        int height = bounds.getSize().getY();
        // Zero or negative sizes draw nothing.
        if(width > 0 && height > 0) {
            Image2 image;
            int offset;
            if((image = style.getBgImage()) == null) {
                // Type 6 passes false and type 7 passes true as the last argument of
                // fillLinearGradient; types above 7 draw a flat fill.
                if(style.getBgType() >= 6) {
                    switch(style.getBgType()) {
                    case 6:
                        graphics.fillLinearGradient(style.getGradientTop(), style.getGradientBottom(), x, y, width, height, false);
                        break;
                    case 7:
                        graphics.fillLinearGradient(style.getGradientTop(), style.getGradientBottom(), x, y, width, height, true);
                        break;
                    default:
                        graphics.setColor(style.getBackgroundColor());
                        graphics.fillRect(x, y, width, height, style.getAlpha());
                    }
                } else if(style.getBgType() != 0 && style.getAlpha() == -1) {
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                }
            } else {
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                switch(style.getBgType()) {
                // Type 1 stretches the image to the bounds, scaling only when a dimension differs.
                case 1:
                    if(imageWidth != width || imageHeight != height) {
                        image = image.scale(width, height);
                    }

                    graphics.drawImage(image, x, y);
                    break;
                // Type 2 tiles the image in both directions with no fill. The loops use <=, so a
                // tile may start right at the far edge: width 80 with a 40-wide image draws at 0,
                // 40 and 80.
                case 2:
                    for(offset = 0; offset <= width; offset += imageWidth) {
                        for(int row = 0; row <= height; row += imageHeight) {
                            graphics.drawImage(style.getBgImage(), x + offset, y + row);
                        }
                    }
                    break;
                // Type 3 draws a column down the left edge, and type 4 below draws a row along the
                // top.
                case 3:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());

                    for(offset = 0; offset <= height; offset += imageHeight) {
                        graphics.drawImage(style.getBgImage(), x, y + offset);
                    }
                    break;
                case 4:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());

                    for(offset = 0; offset <= width; offset += imageWidth) {
                        graphics.drawImage(style.getBgImage(), x + offset, y);
                    }
                    break;
                // Types 20 to 28 draw the image once: 20 top center, 21 bottom center, 22 left
                // middle, 23 right middle, 24 center, 25 top left, 26 top right, 27 bottom left
                // and 28 bottom right. Centering uses integer halves, so width 101 with a 31-wide
                // image gives x + 50 - 15 = x + 35.
                case 20:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x + (width / 2 - imageWidth / 2), y);
                    break;
                case 21:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x + (width / 2 - imageWidth / 2), y + (height - imageHeight));
                    break;
                case 22:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x, y + (height / 2 - imageHeight / 2));
                    break;
                case 23:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x + width - imageWidth, y + (height / 2 - imageHeight / 2));
                    break;
                case 24:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x + (width / 2 - imageWidth / 2), y + (height / 2 - imageHeight / 2));
                    break;
                case 25:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x, y);
                    break;
                case 26:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x + width - imageWidth, y);
                    break;
                case 27:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x, y + (height - imageHeight));
                    break;
                case 28:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());
                    graphics.drawImage(style.getBgImage(), x + width - imageWidth, y + (height - imageHeight));
                    break;
                // Type 29 draws a row across the vertical middle, and type 30 below draws a row
                // along the bottom.
                case 29:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());

                    for(offset = 0; offset <= width; offset += imageWidth) {
                        graphics.drawImage(style.getBgImage(), x + offset, y + (height - imageHeight) / 2);
                    }
                    break;
                case 30:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());

                    for(offset = 0; offset <= width; offset += imageWidth) {
                        graphics.drawImage(style.getBgImage(), x + offset, y + (height - imageHeight));
                    }
                    break;
                // Type 31 draws a column down the horizontal center, and type 32 below draws a
                // column down the right edge.
                case 31:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());

                    for(offset = 0; offset <= height; offset += imageHeight) {
                        graphics.drawImage(style.getBgImage(), x + (width / 2 - imageWidth / 2), y + offset);
                    }
                    break;
                case 32:
                    graphics.setColor(style.getBackgroundColor());
                    graphics.fillRect(x, y, width, height, style.getAlpha());

                    for(offset = 0; offset <= height; offset += imageHeight) {
                        graphics.drawImage(style.getBgImage(), x + width - imageWidth, y + offset);
                    }
                    break;
                // Any other type with an image draws nothing, not even the background fill.
                default:
                    break;
                }

            }
        }
    }

    public final boolean animate() {
        Interpolator interpolator = null;
        if(interpolator.isFinished() && interpolator.isFinished()) {
            this.target.getContainer().removeEventSink(this);
            this.target.setPreferredSize((Point)null);
            this.target.getContainer().repaint();
            return false;
        } else {
            this.target.setPreferredSize(new Point(interpolator.getValue(), interpolator.getValue()));
            this.target.getContainer().repaint();
            return false;
        }
    }

    public final void paintAnimation(Widget2 graphics) {
    }
}
