package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The regions: a tree of areas and countries (with their phone prefixes and number lengths) under
 * {@link #EMPTY}, the country the handset is in, the country of the user's phone number, and the
 * three live-chat rooms the user has chosen (common, home and custom region; data queues 8, 9 and 10),
 * kept in setting 10 as "common,home,custom" region codes.
 */
public final class RegionManager {

	/** The root of the tree, also "no region". */
	public static final ContactInfo EMPTY = new ContactInfo("", null, 0, 0, true, false, null);

	/** First queue of the live-chat rooms: common region 8, home region 9, custom region 10. */
	private static final int FIRST_ROOM = 8;

	/** Areas (level 1) and their countries (level 2): code, phone prefix, digits of a full number (0: any). */
	private static final Object[][] TABLE = new Object[][] {
			{ "europe", new String[][] {
				{ "RU", "7", "11" }, { "UA", "380", "12" }, { "BY", "375", "12" }, { "MD", "373", "11" },
				{ "PL", "48", "11" }, { "DE", "49", "0" }, { "FR", "33", "11" }, { "GB", "44", "12" },
				{ "IT", "39", "0" }, { "ES", "34", "11" }, { "NL", "31", "11" }, { "BE", "32", "11" },
				{ "AT", "43", "0" }, { "CH", "41", "11" }, { "CZ", "420", "12" }, { "SK", "421", "12" },
				{ "HU", "36", "11" }, { "RO", "40", "11" }, { "BG", "359", "0" }, { "GR", "30", "12" },
				{ "PT", "351", "12" }, { "SE", "46", "0" }, { "NO", "47", "10" }, { "DK", "45", "10" },
				{ "FI", "358", "0" }, { "EE", "372", "0" }, { "LV", "371", "11" }, { "LT", "370", "11" },
				{ "RS", "381", "0" }, { "HR", "385", "0" } } },
			{ "asia", new String[][] {
				{ "KZ", "7", "11" }, { "UZ", "998", "12" }, { "KG", "996", "12" }, { "TJ", "992", "12" },
				{ "TM", "993", "11" }, { "AZ", "994", "12" }, { "AM", "374", "11" }, { "GE", "995", "12" },
				{ "TR", "90", "12" }, { "IL", "972", "12" }, { "IN", "91", "12" }, { "CN", "86", "13" },
				{ "JP", "81", "12" }, { "KR", "82", "0" }, { "ID", "62", "0" }, { "VN", "84", "11" },
				{ "TH", "66", "11" }, { "MY", "60", "0" }, { "PH", "63", "12" }, { "PK", "92", "12" } } },
			{ "america", new String[][] {
				{ "US", "1", "11" }, { "CA", "1", "11" }, { "MX", "52", "12" }, { "BR", "55", "13" },
				{ "AR", "54", "0" }, { "CL", "56", "11" }, { "CO", "57", "12" }, { "PE", "51", "11" } } },
			{ "africa", new String[][] {
				{ "EG", "20", "12" }, { "NG", "234", "13" }, { "ZA", "27", "11" }, { "KE", "254", "12" },
				{ "MA", "212", "12" } } },
			{ "oceania", new String[][] {
				{ "AU", "61", "11" }, { "NZ", "64", "0" } } } };

	private static RegionManager instance;

	/** The chosen live-chat rooms, by queue - 8. */
	private static final ContactInfo[] rooms = new ContactInfo[3];

	private final Hashtable regions = new Hashtable();
	private final Hashtable parents = new Hashtable();
	private final Vector countries = new Vector();

	private RegionManager() {
		EMPTY.children = new Vector();
		for (int i = 0; i < TABLE.length; i++) {
			String[][] members = (String[][]) TABLE[i][1];
			ContactInfo area = new ContactInfo((String) TABLE[i][0], null, 0, 1, true, false, null);
			area.children = new Vector();
			add(EMPTY, area);
			for (int j = 0; j < members.length; j++) {
				// a country is a leaf (not visible as a folder) with a live-chat room: RegionChooser's mode 1 (the
				// custom room in Settings) offers it when it is neither the user's nor the handset's country
				ContactInfo country = new ContactInfo(members[j][0], members[j][1], Integer.parseInt(members[j][2]), 2,
						false, true, new String[] { members[j][1] });
				country.children = new Vector();
				add(area, country);
				countries.addElement(country);
			}
		}
	}

	public static synchronized RegionManager getInstance() {
		if (instance == null) {
			instance = new RegionManager();
		}
		return instance;
	}

	private void add(ContactInfo parent, ContactInfo child) {
		parent.children.addElement(child);
		if (parent != EMPTY) {
			parents.put(child.name, parent);
		}
		if (!regions.containsKey(child.name)) {
			regions.put(child.name, child);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// the tree
	// ---------------------------------------------------------------------------------------------

	/** The region of a code, or null. */
	public final ContactInfo getRegion(String code) {
		if (code == null) {
			return null;
		}
		ContactInfo region = (ContactInfo) regions.get(code);
		if (region == null) {
			region = (ContactInfo) regions.get(code.toUpperCase());
		}
		if (region == null) {
			region = (ContactInfo) regions.get(code.toLowerCase());
		}
		return region;
	}

	/** The parent of a region: its area, {@link #EMPTY} for an area, null for the root. */
	public final ContactInfo getParentOf(ContactInfo region) {
		if (region == null || region == EMPTY || region.equals(EMPTY)) {
			return null;
		}
		ContactInfo parent = (ContactInfo) parents.get(region.name);
		return (parent == null) ? EMPTY : parent;
	}

	/** The country of a phone number (or of a prefix): the longest matching prefix; the handset's country otherwise. */
	public final ContactInfo getRegionByPhone(String phone) {
		String digits = MessageFormatter.isBlank(phone) ? "" : MessageFormatter.keepDigits(phone);
		ContactInfo best = null;
		for (int i = 0; i < countries.size(); i++) {
			ContactInfo country = (ContactInfo) countries.elementAt(i);
			if (digits.startsWith(country.prefix) && (best == null || country.prefix.length() > best.prefix.length())) {
				best = country;
			}
		}
		if (best == null) {
			return getDeviceRegion();
		}
		ContactInfo device = getDeviceRegion();
		if (device != EMPTY && device.prefix != null && device.prefix.equals(best.prefix)) {
			return device;
		}
		return best;
	}

	/**
	 * The country the handset is in: the one the server found for the connection, otherwise the one of the
	 * handset's locale ({@link #EMPTY} when neither is known).
	 */
	public final ContactInfo getDeviceRegion() {
		ContactInfo region = getRegion(MainController.getInstance().getSessionToken());
		if (region == null) {
			String locale = Config.getLocale();
			if (locale != null && locale.length() >= 5) {
				region = getRegion(locale.substring(3, 5));
			}
		}
		return (region == null) ? EMPTY : region;
	}

	/** The country of the user's phone number (stored login prefix), or null. */
	public final ContactInfo getCurrentRegion() {
		String prefix = Storage.getInstance().get("login.", "prefix");
		if (MessageFormatter.isBlank(prefix)) {
			return null;
		}
		ContactInfo device = getDeviceRegion();
		if (device != EMPTY && prefix.equals(device.prefix)) {
			return device;
		}
		for (int i = 0; i < countries.size(); i++) {
			ContactInfo country = (ContactInfo) countries.elementAt(i);
			if (prefix.equals(country.prefix)) {
				return country;
			}
		}
		return null;
	}

	/** The region data is there (the live-chat rooms can be chosen). */
	public final boolean hasRegions() {
		return !EMPTY.children.isEmpty();
	}

	/** Sorts every level of the tree by the region names of the current language. */
	public final void refresh() {
		sortByName(EMPTY.children);
		for (int i = 0; i < EMPTY.children.size(); i++) {
			sortByName(((ContactInfo) EMPTY.children.elementAt(i)).children);
		}
	}

	private static void sortByName(Vector list) {
		int size = list.size();
		for (int i = 1; i < size; i++) {
			Object item = list.elementAt(i);
			String name = item.toString().toLowerCase();
			int j = i - 1;
			while (j >= 0 && list.elementAt(j).toString().toLowerCase().compareTo(name) > 0) {
				list.setElementAt(list.elementAt(j), j + 1);
				--j;
			}
			list.setElementAt(item, j + 1);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// live-chat rooms
	// ---------------------------------------------------------------------------------------------

	/** The data queue (8, 9, 10) of a chosen room, -1 for a region that is not a chosen room. */
	public static int getRoomQueue(String name) {
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null && rooms[i].name.equals(name)) {
				return FIRST_ROOM + i;
			}
		}
		return -1;
	}

	/** The room chosen for a queue (8, 9 or 10), or null. */
	public static ContactInfo getRoom(int queue) {
		if (queue < FIRST_ROOM || queue >= FIRST_ROOM + rooms.length) {
			return null;
		}
		return rooms[queue - FIRST_ROOM];
	}

	/** Takes the rooms from setting 10: "common,home,custom" region codes, empty for a room not chosen. */
	public static void applyRegionList(String value) {
		RegionManager manager = getInstance();
		String[] codes = (value == null || "null".equals(value)) ? new String[0] : MessageFormatter.splitToArray(value, ",");
		for (int i = 0; i < rooms.length; i++) {
			rooms[i] = (i < codes.length) ? manager.getRegion(codes[i].trim()) : null;
		}
	}

	/** The chosen rooms. */
	public final Vector getAvailableRegions() {
		Vector available = new Vector();
		for (int i = 0; i < rooms.length; i++) {
			if (rooms[i] != null) {
				available.addElement(rooms[i]);
			}
		}
		return available;
	}

	/** The region is one of the chosen rooms. */
	public final boolean isRegionListed(String name) {
		return getRoomQueue(name) >= FIRST_ROOM;
	}

	/**
	 * New room choice from the settings: the user's country goes to the common room, the handset's country to the
	 * home room, any other region to the custom room. Stored in setting 10.
	 */
	public final void replaceRegions(Vector chosen) {
		ContactInfo current = getCurrentRegion();
		ContactInfo device = getDeviceRegion();
		for (int i = 0; i < rooms.length; i++) {
			rooms[i] = null;
		}
		for (int i = 0; i < chosen.size(); i++) {
			ContactInfo region = (ContactInfo) chosen.elementAt(i);
			if (rooms[0] == null && region.equals(current)) {
				rooms[0] = region;
			}
			else if (rooms[1] == null && region.equals(device)) {
				rooms[1] = region;
			}
			else {
				rooms[2] = region;
			}
		}
		storeRooms();
	}

	/** Makes a region a chosen room (the custom one) when it is not one yet. */
	public final void addRoom(ContactInfo region) {
		if (region == null || isRegionListed(region.name)) {
			return;
		}
		rooms[2] = region;
		storeRooms();
	}

	private static void storeRooms() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rooms.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			if (rooms[i] != null) {
				sb.append(rooms[i].name);
			}
		}
		SettingsStore.getInstance().store(10L, sb.toString(), true);
	}

	/**
	 * The paid service (PaidServiceInfo kind) of posting in a room: the "live-chat.service.&lt;queue&gt;" setting,
	 * otherwise "live-chat.service", otherwise the broadcast kind "d".
	 */
	public static String resolveWalletId(ContactInfo region, int queue) {
		return Config.getString("live-chat.service.".concat(String.valueOf(queue)), Config.getString("live-chat.service", "d"));
	}
}
