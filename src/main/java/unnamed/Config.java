package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Application wide static helpers: configuration values (server pushed settings and JAD properties),
 * device traits, languages, date fields and conversions, vector helpers, the password hash, statistics
 * and a few shortcuts (profile, links, SMS).
 */
public final class Config {

	/** today's fields, as java.util.Calendar gives them (month is 0 based) */
	public static int currentYear;
	public static int currentMonth;
	public static int currentDay;

	/** encodings tried for a camera snapshot when no other one is configured */
	public static final String[] snapshotEncodings = new String[] { "jpeg", "png", "image/jpeg", "image/png" };

	/** raw list of the selectable languages, "code:Name,code:Name" */
	public static String languageData;

	/** display names of the selectable languages (null when the selection is not available) */
	public static Vector languages;

	private static final Calendar calendar = Calendar.getInstance();

	private static final String HEX = "0123456789abcdef";

	static {
		calendar.setTime(new Date());
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private Config() {
	}

	// ---------------------------------------------------------------------------------------------
	// configuration values
	// ---------------------------------------------------------------------------------------------

	/**
	 * A configuration value: the one pushed by the server first, then the JAD property of the same name.
	 */
	public static String getString(String key, String defaultValue) {
		String value = null;
		MainController controller = MainController.getInstance();
		if (controller != null) {
			try {
				if (controller.network != null) {
					value = controller.network.getConfig().getValue(key);
				}
			}
			catch (Throwable t) {
				value = null;
			}
			if (value == null) {
				value = MainController.getAppProperty(key);
			}
		}
		if (value == null) {
			return defaultValue;
		}
		return value.trim();
	}

	public static int getInt(String key, int defaultValue) {
		String value = getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value) || "0".equals(value)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * Debug build: the JAD property "Debug" (or the system property of that name while the controller does
	 * not exist yet).
	 */
	public static boolean isDebug() {
		String value;
		if (MainController.getInstance() != null) {
			value = MainController.getAppProperty("Debug");
		}
		else {
			value = System.getProperty("Debug");
		}
		return "true".equalsIgnoreCase(value);
	}

	// ---------------------------------------------------------------------------------------------
	// device
	// ---------------------------------------------------------------------------------------------

	/** The handset model, as the platform reports it. */
	public static String getDeviceModel() {
		String platform = System.getProperty("microedition.platform");
		if (platform == null) {
			return "unknown";
		}
		return platform;
	}

	/** The own phone number when the handset or the JAD tells it, otherwise null. */
	public static String getOwnNumber() {
		String number = getString("msisdn", null);
		if (MessageFormatter.isBlank(number)) {
			number = System.getProperty("com.nokia.mid.msisdn");
		}
		if (MessageFormatter.isBlank(number)) {
			number = System.getProperty("wireless.messaging.msisdn");
		}
		if (MessageFormatter.isBlank(number)) {
			return null;
		}
		return MessageFormatter.keepDigits(number);
	}

	/**
	 * Reads a data file bundled with the application (pre-provisioned login data and the like).
	 */
	public static byte[] getBytes(String name) throws IOException {
		InputStream in = Config.class.getResourceAsStream(name.startsWith("/") ? name : "/".concat(name));
		if (in == null) {
			throw new IOException(name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
		finally {
			in.close();
		}
	}

	/** A large screen that can hold bigger pages. */
	public static boolean isLargeDevice() {
		Platform platform = Platform.getInstance();
		return platform.getWidth() * platform.getHeight() >= 320 * 240;
	}

	/** Low density screen: smaller images are requested. */
	public static boolean isLowDensity() {
		return Platform.getInstance().getSizeClass() < 30;
	}

	/** Enough heap for the bigger caches. */
	public static boolean isHighMemory() {
		return Runtime.getRuntime().totalMemory() >= 2 * 1024 * 1024;
	}

	/** Smart phone (JAD "SmartPhone", see MainController). */
	public static boolean isSmart() {
		return MainController.getInstance().smartPhone;
	}

	/** The phone number field may use the phone number input mode. */
	public static boolean isNumericInput() {
		return getBoolean("phone.numeric-input", !isSmart());
	}

	/** Text picked in the smiles screen is inserted at the caret (false: it replaces the text box content). */
	public static boolean isAppendMode() {
		return getBoolean("smiles.insert-at-caret", true);
	}

	/** The snapshot encoding may come from the system property "video.snapshot.encodings". */
	public static boolean useSystemEncodings() {
		return getBoolean("camera.system-encodings", true);
	}

	/** The snapshot encoding configured for this application, or null. */
	public static String getSnapshotEncoding() {
		return getString("camera.snapshot-encoding", null);
	}

	/** The messaging API is there, so the premium and invitation SMS can be sent. */
	public static boolean isSmsEnabled() {
		try {
			Class.forName("javax.wireless.messaging.MessageConnection");
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}

	/** No user is logged in: the home page then offers the reduced menu. */
	public static boolean isGuest() {
		return DataManager.getInstance().getCurrentUser() == null;
	}

	/** Writes the SIM card information the platform exposes into the system statistics. */
	public static void setSimCardDump(boolean enabled) {
		if (!enabled) {
			return;
		}
		String[] keys = new String[] { "com.nokia.mid.imsi", "com.nokia.mid.iccid", "com.nokia.mid.networkid",
				"com.sonyericsson.sim.subscribernumber", "IMSI", "phone.imsi" };
		Tracer tracer = MainController.getInstance().network.getTracer();
		for (int i = 0; i < keys.length; i++) {
			String value = System.getProperty(keys[i]);
			if (value != null) {
				tracer.end(tracer.begin(MainController.SYSTEM_STAT), "sim.".concat(keys[i]).concat(".").concat(value));
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// languages
	// ---------------------------------------------------------------------------------------------

	/** The locale of the handset, such as "ru-RU". */
	public static String getLocale() {
		String locale = System.getProperty("microedition.locale");
		if (locale == null) {
			return MainController.getLanguage();
		}
		return locale;
	}

	/** The language part of a locale ("ru-RU", "ru_RU" give "ru"). */
	public static String toLanguage(String locale) {
		if (locale == null) {
			return null;
		}
		int end = locale.indexOf('-');
		if (end < 0) {
			end = locale.indexOf('_');
		}
		if (end < 0) {
			end = locale.length();
		}
		return locale.substring(0, end).toLowerCase();
	}

	/** The language used when the user chose none: the handset's one when it can be selected. */
	public static String getDefaultLanguage() {
		String language = toLanguage(getLocale());
		loadLanguages(false);
		if (language != null && (languageData == null || lookup(languageData, language) != null)) {
			return language;
		}
		return MainController.getLanguage();
	}

	/**
	 * Loads the list of selectable languages ("languages" setting, "code:Name,code:Name").
	 * @param names also parse the display names into {@link #languages}
	 */
	public static void loadLanguages(boolean names) {
		languageData = getString("languages", null);
		if (MessageFormatter.isBlank(languageData)) {
			languageData = null;
		}
		if (names) {
			languages = (languageData != null) ? parseLanguageNames(languageData) : null;
		}
	}

	/** The display names of a "code:Name,code:Name" list. */
	public static Vector parseLanguageNames(String data) {
		Vector names = new Vector();
		String[] pairs = MessageFormatter.splitToArray(data, ",");
		for (int i = 0; i < pairs.length; i++) {
			int colon = pairs[i].indexOf(':');
			String name = (colon < 0) ? pairs[i] : pairs[i].substring(colon + 1);
			if (name.trim().length() > 0) {
				names.addElement(name.trim());
			}
		}
		return names;
	}

	/** The language code of a display name of {@link #languageData} (the name itself when it is not listed). */
	public static String getLanguageCode(String name) {
		if (languageData != null && name != null) {
			String[] pairs = MessageFormatter.splitToArray(languageData, ",");
			for (int i = 0; i < pairs.length; i++) {
				int colon = pairs[i].indexOf(':');
				if (colon > 0 && pairs[i].substring(colon + 1).trim().equals(name)) {
					return pairs[i].substring(0, colon).trim();
				}
			}
		}
		return name;
	}

	/** The value of a key in a "key:value,key:value" list, or null. */
	public static String lookup(String pairs, String key) {
		if (pairs == null || key == null) {
			return null;
		}
		String[] items = MessageFormatter.splitToArray(pairs, ",");
		for (int i = 0; i < items.length; i++) {
			int colon = items[i].indexOf(':');
			if (colon > 0 && items[i].substring(0, colon).trim().equalsIgnoreCase(key)) {
				return items[i].substring(colon + 1).trim();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// dates
	// ---------------------------------------------------------------------------------------------

	/** A java.util.Calendar field of a date. */
	public static int getDateField(Date date, int field) {
		synchronized (calendar) {
			calendar.setTime(date);
			return calendar.get(field);
		}
	}

	/** {year, month (0 based), day} to a date (midnight). */
	public static Date toDate(int[] date) {
		synchronized (calendar) {
			calendar.setTime(new Date());
			calendar.set(Calendar.YEAR, date[0]);
			calendar.set(Calendar.MONTH, date[1]);
			calendar.set(Calendar.DAY_OF_MONTH, date[2]);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTime();
		}
	}

	/** A date to {year, month (0 based), day}. */
	public static int[] toDateArray(Date date) {
		if (date == null) {
			return null;
		}
		synchronized (calendar) {
			calendar.setTime(date);
			return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) };
		}
	}

	/** Same day ({year, month, day} arrays). */
	public static boolean isSameDate(int[] first, int[] second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first[0] == second[0] && first[1] == second[1] && first[2] == second[2];
	}

	/** Age in full years, today, of someone born on {year, month (0 based), day}. */
	public static int ageOf(int[] birth) {
		int years = currentYear - birth[0];
		if (currentMonth < birth[1] || (currentMonth == birth[1] && currentDay < birth[2])) {
			--years;
		}
		return years;
	}

	/** A server time (milliseconds of the server clock) to the local clock. */
	public static long toTime(long serverTime) {
		return serverTime + MainController.getInstance().getClockSkew();
	}

	/** A byte count for display ("900 B", "12 KB", "1.5 MB"). */
	public static String formatSize(long bytes) {
		if (bytes < 1024L) {
			return String.valueOf(bytes).concat(" B");
		}
		if (bytes < 1024L * 1024L) {
			return String.valueOf((bytes + 512L) / 1024L).concat(" KB");
		}
		long tenths = (bytes * 10L + 512L * 1024L) / (1024L * 1024L);
		return String.valueOf(tenths / 10L).concat(".").concat(String.valueOf(tenths % 10L)).concat(" MB");
	}

	// ---------------------------------------------------------------------------------------------
	// vectors
	// ---------------------------------------------------------------------------------------------

	public static Object[] toArray(Vector vector) {
		Object[] array = new Object[vector.size()];
		vector.copyInto(array);
		return array;
	}

	public static void appendAll(Vector target, Vector source) {
		int size = source.size();
		for (int i = 0; i < size; i++) {
			target.addElement(source.elementAt(i));
		}
	}

	/** Sorts a vector in place (stable insertion sort). */
	public static void sort(Vector vector, SortComparator comparator) {
		int size = vector.size();
		for (int i = 1; i < size; i++) {
			Object item = vector.elementAt(i);
			int j = i - 1;
			while (j >= 0 && comparator.compare(vector.elementAt(j), item) > 0) {
				vector.setElementAt(vector.elementAt(j), j + 1);
				--j;
			}
			vector.setElementAt(item, j + 1);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// threads and SMS
	// ---------------------------------------------------------------------------------------------

	public static Thread startThread(Runnable task, String name) {
		Thread thread = new Thread(task, name);
		thread.start();
		return thread;
	}

	/** Runs an SMS sending task away from the event thread. */
	public static void sendSms(Runnable task) {
		startThread(task, "sms");
	}

	/** Sends a text SMS (JSR-120). */
	public static void sendSms(String number, String text) throws IOException {
		MessageConnection connection = (MessageConnection) Connector.open("sms://".concat(number));
		try {
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
		}
		finally {
			connection.close();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// password
	// ---------------------------------------------------------------------------------------------

	/** The password proof: hex MD5 of key (login or salt) followed by the password, UTF-8. */
	public static String hashPassword(String key, String password) {
		byte[] data;
		String text = (key == null ? "" : key).concat(password == null ? "" : password);
		try {
			data = text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			data = text.getBytes();
		}
		byte[] digest = md5(data);
		StringBuffer sb = new StringBuffer(32);
		for (int i = 0; i < digest.length; i++) {
			sb.append(HEX.charAt((digest[i] >> 4) & 15)).append(HEX.charAt(digest[i] & 15));
		}
		return sb.toString();
	}

	private static final int[] SHIFTS = new int[] { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	private static final int[] SINES = new int[64];

	static {
		for (int i = 0; i < 64; i++) {
			SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	private static byte[] md5(byte[] input) {
		int length = input.length;
		int blocks = ((length + 8) >>> 6) + 1;
		byte[] padded = new byte[blocks << 6];
		System.arraycopy(input, 0, padded, 0, length);
		padded[length] = (byte) 0x80;
		long bits = (long) length << 3;
		for (int i = 0; i < 8; i++) {
			padded[padded.length - 8 + i] = (byte) (bits >>> (8 * i));
		}
		int a0 = 0x67452301;
		int b0 = 0xefcdab89;
		int c0 = 0x98badcfe;
		int d0 = 0x10325476;
		int[] words = new int[16];
		for (int block = 0; block < blocks; block++) {
			int offset = block << 6;
			for (int i = 0; i < 16; i++) {
				int p = offset + (i << 2);
				words[i] = (padded[p] & 0xff) | ((padded[p + 1] & 0xff) << 8) | ((padded[p + 2] & 0xff) << 16)
						| ((padded[p + 3] & 0xff) << 24);
			}
			int a = a0;
			int b = b0;
			int c = c0;
			int d = d0;
			for (int i = 0; i < 64; i++) {
				int f;
				int g;
				int round = i >>> 4;
				if (round == 0) {
					f = (b & c) | (~b & d);
					g = i;
				}
				else if (round == 1) {
					f = (d & b) | (~d & c);
					g = (5 * i + 1) & 15;
				}
				else if (round == 2) {
					f = b ^ c ^ d;
					g = (3 * i + 5) & 15;
				}
				else {
					f = c ^ (b | ~d);
					g = (7 * i) & 15;
				}
				int shift = SHIFTS[(round << 2) | (i & 3)];
				int temp = d;
				d = c;
				c = b;
				int sum = a + f + SINES[i] + words[g];
				b = b + ((sum << shift) | (sum >>> (32 - shift)));
				a = temp;
			}
			a0 += a;
			b0 += b;
			c0 += c;
			d0 += d;
		}
		byte[] digest = new byte[16];
		int[] state = new int[] { a0, b0, c0, d0 };
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				digest[(i << 2) + j] = (byte) (state[i] >>> (8 * j));
			}
		}
		return digest;
	}

	// ---------------------------------------------------------------------------------------------
	// navigation and statistics
	// ---------------------------------------------------------------------------------------------

	/** Opens the profile of a user: the own editable page or the profile of somebody else. */
	public static void showProfile(User user) {
		if (user.equals(DataManager.getInstance().getCurrentUser())) {
			new ShowScreenTask(new UserProfilePage());
		}
		else {
			new ShowScreenTask(new UserInfoScreen(user, true));
		}
	}

	/**
	 * Opens a link in the handset's browser.
	 * @param exit close the application afterwards even when the platform does not require it
	 */
	public static void openLink(String url, boolean exit) {
		MainMidlet midlet = MainController.getInstance().midlet;
		boolean mustExit;
		try {
			mustExit = midlet.platformRequest(url);
		}
		catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		if (mustExit || exit) {
			midlet.exit();
		}
	}

	/** Statistic of a user action: action, screen and the element it was started from. */
	public static void logAction(MediaEntry action, String element) {
		Tracer tracer = MainController.getInstance().network.getTracer();
		String screen = "";
		ScreenManager view = MainController.getInstance().view;
		if (view != null && view.getCurrentScreen() != null) {
			screen = view.getCurrentScreen().getName();
		}
		tracer.end(tracer.begin(MainController.GENERIC_STAT), action.label.concat(".").concat(screen).concat(".").concat(element));
	}

	/** Statistic of a user action without an element. */
	public static void logEvent(String name) {
		Tracer tracer = MainController.getInstance().network.getTracer();
		tracer.end(tracer.begin(MainController.ACTION_STAT), name);
	}

	/** Statistic of an offer (popup) shown to the user. */
	public static void markShown(String name) {
		Tracer tracer = MainController.getInstance().network.getTracer();
		tracer.end(tracer.begin(MainController.VISIT_STAT), "shown.".concat(name));
	}

	/** Unread dialogs and unread notifications (queue 11). */
	public static int getUnreadCount() {
		Vector queue = DataManager.getQueue(11);
		int count = 0;
		for (int i = 0; i < queue.size(); i++) {
			Object item = queue.elementAt(i);
			if (item instanceof DialogModel) {
				if (((DialogModel) item).getUnreadCount() > 0) {
					++count;
				}
			}
			else if (item instanceof MessageEntry && !((MessageEntry) item).isRead()) {
				++count;
			}
		}
		return count;
	}

	/** Encounters waiting in the meetings queue (4). */
	public static int getEncounterCount() {
		return DataManager.getQueue(4).size();
	}

	/**
	 * Icon index (IconRegistry) of the presence mark on the home page tiles: none (-1) in the compact layouts
	 * (modes 0, 10 and 20, where the status strip is thin), the "online" mark otherwise.
	 */
	public static int getPresenceIcon(int layoutMode) {
		switch (layoutMode) {
			case 0:
			case 10:
			case 20:
				return -1;
			default:
				return 2;
		}
	}

	/** Icon of a Bluetooth device record that has no known owner. */
	public static Image2 getSourceIcon(SyncSource source) {
		return IconRegistry.getIcon(26);
	}
}
