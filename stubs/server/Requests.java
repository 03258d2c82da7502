// Stand-in for the application's server (not part of the MIDlet): answers the channel-0 requests by doing
// their work on the in-memory state (World) and sends the pushes that the other online accounts expect.
// Argument and result layouts are the ones the MIDlet's senders and callbacks use (CommandTask, RequestTask,
// FeedSyncTask, ServerRequests, UserActionHandler, Widget2 readers, ...).
package server;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.DataList;

final class Requests {
	private final StandInServer server;
	private final World world;
	/** The accounts that sent request 3 (exit). */
	final Vector exited = new Vector();

	/** Paid services (request 60): kind, base key, SMS number, title, price in coins, detail, extra. */
	static final String[][] SERVICES = {
			{ "e", "APP ", "4161", "Vote", "5", "5 coins", "one vote" },
			{ "4", "APP ", "4161", "Rating", "10", "$0.50", "+35 rating points" },
			{ "b", "APP ", "4161", "Photo unblock", "10", "10 coins", "" },
			{ "c", "APP ", "4161", "Gift", "3", "3 coins", "" },
			{ "7", "APP ", "4161", "50 coins", "50", "$1", "50 coins" },
			{ "8", "APP ", "4162", "200 coins", "200", "$3", "200 coins" },
			{ "f", "APP ", "4161", "Sticker pack", "15", "15 coins", "" },
			{ "d", "APP ", "4161", "Live chat message", "1", "$0.10", "" } }; // "d": RegionManager.resolveWalletId

	static final int RATING_BUY = 35;
	static final int INVITE_REWARD = 10;
	static final int PASSWORD_CHANGES_PER_DAY = 3;

	/** The statistics command of the client's Tracer; statistics are not answered. */
	static final int STAT_COMMAND = 150;
	/** The request ids that handleUser answers or acts on. */
	private static final int[] KNOWN = { 4, 8, 10, 12, 15, 16, 17, 23, 26, 27, 31, 32, 33, 36, 37, 40, 41, 42, 44, 45, 46, 51,
			54, 55, 56, 57, 60, 62, 72, 73, 74, 75, 76, 77, 78, 81, 84, 97, 99, 104, 105, 106, 107, 108, 111, 112, 113, 122,
			123, 126, 127, 128, 129, 135, 137, 140 };

	static boolean isKnown(int id) {
		for (int i = 0; i < KNOWN.length; i++)
			if (KNOWN[i] == id)
				return true;
		return false;
	}

	Requests(StandInServer server) {
		this.server = server;
		this.world = server.world;
	}

	static int price(String kind) {
		for (int i = 0; i < SERVICES.length; i++)
			if (SERVICES[i][0].equals(kind))
				return Integer.parseInt(SERVICES[i][4]);
		return 0;
	}

