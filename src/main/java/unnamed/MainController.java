/*
 * Central singleton that owns the network API, the localizer and the server list, and ties
 * connection state to the UI. Startup calls create once; getInstance then serves everyone else.
 * The constructor registers the controller as the network listener, so onStateChanged, onMessage
 * and onError drive reconnection, scheduled relogin and dispatch of server responses. Servers come
 * from storage, the application's Servers property or a built-in default, and connect rotates
 * through them. Much other state, such as update flags, the language flag and the retry flag,
 * lives in public statics read and written elsewhere.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class MainController implements Keyed, MessageView, Runnable {
	private static final byte[] DEFAULT_VERSION = new byte[] { 0, 0, 0 };
	private static final Endpoint DEFAULT_SERVER = new NetAddress("server.app.example", 9080);
	private static MainController instance;
	/**
	 * In debug builds the timeout and delay strings are "0" and up to 100 retries are allowed;
	 * otherwise fixed values apply and no retries are allowed.
	 */
	public static final String pingTimeout = (Config.isDebug() ? "0" : "80000");
	public static final String reconnectDelay = (Config.isDebug() ? "0" : "300000");
	public static final int maxRetries = (Config.isDebug() ? 100 : 0);
	/**
	 * Label prefixes under which tracer actions are grouped.
	 */
	public static final String VISIT_STAT = "stat.".concat("page.visit");
	public static final String ACTION_STAT = "stat.".concat("user.action");
	public static final String PAYMENT_STAT = "stat.".concat("payment");
	public static final String REGISTRATION_STAT = "stat.".concat("registration");
	public static final String SYSTEM_STAT = "stat.".concat("system.action");
	public static final String REACTION_STAT = "stat.".concat("server.reaction");
	public static final String SESSION_STAT = "stat.".concat("session.info");
	public static final String GENERIC_STAT = "stat.".concat("action");
	public static final String INVITE_STAT = "stat.".concat("invitation");
	public static final String FREE_MEMORY_LIMIT = "102400";
	public static final String SAFE_MEMORY_LIMIT = "307200";
	public static final int IMAGES_LIMIT = 40;
	public final MainMidlet midlet;
	public final Long uid;
	private Vector servers;
	public final boolean smartPhone;
	public ScreenManager view;
	private final Localizer localizer;
	public final NetworkApi network;
	private int serverIndex;
	private long clockSkew;
	private long serverTime;
	private String sessionToken;
	/**
	 * Screens registered through addListener; the vector is returned as is and not copied.
	 */
	private static Vector listeners = new Vector();
	private static boolean updateRequired;
	public static boolean updateAvailable = false;
	public static String latestVersion = null;
	public static boolean languageChanged;
	public static int comboMode;
	public static boolean featureEnabled;
	public static boolean dumpLog;
	public boolean fatalError;
	public static boolean retryAllowed;
	private int retryCount;
	public static boolean mirrored;
	public static boolean rtlLayout;
	public static boolean comboBackToChat;

	/**
	 * Calling create a second time throws IllegalStateException, so only one controller ever
	 * exists; getInstance returns null until the first call.
	 */
	public static synchronized void create(MainMidlet md) {
		if (MainController.instance != null) {
			throw new IllegalStateException();
		}
		MainController.instance = new MainController(md);
	}

	public static MainController getInstance() {
		return MainController.instance;
	}

	private MainController(MainMidlet md) {
		retryCount = 0;
		midlet = md;
		uid = parseUid(md);
		servers = loadServers(md);
		final String smartPhoneValue;
		// An explicit SmartPhone property decides, compared case-insensitively with "true"; when
		// the property is blank the debug setting is used.
		smartPhone = (!MessageFormatter.isBlank(smartPhoneValue = midlet.getAppProperty("SmartPhone"))) ? "true".equalsIgnoreCase(smartPhoneValue) : Config.isDebug();
		localizer = new Localizer("en");
		// The version bytes and storage are passed when the network API is created, and the
		// controller is registered as its listener before anything can connect.
		network = ConnectionFactory.getInstance().create(getVersionBytes(), Storage.getInstance());
		network.setListener(this);
		final String logDump;
		// Log dumping is on only when the network config holds "true" for log.dump, in any case.
		dumpLog = (!MessageFormatter.isBlank(logDump = network.getConfig().getValue("log.dump")) && "true".equalsIgnoreCase(logDump));
	}

	public static Vector getListeners() {
		return MainController.listeners;
	}

	public static void addListener(final BaseScreen2 listener) {
		MainController.listeners.addElement(listener);
	}

	public static boolean isUpdateRequired() {
		return MainController.updateRequired;
	}

	public static String getLanguage() {
		return "en";
	}

	public final String getVersion() {
		return midlet.getAppProperty("MIDlet-Version");
	}

	public final void connect() throws IOException {
		final Tracer tracer;
		// Each connection attempt is traced under SYSTEM_STAT.
		final ActionHandle handle = (tracer = network.getTracer()).begin(MainController.SYSTEM_STAT);
		// Servers are tried in turn on each connection attempt
		network.connect((Endpoint)servers.elementAt(serverIndex++ % servers.size()));
		tracer.end(handle, "connect");
	}

	public final void loadRegions() {
		try {
			localizer.loadLocal();
		}
		catch (Throwable throwable) {
			// Failures while loading or switching localization are printed and otherwise ignored.
			throwable.printStackTrace();
		}
	}

	public final void setLanguage(final String language) {
		try {
			localizer.setLanguage(language);
		}
		catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	public final String getString(final int id) {
		// Localized text has its escaped newlines unescaped before display.
		return MessageFormatter.unescapeNewlines(localizer.getText(id));
	}

	public final String getFormattedString(final int id, final String[] args) {
		return MessageFormatter.unescapeNewlines(MessageFormatter.substituteArgs(localizer.getText(id), args));
	}

	public final String lookupRegion(final String region) {
		return localizer.lookupRegion(region);
	}

	public final String lookupGift(final String gift) {
		return localizer.lookupGift(gift);
	}

	public final void setServerTime(final long time) {
		// clockSkew is local time minus the server-reported time, and serverTime is that reported
		// time plus a fixed constant.
		clockSkew = System.currentTimeMillis() - time;
		serverTime = 1253713621000L + time;
	}

	public final long getClockSkew() {
		return clockSkew;
	}

	public final long getServerTime() {
		return serverTime;
	}

	public final void onMessage(final Long requestType, final Object[] result) {
		try {
			// Every server response goes through the handler registry; any throwable from a
			// handler is printed and swallowed, so one bad handler cannot break the listener.
			HandlerRegistry.getInstance().dispatch(requestType, result);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void onTimeout() {
	}

	public final void onStateChanged(final byte channel, final int state) {
		final Tracer tracer;
		final ActionHandle handle = (tracer = network.getTracer()).begin(MainController.SYSTEM_STAT);
		// Every state change is traced, with the channel and state numbers in the label.
		tracer.end(handle, "connector-" + channel + ".state-" + state);
		switch (channel) {
			case 0:
				switch (state) {
					// State 0 on channel 0 marks the UI offline, then retries connect once a
					// second until a call succeeds or the midlet starts exiting.
					case 0:
						if (view != null && view.northPanel != null) {
							view.northPanel.setOnline(false);
						}
						while (!midlet.isExiting()) {
							try {
								connect();
								break;
							}
							catch (Throwable t) {
								try {
									Thread.sleep(1000L);
								}
								catch (InterruptedException ex) {
									ex.printStackTrace();
								}
								continue;
							}
						}
						break;
					// State 2 marks the UI online and, when a user is logged in, schedules run
					// after 2000 ms to log in again.
					case 2:
						if (view != null && view.northPanel != null) {
							view.northPanel.setOnline(true);
						}
						if (DataManager.getInstance().getCurrentUser() != null) {
							schedule(this, 2000L);
							break;
						}
						break;
				}
				break;
		}
	}

	public final void run() {
		try {
			final Conversation dialog = DataManager.getInstance().getCurrentUser();
			// Login kind 5 is answered with relogin kind 6 and any other kind with 4. Request 13
			// carries the kind and user id plus the password. If no user is current, the resulting
			// exception is swallowed.
			final int reloginKind = ((int)dialog.loginKind.longValue() == 5) ? 6 : 4;
			network.sendRequest(new Long(13L), new Object[] { new Long[] { new Long(reloginKind), dialog.userId }, dialog.getPassword() }, new ReloginHandler(this));
		}
		catch (Throwable t) {}
	}

	public final void setServer(final Endpoint server) {
		// The chosen server is persisted and the list rebuilt, which puts it first; serverIndex
		// keeps its value, though, so the next attempt may pick another entry.
		Storage.getInstance().put("system.", "server", server.toString());
		servers = loadServers(midlet);
	}

	public final void onError(final Throwable t) {
		t.printStackTrace();
		// A DataException sets fatalError and goes through retry, or shuts the midlet down if it
		// is already exiting. Any other error triggers one reconnect attempt whose failure is
		// ignored.
		if (t instanceof DataException) {
			fatalError = true;
			if (!midlet.isExiting()) {
				retry();
			}
			else {
				midlet.shutdown(true);
			}
		}
		else if (!midlet.isExiting()) {
			try {
				connect();
			}
			catch (Throwable ex) {}
		}
	}

	public final void setSessionToken(final String token) {
		sessionToken = token;
	}

	public final void setUserId(final Long userId) {
		User.setCurrentUserId(userId);
		// Fetched through the data manager right after the id is set, so the current user is
		// loaded.
		DataManager.getInstance().getUser(userId);
	}

	public final void checkVersion(final String version) {
		final String current = getVersion().trim();
		final String latest = version.trim();
		boolean newer = false;
		try {
			final String[] currentParts = MessageFormatter.splitToArray(current, ".");
			final String[] latestParts = MessageFormatter.splitToArray(latest, ".");
			// A differing number of parts counts as newer, so "1.2" against "1.2.1" reports an
			// update.
			newer = (currentParts.length != latestParts.length);
			if (!newer) {
				// Parts compare numerically from the left, and the first difference decides:
				// current 1.10.0 against 1.9.5 stops at 9 < 10 and is not newer. A non-numeric
				// part aborts the comparison and keeps the result reached so far.
				for (int i = 0; i < currentParts.length; ++i) {
					if (Integer.parseInt(latestParts[i]) > Integer.parseInt(currentParts[i])) {
						newer = true;
						break;
					}
					if (Integer.parseInt(latestParts[i]) < Integer.parseInt(currentParts[i])) {
						break;
					}
				}
			}
		}
		catch (Exception exception) {}
		if (newer) {
			// Only a newer version touches the statics; whether the update is required comes from
			// the critical-update config value.
			MainController.updateRequired = Config.getString("critical-update", "false").equalsIgnoreCase("true");
			MainController.latestVersion = latest;
			MainController.updateAvailable = true;
		}
	}

	public final void retry() {
		// retryAllowed works once: the first call clears it and shows a dialog with a home action,
		// and every later call exits the midlet.
		if (MainController.retryAllowed) {
			MainController.retryAllowed = false;
			DialogHelper.showDialog(getString(546), new CellItem[] { MenuListener.getHomeAction() });
		}
		else {
			midlet.exit();
		}
	}

	private static Timer scheduler() {
		// All scheduled work shares the canvas timer, so tasks run one after another on its
		// thread.
		return Platform.getInstance().getCanvas().getTimer();
	}

	public static TimerTask schedule(final Runnable runnable, final long delay) {
		// The returned task can be cancelled by the caller.
		final RunnableTask task = new RunnableTask(runnable);
		scheduler().schedule(task, delay);
		return task;
	}

	public static TimerTask scheduleRepeating(final Runnable runnable, final long delay, final long period) {
		final RunnableTask task = new RunnableTask(runnable);
		scheduler().schedule(task, delay, period);
		return task;
	}

	public final boolean isAlive() {
		if (midlet != null && !midlet.shuttingDown) {
			return true;
		}
		return false;
	}

	public final void savePreviousLanguage() {
		final String currentLanguage = Config.getLocale();
		try {
			// The server is told the current locale; an IOException is ignored, and the locale is
			// still stored locally and the changed flag cleared.
			network.sendRequest(new Long(122L), new Object[] { currentLanguage });
		}
		catch (IOException ex) {}
		Storage.getInstance().put("user.", "previousLanguage", currentLanguage);
		MainController.languageChanged = false;
	}

	public final String getLocale() {
		return localizer.language;
	}

	public final String getRegionLanguage() {
		if (sessionToken == null) {
			return null;
		}
		// The lowercased session token is the key into the region-to-locale mapping from config;
		// without a token the result is null.
		return Config.lookup(Config.getString("localization.default-locale-by-region", null), sessionToken.toLowerCase());
	}

	public final void startMain() {
		(view = new ScreenManager()).attach();
	}

	public static String getAppProperty(final String name) {
		return MainController.instance.midlet.getAppProperty(name);
	}

	public final void update(final ItemHolder crash) {
		final Runtime runtime = Runtime.getRuntime();
		final Platform platform = Platform.getInstance();
		final StringBuffer sb = new StringBuffer();
		// Builds a one-line device summary, for example "Platform [x] Display [240x320] RAM
		// [512/2048]", with memory in kilobytes, and logs it with the crash payload.
		sb.append("Platform [").append(platform.getProperty("Platform", "???")).append("] ");
		sb.append("Display [").append(platform.getWidth()).append("x").append(platform.getHeight()).append("] ");
		sb.append("RAM [").append(runtime.freeMemory() / 1024L).append("/").append(runtime.totalMemory() / 1024L).append("]");
		network.getTracer().logError((Throwable)crash.getPayload(), sb.toString());
	}

	private static Long parseUid(final MIDlet midlet) {
		try {
			final String appProperty;
			// A blank or non-numeric uid property yields null.
			if (MessageFormatter.isBlank(appProperty = midlet.getAppProperty("uid"))) {
				return null;
			}
			return new Long(Long.parseLong(appProperty));
		}
		catch (Throwable t) {
			return null;
		}
	}

	private byte[] getVersionBytes() {
		try {
			final String[] array = MessageFormatter.splitToArray(getVersion(), ".");
			// Only a three-part version whose parts each fit in a byte is used; anything else,
			// such as "1.200.0", falls back to 0.0.0.
			if (array.length == 3) {
				return new byte[] { Byte.parseByte(array[0]), Byte.parseByte(array[1]), Byte.parseByte(array[2]) };
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return MainController.DEFAULT_VERSION;
	}

	private static Vector loadServers(final MIDlet midlet) {
		final Vector servers = new Vector();
		try {
			final String stored;
			// A stored server comes first; if it does not parse, it is printed and skipped.
			if (!MessageFormatter.isBlank(stored = Storage.getInstance().get("system.", "server"))) {
				try {
					servers.addElement(NetAddress.parse(stored));
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			final String appProperty;
			if ((appProperty = midlet.getAppProperty("Servers")) != null) {
				// Comma-separated addresses from the Servers property follow. A parse failure here
				// jumps to the outer catch, so entries added so far are kept and the default
				// server is appended.
				final String[] addresses = MessageFormatter.splitToArray(appProperty, ",");
				for (int i = 0; i < addresses.length; ++i) {
					servers.addElement(NetAddress.parse(addresses[i]));
				}
			}
			if (!servers.isEmpty()) {
				return servers;
			}
		}
		catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// Reached on an empty list or after an exception, so the list is never empty.
		servers.addElement(MainController.DEFAULT_SERVER);
		return servers;
	}

	public final String getSessionToken() {
		return sessionToken;
	}

	public static String getUaUrl() {
		return "http://mobile.app.example/ua.htm";
	}

	public static String getPrivacyUrl() {
		return "http://app.example/pp.htm";
	}

	public static boolean isDemo() {
		return Config.getString("demo-version", "false").equalsIgnoreCase("true");
	}

	static int resetRetries(final MainController controller) {
		// Resets the retry counter and returns 0.
		return controller.retryCount = 0;
	}

	static int incrementRetries(final MainController controller) {
		// Post-increment, so the value before the increment is returned: 0 on the first call after
		// a reset.
		return controller.retryCount++;
	}

	static int getRetries(final MainController controller) {
		return controller.retryCount;
	}
}
