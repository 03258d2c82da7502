package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDP side of the display: an lcdui canvas the forms are painted on, the
 * native drawing primitives for Widget2 (Object targets are lcdui Graphics,
 * images are lcdui Image, fonts are lcdui Font) and the native text box used to
 * edit text. Subclasses supply the canvas and its buffer.
 */
public abstract class DisplayHost extends BaseCanvas {
    /** The lcdui display of the MIDlet. */
    static Display display;
    /** Confirms the native text box. */
    static Command okCommand;
    /** Cancels the native text box. */
    static Command cancelCommand;

    /** A landscape canvas shows the portrait buffer turned by 90 degrees. */
    private static boolean flipped;
    /** Size (width << 16 | height) the forms were last laid out for. */
    private static int handledSize;
    /** Density class cached at the last size change. */
    private static int sizeLevel;
    /** The host whose canvas is on screen. */
    private static DisplayHost active;

    private Canvas canvas;
    /** The native text box while a text is edited, else null. */
    TextBox textBox;
    /** The component whose text is edited. */
    Widget owner;
    /** Shortest text the edited component accepts. */
    int minLength;
    /** The edit was started over another native screen, which comes back afterwards. */
    boolean inputActive;
    private Displayable previous;
    /** The buffer was made portrait by a size change. */
    private boolean portraitBuffer;

    /** Binds to the MIDlet's display; the first call creates the canvas and shows it. */
    final void init(MIDlet m) {
        midlet = m;
        display = Display.getDisplay(m);
        active = this;
        if (canvas == null) {
            canvas = createCanvas();
            display.setCurrent(canvas);
        }
    }

    /** The canvas of this host: a game canvas unless a subclass makes another one. */
    protected Canvas createCanvas() {
        return new GameCanvasScreen(this);
    }

    public final Canvas getCanvas() {
        return canvas;
    }

    public final Displayable getDisplayable() {
        return canvas;
    }

    /** Logical width: the short side when the forms are kept portrait. */
    public final int getWidth() {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        return isLargeScreen() ? Math.min(w, h) : w;
    }

    /** Logical height: the long side when the forms are kept portrait. */
    public final int getHeight() {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        return isLargeScreen() ? Math.max(w, h) : h;
    }

    // ---------------------------------------------------------------- orientation state

    public static boolean isFlipped() {
        return flipped;
    }

    static void setFlipped(boolean value) {
        flipped = value;
    }

    static void clearFlipped() {
        flipped = false;
    }

    static void setPortraitBuffer(DisplayHost host) {
        host.portraitBuffer = true;
    }

    static void clearPortraitBuffer(DisplayHost host) {
        host.portraitBuffer = false;
    }

    /** The size the forms were last laid out for. */
    static int getHandledSize() {
        return handledSize;
    }

    static void setHandledSize(int size) {
        handledSize = size;
    }

    /** The present size of the canvas on screen. */
    static int getCanvasSize() {
        if (active == null || active.canvas == null) {
            return 0;
        }
        return active.canvas.getWidth() << 16 | active.canvas.getHeight();
    }

    /** The density class for the present canvas size. */
    static int getSizeLevel() {
        return active == null ? sizeLevel : active.getSizeClass();
    }

    static void setSizeLevel(int level) {
        sizeLevel = level;
    }

    // ---------------------------------------------------------------- native text editing

    /**
     * Edits the text of a component in a native text box.
     *
     * @param widget the component whose text is edited
     * @param maxSize longest text
     * @param minSize shortest text
     * @param constraints TextField constraints
     * @param text the text to start with
     * @param title title of the text box
     */
    public void editString(Widget widget, int maxSize, int minSize, int constraints, String text, String title) {
        owner = widget;
        minLength = minSize;
        previous = display.getCurrent();
        inputActive = previous != null && previous != canvas;
        int size = Math.max(1, maxSize);
        if (text != null && text.length() > size) {
            size = text.length();
        }
        TextBox box;
        try {
            box = new TextBox(title == null ? "" : title, null, size, constraints);
        } catch (IllegalArgumentException e) {
            box = new TextBox(title == null ? "" : title, null, size, 0);
        }
        if (text != null) {
            try {
                box.setString(text);
            } catch (IllegalArgumentException e) {
            }
        }
        if (okCommand == null) {
            Application application = Application.getInstance();
            okCommand = new Command(application.getCommandLabel("ok", "OK"), Command.OK, 1);
            cancelCommand = new Command(application.getCommandLabel("cancel", "Cancel"), Command.CANCEL, 2);
        }
        box.addCommand(okCommand);
        box.addCommand(cancelCommand);
        box.setCommandListener((CommandListener) canvas);
        textBox = box;
        display.setCurrent(box);
    }

    /** The component being edited. */
    public final BaseItem getEditor() {
        return (BaseItem) owner;
    }

    /** Brings back the native screen the edit was started over. */
    public final void hideInput() {
        if (previous != null) {
            display.setCurrent(previous);
        }
        previous = null;
        inputActive = false;
    }

    /** A component left its form: an edit of it is dropped. */
    public void widgetRemoved(Object removed) {
        if (removed != null && removed == owner && textBox != null) {
            textBox = null;
            owner = null;
            display.setCurrent(canvas);
        }
    }

    // ---------------------------------------------------------------- Widget2 primitives

    public boolean isAnimated() {
        return canvas != null && canvas.isDoubleBuffered();
    }

    /** The colour of the graphics. */
    public int getColor(Object target) {
        return ((Graphics) target).getColor();
    }

    /** Sets the colour of the graphics. */
    public void setColor(Object target, int value) {
        ((Graphics) target).setColor(value);
    }

