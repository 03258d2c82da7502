// Stand-in for the application's server (not part of the MIDlet): the state the server keeps in memory
// (accounts, messages, friendships, events, guests, gifts, stickers, live chat, Bluetooth devices, payments).
package server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

final class World {
	/** Server times are milliseconds since this instant (MainController.setServerTime adds it back). */
	static final long EPOCH = 1253713621000L;

	static long now() {
		return System.currentTimeMillis() - EPOCH;
	}

	static final class Account {
		Long id;
		String phone = "";
		String password = "";
		String lastSign;
		String nick = "";
		String firstName = "";
		String lastName = "";
		String bio = "";
		String profileCity = "";
		String region = "";
		String description = "";
		String interests = "";
		String city = "";
		String country = "";
		String language = "en";
		long[] birth = new long[] { 1990, 1, 1 };
		boolean male = true;
		long relationship;
		long photoId;
		long registered = now();
		int balance;
		int experience;
		int credits;
		int votesFor;
		int votesAgainst;
		int boughtRating;
		boolean photoAllowed = true;
		boolean phoneBookAnalyzed;
		boolean deleted;
		boolean system;
		long mutedUntil;
		String btName = "";
		String btAddress = "";
		String platform = "";
		final Vector friends = new Vector(); // Long ids
		final Vector requestsIn = new Vector(); // Long ids of users asking for friendship
		final Vector ignored = new Vector(); // Long ids (black list)
		final Vector dismissed = new Vector(); // Long ids removed from the suggestions (105 with code 0)
		final Vector packs = new Vector(); // Long ids of activated sticker packs
		final Vector passwordChanges = new Vector(); // Long times
		final Vector photoComplaints = new Vector(); // Long ids of users who complained about the photo
		final Hashtable settings = new Hashtable(); // Long key -> String value
		final Hashtable uploads = new Hashtable(); // Long token (or own photo 0) -> Upload

		int rating() {
			return experience + boughtRating + 3 * votesFor - votesAgainst;
		}
	}

	static final class Upload {
		final int count;
		final byte[][] chunks;
		final Long to;

		Upload(int count, Long to) {
			this.count = count;
			this.chunks = new byte[count][];
			this.to = to;
		}

		boolean complete() {
			for (int i = 0; i < count; i++)
				if (chunks[i] == null)
					return false;
			return true;
		}

