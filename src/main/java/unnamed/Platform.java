package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The display of the application: owns the canvas implementation, the current
 * form, the event thread (input, serial calls, animations and painting) and the
 * device traits the screens ask about.
 */
public final class Platform implements Runnable {
    /** Lock the event thread sleeps on; BaseCanvas wakes it when something is queued for painting. */
    private static final Object lock = new Object();
    /** Notified by InvokeTask when a blocking call has finished. */
    public static final Object invokeLock = new Object();

    private static final int KEY_PRESSED = 1;
    private static final int KEY_RELEASED = 2;
    private static final int POINTER_PRESSED = 3;
    private static final int POINTER_DRAGGED = 4;
    private static final int POINTER_RELEASED = 5;
    private static final int SIZE_CHANGED = 6;
    private static final int SHOW_NOTIFY = 7;
    private static final int HIDE_NOTIFY = 8;
    private static final int KEY_REPEATED = 9;

    /** Delay between two animation frames of the event thread (ms). */
    private static final int FRAME_DELAY = 50;

    private static Platform instance;
    private static MainMidlet midlet;

    /** Set once the event thread has to stop. */
    boolean destroyed;

    private final DisplayHost host;
    private Thread eventThread;
    private final Vector serialCalls = new Vector();
    private final Vector inputEvents = new Vector();
    private Runnable runningCall;
    private Keyed errorHandler;
    private boolean inputEnabled;
    private boolean touchScreen;
    private boolean pointerDown;
    /** The keys pressed on the canvas and not yet released (Integer key codes). */
    private final Vector pressedKeys = new Vector();
    /** The held keys whose long press went to the form already (one per press). */
    private final Vector repeatedKeys = new Vector();
    private boolean keyInput;

    private Platform() {
        instance = this;
        BaseCanvas.setLock(lock);
        host = new CanvasHost();
        host.setGraphics(new Widget2(null));
    }

    public static Platform getInstance() {
        return instance;
    }

    /**
     * Binds the display to the MIDlet. The first call creates the canvas and starts
     * the event thread; later calls (after a native screen) only rebind the MIDlet.
     */
    public static void setMidlet(MainMidlet m) {
        midlet = m;
        if (instance == null) {
            Platform platform = new Platform();
            platform.host.init(m);
            // the soft keys of this device, for the menu bar (ItemPanel only has defaults without a platform)
            ItemPanel.keyLeft = platform.host.getSoftkeyCode(0)[0];
            ItemPanel.keyRight = platform.host.getSoftkeyCode(1)[0];
            ItemPanel.keyFire = ItemPanel.keyRight;
            ItemPanel.keyMenu = -11;
            ItemPanel.keyBack = platform.host.getClearKeyCode();
            platform.eventThread = new Thread(platform, "EDT");
            platform.eventThread.start();
        } else {
            instance.host.init(m);
        }
    }

    public static boolean isStarted() {
        return instance != null && instance.eventThread != null && !instance.destroyed;
    }

    // ---------------------------------------------------------------- canvas

    /** The canvas implementation everything is painted through. */
    public final BaseCanvas getCanvas() {
        return host;
    }

    /** Logical width of the screen in pixels. */
    public final int getWidth() {
        return host.getWidth();
    }

    /** Logical height of the screen in pixels. */
    public final int getHeight() {
        return host.getHeight();
    }

    /** Density class of the screen: 0, 10, 20 (QVGA), 30 (WQVGA/HVGA) ... 60. */
    public final int getSizeClass() {
        return host.getSizeClass();
    }

    public final boolean isLandscape() {
        return getWidth() > getHeight();
    }

    public final boolean isLargeScreen() {
        return host.isLargeScreen();
    }

    public final boolean isTouchScreen() {
        return touchScreen || host.getCanvas().hasPointerEvents();
    }

    /** A touch screen that reports presses but no pointer motion (drag) events. */
    public static boolean isLegacyDevice() {
        Canvas canvas = instance.host.getCanvas();
        return canvas.hasPointerEvents() && !canvas.hasPointerMotionEvents();
    }

    /** Whether the device has hardware keys besides its touch screen (full touch phones report "None"). */
    public static boolean hasNavigationKeys() {
        if (!instance.isTouchScreen()) {
            return true;
        }
        String keyboard = System.getProperty("com.nokia.keyboard.type");
        return keyboard == null || !"None".equalsIgnoreCase(keyboard);
    }

    /** Whether the device shows native soft key labels under a full screen canvas. */
    public final boolean hasSoftkeyBar() {
        return System.getProperty("com.nokia.mid.ui.softkeys") != null
                || System.getProperty("com.nokia.mid.ui.version") != null;
    }

