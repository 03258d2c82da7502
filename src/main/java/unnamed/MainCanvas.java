package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Full-screen canvas that shows an off-screen buffer and forwards
 * key and pointer events to its host.
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Off-screen buffer, drawn rotated when the host asks for it.
     */
    private Image backBuffer;
    
    /**
     * Ends the wait loop in run() once set.
     */
    private boolean running;

    /**
     * Host that owns this canvas.
     */
    private final CanvasHost host;
    
    /**
     * Creates main canvas and switches it to fullscreen mode.
     */
    MainCanvas(CanvasHost owner) {
        host = owner;

        setFullScreenMode(true);

        if (getWidth() > getHeight()) {
            CanvasHost.clearFlipped();
            CanvasHost.clearPortraitBuffer(owner);
        }
    }
    
    /**
     * Waits until setRunning(true) is signalled.
     */
    public final void run() {
        while (!running) {
            synchronized (BaseCanvas.getLock()) {
                try {
                    BaseCanvas.getLock().wait(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Sets the flag and wakes up the waiting loop.
     *
     * @param running true to end the wait loop.
     */
    public final void setRunning(boolean running) {
        this.running = running;
        synchronized (BaseCanvas.getLock()) {
            BaseCanvas.getLock().notify();
        }
    }
    
    /**
     * Handles the commands of the host's text box.
     * Dismisses the text box and forwards the entered text.
     *
     * @param command Command pressed.
     * @param displayable the text box.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == host.textBox) {
            if (!host.inputActive) {
                DisplayHost.display.setCurrent(this);
            } else {
                host.hideInput();
            }

            if (command == DisplayHost.okCommand) {
                String text = host.textBox.getString();

                if (text.length() < host.minLength || text.length() > host.textBox.getMaxSize()) {
                    Platform.reportInvalid(host.owner, text);
                }
                Platform.submit(host.owner, text);
            }
            host.textBox = null;
            setRunning(true);
        }
    }
    
    /**
     * Fetches (or creates) the back buffer ready for direct rendering.
     * When the host reports isLargeScreen() the buffer is portrait-sized.
     */
    public final Graphics getOffscreen() {
        if (backBuffer == null) {
            if (host.isLargeScreen()) {
                backBuffer = Image.createImage(Math.min(getWidth(), getHeight()),
                        Math.max(getWidth(), getHeight()));
            } else {
                backBuffer = Image.createImage(getWidth(), getHeight());
            }
        }
        return backBuffer.getGraphics();
    }
    
    /**
     * Canvas callback: draws back buffer on screen, rotated if needed.
     */
    public final void paint(Graphics graphics) {
        if (backBuffer != null) {
            if (CanvasHost.isFlipped()) {
                Sprite sprite;
                (sprite = new Sprite(backBuffer)).defineReferencePixel(
                        backBuffer.getWidth() / 2, backBuffer.getWidth() / 2);
                sprite.setTransform(Sprite.TRANS_ROT270);
                sprite.paint(graphics);

            } else if (backBuffer.getHeight() == getHeight()) {
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Forwards key press to the host.
     */
    protected final void keyPressed(int key) {
        CanvasHost.keyPressed(key);
    }
    
    /**
     * Forwards key release to the host.
     */
    protected final void keyReleased(int key) {
        CanvasHost.keyReleased(key);
    }

    /**
     * Forwards a held key's repeat to the host.
     */
    protected final void keyRepeated(int key) {
        CanvasHost.keyRepeated(key);
    }
    
    /**
     * Touch event handler: pointer dragged.
     */
    protected final void pointerDragged(int x, int y) {
        if (CanvasHost.isFlipped()) {
            host.pointerDragged(getHeight() - y, x);
        } else {
            host.pointerDragged(x, y);
        }
    }
    
    /**
     * Touch event handler: pointer pressed.
     */
    protected final void pointerPressed(int x, int y) {
        if (CanvasHost.isFlipped()) {
            host.pointerPressed(getHeight() - y, x);
        } else {
            host.pointerPressed(x, y);
        }
    }

    /**
     * Touch event handler: pointer released.
     */
    protected final void pointerReleased(int x, int y) {
        if (CanvasHost.isFlipped()) {
            host.pointerReleased(getHeight() - y, x);
        } else {
            host.pointerReleased(x, y);
        }
    }
    
    /**
     * Reacts to width/height change event.
     */
    protected final void sizeChanged(int width, int height) {
        if (CanvasHost.getHandledSize() == CanvasHost.getCanvasSize()) {
            return;
        }

        Container container = host.getCurrentForm();

        if (host.getCurrentForm() != null && !host.isLargeScreen() && width < height) {
            CanvasHost.setPortraitBuffer(host);
            backBuffer = Image.createImage(width, height);
            
            if (container != null) {
                Style style = container.getStyle();
                width -= style.getMarginFor(container.isRtl(), 2)
                        + style.getMarginFor(container.isRtl(), 3);

                height -= style.getMarginFor(false, 0)
                        + style.getMarginFor(false, 1);

                container.setPreferredSize(new Point(width, height));
            }
        }
        CanvasHost.setFlipped(host.getCurrentForm() != null && host.isLargeScreen() && width > height);

        CanvasHost.setHandledSize(CanvasHost.getCanvasSize());
        CanvasHost.setSizeLevel(CanvasHost.getSizeLevel());
        
        if (container != null) {
            container.relayout();
        }
        // update viewport dimensions:
        CanvasHost.sizeChanged(width, height);
    }
}