		byte[] bytes() {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int i = 0; i < count; i++)
				out.write(chunks[i], 0, chunks[i].length);
			return out.toByteArray();
		}
	}

	static final class Msg {
		Long key;
		Long from;
		Long to;
		long time = now();
		int kind;
		Object payload;
		boolean read;
		boolean hiddenForFrom;
		boolean hiddenForTo;
	}

	/** A friendship notification of {@code owner}: kind 0 = request from user, 4 = user accepted. */
	static final class Notice {
		Long key;
		Long owner;
		Long user;
		int kind;
		long time = now();
		boolean read;
	}

	/** News: kind 1 = new friend (body user), 2 = status text, 4 = new photo. */
	static final class Event {
		int kind;
		Long user;
		long time = now();
		Object body;
	}

	static final class Guest {
		Long owner;
		Long guest;
		long time = now();
	}

	static final class Present {
		Long id;
		Long giftId;
		Long from;
		Long to;
		String text = "";
		long time = now();
	}

	static final class Pack {
		Long id;
		int price;
		boolean free;
		long startsAt;
		long expiresAt;
		final Vector stickers = new Vector(); // Long ids
	}

	static final class Comment {
		Long id;
		Long user;
		String text;
		String room;
		long time = now();
		final Vector complaints = new Vector();
	}

	static final class Device {
		String name; // Bluetooth address
		String title = ""; // friendly name
		String kind = "";
		Long owner;
		long firstSeen = now();
		long lastSeen = now();
		final Vector meetings = new Vector(); // Meeting
		final Vector notes = new Vector(); // Note
	}

	static final class Meeting {
		Long id;
		Long user;
		long time = now();
	}

	static final class Note {
		Long user;
		String text;
		long time = now();
	}

	static final class Ad {
		Long id;
		String text;
		String text2;
		String label;
	}

	/** A purchase paid by premium SMS that waits for the operator's confirmation. */
	static final class Payment {
		Long account;
		int cid;
		Object[] args;
		Long clientTime;
	}

	private long nextId = 1000;
	final Random random = new Random();
	final Hashtable accounts = new Hashtable(); // Long id -> Account
	final Vector messages = new Vector();
	final Vector notices = new Vector();
	final Vector events = new Vector();
	final Vector guests = new Vector();
	final Vector presents = new Vector();
	final Hashtable categories = new Hashtable(); // Long id -> Long[] gift ids
	final Vector categoryIds = new Vector();
	final Hashtable giftPrices = new Hashtable();
	final Vector packs = new Vector();
	final Hashtable rooms = new Hashtable(); // String -> Vector of Comment
	final Hashtable devices = new Hashtable(); // String -> Device
	final Vector ads = new Vector();
	final Vector payments = new Vector();
	final Hashtable invitations = new Hashtable(); // phone digits -> Long inviter
	final Hashtable photos = new Hashtable(); // Long photo id -> byte[]
	final Vector complaints = new Vector(); // String descriptions
	Account system;

	World() {
		system = new Account();
		system.id = nextId();
		system.system = true;
		system.nick = "Support";
		system.bio = "Questions and answers";
		system.phone = "";
		accounts.put(system.id, system);
		long cat = 1;
		for (int c = 0; c < 3; c++) {
			Long catId = new Long(cat++);
			Long[] gifts = new Long[4];
			for (int g = 0; g < gifts.length; g++)
				gifts[g] = new Long(100 + c * 10 + g);
			categories.put(catId, gifts);
			categoryIds.addElement(catId);
		}
		for (int p = 0; p < 2; p++) {
			Pack pack = new Pack();
			pack.id = new Long(200 + p);
			pack.free = p == 0;
			pack.price = pack.free ? 0 : 15;
			for (int s = 0; s < 6; s++)
				pack.stickers.addElement(new Long(300 + p * 10 + s));
			packs.addElement(pack);
		}
		// partner offers (request 42): two, so that the home screen's tile has some to rotate; the label is the link
		String[][] offers = { { "Invite your friends", "and earn coins", "http://partner.example/invite" },
				{ "Music for your phone", "first month free", "http://partner.example/music" } };
		for (int i = 0; i < offers.length; i++) {
			Ad ad = new Ad();
			ad.id = nextId();
			ad.text = offers[i][0];
			ad.text2 = offers[i][1];
			ad.label = offers[i][2];
			ads.addElement(ad);
		}
	}

	synchronized Long nextId() {
		return new Long(nextId++);
	}

	static String digits(String phone) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			if (c >= '0' && c <= '9')
				sb.append(c);
		}
		return sb.toString();
	}

	/** A phone number: optional '+', then 7 to 15 digits with optional spaces or dashes. */
	static boolean isPhone(String phone) {
		if (phone == null)
			return false;
		String s = phone.trim();
		if (s.startsWith("+"))
			s = s.substring(1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(c >= '0' && c <= '9') && c != ' ' && c != '-')
				return false;
		}
		int n = digits(s).length();
		return n >= 7 && n <= 15;
	}

	Account byPhone(String phone) {
		String d = digits(phone);
		if (d.length() == 0)
			return null;
		for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
			Account a = (Account) e.nextElement();
			if (!a.deleted && d.equals(a.phone))
				return a;
		}
		return null;
	}

	Account account(Object id) {
		if (!(id instanceof Long))
			return null;
		return (Account) accounts.get(id);
	}

	String newPassword() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 6; i++)
			sb.append((char) ('0' + random.nextInt(10)));
		return sb.toString();
	}

	Pack pack(Long id) {
		for (int i = 0; i < packs.size(); i++) {
			Pack p = (Pack) packs.elementAt(i);
			if (p.id.equals(id))
				return p;
		}
		return null;
	}

	Pack packOf(Long stickerId) {
		for (int i = 0; i < packs.size(); i++) {
			Pack p = (Pack) packs.elementAt(i);
			if (p.stickers.contains(stickerId))
				return p;
		}
		return null;
	}

	boolean giftExists(Long giftId) {
		for (Enumeration e = categories.elements(); e.hasMoreElements();) {
			Long[] ids = (Long[]) e.nextElement();
			for (int i = 0; i < ids.length; i++)
				if (ids[i].equals(giftId))
					return true;
		}
		return false;
	}

	Vector room(String name) {
		Vector v = (Vector) rooms.get(name);
		if (v == null) {
			v = new Vector();
			rooms.put(name, v);
		}
		return v;
	}

	Device device(String name, boolean create) {
		Device d = (Device) devices.get(name);
		if (d == null && create) {
			d = new Device();
			d.name = name;
			devices.put(name, d);
		}
		return d;
	}

	Device deviceOf(Account a) {
		if (a.btAddress == null || a.btAddress.length() == 0)
			return null;
		return device(a.btAddress, false);
	}
}