    /** Sets the native font of the graphics. */
    public void setNativeFont(Object target, Object font) {
        ((Graphics) target).setFont((Font) font);
    }

    /** Left edge of the clip. */
    public int getClipLeft(Object target) {
        return ((Graphics) target).getClipX();
    }

    /** Top edge of the clip. */
    public int getClipTop(Object target) {
        return ((Graphics) target).getClipY();
    }

    /** Width of the clip. */
    public int getClipWidth(Object target) {
        return ((Graphics) target).getClipWidth();
    }

    /** Height of the clip. */
    public int getClipHeight(Object target) {
        return ((Graphics) target).getClipHeight();
    }

    /** Fills a rectangle with the colour. */
    public void fillRect(Object target, int x, int y, int width, int height) {
        ((Graphics) target).fillRect(x, y, width, height);
    }

    /** Sets the clip. */
    public void setClip(Object target, int x, int y, int width, int height) {
        ((Graphics) target).setClip(x, y, width, height);
    }

    public void drawLine(Object target, int x1, int y1, int x2, int y2) {
        ((Graphics) target).drawLine(x1, y1, x2, y2);
    }

    /** Fills the rectangle: the background of a style, a badge's box (Widget2.fillRect). */
    public void drawOval(Object target, int x, int y, int width, int height) {
        ((Graphics) target).fillRect(x, y, width, height);
    }

    /** Outlines the oval inside the rectangle. */
    public void drawArc(Object target, int x, int y, int width, int height) {
        ((Graphics) target).drawArc(x, y, width, height, 0, 360);
    }

    public void fillRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        ((Graphics) target).fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        ((Graphics) target).drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /** Fills the oval inside the rectangle (one ring of a radial gradient). */
    public void fillCircle(Object target, int x, int y, int width, int height) {
        ((Graphics) target).fillArc(x, y, width, height, 0, 360);
    }

    /** Outlines the rectangle. */
    public void drawRect(Object target, int x, int y, int width, int height) {
        ((Graphics) target).drawRect(x, y, width, height);
    }

    public void drawString(Object target, String text, int x, int y) {
        ((Graphics) target).drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawImage(Object target, Object image, int x, int y) {
        ((Graphics) target).drawImage((Image) image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws a native image at an anchor. */
    public void drawImage(Object target, Object image, int x, int y, int anchor) {
        ((Graphics) target).drawImage((Image) image, x, y, anchor);
    }

    /** Draws an application image or a native one at its top left corner. */
    public void paintImage(Object target, Object image, int x, int y) {
        if (image instanceof Image2) {
            ((Image2) image).paint(new Widget2(target), target, x, y);
        } else if (image != null) {
            ((Graphics) target).drawImage((Image) image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws ARGB pixels: target, pixels, offset, x, y, width, height, processAlpha. */
    public void drawRGB(Object target, int[] pixels, int offset, int x, int y, int width, int height, boolean processAlpha) {
        Graphics g = (Graphics) target;
        // only the part inside the clip is given (the emulator's drawRGB writes past the clip)
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
        if (right > left && bottom > top) {
            g.drawRGB(pixels, offset + (top - y) * width + left - x, width, left, top, right - left, bottom - top, processAlpha);
        }
    }

    /** Reads ARGB pixels: image, into, offset, x, y, width, height. */
    public void getRGB(Object image, int[] pixels, int offset, int x, int y, int width, int height) {
        ((Image) image).getRGB(pixels, offset, width, x, y, width, height);
    }

    /** The line height of a native font, or the pixel count of a native image. */
    public int getPixelCount(Object value) {
        if (value instanceof Font) {
            return ((Font) value).getHeight();
        }
        Image image = (Image) value;
        return image.getWidth() * image.getHeight();
    }

    public Object createImage(int[] pixels, int width, int height) {
        return Image.createRGBImage(pixels, width, height, true);
    }

    public Object decodeImage(byte[] data, int length) {
        return Image.createImage(data, 0, length);
    }

    public Object loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object loadImageStream(InputStream stream) {
        try {
            return Image.createImage(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getImageWidth(Object image) {
        return ((Image) image).getWidth();
    }

    public int getImageHeight(Object image) {
        return ((Image) image).getHeight();
    }

    /** The part of the image right of x and below y. */
    public Object getSubImage(Object image, int x, int y) {
        Image source = (Image) image;
        return Image.createImage(source, x, y, source.getWidth() - x, source.getHeight() - y, 0);
    }

    /** A mutable image filled with the colour. */
    public Object createBlankImage(int width, int height, int color) {
        Image image = Image.createImage(width, height);
        if (color != 0xffffffff) {
            Graphics g = image.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }
        return image;
    }

    /** The graphics of a mutable image. */
    public Object getImageGraphics(Object image) {
        return ((Image) image).getGraphics();
    }

    /** A native font: face, style, size as in lcdui Font. */
    public Object createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }

    public int measureChars(Object font, char[] chars, int offset, int length) {
        return ((Font) font).charsWidth(chars, offset, length);
    }

    public int measureString(Object font, String text) {
        return ((Font) font).stringWidth(text);
    }

    public int measureChar(Object font, char ch) {
        return ((Font) font).charWidth(ch);
    }

    /** Width of a character in the default font. */
    public int getCharWidth(int ch) {
        return Font.getDefaultFont().charWidth((char) ch);
    }

    /** Key codes of a soft key: 0 the left one, 1 the right one. */
    public int[] getSoftkeyCode(int index) {
        return new int[] {index == 0 ? -6 : -7};
    }

    /** Number of soft keys. */
    public int getSoftkeyCount() {
        return 2;
    }

    /** Key code of the clear (back) key. */
    public int getClearKeyCode() {
        return -8;
    }
}