    /** Little memory or a small screen: the screens drop decorations. */
    public final boolean isLowSpec() {
        return getSizeClass() <= 10 || Runtime.getRuntime().totalMemory() < 1024 * 1024;
    }

    /** A short screen where lists show one line per item. */
    public final boolean isCompact() {
        return getHeight() < 320;
    }

    /** A wide screen that shows several panels side by side. */
    public final boolean isMultiPanel() {
        return isLandscape() && getSizeClass() >= 30;
    }

    /** Running on a desktop emulator rather than on a phone. */
    public static boolean isDesktop() {
        String platform = System.getProperty("microedition.platform");
        return platform == null || platform.toLowerCase().indexOf("microemulator") != -1
                || platform.equalsIgnoreCase("j2me");
    }

    /** A feature phone, as opposed to a smartphone (JAD attribute SmartPhone). */
    public static boolean isPhone() {
        MainController controller = MainController.getInstance();
        if (controller != null) {
            return !controller.smartPhone;
        }
        return !"true".equalsIgnoreCase(midlet.getAppProperty("SmartPhone"));
    }

    /** The dark colour scheme is on. */
    public static boolean isDarkMode() {
        return Config.getBoolean("theme.dark", false);
    }

    /**
     * How the commands of a form are shown: 2 soft keys, 4 a button bar at the bottom,
     * 6 a button bar at the right side of a landscape touch screen.
     */
    public final int getLayoutType() {
        if (!isTouchScreen()) {
            return 2;
        }
        return isMultiPanel() ? 6 : 4;
    }

    /** The pickers of the application are used instead of the native DateField. */
    public final boolean useCustomPickers() {
        return Config.getBoolean("date-picker.custom", isTouchScreen());
    }

    /** A touch screen without keys: no selection is shown unless the screen is being touched. */
    public final boolean isDemoMode() {
        return isTouchScreen() && !hasNavigationKeys();
    }

    /** The pointer is down, or the last input came from the keys: the selection is shown. */
    public static boolean hasFullAccess() {
        return instance.pointerDown || instance.keyInput;
    }

    /** The main channel to the server is connected. */
    public final boolean isOnline() {
        MainController controller = MainController.getInstance();
        return controller != null && controller.network.getState((byte) 0) == 2;
    }

    /** The event thread runs and a form is shown. */
    public final boolean isReady() {
        return isStarted() && getCurrent() != null;
    }

    /** Text position of a label next to its icon: left of it for right-to-left text. */
    public final int positionFor(String text) {
        return host.startsWithRtl(text) ? 1 : 3;
    }

    /** Whether the text reads right to left. */
    public final boolean isRtl(String text) {
        return host.startsWithRtl(text);
    }

