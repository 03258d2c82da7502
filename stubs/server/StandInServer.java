// Stand-in for the application's server (not part of the MIDlet): speaks the MIDlet's protocol on
// 127.0.0.1:9080 (channel 0, commands and pushes) and on a second port (channel 1, resources; 9081 by default)
// that the channel-0 handshake reply announces. Framing, handshake and frame layout are the MIDlet's (PacketConnection,
// Connection2; see Conn); the bodies use the MIDlet's own codec (unnamed.ObjectArrayCodec).
//
// Run: java -cp target/stubs-classes:target/classes:<microemulator jar> server.StandInServer [port [resourcePort]]
// (system properties standin.port, standin.resourcePort, standin.country,
// standin.account = a phone registered at start, standin.city = their city, standin.languages = the "languages" config, e.g. "en:English,de:Deutsch";
// standin.latestVersion = the newest MIDlet version, standin.criticalUpdate = "true" when it must be installed).
// Port 0 picks free ports (getPort/getResourcePort tell them), which suits tests that start it in-process.
//
// Channel 0 answers requests 1 register, 2 login, 3 exit (closes), 13 re-login and, once logged in,
// 4 8 10 12 15 16 17 23 26 27 31 32 33 36 37 40 41 42 44 45 46 51 54 55 56 57 60 62 72 73 74 75 76 77 78 81 84
// 97 99 104 105 106 107 108 111 112 113 122 123 126 127 128 129 135 137 140 (see Requests). It pushes 9 18 21
// 22 29 34 35 43 53 54..57 72 73 77 86 110 129 137 to the accounts concerned. Unknown ids, and the statistics
// (150), are logged and not answered. Premium-SMS purchases stay pending until confirmPayment/confirmSms.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import unnamed.PacketCodec;
import unnamed.PacketCodecFactory;

public final class StandInServer {
	/**
	 * Connection2.LOCAL_ID: the cid of control frames (sub-commands 0 ping, 7 country, 8 system user id, 238 error
	 * reply). No application command uses 0, and the client's keep-alive [pingCommand, reqId, 0, now] reads as a
	 * control ping when pingCommand == LOCAL_ID.
	 */
	public static final Long LOCAL_ID = new Long(0L);
	/** Connection2.pingCommand: the cid of the client's keep-alive frames. */
	public static final Long PING_ID = LOCAL_ID;
	/** Cipher type announced in the handshake: 0 = none. */
	static final long CIPHER = 0L;

	public static final int DEFAULT_PORT = 9080;

	/** The configuration pushed with control sub-command 2 (key, value, key, value...) and its version. */
	static final long CONFIG_VERSION = 3;
	static final String[] CONFIG = { "connection.timeout", "80000", "primary.timeout", "60000", "resource.timeout", "30000",
			"advertising.count", "2", "payment-info.activated", "true", "demo-version", "false", "log.dump", "false",
			"delete-profile.enabled", "true", // EditProfileScreen offers button 593 (request 140)
			// the coins an invitation earns when the friend joins (RewardBadge shows "+n"; push 53 adds them)
			"invitation.reward", String.valueOf(Requests.INVITE_REWARD),
			// with "true" a newer version (standin.latestVersion) must be installed: the start stops at question 420
			"critical-update", System.getProperty("standin.criticalUpdate", "false"),
			// the selectable languages ("code:Name,..."): MainMidlet lists them at the first start, the settings too
			"languages", System.getProperty("standin.languages", "en:English") };

	final World world = new World();
	final Requests requests;
	final Resources resources;
	private final int port;
	private final int resourcePort;
	private ServerSocket primary;
	private ServerSocket secondary;
	private final Vector connections = new Vector();
	private volatile boolean running;
	private long nextSession = 1;
	String country = System.getProperty("standin.country", "US");

	public StandInServer(int port, int resourcePort) {
		this.port = port;
		this.resourcePort = resourcePort;
		this.requests = new Requests(this);
		this.resources = new Resources(this);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("standin.port", DEFAULT_PORT).intValue();
		int resPort = Integer.getInteger("standin.resourcePort", port + 1).intValue();
		if (args.length > 0)
			port = Integer.parseInt(args[0]);
		if (args.length > 1)
			resPort = Integer.parseInt(args[1]);
		StandInServer server = new StandInServer(port, resPort);
		String account = System.getProperty("standin.account"); // a phone registered at start (password in the log)
		for (int i = 0; account != null && i < account.split(",").length; i++) // several: "+1555...,+1555..."
			server.register(account.split(",")[i], i == 0 ? "Tester" : "Tester" + (i + 1), System.getProperty("standin.city", ""));
		server.start();
		log("stand-in server on 127.0.0.1:" + server.getPort() + " (resources on " + server.getResourcePort() + ")");
	}

