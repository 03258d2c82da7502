package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client's network layer (NetworkApi as MainController builds it) against the stand-in server on loopback. */
public class NetworkTest {
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		phone.toWelcome();
	}

	@AfterClass
	public static void stop() {
		phone.stop();
	}

	/** A request callback that records what reaches it. */
	static final class Reply implements TickListener {
		volatile Object[] payload;
		volatile Long code;
		volatile int timeouts;

		public void onMessage(Long command, Object[] params) {
			payload = params;
		}

		public void onError(long error) {
			code = new Long(error);
		}

		public void onTimeout() {
			timeouts++;
		}
	}

	/** A MessageView that records the channel states it is told. */
	static class States implements MessageView {
		final Vector seen = new Vector();

		public void onStateChanged(byte channel, int state) {
			seen.addElement(channel + ":" + state);
		}

		public void onMessage(Long command, Object[] args) {
		}

		public void setServer(Endpoint server) {
		}

		public void checkVersion(String version) {
		}

		public void onError(Throwable error) {
		}

		public void setSessionToken(String token) {
		}

		public void setUserId(Long userId) {
		}

		public void onTimeout() {
		}
	}

	@Test
	public void connectingWithoutServerFailsAndStaysDisconnected() throws Exception {
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = gone.getLocalPort();
		gone.close();
		NetworkApi network = ConnectionFactory.getInstance().create(new byte[3], null);
		States states = new States();
		network.setListener(states);
		try {
			try {
				network.connect(new NetAddress("127.0.0.1", port));
				fail("connected to a closed port");
			} catch (IOException expected) {
			}
			assertEquals(0, network.getState((byte) 0));
			assertEquals(0, network.getState((byte) 1));
			assertEquals(new Vector(), states.seen);
			Reply reply = new Reply();
			try {
				network.sendRequest(new Long(1), new Object[0], reply);
				fail("a request was accepted without a connection");
			} catch (IOException expected) {
			}
		} finally {
			network.close();
		}
	}

	@Test
	public void serverGoingAwayEndsPendingRequestAndFallsBackToZero() throws Exception {
		final Object server = Class.forName("server.StandInServer").getConstructor(int.class, int.class).newInstance(0, 0);
		server.getClass().getMethod("start").invoke(server);
		final NetworkApi network = ConnectionFactory.getInstance().create(new byte[3], null);
		States states = new States();
		network.setListener(states);
		try {
			network.connect(new NetAddress("127.0.0.1",
					((Integer) server.getClass().getMethod("getPort").invoke(server)).intValue()));
			phone.waitFor("the session on channel 0", () -> network.getState((byte) 0) == 2);
			final Reply pending = new Reply();
			final Method seen = server.getClass().getMethod("requestsSeen", Integer.class);
			network.sendRequest(new Long(150), new Object[] { new String[0] }, pending); // never answered
			phone.waitFor("the request on the wire, pending (the server has it)", () -> {
				try {
					return (Integer) seen.invoke(server, 150) > 0;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});

			server.getClass().getMethod("stop").invoke(server);

			phone.waitFor("channel 0 back to state 0", () -> {
				try {
					network.sendRequest(new Long(150), new Object[] { new String[0] });
				} catch (IOException refused) {
				}
				return network.getState((byte) 0) == 0;
			});
			phone.waitFor("the pending request's time-out", () -> pending.timeouts == 1);
			assertNull(pending.payload);
			assertNull(pending.code);
			assertTrue(states.seen.toString(), states.seen.lastIndexOf("0:0") > states.seen.indexOf("0:2"));
		} finally {
			network.close();
			server.getClass().getMethod("stop").invoke(server);
		}
	}

	/**
	 * The handshake reply can be read before the connecting thread has left the new state (here it waits in the
	 * listener until the session is up): the resource channel the reply opened stays open and reaches its session.
	 */
	@Test
	public void handshakeReplyReadBeforeConnectReturnsKeepsTheResourceChannel() throws Exception {
		final Object server = Class.forName("server.StandInServer").getConstructor(int.class, int.class).newInstance(0, 0);
		server.getClass().getMethod("start").invoke(server);
		final Connection2 network = (Connection2) ConnectionFactory.getInstance().create(new byte[3], null);
		network.setListener(new States() {
			public void onStateChanged(byte channel, int state) {
				if (channel == 0 && state == 1)
					phone.waitFor("the session on channel 0", () -> network.getState((byte) 0) == 2);
			}
		});
		try {
			network.connect(new NetAddress("127.0.0.1",
					((Integer) server.getClass().getMethod("getPort").invoke(server)).intValue()));
			assertTrue("the resource channel was closed", network.handlers[1].connection.isOpen());
			phone.waitFor("the session on channel 1", () -> network.getState((byte) 1) == 2);
		} finally {
			network.close();
			server.getClass().getMethod("stop").invoke(server);
		}
	}

	/** A connection that answers each request at once, on the sending thread, with answer(request). */
	static class Wire implements Connector2 {
		ConnectionListener listener;
		ConnectionHandler handler;
		boolean open = true;

		public void setListener(ConnectionListener listener) {
			this.listener = listener;
		}

		public void open(Endpoint endpoint, int timeout) throws IOException {
		}

		public boolean isOpen() {
			return open;
		}

		public void close() {
		}

		public long getLastActivity() {
			return System.currentTimeMillis();
		}

		public void send(byte[] packet) {
			try {
				Object[] request = handler.serializer.decode(handler.cipher.decode(packet));
				listener.onData(handler.cipher.encode(handler.serializer.encode(answer(request))));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		Object[] answer(Object[] request) {
			return new Object[] { request[0], request[1], "answer" };
		}
	}

	/** A handler of the owner's channel on the wire, in the given state. */
	static ConnectionHandler handler(Connection2 owner, int channel, Wire wire, int state) {
		wire.handler = new ConnectionHandler(owner, (byte) channel, wire, owner.handlers[0].cipher, owner.handlers[0].serializer);
		owner.handlers[channel] = wire.handler;
		wire.handler.setState(state);
		return wire.handler;
	}

	/** An answer that comes back before the request's send has returned reaches the request's callback. */
	@Test
	public void answerBeforeSendReturnsReachesTheCallback() throws Exception {
		final Connection2 owner = (Connection2) ConnectionFactory.getInstance().create(new byte[3], null);
		ConnectionHandler echo = handler(owner, 0, new Wire(), 2);
		Reply reply = new Reply();
		echo.send(new Long(150), new Object[0], reply, 60000);
		phone.waitFor("the answer at the callback", () -> reply.payload != null);
		assertEquals("answer", reply.payload[0]);
		owner.close();
	}

	/** A queued request that can't go out (the connection went down) ends for its caller as a time-out. */
	@Test
	public void queuedRequestOnAClosedConnectionTimesOut() throws Exception {
		final Connection2 owner = (Connection2) ConnectionFactory.getInstance().create(new byte[3], null);
		Wire closed = new Wire();
		ConnectionHandler primary = handler(owner, 0, closed, 2);
		Reply dropped = new Reply();
		owner.sendRequest(new Long(150), new Object[0], dropped);
		primary.setState(0); // the session ends before the request is sent
		assertEquals(1, dropped.timeouts);
		primary.setState(2);
		closed.open = false;
		Reply reply = new Reply();
		owner.sendRequest(new Long(150), new Object[0], reply);
		Connection2.setWorker(owner, new Thread(owner.handlers[0]));
		Connection2.getWorker(owner).start();
		try {
			phone.waitFor("the request's time-out", () -> reply.timeouts == 1);
		} finally {
			owner.close();
		}
	}

	/** A language file whose answer is read before the downloading thread waits for it still ends the download. */
	@Test
	public void resourceAnswerBeforeTheWaitEndsTheDownload() throws Exception {
		final Connection2 network = (Connection2) phone.controller().network;
		ConnectionHandler resources = network.handlers[1];
		handler(network, 1, new Wire() {
			Object[] answer(Object[] request) { // an error code for the request
				return new Object[] { Connection2.LOCAL_ID, request[1], new Long(238), request[0], new Long(5) };
			}
		}, 2);
		final Thread setup = new Thread(() -> new Localizer("en").setLanguage("en"));
		setup.setDaemon(true);
		try {
			setup.start();
			phone.waitFor("the language set-up's end", () -> !setup.isAlive());
		} finally {
			network.handlers[1] = resources;
		}
	}

	/** Each failed try at a resource endpoint starts from the same stack depth: the tries do not pile up. */
	@Test
	public void unreachableResourceEndpointsAreTriedWithoutGrowingTheStack() throws Exception {
		final Connection2 owner = (Connection2) ConnectionFactory.getInstance().create(new byte[3], null);
		handler(owner, 0, new Wire(), 2);
		final Vector depths = new Vector();
		owner.handlers[1] = new RetryingRequest(owner, new Wire() {
			{
				open = false;
			}

			public void open(Endpoint endpoint, int timeout) throws IOException {
				depths.addElement(new Integer(Thread.currentThread().getStackTrace().length));
				throw new IOException("refused");
			}
		}, owner.handlers[0].cipher, owner.handlers[0].serializer);
		Thread start = new Thread(() -> owner.setEndpoints(new Endpoint[] { new NetAddress("127.0.0.1", 9) }));
		start.setDaemon(true);
		start.start();
		try {
			phone.waitFor("three tries", () -> depths.size() >= 3);
			assertEquals(depths.toString(), depths.elementAt(1), depths.elementAt(2));
		} finally {
			owner.handlers[0].state = null; // the primary session ends: the tries stop
			owner.close();
		}
	}

	/** A packet split after its header and first byte is read whole; so is a header split in two. */
	@Test
	public void packetsSplitAcrossReadsAreJoined() {
		final Vector got = new Vector();
		PacketConnection packets = new PacketConnection(new ByteSink() {
			public void write(byte[] data) {
			}

			public void open(Endpoint info, int bytes) {
			}

			public boolean isOpen() {
				return true;
			}

			public void close() {
			}

			public void setListener(DataListener handler) {
			}
		});
		packets.setListener(new ConnectionListener() {
			public void onData(byte[] packet) {
				got.addElement(new String(packet));
			}

			public void onDisconnect() {
			}
		});
		packets.receive(new byte[] { 0, 2, 'o' });
		packets.receive(new byte[] { 'k', 0 });
		packets.receive(new byte[] { 1, '!' });
		assertEquals("[ok, !]", got.toString());
	}

	/** Events dispatched from two threads at once each reach the listener once, with their own payload. */
	@Test
	public void eventsFromTwoThreadsReachTheListenerWithTheirOwnPayload() throws Exception {
		final EventDispatcher events = new EventDispatcher();
		final int[] heard = new int[2];
		final Vector wrong = new Vector();
		events.addListener(new ListChangeListener() {
			public void onChanged(int type, int index, Object value) {
				if (value != (index < 0 ? events : null))
					wrong.addElement(type + ":" + index);
				heard[type]++;
			}
		});
		final int count = 20000;
		Thread[] senders = new Thread[2];
		for (int t = 0; t < 2; t++) {
			final int type = t;
			senders[t] = new Thread(() -> {
				for (int i = 0; i < count; i++)
					events.dispatchEvent(type == 0 ? null : events, type == 0 ? i : -1 - i, type);
			});
			senders[t].start();
		}
		for (int t = 0; t < 2; t++)
			senders[t].join();
		phone.waitFor("each event at the listener", () -> heard[0] + heard[1] >= 2 * count || !wrong.isEmpty());
		phone.settle();
		assertEquals("events with another's payload", "[]", wrong.toString());
		assertEquals(count, heard[0]);
		assertEquals(count, heard[1]);
	}
}