	/** A readable form of decoded values, for the log. */
	static String show(Object o) {
		if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			StringBuffer sb = new StringBuffer("[");
			for (int i = 0; i < a.length; i++)
				sb.append(i > 0 ? ", " : "").append(show(a[i]));
			return sb.append(']').toString();
		}
		if (o instanceof DataList)
			return "{" + show(((DataList) o).getValues()) + "}";
		if (o instanceof byte[])
			return "byte[" + ((byte[]) o).length + "]";
		if (o instanceof String)
			return "\"" + o + "\"";
		return String.valueOf(o);
	}

	static Long L(long v) {
		return new Long(v);
	}

	static long num(Object o, long def) {
		return o instanceof Long ? ((Long) o).longValue() : def;
	}

	static Object arg(Object[] args, int i) {
		return i < args.length ? args[i] : null;
	}

	static Long[] longs(Object o) {
		return o instanceof Long[] ? (Long[]) o : new Long[0];
	}

	// ---------------------------------------------------------------------------------------------
	// records (the layouts of the Widget2 readers)

	Rec user(World.Account a) {
		return Rec.of(new Long[] { a.id, L(a.photoId), L(a.birth[0]), L(a.birth[1]), L(a.birth[2]) },
				new String[] { a.nick, a.firstName, a.lastName, a.bio, a.profileCity, a.region }, Boolean.valueOf(a.male),
				new Boolean[] { Boolean.valueOf(a.deleted) });
	}

	Rec message(World.Msg m, Long viewer) {
		boolean outgoing = viewer.equals(m.from);
		Long peer = outgoing ? m.to : m.from;
		// flags [read, incoming]: Widget2.readRequest makes flags[1] the MessageEntry's 3rd argument, which the
		// app sets false for what the user sends (votes, gifts, stickers: CommandTask, ServerRequests)
		return Rec.of(new Long[] { m.key, peer, L(m.time), L(m.kind) },
				new Boolean[] { Boolean.valueOf(outgoing || m.read), Boolean.valueOf(!outgoing) }, m.payload);
	}

	Rec notice(World.Notice n) {
		return Rec.of(new Long[] { n.key, L(n.kind), L(n.time) }, user(world.account(n.user)), Boolean.valueOf(n.read));
	}

	Rec event(World.Event e) {
		return Rec.of(new Long[] { L(e.kind), e.user, L(e.time) }, Rec.of(e.body));
	}

	Rec guest(World.Guest g) {
		return Rec.of(user(world.account(g.guest)), L(g.time));
	}

	Rec comment(World.Comment c) {
		return Rec.of(user(world.account(c.user)), c.text, new Long[] { L(c.time), c.id });
	}

	Rec device(World.Device d) {
		World.Account owner = world.account(d.owner);
		return Rec.of(new String[] { d.name, d.title, d.kind },
				new Long[] { L(d.firstSeen), L(d.meetings.size()), L(d.lastSeen), L(d.lastSeen) },
				owner != null ? user(owner) : L(d.notes.size()));
	}

	Rec present(World.Present p) {
		return Rec.of(new Object[] { new Long[] { p.giftId, p.id }, user(world.account(p.from)), p.text, L(p.time) });
	}

	/** A paged list reply [Boolean[]{hasPrevious, hasMore}, DataList[] rows] for the window Long[]{count, offset}. */
	static Object[] page(Vector rows, Object window) {
		Long[] wnd = longs(window);
		int count = wnd.length > 0 ? (int) wnd[0].longValue() : 10;
		int offset = wnd.length > 1 ? (int) wnd[1].longValue() : 0;
		Vector part = new Vector();
		for (int i = Math.max(0, offset); i < rows.size() && part.size() < count; i++)
			part.addElement(rows.elementAt(i));
		boolean more = offset + part.size() < rows.size();
		return new Object[] { new Boolean[] { Boolean.valueOf(offset > 0), Boolean.valueOf(more) }, Rec.array(part) };
	}

	// ---------------------------------------------------------------------------------------------

	/** How many requests of each id arrived (Long id -> int[1]), for tests. */
	private final java.util.Hashtable seen = new java.util.Hashtable();

	int seen(int id) {
		synchronized (world) {
			int[] n = (int[]) seen.get(new Long(id));
			return n == null ? 0 : n[0];
		}
	}

	void handle(Conn c, Long cid, Long reqId, Object[] args) {
		int id = (int) cid.longValue();
		Object[] result;
		c.currentRequest = reqId;
		synchronized (world) {
			if (seen.get(cid) == null)
				seen.put(cid, new int[1]);
			((int[]) seen.get(cid))[0]++;
			World.Account me = world.account(c.account);
			if (me != null && me.deleted)
				me = null;
			switch (id) {
				case 1:
					result = register(args);
					break;
				case 2:
					result = login(c, args);
					break;
				case 3:
					StandInServer.log("exit of " + c.account);
					if (c.account != null)
						exited.addElement(c.account);
					c.close();
					return;
				case 13:
					result = relogin(c, args);
					break;
				default:
					if (!isKnown(id)) {
						if (id == STAT_COMMAND)
							StandInServer.log("statistics: " + (args.length > 0 && args[0] instanceof String[] ? ((String[]) args[0]).length : 0) + " events (not answered)");
						else
							StandInServer.log("unknown request " + id + " " + show(args) + " not answered");
						return;
					}
					if (me == null) {
						StandInServer.log("request " + id + " before login refused");
						c.error(cid, reqId, 401);
						return;
					}
					result = handleUser(c, me, id, args);
			}
		}
		if (result != null)
			c.reply(cid, reqId, result);
	}

	private Object[] handleUser(Conn c, World.Account me, int id, Object[] args) {
		switch (id) {
			case 4: return sighting(me, args);
			case 8: return sendText(me, arg(args, 0), (String) arg(args, 1));
			case 10: return messages(me, args);
			case 12: return history(me, args);
			case 15: return friendship(me, arg(args, 0));
			case 16: return unfriend(me, arg(args, 0));
			case 17: return friends(me, args);
			case 23: return events(me, args);
			case 26: return rating(me);
			case 27: return liveChat(c, args);
			case 31: return profile(c, me, arg(args, 0));
			case 32: return saveProfile(me, args);
			case 33: markRead(me, longs(arg(args, 0))); return null;
			case 36: return devices(me, args);
			case 37: return meetings(me, args);
			case 40: return categories(args);
			case 41: return gifts(args);
			case 42: return ads(args);
			case 44: return ignore(me, arg(args, 0));
			case 45: return presents(args);
			case 46: reject(me, arg(args, 0)); return null;
			case 51: return users(c, args);
			case 54: return vote(c, me, args);
			case 55: return paid(c, me, 55, "d", args, (Long) arg(args, 1));
			case 56: return paid(c, me, 56, "4", args, null);
			case 57: return paid(c, me, 57, "c", args, (Long) arg(args, 2));
			case 60: return services();
			case 62: return ownPhoto(me, args);
			case 72: // minutes left of a live-chat ban; null when there is none (ServerRequests.setLevelFromArgs)
				return new Object[] { me.mutedUntil > System.currentTimeMillis() ? L((me.mutedUntil - System.currentTimeMillis() + 59999) / 60000) : null };
			case 73: return new Object[] { Boolean.valueOf(me.photoAllowed) };
			case 74: complainPhoto(me, longs(arg(args, 0))); return null;
			case 75: writeNote(me, arg(args, 0)); return null;
			case 76: return notes(args);
			case 77: return guests(me, args);
			case 78: return blackList(me, args);
			case 81: return settings(me, args);
			case 84: complainComment(me, arg(args, 0)); return null;
			case 97: me.ignored.removeElement(arg(args, 0)); return null;
			case 99: invited(me, (String) arg(args, 0), arg(args, 1)); return null;
			case 104: return fellows(me, args);
			case 105: friendshipSource(me, args); return null;
			case 106: StandInServer.log("notice " + show(arg(args, 0))); return null;
			case 107: return new Object[] { new DataList[] { Rec.of(L(0), Boolean.valueOf(me.phoneBookAnalyzed)) } };
			case 108: me.phoneBookAnalyzed = true; return null;
			case 111: return notices(me, args);
			case 112: readNotice(me, arg(args, 0)); return null;
			case 113: return changePassword(me, args);
			case 122: if (arg(args, 0) instanceof String) me.language = (String) arg(args, 0); return null;
			case 123: cleanHistory(me, arg(args, 0)); return null;
			case 126: return packs(me, args);
			case 127: return stickers(args);
			case 128: return sendSticker(me, longs(arg(args, 0)));
			case 129: return paid(c, me, 129, "f", args, (Long) arg(args, 1));
			case 135: return new Object[] { "Purchases are paid by premium SMS to 4161/4162; coins are added once the operator confirms the payment." };
			case 137: return photoMessage(me, args);
			case 140: return logoutOrDelete(c, me, args);
			default:
				StandInServer.log("unknown request " + id + " " + show(args) + " not answered");
				return null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// registration and login

	Object[] register(Object[] args) {
		String[] t = args.length > 0 && args[0] instanceof String[] ? (String[]) args[0] : new String[0];
		String phone = t.length > 0 ? t[0] : null;
		if (!World.isPhone(phone)) {
			StandInServer.log("registration refused: " + phone + " is not a phone number");
			return new Object[] { L(1) };
		}
		if (world.byPhone(phone) != null)
			return new Object[] { L(2) };
		World.Account a = new World.Account();
		a.id = world.nextId();
		a.phone = World.digits(phone);
		a.nick = t.length > 1 ? t[1] : "";
		a.city = t.length > 2 ? t[2] : "";
		a.profileCity = a.city; // the user record's city (EditProfileScreen field 35, the profile page)
		a.language = t.length > 3 ? t[3] : "en";
		a.country = t.length > 4 ? t[4] : "";
		a.region = a.country; // the user record's region code (UserProfilePage "Country:" 261)
		Long[] b = longs(arg(args, 1));
		if (b.length >= 3)
			a.birth = new long[] { b[0].longValue(), b[1].longValue(), b[2].longValue() };
		if (arg(args, 2) instanceof Boolean)
			a.male = ((Boolean) args[2]).booleanValue();
		a.password = world.newPassword();
		world.accounts.put(a.id, a);
		StandInServer.log("registered " + a.id + " +" + a.phone + " \"" + a.nick + "\"");
		StandInServer.log("SMS to +" + a.phone + ": your password is " + a.password);
		Long inviter = (Long) world.invitations.remove(a.phone);
		World.Account inv = world.account(inviter);
		if (inv != null && !inv.deleted) {
			inv.balance += INVITE_REWARD;
			server.push(inv.id, 53, new Object[] { L(inv.balance) });
		}
		World.Msg m = new World.Msg();
		m.key = world.nextId();
		m.from = world.system.id;
		m.to = a.id;
		m.payload = "Welcome, " + a.nick + "!";
		world.messages.addElement(m);
		return new Object[] { L(0) };
	}

	String resetPassword(String phone) {
		synchronized (world) {
			World.Account a = world.byPhone(phone);
			if (a == null)
				return null;
			a.password = world.newPassword();
			StandInServer.log("SMS to +" + a.phone + ": your new password is " + a.password);
			return a.password;
		}
	}

	/** The phone's Bluetooth name and address (sent with login 2): the device is the account's. */
	void ownDevice(World.Account a, String name, String address) {
		if (name != null)
			a.btName = name;
		if (address != null && address.length() > 0) {
			a.btAddress = address;
			World.Device d = world.device(a.btAddress, true);
			d.owner = a.id;
			d.title = a.btName;
		}
	}

	private Object[] login(Conn c, Object[] args) {
		String[] cred = arg(args, 1) instanceof String[] ? (String[]) args[1] : new String[0];
		World.Account a = cred.length > 0 ? world.byPhone(cred[0]) : null;
		String sent = cred.length > 1 ? cred[1] : null;
		if (a == null || sent == null || !Passwords.proves(a, cred[0], sent)) {
			StandInServer.log("login refused for " + (cred.length > 0 ? cred[0] : "?"));
			return new Object[] { Boolean.FALSE };
		}
		String[] dev = arg(args, 2) instanceof String[] ? (String[]) args[2] : new String[0];
		ownDevice(a, dev.length > 0 ? dev[0] : null, dev.length > 1 ? dev[1] : null);
		if (dev.length > 2 && dev[2] != null)
			a.platform = dev[2];
		boolean wasOnline = server.isOnline(a.id);
		c.account = a.id;
		c.sign = sent;
		a.lastSign = sent;
		StandInServer.log("login " + a.id + " +" + a.phone);
		c.send(new Object[] { StandInServer.LOCAL_ID, null, L(8), world.system.id });
		if (!wasOnline)
			presence(a, true);
		return new Object[] { Boolean.TRUE, user(a), new Long[] { L(a.balance), L(a.experience), L(0), L(0), L(a.credits) },
				L(World.now()), Boolean.FALSE };
	}

	private Object[] relogin(Conn c, Object[] args) {
		Long[] ids = longs(arg(args, 0));
		World.Account a = ids.length > 1 ? world.account(ids[1]) : null;
		String sent = arg(args, 1) instanceof String ? (String) args[1] : null;
		boolean ok = a != null && !a.deleted && sent != null
				&& (sent.equals(a.lastSign) || Passwords.proves(a, "+" + a.phone, sent) || Passwords.proves(a, a.phone, sent));
		if (ok) {
			boolean wasOnline = server.isOnline(a.id);
			c.account = a.id;
			c.sign = sent;
			c.send(new Object[] { StandInServer.LOCAL_ID, null, L(8), world.system.id });
			if (!wasOnline)
				presence(a, true);
		}
		StandInServer.log("re-login " + (ids.length > 1 ? ids[1] : null) + (ok ? "" : " refused"));
		return new Object[] { Boolean.valueOf(ok) };
	}

	void loggedOut(Conn c) {
		synchronized (world) {
			World.Account a = world.account(c.account);
			if (a != null && !server.isOnline(a.id))
				presence(a, false);
		}
	}

	private void presence(World.Account a, boolean online) {
		for (int i = 0; i < a.friends.size(); i++)
			server.push((Long) a.friends.elementAt(i), 18, new Object[] { a.id, Boolean.valueOf(online) });
	}

	private Object[] changePassword(World.Account me, Object[] args) {
		String[] t = arg(args, 0) instanceof String[] ? (String[]) args[0] : new String[0];
		if (t.length < 2 || !Passwords.proves(me, "+" + me.phone, t[0]) && !Passwords.proves(me, me.phone, t[0]))
			return new Object[] { L(1) };
		String np = t[1];
		if (np == null || np.length() != 6 || World.digits(np).length() != 6 || np.equals(me.password))
			return new Object[] { L(2) };
		long dayAgo = System.currentTimeMillis() - 86400000L;
		for (int i = me.passwordChanges.size() - 1; i >= 0; i--)
			if (((Long) me.passwordChanges.elementAt(i)).longValue() < dayAgo)
				me.passwordChanges.removeElementAt(i);
		if (me.passwordChanges.size() >= PASSWORD_CHANGES_PER_DAY)
			return new Object[] { L(3) };
		me.passwordChanges.addElement(L(System.currentTimeMillis()));
		me.password = np;
		me.lastSign = null;
		StandInServer.log("password of " + me.id + " changed");
		return new Object[] { L(0) };
	}

	/**
	 * Request 140: delete the profile (its only sender is the confirmation of EditProfileScreen's button 593,
	 * DialogHelper DELETE_PROFILE, with no arguments). 0 = deleted: the client forgets the stored login; 2 = a
	 * system account, which cannot be deleted.
	 */
	private Object[] logoutOrDelete(Conn c, World.Account me, Object[] args) {
		if (me.system)
			return new Object[] { L(2) };
		return deleteAccount(c, me);
	}

	private Object[] deleteAccount(Conn c, World.Account me) {
		me.deleted = true;
		for (int i = 0; i < me.friends.size(); i++) {
			World.Account f = world.account(me.friends.elementAt(i));
			if (f != null) {
				f.friends.removeElement(me.id);
				server.push(f.id, 34, new Object[] { me.id });
			}
		}
		me.friends.removeAllElements();
		StandInServer.log("account " + me.id + " deleted");
		c.account = null;
		return new Object[] { L(0) };
	}

	// ---------------------------------------------------------------------------------------------
	// messages

	private World.Msg newMessage(World.Account from, Long to, int kind, Object payload) {
		World.Msg m = new World.Msg();
		m.key = world.nextId();
		m.from = from.id;
		m.to = to;
		m.kind = kind;
		m.payload = payload;
		world.messages.addElement(m);
		from.experience++;
		return m;
	}

	/** Stores the message and pushes it (9) to the recipient. */
	private World.Msg deliver(World.Account from, World.Account to, int kind, Object payload) {
		World.Msg m = newMessage(from, to.id, kind, payload);
		server.push(to.id, 9, new Object[] { message(m, to.id) });
		return m;
	}

	private Object[] sendText(World.Account me, Object toId, String text) {
		World.Account to = world.account(toId);
		if (to == null || to.deleted)
			return new Object[] { L(0), L(10) };
		if (to.ignored.contains(me.id))
			return new Object[] { L(0), L(1) };
		World.Msg m = deliver(me, to, 0, text == null ? "" : text);
		if (to.system)
			StandInServer.log("support request from " + me.id + " (+" + me.phone + "): " + text);
		return new Object[] { m.key, L(0) };
	}

	boolean supportMessage(Long account, String text) {
		synchronized (world) {
			World.Account to = world.account(account);
			if (to == null || to.deleted || text == null)
				return false;
			deliver(world.system, to, 0, text);
			return true;
		}
	}

	Long textMessage(Long fromId, Long toId, String text) {
		synchronized (world) {
			World.Account from = world.account(fromId);
			if (from == null || from.deleted)
				return null;
			Object[] r = sendText(from, toId, text);
			return ((Long) r[1]).longValue() == 0 ? (Long) r[0] : null;
		}
	}

	/** What the account's own request would do on its connection-less side (another user acting); the reply. */
	Object[] as(Long account, int id, Object[] args) {
		synchronized (world) {
			World.Account me = world.account(account);
			return me == null || me.deleted ? null : handleUser(null, me, id, args);
		}
	}

	void setStatus(Long account, String text) {
		synchronized (world) {
			World.Account a = world.account(account);
			a.bio = text;
			addEvent(a.id, 2, text);
		}
	}

	/** The account's friends (which = 0), pending requests to it (1) or black list (2). */
	Long[] relations(Long account, int which) {
		synchronized (world) {
			World.Account a = world.account(account);
			Vector v = a == null ? new Vector() : which == 0 ? a.friends : which == 1 ? a.requestsIn : a.ignored;
			Long[] out = new Long[v.size()];
			v.copyInto(out);
			return out;
		}
	}

	String[] mailbox(Long account) {
		synchronized (world) {
			Vector out = new Vector();
			for (int i = 0; i < world.messages.size(); i++) {
				World.Msg m = (World.Msg) world.messages.elementAt(i);
				if (m.to.equals(account) && !m.hiddenForTo)
					out.addElement(m.from + ": " + m.payload + (m.read ? " [read]" : ""));
			}
			String[] a = new String[out.size()];
			out.copyInto(a);
			return a;
		}
	}

	private boolean visible(World.Msg m, Long viewer) {
		return (viewer.equals(m.from) && !m.hiddenForFrom) || (viewer.equals(m.to) && !m.hiddenForTo);
	}

	/** Newest first. */
	private Vector messagesOf(World.Account me, int direction, Long peer) {
		Vector rows = new Vector();
		for (int i = world.messages.size() - 1; i >= 0; i--) {
			World.Msg m = (World.Msg) world.messages.elementAt(i);
			if (!visible(m, me.id))
				continue;
			boolean out = me.id.equals(m.from);
			if (direction == 1 && out || direction == 2 && !out)
				continue;
			if (peer != null && !peer.equals(out ? m.to : m.from))
				continue;
			rows.addElement(message(m, me.id));
		}
		return rows;
	}

	private Object[] messages(World.Account me, Object[] args) {
		boolean incoming = !(arg(args, 1) instanceof Boolean) || ((Boolean) args[1]).booleanValue();
		return page(messagesOf(me, incoming ? 1 : 2, null), arg(args, 0));
	}

	private Object[] history(World.Account me, Object[] args) {
		Long[] wnd = longs(arg(args, 0));
		Long peer = wnd.length > 2 ? wnd[2] : null;
		return page(messagesOf(me, 0, peer), wnd);
	}

	private void markRead(World.Account me, Long[] keys) {
		if (keys.length == 0)
			return;
		for (int i = 0; i < world.messages.size(); i++) {
			World.Msg m = (World.Msg) world.messages.elementAt(i);
			if (m.key.equals(keys[0]) && me.id.equals(m.to))
				m.read = true;
		}
	}

	private void cleanHistory(World.Account me, Object peer) {
		for (int i = 0; i < world.messages.size(); i++) {
			World.Msg m = (World.Msg) world.messages.elementAt(i);
			if (me.id.equals(m.from) && m.to.equals(peer))
				m.hiddenForFrom = true;
			if (me.id.equals(m.to) && m.from.equals(peer))
				m.hiddenForTo = true;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// friends

	private World.Notice addNotice(Long owner, Long user, int kind) {
		World.Notice n = new World.Notice();
		n.key = world.nextId();
		n.owner = owner;
		n.user = user;
		n.kind = kind;
		world.notices.addElement(n);
		server.push(owner, 110, new Object[] { notice(n) });
		return n;
	}

	private void addEvent(Long user, int kind, Object body) {
		World.Event e = new World.Event();
		e.kind = kind;
		e.user = user;
		e.body = body;
		world.events.addElement(e);
		World.Account a = world.account(user);
		if (a == null)
			return;
		server.push(user, 22, new Object[] { event(e) }); // the author too: a new photo's id reaches his own page
		for (int i = 0; i < a.friends.size(); i++)
			server.push((Long) a.friends.elementAt(i), 22, new Object[] { event(e) });
	}

	/** Request 15: asks for friendship, or accepts the other's request. */
	private Object[] friendship(World.Account me, Object otherId) {
		World.Account other = world.account(otherId);
		if (other == null || other.deleted)
			return new Object[] { L(10) };
		if (other.id.equals(me.id) || me.friends.contains(other.id))
			return new Object[] { L(0) };
		if (me.requestsIn.contains(other.id)) {
			me.requestsIn.removeElement(other.id);
			me.friends.addElement(other.id);
			other.friends.addElement(me.id);
			server.push(me.id, 35, new Object[] { user(other), Boolean.valueOf(server.isOnline(other.id)) });
			server.push(other.id, 35, new Object[] { user(me), Boolean.valueOf(server.isOnline(me.id)) });
			addNotice(other.id, me.id, 4);
			addEvent(me.id, 1, user(other));
			addEvent(other.id, 1, user(me));
		} else if (!other.requestsIn.contains(me.id) && !other.ignored.contains(me.id)) {
			other.requestsIn.addElement(me.id);
			addNotice(other.id, me.id, 0);
		}
		return new Object[] { L(0) };
	}

	private void reject(World.Account me, Object otherId) {
		me.requestsIn.removeElement(otherId);
	}

	/** Request 16: ends a friendship (both sides get push 34), or withdraws the user's unanswered request. */
	private Object[] unfriend(World.Account me, Object otherId) {
		World.Account other = world.account(otherId);
		if (other == null || other.deleted)
			return new Object[] { L(10) };
		other.requestsIn.removeElement(me.id);
		if (me.friends.removeElement(other.id)) {
			other.friends.removeElement(me.id);
			server.push(me.id, 34, new Object[] { other.id });
			server.push(other.id, 34, new Object[] { me.id });
		}
		return new Object[] { L(0) };
	}

	private Object[] friends(World.Account me, Object[] args) {
		Vector rows = new Vector();
		for (int i = 0; i < me.friends.size(); i++) {
			World.Account f = world.account(me.friends.elementAt(i));
			if (f != null && !f.deleted)
				rows.addElement(Rec.of(user(f), Boolean.valueOf(server.isOnline(f.id))));
		}
		Object[] p = page(rows, arg(args, 0));
		return new Object[] { p[0], L(rows.size()), p[1] };
	}

	/**
	 * Request 104: people the user might know (friends of friends, then the same city), flagged true (the client's
	 * queue 0), then the users the user asked for friendship and who have not answered, flagged false (queue 1).
	 */
	private Object[] fellows(World.Account me, Object[] args) {
		Vector ids = new Vector();
		for (int i = 0; i < me.friends.size(); i++) {
			World.Account f = world.account(me.friends.elementAt(i));
			if (f == null)
				continue;
			for (int j = 0; j < f.friends.size(); j++) {
				Object id = f.friends.elementAt(j);
				if (!id.equals(me.id) && !me.friends.contains(id) && !ids.contains(id))
					ids.addElement(id);
			}
		}
		for (Enumeration e = world.accounts.elements(); e.hasMoreElements();) {
			World.Account a = (World.Account) e.nextElement();
			if (!a.system && !a.id.equals(me.id) && !me.friends.contains(a.id) && !ids.contains(a.id) && me.city.length() > 0
					&& me.city.equalsIgnoreCase(a.city))
				ids.addElement(a.id);
		}
		Vector rows = new Vector();
		for (int i = 0; i < ids.size(); i++) {
			World.Account a = world.account(ids.elementAt(i));
			if (a != null && !a.deleted && !me.ignored.contains(a.id) && !me.dismissed.contains(a.id)
					&& !me.requestsIn.contains(a.id) && !a.requestsIn.contains(me.id))
				rows.addElement(Rec.of(user(a), Boolean.TRUE));
		}
		for (Enumeration e = world.accounts.elements(); e.hasMoreElements();) {
			World.Account a = (World.Account) e.nextElement();
			if (!a.deleted && a.requestsIn.contains(me.id))
				rows.addElement(Rec.of(user(a), Boolean.FALSE));
		}
		Object[] p = page(rows, arg(args, 0));
		return new Object[] { p[0], L(rows.size()), p[1] };
	}

	/** Request 105 [[Long[]{userId, code}]...]: where a friendship request came from (1, 2); 0 drops a suggestion. */
	private void friendshipSource(World.Account me, Object[] args) {
		Object[] pairs = arg(args, 0) instanceof Object[] ? (Object[]) args[0] : new Object[0];
		for (int i = 0; i < pairs.length; i++) {
			Long[] pair = longs(pairs[i]);
			if (pair.length > 1 && pair[1].longValue() == 0 && !me.dismissed.contains(pair[0]))
				me.dismissed.addElement(pair[0]);
		}
		StandInServer.log("friendship source " + show(args));
	}

	private Object[] notices(World.Account me, Object[] args) {
		Vector rows = new Vector();
		for (int i = world.notices.size() - 1; i >= 0; i--) {
			World.Notice n = (World.Notice) world.notices.elementAt(i);
			if (!n.owner.equals(me.id))
				continue;
			if (n.kind == 0 && !me.requestsIn.contains(n.user))
				continue;
			rows.addElement(notice(n));
		}
		return page(rows, arg(args, 0));
	}

	private void readNotice(World.Account me, Object key) {
		for (int i = 0; i < world.notices.size(); i++) {
			World.Notice n = (World.Notice) world.notices.elementAt(i);
			if (n.key.equals(key) && n.owner.equals(me.id))
				n.read = true;
		}
	}

	private Object[] ignore(World.Account me, Object otherId) {
		World.Account other = world.account(otherId);
		if (other == null || other.deleted)
			return new Object[] { L(10) };
		if (!me.ignored.contains(other.id))
			me.ignored.addElement(other.id);
		me.requestsIn.removeElement(other.id);
		return new Object[] { L(0) };
	}

	private Object[] blackList(World.Account me, Object[] args) {
		Vector rows = new Vector();
		for (int i = 0; i < me.ignored.size(); i++) {
			World.Account a = world.account(me.ignored.elementAt(i));
			if (a != null)
				rows.addElement(user(a));
		}
		return page(rows, arg(args, 0));
	}

	/** Request 51: user records by id; an unknown id is answered with error 404 (the client drops it). */
	private Object[] users(Conn c, Object[] args) {
		Long[] ids = longs(arg(args, 0));
		Vector rows = new Vector();
		for (int i = 0; i < ids.length; i++) {
			World.Account a = world.account(ids[i]);
			if (a != null)
				rows.addElement(user(a));
		}
		if (rows.isEmpty()) {
			c.error(L(51), c.currentRequest, 404);
			return null;
		}
		return new Object[] { new Boolean[] { Boolean.FALSE, Boolean.FALSE }, Rec.array(rows) };
	}

	// ---------------------------------------------------------------------------------------------
	// events, guests, profile

	private Object[] events(World.Account me, Object[] args) {
		int count = (int) num(arg(args, 0), 10);
		Long before = (Long) arg(args, 1);
		Vector rows = new Vector();
		for (int i = world.events.size() - 1; i >= 0 && rows.size() < count; i--) {
			World.Event e = (World.Event) world.events.elementAt(i);
			if (!me.friends.contains(e.user))
				continue;
			if (before != null && e.time >= before.longValue())
				continue;
			rows.addElement(event(e));
		}
		return new Object[] { new Boolean[] { Boolean.valueOf(before != null), Boolean.valueOf(rows.size() == count) },
				Rec.array(rows) };
	}

	private Object[] guests(World.Account me, Object[] args) {
		Vector rows = new Vector();
		for (int i = world.guests.size() - 1; i >= 0; i--) {
			World.Guest g = (World.Guest) world.guests.elementAt(i);
			if (g.owner.equals(me.id))
				rows.addElement(guest(g));
		}
		return page(rows, arg(args, 0));
	}

	/** Request 31: a profile; a visit to another user's profile makes a guest record (push 77 to the owner). */
	private Object[] profile(Conn c, World.Account me, Object userId) {
		World.Account a = world.account(userId);
		if (a == null) {
			c.error(L(31), c.currentRequest, 404);
			return null;
		}
		if (!a.id.equals(me.id) && !a.system) {
			World.Guest g = null;
			for (int i = 0; i < world.guests.size(); i++) {
				World.Guest x = (World.Guest) world.guests.elementAt(i);
				if (x.owner.equals(a.id) && x.guest.equals(me.id))
					g = x;
			}
			if (g != null)
				world.guests.removeElement(g);
			g = new World.Guest();
			g.owner = a.id;
			g.guest = me.id;
			world.guests.addElement(g);
			server.push(a.id, 77, new Object[] { L(1), new DataList[] { guest(g) } });
		}
		return new Object[] { user(a), new String[] { a.description, a.interests }, new Long[] { L(a.registered), L(0) },
				new Long[] { L(a.experience), L(a.votesFor), L(a.votesAgainst), L(a.relationship) },
				Boolean.valueOf(server.isOnline(a.id)) };
	}

	private Object[] saveProfile(World.Account me, Object[] args) {
		Long[] n = longs(arg(args, 0));
		String[] t = arg(args, 1) instanceof String[] ? (String[]) args[1] : new String[0];
		if (n.length < 4 || t.length < 6 || t[0].trim().length() == 0)
			return new Object[] { Boolean.FALSE };
		me.birth = new long[] { n[0].longValue(), n[1].longValue(), n[2].longValue() };
		me.relationship = n[3].longValue();
		me.nick = t[0];
		me.firstName = t[1];
		me.lastName = t[2];
		me.profileCity = t[3];
		me.description = t[4];
		me.interests = t[5];
		if (arg(args, 2) instanceof Boolean)
			me.male = ((Boolean) args[2]).booleanValue();
		return new Object[] { Boolean.TRUE };
	}

	private Object[] ownPhoto(World.Account me, Object[] args) {
		Long[] n = longs(arg(args, 0));
		byte[] chunk = arg(args, 1) instanceof byte[] ? (byte[]) args[1] : null;
		if (!me.photoAllowed || n.length < 2 || chunk == null || n[1].longValue() < 1 || n[0].longValue() >= n[1].longValue())
			return new Object[] { L(1) };
		int index = (int) n[0].longValue();
		Long slot = L(0);
		World.Upload u = (World.Upload) me.uploads.get(slot);
		if (index == 0 || u == null || u.count != n[1].longValue())
			me.uploads.put(slot, u = new World.Upload((int) n[1].longValue(), null));
		u.chunks[index] = chunk;
		if (u.complete()) {
			me.uploads.remove(slot);
			Long photoId = world.nextId();
			world.photos.put(photoId, u.bytes());
			me.photoId = photoId.longValue();
			addEvent(me.id, 4, photoId);
			StandInServer.log("photo " + photoId + " of " + me.id + " stored");
		}
		return new Object[] { L(0) };
	}

	private Object[] photoMessage(World.Account me, Object[] args) {
		Long[] n = longs(arg(args, 0));
		Long token = (Long) arg(args, 1);
		byte[] chunk = arg(args, 2) instanceof byte[] ? (byte[]) args[2] : null;
		if (n.length < 3 || chunk == null || n[2].longValue() < 1 || n[1].longValue() >= n[2].longValue())
			return new Object[] { L(10), token };
		World.Account to = world.account(n[0]);
		if (to == null || to.deleted)
			return new Object[] { L(5), token };
		if (to.system)
			return new Object[] { L(7), token };
		if (to.ignored.contains(me.id))
			return new Object[] { L(6), token };
		World.Upload u = token == null ? null : (World.Upload) me.uploads.get(token);
		if (u == null) {
			if (n[1].longValue() != 0)
				return new Object[] { L(9), token };
			token = world.nextId();
			u = new World.Upload((int) n[2].longValue(), to.id);
			me.uploads.put(token, u);
		}
		u.chunks[(int) n[1].longValue()] = chunk;
		if (u.complete()) {
			me.uploads.remove(token);
			Long photoId = world.nextId();
			byte[] bytes = u.bytes();
			world.photos.put(photoId, bytes);
			int[] size = Resources.imageSize(bytes);
			Rec payload = Rec.of(new Long[] { photoId, L(size[0]), L(size[1]) }, Boolean.TRUE);
			World.Msg m = deliver(me, to, 5, payload);
			server.push(me.id, 137, new Object[] { L(3), null, message(m, me.id) });
		}
		return new Object[] { L(0), token };
	}

	// ---------------------------------------------------------------------------------------------
	// rating, gifts, stickers, payments

	private Object[] rating(World.Account me) {
		Vector all = new Vector();
		for (Enumeration e = world.accounts.elements(); e.hasMoreElements();) {
			World.Account a = (World.Account) e.nextElement();
			if (!a.system && !a.deleted)
				all.addElement(a);
		}
		// sort by rating, highest first
		for (int i = 1; i < all.size(); i++)
			for (int j = i; j > 0 && ((World.Account) all.elementAt(j)).rating() > ((World.Account) all.elementAt(j - 1)).rating(); j--) {
				Object x = all.elementAt(j);
				all.setElementAt(all.elementAt(j - 1), j);
				all.setElementAt(x, j - 1);
			}
		int position = all.indexOf(me) + 1;
		// row 0: the leader, shown apart under "Top" (CommandTask case 26); rows 1..: the leaders by place, each
		// [user, rating points]; then Long[]{my points, my place}
		Vector rows = new Vector();
		rows.addElement(all.isEmpty() ? Rec.of(new Object[0]) : Rec.of(user((World.Account) all.elementAt(0)), L(((World.Account) all.elementAt(0)).rating())));
		for (int i = 0; i < all.size() && i < 20; i++) {
			World.Account a = (World.Account) all.elementAt(i);
			rows.addElement(Rec.of(user(a), L(a.rating())));
		}
		return new Object[] { new Boolean[] { Boolean.FALSE, Boolean.FALSE }, Rec.array(rows), new Long[] { L(me.rating()), L(position) } };
	}

	private Object[] categories(Object[] args) {
		Vector ids = new Vector();
		for (int i = 0; i < world.categoryIds.size(); i++)
			ids.addElement(world.categoryIds.elementAt(i));
		return new Object[] { new Boolean[] { Boolean.FALSE, Boolean.FALSE }, window(ids, arg(args, 0)) };
	}

	private Object[] gifts(Object[] args) {
		Long[] ids = (Long[]) world.categories.get(arg(args, 1));
		Vector v = new Vector();
		for (int i = 0; ids != null && i < ids.length; i++)
			v.addElement(ids[i]);
		return new Object[] { new Boolean[] { Boolean.FALSE, Boolean.FALSE }, window(v, arg(args, 0)) };
	}

	private static Long[] window(Vector ids, Object wnd) {
		Long[] n = longs(wnd);
		int count = n.length > 0 ? (int) n[0].longValue() : ids.size();
		int offset = n.length > 1 ? (int) n[1].longValue() : 0;
		Vector part = new Vector();
		for (int i = offset; i < ids.size() && part.size() < count; i++)
			part.addElement(ids.elementAt(i));
		Long[] out = new Long[part.size()];
		part.copyInto(out);
		return out;
	}

	private Object[] presents(Object[] args) {
		Object userId = arg(args, 1);
		Vector rows = new Vector();
		for (int i = world.presents.size() - 1; i >= 0; i--) {
			World.Present p = (World.Present) world.presents.elementAt(i);
			if (p.to.equals(userId))
				rows.addElement(present(p));
		}
		Object[] p = page(rows, arg(args, 0));
		return new Object[] { p[0], L(rows.size()), p[1] };
	}

	private Object[] packs(World.Account me, Object[] args) {
		Vector rows = new Vector();
		for (int i = 0; i < world.packs.size(); i++) {
			World.Pack p = (World.Pack) world.packs.elementAt(i);
			boolean active = p.free || me.packs.contains(p.id);
			// packId, product (cover image) id, sticker count, price, expiry after activation, current expiry
			rows.addElement(Rec.of(new Long[] { p.id, p.id, L(p.stickers.size()), L(p.price), L(p.startsAt), L(p.expiresAt) },
					new Boolean[] { Boolean.valueOf(p.free), Boolean.valueOf(active) }));
		}
		return page(rows, arg(args, 0));
	}

	private Object[] stickers(Object[] args) {
		World.Pack p = world.pack((Long) arg(args, 1));
		Vector v = p == null ? new Vector() : p.stickers;
		return new Object[] { new Boolean[] { Boolean.FALSE, Boolean.FALSE }, window(v, arg(args, 0)) };
	}

	private Object[] sendSticker(World.Account me, Long[] n) {
		if (n.length < 2)
			return new Object[] { L(0), L(2) };
		World.Account to = world.account(n[0]);
		if (to == null || to.deleted)
			return new Object[] { L(0), L(10) };
		World.Pack p = world.packOf(n[1]);
		if (p == null)
			return new Object[] { L(0), L(2) };
		if (!p.free && !me.packs.contains(p.id))
			return new Object[] { L(0), L(4) };
		if (to.ignored.contains(me.id))
			return new Object[] { L(0), L(1) };
		World.Msg m = deliver(me, to, 4, n[1]);
		return new Object[] { m.key, L(0) };
	}

	private Object[] vote(Conn c, World.Account me, Object[] args) {
		// [Long[]{userId, 1|2}, Long clientTime|null] (DialogHelper.showPayVotePrompt)
		Long target = null;
		Boolean up = null;
		Long time = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Long && target == null)
				target = (Long) args[i];
			else if (args[i] instanceof Long)
				time = (Long) args[i];
			else if (args[i] instanceof Boolean)
				up = (Boolean) args[i];
			else if (args[i] instanceof Long[] && ((Long[]) args[i]).length > 0) {
				// DialogHelper's vote prompt: [Long[]{userId, 1 = for | 2 = against}, Long clientTime|null]
				target = ((Long[]) args[i])[0];
				if (((Long[]) args[i]).length > 1)
					up = Boolean.valueOf(((Long[]) args[i])[1].longValue() == 1);
			}
		}
		return paid(c, me, 54, "e", new Object[] { target, up == null ? Boolean.TRUE : up }, time);
	}

	private Object[] services() {
		Object[] out = new Object[SERVICES.length];
		for (int i = 0; i < SERVICES.length; i++)
			out[i] = SERVICES[i].clone();
		return new Object[] { out };
	}

	/**
	 * A purchase: paid from the coin wallet when clientTime is null, otherwise by premium SMS, which stays
	 * pending (status 1) until confirmPayment. Reply layout [status, balance, msgKey|packId, clientTime].
	 */
	private Object[] paid(Conn c, World.Account me, int cid, String kind, Object[] args, Long clientTime) {
		if (clientTime != null) {
			World.Payment p = new World.Payment();
			p.account = me.id;
			p.cid = cid;
			p.args = args;
			p.clientTime = clientTime;
			world.payments.addElement(p);
			StandInServer.log("payment " + cid + " of " + me.id + " waits for the SMS (client time " + clientTime + ")");
			return new Object[] { L(1), L(me.balance), null, clientTime };
		}
		int price = price(kind);
		if (me.balance < price)
			return new Object[] { L(2), L(me.balance), null, null };
		Object[] done = perform(me, cid, args, null);
		if (((Long) done[0]).longValue() == 0)
			me.balance -= price;
		done[1] = L(me.balance);
		return done;
	}

	/** Does the paid work; returns the payment layout with status and key (balance filled in by the caller). */
	private Object[] perform(World.Account me, int cid, Object[] args, Long clientTime) {
		switch (cid) {
			case 54: {
				World.Account to = world.account(arg(args, 0));
				if (to == null || to.deleted)
					return new Object[] { L(10), null, null, clientTime };
				boolean up = ((Boolean) args[1]).booleanValue();
				if (up)
					to.votesFor++;
				else
					to.votesAgainst++;
				World.Msg m = deliver(me, to, up ? 1 : 2, null);
				return new Object[] { L(0), null, m.key, clientTime };
			}
			case 55: {
				String[] t = arg(args, 0) instanceof String[] ? (String[]) args[0] : new String[0];
				if (t.length < 2 || me.mutedUntil > System.currentTimeMillis())
					return new Object[] { L(2), null, null, clientTime };
				World.Comment cm = new World.Comment();
				cm.id = world.nextId();
				cm.user = me.id;
				cm.room = t[0];
				cm.text = t[1].length() > 140 ? t[1].substring(0, 140) : t[1];
				world.room(cm.room).addElement(cm);
				server.pushRoom(cm.room, me.id, 29, new Object[] { comment(cm), cm.room });
				return new Object[] { L(0), null, null, clientTime };
			}
			case 56:
				me.boughtRating += RATING_BUY;
				return new Object[] { L(0), null, null, clientTime };
			case 57: {
				Long[] n = longs(arg(args, 0));
				World.Account to = n.length > 0 ? world.account(n[0]) : null;
				if (to == null || to.deleted)
					return new Object[] { L(10), null, null, clientTime };
				if (n.length < 2 || !world.giftExists(n[1]))
					return new Object[] { L(2), null, null, clientTime };
				String text = arg(args, 1) instanceof String ? (String) args[1] : "";
				World.Present p = new World.Present();
				p.id = world.nextId();
				p.giftId = n[1];
				p.from = me.id;
				p.to = to.id;
				p.text = text;
				world.presents.addElement(p);
				World.Msg m = deliver(me, to, 3, Rec.of(n[1], text));
				return new Object[] { L(0), null, m.key, clientTime };
			}
			case 129: {
				World.Pack p = world.pack((Long) arg(args, 0));
				if (p == null)
					return new Object[] { L(2), null, null };
				if (p.free || me.packs.contains(p.id))
					return new Object[] { L(3), null, p.id };
				me.packs.addElement(p.id);
				return new Object[] { L(0), null, p.id };
			}
			default:
				return new Object[] { L(2), null, null, clientTime };
		}
	}

	boolean confirmPayment(Long account, Long clientTime) {
		synchronized (world) {
			for (int i = 0; i < world.payments.size(); i++) {
				World.Payment p = (World.Payment) world.payments.elementAt(i);
				if (p.account.equals(account) && (clientTime == null || clientTime.equals(p.clientTime))) {
					world.payments.removeElementAt(i);
					World.Account a = world.account(account);
					if (a == null)
						return false;
					Object[] done = perform(a, p.cid, p.args, p.clientTime);
					done[1] = L(a.balance);
					server.push(a.id, p.cid, done);
					StandInServer.log("payment " + p.cid + " of " + a.id + " confirmed");
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A premium SMS for a service without a pending request arrived: "7"/"8" buy coins (push 86), "b" unblocks
	 * the own photo (push 73), "4" buys rating (push 56); for other kinds the oldest pending payment of that
	 * kind is completed.
	 */
	boolean confirmSms(Long account, String kind) {
		synchronized (world) {
			World.Account a = world.account(account);
			if (a == null || a.deleted)
				return false;
			if (kind.equals("7") || kind.equals("8")) {
				a.balance += price(kind);
				server.push(a.id, 86, new Object[] { L(0), L(a.balance), null, null });
				StandInServer.log(price(kind) + " coins bought by " + a.id);
				return true;
			}
			if (kind.equals("b")) {
				a.photoAllowed = true;
				server.push(a.id, 73, new Object[] { Boolean.TRUE });
				return true;
			}
			if (kind.equals("4")) {
				Object[] done = perform(a, 56, new Object[0], null);
				done[1] = L(a.balance);
				server.push(a.id, 56, done);
				return true;
			}
			int cid = kind.equals("e") ? 54 : kind.equals("c") ? 57 : kind.equals("f") ? 129 : 55;
			for (int i = 0; i < world.payments.size(); i++) {
				World.Payment p = (World.Payment) world.payments.elementAt(i);
				if (p.account.equals(account) && p.cid == cid)
					return confirmPayment(account, p.clientTime);
			}
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// live chat, complaints, ads, settings, invitations

	private Object[] liveChat(Conn c, Object[] args) {
		int count = (int) num(arg(args, 0), 10);
		String room = arg(args, 1) instanceof String ? (String) args[1] : "";
		if (!c.rooms.contains(room))
			c.rooms.addElement(room);
		Long before = (Long) arg(args, 2);
		Vector all = world.room(room);
		Vector rows = new Vector();
		boolean more = false;
		for (int i = all.size() - 1; i >= 0; i--) {
			World.Comment cm = (World.Comment) all.elementAt(i);
			if (before != null && cm.id.longValue() >= before.longValue())
				continue;
			if (rows.size() == count) {
				more = true;
				break;
			}
			rows.addElement(comment(cm));
		}
		return new Object[] { new Boolean[] { Boolean.valueOf(before != null), Boolean.valueOf(more) }, Rec.array(rows) };
	}

	private void complain(String what) {
		world.complaints.addElement(what);
		StandInServer.log("complaint: " + what);
	}

	/** Three users complaining about a photo block it: it is removed and uploads are refused (push 73). */
	private void complainPhoto(World.Account me, Long[] n) {
		World.Account a = n.length > 0 ? world.account(n[0]) : null;
		if (a == null || a.photoId == 0 || n.length > 1 && n[1].longValue() != a.photoId)
			return;
		complain("photo " + a.photoId + " of " + a.id + " by " + me.id);
		Vector by = a.photoComplaints;
		if (!by.contains(me.id))
			by.addElement(me.id);
		if (by.size() >= 3) {
			world.photos.remove(L(a.photoId));
			a.photoId = 0;
			a.photoAllowed = false;
			by.removeAllElements();
			server.push(a.id, 73, new Object[] { Boolean.FALSE });
		}
	}

	private void complainComment(World.Account me, Object id) {
		for (Enumeration e = world.rooms.elements(); e.hasMoreElements();) {
			Vector room = (Vector) e.nextElement();
			for (int i = 0; i < room.size(); i++) {
				World.Comment cm = (World.Comment) room.elementAt(i);
				if (!cm.id.equals(id))
					continue;
				if (!cm.complaints.contains(me.id))
					cm.complaints.addElement(me.id);
				complain("live chat message " + id + " by " + me.id);
				if (cm.complaints.size() >= 3) {
					room.removeElementAt(i);
					server.pushRoom(cm.room, null, 43, new Object[] { cm.id });
					World.Account author = world.account(cm.user);
					if (author != null) {
						author.mutedUntil = System.currentTimeMillis() + 60 * 60000L;
						server.push(author.id, 72, new Object[] { L(60) });
					}
				}
				return;
			}
		}
	}

	private Object[] ads(Object[] args) {
		Vector rows = new Vector();
		for (int i = 0; i < world.ads.size(); i++) {
			World.Ad a = (World.Ad) world.ads.elementAt(i);
			rows.addElement(Rec.of(a.id, new String[] { a.text, a.text2, a.label }));
		}
		return page(rows, arg(args, 0));
	}

	private Object[] settings(World.Account me, Object[] args) {
		Long[] ids = longs(arg(args, 0));
		Vector keys = new Vector();
		Vector values = new Vector();
		for (int i = 0; i < ids.length; i++) {
			String v = (String) me.settings.get(ids[i]);
			if (v != null) {
				keys.addElement(ids[i]);
				values.addElement(v);
			}
		}
		Long[] k = new Long[keys.size()];
		keys.copyInto(k);
		String[] v = new String[values.size()];
		values.copyInto(v);
		return new Object[] { k, v };
	}

	private void invited(World.Account me, String phone, Object demo) {
		if (phone == null)
			return;
		StandInServer.log("invitation of +" + World.digits(phone) + " by " + me.id + (Boolean.TRUE.equals(demo) ? " (demo, no SMS)" : ""));
		if (!Boolean.TRUE.equals(demo) && world.byPhone(phone) == null)
			world.invitations.put(World.digits(phone), me.id);
	}

	// ---------------------------------------------------------------------------------------------
	// Bluetooth devices

	/** Request 4 (sender BluetoothDiscovery): [String[]{address, name, kind}], a device seen by the user; kind is not used. */
	private Object[] sighting(World.Account me, Object[] args) {
		String address = null;
		String name = "";
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String[] && ((String[]) args[i]).length > 0) {
				String[] t = (String[]) args[i];
				address = t[0];
				if (t.length > 1)
					name = t[1];
			} else if (args[i] instanceof String) {
				if (address == null)
					address = (String) args[i];
				else
					name = (String) args[i];
			}
		}
		if (address == null)
			return null;
		World.Device d = world.device(address, true);
		if (name.length() > 0)
			d.title = name;
		d.lastSeen = World.now();
		World.Meeting m = new World.Meeting();
		m.id = world.nextId();
		m.user = me.id;
		d.meetings.addElement(m);
		World.Device mine = world.deviceOf(me);
		World.Account owner = world.account(d.owner);
		if (owner != null && mine != null && !owner.id.equals(me.id))
			server.push(owner.id, 21, new Object[] { mine.name });
		return new Object[] { device(d) };
	}

	private Object[] devices(World.Account me, Object[] args) {
		Vector rows = new Vector();
		for (Enumeration e = world.devices.elements(); e.hasMoreElements();) {
			World.Device d = (World.Device) e.nextElement();
			for (int i = 0; i < d.meetings.size(); i++)
				if (((World.Meeting) d.meetings.elementAt(i)).user.equals(me.id)) {
					rows.addElement(device(d));
					break;
				}
		}
		return page(rows, arg(args, 0));
	}

	private Object[] meetings(World.Account me, Object[] args) {
		String name = arg(args, 1) instanceof String ? (String) args[1] : "";
		World.Device d = world.device(name, false);
		Vector rows = new Vector();
		Long[] wnd = longs(arg(args, 0));
		boolean first = wnd.length < 2 || wnd[1].longValue() == 0;
		World.Account owner = d == null ? null : world.account(d.owner);
		if (d != null)
			for (int i = d.meetings.size() - 1; i >= 0; i--) {
				World.Meeting m = (World.Meeting) d.meetings.elementAt(i);
				World.Account a = world.account(m.user);
				if (a != null)
					rows.addElement(Rec.of(user(a), a.bio, L(m.time))); // MeetingsScreen shows it as the meeting's time
			}
		Object[] p = page(rows, wnd);
		if (first) {
			// the first entry of the first page is the header: the device's owner (or the asking user)
			World.Account head = owner != null ? owner : me;
			DataList[] list = (DataList[]) p[1];
			DataList[] withHead = new DataList[list.length + 1];
			withHead[0] = Rec.of(user(head), head.bio, L(d == null ? World.now() : d.lastSeen));
			System.arraycopy(list, 0, withHead, 1, list.length);
			p[1] = withHead;
		}
		return p;
	}

	private void writeNote(World.Account me, Object a) {
		String[] t = a instanceof String[] ? (String[]) a : new String[0];
		if (t.length < 2)
			return;
		World.Note n = new World.Note();
		n.user = me.id;
		n.text = t[1];
		world.device(t[0], true).notes.addElement(n);
	}

	private Object[] notes(Object[] args) {
		String name = arg(args, 1) instanceof String ? (String) args[1] : "";
		World.Device d = world.device(name, false);
		Vector rows = new Vector();
		if (d != null)
			for (int i = d.notes.size() - 1; i >= 0; i--) {
				World.Note n = (World.Note) d.notes.elementAt(i);
				World.Account a = world.account(n.user);
				if (a != null)
					rows.addElement(Rec.of(user(a), n.text));
			}
		return page(rows, arg(args, 0));
	}
}
