package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The program on a phone, in this JVM: a stand-in server on free ports, MicroEmulator without a display
 * (RecordStores in memory), and im.fr.Launcher started on its own thread as the emulator starts it.
 * One Phone per JVM (the app and the emulator keep static state; surefire forks a JVM per test class).
 */
public final class Phone {
	/** MIDP key codes the default device sends. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final long TIMEOUT = 20000;

	/** The stand-in server (server.StandInServer; test code compiles without it: use {@link #server}). */
	public final Object server;
	public final int port;
	public MIDlet midlet;
	/** The last address the program asked the handset to open (MIDlet.platformRequest), or null. */
	public volatile String url;
	/** The SMS stand-in's log: each SMS the program sends is a line of this file (system property sms.log.file). */
	private final File smsLog = File.createTempFile("sms", ".log");
	private Thread starter;
	private final AtomicReference<Throwable> startError = new AtomicReference<Throwable>();

	private Phone() throws Exception {
		System.setProperty("sms.log.file", smsLog.getPath());
		Class<?> type = Class.forName("server.StandInServer");
		server = type.getConstructor(int.class, int.class).newInstance(0, 0);
		server("start");
		port = ((Integer) server("getPort")).intValue();
	}

	/** Starts the server and the program; returns once the program's thread runs (not once it is ready). */
	public static Phone start() throws Exception {
		return start(new String[0]);
	}

	/** The same with more JAD attributes ("name", "value", ...), e.g. an install's "uid". */
	public static Phone start(String... jadAttributes) throws Exception {
		Phone phone = new Phone();
		phone.startMidlet(jadAttributes);
		return phone;
	}

	private void startMidlet(String[] jadAttributes) throws Exception {
		final Map<String, String> jad = readJad(new File("src/main/jad/program.jad"));
		for (int i = 0; i + 1 < jadAttributes.length; i += 2)
			jad.put(jadAttributes[i], jadAttributes[i + 1]);
		jad.put("Servers", "127.0.0.1:" + port);
		final RecordStoreManager records = new MemoryRecordStoreManager();
		MicroEmulator emulator = new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return records;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return jad.get(key);
			}

			public InputStream getResourceAsStream(String name) {
				return Phone.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
			}