	public synchronized void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		primary = new ServerSocket(port, 50, local);
		secondary = new ServerSocket(resourcePort, 50, local);
		running = true;
		startAcceptor(primary, 0);
		startAcceptor(secondary, 1);
	}

	public int getPort() {
		return primary.getLocalPort();
	}

	public int getResourcePort() {
		return secondary.getLocalPort();
	}

	public synchronized void stop() {
		running = false;
		try {
			primary.close();
		} catch (IOException e) {
		}
		try {
			secondary.close();
		} catch (IOException e) {
		}
		Vector copy = connections();
		for (int i = 0; i < copy.size(); i++)
			((Conn) copy.elementAt(i)).close();
	}

	private void startAcceptor(final ServerSocket socket, final int channel) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						Socket s = socket.accept();
						s.setTcpNoDelay(true);
						Conn c = new Conn(StandInServer.this, s, channel);
						synchronized (connections) {
							connections.addElement(c);
						}
						Thread w = new Thread(c, "standin-ch" + channel);
						w.setDaemon(true);
						w.start();
					} catch (IOException e) {
						if (running)
							log("accept failed: " + e);
					}
				}
			}
		}, "standin-accept-" + channel);
		t.start();
	}

	synchronized long nextSessionId() {
		return nextSession++;
	}

	static PacketCodec codec() {
		return PacketCodecFactory.getInstance().createCodec();
	}

	/** The channel-0 handshake reply: [Long session, byte[6] resource endpoint, Long cipher, byte[] key]. */
	Object[] handshakeReply(long session) {
		int p = getResourcePort();
		byte[] endpoint = new byte[] { 127, 0, 0, 1, (byte) (p >> 8), (byte) p };
		return new Object[] { new Long(session), endpoint, new Long(CIPHER), new byte[0] };
	}

	void closed(Conn c) {
		synchronized (connections) {
			connections.removeElement(c);
		}
		if (c.channel == 0 && c.account != null)
			requests.loggedOut(c);
	}

	Vector connections() {
		synchronized (connections) {
			return (Vector) connections.clone();
		}
	}

	/** Channel-0 connections of the account that completed a login. */
	Vector sessionsOf(Long account) {
		Vector out = new Vector();
		Vector all = connections();
		for (int i = 0; i < all.size(); i++) {
			Conn c = (Conn) all.elementAt(i);
			if (c.channel == 0 && c.account != null && c.account.equals(account))
				out.addElement(c);
		}
		return out;
	}

	/** Whether the account has a logged-in session (the support account always counts as online). */
	public boolean isOnline(Long account) {
		return account != null && (account.equals(world.system.id) || !sessionsOf(account).isEmpty());
	}

	/** Sends the push [pushId, null, payload...] to every session of the account; returns whether one was online. */
	boolean push(Long account, int pushId, Object[] payload) {
		Vector s = sessionsOf(account);
		for (int i = 0; i < s.size(); i++)
			((Conn) s.elementAt(i)).push(pushId, payload);
		return !s.isEmpty();
	}

	/** Sends a push to the logged-in sessions that read the live-chat room, and to the author's sessions. */
	void pushRoom(String room, Long author, int pushId, Object[] payload) {
		Vector all = connections();
		for (int i = 0; i < all.size(); i++) {
			Conn c = (Conn) all.elementAt(i);
			if (c.channel == 0 && c.account != null && (c.rooms.contains(room) || c.account.equals(author)))
				c.push(pushId, payload);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Operations that only a test (or an operator) calls: the server never confirms an SMS payment by itself.

	/** Confirms the pending premium-SMS purchase of the account sent with the given client time. */
	public boolean confirmPayment(Long account, Long clientTime) {
		return requests.confirmPayment(account, clientTime);
	}

	/**
	 * Confirms a premium SMS of the account for a service kind: "7"/"8" coins, "b" photo unblock, "4" rating;
	 * "e", "c", "f" and live-chat kinds complete the oldest pending purchase of that kind.
	 */
	public boolean confirmSms(Long account, String kind) {
		return requests.confirmSms(account, kind);
	}

	/**
	 * Gives a paid service (request 60) another SMS number, e.g. one above the client's "paid-service.unavailable-code"
	 * for a service this operator does not sell; for the logins after the call.
	 */
	public void setSmsNumber(String kind, String number) {
		for (int i = 0; i < Requests.SERVICES.length; i++)
			if (Requests.SERVICES[i][0].equals(kind))
				Requests.SERVICES[i][2] = number;
	}

	/** Registers an account as request 1 does (name only); returns its password (also "sent by SMS"), or null. */
	public String register(String phone, String nick) {
		synchronized (world) {
			requests.register(new Object[] { new String[] { phone, nick } });
		}
		return passwordOf(phone);
	}

	/** The account's phone has this Bluetooth device (as its login 2 would say): others who meet it meet the account. */
	public void ownDevice(Long account, String name, String address) {
		synchronized (world) {
			requests.ownDevice(world.account(account), name, address);
		}
	}

	/** Who met the Bluetooth device (request 4), one id per meeting, oldest first. */
	public Long[] meetingsOf(String address) {
		synchronized (world) {
			World.Device d = world.device(address, false);
			Long[] out = new Long[d == null ? 0 : d.meetings.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = ((World.Meeting) d.meetings.elementAt(i)).user;
			return out;
		}
	}

	/** The notes left on the Bluetooth device (request 75), oldest first: "userId: text". */
	public String[] notesOf(String address) {
		synchronized (world) {
			World.Device d = world.device(address, false);
			String[] out = new String[d == null ? 0 : d.notes.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = ((World.Note) d.notes.elementAt(i)).user + ": " + ((World.Note) d.notes.elementAt(i)).text;
			return out;
		}
	}

	/** Registers an account in a city (people of one city are suggested to each other, 104); its password. */
	public String register(String phone, String nick, String city) {
		synchronized (world) {
			requests.register(new Object[] { new String[] { phone, nick, city, "en", country } });
		}
		return passwordOf(phone);
	}

	/** The account sets its status text: its friends get the event (push 22, kind 2). */
	public void setStatus(Long account, String text) {
		requests.setStatus(account, text);
	}

	/** Generates and "sends by SMS" (prints) a new password for the phone; returns it, or null. */
	public String resetPassword(String phone) {
		return requests.resetPassword(phone);
	}

	/** The password of the account registered with the phone (what the SMS carried), or null. */
	public String passwordOf(String phone) {
		synchronized (world) {
			World.Account a = world.byPhone(phone);
			return a == null ? null : a.password;
		}
	}

	/** Whether request 2 with this phone and password (the client's proof of it) would log in. */
	public boolean acceptsLogin(String phone, String password) {
		synchronized (world) {
			World.Account a = world.byPhone(phone);
			return a != null && !a.deleted && Passwords.proves(a, phone, unnamed.Config.hashPassword(phone, password));
		}
	}

	/** A setting the server keeps for the account (none comes from the client); request 81 returns it. */
	public void putSetting(Long account, Long key, String value) {
		synchronized (world) {
			world.account(account).settings.put(key, value);
		}
	}

	/** Breaks the account's channel-0 connections (a reset, as a network failure gives); returns how many there were. */
	public int dropConnection(Long account) {
		Vector s = sessionsOf(account);
		for (int i = 0; i < s.size(); i++) {
			try {
				((Conn) s.elementAt(i)).socket.setSoLinger(true, 0);
			} catch (IOException e) {
			}
			((Conn) s.elementAt(i)).close();
		}
		log("connections of " + account + " broken: " + s.size());
		return s.size();
	}

	/** Whether the account said goodbye with request 3 (exit) since the server started. */
	public boolean exited(Long account) {
		return requests.exited.contains(account);
	}

	/** The coin balance of the account, or -1. */
	public int balanceOf(Long account) {
		synchronized (world) {
			World.Account a = world.account(account);
			return a == null ? -1 : a.balance;
		}
	}

	/** The account's bought sticker pack runs out on the server (its term ended): its next sticker answers 4. */
	public boolean expirePack(Long account, Long pack) {
		synchronized (world) {
			World.Account a = world.account(account);
			return a != null && a.packs.removeElement(pack);
		}
	}

	/** Number of premium-SMS purchases of the account that wait for confirmation. */
	public int pendingPayments(Long account) {
		synchronized (world) {
			int n = 0;
			for (int i = 0; i < world.payments.size(); i++)
				if (((World.Payment) world.payments.elementAt(i)).account.equals(account))
					n++;
			return n;
		}
	}

	/** The gifts the account has received (request 57), oldest first: "fromId: giftId text". */
	public String[] giftsOf(Long account) {
		synchronized (world) {
			Vector out = new Vector();
			for (int i = 0; i < world.presents.size(); i++) {
				World.Present p = (World.Present) world.presents.elementAt(i);
				if (p.to.equals(account))
					out.addElement(p.from + ": " + p.giftId + " " + p.text);
			}
			String[] a = new String[out.size()];
			out.copyInto(a);
			return a;
		}
	}

	/** The account's profile as request 32 saved it: nick, city, votes for and against; null if unknown or deleted. */
	public String[] profileOf(Long account) {
		synchronized (world) {
			World.Account a = world.account(account);
			return a == null || a.deleted ? null
					: new String[] { a.nick, a.profileCity, String.valueOf(a.votesFor), String.valueOf(a.votesAgainst) };
		}
	}

	/** The bytes of the account's own photo (request 62), or null while it has none. */
	public byte[] photoOf(Long account) {
		synchronized (world) {
			World.Account a = world.account(account);
			return a == null || a.photoId == 0 ? null : (byte[]) world.photos.get(new Long(a.photoId));
		}
	}

	/** The photo of the newest photo message (request 137) sent to the account, or null. */
	public byte[] lastPhotoMessage(Long to) {
		synchronized (world) {
			for (int i = world.messages.size() - 1; i >= 0; i--) {
				World.Msg m = (World.Msg) world.messages.elementAt(i);
				if (m.to.equals(to) && m.kind == 5)
					return (byte[]) world.photos.get(((Long[]) ((Rec) m.payload).getValues()[0])[0]);
			}
			return null;
		}
	}

	/** What users complained about (requests 74 and 84), oldest first. */
	public String[] complaints() {
		synchronized (world) {
			String[] out = new String[world.complaints.size()];
			world.complaints.copyInto(out);
			return out;
		}
	}

	/** Id of the support account (sent to the client with control sub-command 8). */
	public Long supportAccount() {
		return world.system.id;
	}

	/** A message from the support account to the account (pushed with 9 when it is online). */
	public boolean sendAsSupport(Long account, String text) {
		return requests.supportMessage(account, text);
	}

	/** A text from one account to another as request 8 sends it (pushed with 9 when online); its key, or null. */
	public Long sendMessage(Long from, Long to, String text) {
		return requests.textMessage(from, to, text);
	}

	/** Request id sent by another account (no client of its own): e.g. 15 asks for friendship, 31 visits a profile. */
	public Object[] requestAs(Long account, Integer id, Object[] args) {
		return requests.as(account, id.intValue(), args);
	}

	/** The account's friends (0), the users asking it for friendship (1) or its black list (2). */
	public Long[] relations(Long account, Integer which) {
		return requests.relations(account, which.intValue());
	}

	/** The account's incoming messages, oldest first: "fromId: text", with " [read]" once marked read (33). */
	public String[] mailbox(Long account) {
		return requests.mailbox(account);
	}

	/** The comments of a live-chat room, oldest first: "userId: text". */
	public String[] commentsOf(String room) {
		synchronized (world) {
			Vector v = world.room(room);
			String[] out = new String[v.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = ((World.Comment) v.elementAt(i)).user + ": " + ((World.Comment) v.elementAt(i)).text;
			return out;
		}
	}

	/** The account's rating points (request 26), or -1. */
	public int ratingOf(Long account) {
		synchronized (world) {
			World.Account a = world.account(account);
			return a == null ? -1 : a.rating();
		}
	}

	/** How many requests with that id the server has received (from every connection). */
	public int requestsSeen(Integer id) {
		return requests.seen(id.intValue());
	}

	/** Id of the account registered with the phone, or null. */
	public Long accountOf(String phone) {
		synchronized (world) {
			World.Account a = world.byPhone(phone);
			return a == null ? null : a.id;
		}
	}

	static void log(String s) {
		System.out.println("[stand-in] " + s);
		System.out.flush();
	}
}