    public final int getGameAction(int keyCode) {
        try {
            return host.getCanvas().getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * A property of the device: "Platform" and "Vendor" are derived from
     * microedition.platform; anything else is a system property or a JAD attribute.
     */
    public final String getProperty(String key, String defaultValue) {
        String platform = System.getProperty("microedition.platform");
        if ("Platform".equals(key)) {
            return platform != null ? platform : defaultValue;
        }
        if ("Vendor".equals(key)) {
            if (platform == null) {
                return defaultValue;
            }
            String lower = platform.toLowerCase();
            if (lower.indexOf("nokia") != -1) {
                return "Nokia";
            }
            if (lower.indexOf("ericsson") != -1) {
                return "Ericsson";
            }
            if (lower.indexOf("samsung") != -1 || lower.startsWith("sgh")) {
                return "Samsung";
            }
            if (lower.indexOf("motorola") != -1 || lower.startsWith("mot")) {
                return "Motorola";
            }
            if (lower.indexOf("lg") == 0) {
                return "LG";
            }
            return defaultValue;
        }
        String value = null;
        try {
            value = System.getProperty(key);
        } catch (SecurityException e) {
        }
        if (value == null && midlet != null) {
            value = midlet.getAppProperty(key);
        }
        return value != null ? value : defaultValue;
    }

    // ---------------------------------------------------------------- soft references

    /** Wraps an image into a reference the memory caches may drop. */
    public final Object putCached(Object value) {
        return host.wrapRef(value);
    }

    /** The value of a reference made by putCached, or null once it was dropped. */
    public final Object getCached(Object ref) {
        return host.unwrapRef(ref);
    }

    // ---------------------------------------------------------------- screens

    /** The form on screen. */
    public final Container getCurrent() {
        return host.getCurrentForm();
    }

    /** Shows a form; the switch happens on the event thread. */
    public final void setCurrent(Container form) {
        if (isEventThread()) {
            showForm(form, false);
        } else {
            runLater(new InvokeTask(form, false));
        }
    }

    /** Makes the (laid out) form current and paints it; runs on the event thread. */
    final void showForm(Container form, boolean reverse) {
        if (DisplayHost.display != null && DisplayHost.display.getCurrent() != host.getCanvas()
                && host.textBox == null) {
            DisplayHost.display.setCurrent(host.getCanvas());
        }
        host.setCurrentForm(form);
        requestRepaint(form);
    }

    /** Shows a native screen (a list, a text box, a camera form) over the canvas. */
    public final void setCurrent(Displayable displayable) {
        DisplayHost.display.setCurrent(displayable);
    }

    /** Brings the canvas back after a native screen and repaints the form. */
    public final void restoreDisplay() {
        DisplayHost.display.setCurrent(host.getCanvas());
        Container form = getCurrent();
        if (form != null) {
            requestRepaint(form);
        }
    }

    /** The guest has to log in or register: back to the welcome screen. */
    public final void showHome() {
        midlet.showWelcome();
    }

    /** Shows the canvas; the first form appears on it. */
    public final void initDisplay() {
        DisplayHost.display.setCurrent(host.getCanvas());
    }

    /** Starts handing keys and pointer events to the forms. */
    public final void initInput() {
        inputEnabled = true;
    }

    /** Quits the application (the user declined to go on). */
    public final void exitApplication() {
        midlet.exit();
    }

    /** Stops the event thread; the application is shutting down. */
    public final void release() {
        destroyed = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    /** Receives the errors thrown on the event thread. */
    public final void setErrorHandler(Keyed handler) {
        errorHandler = handler;
    }

    // ---------------------------------------------------------------- painting

    /**
     * Queues a component of the form on screen (or that form) for painting; a widget of a form that is
     * not (yet) shown is painted with its form.
     */
    public final void requestRepaint(Widget widget) {
        if (widget != null && widget.getContainer() == getCurrent()) {
            host.addEvent(widget);
        }
    }

    /** Repaints the whole current form. */
    public static void requestRepaint() {
        if (instance != null) {
            Container form = instance.getCurrent();
            if (form != null) {
                instance.requestRepaint(form);
            }
        }
    }

    /** Lays the current form out again (after a theme change) and repaints it. */
    public final void relayout() {
        Container form = getCurrent();
        if (form != null) {
            form.relayout();
            requestRepaint(form);
        }
    }

    /** Paints what was queued. */
    public final void flushQueue() {
        host.flushQueue();
    }

    // ---------------------------------------------------------------- event thread

    public final boolean isEventThread() {
        return Thread.currentThread() == eventThread;
    }

    /** Runs the task on the event thread, after the events queued before it. */
    public final void runLater(Runnable task) {
        synchronized (lock) {
            serialCalls.addElement(task);
            lock.notify();
        }
    }

    /**
     * Runs the task on another thread and returns when it is done; called on the
     * event thread, it keeps handling events meanwhile.
     */
    public final void invokeAndBlock(Runnable task) {
        if (!isEventThread()) {
            task.run();
            return;
        }
        InvokeTask call = new InvokeTask(task, 0);
        InvokeTask.submit(call);
        while (!call.isDone() && !destroyed) {
            processEvents();
            synchronized (invokeLock) {
                if (!call.isDone()) {
                    try {
                        invokeLock.wait(FRAME_DELAY);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public final void run() {
        while (!destroyed) {
            processEvents();
            synchronized (lock) {
                if (!destroyed && inputEvents.isEmpty() && serialCalls.isEmpty() && !host.hasPending()) {
                    try {
                        lock.wait(FRAME_DELAY);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    private void processEvents() {
        try {
            int[] event;
            while ((event = nextInput()) != null) {
                handleInput(event);
            }
            Runnable call;
            while ((call = nextCall()) != null) {
                runningCall = call;
                try {
                    call.run();
                } finally {
                    runningCall = null;
                }
            }
            Container form = getCurrent();
            if (form != null) {
                form.animate();
            }
            host.flushQueue();
        } catch (Throwable t) {
            t.printStackTrace();
            if (errorHandler != null) {
                try {
                    errorHandler.update(new ItemHolder(t));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private int[] nextInput() {
        synchronized (lock) {
            if (inputEvents.isEmpty()) {
                return null;
            }
            int[] event = (int[]) inputEvents.elementAt(0);
            inputEvents.removeElementAt(0);
            return event;
        }
    }

    private Runnable nextCall() {
        synchronized (lock) {
            if (serialCalls.isEmpty()) {
                return null;
            }
            Runnable call = (Runnable) serialCalls.elementAt(0);
            serialCalls.removeElementAt(0);
            return call;
        }
    }

    private void queueInput(int type, int first, int second) {
        synchronized (lock) {
            inputEvents.addElement(new int[] {type, first, second});
            lock.notify();
        }
    }

    private void handleInput(int[] event) {
        Container form = getCurrent();
        switch (event[0]) {
            case SIZE_CHANGED:
                if (form != null) {
                    form.onSizeChanged(event[1], event[2]);
                    requestRepaint(form);
                }
                return;
            case SHOW_NOTIFY:
                if (form != null) {
                    requestRepaint(form);
                }
                return;
            case HIDE_NOTIFY:
                return;
        }
        if (form == null || !inputEnabled) {
            return;
        }
        switch (event[0]) {
            case KEY_PRESSED:
                form.onKeyPressed(event[1]);
                break;
            case KEY_RELEASED:
                form.onKeyReleased(event[1]);
                break;
            case KEY_REPEATED:
                form.onKeyRepeated(event[1]);
                break;
            case POINTER_PRESSED:
                form.onPointerPressed(event[1], event[2]);
                break;
            case POINTER_DRAGGED:
                form.pointerDragged(event[1], event[2]);
                break;
            case POINTER_RELEASED:
                form.onPointerReleased(event[1], event[2]);
                break;
        }
    }

    // ---------------------------------------------------------------- input from the canvas

    /** A key went down (forwarded by the canvas). */
    public final void keyPressed(int keyCode) {
        keyInput = true;
        pressedKeys.addElement(new Integer(keyCode));
        repeatedKeys.removeElement(new Integer(keyCode));
        queueInput(KEY_PRESSED, keyCode, 0);
    }

    /** A key went up (forwarded by the canvas). */
    public final void keyReleased(int keyCode) {
        // the press went to a native screen (its soft key closed it): the release is not the form's
        if (!pressedKeys.removeElement(new Integer(keyCode))) {
            return;
        }
        queueInput(KEY_RELEASED, keyCode, 0);
    }

    /** A key is held down (the device repeats it; forwarded by the canvas): a long press, once per press. */
    public final void keyRepeated(int keyCode) {
        Integer key = new Integer(keyCode);
        if (pressedKeys.contains(key) && !repeatedKeys.contains(key)) {
            repeatedKeys.addElement(key);
            queueInput(KEY_REPEATED, keyCode, 0);
        }
    }

    /** The canvas changed its size to width x height. */
    public final void sizeChanged(int width, int height) {
        queueInput(SIZE_CHANGED, width, height);
    }

    /** The canvas became visible again. */
    public final void showNotify() {
        queueInput(SHOW_NOTIFY, 0, 0);
    }

    /** The canvas was hidden (a call, a native screen). */
    public final void hideNotify() {
        // keys held while the canvas goes away are released elsewhere
        pressedKeys.removeAllElements();
        queueInput(HIDE_NOTIFY, 0, 0);
    }

    public final void pointerPressed(int[] xs, int[] ys) {
        pointerDown = true;
        keyInput = false;
        queueInput(POINTER_PRESSED, xs[0], ys[0]);
    }

    public final void pointerDragged(int[] xs, int[] ys) {
        queueInput(POINTER_DRAGGED, xs[0], ys[0]);
    }

    public final void pointerReleased(int[] xs, int[] ys) {
        pointerDown = false;
        queueInput(POINTER_RELEASED, xs[0], ys[0]);
    }

    /** A pointer event arrived: the device has a touch screen whatever the canvas says. */
    public final void touch() {
        touchScreen = true;
    }

    // ---------------------------------------------------------------- native text editing

    /** The native text box closed with OK: the text goes to the edited component. */
    public static void submit(Widget owner, String text) {
        if (owner instanceof BaseItem && instance != null) {
            instance.runLater(new TextCommit((BaseItem) owner, text));
        }
    }

    /** The text of the native text box is shorter or longer than the component allows: an error sound. */
    public static void reportInvalid(Widget owner, String text) {
        if (owner != null && DisplayHost.display != null) {
            AlertType.ERROR.playSound(DisplayHost.display);
        }
    }

    /** Puts the text typed in the native text box into its component, on the event thread. */
    private static final class TextCommit implements Runnable {
        private final BaseItem target;
        private final String text;

        TextCommit(BaseItem target, String text) {
            this.target = target;
            this.text = text;
        }

        public final void run() {
            target.setCommitted(true);
            target.setText(text);
        }
    }
}