			public void notifyDestroyed(MIDletContext context) {
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				Phone.this.url = url;
				return false;
			}
		};
		records.init(emulator);
		MIDletBridge.setMicroEmulator(emulator);

		device();

		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = (MIDlet) Class.forName("im.fr.Launcher").newInstance();
		MIDletBridge.setCurrentMIDlet(midlet);
		final MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		starter = new Thread(new Runnable() {
			public void run() {
				try {
					access.startApp();
				} catch (Throwable t) {
					startError.set(t);
					t.printStackTrace();
				}
			}
		}, "MIDletRunner");
		starter.setDaemon(true);
		starter.start();
	}

	private static Map<String, String> readJad(File file) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < bytes.length)
				n += in.read(bytes, n, bytes.length - n);
		} finally {
			in.close();
		}
		for (String line : new String(bytes, "UTF-8").split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0)
				out.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		return out;
	}

	/** Whether the program's startApp has returned (the thread that ran it has ended). */
	public boolean startReturned() {
		return !starter.isAlive();
	}

	/** The SMS the program has sent so far, a line each: "<time> SMS to <number>: <text>". */
	public String sms() {
		try {
			return new String(java.nio.file.Files.readAllBytes(smsLog.toPath()), "UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a public method of the stand-in server by name (e.g. server("accountOf", "+7999...")); fails on an error. */
	public Object server(String method, Object... args) {
		try {
			for (Method m : server.getClass().getMethods())
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
					return m.invoke(server, args);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no server method " + method);
	}

	/** Whether the server call answers true. */
	public boolean serverSays(String method, Object... args) {
		return Boolean.TRUE.equals(server(method, args));
	}

	// ------------------------------------------------------------------------------------- waiting

	/** Polls until the condition holds (exceptions count as "not yet"); fails after the timeout. */
	public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		Throwable last = null;
		while (true) {
			try {
				if (condition.getAsBoolean())
					return;
			} catch (Throwable t) {
				last = t;
			}
			if (startError.get() != null)
				throw new AssertionError("startApp failed while waiting for " + what, startError.get());
			if (System.currentTimeMillis() > end) {
				// what each thread was doing goes to the test's output
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					System.out.println("waiting for " + what + ": thread " + t.getKey().getName() + " " + t.getKey().getState());
					for (StackTraceElement e : t.getValue())
						System.out.println("\tat " + e);
				}
				throw new AssertionError("timed out waiting for " + what, last);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, TIMEOUT, condition);
	}

	/** Runs the call on the app's event thread (after the events queued before it) and returns its result. */
	public <T> T onEdt(final Callable<T> call) {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		final AtomicBoolean done = new AtomicBoolean();
		Platform.getInstance().runLater(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Throwable t) {
					result.set(t);
				}
				done.set(true);
			}
		});
		waitFor("the event thread", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return done.get();
			}
		});
		Object r = result.get();
		if (r instanceof Throwable)
			throw new AssertionError("failed on the event thread", (Throwable) r);
		@SuppressWarnings("unchecked")
		T t = (T) r;
		return t;
	}

	/** Returns once the event thread has handled everything queued so far (keys, calls). */
	public void settle() {
		onEdt(new Callable<Object>() {
			public Object call() {
				return null;
			}
		});
	}

	// ------------------------------------------------------------------------------------- what is shown

	public MainController controller() {
		return MainController.getInstance();
	}

	/** The screen the app shows in its view (CardSwitcher "welcome", ...), or null. */
	public AbstractGameObject screen() {
		MainController c = MainController.getInstance();
		return c == null || c.view == null ? null : c.view.getCurrentScreen();
	}

	/** The form on the canvas (the view, or a dialog over it). */
	public Container form() {
		return Platform.getInstance() == null ? null : Platform.getInstance().getCurrent();
	}

	/** The lcdui Displayable on the display: the app's canvas, or a native TextBox / List over it. */
	public Displayable displayable() {
		return display().getCurrent();
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the view shows a screen of that class; returns it. */
	public <T extends AbstractGameObject> T waitForScreen(final Class<T> type) {
		waitFor("screen " + type.getSimpleName() + " (now " + screen() + ")", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return type.isInstance(screen());
			}
		});
		return type.cast(screen());
	}

	// ------------------------------------------------------------------------------------- input

	/** Presses and releases keys (codes above, or characters such as '1'); waits until they are handled. */
	public void press(int... keyCodes) {
		for (int code : keyCodes) {
			display().keyPressed(code);
			display().keyReleased(code);
		}
		// the emulator hands keys over on its own thread: a call queued behind them marks when they have arrived
		final java.util.concurrent.atomic.AtomicBoolean through = new java.util.concurrent.atomic.AtomicBoolean();
		javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(() -> through.set(true));
		waitFor("the emulator's event thread", () -> through.get());
		settle();
	}

	/**
	 * Types the text into the focused text field: FIRE opens the app's native TextBox on it (unless one is
	 * open already), the text replaces its content and OK confirms it.
	 */
	public void type(String text) {
		if (!(displayable() instanceof TextBox))
			press(FIRE);
		waitFor("the text box", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return displayable() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) displayable();
		box.setString(text);
		display().commandAction(DisplayHost.okCommand, box);
		waitFor("the canvas after the text box", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !(displayable() instanceof TextBox);
			}
		});
		settle();
	}

	/**
	 * Fires the command of the native screen on the display (a List, a TextBox...) whose label is the given one,
	 * as a soft key would; waits until the app has handled it.
	 */
	public void command(String label) throws Exception {
		Displayable shown = displayable();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (java.util.Vector<?>) commands.invoke(shown))
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, shown);
				settle();
				return;
			}
		throw new AssertionError("no command " + label + " on " + shown);
	}

	/**
	 * Waits for the welcome screen (CardSwitcher "welcome") after a start; at the first start the app asks for
	 * the language in a native List first: the user keeps the proposed one (command "Ok").
	 */
	public CardSwitcher toWelcome() throws Exception {
		// the first start fetches the texts from the server: slower on a busy machine
		waitFor("the language list or the welcome screen", 60000, new BooleanSupplier() {
			public boolean getAsBoolean() {
				return displayable() instanceof List || screen() instanceof CardSwitcher;
			}
		});
		if (displayable() instanceof List)
			command("Ok");
		CardSwitcher welcome = waitForScreen(CardSwitcher.class);
		// the start shows it from its own thread: keys wait until the start has set the focus and returned
		waitFor("the end of the start", this::startReturned);
		return welcome;
	}

	// ------------------------------------------------------------------------------------- the end

	/** Stops the app's network and event thread and the server. */
	public void stop() {
		try {
			MainController c = MainController.getInstance();
			if (c != null)
				c.network.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (Platform.getInstance() != null)
			Platform.getInstance().release();
		if (starter != null)
			starter.interrupt();
		try {
			server("stop");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The focused widget of the form on screen. */
	public Widget focused() {
		return onEdt(() -> form().getFocused());
	}

	public static boolean inside(Widget w, Widget container) {
		for (; w != null; w = w.getParent())
			if (w == container)
				return true;
		return false;
	}

	/** The popup on top (menu, dialog), or null. */
	public BaseScreen2 popup() {
		return onEdt(() -> {
			java.util.Vector<?> shown = MainController.getListeners();
			return shown.isEmpty() ? null : (BaseScreen2) shown.lastElement();
		});
	}

	/**
	 * From the home screen: opens the root menu (left soft key) and walks down to each item of the path in turn
	 * (a submenu's item after its parent), opening it; private items are named by their field in MenuScreen.
	 */
	public void menu(String... path) throws Exception {
		press(SOFT_LEFT);
		for (String name : path) {
			java.lang.reflect.Field f = MenuScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			Object item = f.get(null);
			waitFor("the menu with " + name, () -> popup() instanceof MenuScreen);
			MenuScreen menu = (MenuScreen) popup();
			java.lang.reflect.Field items = MenuScreen.class.getDeclaredField("items");
			java.lang.reflect.Field selected = MenuScreen.class.getDeclaredField("selectedIndex");
			items.setAccessible(true);
			selected.setAccessible(true);
			for (int i = 0; i < 12 && onEdt(() -> ((Object[]) items.get(menu))[selected.getInt(menu)]) != item; i++)
				press(DOWN);
			if (onEdt(() -> ((Object[]) items.get(menu))[selected.getInt(menu)]) != item)
				throw new AssertionError("no item " + name + " in the menu");
			press(FIRE);
		}
	}

	/** The texts of the read-only text boxes in a widget tree. */
	public static String texts(Widget w) {
		if (w instanceof BaseItem)
			return ((BaseItem) w).getText() + "\n";
		String out = "";
		if (w instanceof WidgetContainer)
			for (int i = 0; i < ((WidgetContainer) w).getChildCount(); i++)
				out += texts(((WidgetContainer) w).getChild(i));
		return out;
	}

	/** Logs in from the welcome screen's Login page with the phone's digits and the password, to HomePage. */
	public void logIn(String digits, String password) throws Exception {
		CardSwitcher welcome = toWelcome();
		if (!"Login".equals(welcome.getName()))
			press(RIGHT);
		LoginForm login = (LoginForm) welcome.findPanelByName("Login");
		waitFor("the Login page", () -> "Login".equals(welcome.getName()));
		for (int i = 0; i < 8 && !inside(focused(), login.phoneRow); i++)
			press(UP);
		type(digits);
		press(DOWN);
		type(password);
		press(DOWN, DOWN, FIRE);
		waitForScreen(HomePage.class);
	}

	/** On the sticker pack just opened: waits for its stickers (127), moves the focus to one and returns its id. */
	public Long focusSticker() throws Exception {
		PackScreen pack = waitForScreen(PackScreen.class);
		java.lang.reflect.Field field = PackScreen.class.getDeclaredField("stickers");
		field.setAccessible(true);
		waitFor("the pack's stickers (127)", () -> onEdt(() -> field.get(pack) != null && ((ItemList) field.get(pack)).size() == 6));
		ItemList list = (ItemList) field.get(pack);
		for (int i = 0; i < 4 && onEdt(() -> list.getSelectedIndex()) < 0; i++)
			press(DOWN);
		return onEdt(() -> ((LongRef) list.get(list.getSelectedIndex())).key);
	}

	/** An emulated device (display, fonts, input) in this JVM: enough for images, fonts, forms and canvases. */
	static void device() throws Exception {
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Phone.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION,
				J2SEDevice.class));
	}
}
